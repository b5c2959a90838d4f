/*
 * Shows a translucent share dialog with four targets (WeChat Moments, WeChat, QQ and Sina Weibo)
 * and posts the share through the Umeng social service. onCreate reads the share arguments and
 * registers the post listener. onCreateView inflates the layout once, wires the close buttons and
 * the grid, registers the platform handlers and fills the grid on its first run. Tapping a cell
 * builds that platform's content from type, content, topicId and shareUri, posts it, and for any
 * type other than 3 reports the share to the server; it then dismisses the dialog. A report whose
 * server reply carries result 0 calls back the dismiss listener, and onDestroy unregisters the
 * post listener.
 */
package com.gardadex.beidoucircle.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.gardadex.beidoucircle.AppApplication;
import com.gardadex.beidoucircle.R;
import com.gardadex.beidoucircle.UIHelper;
import com.gardadex.beidoucircle.adapter.GridViewShareAdapter;
import com.gardadex.beidoucircle.bean.ShareItem;
import com.gardadex.beidoucircle.interfaces.OnDialogDismissListener;
import com.gardadex.beidoucircle.utils.Config;
import com.gardadex.beidoucircle.utils.Tools;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

public class DialogFragmentShare extends DialogFragment {
	/**
	 * The listener registered on this service in onCreate is removed from it in onDestroy, so both
	 * calls must go through this same field.
	 */
	UMSocialService mController = UMServiceFactory
			.getUMSocialService("myshare");
	private View rootView;
	private TextView close, closeText;
	private GridView gridView;
	private Context context;
	private GridViewShareAdapter gridViewShareAdapter;
	private final String TAG = "DialogFragmentShare";
	/**
	 * The grid position indexes into this list, and the click switch expects 0 Moments, 1 WeChat,
	 * 2 QQ and 3 Sina, so the add order in initPlatformMap must match. The list outlives view
	 * recreation, which is why it is filled only while it is empty.
	 */
	private ArrayList<ShareItem> shareListItem = new ArrayList<ShareItem>();
	private int position;

