/*
 * Binds a list of RealDynamicReplyItem entries to comment rows, each showing the replier's head
 * image, name, a company-and-position line and the comment text, with the reply target's name
 * coloured when there is one. The type given to the constructor picks one of two display modes for
 * every row. Type 1 shows name and headImg, shows the vertical line, and lets the name and image
 * open UserDetailActivity. Any other type shows nikename and nmHeadImg, hides the line, and leaves
 * clicks without effect. changeData swaps the whole list, and getView, getCount and the click
 * listeners all read that same field, so listeners look up their row when clicked rather than when
 * created.
 */
package com.gardadex.beidoucircle.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardadex.beidoucircle.R;
import com.gardadex.beidoucircle.UIHelper;
import com.gardadex.beidoucircle.activity.ShowPictureActivity;
import com.gardadex.beidoucircle.activity.UserDetailActivity;
import com.gardadex.beidoucircle.bean.RealDynamicItem;
import com.gardadex.beidoucircle.bean.RealDynamicReplyItem;
import com.gardadex.beidoucircle.utils.SmileUtils;
import com.gardadex.beidoucircle.utils.Tools;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class ListViewRealDynamicCommentAdapter extends BaseAdapter {
	private LinkedList<RealDynamicReplyItem> dynamicListReplyItemList = new LinkedList<RealDynamicReplyItem>();
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private LayoutInflater inflater;
	/**
	 * Holder of the row being bound; getView reassigns it at the start of each call, so it only
	 * means something within that call.
	 */
	private ViewHolder viewHolder;
	private Context context;
	/**
	 * Display mode fixed at construction: 1 selects real names, headImg and profile clicks, any
	 * other value the nickname set.
	 */
	private int type;
	
	class ViewHolder {
		
		ImageView image;
		
		View fullContentLinear;
		
		TextView position,name,fullContent;
		
		View  line;
	}
	

	public ListViewRealDynamicCommentAdapter(Context context,int type) {
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.type = type;
	}
	
    /**
     * Stores the caller's list reference rather than a copy; notifyDataSetChanged makes the
     * ListView rebind the visible rows.
     */
    public void changeData(LinkedList<RealDynamicReplyItem> dynamicListReplyItemList){
    	this.dynamicListReplyItemList = dynamicListReplyItemList;
    	notifyDataSetChanged();
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// findViewById runs only when a row is freshly inflated; the holder is kept as the view's
		// tag so recycled rows skip the lookups.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.fragment_real_dynamic_comment_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.image = (ImageView)convertView.findViewById(R.id.fragment_real_dynamic_comment_item_head_image);
			viewHolder.name = (TextView)convertView.findViewById(R.id.fragment_real_dynamic_comment_item_name);
			viewHolder.position  = (TextView)convertView.findViewById(R.id.fragment_real_dynamic_comment_item_company_position);
			viewHolder.fullContentLinear = convertView.findViewById(R.id.fragment_real_dynamic_comment_item_full_content_linear);
			viewHolder.fullContent = (TextView)convertView.findViewById(R.id.fragment_real_dynamic_comment_item_full_content);
			viewHolder.line = convertView.findViewById(R.id.fragment_real_dynamic_comment_item_vertical_line);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		
		RealDynamicReplyItem realDynamicReplyItem = dynamicListReplyItemList.get(position);
		
		String campany = "";
		String positions = "";
		if(realDynamicReplyItem.replyer.company != null) campany = realDynamicReplyItem.replyer.company;
		if(realDynamicReplyItem.replyer.position != null) positions = realDynamicReplyItem.replyer.position;
		// A missing company or position becomes empty, so a company "X" with no position yields
		// "X" followed by three spaces, never the text "null".
		String campanyPosition = campany + "   " + positions;			
		if(type == 1){
			viewHolder.name.setText(realDynamicReplyItem.replyer.name);
			viewHolder.name.setOnClickListener(new PersonalClickListener(position));
			viewHolder.line.setVisibility(View.VISIBLE);
		}else{
			viewHolder.name.setText(realDynamicReplyItem.replyer.nikename);	
			viewHolder.line.setVisibility(View.GONE);
		}
		viewHolder.position.setText(campanyPosition);	
		
		viewHolder.fullContentLinear.setVisibility(View.VISIBLE);
		RealDynamicReplyItem.ByReplyer byReplyer = realDynamicReplyItem.byReplyer;
		
		int lengthByReplyer = 0;
		// Writing empty content back into the item before either branch keeps the built string
		// from ever containing the text "null".
		if(realDynamicReplyItem.content == null) realDynamicReplyItem.content = "";
		
		if(byReplyer != null){
	        StringBuffer sb = new StringBuffer();
	        sb.append("回复");
	        if(type == 1) sb.append(byReplyer.name);
			else sb.append(byReplyer.nikename);
	        // The length is taken right after the target's name, before " : " is added, so the
	        // span runs from index 2, past the two-character prefix, to the end of the name: a
	        // four-character name gives [2,6), and the separator and content stay uncoloured.
	        lengthByReplyer = sb.length();
	        sb.append(" : ").append(realDynamicReplyItem.content);
	        Spannable span = SmileUtils.getSmiledText(context,sb.toString());
	       if(lengthByReplyer != 0)span.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.dynamic_people_name_color)), 2, lengthByReplyer, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
	       viewHolder.fullContent .setText(span, TextView.BufferType.SPANNABLE);
		}else{
			Spannable span = SmileUtils.getSmiledText(context,realDynamicReplyItem.content);
			viewHolder.fullContent.setText(span, TextView.BufferType.SPANNABLE);
		}
		// The image source follows the same mode split as the name; the image click is attached in
		// both modes, but PersonalClickListener acts only in type 1.
		imageLoader.displayImage( (type == 1)?realDynamicReplyItem.replyer.headImg:realDynamicReplyItem.replyer.nmHeadImg , viewHolder.image, Tools.getImageOptions(), null);
		viewHolder.image.setOnClickListener(new PersonalClickListener(position));

		return convertView;
	}	
	

	@Override
	public int getCount() {
		return dynamicListReplyItemList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed, rather than the item; getItemId also uses the
		// position as the id.
		return position; 
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	/**
	 * Copies each topic image's url into an array at construction; a click starts
	 * ShowPictureActivity with that array under "imgs" and the tapped index under "position".
	 */
	private class ImageClickListener implements View.OnClickListener {
		
		private int positions;
				
		private String[] imgattr;		

		public ImageClickListener(int position, LinkedList<RealDynamicItem.TopicImg> topicImgs) {
			positions = position;
			
			imgattr = new String[topicImgs.size()];	
			
			if(topicImgs != null){
				for(int i = 0; i <topicImgs.size(); i++){	
				    
					imgattr[i] = topicImgs.get(i).url;
				}
			}
		}

		@Override
		public void onClick(View v) {
			
			Intent intent = new Intent();
			
			intent.putExtra("imgs", imgattr);
			
			intent.putExtra("position", positions);
			
			intent.setClass(context, ShowPictureActivity.class);
			context.startActivity(intent);
		}
		
	}
	
	/**
	 * Type 1 expands a row (isLookAll true, part view hidden, full view shown) and any other type
	 * collapses it; the flag is stored on the list item so the state stays with the item.
	 */
	private class FullBtnClickListener implements View.OnClickListener {
		
		private int position;
				
		private View partContentLinear;
		
		private View fullContentLinear;

		private int type;
				
		public FullBtnClickListener(int type,int position,View partContentLinear,View fullContentLinear) {
			this.type = type;
			this.position = position;
			this.partContentLinear = partContentLinear;
			this.fullContentLinear = fullContentLinear;
		}

		@Override
		public void onClick(View v) {
			
			RealDynamicReplyItem realDynamicReplyItem = dynamicListReplyItemList.get(position);
			
			if(type == 1){
				realDynamicReplyItem.isLookAll = true;
				partContentLinear.setVisibility(View.GONE);
				fullContentLinear.setVisibility(View.VISIBLE);
			}else {
				realDynamicReplyItem.isLookAll = false;
				partContentLinear.setVisibility(View.VISIBLE);
				fullContentLinear.setVisibility(View.GONE);
			}
		    dynamicListReplyItemList.set(position, realDynamicReplyItem);
		}		
	}
	
	private class PersonalClickListener implements View.OnClickListener {
		
		private int position;

		public PersonalClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {	
			// Only type 1 navigates, passing the replier's id as a string under "id", with
			// left-in/right-out animations.
			if(type == 1){
				RealDynamicReplyItem realDynamicReplyItem = dynamicListReplyItemList.get(position);			
				Map<String, String> keyName = new HashMap<String, String>();
				keyName.put("id", Long.toString(realDynamicReplyItem.replyer.id));
				UIHelper.showNewActivity(context, UserDetailActivity.class, keyName, R.anim.activity_left_in, R.anim.activity_right_out);
			}
		}	
	}

}
