/*
 * Full-width popup whose ListView shows the strings passed to changeListAdapterData; a tap reports
 * the row position to the OnMenuItemClick listener, if set, then dismisses the popup. The caller
 * positions and shows it.
 */
package com.gardadex.beidoucircle.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.gardadex.beidoucircle.R;
import com.gardadex.beidoucircle.interfaces.OnMenuItemClick;

import java.util.LinkedList;

/**
 * 从屏幕底部弹出的菜单：一列文字，点击一项后回调其位置并关闭。
 */
public class BottomMenuPopupWindow extends PopupWindow {
	private Context context;
	private ListView listView;
	private OnMenuItemClick onMenuItemClick;

	public BottomMenuPopupWindow(Context context) {
		super(context);
		this.context = context;
		View view = LayoutInflater.from(context).inflate(R.layout.widget_bottom_menu_popupwindow, null);
		listView = (ListView) view.findViewById(R.id.widget_bottom_menu_list);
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
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable so the popup takes focus, which lets the back key close it.
		setFocusable(true);
		// 点击菜单以外的地方关闭
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/** 显示传入的菜单项 */
	public void changeListAdapterData(LinkedList<String> itemList) {
		// A new adapter is made on each call, so the list is rebuilt from the given items;
		// positions reported on click are indexes into itemList.
		listView.setAdapter(new ArrayAdapter<String>(context, R.layout.widget_bottom_menu_item, itemList));
	}

	public void setOnMenuItemClick(OnMenuItemClick onMenuItemClick) {
		this.onMenuItemClick = onMenuItemClick;
	}
}
