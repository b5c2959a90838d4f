/*
 * Collects static helpers used across screens: request parameters with the login token, MD5 hex
 * hashing, regex input checks, connectivity and version lookups, relative time text and
 * image-loader display options. getLoginRequsetParams builds on getRequsetParams, so anything
 * added to the common set reaches every logged-in request.
 */
package com.gardadex.beidoucircle.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.gardadex.beidoucircle.AppApplication;
import com.gardadex.beidoucircle.R;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * [工具类] 请求参数、MD5、输入校验、网络、版本号、时间显示、图片加载参数
 */
public class Tools {

	/**
	 * [公共请求参数]
	 */
	public static RequestParams getRequsetParams() {
		return new RequestParams();
	}

	/**
	 * [登录后的请求参数] 公共参数加上 accessToken 和 loginId
	 */
	public static RequestParams getLoginRequsetParams() {
		RequestParams params = getRequsetParams();
		// Values are read from AppApplication statics at call time, so parameters built before
		// login carry whatever those fields held then.
		params.put("accessToken", AppApplication.accessToken);
		params.put("loginId", AppApplication.loginId);
		return params;
	}

	/**
	 * [32位小写MD5]
	 */
	public static String get32MD5(String str) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] bytes = md5.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Masking with 0xff and padding to two digits gives each byte exactly two hex
				// characters, e.g. byte -1 gives "ff" and 10 gives "0a", so 16 bytes give 32
				// characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * [判断是否为大陆手机号] 11位，1开头
	 */
	public static boolean isMobile(String mobile) {
		// Requires 1, then a digit from 3 to 9, then nine more digits; a second digit of 2 or a
		// length of 10 fails.
		return mobile.matches("^1[3-9]\\d{9}$");
	}

	/**
	 * [判断是否只含中文和英文字母]
	 */
	public static boolean isChinaAndEnglish(String str) {
		// Accepts only basic-range CJK ideographs and ASCII letters; an empty string fails because
		// of the +.
		return str.matches("^[\\u4e00-\\u9fa5a-zA-Z]+$");
	}

	/**
	 * [判断网络是否连接]
	 */
	public static boolean isConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network gives null, which counts as disconnected.
		return info != null && info.isConnected();
	}

	/**
	 * [当前版本号]
	 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * [发布时间显示] 刚刚、N分钟前、N小时前，一天以上显示日期
	 *
	 * @param createTime yyyy-MM-dd HH:mm:ss
	 */
	public static String getStringTime(String createTime) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		Date date;
		try {
			date = format.parse(createTime);
		} catch (Exception e) {
			// Unparseable input is shown unchanged.
			return createTime;
		}
		// Integer division rounds down: 119 seconds is 1 minute, and 150 minutes gives "2" plus
		// the hours suffix; a future time gives a negative value and shows the just-now text.
		long minutes = (System.currentTimeMillis() - date.getTime()) / (60 * 1000);
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		} else if (minutes < 24 * 60) {
			return minutes / 60 + "小时前";
		}
		// From 24 hours on, the first ten characters, the date part of the expected format, are
		// returned.
		return createTime.substring(0, 10);
	}

	/**
	 * [图片加载参数]
	 */
	public static DisplayImageOptions getImageOptions() {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ee_1)
				.showImageForEmptyUri(R.drawable.ee_1)
				.showImageOnFail(R.drawable.ee_1)
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * [图片加载参数] 加载时显示传入的图片（如已加载的小图）
	 */
	public static DisplayImageOptions getImageOptions(BitmapDrawable drawable) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(drawable)
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * [上传图片格子的参数] 空地址时显示添加图片
	 */
	public static DisplayImageOptions getUploadImageOptions() {
		return new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.upload_add_picture)
				.cacheInMemory(true).build();
	}
}
