/*
 * Wraps the Easemob chat SDK. onInit starts EMChatManager and registers a CallReceiver for its
 * incoming-call broadcast action; the login account and password live in the private
 * "hx_sdk_helper" preferences, and the contact map is kept in memory. getInstance returns the most
 * recently constructed helper, so one must be created first. onInit must run before any preference
 * getter or setter, because getPreferences reads the stored context. logout removes both keys and
 * drops the contact map before asking the SDK to log out.
 */
package com.gardadex.beidoucircle;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.gardadex.beidoucircle.bean.User;
import com.gardadex.beidoucircle.receiver.CallReceiver;

import java.util.HashMap;
import java.util.Map;

/**
 * [环信帮助类] 保存环信的登录账号和密码（首选项中，重启后仍在）和联系人
 */
public class DemoHXSDKHelper {

	private static DemoHXSDKHelper instance;

	private Context context;

	private Map<String, User> contactList; // 联系人

	public DemoHXSDKHelper() {
		instance = this;
	}

	public static DemoHXSDKHelper getInstance() {
		return instance;
	}

	/**
	 * [初始化环信] 并注册来电广播的接收者
	 */
	public void onInit(Context context) {
		this.context = context;
		EMChatManager.getInstance().init(context);
		context.registerReceiver(new CallReceiver(),
				new IntentFilter(EMChatManager.getInstance().getIncomingCallBroadcastAction()));
	}

	/**
	 * [是否已登录环信] 保存了账号和密码
	 */
	public boolean isLogined() {
		// Counts as logged in only when both stored values are non-empty; a missing key reads back
		// as an empty string.
		return !getHXId().equals("") && !getPassword().equals("");
	}

	public String getHXId() {
		return getPreferences().getString("hxId", "");
	}

	public void setHXId(String hxId) {
		getPreferences().edit().putString("hxId", hxId).commit();
	}

	public String getPassword() {
		return getPreferences().getString("password", "");
	}

	public void setPassword(String password) {
		getPreferences().edit().putString("password", password).commit();
	}

	public Map<String, User> getContactList() {
		if (contactList == null) {
			contactList = new HashMap<String, User>();
		}
		return contactList;
	}

	public void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}

	/**
	 * [退出登录] 清除账号、密码和联系人，退出环信后回调
	 */
	public void logout(EMCallBack callback) {
		getPreferences().edit().remove("hxId").remove("password").commit();
		contactList = null;
		EMChatManager.getInstance().logout(callback);
	}

	private SharedPreferences getPreferences() {
		return context.getSharedPreferences("hx_sdk_helper", Context.MODE_PRIVATE);
	}
}
