/*
 * Shows system announcements in a list, one row per SystemAnnonncementItem, with its title, a
 * shortened release time, its content and a detail link. changeData swaps the whole list and
 * triggers a redraw. getView binds each row through a ViewHolder kept in the row's tag. Tapping a
 * row's detail link opens OutWebViewActivity with the item's url through UIHelper.
 */
package com.gardadex.beidoucircle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gardadex.beidoucircle.R;
import com.gardadex.beidoucircle.UIHelper;
import com.gardadex.beidoucircle.activity.OutWebViewActivity;
import com.gardadex.beidoucircle.bean.SystemAnnonncementItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class ListViewSysAnnonceMentAdapter extends BaseAdapter {
	@SuppressWarnings("unused")
	private final String TAG = "ListViewRealDynamicAdapter";
	/**
	 * Starts empty, so getCount returns 0 until changeData supplies a list; changeData stores the
	 * list it receives by reference.
	 */
	private LinkedList<SystemAnnonncementItem> itemList = new LinkedList<SystemAnnonncementItem>();
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Shared across getView calls; each call reassigns it, from a fresh inflate or from the
	 * recycled row's tag, before using it.
	 */
	private ViewHolder viewHolder;

	public ListViewSysAnnonceMentAdapter(Context context) {
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.context = context;

	}

	public void changeData(LinkedList<SystemAnnonncementItem> itemList) {
		this.itemList = itemList;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.activity_system_announcement_list_item, parent,
					false);
			viewHolder = new ViewHolder();

			viewHolder.title = (TextView) convertView
					.findViewById(R.id.activity_sys_announcement_title);
			viewHolder.time = (TextView) convertView
					.findViewById(R.id.activity_sys_announcement_realse_time);
			viewHolder.content = (TextView) convertView
					.findViewById(R.id.activity_sys_announcement_content);
			viewHolder.lookDetail = (TextView) convertView
					.findViewById(R.id.activity_sys_announcement_look_detail);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();

		}

		final SystemAnnonncementItem item = itemList.get(position);
		viewHolder.title.setText(item.title);
		// Cuts off everything from the last colon, dropping the seconds, so "10:20:30" becomes
		// "10:20". A createTime with no colon gives lastIndexOf -1, and substring(0, -1) throws.
		viewHolder.time.setText(item.createTime.substring(0,
				item.createTime.lastIndexOf(":")));
		viewHolder.content.setText(item.content);
		// The link is hidden only when url is exactly the empty string, which is the bean's
		// default.
		viewHolder.lookDetail
				.setVisibility(item.url.equals("") ? View.GONE : View.VISIBLE);
		// A new listener is set on every bind, so a recycled row never keeps the previous row's
		// position.
		viewHolder.lookDetail
				.setOnClickListener(new LookDetailClickListener(position));

		return convertView;

	}

	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		TextView title;
		TextView time;
		TextView content;
		TextView lookDetail;
	}

	/**
	 * 查看原文监听器
	 */
	private class LookDetailClickListener implements
			android.view.View.OnClickListener {
		private int position;

		public LookDetailClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View view) {
			// Reads the list at click time, so it uses whatever list changeData last installed, at
			// the saved position.
			SystemAnnonncementItem item = itemList.get(position);
			Map<String, String> keyName = new HashMap<String, String>();
			keyName.put("url", item.url);
			UIHelper.showNewActivity(context, OutWebViewActivity.class,
					keyName, R.anim.activity_left_in,
					R.anim.activity_right_out);

		}

	}

}
