/*
 * Static helpers shared by screens: opening activities with a slide transition, showing toasts,
 * exiting on a second back press, and checking whether another app's activity is on top. The
 * methods that open screens cast the context to Activity to set the transition, so callers pass an
 * Activity. Toasts reuse the previous Toast while it and its context are still reachable, and exit
 * uses the shared ExitHelper timer.
 */
package com.gardadex.beidoucircle;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * [UIHelper类 Activity跳转管理,Toast显示]
 */
public class UIHelper {

	// Toast 辅助对象
	private static WeakReference<Toast> prevToast = new WeakReference<Toast>(
			null);
	/**
	 * Weak references let the last toast and its context be collected; reuse happens only while
	 * both are still reachable.
	 */
	private static WeakReference<Context> prevContext = new WeakReference<Context>(
			null);

	/**
	 * [启动新的Activity,并将参数传给其他Activity]
	 * 
	 * @param context
	 * @param cla
	 * @param keyName
	 */
	public static void showNewActivity(Context context, Class<?> cla,
			Map<String, String> keyName) {
		Intent intent = new Intent();
		intent.setClass(context, cla);
		// Each map entry is copied into the bundle as a string extra; the map must not be null.
		Set<Map.Entry<String, String>> entrySet = keyName.entrySet();
		Iterator<Map.Entry<String, String>> iter = entrySet.iterator();
		Bundle bundle = new Bundle();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter
					.next();
			bundle.putString(entry.getKey(), entry.getValue());
		}
		intent.putExtras(bundle);
		// The transition must be set after startActivity to apply to this switch.
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.activity_left_in,
				R.anim.activity_right_out);
	}
	
	/**
	 * [启动新的Activity,并将参数传给其他Activity]
	 * 
	 * @param context
	 * @param cla
	 * @param keyName
	 */
	public static void showNewActivity(Context context, Class<?> cla,
			Map<String, String> keyName, int in, int out) {
		// Same as above, but the caller passes its own enter and exit animation resources.
		Intent intent = new Intent();
		intent.setClass(context, cla);
		Set<Map.Entry<String, String>> entrySet = keyName.entrySet();
		Iterator<Map.Entry<String, String>> iter = entrySet.iterator();
		Bundle bundle = new Bundle();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter
					.next();
			bundle.putString(entry.getKey(), entry.getValue());
		}
		intent.putExtras(bundle);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(in,
				out);
	}

	/**
	 * [启动新的Activity]
	 * 
	 * @param context
	 * @param classs
	 */
	public static <T> void showNewActivity(Context context, Class<T> classs) {
		// A null context or class does nothing.
		if (context == null || classs == null) {
			return;
		}

		Intent intent = new Intent(context, classs);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.activity_left_in,
				R.anim.activity_right_out);
	}

	/**
	 * [显示一个新的Activity,并结束当前Activity]
	 * 
	 * @param context
	 * @param classs
	 */
	public static <T> void showNewAndFinishActivity(Context context,
			Class<T> classs) {
		if (context == null || classs == null) {
			return;
		}

		Intent intent = new Intent(context, classs);
		context.startActivity(intent);
		AppManager.getAppManager().finishActivity();
		((Activity) context).overridePendingTransition(R.anim.activity_left_in,
				R.anim.activity_right_out);
	}

	/**
	 * [发送short类型的toast]
	 * 
	 * @param context
	 * @param msg
	 */
	public static void showToast(Context context, int msg) {
		if (context != null) {
			showToast(context, context.getString(msg), Toast.LENGTH_SHORT);
		}
	}

	/**
	 * [发送short类型的toast]
	 * 
	 * @param context
	 * @param msg
	 */
	public static void showToast(Context context, String msg) {
		if (context != null) {
			showToast(context, msg, Toast.LENGTH_SHORT);
		}
	}

	/**
	 * [发送指定时长的toast]
	 * 
	 * @param cont
	 * @param msg
	 */
	public static void showToast(Context cont, String msg, int time) {
		// Reuse requires the very same context object: two toasts from one activity in a row
		// replace the first one's text and duration instead of stacking.
		if (prevContext.get() != null && prevToast.get() != null
				&& prevContext.get() == cont) {
			Toast toast = prevToast.get();
			toast.setText(msg);
			toast.setDuration(time);
			toast.show();
		} else {
			Toast toast = Toast.makeText(cont, msg, time);
			toast.show();
			prevContext = new WeakReference<Context>(cont);
			prevToast = new WeakReference<Toast>(toast);
		}
	}

	/**
	 * [返回上一个Activity。本质就是调用Activity.finish]
	 * 
	 * @param activity
	 * @return
	 */
	public static View.OnClickListener previousActivity(final Activity activity) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		};
	}

	/**
	 * [退出APP的帮助方法]
	 * 
	 * @param cont
	 */
	public static void exitAppOnKeyBack(Context cont) {
		// The first back press shows a prompt; a second press within two seconds resets the timer
		// and exits.
		if (ExitHelper.exitHelper.isShouldExit()) {
			ExitHelper.exitHelper.reset();
			AppManager.getAppManager().AppExit(cont);
		} else {
			// 提示退出
			showToast(cont, R.string.toast_click_again_to_exit);
		}
	}

	/**
	 * [判断程序是否在后台运行]
	 * @param context
	 * @return 
	 */
	public static boolean isApplicationBroughtToBackground(final Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top task is checked; it returns true when its top activity belongs to another
		// package, and false when the list is empty.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * [内部类,重置系统退出的时间]
	 */
	public static class ExitHelper {
		/**
		 * One shared instance, so the back-press timer spans all screens.
		 */
		protected static ExitHelper exitHelper = new ExitHelper();
		/**
		 * Starting at -1 makes the first check always exceed two seconds.
		 */
		private long startTime = -1L;

		private ExitHelper() {
		}

		public boolean isShouldExit() {
			boolean shoudExit = false;
			long currentTime = System.currentTimeMillis();
			// 两秒之内按返回键，就会退出
			if ((currentTime - startTime) > 1000 * 2) {
				startTime = currentTime;
			} else {
				shoudExit = true;
			}
			return shoudExit;
		}

		public void reset() {
			// After an exit the next press starts a fresh window.
			startTime = -1L;
		}
	}
}
