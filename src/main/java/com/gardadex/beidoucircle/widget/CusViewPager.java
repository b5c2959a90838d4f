/*
 * ViewPager subclass that adds nothing; its one constructor takes attributes, so it is built from
 * XML layouts.
 */
package com.gardadex.beidoucircle.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 图片浏览（ShowPictureActivity）中左右翻页的ViewPager。
 */
public class CusViewPager extends ViewPager {

	public CusViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
