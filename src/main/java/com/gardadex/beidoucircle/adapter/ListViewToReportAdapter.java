/*
 * Lists report reasons, each row showing a ReportItem's type and a checkbox that reflects its
 * checked state. Rows are recycled through a ViewHolder stored in the row tag. changeData replaces
 * the backing list and triggers a redraw.
 */
package com.gardadex.beidoucircle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.gardadex.beidoucircle.R;
import com.gardadex.beidoucircle.bean.ReportItem;

import java.util.ArrayList;

public class ListViewToReportAdapter extends BaseAdapter {
	@SuppressWarnings("unused")
	private ArrayList<ReportItem> listItemList;
	private LayoutInflater inflater;
	private Context context;
	private ViewHolder viewHolder;

	public ListViewToReportAdapter(Context context,
			ArrayList<ReportItem> listItemList) {
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.context = context;
		this.listItemList = listItemList;
	}

	public void changeData(ArrayList<ReportItem> listItemList) {
		this.listItemList = listItemList;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.activity_to_report_list_item, parent, false);

			viewHolder = new ViewHolder();

			viewHolder.text = (TextView) convertView
					.findViewById(R.id.activity_to_report_list_item_text);
			viewHolder.checkBox = (CheckBox) convertView
					.findViewById(R.id.activity_to_report_list_item_checkBox);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The checkbox only mirrors item.isCheck(), and this adapter never changes that state. A
		// new checked state shows only after it is set on the ReportItem and notifyDataSetChanged
		// runs.
		ReportItem item = listItemList.get(position);
		viewHolder.text.setText(item.getType());
		viewHolder.checkBox.setChecked(item.isCheck());
		return convertView;
	}

	@Override
	public int getCount() {
		return listItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return listItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids come from the item's hashCode rather than its position, so two items with the same
		// hash get the same id.
		return listItemList.get(position).hashCode();
	}

	class ViewHolder {
		TextView text;
		CheckBox checkBox;
	}

}
