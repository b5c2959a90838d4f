/*
 * Supplies the text rows of a top popup menu from a list of strings, recycling each row through a
 * ViewHolder kept in its tag. The list starts empty, so nothing shows until changeData installs
 * one and triggers a redraw.
 */
package com.gardadex.beidoucircle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gardadex.beidoucircle.R;

import java.util.LinkedList;

public class TopMenuPWListAdapter extends BaseAdapter {
	@SuppressWarnings("unused")
	private LinkedList<String> itemtList = new LinkedList<String>();
	private LayoutInflater inflater;
	private Context context;
	private ViewHolder viewHolder;

	public TopMenuPWListAdapter(Context context) {
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.context = context;
	}

	public void changeData(LinkedList<String> itemtList) {
		this.itemtList = itemtList;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.popupwindow_top_menu_item, parent, false);

			viewHolder = new ViewHolder();

			viewHolder.text = (TextView) convertView
					.findViewById(R.id.popupwindow_top_menu_item_text);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Each string is shown as is, and position indexes straight into the list that changeData
		// last stored by reference.
		String item = itemtList.get(position);
		viewHolder.text.setText(item);
		return convertView;
	}

	@Override
	public int getCount() {
		return itemtList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the string, so a caller that needs the text has to read
		// it from its own list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		TextView text;
	}

}
