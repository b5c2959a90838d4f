/*
 * Binds a list of anonymous posts (RealDynamicItem) to ListView rows, reusing each row's child
 * views through a ViewHolder kept in the row's tag. Every bind creates fresh listeners that
 * capture the row position. Like and delete taps send form POSTs through AsyncHttpClient and, when
 * the JSON "result" is 0, change the captured item. Like, share and copy events go to the owning
 * fragment as Handler messages whose what codes come from FragmentAnonymousDynamicList. Taps on
 * content, comments, links and images open activities. The isLiking flag is shared by all rows and
 * allows one like request at a time.
 */
package com.gardadex.beidoucircle.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.TextPaint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.gardadex.beidoucircle.AppApplication;
import com.gardadex.beidoucircle.R;
import com.gardadex.beidoucircle.UIHelper;
import com.gardadex.beidoucircle.activity.AnonymousDynamicDetailActivity;
import com.gardadex.beidoucircle.activity.OutWebViewActivity;
import com.gardadex.beidoucircle.activity.ShowPictureActivity;
import com.gardadex.beidoucircle.bean.RealDynamicItem;
import com.gardadex.beidoucircle.fragment.FragmentAnonymousDynamicList;
import com.gardadex.beidoucircle.utils.Config;
import com.gardadex.beidoucircle.utils.SmileUtils;
import com.gardadex.beidoucircle.utils.Tools;
import com.gardadex.beidoucircle.widget.AlertIsoDialog;
import com.gardadex.beidoucircle.widget.FlowLayout;
import com.gardadex.beidoucircle.widget.LinkView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 匿名动态ListViewAdapter
 *
 */
public class ListViewAnonymousDynamicAdapter extends BaseAdapter {
	/**
	 * Log tag for request URLs, parameters and response bodies.
	 */
	private final String TAG = "ListViewAnonymousDynamicAdapter";
	private Context context;
	private LayoutInflater inflater;
	/**
	 * 匿名动态列表项数据集
	 */
	private ArrayList<RealDynamicItem> dynamicListItemList = new ArrayList<RealDynamicItem>();
	/**
	 * Holds the holder of the row that getView is binding at that moment; it is overwritten on
	 * every call, so it is only meaningful inside one getView pass.
	 */
	private ViewHolder viewHolder;
	/**
	 * Pixel edge of each square thumbnail when a post has several images; for text-only posts it
	 * also feeds the line estimate width * 3, so it must not be 0 there.
	 */
	private int width;
	/**
	 * Receives LIKE, SHARE and COPY messages; each send method calls sendMessage on it without a
	 * null check, so it must be set.
	 */
	private Handler mHandler;
	/**
	 * When true, every row shows the delete button; otherwise only rows whose author id matches
	 * AppApplication.userId show it.
	 */
	private boolean isMine;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Set by LikeClickListener before a request and cleared in the likeTopic callbacks; while it
	 * is true, like taps in all rows are ignored.
	 */
	private boolean isLiking = false;
	/**
	 * Compared with 480 to choose between the small and the large fixed pixel sizes for a post
	 * with a single image.
	 */
	private int height;

