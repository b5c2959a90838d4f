/*
 * Builds an iOS-styled dialog in two phases: builder() inflates the layout, finds every part and
 * creates the Dialog, then setters fill parts in and raise a flag for each part used. show() calls
 * setLayout(), which turns those flags into visibility, rebuilds the list rows from listItems, and
 * then shows the Dialog. Buttons and panels are wrapped in DismissClickListener, and list rows get
 * an inline listener that works the same way, so the caller's code runs before the dialog closes.
 */
package com.gardadex.beidoucircle.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardadex.beidoucircle.R;

import java.util.LinkedList;

/**
 * 仿iOS风格的对话框。Call builder() first, then the setters (each returns this), then show().
 * Parts that are not set stay hidden. Every button, panel and list item runs its listener and
 * then closes the dialog.
 */
public class AlertIsoDialog {
	// 未调用setAlertDialogSize时，对话框宽度占屏幕宽度的比例
	private static final double DEFAULT_SIZE = 0.85;

	/**
	 * Used to inflate views and to read resources and the screen width; every view field below
	 * stays null until builder() runs, so setters need builder() first.
	 */
	private Context context;
	private Dialog dialog;
	private LinearLayout lLayoutBg;
	private TextView txtTitle;
	private TextView txtMsg;
	private LinearLayout panelLayout;
	private LinearLayout leftPanel;
	private LinearLayout rightPanel;
	private ImageView leftIcon;
	private ImageView rightIcon;
	private TextView leftText;
	private TextView rightText;
	private LinearLayout itemsLayout;
	private LinearLayout buttonsLayout;
	private Button btnNeg;
	private Button btnPos;
	private View btnLine;

	/**
	 * Each flag is set only by its setter and read in setLayout(); none is ever cleared, so a part
	 * shown once stays shown on later show() calls.
	 */
	private boolean showTitle = false;
	private boolean showMsg = false;
	private boolean showPanel = false;
	private boolean showPosBtn = false;
	private boolean showNegBtn = false;
	/**
	 * Rows build up in insertion order and are never removed; a row's index here is the position
	 * passed to its listener.
	 */
	private LinkedList<ListItem> listItems = new LinkedList<ListItem>();

	public AlertIsoDialog(Context context) {
		this.context = context;
	}

