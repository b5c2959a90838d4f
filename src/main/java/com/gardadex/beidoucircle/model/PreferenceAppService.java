/*
 * Process-wide store over Android SharedPreferences that keeps three separate groups of values:
 * login credentials, four message notification switches, and the launch picture id and URL.
 * Callers must run init once with a Context before getInstance, which otherwise throws. Each save
 * method writes one group to its own private preferences file and commits synchronously. The
 * matching getter reads that same file back into a new map, filling in defaults for keys never
 * written.
 */
package com.gardadex.beidoucircle.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class PreferenceAppService {
    private Context context;

    /**
     * These public, mutable file names are read on every call, so changing one after data is saved
     * points later reads at a different, empty file.
     */
    public String TOKEN_USERID_LOGINID = "token_userId_loginId";
    public String MESSAGE_SETTING = "message_setting";
    public String START_PIC = "start_pic";

    private static PreferenceAppService preferenceAppService;

    private PreferenceAppService(Context cxt) {
        context = cxt;
    }

    /**
     * Synchronized so two threads racing through the first call cannot create two instances; any
     * call after the first is ignored and the first Context is kept.
     */
    public static synchronized void init(Context cxt) {
        if (preferenceAppService == null) {
            preferenceAppService = new PreferenceAppService(cxt);
        }
    }

    public static PreferenceAppService getInstance() {
        if (preferenceAppService == null) {
            throw new RuntimeException("please init first!");
        }
        return preferenceAppService;
    }

    public void save(String accessToken, String userId, String loginId, String
            easemobPasswd) {
        SharedPreferences preferences = context.getSharedPreferences
                (TOKEN_USERID_LOGINID, Context.MODE_PRIVATE);//创建或操作已建立的自定义存储空间
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("accessToken", accessToken);
        editor.putString("userId", userId);
        editor.putString("loginId", loginId);
        editor.putString("easemobPasswd", easemobPasswd);
        // commit writes to disk before returning, so an immediate getPreferences sees the new
        // values; its boolean result is not checked.
        editor.commit();//提交到存储空间；

    }

    /**
     * Returns all four keys, each an empty string if never saved; if reading throws, the map comes
     * back holding only the keys put before the failure, possibly none.
     */
    public Map<String, String> getPreferences() {
        Map<String, String> params = new HashMap<>();
        try {
            SharedPreferences preferences = context.getSharedPreferences
                    (TOKEN_USERID_LOGINID, Context.MODE_PRIVATE);
            params.put("accessToken", preferences.getString("accessToken", ""));
            params.put("userId", preferences.getString("userId", ""));
            params.put("loginId", preferences.getString("loginId", ""));
            params.put("easemobPasswd", preferences.getString("easemobPasswd", ""));
        } catch (Exception e) {
            System.out.println("首次登录");
        }
        return params;
    }

    //设置消息设置
    public void saveMessageSetting(boolean newMessageNotice, boolean voice, boolean
            vibration, boolean interrupt) {
        SharedPreferences preferences = context.getSharedPreferences
                (MESSAGE_SETTING, Context.MODE_PRIVATE);//创建或操作已建立的自定义存储空间
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("newMessageNotice", newMessageNotice);
        editor.putBoolean("voice", voice);
        editor.putBoolean("vibration", vibration);
        editor.putBoolean("interrupt", interrupt);
        editor.commit();//提交到存储空间；
    }

    //获取消息设置
    public Map<String, Boolean> getMessageSetting() {
        Map<String, Boolean> params = new HashMap<String, Boolean>();
        try {
            SharedPreferences preferences = context.getSharedPreferences
                    (MESSAGE_SETTING, Context.MODE_PRIVATE);
            // Each switch defaults to true, so on a fresh install all four come back enabled.
            params.put("newMessageNotice", preferences.getBoolean("newMessageNotice", true));
            params.put("voice", preferences.getBoolean("voice", true));
            params.put("vibration", preferences.getBoolean("vibration", true));
            params.put("interrupt", preferences.getBoolean("interrupt", true));
        } catch (Exception e) {
            System.out.println("首次登录");
        }
        return params;
    }

    //保存启动图片
    public void saveStartPic(String id, String url) {
        SharedPreferences preferences = context.getSharedPreferences
                (START_PIC, Context.MODE_PRIVATE);//创建或操作已建立的自定义存储空间
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("startId", id);
        editor.putString("url", url);
        editor.commit();//提交到存储空间；
    }

    //获取启动图片
    public Map<String, String> getStartPic() {
        Map<String, String> params = new HashMap<>();
        try {
            SharedPreferences preferences = context.getSharedPreferences
                    (START_PIC, Context.MODE_PRIVATE);
            // Unlike the other getters, the id default is the string "0" while url defaults to
            // empty.
            params.put("startId", preferences.getString("startId", "0"));
            params.put("url", preferences.getString("url", ""));
        } catch (Exception e) {
            System.out.println("获取启动图失败");
        }
        return params;
    }
}
