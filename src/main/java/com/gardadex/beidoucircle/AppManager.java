/*
 * Keeps one static stack of the open activities so any screen can finish the top one or all of
 * them. BaseActivity and BaseFragmentActivity push themselves in onCreate and remove themselves in
 * onDestroy, and finishAllActivity finishes each recorded activity and then empties the stack.
 */
package com.gardadex.beidoucircle;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Stack;

/**
 * [Activity 管理类] 打开的 Activity 栈，用于结束当前、结束全部和退出应用
 */
public class AppManager {

	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static AppManager instance;

	private AppManager() {
	}

	/**
	 * [单一实例]
	 */
	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * [添加 Activity 到栈]
	 */
	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * [从栈中移除 Activity] 销毁时调用
	 */
	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/**
	 * [结束当前 Activity]（栈顶的那个）
	 */
	public void finishActivity() {
		if (!activityStack.isEmpty()) {
			Activity activity = activityStack.pop();
			activity.finish();
		}
	}

	/**
	 * [结束所有 Activity]
	 */
	public void finishAllActivity() {
		// Iterating over a copy keeps the loop independent of any removeActivity calls made while
		// it runs.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			activity.finish();
		}
		activityStack.clear();
	}

	/**
	 * [退出应用]
	 */
	public void AppExit(Context context) {
		finishAllActivity();
	}
}
