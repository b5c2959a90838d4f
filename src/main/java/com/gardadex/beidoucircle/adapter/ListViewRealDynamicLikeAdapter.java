/*
 * Binds a list of UserItem entries to rows showing the user's head image, name and a
 * company-and-position line. Tapping the name or the image opens UserDetailActivity for that user.
 * changeData swaps in a new list and refreshes, and the click listeners read that same list field
 * by position at click time.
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
import com.gardadex.beidoucircle.UIHelper;
import com.gardadex.beidoucircle.activity.UserDetailActivity;
import com.gardadex.beidoucircle.bean.UserItem;
import com.gardadex.beidoucircle.utils.Tools;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class ListViewRealDynamicLikeAdapter extends BaseAdapter {
	private LinkedList<UserItem> likeUserList = new LinkedList<UserItem>();
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private LayoutInflater inflater;
	/**
	 * Reassigned at the start of every getView; only valid during that call.
	 */
	private ViewHolder viewHolder;
	private Context context;
	
	class ViewHolder {
		
		ImageView image;
		
		TextView position,name;

	}
	

	public ListViewRealDynamicLikeAdapter(Context context) {
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
	}
	
    /**
     * Keeps the caller's list reference and asks the ListView to rebind the visible rows.
     */
    public void changeData(LinkedList<UserItem> likeUserList){
    	this.likeUserList = likeUserList;
    	notifyDataSetChanged();
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A holder stored as the tag lets recycled rows skip findViewById; the like row layout is
		// looked up with the comment-item view ids.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.fragment_real_dynamic_like_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.image = (ImageView)convertView.findViewById(R.id.fragment_real_dynamic_comment_item_head_image);
			viewHolder.name = (TextView)convertView.findViewById(R.id.fragment_real_dynamic_comment_item_name);
			viewHolder.position  = (TextView)convertView.findViewById(R.id.fragment_real_dynamic_comment_item_company_position);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		
		UserItem userItem = likeUserList.get(position);
		
		String campany = "";
		String positions = "";
		if(userItem.company != null) campany = userItem.company;
		if(userItem.position != null) positions = userItem.position;
		// A null company or position becomes empty, so a position "Y" with no company shows three
		// spaces and then "Y".
		String campanyPosition = campany + "   " + positions;			
	
		// Unlike the comment adapter there is no mode switch: real name and headImg are always
		// used, and both views always open the profile.
		viewHolder.name.setText(userItem.name);
		viewHolder.name.setOnClickListener(new PersonalClickListener(position));
		viewHolder.position.setText(campanyPosition);	
		
		imageLoader.displayImage(userItem.headImg, viewHolder.image, Tools.getImageOptions(), null);
		viewHolder.image.setOnClickListener(new PersonalClickListener(position));

		return convertView;
	}	
		
	
	
	@Override
	public int getCount() {
		return likeUserList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the UserItem; the row id is the position too.
		return position; 
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	private class PersonalClickListener implements View.OnClickListener {
		
		private int position;

		public PersonalClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Reads the user at click time from whatever list changeData last set, and passes its
			// id as a string under "id".
			UserItem userItem = likeUserList.get(position);			
			Map<String, String> keyName = new HashMap<String, String>();
			keyName.put("id", Long.toString(userItem.id));
			UIHelper.showNewActivity(context, UserDetailActivity.class, keyName, R.anim.activity_left_in, R.anim.activity_right_out);
		}	
	}
}
