/*
 * Shows a paged, pull-to-refresh list of real-name dynamic posts: the general feed, or one
 * author's posts when an "authorId" argument is supplied. onCreateView builds the views once and,
 * while the list is empty, either requests the first page over HTTP or, when offline, falls back
 * to a cached JSON copy. First load, refresh, load-more and a delete broadcast all go through
 * getRealDynamicData, and initData merges each response into dynamicListItemList before handing it
 * to the adapter. The adapter posts Messages to mHandler for comment, reply, like, share and copy
 * actions, which open dialog fragments or update one item in place. endId, headId, loadType and
 * currentOperation must be set before each request, and currentPosition ties a dialog's result
 * back to its row.
 */
package com.gardadex.beidoucircle.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gardadex.beidoucircle.AppApplication;
import com.gardadex.beidoucircle.R;
import com.gardadex.beidoucircle.UIHelper;
import com.gardadex.beidoucircle.activity.RealNoticeListActivity;
import com.gardadex.beidoucircle.adapter.ListViewRealDynamicAdapter;
import com.gardadex.beidoucircle.bean.RealDynamicItem;
import com.gardadex.beidoucircle.bean.RealDynamicItem.LastPraise;
import com.gardadex.beidoucircle.bean.RealDynamicItem.LastReplies;
import com.gardadex.beidoucircle.interfaces.OnDialogDismissListener;
import com.gardadex.beidoucircle.utils.ACache;
import com.gardadex.beidoucircle.utils.Config;
import com.gardadex.beidoucircle.utils.FileTools;
import com.gardadex.beidoucircle.utils.ToastTools;
import com.gardadex.beidoucircle.utils.Tools;
import com.gardadex.beidoucircle.widget.AlertIsoDialog;
import com.gardadex.beidoucircle.widget.Pull2RefreshListView;
import com.gardadex.beidoucircle.widget.Pull2RefreshListView.OnLoadMoreListener;
import com.gardadex.beidoucircle.widget.Pull2RefreshListView.OnRefreshListener;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

@SuppressLint({ "HandlerLeak", "ShowToast" })
public class FragmentRealDynamicList extends Fragment implements OnClickListener {
	// Monitor held while a LIKE message updates one item's praise count and praise list.
	private Object likeLock = new Object();
	// Kept across onCreateView calls, so a recreated view reuses the same inflated tree and the
	// rows already loaded.
	private View rootView;
	private final String TAG = "FragmentRealDynamicList";

	private Context context;
	private ListViewRealDynamicAdapter dynamicListAdapter;
	private Pull2RefreshListView dynamiclistView;
	// The one list the adapter displays. Loads, cache reads and per-item patches all change it,
	// and row positions sent by the adapter index into it.
	private LinkedList<RealDynamicItem> dynamicListItemList = new LinkedList<RealDynamicItem>();
	private View loadingLayout;
	private TextView loadingText;
	private ImageView loadingImage;
	private AnimationDrawable animationDrawable;
	// Taken from each successful response. It is sent as referId only when both ids are non-zero
	// and the request is a load-more.
	private int endId = 0;// 当前列表的末尾ID
	private int headId = 0;// 当前列表的头部ID
	private int pageSize = 10;// Page loading number
	private int dynamicTotal;// 话题的总数
	// Only value 2 makes initData append the page. Any other value replaces the list.
	private int loadType = 0;// 0:表示第一次加载数据；1：表示刷新数据；2：表示加载更多数据
	// Set to REFRESH_DATA_FINISH or LOAD_DATA_FINISH before each request, so cancelLoadTips knows
	// which list-view indicator to complete.
	private int currentOperation;
	// The current* fields, replyId and commentHint hold the context of the dialog being handled,
	// because dialog callbacks run later and read them at that time.
	private long currentTopicId = 0;
	private long currentByReplyID = 0;
	private int currentPosition = 0;
	private long replyId = 0;
	private String commentHint = "";
	private long authorId = 0;// 指定作者的动态列表，默认为0,表示实名动态列表
	// True when the listed author is the logged-in user. It is passed to the adapter.
	private boolean isMine = false;
	// JSON of the whole list, stored under key "rl". Only the general feed (authorId 0) writes it,
	// and only the general feed reads it when offline.
	private String rlCache = "";
	private LinkedList<RealDynamicItem> cacheList = new LinkedList<RealDynamicItem>();
	private ACache aCache;
	private View noNet;
	private View noTopic;
	private View hasNewRelative;
	private TextView noticeNumber;
	private TextView noTopicText;

