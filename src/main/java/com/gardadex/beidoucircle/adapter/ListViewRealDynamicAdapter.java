/*
 * Binds a list of feed posts (RealDynamicItem) to list rows and turns taps on each row into
 * navigation, handler messages or server calls. getView fills a recycled ViewHolder from the item
 * at that index. The listener inner classes capture the row index and read the shared list again
 * when tapped. Like and delete post to the server through AsyncHttpClient, change the items or the
 * list, then call notifyDataSetChanged, which rebinds each visible row with fresh listeners.
 * Share, comment, copy and like results go as Messages to the Handler given at construction, with
 * what codes from FragmentRealDynamicList, and the shared isLiking flag lets one like request run
 * at a time.
 */
package com.gardadex.beidoucircle.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.gardadex.beidoucircle.AppApplication;
import com.gardadex.beidoucircle.R;
import com.gardadex.beidoucircle.UIHelper;
import com.gardadex.beidoucircle.activity.LookAllActivity;
import com.gardadex.beidoucircle.activity.OutWebViewActivity;
import com.gardadex.beidoucircle.activity.RealDynamicDetailActivity;
import com.gardadex.beidoucircle.activity.ShowPictureActivity;
import com.gardadex.beidoucircle.activity.UserDetailActivity;
import com.gardadex.beidoucircle.bean.RealDynamicItem;
import com.gardadex.beidoucircle.fragment.FragmentRealDynamicList;
import com.gardadex.beidoucircle.utils.Config;
import com.gardadex.beidoucircle.utils.SmileUtils;
import com.gardadex.beidoucircle.utils.ToastTools;
import com.gardadex.beidoucircle.utils.Tools;
import com.gardadex.beidoucircle.widget.AlertIsoDialog;
import com.gardadex.beidoucircle.widget.CommentLinearLayout;
import com.gardadex.beidoucircle.widget.FlowLayout;
import com.gardadex.beidoucircle.widget.LinkView;
import com.gardadex.beidoucircle.widget.RoundImageViewByXfermode;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Starts with an empty list, so getCount is 0 and nothing is drawn until changeData hands it rows.
 */
public class ListViewRealDynamicAdapter extends BaseAdapter {
	private final String TAG = "ListViewRealDynamicAdapter";
	/**
	 * Holds the caller's own list after changeData, not a copy, so a delete here also removes the
	 * item from the list the caller keeps.
	 */
	private LinkedList<RealDynamicItem> dynamicListItemList = new LinkedList<RealDynamicItem>();
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Width in pixels of one grid thumbnail; getView also multiplies it by 3 as the line width
	 * when estimating how many lines the post text needs.
	 */
	private int width;
	/**
	 * Screen height in pixels; 480 or less selects the smaller fixed sizes for a single image.
	 */
	private int height;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Receives every Message this adapter sends: like results, share, comment and copy requests.
	 */
	private Handler mHandler;
	/**
	 * When true, the delete button is shown on every row; otherwise it is shown only on posts
	 * whose author id equals the logged-in user id.
	 */
	private boolean isMine;
	/**
	 * One flag for the whole adapter: set by likeTopic before the request, cleared when the
	 * response is handled, and checked by each LikeClickListener.
	 */
	private boolean isLiking = false;

