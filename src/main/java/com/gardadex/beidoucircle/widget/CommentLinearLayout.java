/*
 * Shows every row of an adapter at once as plain children, with no recycling or scrolling.
 */
package com.gardadex.beidoucircle.widget;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * 不能滚动的列表：为适配器的每一项放一个子控件（用在动态列表项里显示最新的评论）。
 */
public class CommentLinearLayout extends LinearLayout {

	public CommentLinearLayout(Context context) {
		super(context);
	}

	/**
	 * Clears old children and asks for fresh views, so adapter changes show only after another
	 * call.
	 */
	public void setAdapter(BaseAdapter adapter) {
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			addView(adapter.getView(i, null, this));
		}
	}
}
