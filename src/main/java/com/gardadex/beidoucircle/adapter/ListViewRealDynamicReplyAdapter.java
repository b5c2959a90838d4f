/*
 * Renders one topic's replies as single TextViews, each built as the replier's name, a
 * two-character reply prefix with the target's name when there is one, then " : " and the content,
 * with both names coloured. The list, the caller's Handler and the topic's position in its outer
 * list are fixed at construction, and the caller's list object is read directly. Tapping a row
 * that has a replier sends SHOW_COMMENT_BOTTOM_REPLY_OTHER with a prefilled reply text, the topic
 * position and the replier and reply ids. A long press sends COPY with the reply content and
 * consumes the event.
 */
package com.gardadex.beidoucircle.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gardadex.beidoucircle.R;
import com.gardadex.beidoucircle.bean.RealDynamicItem;
import com.gardadex.beidoucircle.fragment.FragmentRealDynamicList;
import com.gardadex.beidoucircle.utils.SmileUtils;

import java.util.LinkedList;

public class ListViewRealDynamicReplyAdapter extends BaseAdapter{
	
	private Context context;
	
	private LinkedList<RealDynamicItem.LastReplies> replyContentslist;

	private ViewHolder viewHolder;
	
	/**
	 * Position of the owning topic in the outer list; it is sent with every reply tap instead of
	 * the row index.
	 */
	private int topicPosition;

	private LayoutInflater inflater;

	class ViewHolder {
		
		TextView replyText;
		
	}

	private Handler mHandler;
	
	
	public ListViewRealDynamicReplyAdapter(Context context,LinkedList<RealDynamicItem.LastReplies> replyContentslist,Handler mHandler,int topicPosition) {
		this.context = context;
		this.replyContentslist = replyContentslist;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mHandler = mHandler;	
		this.topicPosition = topicPosition;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			// With a null root the layout's own root layout params are not applied, and the
			// ListView supplies default params.
			convertView = inflater.inflate(R.layout.fragment_real_dynamic_comment_tv, null, false);
			viewHolder = new ViewHolder(); 
			viewHolder.replyText = (TextView)convertView.findViewById(R.id.fragment_real_dynamic_reply_text);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		RealDynamicItem.LastReplies lastReplie = replyContentslist.get(position);
		
		RealDynamicItem.LastReplies.Replyer replyer = lastReplie.replyer;
		
		RealDynamicItem.LastReplies.ByReplyer byReplyer = lastReplie.byReplyer;
		
		// A reply without a replier shows empty text but still gets the icon and both listeners
		// set below.
		if(replyer != null) {
			StringBuffer sb = new StringBuffer();
			sb.append(replyer.name);
            // Both lengths are measured before " : content" is appended. For a three-character
            // replier and a two-character target, the text holds the name at 0–3, the prefix at
            // 3–5 and the target at 5–7, giving spans [0,3) and [5,7); lengthReplyer+2 skips the
            // prefix.
            int lengthReplyer = sb.length();
            int lengthByReplyer = 0;
            if(byReplyer != null){
            	sb.append("回复");
            	sb.append(byReplyer.name);
            	lengthByReplyer = sb.length();        
            }
            sb.append(" : ").append(lastReplie.content);
            Spannable span = SmileUtils.getSmiledText(context,sb.toString());
			span.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.dynamic_people_name_color)), 0, lengthReplyer, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);		
			if(0 != lengthByReplyer)span.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.dynamic_people_name_color)), lengthReplyer+2, lengthByReplyer, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			viewHolder.replyText.setText(span);
			// The last row may run to 100 lines and the others to 5; row 0 is then cut to one line
			// below, so in a one-row list the single row ends at 1 line.
			viewHolder.replyText.setMaxLines(replyContentslist.size() == (position+1)?100:5); 
		}else{
			viewHolder.replyText.setText("");
		}
        // Row 0 carries btn_comment beside its text and later rows btn_comment_tran; both are set
        // on every bind because a recycled view keeps its old drawable.
        if(position == 0) {
        	Drawable replyIcon = context.getResources().getDrawable(R.drawable.btn_comment);
         	// setCompoundDrawables draws with the drawable's current bounds, so bounds are set
         	// from its minimum size first, otherwise it would draw at zero size.
         	replyIcon.setBounds(0, 0, replyIcon.getMinimumWidth(), replyIcon.getMinimumHeight());
    	    viewHolder.replyText.setCompoundDrawables(replyIcon, null, null, null);
    	    viewHolder.replyText.setMaxLines(1); 
		}else{
			Drawable replyIcon = context.getResources().getDrawable(R.drawable.btn_comment_tran);
			replyIcon.setBounds(0, 0, replyIcon.getMinimumWidth(), replyIcon.getMinimumHeight());
			viewHolder.replyText.setCompoundDrawables(replyIcon, null, null, null);
		}
        // Fresh listeners on every bind make a recycled view act for its current position.
        viewHolder.replyText.setOnClickListener(new ReplyClickListener(position));
		viewHolder.replyText.setOnLongClickListener(new CopyClickListener(position));
		return convertView;
	}
	
	@Override
	public int getCount() {
		return replyContentslist.size();
	}
	@Override
	public Object getItem(int position) {
		return position;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	// 发送界面刷新handler
	private void sendCommentMessage(String content,int position,long repilyerId,long replyId){
		
		// The Bundle's "position" carries the topic position passed in, and "byReplyerId" the id
		// of the person being answered; Message.obtain takes a Message from the shared pool.
		Message msg = Message.obtain();
		Bundle data = new Bundle();
		data.putString("content", content);
		data.putInt("position", position);
		data.putLong("byReplyerId", repilyerId);
		data.putLong("replyId", replyId);
		msg.setData(data);
		msg.what = FragmentRealDynamicList.SHOW_COMMENT_BOTTOM_REPLY_OTHER;
		mHandler.sendMessage(msg);	
	}
	
	/**
	 * A COPY message hands the reply text to the handler under "content" for copying.
	 */
	private void sendCopyMessage(String content){
		
		Message msg = Message.obtain();
		Bundle data = new Bundle();
		data.putString("content", content);
		msg.setData(data);
		msg.what = FragmentRealDynamicList.COPY;
		mHandler.sendMessage(msg);	
	}
	
	private class ReplyClickListener implements View.OnClickListener {
		
	 	private int position ;
		
		public ReplyClickListener (int position) {
			this.position = position;
		}
		
		public void onClick(View v) {
			
			RealDynamicItem.LastReplies lastReplie = replyContentslist.get(position);
			RealDynamicItem.LastReplies.Replyer replyer = lastReplie.replyer;
			if (replyer == null) {
				return; // a row without its replyer has no one to answer
			}
			// The prefilled text is the reply prefix plus the replier's name; the reply's own id
			// goes along as replyId.
			String content = "回复" +  replyer.name;
	    	
			sendCommentMessage(content, topicPosition,replyer.id,lastReplie.id);
	    	
		}	
	}
	
	private class CopyClickListener implements View.OnLongClickListener {
		
	 	private int position ;
		
		public CopyClickListener (int position) {
			this.position = position;
		}
		
		
		@Override
		public boolean onLongClick(View v) {
			// Reads the content at long-press time from the list given at construction.
			RealDynamicItem.LastReplies lastReplie = replyContentslist.get(position);
			sendCopyMessage(lastReplie.content);
			// Consumed, so lifting the finger does not also answer the reply.
			return true;
		}	
	}
}
