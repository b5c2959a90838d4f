/*
 * Wrap-content popup whose list shows items through one adapter made at construction; a tap
 * reports the row position to the OnMenuItemClick listener, if set, then dismisses the popup.
 */
package com.gardadex.beidoucircle.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.gardadex.beidoucircle.R;
import com.gardadex.beidoucircle.adapter.TopMenuPWListAdapter;
import com.gardadex.beidoucircle.interfaces.OnMenuItemClick;

import java.util.LinkedList;

/**
 * 标题栏菜单按钮下方弹出的菜单（showAsDropDown）：点击一项后回调其位置并关闭。
 */
public class TopMenuPopupWindow extends PopupWindow {
	private TopMenuPWListAdapter adapter;
	private OnMenuItemClick onMenuItemClick;

	public TopMenuPopupWindow(Context context) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.widget_top_menu_popupwindow, null);
		ListView listView = (ListView) view.findViewById(R.id.widget_top_menu_list);
		// Created once and reused; changeListAdapterData passes new items to it instead of
		// replacing it.
		adapter = new TopMenuPWListAdapter(context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if (onMenuItemClick != null) {
					onMenuItemClick.onItemClick(position);
				}
				// Dismissed even when no listener is set.
				dismiss();
			}
		});
		setContentView(view);
		// Width wraps the rows instead of filling the screen.
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable so the popup takes focus, which lets the back key close it.
		setFocusable(true);
		// 点击菜单以外的地方关闭
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/** 显示传入的菜单项 */
	public void changeListAdapterData(LinkedList<String> itemList) {
		adapter.changeData(itemList);
	}

	public void setOnMenuItemClick(OnMenuItemClick onMenuItemClick) {
		this.onMenuItemClick = onMenuItemClick;
	}
}
