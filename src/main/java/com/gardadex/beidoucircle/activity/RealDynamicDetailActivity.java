/*
 * Shows one topic with its author, text, pictures and counters, plus a comment list and, for
 * real-name topics, a like list; the user can like, share, comment, reply, report or delete. The
 * type field picks between the real-name (1) and anonymous (2) endpoints and layout, and it must
 * be set before onCreate runs, since initView, initFragment and getDetailData all read it.
 * topicItem stays null until the detail request succeeds. After that, the counters are kept in
 * step locally after each like, share, comment or deletion instead of reloading the topic. The
 * comment fragment reports back through the listener interfaces implemented here.
 */
package com.gardadex.beidoucircle.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.gardadex.beidoucircle.AppApplication;
import com.gardadex.beidoucircle.R;
import com.gardadex.beidoucircle.UIHelper;
import com.gardadex.beidoucircle.bean.RealDynamicReplyItem;
import com.gardadex.beidoucircle.bean.RealDynamicTopicItem;
import com.gardadex.beidoucircle.fragment.DialogFragmentSendComment;
import com.gardadex.beidoucircle.fragment.DialogFragmentShare;
import com.gardadex.beidoucircle.fragment.FragmentRealDynamicCommentList;
import com.gardadex.beidoucircle.fragment.FragmentRealDynamicLikeList;
import com.gardadex.beidoucircle.interfaces.OnCommentListener;
import com.gardadex.beidoucircle.interfaces.OnDeleteCommentListener;
import com.gardadex.beidoucircle.interfaces.OnDialogDismissListener;
import com.gardadex.beidoucircle.interfaces.OnMenuItemClick;
import com.gardadex.beidoucircle.interfaces.OnStartSlidingListener;
import com.gardadex.beidoucircle.utils.Config;
import com.gardadex.beidoucircle.utils.SmileUtils;
import com.gardadex.beidoucircle.utils.ToastTools;
import com.gardadex.beidoucircle.utils.Tools;
import com.gardadex.beidoucircle.widget.AlertIsoDialog;
import com.gardadex.beidoucircle.widget.FlowLayout;
import com.gardadex.beidoucircle.widget.TopMenuPopupWindow;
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
 * 实名动态详情：话题、评论列表、点赞列表，评论/回复、点赞、分享、举报、删除自己的话题。
 * 匿名动态详情（AnonymousDynamicDetailActivity）继承本类，type 为 2。
 * 额外参数：id（话题ID，String），userId（作者，通知进入时没有）。
 */
