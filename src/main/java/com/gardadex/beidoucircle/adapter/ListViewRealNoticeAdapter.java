/*
 * Binds NoticeItem entries to rows showing the handler's head image and name, the reply content
 * passed through SmileUtils.getSmiledText, the time, and either the topic's image or its text. The
 * constructor's type chooses name and headImg when it is 1, and nikename and nmHeadImg otherwise.
 * changeData swaps in a new list and refreshes, and the rows set no click listeners.
 */
package com.gardadex.beidoucircle.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardadex.beidoucircle.R;
import com.gardadex.beidoucircle.bean.NoticeItem;
import com.gardadex.beidoucircle.utils.SmileUtils;
import com.gardadex.beidoucircle.utils.Tools;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedList;

public class ListViewRealNoticeAdapter extends BaseAdapter {
	private LinkedList<NoticeItem> noticeItems = new LinkedList<NoticeItem>();
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private LayoutInflater inflater;
	private ViewHolder viewHolder;
	private Context context;
	/**
	 * Adapter-wide display mode, distinct from each NoticeItem's own type field used for the icon.
	 */
	private int type;
	
	class ViewHolder {
		
		ImageView headImage, contentImage;
		
		TextView name, content, text, time;
	}
	

	public ListViewRealNoticeAdapter(Context context,int type) {
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.type = type;
	}
	
    /**
     * Keeps the caller's list reference and triggers a rebind of the visible rows.
     */
    public void changeData(LinkedList<NoticeItem> noticeItems){
    	this.noticeItems = noticeItems;
    	notifyDataSetChanged();
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder kept as the tag saves the six findViewById lookups when a row is recycled.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_real_notice_list_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.headImage = (ImageView)convertView.findViewById(R.id.activity_real_notice_list_item_head_image);
			viewHolder.contentImage = (ImageView)convertView.findViewById(R.id.activity_real_notice_list_item_content_image);
			viewHolder.name = (TextView)convertView.findViewById(R.id.activity_real_notice_list_item_name);
			viewHolder.content  = (TextView)convertView.findViewById(R.id.activity_real_notice_list_item_content);
			viewHolder.text = (TextView)convertView.findViewById(R.id.activity_real_notice_list_item_content_text);
			viewHolder.time = (TextView)convertView.findViewById(R.id.activity_real_notice_list_item_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		NoticeItem noticeItem = noticeItems.get(position);
		
	
		// Name and head image follow the same mode choice: type 1 gives name and headImg, any
		// other gives nikename and nmHeadImg.
		viewHolder.name.setText((type == 1)?noticeItem.handler.name:noticeItem.handler.nikename);
		Spannable styleContent = SmileUtils.getSmiledText(context,noticeItem.replyContent);
		viewHolder.content.setText(styleContent, TextView.BufferType.SPANNABLE);
		viewHolder.time.setText(noticeItem.createTime);
		
		imageLoader.displayImage((type == 1)?noticeItem.handler.headImg:noticeItem.handler.nmHeadImg, viewHolder.headImage, Tools.getImageOptions(), null);
		
		
		// A non-empty topicImg is loaded into the thumbnail and the text view is hidden; an empty
		// one hides the thumbnail and shows topicContent. Both visibilities are set each time
		// because a recycled row keeps its previous state.
		if(!noticeItem.topicImg.equals("")){
			viewHolder.contentImage.setVisibility(View.VISIBLE);
			viewHolder.text.setVisibility(View.GONE);
			imageLoader.displayImage(noticeItem.topicImg, viewHolder.contentImage, Tools.getImageOptions(), null);
		}else{
			viewHolder.contentImage.setVisibility(View.GONE);
			viewHolder.text.setVisibility(View.VISIBLE);
			viewHolder.text.setText(noticeItem.topicContent);
		}
		
		// Only a notice whose own type is 3 gets btn_like beside the content, with bounds set from
		// its minimum size so it is drawn at all. Every other type clears the drawables, since a
		// recycled row may still hold the icon.
		if(noticeItem.type == 3) {
			Drawable likeIcon = context.getResources().getDrawable(R.drawable.btn_like);
			likeIcon.setBounds(0, 0, likeIcon.getMinimumWidth(), likeIcon.getMinimumHeight());
			viewHolder.content.setCompoundDrawables(likeIcon, null, null, null);
		}else{
			viewHolder.content.setCompoundDrawables(null, null, null, null);
		}

		return convertView;
	}	
		
	
	
	@Override
	public int getCount() {
		return noticeItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the NoticeItem; getItemId uses the position as the id.
		return position; 
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
