package com.gardadex.beidoucircle.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Pull2RefreshListView measured to the full height of its rows, for use inside a ScrollView.
 */
public class ScrollListView extends Pull2RefreshListView {

	public ScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
