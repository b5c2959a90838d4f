package com.gardadex.beidoucircle.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 微信分享操作结束后跳转的activity
 */
public class WXEntryActivity extends WXCallbackActivity {

}
