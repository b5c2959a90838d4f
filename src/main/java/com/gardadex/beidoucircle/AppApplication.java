/*
 * Sets up process-wide state when the app starts: crash reporting, the shared image loader, login
 * values read from preferences into static fields, the chat SDK helper, push, and the user's
 * notification settings. Other code reads the static fields directly, and isLogin judges login
 * from three of them. The stored message flags decide the push quiet hours and which sound and
 * vibration defaults the notification builder registered with push uses. Instance methods pass
 * contact and account calls through to the shared helper and offer a one-shot key/value handoff
 * map.
 */
package com.gardadex.beidoucircle;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.easemob.EMCallBack;
import com.gardadex.beidoucircle.bean.User;
import com.gardadex.beidoucircle.model.PreferenceAppService;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;
import java.util.Map;

/**
 * [Application 类]
 */
public class AppApplication extends Application {

    /**
     * Holds the application itself once onCreate has run; the init methods below pass it to
     * preferences, the chat helper and push.
     */
    public static Context applicationContext;

    private static AppApplication instance;


	public static boolean newMessageNotice;//对新消息进行界面通知
	public static boolean voice;//声音
	public static boolean vibration;//震动
	public static boolean interrupt;//勿扰模式

	/**
	 * Counters start at zero for each process.
	 */
	public static int nmbgAmount = 0;//新的邻居数
	public static int smdtAmount = 0;//最新动态数

	public static  String accessToken; //用于接口访问的认证
	public static  String userId; //用户ID
	public static  String loginId;//用于登录的手机号
	public static  String easemobPasswd; //后台设置的密码

	/**
	 * Keys newMessageNotice, voice, vibration and interrupt, copied into the static flags above.
	 */
	private  Map<String, Boolean> messageMap=null; //消息设置

	// 环信
	public static DemoHXSDKHelper hxSDKHelper = new DemoHXSDKHelper();

	/**
	 * Steps run in a fixed order: the static context is set first because later steps use it, and
	 * push is initialised before the message settings, which then call into push for quiet hours
	 * and the notification builder.
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		applicationContext = this;
		instance = this;
		// 腾讯bugly初始化
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

		initImageCofig(); // 图片加载框架配置初始化
		initToken(); // 初始化权限参数

		// 环信初始化
		initEMChat();

		// 初始化极光推送配置
		initJPush();

		// 初始化消息设置
		initMessageSetting();
	}



	/**
	 * [初始化消息设置]
	 */
	private void initMessageSetting() {
		// 获取设置
		PreferenceAppService.init(applicationContext);

		// Each boolean from the map is unboxed into the matching static flag, so the preference
		// service must supply all four keys.
		messageMap=PreferenceAppService.getInstance().getMessageSetting();
		AppApplication.newMessageNotice=messageMap.get("newMessageNotice");
		AppApplication.voice=messageMap.get("voice");
		AppApplication.vibration=messageMap.get("vibration");
		AppApplication.interrupt=messageMap.get("interrupt");


		// With do-not-disturb on, push is silent from 23:00 to 08:00; all zeros sets no quiet
		// period.
		if (AppApplication.interrupt) {
			JPushInterface.setSilenceTime(applicationContext, 23, 0, 8, 0); //免打扰
		}else{
			JPushInterface.setSilenceTime(applicationContext, 0, 0, 0, 0); //取消免打扰
		}



		// Defaults are chosen only when new-message notice is on: voice and vibration together
		// give sound plus vibrate, voice alone gives sound, and vibration alone gives vibrate;
		// with neither, or with notice off, the builder keeps its own defaults.
		BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(
				applicationContext);
		if (AppApplication.newMessageNotice){

			if (AppApplication.voice && AppApplication.vibration) {
				// 既振动又铃声
				builder.notificationDefaults = Notification.DEFAULT_VIBRATE
						| Notification.DEFAULT_SOUND; //设置振动和扬声器
			} else if (AppApplication.voice) {
				// 铃声
				builder.notificationDefaults = Notification.DEFAULT_SOUND; //设置扬声器
			} else if (AppApplication.vibration) {
				// 振动
				builder.notificationDefaults = Notification.DEFAULT_VIBRATE; //设置震动
			}
		}

		// The builder is registered under id 1.
		JPushInterface.setPushNotificationBuilder(1, builder);
	}