	private OnDialogDismissListener dialogDismissListener;
	private String shareUri;
	/**
	 * Picks the share content: 1 links to the topic page, 2 links to the topic page or to shareUri
	 * when one is given, and any other value shares the invite page. The value 1 holds only when
	 * no arguments are passed.
	 */
	private int type = 1;
	private String content;
	private long topicId;
	private WebView showImgUriWeb = null;
	private String imgUri;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);
		// Bundle getters return 0 or null for missing keys. Arguments without "type" therefore
		// give type 0, which takes the invite branch, and a missing topicId yields a topic link
		// ending in "0".
		if (getArguments() != null) {
			position = getArguments().getInt("position");
			type = getArguments().getInt("type");
			topicId = getArguments().getLong("topicId");
			content = getArguments().getString("content");
			shareUri = getArguments().getString("uri");
			imgUri = getArguments().getString("imguri");
		}
		// Registered before any post so that the onStart and onComplete toasts fire; the Sina SSO
		// handler covers Weibo, while the other platforms are registered in initSocialSDK.
		mController.registerListener(mShareListener);
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().getWindow().setWindowAnimations(
				R.style.dialogFragmentSendComment); // 设置窗口打开动画
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		context = getActivity();
		// The inflated view is cached in a field and returned again on later calls, and initView's
		// null checks keep its listeners from being attached twice.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.dialogfragment_send_share,
					container, false);
		}
		if (context == null) {
			context = getActivity();
		}
		initView();
		// Runs on every view creation, so the platform handlers are added to the SDK again each
		// time the view is rebuilt.
		initSocialSDK();
		// On a rebuild the list is already full and the cached grid still holds its adapter, so
		// nothing is added twice.
		if (shareListItem.size() == 0) {
			initPlatformMap();
		}
		return rootView;
	}

	/**
	 * Adds the four targets in the order the click switch depends on, then gives the same list to
	 * a new adapter bound to the grid.
	 */
	private void initPlatformMap() {
		shareListItem.add(new ShareItem(R.drawable.share_weixin_circle, "朋友圈",
				SHARE_MEDIA.WEIXIN_CIRCLE));
		shareListItem.add(new ShareItem(R.drawable.share_weixin, "微信",
				SHARE_MEDIA.WEIXIN));
		shareListItem.add(new ShareItem(R.drawable.share_qq, "QQ", SHARE_MEDIA.QQ));
		shareListItem.add(new ShareItem(R.drawable.share_sina, "微博",
				SHARE_MEDIA.SINA));

		gridViewShareAdapter = new GridViewShareAdapter(context);
		gridView.setAdapter(gridViewShareAdapter);
		gridViewShareAdapter.changeData(shareListItem);
	}

	/**
	 * Looks up each view only while its field is null, so a reused rootView keeps its first
	 * listeners.
	 */
	private void initView() {

		if (close == null) {
			close = (TextView) rootView
					.findViewById(R.id.dialog_fragment_send_share_close);
			close.setOnClickListener(new CloseOnclickListener());
		}
		if (closeText == null) {
			closeText = (TextView) rootView
					.findViewById(R.id.dialog_fragment_send_share_close_text);
			closeText.setOnClickListener(new CloseOnclickListener());
		}
		if (gridView == null) {
			gridView = (GridView) rootView
					.findViewById(R.id.dialog_fragment_send_share_gridview);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Each case fills a platform-specific content object with text, title, image
					// and target link; setShareMedia must come before postShare below, because
					// postShare sends whatever media was set last.
					switch (position) {
					case 0:
						// 设置朋友圈分享的内容,比如分享内容、分享链接、图片等等。
						CircleShareContent circleMedia = new CircleShareContent();
						// Topic share: with topicId 42 the target link is the topic share path
						// with "42" appended, and the supplied content becomes the title.
						if (type == 1) {
							circleMedia.setShareContent("【北斗圈】邀您共享北斗圈动态");
							circleMedia.setTitle(content);
							circleMedia.setShareImage(new UMImage(context,
									R.drawable.ic_launcher));
							circleMedia.setTargetUrl("http://app.portal.example:8080/bdq/share/"
									+ Long.toString(topicId));
						} else if (type == 2) {
							circleMedia.setTitle("【北斗圈】匿名爆料，快来看看");
							circleMedia.setShareContent("【北斗圈】匿名爆料，快来看看");
							circleMedia.setShareImage(new UMImage(context,
									R.drawable.ic_launcher));
							// A topic share (no shareUri) links to the topic page. Otherwise the
							// link is shareUri as passed in, with the news title and logo.
							if (shareUri == null) {
								circleMedia
										.setTargetUrl("http://app.portal.example:8080/bdq/share/"
												+ Long.toString(topicId));
							} else {
								circleMedia.setTitle(content);
								circleMedia
										.setShareContent("今日北斗-关注北斗最新动态。行业资讯，产品展示，招标信息…你想要的都在这");
								circleMedia.setTargetUrl(shareUri);
								circleMedia.setShareImage(new UMImage(context,
										R.drawable.logo_jrbd300));
							}
						} else {
							circleMedia
									.setShareContent("北斗首个实名职场社交软件，在这里您可以跟同行交流、分享、吐槽，并拓展职场人脉！");
							circleMedia.setTitle("【北斗圈】邀您加入北斗职场圈");
							circleMedia.setShareImage(new UMImage(context,
									R.drawable.ic_launcher));
							circleMedia.setTargetUrl("http://invite.example/app/share.html");
						}
						mController.setShareMedia(circleMedia);
						break;
					case 1:
						WeiXinShareContent weixinContent = new WeiXinShareContent();
						// Unlike Moments, WeChat puts the supplied content in the body and the
						// invitation line in the title.
						if (type == 1) {
							weixinContent.setShareContent(content);
							weixinContent.setTitle("【北斗圈】邀您共享北斗圈动态");
							weixinContent.setShareImage(new UMImage(context,
									R.drawable.ic_launcher));
							weixinContent.setTargetUrl("http://app.portal.example:8080/bdq/share/"
									+ Long.toString(topicId));
							Log.v("share----->",
									"http://app.portal.example:8080/bdq/share/"
											+ Long.toString(topicId));
						} else if (type == 2) {
							weixinContent.setShareContent(content);
							weixinContent.setTitle("【北斗圈】匿名爆料，快来看看");
							weixinContent.setShareImage(new UMImage(context,
									R.drawable.ic_launcher));
							if (shareUri == null) {
								weixinContent
										.setTargetUrl("http://app.portal.example:8080/bdq/share/"
												+ Long.toString(topicId));
							} else {
								weixinContent.setTitle(content);
								weixinContent.setTargetUrl(shareUri);
								weixinContent
										.setShareContent("今日北斗-关注北斗最新动态。行业资讯，产品展示，招标信息…你想要的都在这");
								weixinContent.setShareImage(new UMImage(context,
										R.drawable.logo_jrbd300));
							}
						} else {
							weixinContent
									.setShareContent("北斗首个实名职场社交软件，在这里您可以跟同行交流、分享、吐槽，并拓展职场人脉！");
							weixinContent.setTitle("【北斗圈】邀您加入北斗职场圈");
							weixinContent.setShareImage(new UMImage(context,
									R.drawable.ic_launcher));
							weixinContent
									.setTargetUrl("http://invite.example/app/share.html");

						}
						mController.setShareMedia(weixinContent);
						break;
					case 2:
						QQShareContent qqShareContent = new QQShareContent();
						if (type == 1) {
							qqShareContent.setTitle(content);
							qqShareContent.setShareContent("【北斗圈】邀您共享北斗圈动态");
							qqShareContent
									.setShareImage(new UMImage(
											getActivity(),
											R.drawable.ic_launcher));
							qqShareContent
									.setTargetUrl("http://app.portal.example:8080/bdq/share/"
											+ Long.toString(topicId));
							Log.v("share----->",
									"http://app.portal.example:8080/bdq/share/"
											+ Long.toString(topicId));
						} else if (type == 2) {
							qqShareContent.setTitle("【北斗圈】匿名爆料，快来看看");
							qqShareContent.setShareContent("【北斗圈】匿名爆料，快来看看");
							qqShareContent
									.setShareImage(new UMImage(
											getActivity(),
											R.drawable.ic_launcher));
							if (shareUri == null) {
								qqShareContent
										.setTargetUrl("http://app.portal.example:8080/bdq/share/"
												+ Long.toString(topicId));
							} else {
								qqShareContent.setTitle(content);
								qqShareContent
										.setShareContent("今日北斗-关注最新动态。行业资讯，产品展示，招标信息…你想要的都在这");
								qqShareContent.setTargetUrl(shareUri);
								qqShareContent.setShareImage(new UMImage(
										context, R.drawable.logo_jrbd300));
							}
						} else {
							qqShareContent.setTitle("【北斗圈】邀您共享北斗圈动态");
							qqShareContent
									.setShareContent("北斗首个实名职场社交软件，在这里您可以跟同行交流、分享、吐槽，并拓展职场人脉！");
							qqShareContent
									.setShareImage(new UMImage(
											getActivity(),
											R.drawable.ic_launcher));
							if (shareUri == null) {
								qqShareContent
										.setTargetUrl("http://invite.example/app/share.html");
							} else {
								qqShareContent.setTargetUrl(shareUri);
							}
						}
						mController.setShareMedia(qqShareContent);
						break;
					case 3:
						SinaShareContent sinaShareContent = new SinaShareContent();
						if (type == 1) {
							sinaShareContent.setTitle(content);
							sinaShareContent.setShareContent("【北斗圈】邀您共享北斗圈动态");
							sinaShareContent.setShareImage(new UMImage(context,
									R.drawable.ic_launcher));
							sinaShareContent
									.setTargetUrl("http://app.portal.example:8080/bdq/share/"
											+ Long.toString(topicId));
						} else if (type == 2) {
							sinaShareContent.setTitle("【北斗圈】匿名爆料，快来看看");
							sinaShareContent.setShareContent("【北斗圈】匿名爆料，快来看看");
							sinaShareContent.setShareImage(new UMImage(context,
									R.drawable.ic_launcher));
							if (shareUri == null) {
								sinaShareContent
										.setTargetUrl("http://app.portal.example:8080/bdq/share/"
												+ Long.toString(topicId));
							} else {
								sinaShareContent.setTitle(content);
								sinaShareContent
										.setShareContent("今日北斗-关注北斗最新动态。行业资讯，产品展示，招标信息…你想要的都在这");
								sinaShareContent.setTargetUrl(shareUri);
								sinaShareContent.setShareImage(new UMImage(
										context, R.drawable.logo_jrbd300));
							}
						} else {
							sinaShareContent.setTitle("【北斗圈】邀您共享北斗圈动态");
							sinaShareContent
									.setShareContent("北斗首个实名职场社交软件，在这里您可以跟同行交流、分享、吐槽，并拓展职场人脉！");
							sinaShareContent.setShareImage(new UMImage(context,
									R.drawable.ic_launcher));
							sinaShareContent
									.setTargetUrl("http://invite.example/app/share.html");
						}
						mController.setShareMedia(sinaShareContent);
						break;
					default:
						break;
					}
					// The item at the clicked position supplies the platform enum, and the same
					// listener registered in onCreate receives the result.
					ShareItem item = shareListItem.get(position);
					mController.postShare(getActivity(),
							item.share_MEDIA,
							mShareListener);

					// 非频道分享时上报分享：shareUri为空上报话题分享，否则上报资讯分享
					if (type != 3) {
						if (shareUri == null) {
							shareTopic();
						} else {
							shareInformation();
						}
					}
					// Dismissing here does not stop the posted share; its toasts still use the
					// context captured in onCreateView.
					DialogFragmentShare.this.dismiss();
				}
			});
		}
	}

	/**
	 * Turns the SDK status into a toast: 200 means success, -101 adds a "not authorised" note, and
	 * any other code is shown as is, for example 40000 gives "分享失败[40000] ".
	 */
	SocializeListeners.SnsPostListener mShareListener = new SocializeListeners.SnsPostListener() {

		@Override
		public void onStart() {
			UIHelper.showToast(context, "开始分享");
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int stCode,
				SocializeEntity entity) {
			if (stCode == 200) {
				UIHelper.showToast(context, "分享成功");
			} else {
				String eMsg = "";
				if (stCode == -101) {
					eMsg = "没有授权";
				}
				UIHelper.showToast(context, "分享失败[" + stCode + "] " + eMsg);
			}
		}
	};

	/**
	 * callOnJs returns the fixed value 1000 and callOnJs2 ignores its argument.
	 */
	final class JavaScriptInterface {
		public JavaScriptInterface() {
		}

		public int callOnJs() {
			return 1000;
		}

		public void callOnJs2(String mode) {
		}
	}

	/**
	 * Shared by both close views; the isVisible check limits the dismiss call to a dialog that is
	 * currently shown.
	 */
	public class CloseOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (DialogFragmentShare.this.isVisible()) {
				DialogFragmentShare.this.dismiss();
			}
		}
	}

	/**
	 * Both WeChat handlers use the same app id and secret; setToCircle(true) is the only
	 * difference and routes the first one to Moments.
	 */
	private void initSocialSDK() {
		// 微信圈
		UMWXHandler wxCircleHandler = new UMWXHandler(getActivity(),
				Config.SHARE_WEIXIN_APPID, Config.SHARE_WEIXIN_APPSECRET);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();

		// 微信
		UMWXHandler wxHandler = new UMWXHandler(getActivity(),
				Config.SHARE_WEIXIN_APPID, Config.SHARE_WEIXIN_APPSECRET);
		wxHandler.addToSocialSDK();

		// QQ
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(getActivity(),
				Config.SHARE_QQ_APPID, Config.SHARE_QQ_APPSECRET);
		qqSsoHandler.addToSocialSDK();
	}

	@Override
	public void onDestroy() {
		// Unregistering before the super call means no share result reaches this fragment's
		// listener after it is destroyed.
		mController.unregisterListener(mShareListener);
		super.onDestroy();
	}

	/**
	 * Needs to be set before a share is tapped: both reports call returnResult("") on this
	 * listener when the server answers result 0, and that call sits inside a try whose catch logs
	 * any exception.
	 */
	public void setDismissListener(OnDialogDismissListener dialogDismissListener) {
		this.dialogDismissListener = dialogDismissListener;
	}

	/**
	 * Reports a topic share. Type 1 posts to SHARE_TOPICT and every other reported type goes to
	 * the anonymous endpoint, with the login parameters plus topicId and userId.
	 */
	private void shareTopic() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url;
		if (type == 1) {
			url = Config.HOST_PORT + Config.SHARE_TOPICT;
		} else {
			url = Config.HOST_PORT + Config.ANONYMOUS_SHARE_TOPICT;
		}
		RequestParams params = Tools.getLoginRequsetParams();
		params.put("topicId", topicId);
		params.put("userId", AppApplication.userId);

		Log.i(TAG, url + params.toString());
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// A response body is parsed only for HTTP 200; any other success status is ignored
				// without a log entry.
				if (statusCode == 200) {
					// Decodes the body with the platform default charset before handing it to
					// JSONObject.
					String resultString = new String(responseBody);
					Log.i(TAG, resultString);
					Gson gson = new Gson();
					try {
						JSONObject jsonObject = new JSONObject(resultString);
						// getInt throws JSONException when "result" is missing or not numeric, and
						// the catch below logs that as a parse error, like any result other than
						// 0.
						if (jsonObject.getInt("result") == 0) {
							dialogDismissListener.returnResult("");
						} else {
							Log.i("TAG", "解析出错");
						}
					} catch (Exception e) {
						Log.i("TAG", "解析出错");
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// Network failures and timeouts are only logged, so the dismiss listener is never
				// called for them.
				error.printStackTrace();
				Log.i(TAG, "响应超时");
			}
		});
	}

	/**
	 * Reports a news share to a fixed endpoint with the login parameters and topicId but without
	 * userId; the response is handled the same way as in shareTopic.
	 */
	private void shareInformation() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://portal.example/getProduct";
		RequestParams params = Tools.getLoginRequsetParams();
		params.put("topicId", topicId);

		Log.i("shareInformation1--->", url + params.toString());
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if (statusCode == 200) {
					String resultString = new String(responseBody);
					Log.i("shareInformation2--->", resultString);
					Gson gson = new Gson();
					try {
						JSONObject jsonObject = new JSONObject(resultString);
						// A result of 0 is the only outcome that notifies the dismiss listener;
						// any other value is only logged.
						if (jsonObject.getInt("result") == 0) {
							dialogDismissListener.returnResult("");
						} else {
							Log.i("shareInformation--->", "解析出错");
						}
					} catch (Exception e) {
						Log.i("shareInformation--->", "解析出错");
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				error.printStackTrace();
				Log.i("shareInformation--->", "响应超时");
			}
		});
	}
}