	/**
	 * 构造方法
	 * 
	 * @param context
	 * @param width
	 * @param isMine
	 * @param mHandler
	 * @param height
	 */
	public ListViewAnonymousDynamicAdapter(Context context, int width,
			boolean isMine, Handler mHandler, int height) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.width = width;
		this.mHandler = mHandler;
		this.isMine = isMine;
		this.height = height;
	}

	/** 改变数据集并刷新ListView */
	public void changeData(ArrayList<RealDynamicItem> dynamicListItemList) {
		// Keeps the given list object itself rather than a copy, so deleteTopic's removal also
		// changes the caller's list.
		this.dynamicListItemList = dynamicListItemList;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.dynamicListItemList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position rather than the post; code that needs the data reads
		// dynamicListItemList directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * getView方法
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 实例化布局项被适配的视图
		if (convertView == null) {
			// Passing the parent with attachToRoot false gives the row the parent's layout params
			// but leaves attaching to the ListView.
			convertView = inflater.inflate(
					R.layout.fragment_index_anonymous_dynamic_list_item, parent,
					false);

			viewHolder = new ViewHolder();

			viewHolder.content = (LinkView) convertView
					.findViewById(R.id.fragment_index_anonymous_dynamic_list_item_full_content);
			viewHolder.imageLayout = (LinearLayout) convertView
					.findViewById(R.id.fragment_index_anonymous_dynamic_list_item_picture_layout);
			viewHolder.contentLayout = (LinearLayout) convertView
					.findViewById(R.id.fragment_index_list_item_content_layout);

			viewHolder.like = (TextView) convertView
					.findViewById(R.id.fragment_index_anonymous_dynamic_list_item_like_btn);
			viewHolder.likeNumber = (TextView) convertView
					.findViewById(R.id.fragment_index_anonymous_dynamic_list_item_like_btn_number);
			viewHolder.share = (TextView) convertView
					.findViewById(R.id.fragment_index_anonymous_dynamic_list_item_share_btn);
			viewHolder.comment = (TextView) convertView
					.findViewById(R.id.fragment_index_anonymous_dynamic_list_item_comment_btn);
			viewHolder.delete = (TextView) convertView
					.findViewById(R.id.fragment_index_anonymous_dynamic_list_item_delete);
			// Stored so that a recycled convertView gives back its child views without repeating
			// findViewById.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 获得当前的动态项数据项
		RealDynamicItem dynamicItem = dynamicListItemList.get(position);
		// content must be non-null, since equals("") is called on it next; an empty string hides
		// the text view but still binds it.
		Spannable styleContent = SmileUtils.getSmiledText(context,
				dynamicItem.content);
		if(dynamicItem.content.equals("")){
			viewHolder.content.setVisibility(View.GONE);
		}else{
			viewHolder.content.setVisibility(View.VISIBLE);
		}
		// 设置动态内容
		viewHolder.content.setText(styleContent, TextView.BufferType.SPANNABLE);
		viewHolder.content.parseLinkText();// 转换超链接
		viewHolder.content.setLinkClickListener(linkClickListener);
		// These listeners are rebuilt on every bind, so a recycled row never keeps the position of
		// the post it showed before.
		viewHolder.content.setOnLongClickListener(new CopyClickListener(position));
		viewHolder.content.setOnClickListener(new ConentClickListener(position));
		viewHolder.contentLayout.setOnClickListener(new CommentClickListener(
				position));

		// 设置点赞
		viewHolder.like
				.setText(dynamicItem.praiseAmount != 0 ? Integer
						.toString(dynamicItem.praiseAmount) : "赞");
		// 如果用户没赞过此贴
		if (dynamicItem.praiseFlag == 0) {
			Drawable drawableLeft = context.getResources().getDrawable(
					R.drawable.btn_like);
			// 这一步必须要做,否则不会显示.
			drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(),
					drawableLeft.getMinimumHeight());
			viewHolder.like.setCompoundDrawables(drawableLeft, null, null,
					null);
		} else {
			Drawable drawableLeft = context.getResources().getDrawable(
					R.drawable.btn_like_check);
			// 这一步必须要做,否则不会显示.
			drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(),
					drawableLeft.getMinimumHeight());
			viewHolder.like.setCompoundDrawables(drawableLeft, null, null,
					null);
		}
		// Re-enables the like button that LikeClickListener disables during a request; each rebind
		// of the row clears that lock on the view.
		viewHolder.like.setClickable(true);
		// The listener receives praiseFlag as it was at bind time, so a tap always requests the
		// opposite of the state currently drawn.
		viewHolder.like.setOnClickListener(new LikeClickListener(position,
				viewHolder.likeNumber, dynamicItem.praiseFlag));

		// 设置分享
		viewHolder.share
				.setText(dynamicItem.shareAmount != 0 ? Integer
						.toString(dynamicItem.shareAmount) : "分享");
		viewHolder.share.setOnClickListener(new ShareClickListener(position));

		// 设置评论
		viewHolder.comment
				.setText(dynamicItem.replyAmount != 0 ? Integer
						.toString(dynamicItem.replyAmount) : "评论");
		viewHolder.comment.setOnClickListener(new CommentClickListener(
				position));

		// Only hides the +1 label; getView never makes it visible, LikeClickListener does that
		// when the user likes.
		if (!dynamicItem.isLookLikeNumber) {
			viewHolder.likeNumber.setVisibility(View.GONE);
		}
		// 移除传送图片的布局的所有控件
		viewHolder.imageLayout.removeAllViews();
		// 设置配图
		LinkedList<RealDynamicItem.TopicImg> topicImgs = dynamicItem.topicImgs;
		if (topicImgs != null && topicImgs.size() > 0) {
			// 创建布局属性
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			FlowLayout flowLayout = new FlowLayout(context);
			for (int i = 0; i < topicImgs.size(); i++) {
				ImageView iv = (ImageView) inflater.inflate(
						R.layout.fragment_real_dynamic_reply_image,
						flowLayout, false);
				if (topicImgs.size() != 1) {
					ViewGroup.MarginLayoutParams mp = new ViewGroup.MarginLayoutParams(
							width, width);
					mp.setMargins(1, 1, 1, 1);
					iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
					StringBuffer stringBuffer=new StringBuffer(topicImgs.get(i).url);
					stringBuffer.insert(stringBuffer.lastIndexOf("/"), "1");
					imageLoader.displayImage(stringBuffer.toString(), iv,
							Tools.getImageOptions(), null);
					
					// The listener gets the tapped index and the whole list, so the viewer opens
					// at this image with all its siblings.
					iv.setOnClickListener(new ImageClickListener(i, topicImgs));
					flowLayout.addView(iv, mp);
				} else {
					ViewGroup.MarginLayoutParams mp;
					StringBuffer bufferPath=new StringBuffer(topicImgs.get(i).url);
					// 扩展名前一位字符表示图片类型
					String type = bufferPath.substring(bufferPath.lastIndexOf(".")-1, bufferPath.lastIndexOf("."));
					if (type.equals("1")) { // 长图
						// Long image: fixed width (161 px on screens up to 480 high, else 360),
						// height wrapping the bitmap and bounded to 100..228 or 100..510 by
						// adjustViewBounds.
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
					} else if (type.equals("2")) {// 宽图
						// Wide image: fixed height (152 or 336), width bounded to 100..226 or
						// 100..507, cropped to the centre.
						if (height <= 480) {
							mp = new ViewGroup.MarginLayoutParams(
											ViewGroup.LayoutParams.WRAP_CONTENT,
											152);
							iv.setAdjustViewBounds(true);
							iv.setMinimumWidth(100);
							iv.setMaxWidth(226);
						} else {
							mp = new ViewGroup.MarginLayoutParams(
											ViewGroup.LayoutParams.WRAP_CONTENT,
											336);
							iv.setAdjustViewBounds(true);
							iv.setMinimumWidth(100);
							iv.setMaxWidth(507);
						}
						iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
					} else {
						// Any other type becomes a fixed square of 228 or 510 px, keeping the
						// scale type from the inflated layout.
						if (height <= 480) {
							mp = new ViewGroup.MarginLayoutParams(228, 228);
						} else {
							mp = new ViewGroup.MarginLayoutParams(510, 510);
						}
					}
					// A single image loads its URL as given, without the "1" thumbnail insertion
					// used for several images.
					imageLoader.displayImage(topicImgs.get(i).url,
							iv, Tools.getImageOptions(), null);
					iv.setOnClickListener(new ImageClickListener(i, topicImgs));
					flowLayout.addView(iv, mp);
				}
			}
			// setMinLines replaces any pixel minimum that a text-only binding set on this recycled
			// TextView, so text above images takes only the space it needs.
			viewHolder.content.setMinLines(0);// 设置minLines属性
			viewHolder.imageLayout.addView(flowLayout, llp);

			viewHolder.imageLayout.setVisibility(View.VISIBLE);
		} else {
			TextPaint textPaint = viewHolder.content.getPaint();
			// Estimates the line count as the text's pixel width over width * 3, using integer
			// division; e.g. 1500 px of text and width 200 give 1500 / 600 = 2. Any result below 4
			// gives the text a 240 px minimum height.
			int textWidth = (int) textPaint
					.measureText(dynamicItem.content);
			int lineNumber = textWidth / (width * 3);
			if (lineNumber < 4) {
				viewHolder.content.setMinHeight(240);
			}
			viewHolder.imageLayout.setVisibility(View.GONE);
		}

		// 根据权限显示删除按钮
		if (isMine) {
			viewHolder.delete.setVisibility(View.VISIBLE);
		} else {
			// AppApplication.userId must hold a numeric string and dynamicItem.user must be
			// non-null; otherwise parseLong or the field access throws during the bind.
			if (dynamicItem.user.id == Long.parseLong(AppApplication.userId)) {
				viewHolder.delete.setVisibility(View.VISIBLE);
			} else {
				viewHolder.delete.setVisibility(View.GONE);
			}
		}
		viewHolder.delete.setOnClickListener(new DeleteClickListener(position));

		return convertView;
	}

	/**
	 * Child views of one row, found once at inflation and read back from the row's tag on reuse.
	 */
	class ViewHolder {
		LinkView content;
		TextView like;
		TextView share;
		TextView comment;
		LinearLayout imageLayout;
		LinearLayout contentLayout;
		TextView likeNumber;
		TextView delete;
	}

	/** 对话框Item点击监听器 */
	private class MenuLongClickListener implements View.OnLongClickListener {
		private int position;

		public MenuLongClickListener(int position) {
			this.position = position;
		}

		@Override
		public boolean onLongClick(View view) {
			// Shows a two-item dialog whose entries only show a toast; returning false leaves the
			// long press unconsumed.
			new AlertIsoDialog(context).builder().setAlertDialogSize(0.5)
					.addListItems("复制", AlertIsoDialog.ListItemsColor.Blue,
							new AlertIsoDialog.OnListItemsClickListener() {
								@Override
								public void onClick(int which) {
									Toast.makeText(context, "复制操作", Toast.LENGTH_SHORT).show();
								}
							})
					.addListItems("举报", AlertIsoDialog.ListItemsColor.Blue,
							new AlertIsoDialog.OnListItemsClickListener() {
								@Override
								public void onClick(int which) {
									Toast.makeText(context, "举报操作", Toast.LENGTH_SHORT).show();
								}
							}).show();
			return false;
		}
	}

	/** 长按复制监听器 */
	private class CopyClickListener implements View.OnLongClickListener {
		private int position;

		public CopyClickListener(int position) {
			this.position = position;
		}

		@Override
		public boolean onLongClick(View view) {
			// Reads the post at the captured position and hands its text to the fragment as a COPY
			// message; the copying itself happens in the Handler.
			RealDynamicItem realDynamicItem = dynamicListItemList
					.get(position);
			sendCopyMessage(realDynamicItem.content);

			// Consumed, so lifting the finger does not also open the detail page.
			return true;
		}
	}

	/**
	 * 点赞监听器
	 * 
	 */
	private class LikeClickListener implements View.OnClickListener {
		private int position;
		private TextView likeAddnumber;
		private int praiseFlag;
		private Animation animation;

		/**
		 * 构造点赞监听器
		 * 
		 * @param position
		 *            动态位置
		 * @param likeAddnumber
		 *            加数
		 * @param praiseFlag
		 *            0表示用户没赞过
		 */
		public LikeClickListener(int position, TextView likeAddnumber,
				int praiseFlag) {
			this.position = position;
			this.likeAddnumber = likeAddnumber;
			this.praiseFlag = praiseFlag;
		}

		@Override
		public void onClick(View v) {
			final TextView textView = (TextView) v;
			// A tap while any like request is pending does nothing, and the button keeps its
			// current clickable state.
			if (!isLiking) {
				// The button stays unclickable until getView binds this row again and re-enables
				// it; every answer rebinds the rows.
				textView.setClickable(false);
				isLiking = true;
				// 如果用户没赞过
				if (praiseFlag == 0) {
					likeAddnumber.setVisibility(View.VISIBLE);
					animation = AnimationUtils.loadAnimation(
							context,R.anim.like_anim);
					likeAddnumber.startAnimation(animation);
				}
				likeTopic(position, likeAddnumber, praiseFlag);
			}
		}
	}

	/** 点赞此贴请求 */
	private void likeTopic(final int position, final TextView likeAddnumber,
			final int praiseFlag) {
		final RealDynamicItem realDynamicItem = dynamicListItemList.get(position);
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Config.HOST_PORT + Config.ANONYMOUS_LIKE_TOPICT;
		RequestParams params = Tools.getLoginRequsetParams();
		params.put("topicId", realDynamicItem.id);
		// flag is the opposite of the current state: 1 asks to like, 0 asks to unlike.
		if (praiseFlag == 0) { // 用户没赞过
			params.put("flag", 1);
		} else {
			params.put("flag", 0);
		}
		params.put("userId",AppApplication.userId);
		Log.i(TAG, url + params.toString());
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Only a 200 response is parsed; the body must be JSON with an int "result", where
				// 0 means success.
				if (statusCode == 200) {
					String resultString = new String(responseBody);
					Log.i(TAG, resultString);
					try {
						JSONObject resultJson = new JSONObject(resultString);
						int status = resultJson.getInt("result");
						if (status == 0) {
							likeAddnumber.setVisibility(View.GONE);
							// The liked item itself is changed, wherever a refresh or a delete has
							// moved it meanwhile.
							// 如果用户没赞过
							if (praiseFlag==0) {
								realDynamicItem.praiseFlag = 1;
								// Counts are changed on the client, e.g. praiseFlag 0 and
								// praiseAmount 4 become 1 and 5; unliking reverses this.
								realDynamicItem.praiseAmount++;
							} else { // 用户赞过
								realDynamicItem.praiseFlag = 0;
								realDynamicItem.praiseAmount--;
							}
							// The message carries the praiseFlag from before the change, so the
							// receiver can tell a like from an unlike.
							sendLikeMessage(position, praiseFlag);
						} else {
							Log.i("TAG", "返回数据出错");
							// Rebinding the rows redraws the unchanged state and re-enables the
							// like button through getView.
							notifyDataSetChanged();
						}
					} catch (Exception e) {
						Log.i("TAG", "解析出错");
						e.printStackTrace();
						notifyDataSetChanged();
					}
					// Runs for every answer, so a non-zero or unreadable one still frees the like
					// lock.
					isLiking = false;
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// A failed request also frees the lock, hides the +1 label and rebinds rows so the
				// button can be tapped again.
				isLiking = false;
				likeAddnumber.setVisibility(View.GONE);
				notifyDataSetChanged();
				error.printStackTrace();
				Log.i(TAG, "响应超时");
			}
		});
	}

	/** 分享监听器 */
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

	/** 通过Handler发送点赞消息 */
	private void sendLikeMessage(int position, int praiseFlag) {
		// Message.obtain takes a message from the platform pool; the receiver reads "position" and
		// "praiseFlag" from its Bundle.
		Message msg = Message.obtain();
		Bundle data = new Bundle();
		data.putInt("position", position);
		data.putInt("praiseFlag", praiseFlag);
		msg.setData(data);
		msg.what = FragmentAnonymousDynamicList.LIKE;
		mHandler.sendMessage(msg);
	}

	/** 通过Handler发送分享消息 */
	private void sendShareMessage(int position) {
		// Share is handled entirely by the fragment; only the row position is sent.
		Message msg = Message.obtain();
		Bundle data = new Bundle();
		data.putInt("position", position);
		msg.setData(data);
		msg.what = FragmentAnonymousDynamicList.SHARE;
		mHandler.sendMessage(msg);
	}

	/** 删除动态请求 */
	private void deleteTopic(final int position) {
		// The post is captured before the request so that the callback removes this object, not
		// whatever occupies the index later.
		final RealDynamicItem realDynamicItem = dynamicListItemList.get(position);
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Config.HOST_PORT + Config.ANONYMOUS_DELETE_TOPIC;
		RequestParams params = Tools.getLoginRequsetParams();
		// Sends the current user id and the post id with the login parameters from Tools.
		params.put("userId",AppApplication.userId);
		params.put("topicId", realDynamicItem.id);
		Log.i(TAG, params.toString());
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if (statusCode == 200) {
					final String resultString = new String(responseBody);
					Log.i(TAG, resultString);
					Gson gson = new Gson();
					try {
						JSONObject resultJson = new JSONObject(resultString);
						int status = resultJson.getInt("result");
						if (status == 0) {
							UIHelper.showToast(context, "删除成功");
							// Removes the item itself, wherever it is now. changeData then
							// refreshes the list so that later rows rebind to their new positions.
							dynamicListItemList.remove(realDynamicItem);
							changeData(dynamicListItemList);
							// A broadcast with this action and no extras tells other components
							// that an anonymous post was deleted.
							Intent intent = new Intent(
									"ANONYMOUS_DELETE_REALSE_RECEIVER");
							context.sendBroadcast(intent);
						} else {
							// A non-zero result is only logged; the post stays in the list.
							Log.i("TAG", "解析出错");
						}
					} catch (Exception e) {
						Log.i("TAG", "解析出错");
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// A failed request is only logged; the list and the row stay as they were.
				error.printStackTrace();
				Log.i(TAG, "响应超时");
			}
		});
	}

	/** 通过Handler发送复制消息 */
	private void sendCopyMessage(String content) {
		// The fragment receives the raw post text under "content" and does the copying.
		Message msg = Message.obtain();
		Bundle data = new Bundle();
		data.putString("content", content);
		msg.setData(data);
		msg.what = FragmentAnonymousDynamicList.COPY;
		mHandler.sendMessage(msg);
	}

	/** 删除动态监听器 */
	private class DeleteClickListener implements View.OnClickListener {
		private int position;

		public DeleteClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Confirms before deleting; only the positive button calls deleteTopic, and the
			// negative one runs nothing itself.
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

	/** 评论监听器 */
	private class CommentClickListener implements View.OnClickListener {
		private int position;

		public CommentClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View view) {
			// Opens the detail page with the post id and author id as strings, using the left-in
			// and right-out animations.
			RealDynamicItem realDynamicItem = dynamicListItemList
					.get(position);
			Map<String, String> keyName = new HashMap<String, String>();
			keyName.put("id", Long.toString(realDynamicItem.id));
			keyName.put("userId", Long.toString(realDynamicItem.user.id));
			UIHelper.showNewActivity(context,
					AnonymousDynamicDetailActivity.class, keyName,
					R.anim.activity_left_in, R.anim.activity_right_out);
		}
	}

	/** 超链接点击监听器 */
	private LinkView.OnLinkClickListener linkClickListener = new LinkView.OnLinkClickListener() {
		@Override
		public void onLinkClick(String url) {
			// Opens OutWebViewActivity with the tapped URL passed under "url".
			Map<String, String> keyName = new HashMap<String, String>();
			keyName.put("url", url);
			UIHelper.showNewActivity(context, OutWebViewActivity.class,
					keyName, R.anim.activity_left_in, R.anim.activity_right_out);
		}
	};

	/** 内容点击监听器 */
	private class ConentClickListener implements View.OnClickListener {
		private int position;

		public ConentClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View view) {
			LinkView linkView = (LinkView) view;
			// When isToLink reports true, the tap is not treated as a content tap; the flag is
			// reset so that the next plain tap opens the detail page.
			if (!linkView.isToLink()) {
				RealDynamicItem realDynamicItem = dynamicListItemList
						.get(position);
				Map<String, String> keyName = new HashMap<String, String>();
				keyName.put("id", Long.toString(realDynamicItem.id));
				keyName.put("userId", Long.toString(realDynamicItem.user.id));
				UIHelper.showNewActivity(context,
						AnonymousDynamicDetailActivity.class, keyName,
						R.anim.activity_left_in, R.anim.activity_right_out);
			} else {
				linkView.setToLink(false);
			}
		}
	}

	/** 查看配图 */
	private class ImageClickListener implements View.OnClickListener {
		/**
		 * Index of the tapped image within the post.
		 */
		private int positions;
		private String[] imgattr;

		public ImageClickListener(int position, LinkedList<RealDynamicItem.TopicImg> topicImgs) {
			positions = position;
			// topicImgs must be non-null, since its size is read first; the URLs are copied into
			// an array, so later changes to the list do not reach this listener.
			this.imgattr = new String[topicImgs.size()];
			if (topicImgs != null) {
				for (int i = 0; i < topicImgs.size(); i++) {
					this.imgattr[i] = topicImgs.get(i).url;
				}
			}
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// ShowPictureActivity receives every image URL under "imgs" and the index to start
			// from under "position".
			intent.putExtra("imgs", this.imgattr);
			intent.putExtra("position", positions);
			intent.setClass(context, ShowPictureActivity.class);
			context.startActivity(intent);
		}
	}
}
