/*
 * Reuses the real-name detail screen, setting type to 2 before super.onCreate reads it.
 */
package com.gardadex.beidoucircle.activity;

import android.os.Bundle;

/**
 * 匿名动态详情：与实名动态详情相同，type 为 2（匿名接口、无点赞列表、显示昵称）。
 */
public class AnonymousDynamicDetailActivity extends RealDynamicDetailActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		type = 2;
		super.onCreate(savedInstanceState);
	}
}