	public AlertIsoDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.widget_alert_iso_dialog, null);
		lLayoutBg = (LinearLayout) view.findViewById(R.id.widget_alert_iso_dialog_bg);
		txtTitle = (TextView) view.findViewById(R.id.widget_alert_iso_dialog_title);
		txtMsg = (TextView) view.findViewById(R.id.widget_alert_iso_dialog_msg);
		panelLayout = (LinearLayout) view.findViewById(R.id.widget_alert_iso_dialog_panel);
		leftPanel = (LinearLayout) view.findViewById(R.id.widget_alert_iso_dialog_left_panel);
		rightPanel = (LinearLayout) view.findViewById(R.id.widget_alert_iso_dialog_right_panel);
		leftIcon = (ImageView) view.findViewById(R.id.widget_alert_iso_dialog_left_icon);
		rightIcon = (ImageView) view.findViewById(R.id.widget_alert_iso_dialog_right_icon);
		leftText = (TextView) view.findViewById(R.id.widget_alert_iso_dialog_left_text);
		rightText = (TextView) view.findViewById(R.id.widget_alert_iso_dialog_right_text);
		itemsLayout = (LinearLayout) view.findViewById(R.id.widget_alert_iso_dialog_items);
		buttonsLayout = (LinearLayout) view.findViewById(R.id.widget_alert_iso_dialog_buttons);
		btnNeg = (Button) view.findViewById(R.id.widget_alert_iso_dialog_negative);
		btnPos = (Button) view.findViewById(R.id.widget_alert_iso_dialog_positive);
		btnLine = view.findViewById(R.id.widget_alert_iso_dialog_button_line);

		// Setting the default width after the content is in place means a later
		// setAlertDialogSize() call overrides it.
		dialog = new Dialog(context, R.style.add_dialog);
		dialog.setContentView(view);
		setAlertDialogSize(DEFAULT_SIZE);
		return this;
	}

	/** size：对话框宽度占屏幕宽度的比例 */
	public AlertIsoDialog setAlertDialogSize(double size) {
		// Width is a fraction of the screen width in pixels, truncated by the int cast: on a 1080
		// px screen the default 0.85 gives 918 px. Height always wraps content.
		int width = (int) (context.getResources().getDisplayMetrics().widthPixels * size);
		lLayoutBg.setLayoutParams(new FrameLayout.LayoutParams(width,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return this;
	}

	public AlertIsoDialog setTitle(String title) {
		showTitle = true;
		txtTitle.setText(title);
		return this;
	}

	public AlertIsoDialog setMsg(String msg) {
		showMsg = true;
		txtMsg.setText(msg);
		return this;
	}

	/** 左右两个选择面板：图标和文字 */
	public AlertIsoDialog setSelsctPanel(int leftIconId, int rightIconId, String left, String right) {
		// Both panels share one flag, so they show or hide together; no click listener is attached
		// here, that is left to setLeftPanelOnClick and setRightPanelOnClick.
		showPanel = true;
		leftIcon.setImageResource(leftIconId);
		rightIcon.setImageResource(rightIconId);
		leftText.setText(left);
		rightText.setText(right);
		return this;
	}

	public AlertIsoDialog setLeftPanelOnClick(final OnClickListener listener) {
		// A null listener is allowed; the wrapper then only closes the dialog.
		leftPanel.setOnClickListener(new DismissClickListener(listener));
		return this;
	}

	public AlertIsoDialog setRightPanelOnClick(final OnClickListener listener) {
		rightPanel.setOnClickListener(new DismissClickListener(listener));
		return this;
	}

	public AlertIsoDialog setPositiveButton(String text, final OnClickListener listener) {
		showPosBtn = true;
		btnPos.setText(text);
		btnPos.setOnClickListener(new DismissClickListener(listener));
		return this;
	}

	public AlertIsoDialog setNegativeButton(String text, final OnClickListener listener) {
		showNegBtn = true;
		btnNeg.setText(text);
		btnNeg.setOnClickListener(new DismissClickListener(listener));
		return this;
	}

	/** 添加一个列表项，点击时回调其在列表中的位置（从0开始） */
	public AlertIsoDialog addListItems(String name, ListItemsColor color,
			OnListItemsClickListener listener) {
		// Only records the row; its view is built in setLayout(), so rows added after show()
		// appear on the next show().
		listItems.add(new ListItem(name, color, listener));
		return this;
	}

	public void show() {
		setLayout();
		dialog.show();
	}

	private void setLayout() {
		txtTitle.setVisibility(showTitle ? View.VISIBLE : View.GONE);
		txtMsg.setVisibility(showMsg ? View.VISIBLE : View.GONE);
		panelLayout.setVisibility(showPanel ? View.VISIBLE : View.GONE);

		// Clearing first stops rows from doubling when show() runs again, since listItems keeps
		// every row ever added.
		itemsLayout.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(context);
		for (int i = 0; i < listItems.size(); i++) {
			final int which = i;
			final ListItem item = listItems.get(i);
			View itemView = inflater.inflate(R.layout.widget_alert_iso_dialog_item, itemsLayout, false);
			TextView text = (TextView) itemView.findViewById(R.id.widget_alert_iso_dialog_item_text);
			text.setText(item.name);
			text.setTextColor(context.getResources().getColor(item.color.colorId));
			text.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (item.listener != null) {
						item.listener.onClick(which);
					}
					dialog.dismiss();
				}
			});
			itemsLayout.addView(itemView);
		}
		itemsLayout.setVisibility(listItems.size() > 0 ? View.VISIBLE : View.GONE);

		// The bar hides only when neither button was set; the divider needs both, so a lone
		// positive button shows with no line.
		buttonsLayout.setVisibility(showPosBtn || showNegBtn ? View.VISIBLE : View.GONE);
		btnPos.setVisibility(showPosBtn ? View.VISIBLE : View.GONE);
		btnNeg.setVisibility(showNegBtn ? View.VISIBLE : View.GONE);
		btnLine.setVisibility(showPosBtn && showNegBtn ? View.VISIBLE : View.GONE);
	}

	/** 先执行传入的监听，再关闭对话框 */
	private class DismissClickListener implements OnClickListener {
		/**
		 * The caller's listener, possibly null, runs before dismiss so it still sees the dialog
		 * open.
		 */
		private OnClickListener listener;

		public DismissClickListener(OnClickListener listener) {
			this.listener = listener;
		}

		@Override
		public void onClick(View v) {
			if (listener != null) {
				listener.onClick(v);
			}
			dialog.dismiss();
		}
	}

	public interface OnListItemsClickListener {
		void onClick(int which);
	}

	/** 列表项文字颜色 */
	public enum ListItemsColor {
		/**
		 * The only color option; its color resource id is resolved in setLayout().
		 */
		Blue(R.color.widget_alert_blue);

		private int colorId;

		private ListItemsColor(int colorId) {
			this.colorId = colorId;
		}
	}

	private class ListItem {
		/**
		 * Holds one row's text, color and listener until setLayout() builds its view; a null
		 * listener only closes the dialog.
		 */
		String name;
		ListItemsColor color;
		OnListItemsClickListener listener;

		public ListItem(String name, ListItemsColor color, OnListItemsClickListener listener) {
			this.name = name;
			this.color = color;
			this.listener = listener;
		}
	}
}
