/*
 * Supplies the picture cells for the upload grid from a list of image URI strings. An entry equal
 * to "add" is drawn as the add-picture cell using the upload image options, and every other entry
 * is loaded through ImageLoader. chageData replaces the list and notifies the grid, so the cells
 * redraw straight away.
 */
package com.gardadex.beidoucircle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.gardadex.beidoucircle.R;
import com.gardadex.beidoucircle.utils.Tools;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedList;

public class GridViewUploadPictureAdapter extends BaseAdapter {
	private LinkedList<String> pictureListItemList=new LinkedList<String>();
	private LayoutInflater inflater;
	private Context context;
	private ViewHolder viewHolder;
	private ImageLoader imageLoader=ImageLoader.getInstance();
	
	public GridViewUploadPictureAdapter(Context context) {
        inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context=context;
	}
	
	class ViewHolder{
		ImageView image;
	}
	
	public void chageData(LinkedList<String> pictureListItemList){
		this.pictureListItemList=pictureListItemList;
		// Triggers a redraw of the attached grid with the new list, whose reference is kept and
		// not copied.
		notifyDataSetChanged();
	}
	
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views keep their holder in the tag, so only new cells are inflated and looked
		// up.
		if(convertView==null){
			convertView=inflater.inflate(R.layout.activity_release_dynamic_picture_gridview_item, parent,false);
			viewHolder=new ViewHolder();
			viewHolder.image=(ImageView)convertView.findViewById(R.id.activity_release_dynamic_picture_gridview_item_image);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)convertView.getTag();
		}
		
		// "add" marks the placeholder cell for adding a new picture
		String item=pictureListItemList.get(position);
		// A null entry would throw NullPointerException here. Only the exact string "add" selects
		// the placeholder branch.
		if(!item.equals("add")){
			imageLoader.displayImage(item, viewHolder.image, Tools.getImageOptions(), null);
		}else{
			// Passing a null URI makes ImageLoader show whatever the upload options define for an
			// empty URI, not a loaded picture.
			imageLoader.displayImage(null, viewHolder.image, Tools.getUploadImageOptions(), null);
		}
		
		return convertView;
	}

	@Override
	public int getCount() {
		return pictureListItemList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position index, not the URI string at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