	private IntentFilter filter;
	private IntentFilter filterFresh;

	// 10 and 11 only mark which operation is in progress. 12–16 are public so the adapter can send
	// them as Message.what to mHandler.
	private static final int LOAD_DATA_FINISH = 10;
	private static final int REFRESH_DATA_FINISH = 11;
	public static final int SHOW_COMMENT_BOTTOM = 12;
	public static final int SHOW_COMMENT_BOTTOM_REPLY_OTHER = 13;
	public static final int LIKE = 14;
	public static final int SHARE = 15;
	public static final int COPY = 16;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
					 Bundle savedInstanceState) {
		// Inflate only once. Later calls return the same rootView.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_real_dynamic,
							container, false);
		}
		// A reused rootView may still be attached to the previous container. Clearing that parent
		// detaches it, so returning it again does not fail with "child already has a parent".
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeAllViewsInLayout();
		}
		// context must be set before registerNoticeReceiver and initView, which both use it.
		context = getActivity();
		getArgumentsData();
		registerNoticeReceiver();
		initView();
		// Loading starts only when the list is empty, so a recreated view with existing rows keeps
		// them without a new request.
		if (dynamicListItemList.size() == 0) {
			loadingVisibility();
			// 检查网络在
			if (Tools.isConnected(context)) {
				firstData();
			} else {
				loadingGone();
				// Only the general feed has a cache. An author's list shows the no-network view
				// instead.
				if (authorId == 0) {
					getCacheData();
				} else {
					noNet.setVisibility(View.VISIBLE);
				}
			}
		}

		return rootView;
	}
	private void registerNoticeReceiver(){
		// Each filter is created once, so each receiver is registered once per fragment instance
		// even though onCreateView can run many times. onDestroy unregisters both.
		if (filter == null) {
			// 获取推送通知
			filter = new IntentFilter();
			filter.addAction(Config.NOTICE_SERVICE_REAL);
			context.registerReceiver(mReceiver, filter);
		}
		if (filterFresh==null){
			filterFresh = new IntentFilter();
			filterFresh.addAction("DELETE_REALSE_RECEIVER");
			context.registerReceiver(deleteRealseReceiver, filterFresh);
		}
	}
	private void getArgumentsData() {
		// If getArguments() is null, the exception leaves authorId at 0, which means the general
		// feed. If the user id cannot be parsed, authorId is already set but isMine stays false.
		try {
			authorId = getArguments().getLong("authorId", 0L);
			isMine = authorId == Long.parseLong(AppApplication.userId);
			Log.i(TAG, "当前是他人动态列表");
		} catch (Exception e) {
			e.printStackTrace();
			Log.i(TAG, "当前是实名动态列表");
		}
	}

	private void initView() {
		// Each view is looked up only while its field is null, so repeated onCreateView calls bind
		// listeners once.
		if (aCache == null) {
			aCache = ACache.get(FileTools.getDefaultSavePath());
		}
		if (noNet == null) {
			noNet = rootView.findViewById(R.id.fragment_real_dynamic_no_net);
			noNet.setOnClickListener(this);
		}
		if (hasNewRelative == null) {
			hasNewRelative = rootView
							.findViewById(R.id.fragment_real_dynamic_has_new_dynamic_relativelayout);
		}
		hasNewRelative.setVisibility(View.GONE);
		hasNewRelative.setOnClickListener(this);
		if (noticeNumber == null) {
			noticeNumber = (TextView) rootView
							.findViewById(R.id.fragment_real_dynamic_has_new_dynamic_number);
		}
		// Overrides the GONE set above. The new-post banner shows only for the general feed when
		// AppApplication.smdtAmount is non-zero, and that amount is shown as the count.
		hasNewRelative.setVisibility((authorId == 0 && AppApplication.smdtAmount != 0) ? View.VISIBLE
						: View.GONE);
		noticeNumber.setText(Integer.toString(AppApplication.smdtAmount));

		if (noTopic == null) {
			noTopic = rootView.findViewById(R.id.fragment_real_dynamic_no_topic);
		}
		noTopic.setVisibility(View.GONE);
		if (noTopicText == null) {
			noTopicText = (TextView) rootView
							.findViewById(R.id.fragment_real_dynamic_no_topic_text);
		}
		if (dynamiclistView == null) {
			dynamiclistView = (Pull2RefreshListView) rootView
							.findViewById(R.id.fragment_real_dynamic_listView);
			dynamiclistView.setCanLoadMore(true);
			dynamiclistView.setCanRefresh(true);
			dynamiclistView.setAutoLoadMore(true);
			dynamiclistView.setMoveToFirstItemAfterRefresh(true);
			dynamiclistView.setDoRefreshOnUIChanged(false);
			dynamiclistView.setOnRefreshListener(new OnRefreshListener() {


						@Override
						public void onRefresh() {
							// Re-enabled on refresh because getCacheData or a complete list may
							// have turned load-more off.
							dynamiclistView.setCanLoadMore(true);
							if (Tools.isConnected(context)) {
								reLoadData();
							} else {
								dynamiclistView.onRefreshComplete();
								UIHelper.showToast(context, "请查看网络！");
							}
						}

			});

			dynamiclistView.setOnLoadListener(new OnLoadMoreListener() {


						@Override
						public void onLoadMore() {
							loadMoreData();
						}
			});
		}
		if (dynamicListAdapter == null) {
			// The adapter receives the per-image width, mHandler for row actions, isMine and the
			// screen height.
			dynamicListAdapter = new ListViewRealDynamicAdapter(context,
							measureScreen(), mHandler,isMine,measureScreenHeigth());
		}
		// Rebinds the adapter to the list view and pushes the current rows, so a recreated view
		// shows data that was already loaded.
		dynamiclistView.setAdapter(dynamicListAdapter);
		if (dynamicListItemList != null) {
			dynamicListAdapter.changeData(dynamicListItemList);
		}
		initLoadLayout();
	}

	/**
	 * 初始化数据列表加载的状态
	 */
	private void initLoadLayout() {
		// The fields are filled once. The animation is started here and again by
		// loadingVisibility.
		if (loadingLayout == null)
			loadingLayout = (View) rootView
							.findViewById(R.id.fragment_real_dynamic_loading);
		if (loadingText == null)
			loadingText = (TextView) loadingLayout
							.findViewById(R.id.common_loading_text);

		if (loadingImage == null)
			loadingImage = (ImageView) loadingLayout
							.findViewById(R.id.common_loading_image);
		if (animationDrawable == null) {
			animationDrawable = (AnimationDrawable) loadingImage.getDrawable();
			animationDrawable.start();
		}
	}

	/**
	 * 显示正在加载数据的提示文本
	 */
	public void loadingVisibility() {
		loadingLayout.setVisibility(View.VISIBLE);
		animationDrawable.start();
	}

	/**
	 * 不显示正在加载数据的提示文本
	 */
	public void loadingGone() {
		loadingLayout.setVisibility(View.GONE);
		animationDrawable.stop();
	}

	private void getCacheData() {
		Gson gson = new Gson();
		// A missing "rl" entry leaves rlCache as it was. Nothing is parsed while it is empty.
		if (aCache.getAsString("rl") != null) {
			rlCache = aCache.getAsString("rl");
		}
		if (!rlCache.equals("")) {
			cacheList = gson.fromJson(rlCache,
							new TypeToken<LinkedList<RealDynamicItem>>() {
							}.getType());
		}
		// Cached rows are shown with load-more turned off, so no paging starts from offline data.
		// An empty cache shows the no-network view.
		if (cacheList.size() > 0) {
			dynamicListItemList.addAll(cacheList);
			dynamicListAdapter.changeData(dynamicListItemList);
			dynamiclistView.setCanLoadMore(false);
			noNet.setVisibility(View.GONE);
		} else {
			noNet.setVisibility(View.VISIBLE);
		}

	}

	// Width of one of three columns after 110 dp of padding. Example: 1080 px wide at density 3
	// gives padd = (int)(330 + 0.5) = 330, so (1080 − 330) / 3 = 250.
	private int measureScreen() {

		DisplayMetrics dm = new DisplayMetrics();

		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

		float density = dm.density;

		int padd = (int) (110 * density + 0.5f);

		int screenW = dm.widthPixels;

		return (screenW - padd) / 3;
	}

	private int measureScreenHeigth() {

		DisplayMetrics dm = new DisplayMetrics();

		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	private void reLoadData() {
		// A refresh keeps endId and headId, but loadType 1 sends no referId, and initData then
		// replaces the list with the newest page.
		currentOperation = REFRESH_DATA_FINISH;
		loadType = 1;
		getRealDynamicData();
	}

	private void loadMoreData() {
		// Sends referId only when both ids are non-zero. Otherwise the server gets a plain
		// first-page request, which initData treats as a replacement.
		currentOperation = LOAD_DATA_FINISH;
		loadType = 2;
		getRealDynamicData();
	}

	private void firstData() {
		// Clearing both ids makes initData replace the list whatever the response ids turn out to
		// be.
		currentOperation = REFRESH_DATA_FINISH;
		endId = 0;
		headId = 0;
		loadType = 0;
		getRealDynamicData();
	}

	/**
	 * 删除自己的评论
	 */
	private void deleteMyReply(final long replyId_, final int position) {
		// On result 0, removes the reply whose id matches (the last match, if there are several)
		// from the item at the given position, decrements replyAmount and redraws. Other result
		// codes only show a toast for that code. Network failures show toast code 5555.
		AsyncHttpClient client = new AsyncHttpClient();

		String url = Config.HOST_PORT + Config.DELETE_REPLY;
		RequestParams params = Tools.getLoginRequsetParams();
		params.put("userId", AppApplication.userId);
		params.put("replyId", replyId_);
		Log.i(TAG, url + params.toString());

		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
				if (statusCode == 200) {
					String resultString = new String(responseBody);
					Log.i(TAG, resultString);
					//deal the data
					try {
						JSONObject jsonObject = new JSONObject(resultString);
						if (jsonObject.getInt("result") == 0) {
							// position was captured when the dialog opened, so it must still index
							// the same row in dynamicListItemList.
							RealDynamicItem realDynamicItem = dynamicListItemList
											.get(position);
							LinkedList<LastReplies> lastReplies = realDynamicItem.lastReplies;
							LastReplies deleteReply = null;
							if (lastReplies!=null) {
								for (LastReplies replyItem : lastReplies) {
									if (replyItem.id == replyId_) {
										deleteReply = replyItem;
									}
								}
								lastReplies.remove(deleteReply);
							}
					realDynamicItem.lastReplies = lastReplies;
					realDynamicItem.replyAmount-=1;
					dynamicListItemList.set(position, realDynamicItem);
					dynamicListAdapter.changeData(dynamicListItemList);
					} else {
					int code = jsonObject.getInt("result");
					ToastTools.showToast(context, code);
					Log.i("TAG", "返回数据出错");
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

	private void getRealDynamicData() {
		AsyncHttpClient client = new AsyncHttpClient();

		String url = Config.HOST_PORT + Config.REAL_DYNAMIC_LIST;
		RequestParams params = Tools.getLoginRequsetParams();
		// Example: on a load-more after a page with endId 120 and headId 130, the request carries
		// referId=120 and referType=2.
		if (endId != 0 && headId != 0 && loadType == 2) {
			params.put("referId", endId);
			params.put("referType", 2);
		}
		// 指定作者的实名动态列表
		if (authorId != 0) {
			params.put("authorId", authorId);
		}
		params.put("userId", AppApplication.userId);
		params.put("pageSize", pageSize);
		Log.i(TAG, url + params.toString());

		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
				// Only status 200 is parsed. initData hides the loading indicators itself.
				if (statusCode == 200) {
					String resultString = new String(responseBody);
					initData(resultString);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
				error.printStackTrace();
				Log.i(TAG, "响应超时");
				ToastTools.showToast(context, 5555);
				// Completes the active indicator so the list does not stay stuck in a loading
				// state.
				cancelLoadTips();
			}
		});

	}

	/**
	 * 处理返回的话题数据
	 */
	@SuppressLint("DefaultLocale")
	private void initData(String json) {
		// On result 0, stores the total and both ids and takes the "list" array. Any other result
		// shows a toast for the code and parses nothing, but the empty-state check and
		// cancelLoadTips still run.
		Log.i(TAG, json);
		Gson gson = new Gson();
		LinkedList<RealDynamicItem> resultList = null;
		try {
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject.getInt("result") == 0) {
				// 设置总数
				dynamicTotal = jsonObject.getInt("totalSize");
				endId = jsonObject.getInt("endId");
				headId = jsonObject.getInt("headId");
				json = jsonObject.get("list").toString();
				noNet.setVisibility(View.GONE);
			} else {
				int code = jsonObject.getInt("result");
				ToastTools.showToast(context, code);
				Log.i("TAG", "返回数据出错");
				json = "";
			}
			if (json != null && !json.equals("")) {
				resultList = gson
								.fromJson(
												json,
												new TypeToken<LinkedList<RealDynamicItem>>() {
												}.getType());
			}
			if (resultList != null) {
				// Both ids here come from the response just parsed. If both are 0, the page always
				// replaces the list.
				if (endId == 0 && headId == 0) {
					dynamicListItemList.clear();
					dynamicListItemList.addAll(resultList);
				} else {
					// Only load-more appends. A first load or a refresh with non-zero ids replaces
					// the list.
					if (loadType == 2) {
						dynamicListItemList.addAll(resultList);
					} else {
						dynamicListItemList.clear();
						dynamicListItemList.addAll(resultList);
					}
				}
				if (authorId == 0) {
					// The whole accumulated list is serialized, so the offline cache holds every
					// page loaded so far, not just the last one.
					rlCache = gson
									.toJson(dynamicListItemList,
													new TypeToken<LinkedList<RealDynamicItem>>() {
													}.getType());
					aCache.put("rl", rlCache);
				}

			}
			// Shows the empty view. A special prompt appears only when the listed author is the
			// current user.
			if (dynamicListItemList == null || dynamicListItemList.size() == 0) {
				noTopic.setVisibility(View.VISIBLE);
				if (authorId != 0) {
					if (authorId == Long.parseLong(AppApplication.userId)) {
						noTopicText.setText("您还没有发布动态，快去发布吧");
					}
				}
			} else {
				noTopic.setVisibility(View.GONE);
			}
			if (dynamicListItemList != null)
				dynamicListAdapter.changeData(dynamicListItemList);
			cancelLoadTips();
		} catch (Exception e) {
			Log.i("TAG", "解析出错");
			e.printStackTrace();
			ToastTools.showToast(context, 5555);
			cancelLoadTips();
		}
	}

	// Load-more is on while the list is short of the server total (also after a refresh by
	// broadcast) and off once the list size equals it. Then whichever of the load-more footer or
	// the refresh header started the request is completed.
	public void cancelLoadTips() {
		dynamiclistView.setCanLoadMore(dynamicListItemList.size() != dynamicTotal);

		if (currentOperation == LOAD_DATA_FINISH) {
			dynamiclistView.onLoadMoreComplete();
		}
		if (currentOperation == REFRESH_DATA_FINISH) {
			dynamiclistView.onRefreshComplete();
		}

		// Also hides the full-screen overlay shown during the first load.
		loadingGone();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Unregisters both receivers with the Activity context saved in onCreateView, matching the
		// single registration made there.
		super.onDestroy();
		if (mReceiver != null) {
			context.unregisterReceiver(mReceiver);
		}
		if (deleteRealseReceiver!=null){
			context.unregisterReceiver(deleteRealseReceiver);
		}

	}

	// Receives row actions from the adapter. Each message builds a comment dialog and a fragment
	// transaction, even for cases that do not use them. Comment results go to dealCommentData,
	// which uses currentPosition.
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			final DialogFragmentSendComment replyComment = new DialogFragmentSendComment();
			replyComment.setDismissListener(new OnDialogDismissListener() {

				@Override
				public void returnResult(String result) {
					dealCommentData(result);
				}
			});
			FragmentTransaction ft = getActivity().getSupportFragmentManager()
							.beginTransaction();
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			switch (msg.what) {
				// A new comment on the topic opens the comment dialog with empty content.
				case SHOW_COMMENT_BOTTOM:
					Bundle data = msg.getData();
					currentTopicId = data.getLong("topicId");
					currentPosition = data.getInt("position");
					Bundle putData = new Bundle();
					putData.putLong("topicId", currentTopicId);
					putData.putString("content", "");
					replyComment.setArguments(putData);
					replyComment.show(ft, "Reply");
					break;
				case SHOW_COMMENT_BOTTOM_REPLY_OTHER:
					Bundle dataReply = msg.getData();
					commentHint = dataReply.getString("content");
					currentPosition = dataReply.getInt("position");
					currentByReplyID = dataReply.getLong("byReplyerId");
					replyId = dataReply.getLong("replyId");
					// The topic id is taken from the row itself, not from the message.
					RealDynamicItem realDynamicItem = dynamicListItemList
									.get(currentPosition);
					currentTopicId = realDynamicItem.id;
					// Tapping your own reply offers deletion. Any other reply opens a reply dialog
					// aimed at that replier, with the content hint prefilled.
					if (currentByReplyID == Long.parseLong(AppApplication.userId)) {
						new AlertIsoDialog(context)
										.builder()
										.setTitle("提示")
										.setMsg("是否删除您发布的此条评论？")
										.setNegativeButton("取消",
														new OnClickListener() {

															@Override
															public void onClick(View v) {

															}
														})
										.setPositiveButton("删除",
														new OnClickListener() {

															@Override
															public void onClick(
																			View v) {
																// Reads replyId and currentPosition when the button
																// is tapped, so a later message that changes them
																// would change what gets deleted.
																deleteMyReply(replyId,
																				currentPosition);
															}
														}).show();
					} else {
						Bundle putDataReply = new Bundle();
						putDataReply.putLong("topicId", currentTopicId);
						putDataReply.putLong("byReplyerId", currentByReplyID);
						putDataReply.putString("content", commentHint);
						replyComment.setArguments(putDataReply);
						replyComment.show(ft, "ReplyOther");
					}

					break;
				case SHARE:
					Bundle dataShare = msg.getData();
					currentPosition = dataShare.getInt("position");
					DialogFragmentShare shareFragment = new DialogFragmentShare();
					shareFragment.setDismissListener(new OnDialogDismissListener() {

						@SuppressLint("DefaultLocale")
						@Override
						public void returnResult(String result) {
							// Runs when the share dialog reports back. It bumps shareAmount on the
							// row currentPosition points to at that moment.
							RealDynamicItem shareItem = dynamicListItemList.get(currentPosition);
							shareItem.shareAmount++;
							dynamicListItemList.set(currentPosition,
											shareItem);
							dynamicListAdapter.changeData(dynamicListItemList);

						}
					});
					RealDynamicItem realDynamicItemShare = dynamicListItemList.get(currentPosition);
					String shareTitle ="";
					// With empty content, the title is the user's name, company and position
					// followed by an ellipsis and a prompt to view details. Otherwise the content
					// follows the name.
					if (dynamicListItemList.get(currentPosition).content.equals("")) {
						shareTitle =  realDynamicItemShare.user.name+ "("
								+realDynamicItemShare.user.company+" "+realDynamicItemShare.user.position+")"+ "说：..."
								+ "点击查看详情";
					}else {
						shareTitle =  realDynamicItemShare.user.name + "("
								+realDynamicItemShare.user.company+" "+realDynamicItemShare.user.position+")"+  "说："
								+ dynamicListItemList.get(currentPosition).content;
					}
					Bundle shareData = new Bundle();
					shareData.putInt("type", 1);
					shareData.putInt("position", currentPosition);
					shareData.putLong("topicId", realDynamicItemShare.id);
					shareData.putString("content", shareTitle);
					shareFragment.setArguments(shareData);
					shareFragment.show(ft,
									"share");
					break;
				case LIKE:
					Bundle datalike = msg.getData();
					String praiseJson = datalike.getString("content");
					currentPosition = datalike.getInt("position");
					int praiseFlag = datalike.getInt("praiseFlag");
					synchronized (likeLock) {
						Gson gsonLike = new Gson();
						LastPraise retureLastPraise = null;
						if (!praiseJson.equals("")) {
							retureLastPraise = gsonLike.fromJson(
											praiseJson, LastPraise.class);
						}

						RealDynamicItem realDynamicItemLike = dynamicListItemList
										.get(currentPosition);
						LinkedList<LastPraise> lastPraises = realDynamicItemLike.lastPraises;
						// praiseFlag 0 adds a like: praiseAmount +1, and the parsed LastPraise is
						// appended only if the list holds at most 5 entries. Any other flag
						// subtracts 1 and removes the praise only if the list holds at most 6.
						// Example: with 5 praises, a like makes 6, and an unlike at 6 tries the
						// removal.
						if (praiseFlag == 0) {
							realDynamicItemLike.praiseAmount += 1;
							if (lastPraises.size() <= 5 && retureLastPraise != null) {
								lastPraises.add(retureLastPraise);
							}
						} else {
							realDynamicItemLike.praiseAmount -= 1;
							if (lastPraises.size() <= 6 && retureLastPraise != null) {
								lastPraises.remove(retureLastPraise);
							}
						}

						dynamicListItemList.set(currentPosition,
										realDynamicItemLike);
						dynamicListAdapter.changeData(dynamicListItemList);
					}
					break;
				case COPY:
					// Only forwards the text to the copy dialog.
					Bundle dataCopy = msg.getData();
					String copyContent = dataCopy.getString("content");
					DialogFragmentCopy copyFragment = new DialogFragmentCopy();
					Bundle copyData = new Bundle();
					copyData.putString("content", copyContent);
					copyFragment.setArguments(copyData);
					copyFragment.show(ft,
									"copy");
					break;
				default:
					break;
			}

			super.handleMessage(msg);
		}

	};
	// Parses the JSON the comment dialog returns. On result 0, the "reply" object is added to the
	// row at currentPosition.
	private void dealCommentData(String resultString) {
		Gson gson = new Gson();
		String json = "";
		LastReplies newReply = null;
		try {
			JSONObject jsonObject = new JSONObject(resultString);
			if (jsonObject.getInt("result") == 0) {
				json = jsonObject.get("reply").toString();
			} else {
				int code = jsonObject.getInt("result");
				ToastTools.showToast(context, code);
				Log.i("TAG", "返回数据出错");
			}
			if (json != null && !json.equals("")) {
				newReply = gson.fromJson(json, LastReplies.class);
			}
			if (newReply != null) {
				RealDynamicItem realDynamicItem = dynamicListItemList
								.get(currentPosition);
				LinkedList<LastReplies> lastReplies = realDynamicItem.lastReplies;
							// Keeps at most five previewed replies: at 5, the newest replaces slot
							// 4. Example: with 5 shown and replyAmount 12, it stays at 5 shown and
							// replyAmount becomes 13.
							if (lastReplies.size()==5){
								lastReplies.set(4,newReply);
							}else {
								lastReplies.add(newReply);
							}
				realDynamicItem.lastReplies = lastReplies;
				realDynamicItem.replyAmount+=1;
				dynamicListItemList.set(currentPosition, realDynamicItem);
				dynamicListAdapter.changeData(dynamicListItemList);
			}
		} catch (Exception e) {
			Log.i("TAG", "解析出错");
			e.printStackTrace();
		}
	}
	/**
	 * 新实名动态通知的广播接收器
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The banner appears only for the general feed. The count comes from the "amount"
			// extra, defaulting to 0.
			if (Config.NOTICE_SERVICE_REAL.equals(intent.getAction())) {
				// update ui
				hasNewRelative.setVisibility(authorId==0?View.VISIBLE:View.GONE);
				int amount = intent.getIntExtra("amount", 0);
				noticeNumber.setText(Integer.toString(amount));
			}

		}
	};
	/**
	 * 删除发布成功后收到的广播推送
	 */
	BroadcastReceiver deleteRealseReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG,"接收到删除发布实名动态通知");
			// Reloads from the first page without the loading overlay. Because firstData sets
			// REFRESH_DATA_FINISH, cancelLoadTips then completes the refresh header.
			if ("DELETE_REALSE_RECEIVER".equals(intent.getAction())) {
				// 刷新
				firstData();
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.fragment_real_dynamic_no_net:
				// Tapping the no-network view retries only when nothing is shown, including cached
				// rows.
				if (dynamicListItemList.size()==0){
					firstData();
				}
				break;
			case R.id.fragment_real_dynamic_has_new_dynamic_relativelayout:
				// Hides the banner and opens the notice list with type "1".
				hasNewRelative.setVisibility(View.GONE);
				Map<String, String> keyName = new HashMap<String, String>();
				keyName.put("type", "1");
				UIHelper.showNewActivity(context, RealNoticeListActivity.class,
								keyName, R.anim.activity_left_in,
								R.anim.activity_right_out);
				break;

			default:
				break;
		}
	}
}