	public ListViewRealDynamicAdapter(Context context, int width,
			Handler mHandler, boolean isMine, int height) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.width = width;
		this.mHandler = mHandler;
		this.isMine = isMine;
		this.height = height;
	}

	/**
	 * Replaces the list reference and redraws, which rebinds all visible rows and rebuilds their
	 * index-based listeners.
	 */
	public void changeData(LinkedList<RealDynamicItem> dynamicListItemList) {
		this.dynamicListItemList = dynamicListItemList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dynamicListItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Rebinds a possibly recycled row, so every view state that can differ between posts
	 * (visibility, text, listeners, child views) has to be set here on each call, or the previous
	 * post's state shows through.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// First use of this row view: inflate the layout and look up each child once; the holder
		// is stored as the view's tag for later reuse.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.fragment_index_real_dynamic_list_item, parent,
					false);
			viewHolder = new ViewHolder();
			viewHolder.image = (RoundImageViewByXfermode) convertView
					.findViewById(R.id.fragment_index_list_item_head_image);
			viewHolder.image
					.setImageResource(R.drawable.fragment_index_list_item_head_image_ico);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.fragment_index_list_item_name);
			viewHolder.position = (TextView) convertView
					.findViewById(R.id.fragment_index_list_item_company_position);
			viewHolder.city = (TextView) convertView
					.findViewById(R.id.fragment_index_list_item_geographic_position);
			viewHolder.time = (TextView) convertView
					.findViewById(R.id.fragment_index_list_item_release_time);
			viewHolder.partContentLinear = convertView
					.findViewById(R.id.fragment_index_list_item_part_content_linear);
			viewHolder.partContent = (LinkView) convertView
					.findViewById(R.id.fragment_index_list_item_part_content);
			viewHolder.showFullBtn = (Button) convertView
					.findViewById(R.id.fragment_index_list_item_show_full_btn);
			viewHolder.fullContentLinear = convertView
					.findViewById(R.id.fragment_index_list_item_full_content_linear);
			viewHolder.fullContent = (LinkView) convertView
					.findViewById(R.id.fragment_index_list_item_full_content);
			viewHolder.showPartBtn = (Button) convertView
					.findViewById(R.id.fragment_index_list_item_hidden_full_btn);
			viewHolder.like = (TextView) convertView
					.findViewById(R.id.fragment_index_list_item_like_btn);
			viewHolder.likeAddnumber = (TextView) convertView
					.findViewById(R.id.fragment_index_list_item_like_btn_number);
			viewHolder.share = (TextView) convertView
					.findViewById(R.id.fragment_index_list_item_share_btn);
			viewHolder.comment = (TextView) convertView
					.findViewById(R.id.fragment_index_list_item_comment_btn);
			viewHolder.imageLinear = (LinearLayout) convertView
					.findViewById(R.id.fragment_index_list_item_picture_layout);
			viewHolder.replyLike = (TextView) convertView
					.findViewById(R.id.fragment_index_list_item_reply_like);
			viewHolder.commentLayout = (LinearLayout) convertView
					.findViewById(R.id.fragment_index_list_item_comment_layout);
			viewHolder.contentMargin = convertView
					.findViewById(R.id.fragment_index_list_item_content_margin);
			viewHolder.commentContentLayout = (LinearLayout) convertView
					.findViewById(R.id.fragment_index_list_item_comment_content_layout);
			viewHolder.replyLayout = (LinearLayout) convertView
					.findViewById(R.id.fragment_index_list_item_reply_layout);
			viewHolder.contentLayout = (LinearLayout) convertView
					.findViewById(R.id.fragment_index_list_item_ontent_linear);
			viewHolder.replyLikeLayout = (LinearLayout) convertView
					.findViewById(R.id.fragment_index_list_item_reply_like_layout);
			viewHolder.delete = (TextView) convertView
					.findViewById(R.id.fragment_index_list_item_delete);
			viewHolder.lookAllComment = (TextView) convertView
					.findViewById(R.id.fragment_index_list_item_look_all_comment);
			convertView.setTag(viewHolder);
		} else {
			// Recycled row: the holder saved in the tag gives the child views without searching
			// the hierarchy again.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Nullable user fields fall back to an empty string so the joined lines below never show
		// the text "null".
		RealDynamicItem realDynamicItem = dynamicListItemList.get(position);
		String campany = "";
		if (realDynamicItem.user.company != null) {
			campany = realDynamicItem.user.company;
		}
		String positions = "";
		if (realDynamicItem.user.position != null) {
			positions = realDynamicItem.user.position;
		}
		// Company and position are joined with three spaces; with only a position set the line
		// starts with those spaces, e.g. "   Manager".
		String campanyPosition = campany + "   " + positions;

		String province = "";
		if (realDynamicItem.user.province != null) {
			province = realDynamicItem.user.province;
		}
		String city = "";
		if (realDynamicItem.user.city != null) {
			city = realDynamicItem.user.city;
		}

		String provinceCity = province + "   " + city;
		viewHolder.name.setText(realDynamicItem.user.name);
		viewHolder.name.setOnClickListener(new PersonalClickListener(position));
		viewHolder.position.setText(campanyPosition);
		viewHolder.city.setText(provinceCity);
		viewHolder.time
				.setText(Tools.getStringTime(realDynamicItem.createTime));
		viewHolder.contentLayout
				.setOnClickListener(new DetailClickListener(position));

		// isLookAll is kept on the item, not the view, so the expanded or collapsed state survives
		// recycling and the redraw that FullBtnClickListener triggers.
		if (realDynamicItem.isLookAll) {
			viewHolder.partContentLinear.setVisibility(View.GONE);
			viewHolder.fullContentLinear.setVisibility(View.VISIBLE);
		} else {
			viewHolder.partContentLinear.setVisibility(View.VISIBLE);
			// A post with no text hides the short-text block entirely, leaving only its images.
			if(realDynamicItem.content.equals("")){
				viewHolder.partContentLinear.setVisibility(View.GONE);
			}else{
				viewHolder.partContentLinear.setVisibility(View.VISIBLE);
			}
			viewHolder.fullContentLinear.setVisibility(View.GONE);
		}
		// The same spannable (emoticons replaced with images by SmileUtils) goes into both the
		// short and the full text views, so switching between them shows identical content.
		Spannable styleContent = SmileUtils.getSmiledText(context, realDynamicItem.content);
		viewHolder.partContent.setText(styleContent,
				TextView.BufferType.SPANNABLE);
		viewHolder.partContent.parseLinkText();
		viewHolder.partContent.setLinkClickListener(linkClickListener);
		viewHolder.partContent.setOnLongClickListener(new CopyClickListener(position));
		viewHolder.partContent
				.setOnClickListener(new DetailClickContentListener(position));

		viewHolder.fullContent.setText(styleContent,
				TextView.BufferType.SPANNABLE);
		viewHolder.fullContent.parseLinkText();
		viewHolder.fullContent.setLinkClickListener(linkClickListener);
		viewHolder.fullContent.setOnLongClickListener(new CopyClickListener(position));
		viewHolder.fullContent
				.setOnClickListener(new DetailClickContentListener(position));

		// estimate the number of text lines from the measured text width
		TextPaint textPaint = viewHolder.partContent.getPaint();
		float textWidth = textPaint.measureText(realDynamicItem.content);
		// Example: width 200 gives a line width of 600; text measuring 3600 px gives number 6,
		// which is over 5.45, so the expand button shows; text of 9600 px gives 16.
		float number = textWidth / (width * 3);

		Log.i(TAG, "number:" + number);
		viewHolder.showFullBtn.setVisibility(number > 5.45 ? View.VISIBLE
				: View.GONE);
		// Under 15 estimated lines the expand button opens the text in place; at 15 or more (the
		// 9600 px example) it opens LookAllActivity with the whole text instead.
		if (number < 15) {
			viewHolder.showFullBtn
					.setOnClickListener(new FullBtnClickListener(1, position,
							viewHolder.partContentLinear,
							viewHolder.fullContentLinear));
		} else {
			viewHolder.showFullBtn.setOnClickListener(new LookALLClickListener(
					position));
		}
		viewHolder.showPartBtn.setOnClickListener(new FullBtnClickListener(2,
				position, viewHolder.partContentLinear,
				viewHolder.fullContentLinear));
		// A zero count shows a fixed word instead of "0"; the share and comment buttons below
		// follow the same rule.
		viewHolder.like
				.setText(realDynamicItem.praiseAmount != 0 ? Integer
						.toString(realDynamicItem.praiseAmount) : "赞");
		// praiseFlag 0 means the current user has not liked the post and gets the plain icon; any
		// other value gets the checked icon. setBounds is needed because setCompoundDrawables
		// draws nothing for a drawable without bounds.
		if (realDynamicItem.praiseFlag == 0) {
			Drawable drawable = context.getResources().getDrawable(
					R.drawable.btn_like);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			viewHolder.like.setCompoundDrawables(drawable, null, null, null);
		} else {
			Drawable drawable = context.getResources().getDrawable(
					R.drawable.btn_like_check);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			viewHolder.like.setCompoundDrawables(drawable, null, null, null);
		}
		// Re-enabled on each bind, because LikeClickListener disables the button when tapped.
		viewHolder.like.setClickable(true);
		// The flag is captured at bind time; after a like answer the adapter redraws, so the next
		// listener carries the updated flag.
		viewHolder.like.setOnClickListener(new LikeClickListener(position,
				viewHolder.likeAddnumber, realDynamicItem.praiseFlag));
		viewHolder.share
				.setText(realDynamicItem.shareAmount != 0 ? Integer
						.toString(realDynamicItem.shareAmount) : "分享");
		viewHolder.share.setOnClickListener(new ShareClickListener(position));
		viewHolder.comment.setText(realDynamicItem.replyAmount != 0 ? Integer
				.toString(realDynamicItem.replyAmount) : "评论");
		viewHolder.comment
				.setOnClickListener(new CommentClickListener(position));
		// Only hidden here: the "+1" view is made visible by LikeClickListener, and a recycled row
		// could otherwise keep it showing.
		if (!realDynamicItem.isLookLikeNumber) {
			viewHolder.likeAddnumber.setVisibility(View.GONE);
		}

		// Recycled rows still hold the last post's FlowLayout, so it is removed before new images
		// are added.
		viewHolder.imageLinear.removeAllViews();
		LinkedList<RealDynamicItem.TopicImg> topicImgs = realDynamicItem.topicImgs;
		if (topicImgs != null && topicImgs.size() > 0) {
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			FlowLayout flowLayout = new FlowLayout(context);
			for (int i = 0; i < topicImgs.size(); i++) {
				ImageView iv = (ImageView) inflater.inflate(
						R.layout.fragment_real_dynamic_reply_image,
						flowLayout, false);
				// Several images are laid out as square width-by-width thumbnails in a FlowLayout;
				// a single image is shown larger, with its size chosen from its file name.
				if (topicImgs.size() != 1) {
					ViewGroup.MarginLayoutParams mp = new ViewGroup.MarginLayoutParams(
							width, width);
					mp.setMargins(1, 3, 3, 3);
					iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
					// thumbnail path: "1" inserted before the last path separator
					StringBuffer stringBuffer = new StringBuffer(
							topicImgs.get(i).url);
					stringBuffer.insert(stringBuffer.lastIndexOf("/"), "1");
					imageLoader.displayImage(stringBuffer.toString(), iv,
							Tools.getImageOptions(), null);
					iv.setOnClickListener(new ImageClickListener(i, topicImgs));
					flowLayout.addView(iv, mp);
				} else {
					ViewGroup.MarginLayoutParams mp = null;
					// the character before the file extension selects the layout
					StringBuffer bufferPath = new StringBuffer(
							topicImgs.get(i).url);
					String type = bufferPath.substring(
							bufferPath.lastIndexOf(".") - 1,
							bufferPath.lastIndexOf("."));
					// Type "1": fixed width (161 or 360 px) with height wrapping the image between
					// 100 and 228 or 510 px; setAdjustViewBounds lets the height follow the
					// image's aspect ratio.
					if (type.equals("1")) {
						if (height <= 480) {
							mp = new ViewGroup.MarginLayoutParams(161,
									ViewGroup.LayoutParams.WRAP_CONTENT);
							iv.setAdjustViewBounds(true);
							iv.setMinimumHeight(100);
							iv.setMaxHeight(228);
						} else {
							mp = new ViewGroup.MarginLayoutParams(360,
									ViewGroup.LayoutParams.WRAP_CONTENT);
							iv.setAdjustViewBounds(true);
							iv.setMinimumHeight(100);
							iv.setMaxHeight(510);
						}
						iv.setScaleType(ImageView.ScaleType.FIT_XY);
					} else if (type.equals("2")) {
						if (height <= 480) {
							mp = new ViewGroup.MarginLayoutParams(
									ViewGroup.LayoutParams.WRAP_CONTENT, 152);
							iv.setAdjustViewBounds(true);
							iv.setMinimumWidth(100);
							iv.setMaxWidth(226);
						} else {
							mp = new ViewGroup.MarginLayoutParams(
									ViewGroup.LayoutParams.WRAP_CONTENT, 336);
							iv.setAdjustViewBounds(true);
							iv.setMinimumWidth(100);
							iv.setMaxWidth(507);
						}
						iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
					} else {
						// Any other character gives a fixed square (228 or 510 px) with the view's
						// default scale type.
						if (height <= 480) {
							mp = new ViewGroup.MarginLayoutParams(228, 228);
						} else {
							mp = new ViewGroup.MarginLayoutParams(510, 510);
						}
					}
					// A single image loads its full URL, not the "1" thumbnail path used in the
					// grid.
					imageLoader.displayImage(topicImgs.get(i).url, iv,
							Tools.getImageOptions(), null);
					iv.setOnClickListener(new ImageClickListener(i, topicImgs));
					flowLayout.addView(iv, mp);
				}

			}

			viewHolder.imageLinear.setVisibility(View.VISIBLE);
			viewHolder.imageLinear.addView(flowLayout, llp);
		} else {
			viewHolder.imageLinear.setVisibility(View.GONE);
		}
		// The gap between text and images is shown only when the post has both.
		if (!realDynamicItem.content.equals("") && topicImgs.size() != 0) {
			viewHolder.contentMargin.setVisibility(View.VISIBLE);
		} else {
			viewHolder.contentMargin.setVisibility(View.GONE);
		}

		// Builds the liker line, e.g. names "A" and "B" with praiseAmount 7 give "A,B等7人"; above
		// 99 the count is capped as "99+".
		LinkedList<RealDynamicItem.LastPraise> lastPraises = realDynamicItem.lastPraises;
		if (lastPraises != null && lastPraises.size() > 0) {
			StringBuffer sb = new StringBuffer();
			for (RealDynamicItem.LastPraise lastPraise : lastPraises) {
				sb.append(lastPraise.name).append(",");
			}
			// Drops the comma appended after the last name.
			sb.deleteCharAt(sb.length() - 1);
			// Length of the names alone, taken before the count suffix, so the colour span below
			// covers only the names (0 to 3 in the "A,B" example).
			int length = sb.length();
			if (realDynamicItem.praiseAmount > 5) {
				sb.append(realDynamicItem.praiseAmount > 99 ? "等99+人" : "等"
						+ realDynamicItem.praiseAmount + "人");
			} else {
				sb.append("");
			}
			SpannableStringBuilder style = new SpannableStringBuilder(
					sb.toString());
			style.setSpan(new ForegroundColorSpan(context.getResources()
					.getColor(R.color.dynamic_people_name_color)), 0, length,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

			viewHolder.replyLikeLayout.setVisibility(View.VISIBLE);
			viewHolder.replyLike.setVisibility(View.VISIBLE);
			viewHolder.replyLike.setText(style);
		} else {
			viewHolder.replyLikeLayout.setVisibility(View.GONE);
			viewHolder.replyLike.setVisibility(View.GONE);
		}

		LinkedList<RealDynamicItem.LastReplies> lastReplies = realDynamicItem.lastReplies;
		// Cleared for the same reason as the image area: a recycled row still holds the previous
		// post's reply view.
		viewHolder.commentContentLayout.removeAllViews();
		if (lastReplies != null && lastReplies.size() > 0) {
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			CommentLinearLayout cll = new CommentLinearLayout(context);
			cll.setOrientation(LinearLayout.VERTICAL);
			// Replies are drawn by a nested adapter that gets the same Handler and this row's
			// index, so its messages can be tied back to this post.
			ListViewRealDynamicReplyAdapter ra = new ListViewRealDynamicReplyAdapter(
					context, lastReplies, mHandler, position);
			cll.setAdapter(ra);
			viewHolder.commentContentLayout.addView(cll, llp);
			viewHolder.commentLayout.setVisibility(View.VISIBLE);
		} else {
			viewHolder.commentLayout.setVisibility(View.GONE);
		}
		// The whole reply area is hidden only when there are neither replies nor likers.
		viewHolder.replyLayout
				.setVisibility(lastReplies.size() == 0
						&& lastPraises.size() == 0 ? View.GONE
						: View.VISIBLE);
		// More than five replies shows a link with the total count; it opens the same detail page
		// as tapping the post.
		if (realDynamicItem.replyAmount > 5) {
			viewHolder.lookAllComment.setVisibility(View.VISIBLE);
			viewHolder.lookAllComment.setText("查看全部"
					+ Integer.toString(realDynamicItem.replyAmount) + "条评论...");
		} else {
			viewHolder.lookAllComment.setVisibility(View.GONE);
		}
		viewHolder.lookAllComment.setOnClickListener(new DetailClickListener(
				position));

		imageLoader.displayImage(realDynamicItem.user.headImg,
				viewHolder.image, Tools.getImageOptions(), null);
		viewHolder.image.setOnClickListener(new PersonalClickListener(position));
		// A non-numeric AppApplication.userId makes Long.parseLong throw NumberFormatException;
		// when isMine is true this comparison is not reached.
		if (isMine) {
			viewHolder.delete.setVisibility(View.VISIBLE);
		} else {
			if (realDynamicItem.user.id == Long
					.parseLong(AppApplication.userId)) {
				viewHolder.delete.setVisibility(View.VISIBLE);
			} else {
				viewHolder.delete.setVisibility(View.GONE);
			}
		}
		viewHolder.delete.setOnClickListener(new DeleteClickListener(position));
		return convertView;
	}

	/**
	 * Child views of one row, found once in getView and kept as the row's tag.
	 */
	class ViewHolder {
		RoundImageViewByXfermode image;
		TextView name;
		TextView position;
		TextView city;
		TextView time;
		TextView replyLike;
		LinearLayout imageLinear;
		LinearLayout commentLayout;
		LinearLayout commentContentLayout;
		LinearLayout replyLayout;
		LinearLayout contentLayout;
		LinearLayout replyLikeLayout;
		LinkView partContent;
		View partContentLinear;
		LinkView fullContent;
		View fullContentLinear;
		Button showFullBtn;
		Button showPartBtn;
		TextView like;
		TextView likeAddnumber;
		TextView share;
		TextView comment;
		TextView delete;
		TextView lookAllComment;
		View contentMargin;
	}

	/**
	 * Captures the row index, the row's "+1" view and the like flag as they were when the row was
	 * bound.
	 */
	private class LikeClickListener implements View.OnClickListener {
		private int position;
		private TextView likeAddnumber;
		private int praiseFlag;
		private Animation animation;

		public LikeClickListener(int position, TextView likeAddnumber,
				int praiseFlag) {
			this.position = position;
			this.likeAddnumber = likeAddnumber;
			this.praiseFlag = praiseFlag;
		}

		@Override
		public void onClick(View v) {
			TextView textView = (TextView) v;
			// isLiking is shared by all rows, so while one like request is pending, taps on any row
			// send nothing and leave the button as it is.
			if (!isLiking) {
				// The button stays unclickable until the row is bound again: getView sets it
				// clickable on each bind, and every answer rebinds the rows.
				textView.setClickable(false);
				// Only a new like (flag 0) plays the "+1" animation; an unlike sends the request
				// without it.
				if (praiseFlag == 0) {
					likeAddnumber.setVisibility(View.VISIBLE);
					animation = AnimationUtils.loadAnimation(context,
							R.anim.like_anim);
					likeAddnumber.startAnimation(animation);
				}
				likeTopic(position, likeAddnumber, praiseFlag);
			}
		}
	}

	/**
	 * Type 1 expands the post text in place, any other type collapses it; the row views are taken
	 * as arguments but the redraw from isLookAll does the switch.
	 */
	private class FullBtnClickListener implements View.OnClickListener {
		private int type;
		private int position;
		private View partContentLinear;
		private View fullContentLinear;

		public FullBtnClickListener(int type, int position,
				View partContentLinear, View fullContentLinear) {
			this.type = type;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			RealDynamicItem realDynamicItem = dynamicListItemList
					.get(position);
			if (type == 1) {
				realDynamicItem.isLookAll = true;
			} else {
				realDynamicItem.isLookAll = false;
			}
			// Sets the same object back at its index; notifyDataSetChanged then rebinds, and
			// getView shows the block chosen by isLookAll.
			dynamicListItemList.set(position, realDynamicItem);
			notifyDataSetChanged();
		}

	}

	/**
	 * Used instead of in-place expansion when the text is estimated at 15 lines or more; it passes
	 * the whole text under the key "content".
	 */
	private class LookALLClickListener implements View.OnClickListener {
		private int position;

		public LookALLClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			RealDynamicItem realDynamicItem = dynamicListItemList
					.get(position);
			Map<String, String> keyName = new HashMap<String, String>();
			keyName.put("content", realDynamicItem.content);
			UIHelper.showNewActivity(context, LookAllActivity.class, keyName,
					R.anim.activity_left_in, R.anim.activity_right_out);
		}

	}

	/**
	 * Sends a like or unlike for the post at position: flag 1 when praiseFlag is 0, else 0. The
	 * server's "result" of 0 means it was applied.
	 */
	private void likeTopic(final int position, final TextView likeAddnumber,
			final int praiseFlag) {
		isLiking = true;
		// Kept as the object, not the index, so the response handler can locate the same post
		// after the list has changed.
		final RealDynamicItem realDynamicItem = dynamicListItemList.get(position);
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Config.HOST_PORT + Config.LIKE_TOPICT;
		RequestParams params = Tools.getLoginRequsetParams();
		params.put("topicId", realDynamicItem.id);
		if (praiseFlag == 0) {
			params.put("flag", 1);
		} else {
			params.put("flag", 0);
		}
		params.put("userId", AppApplication.userId);
		Log.i(TAG, url + params.toString());
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if (statusCode == 200) {
					String resultString = new String(responseBody);
					Log.i(TAG, resultString);

					try {
						JSONObject jsonObject = new JSONObject(resultString);
						if (jsonObject.getInt("result") == 0) {
							// The item is looked up again: a refresh or a delete may have moved it,
							// or taken it out, while the request was out.
							int current = dynamicListItemList.indexOf(realDynamicItem);
							if (praiseFlag == 0) {
								// Flips the local flag to the opposite of the one captured at bind
								// time, so the redraw shows the new icon and binds a listener with
								// the new flag.
								realDynamicItem.praiseFlag = 1;
							} else {
								realDynamicItem.praiseFlag = 0;
							}
							// getString throws JSONException if "user" is missing; the catch below
							// then handles it as a parse failure.
							String praiseUser = jsonObject.getString("user");
							if (current >= 0) {
								// The message carries the flag that was sent, not the new one, so
								// the receiver can tell a like (0) from an unlike (1).
								sendLikeMessage(current, praiseUser, praiseFlag);
							}
						} else {
							Log.i("TAG", "返回数据出错");
							// A non-zero result is passed as an int code to ToastTools, which
							// picks the message.
							ToastTools.showToast(context, jsonObject.getInt("result"));
						}
					} catch (Exception e) {
						Log.i("TAG", "解析出错");
						e.printStackTrace();
						ToastTools.showToast(context, 5555);
					}
					// Reached after both success and parse failure of a 200 response, so either
					// outcome allows the next like, hides the "+1" and rebinds the button.
					isLiking = false;
					likeAddnumber.setVisibility(View.GONE);
					notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// A network failure also clears the flag and redraws, so the button is clickable
				// again and the local like state is unchanged.
				isLiking = false;
				likeAddnumber.setVisibility(View.GONE);
				notifyDataSetChanged();
				error.printStackTrace();
				Log.i(TAG, "响应超时");
			}
		});

	}

	/**
	 * Reports a like result to the handler under FragmentRealDynamicList.LIKE, with the row index and the flag
	 * that was sent with the request.
	 */
	private void sendLikeMessage(int position, String praiseUser, int praiseFlag) {
		Message msg = Message.obtain();
		Bundle data = new Bundle();
		data.putString("content", praiseUser);
		data.putInt("position", position);
		data.putInt("praiseFlag", praiseFlag);
		msg.setData(data);
		msg.what = FragmentRealDynamicList.LIKE;
		mHandler.sendMessage(msg);
	}

	/**
	 * Only the row index is sent; the receiver looks up the post itself.
	 */
	private void sendShareMessage(int position) {
		Message msg = Message.obtain();
		Bundle data = new Bundle();
		data.putInt("position", position);
		msg.setData(data);
		msg.what = FragmentRealDynamicList.SHARE;
		mHandler.sendMessage(msg);
	}

	/**
	 * Sends the post id and row index, keys "topicId" and "position", so the receiver can open
	 * comment input for that post.
	 */
	private void sendCommentMessage(RealDynamicItem realDynamicItem, int position) {
		Message msg = Message.obtain();
		Bundle data = new Bundle();
		data.putLong("topicId", realDynamicItem.id);
		data.putInt("position", position);
		msg.setData(data);
		msg.what = FragmentRealDynamicList.SHOW_COMMENT_BOTTOM;
		mHandler.sendMessage(msg);
	}

	private class CommentClickListener implements View.OnClickListener {
		private int position;

		public CommentClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			RealDynamicItem realDynamicItem = dynamicListItemList
					.get(position);
			sendCommentMessage(realDynamicItem, position);
		}
	}

	private class ShareClickListener implements View.OnClickListener {
		private int position;

		public ShareClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			sendShareMessage(position);
		}
	}

	/**
	 * Used on both the author's name and avatar; opens UserDetailActivity with the author's id as
	 * a string under "id".
	 */
	private class PersonalClickListener implements View.OnClickListener {
		private int position;

		public PersonalClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			RealDynamicItem realDynamicItem = dynamicListItemList
					.get(position);
			Map<String, String> keyName = new HashMap<String, String>();
			keyName.put("id", Long.toString(realDynamicItem.user.id));
			UIHelper.showNewActivity(context, UserDetailActivity.class,
					keyName, R.anim.activity_left_in, R.anim.activity_right_out);
		}
	}

	/**
	 * Copies the image URLs when the row is bound, so a tap passes the full-size URL array and the
	 * tapped index to ShowPictureActivity, even for grid thumbnails shown from "1" paths.
	 */
	private class ImageClickListener implements View.OnClickListener {
		private int positions;
		private String[] imgattr;

		public ImageClickListener(int position,
				LinkedList<RealDynamicItem.TopicImg> topicImgs) {
			this.positions = position;
			imgattr = new String[topicImgs.size()];
			if (topicImgs != null) {
				for (int i = 0; i < topicImgs.size(); i++) {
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
	 * One listener shared by all rows: a tapped link in post text opens OutWebViewActivity with
	 * that URL.
	 */
	private LinkView.OnLinkClickListener linkClickListener = new LinkView.OnLinkClickListener() {
		@Override
		public void onLinkClick(String url) {
			Map<String, String> keyName = new HashMap<String, String>();
			keyName.put("url", url);
			UIHelper.showNewActivity(context, OutWebViewActivity.class, keyName,
					R.anim.activity_left_in, R.anim.activity_right_out);
		}
	};

	/**
	 * Opens RealDynamicDetailActivity with the post id and author id as strings; used for the
	 * content area and the all-comments link.
	 */
	private class DetailClickListener implements View.OnClickListener {
		private int position;

		public DetailClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View view) {
			RealDynamicItem dynamicItem = dynamicListItemList
					.get(position);
			Map<String, String> keyName = new HashMap<String, String>();
			keyName.put("id", Long.toString(dynamicItem.id));
			keyName.put("userId", Long.toString(dynamicItem.user.id));
			UIHelper.showNewActivity(context,
					RealDynamicDetailActivity.class, keyName,
					R.anim.activity_left_in, R.anim.activity_right_out);
		}
	}

	/**
	 * Set on the text views, which also report link taps, so it decides whether a plain tap should
	 * open the detail page.
	 */
	private class DetailClickContentListener implements View.OnClickListener {
		private int position;

		public DetailClickContentListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View view) {
			LinkView linkView = (LinkView) view;
			// When isToLink() is true the detail page is not opened and the flag is cleared, so
			// the next plain tap on the text does open it.
			if (!linkView.isToLink()) {
				RealDynamicItem dynamicItem = dynamicListItemList
						.get(position);
				Map<String, String> keyName = new HashMap<String, String>();
				keyName.put("id", Long.toString(dynamicItem.id));
				keyName.put("userId", Long.toString(dynamicItem.user.id));
				UIHelper.showNewActivity(context,
						RealDynamicDetailActivity.class, keyName,
						R.anim.activity_left_in, R.anim.activity_right_out);
			} else {
				linkView.setToLink(false);
			}
		}
	}

	/**
	 * Asks for confirmation first; the cancel button does nothing and only the delete button calls
	 * deleteTopic.
	 */
	private class DeleteClickListener implements View.OnClickListener {
		private int position;

		public DeleteClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			new AlertIsoDialog(context)
					.builder()
					.setTitle("提示")
					.setMsg("是否删除您发布的此条动态？")
					.setNegativeButton("取消", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
						}
					})
					.setPositiveButton("删除", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							deleteTopic(position);
						}
					}).show();
		}

	}

	/**
	 * Deletes the topic on the server and, after result 0, drops that item from the list. The
	 * index, captured when the dialog opened, only picks the item when the delete is confirmed.
	 */
	private void deleteTopic(final int position) {
		final RealDynamicItem realDynamicItem = dynamicListItemList.get(position);
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Config.HOST_PORT + Config.DELETE_TOPIC;
		RequestParams params = Tools.getLoginRequsetParams();
		params.put("userId", AppApplication.userId);
		params.put("topicId", realDynamicItem.id);
		Log.i(TAG, url + params.toString());
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if (statusCode == 200) {
					String resultString = new String(responseBody);
					Log.i(TAG, resultString);
					Gson gson = new Gson();
					try {
						JSONObject jsonObject = new JSONObject(resultString);
						// On result 0: remove the post, redraw, and broadcast
						// "DELETE_REALSE_RECEIVER" so other screens can react to the delete.
						if (jsonObject.getInt("result") == 0) {
							UIHelper.showToast(context, "删除成功");
							// Removed as the item itself, wherever it is now. The rebind that
							// follows rebuilds listeners with the new indices.
							dynamicListItemList.remove(realDynamicItem);
							changeData(dynamicListItemList);
							Intent intent = new Intent(
									"DELETE_REALSE_RECEIVER");
							context.sendBroadcast(intent);
						} else {
							Log.i("TAG", "解析出错");
						}
					} catch (Exception e) {
						Log.i("TAG", "解析出错");
						e.printStackTrace();
					}

				}
			}

			// A network failure only logs; the list is left unchanged.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				error.printStackTrace();
				Log.i(TAG, "响应超时");
			}
		});
	}

	/**
	 * A long press on post text sends the full text to the handler under COPY.
	 */
	private class CopyClickListener implements View.OnLongClickListener {
		private int position;

		public CopyClickListener(int position) {
			this.position = position;
		}

		@Override
		public boolean onLongClick(View v) {
			RealDynamicItem realDynamicItem = dynamicListItemList.get(position);
			sendCopyMessage(realDynamicItem.content);
			// Consumed, so lifting the finger does not also open the detail page.
			return true;
		}
	}

	/**
	 * Sends the text under the key "content" with what set to FragmentRealDynamicList.COPY.
	 */
	private void sendCopyMessage(String content) {
		Message msg = Message.obtain();
		Bundle data = new Bundle();
		data.putString("content", content);
		msg.setData(data);
		msg.what = FragmentRealDynamicList.COPY;
		mHandler.sendMessage(msg);
	}

}