public class RealDynamicDetailActivity extends BaseFragmentActivity implements
		View.OnClickListener, OnCommentListener, OnDeleteCommentListener,
		OnStartSlidingListener {
	private final String TAG = "RealDynamicDetailActivity";
	protected Context context;
	/** 1：实名，2：匿名 */
	protected int type = 1;
	/**
	 * Parsed from the String extra "id" in onCreate and sent as topicId with every request and in
	 * every fragment's arguments.
	 */
	private long topicId;
	/**
	 * Null until the detail response is parsed; handlers that need it either check for null or are
	 * attached only in initDetail.
	 */
	private RealDynamicTopicItem topicItem;
	/**
	 * True while a like request is in flight, so repeated taps on the like button send no second
	 * request.
	 */
	private boolean isLiking = false;

	private TextView title;
	private ImageButton menu;
	private View loadingLayout;
	private ImageView loadingImage;
	private AnimationDrawable animationDrawable;
	private ScrollView scrollView;
	private ImageView headImage;
	private TextView name;
	private TextView companyPosition;
	private TextView geographicPosition;
	private TextView releaseTime;
	private TextView content;
	private LinearLayout pictureLayout;
	private TextView like;
	private TextView share;
	private TextView comment;
	private TextView delete;
	private View tabLayout;
	private TextView commentTab;
	private TextView likeTab;

	private FragmentRealDynamicCommentList commentFragment;
	private FragmentRealDynamicLikeList likeFragment;
	private TopMenuPopupWindow menuPopupWindow;
	/**
	 * The menu shows only the report entry added in initView, so the item-click handler ignores
	 * the position it receives.
	 */
	private LinkedList<String> menuItemList = new LinkedList<String>();
	private ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_real_dynamic_detail);
		context = this;
		// Throws if the id extra is missing or not a number, so every caller must pass it as a
		// decimal String.
		topicId = Long.parseLong(getIntent().getStringExtra("id"));
		// initView runs before initFragment and the request, because the loading animation and the
		// views must exist when the response handler fills them.
		initView();
		initFragment();
		getDetailData();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title_common_both_title);
		title.setText(type == 1 ? "动态详情" : "匿名动态详情");
		menu = (ImageButton) findViewById(R.id.title_common_both_menu);
		menu.setOnClickListener(this);
		menuItemList.add("举报");
		menuPopupWindow = new TopMenuPopupWindow(context);
		menuPopupWindow.changeListAdapterData(menuItemList);
		menuPopupWindow.setOnMenuItemClick(new OnMenuItemClick() {
			@Override
			public void onItemClick(int position) {
				Map<String, String> keyName = new HashMap<String, String>();
				// The report screen receives type "1" and the topic id as strings through
				// UIHelper's extras map.
				keyName.put("type", "1");
				keyName.put("topicId", Long.toString(topicId));
				UIHelper.showNewActivity(context, ToReportActivity.class,
						keyName, R.anim.activity_left_in,
						R.anim.activity_right_out);
			}
		});

		loadingLayout = findViewById(R.id.activity_real_dynamic_detail_loading);
		loadingImage = (ImageView) loadingLayout
				.findViewById(R.id.common_loading_image);
		// The loading image's drawable is an AnimationDrawable; it is started here and stopped in
		// loadingGone once the request ends.
		animationDrawable = (AnimationDrawable) loadingImage.getDrawable();
		loadingLayout.setVisibility(View.VISIBLE);
		animationDrawable.start();

		scrollView = (ScrollView) findViewById(R.id.activity_real_dynamic_detail_scroll);
		headImage = (ImageView) findViewById(R.id.activity_real_dynamic_detail_head_image);
		name = (TextView) findViewById(R.id.activity_real_dynamic_detail_name);
		companyPosition = (TextView) findViewById(R.id.activity_real_dynamic_detail_company_position);
		geographicPosition = (TextView) findViewById(R.id.activity_real_dynamic_detail_geographic_position);
		releaseTime = (TextView) findViewById(R.id.activity_real_dynamic_detail_release_time);
		content = (TextView) findViewById(R.id.activity_real_dynamic_detail_content);
		pictureLayout = (LinearLayout) findViewById(R.id.activity_real_dynamic_detail_picture_layout);
		like = (TextView) findViewById(R.id.activity_real_dynamic_detail_like_btn);
		share = (TextView) findViewById(R.id.activity_real_dynamic_detail_share_btn);
		comment = (TextView) findViewById(R.id.activity_real_dynamic_detail_comment_btn);
		delete = (TextView) findViewById(R.id.activity_real_dynamic_detail_delete);
		tabLayout = findViewById(R.id.activity_real_dynamic_detail_tab_layout);
		commentTab = (TextView) findViewById(R.id.activity_real_dynamic_detail_comment_tab);
		likeTab = (TextView) findViewById(R.id.activity_real_dynamic_detail_like_tab);
		like.setOnClickListener(this);
		share.setOnClickListener(this);
		comment.setOnClickListener(this);
		delete.setOnClickListener(this);
		commentTab.setOnClickListener(this);
		likeTab.setOnClickListener(this);
		// 匿名动态没有点赞列表
		likeTab.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
	}

	private void initFragment() {
		commentFragment = new FragmentRealDynamicCommentList();
		Bundle commentData = new Bundle();
		commentData.putLong("id", topicId);
		commentData.putInt("type", type);
		// The comment list receives the topic id and type so it can pick its own endpoints; this
		// activity listens for reply taps, deletions and the scroll request.
		commentFragment.setArguments(commentData);
		commentFragment.setOnCommentListener(this);
		commentFragment.setOnCommentDeleteListener(this);
		commentFragment.setOnStartSlidingListener(this);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.activity_real_dynamic_detail_fragment, commentFragment);
		// The like list exists only for real-name topics and is added hidden; a null likeFragment
		// is how the rest of the class recognises anonymous mode.
		if (type == 1) {
			likeFragment = new FragmentRealDynamicLikeList();
			Bundle likeData = new Bundle();
			likeData.putLong("id", topicId);
			likeFragment.setArguments(likeData);
			ft.add(R.id.activity_real_dynamic_detail_fragment, likeFragment);
			ft.hide(likeFragment);
		}
		ft.commit();
	}

	private void showCommentTab(boolean isComment) {
		// 选中的标签用深色字
		int on = getResources().getColor(R.color.text_color);
		int off = getResources().getColor(R.color.text_gray_color);
		commentTab.setTextColor(isComment ? on : off);
		likeTab.setTextColor(isComment ? off : on);
		// The label colours switch even without a like list, but with no second fragment there is
		// nothing to show or hide.
		if (likeFragment == null) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (isComment) {
			ft.show(commentFragment).hide(likeFragment);
		} else {
			ft.show(likeFragment).hide(commentFragment);
		}
		ft.commit();
	}

	private void getDetailData() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Config.HOST_PORT
				+ (type == 1 ? Config.REAL_DYNAMIC_DETAIL
						: Config.ANONYMOUS_DYNAMIC_DETAIL);
		RequestParams params = Tools.getLoginRequsetParams();
		params.put("userId", AppApplication.userId);
		params.put("topicId", topicId);
		Log.i(TAG, url + params.toString());
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if (statusCode == 200) {
					// The body is handed to initData as text, which parses it and hides the
					// loading view.
					initData(new String(responseBody));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				error.printStackTrace();
				Log.i(TAG, "响应超时");
				// A failed request also stops the loading animation before the error code is
				// shown.
				loadingGone();
				ToastTools.showToast(context, 5555);
			}
		});
	}

	private void initData(String json) {
		Log.i(TAG, json);
		try {
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject.getInt("result") == 0) {
				// Only the topic object is mapped with Gson. Result 0 means success, and any other
				// value is shown through ToastTools as a code.
				topicItem = new Gson().fromJson(jsonObject.get("topic")
						.toString(), RealDynamicTopicItem.class);
				initDetail();
			} else {
				ToastTools.showToast(context, jsonObject.getInt("result"));
			}
		} catch (Exception e) {
			Log.i("TAG", "解析出错");
			e.printStackTrace();
		}
		// Runs after both successful and failed parsing, so the loading animation stops whatever
		// the outcome.
		loadingGone();
	}

	private void loadingGone() {
		loadingLayout.setVisibility(View.GONE);
		animationDrawable.stop();
	}

	private void initDetail() {
		RealDynamicTopicItem.User user = topicItem.user;
		// Real-name mode shows the name, company and position, and province and city, and makes
		// the name and avatar open the author's profile. Anonymous mode shows only the nickname.
		if (type == 1) {
			name.setText(user.name);
			// notNull keeps a missing field from printing as "null"; the three spaces separate the
			// two parts.
			companyPosition.setText(notNull(user.company) + "   "
					+ notNull(user.position));
			geographicPosition.setText(notNull(user.province) + "   "
					+ notNull(user.city));
			name.setOnClickListener(this);
			headImage.setOnClickListener(this);
		} else {
			// 匿名：只显示昵称和头像
			name.setText(user.nikename);
			companyPosition.setVisibility(View.GONE);
			geographicPosition.setVisibility(View.GONE);
		}
		imageLoader.displayImage(user.headImg, headImage,
				Tools.getImageOptions(), null);
		releaseTime.setText(Tools.getStringTime(topicItem.createTime));
		if (topicItem.content == null) {
			// content is normalised to an empty string here, which the share title and the
			// visibility check below rely on.
			topicItem.content = "";
		}
		// The text goes through SmileUtils.getSmiledText and is set with BufferType.SPANNABLE so
		// its spans are kept.
		Spannable styleContent = SmileUtils.getSmiledText(context,
				topicItem.content);
		content.setText(styleContent, TextView.BufferType.SPANNABLE);
		content.setVisibility(topicItem.content.equals("") ? View.GONE
				: View.VISIBLE);
		initPicture();
		// 自己的话题可以删除，不能举报
		boolean isMine = user.id == Long.parseLong(AppApplication.userId);
		delete.setVisibility(isMine ? View.VISIBLE : View.GONE);
		menu.setVisibility(isMine ? View.GONE : View.VISIBLE);
		showLike();
		showShare();
		showComment();
	}

	private String notNull(String s) {
		return s == null ? "" : s;
	}

	/** 配图：缩略图方格，点击查看原图 */
	private void initPicture() {
		// Clears earlier thumbnails first, so calling this again does not duplicate them.
		pictureLayout.removeAllViews();
		LinkedList<RealDynamicTopicItem.TopicImg> topicImgs = topicItem.topicImgs;
		if (topicImgs == null || topicImgs.size() == 0) {
			pictureLayout.setVisibility(View.GONE);
			return;
		}
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Three square cells per row: subtract 40dp rounded to pixels, then divide by 3. Example:
		// a 1080 px screen at density 3 gives 40*3+0.5 = 120.5, cast to 120, so (1080-120)/3 = 320
		// px per side.
		int width = (dm.widthPixels - (int) (40 * dm.density + 0.5f)) / 3;
		// Full-size URLs, shared by every click listener so the viewer can page through all the
		// pictures, starting at the tapped one.
		final String[] imgattr = new String[topicImgs.size()];
		FlowLayout flowLayout = new FlowLayout(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		for (int i = 0; i < topicImgs.size(); i++) {
			imgattr[i] = topicImgs.get(i).url;
			ImageView iv = (ImageView) inflater.inflate(
					R.layout.fragment_real_dynamic_reply_image, flowLayout,
					false);
			ViewGroup.MarginLayoutParams mp = new ViewGroup.MarginLayoutParams(
					width, width);
			mp.setMargins(1, 3, 3, 3);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			StringBuffer stringBuffer = new StringBuffer(imgattr[i]);
			// The thumbnail URL puts "1" just before the last slash, so a/b/c.jpg becomes
			// a/b1/c.jpg. Each URL needs a slash, or insert gets index -1 and throws.
			stringBuffer.insert(stringBuffer.lastIndexOf("/"), "1");
			imageLoader.displayImage(stringBuffer.toString(), iv,
					Tools.getImageOptions(), null);
			// Copied to a final local so the anonymous listener captures this iteration's index.
			final int position = i;
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("imgs", imgattr);
					intent.putExtra("position", position);
					intent.setClass(context, ShowPictureActivity.class);
					context.startActivity(intent);
				}
			});
			flowLayout.addView(iv, mp);
		}
		pictureLayout.addView(flowLayout, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		pictureLayout.setVisibility(View.VISIBLE);
	}

	private void showLike() {
		// A zero count shows the word label instead of 0. praiseFlag 0 selects the plain icon, and
		// any other value selects the checked one.
		like.setText(topicItem.praiseAmount != 0 ? Integer
				.toString(topicItem.praiseAmount) : "赞");
		Drawable drawable = getResources().getDrawable(
				topicItem.praiseFlag == 0 ? R.drawable.btn_like
						: R.drawable.btn_like_check);
		// setCompoundDrawables needs explicit bounds, so the drawable is sized to its minimum
		// width and height first.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		like.setCompoundDrawables(drawable, null, null, null);
		likeTab.setText("赞 " + topicItem.praiseAmount);
	}

	private void showShare() {
		share.setText(topicItem.shareAmount != 0 ? Integer
				.toString(topicItem.shareAmount) : "分享");
	}

	private void showComment() {
		comment.setText(topicItem.replyAmount != 0 ? Integer
				.toString(topicItem.replyAmount) : "评论");
		commentTab.setText("评论 " + topicItem.replyAmount);
	}

	/** 点赞/取消点赞：flag 1 点赞，0 取消 */
	private void likeTopic() {
		isLiking = true;
		// Captured before the request so the callback toggles from the state the request was based
		// on.
		final int praiseFlag = topicItem.praiseFlag;
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Config.HOST_PORT
				+ (type == 1 ? Config.LIKE_TOPICT : Config.ANONYMOUS_LIKE_TOPICT);
		RequestParams params = Tools.getLoginRequsetParams();
		params.put("topicId", topicId);
		// Sends the opposite of the current state: 1 to like when not yet liked, 0 to unlike.
		params.put("flag", praiseFlag == 0 ? 1 : 0);
		params.put("userId", AppApplication.userId);
		Log.i(TAG, url + params.toString());
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Cleared at the start of both callbacks, so the button works again whatever the
				// outcome.
				isLiking = false;
				if (statusCode == 200) {
					String resultString = new String(responseBody);
					Log.i(TAG, resultString);
					try {
						JSONObject jsonObject = new JSONObject(resultString);
						if (jsonObject.getInt("result") == 0) {
							if (praiseFlag == 0) {
								topicItem.praiseFlag = 1;
								// Example: praiseFlag 0 with 4 likes becomes praiseFlag 1 with 5
								// likes; the reverse path takes one away.
								topicItem.praiseAmount += 1;
							} else {
								topicItem.praiseFlag = 0;
								topicItem.praiseAmount -= 1;
							}
							showLike();
							// Only real-name topics have a like list to refresh after the change.
							if (likeFragment != null) {
								likeFragment.firstData();
							}
						} else {
							ToastTools.showToast(context,
									jsonObject.getInt("result"));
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
				isLiking = false;
				error.printStackTrace();
				Log.i(TAG, "响应超时");
				ToastTools.showToast(context, 5555);
			}
		});
	}

	private void showShareDialog() {
		DialogFragmentShare shareFragment = new DialogFragmentShare();
		shareFragment.setDismissListener(new OnDialogDismissListener() {
			@Override
			public void returnResult(String result) {
				// Any result from the share dialog counts as one more share; the count is raised
				// only locally.
				topicItem.shareAmount++;
				showShare();
			}
		});
		String shareTitle;
		if (type == 1) {
			RealDynamicTopicItem.User user = topicItem.user;
			// content is never null here, because initDetail replaced null with "" and
			// showShareDialog runs only after the topic has loaded.
			shareTitle = user.name + "(" + user.company + " " + user.position
					+ ")" + "说："
					+ (topicItem.content.equals("") ? "...点击查看详情"
							: topicItem.content);
		} else {
			shareTitle = "匿名爆料："
					+ (topicItem.content.equals("") ? "...点击查看详情"
							: topicItem.content);
		}
		Bundle shareData = new Bundle();
		shareData.putInt("type", type);
		shareData.putInt("position", 0);
		shareData.putLong("topicId", topicId);
		shareData.putString("content", shareTitle);
		shareFragment.setArguments(shareData);
		// The dialog gets the type, the topic id and the built title; position is always 0 from
		// this screen.
		shareFragment.show(getSupportFragmentManager(), "share");
	}

	/** 评论话题（byReplyerId 为 0）或回复某条评论 */
	private void showCommentDialog(long byReplyerId, String hint) {
		DialogFragmentSendComment sendComment = new DialogFragmentSendComment();
		sendComment.setDismissListener(new OnDialogDismissListener() {
			@Override
			public void returnResult(String result) {
				dealCommentData(result);
			}
		});
		Bundle data = new Bundle();
		data.putLong("topicId", topicId);
		// byReplyerId 0 means a comment on the topic itself, and in that case the key is left out
		// of the arguments.
		if (byReplyerId != 0) {
			data.putLong("byReplyerId", byReplyerId);
		}
		// The hint goes in under "content": it is empty for a new comment, and for a reply it
		// reads "回复" plus the person's name.
		data.putString("content", hint);
		data.putInt("type", type);
		sendComment.setArguments(data);
		sendComment.show(getSupportFragmentManager(), "Reply");
	}

	private void dealCommentData(String resultString) {
		try {
			JSONObject jsonObject = new JSONObject(resultString);
			if (jsonObject.getInt("result") == 0) {
				// The comment button works before the topic loads, so the count is bumped only
				// when topicItem exists.
				if (topicItem != null) {
					topicItem.replyAmount += 1;
					showComment();
				}
				// Switches to the comment tab so the new comment is in view; this also works for
				// anonymous topics, which have no like list.
				showCommentTab(true);
				// 评论列表加载完后滑到评论处
				commentFragment.isSliding = true;
				// isSliding asks the fragment to call start() once it has reloaded, which scrolls
				// the page to the comment tabs.
				commentFragment.firstData();
			} else {
				ToastTools.showToast(context, jsonObject.getInt("result"));
			}
		} catch (Exception e) {
			Log.i("TAG", "解析出错");
			e.printStackTrace();
		}
	}

	private void deleteTopic() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Config.HOST_PORT
				+ (type == 1 ? Config.DELETE_TOPIC : Config.ANONYMOUS_DELETE_TOPIC);
		RequestParams params = Tools.getLoginRequsetParams();
		params.put("userId", AppApplication.userId);
		params.put("topicId", topicId);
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
							UIHelper.showToast(context, "删除成功");
							// Broadcasts a type-specific action so screens listening for it can
							// drop the topic, then closes this screen.
							sendBroadcast(new Intent(
									type == 1 ? "DELETE_REALSE_RECEIVER"
											: "ANONYMOUS_DELETE_REALSE_RECEIVER"));
							finish();
						} else {
							ToastTools.showToast(context,
									jsonObject.getInt("result"));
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
				error.printStackTrace();
				Log.i(TAG, "响应超时");
				ToastTools.showToast(context, 5555);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_common_both_back_imBtn:
			finish();
			break;
		case R.id.title_common_both_menu:
			// Opens the report menu below the title button; the button is hidden for the author's
			// own topics.
			menuPopupWindow.showAsDropDown(menu);
			break;
		case R.id.activity_real_dynamic_detail_head_image:
		case R.id.activity_real_dynamic_detail_name:
			Map<String, String> keyName = new HashMap<String, String>();
			// These listeners are attached only in initDetail for real-name topics, so topicItem
			// is already set here.
			keyName.put("id", Long.toString(topicItem.user.id));
			UIHelper.showNewActivity(context, UserDetailActivity.class,
					keyName, R.anim.activity_left_in, R.anim.activity_right_out);
			break;
		case R.id.activity_real_dynamic_detail_like_btn:
			// Ignores taps before the topic loads and while a like request is still running.
			if (topicItem != null && !isLiking) {
				likeTopic();
			}
			break;
		case R.id.activity_real_dynamic_detail_share_btn:
			if (topicItem != null) {
				showShareDialog();
			}
			break;
		case R.id.activity_real_dynamic_detail_comment_btn:
			showCommentDialog(0, "");
			break;
		case R.id.activity_real_dynamic_detail_delete:
			// Deletion asks for confirmation first: only the positive button calls deleteTopic,
			// and the negative button's listener does nothing.
			new AlertIsoDialog(context).builder().setTitle("提示")
					.setMsg("是否删除您发布的此条动态？")
					.setNegativeButton("取消", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					}).setPositiveButton("删除", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							deleteTopic();
						}
					}).show();
			break;
		case R.id.activity_real_dynamic_detail_comment_tab:
			showCommentTab(true);
			break;
		case R.id.activity_real_dynamic_detail_like_tab:
			showCommentTab(false);
			break;
		default:
			break;
		}
	}

	/** 评论列表里点了别人的评论：回复此人 */
	@Override
	public void replyPeople(RealDynamicReplyItem realDynamicReplyItem) {
		// A reply targets the replyer's id and names the person by real name on real-name topics
		// and by nickname on anonymous ones.
		showCommentDialog(realDynamicReplyItem.replyer.id, "回复"
				+ (type == 1 ? realDynamicReplyItem.replyer.name
						: realDynamicReplyItem.replyer.nikename));
	}

	/** 评论列表里删除了自己的评论 */
	@Override
	public void onDelete() {
		// Guards against a topic that has not loaded and against the count going below zero.
		if (topicItem != null && topicItem.replyAmount > 0) {
			topicItem.replyAmount -= 1;
			showComment();
		}
	}

	/** 评论列表加载完（isSliding 时）：滑到评论处 */
	@Override
	public void start() {
		// Clears the flag so the scroll request happens once, then scrolls until the tab row sits
		// at the top of the view.
		commentFragment.isSliding = false;
		scrollView.smoothScrollTo(0, tabLayout.getTop());
	}
}
