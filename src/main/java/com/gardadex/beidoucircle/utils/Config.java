/*
 * Holds the server base address and the relative endpoint paths that callers append to it, plus
 * broadcast action strings and share-platform keys. Paths are grouped by feature, and named and
 * anonymous dynamics have parallel paths that callers pick between by post type.
 */
package com.gardadex.beidoucircle.utils;

/**
 * [配置] 服务器地址、各接口名（相对路径）、广播动作、分享平台的key
 */
public class Config {

	/**
	 * 服务器地址，默认是本机的服务器（stubs/server 的 stubserver.StubServer），
	 * 可用 -Dbeidou.host_port=... 覆盖，测试里直接改成进程内服务器的端口
	 */
	public static String HOST_PORT = System.getProperty("beidou.host_port", "http://127.0.0.1:8086/");

	// 启动图、版本、系统公告
	public static final String CHECK_START_PIC = "system/startPic";
	/**
	 * Every path here is relative with no leading slash, because callers append it directly to
	 * HOST_PORT, which has to end with "/".
	 */
	public static final String CHECK_UPDATE = "system/checkUpdate";
	public static final String SYSTEM_ANNOUNCEMENT_LIST = "system/announcementList";

	// 账号
	public static final String CHECK_MOBILE_NUMBER = "user/checkMobile";
	public static final String SMS_CODE = "user/smsCode";
	public static final String CHECK_SMS_CODE = "user/checkSmsCode";
	public static final String REGISTER = "user/register";
	public static final String LOGIN = "user/login";
	public static final String FIND_PASSWORD = "user/findPassword";
	public static final String UPDATE_PASSWORD = "user/updatePassword";
	public static final String USER_INFO = "user/info";
	public static final String UPDATE_USER = "user/update";
	public static final String UPDATE_HEADIMG = "user/updateHeadImg";

	// 实名动态
	public static final String REAL_DYNAMIC_LIST = "topic/list";
	public static final String REAL_DYNAMIC_DETAIL = "topic/detail";
	public static final String REAL_DYNAMIC_CHECK = "topic/check";
	/**
	 * Used when the post type is not "2"; ANONYMOUS_RELEASE_DYNAMIC is its anonymous counterpart.
	 */
	public static final String RELEASE_DYNAMIC = "topic/release";
	public static final String DELETE_TOPIC = "topic/delete";
	public static final String LIKE_TOPICT = "topic/like";
	public static final String LIKE_TOPICT_LIST = "topic/likeList";
	public static final String SHARE_TOPICT = "topic/share";
	/**
	 * Chosen by DialogFragmentSendComment unless its type argument is 2.
	 */
	public static final String SEND_REPLY = "topic/reply";
	public static final String REAL_DYNAMIC_REPLYLIST = "topic/replyList";
	public static final String DELETE_REPLY = "topic/deleteReply";
	public static final String NOTICE = "topic/notice";

	// 匿名动态
	public static final String ANONYMOUS_DYNAMIC_LIST = "anonymous/list";
	public static final String ANONYMOUS_DYNAMIC_DETAIL = "anonymous/detail";
	public static final String ANONYMOUS_CHECK = "anonymous/check";
	/**
	 * Worked example: HOST_PORT followed by this path gives a URL ending in "/anonymous/release".
	 */
	public static final String ANONYMOUS_RELEASE_DYNAMIC = "anonymous/release";
	public static final String ANONYMOUS_DELETE_TOPIC = "anonymous/delete";
	public static final String ANONYMOUS_LIKE_TOPICT = "anonymous/like";
	public static final String ANONYMOUS_SHARE_TOPICT = "anonymous/share";
	public static final String ANONYMOUS_SEND_REPLY = "anonymous/reply";
	public static final String ANONYMOUS_DYNAMIC_REPLYLIST = "anonymous/replyList";
	public static final String ANONYMOUS_DELETE_REPLY = "anonymous/deleteReply";
	public static final String ANONYMOUS_NOTICE = "anonymous/notice";

	// 图片上传、举报
	public static final String UPLOAD_PICTURE = "picture/upload";
	public static final String REPORT_DYNAMIC = "report/topic";
	public static final String REPORT_USER = "report/user";

	// 新通知的广播
	public static final String NOTICE_SERVICE_REAL = "com.gardadex.beidoucircle.NOTICE_SERVICE_REAL";
	/**
	 * Fully qualified action name for intents about new notices in the anonymous list;
	 * NOTICE_SERVICE_REAL is the named counterpart.
	 */
	public static final String NOTICE_SERVICE_ANONYMOUS = "com.gardadex.beidoucircle.NOTICE_SERVICE_ANONYMOUS";

	// 分享平台的key（占位）
	public static final String SHARE_WEIXIN_APPID = "YOUR_WEIXIN_APPID";
	public static final String SHARE_WEIXIN_APPSECRET = "YOUR_WEIXIN_APPSECRET";
	public static final String SHARE_QQ_APPID = "YOUR_QQ_APPID";
	public static final String SHARE_QQ_APPSECRET = "YOUR_QQ_APPSECRET";
}