	/**
	 * [极光推送初始化方法]
	 */
	private void initJPush() {
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
	}

	/**
	 * [获取Application实例]
	 * 
	 * @return
	 */
	public static AppApplication getInstance() {
		return instance;
	}

	/**
	 * [环信初始化]
	 */
	private void initEMChat() {
		hxSDKHelper.onInit(applicationContext);
	}




	/**
	 * [access_token的初始化]
	 *
	 */
	private void initToken() {
		// 初始化本地access_token
		PreferenceAppService.init(applicationContext);
		// Values may be absent for a user who has never logged in; they are stored as returned.
		Map<String, String> params = PreferenceAppService.getInstance()
				.getPreferences();

		accessToken= params.get("accessToken");
		userId = params.get("userId");
		loginId = params.get("loginId");
		easemobPasswd = params.get("easemobPasswd");
	}

	/**
	 * Contact list and account calls below all delegate to the shared chat helper.
	 */
	public Map<String, User> getContactList() {
		return hxSDKHelper.getContactList();
	}

	public void setContactList(Map<String, User> contactList) {
		hxSDKHelper.setContactList(contactList);
	}

	/**
	 * 获取当前登陆用户名
	 * 
	 * @return
	 */
	public String getUserName() {
		return hxSDKHelper.getHXId();
	}

	/**
	 * 获取密码
	 * 
	 * @return
	 */
	public String getPassword() {
		return hxSDKHelper.getPassword();
	}

	/**
	 * 设置用户名
	 * 
	 * @param username
	 */
	public void setUserName(String username) {
		hxSDKHelper.setHXId(username);
	}

	/**
	 * 设置密码
	 * 
	 * @param pwd
	 */
	public void setPassword(String pwd) {
		hxSDKHelper.setPassword(pwd);
	}

	/**
	 * 退出登录
	 */
	public void logout(final EMCallBack emCallBack) {
		hxSDKHelper.logout(emCallBack);
	}

	/**
	 * [图片加载初始化配置]
	 */
	private void initImageCofig() {
		// Images are cached in memory and on disc, decoded as RGB_565 (two bytes per pixel), and
		// drawn with corners of radius 5; one drawable stands in while loading, for an empty URI
		// and on failure.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.ee_1)
				.showImageForEmptyUri(R.drawable.ee_1)
				.showImageOnFail(R.drawable.ee_1)
				.displayer(new RoundedBitmapDisplayer(5)).build();

		// ImageLoader 全局配置
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this)
				.memoryCacheExtraOptions(480, 800)
				// max width, max height，即保存的每个缓存文件的最大长宽
				.discCacheExtraOptions(480, 800, Bitmap.CompressFormat.PNG, 70,
						null)
				.memoryCache(new WeakMemoryCache())
				.memoryCacheSize(2 * 1024 * 1024).discCacheSize(50 * 1024 * 1024)
				.discCacheFileCount(1000)
				.defaultDisplayImageOptions(options)
				.build();

		// Initialises the global ImageLoader singleton, which screens such as the splash page
		// fetch with getInstance.
		ImageLoader.getInstance().init(config);
	}

	/**
	 * [判断用户是否登录的方法]
	 * 
	 * @return
	 */
	public static boolean isLogin() {
		// Counts as logged in only when user id, access token and login id are all non-empty.
		return !(AppApplication.userId.equals("") || AppApplication.accessToken
				.equals("") || AppApplication.loginId.equals(""));
	}



	/**
	 * Holds values passed between screens until they are read once through getData.
	 */
	private Map<String, Object> map = new HashMap<String, Object>();

	public void putData(String key, Object data) {
		map.put(key, data);
	}

	/**
	 * Returns the stored value and removes it, so a second read gets null: after putData("k", x),
	 * getData("k") gives x, then null. A key stored with null is treated as absent.
	 */
	public Object getData(String key) {
		Object object = null;
		if (map.get(key) != null) {
			object = map.get(key);
			map.remove(key);
		}
		return object;
	}

}
