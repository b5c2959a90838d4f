/*
 * Registers each fragment-based activity with AppManager's stack from onCreate until onDestroy, so
 * AppManager can finish it together with BaseActivity screens.
 */
package com.gardadex.beidoucircle.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.gardadex.beidoucircle.AppManager;

/**
 * [FragmentActivity 基类] 加入 AppManager 的栈
 */
public class BaseFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().removeActivity(this);
	}
}
