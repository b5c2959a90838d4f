/*
 * Supplies the grid cells for share targets. Each cell inflates a layout with an icon and a title
 * and fills them from the ShareItem at that position. changeData swaps the list reference without
 * notifying, so an attached grid refreshes only when notifyDataSetChanged is called or the adapter
 * is set again.
 */
package com.gardadex.beidoucircle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardadex.beidoucircle.R;
import com.gardadex.beidoucircle.bean.ShareItem;

import java.util.ArrayList;

public class GridViewShareAdapter extends BaseAdapter {
	private ArrayList<ShareItem> shareListItem=new ArrayList<ShareItem>();
	private LayoutInflater inflater;
	private Context context;
	private ViewHolder viewHolder;
	
	public GridViewShareAdapter(Context context) {
        inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context=context;
	}
	
	public void changeData(ArrayList<ShareItem> shareListItem){
        // Keeps the caller's list itself, so later edits to it show up in the grid. A null
        // argument would make getCount throw.
        this.shareListItem=shareListItem;
	}
	
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views keep their holder in the tag, so findViewById runs only when a cell is
		// first inflated.
		if(convertView==null){
			convertView=inflater.inflate(R.layout.dialogfragment_send_share_grid_item, parent,false);
			viewHolder=new ViewHolder();
			viewHolder.image=(ImageView)convertView.findViewById(R.id.fragment_index_grid_item_image);
			viewHolder.title=(TextView)convertView.findViewById(R.id.fragment_index_grid_item_title);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)convertView.getTag();
		}
		
		ShareItem item=shareListItem.get(position);
		// imageId must be a valid drawable resource id, and name is the text shown under the icon.
		viewHolder.image.setImageResource(item.imageId);
		viewHolder.title.setText(item.name);
		return convertView;
	}
	
	class ViewHolder{
		ImageView image;
		TextView title;
	}
	
	@Override
	public int getCount() {
		return shareListItem.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position index rather than the ShareItem, so callers look up the item in
		// their own list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
