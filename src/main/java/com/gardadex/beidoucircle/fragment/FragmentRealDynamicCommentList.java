/*
 * Shows the comments on one topic, fetches them over HTTP and lets the logged-in user delete their
 * own comments. onCreateView reads the topic id and type from the arguments, inflates the view
 * once and keeps it across calls, and wires the list in initView. It calls firstData only when no
 * comments are cached. getCommentData posts the request, and its success handler passes the body
 * to initData, which parses it, moves the endId/headId paging cursors and pushes the shared
 * dynamicListReplyItemList into the adapter. The comment and delete listeners must be set before a
 * tap or a successful delete reaches them.
 */
package com.gardadex.beidoucircle.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gardadex.beidoucircle.AppApplication;
import com.gardadex.beidoucircle.R;
import com.gardadex.beidoucircle.adapter.ListViewRealDynamicCommentAdapter;
import com.gardadex.beidoucircle.bean.RealDynamicReplyItem;
import com.gardadex.beidoucircle.interfaces.OnCommentListener;
import com.gardadex.beidoucircle.interfaces.OnDeleteCommentListener;
import com.gardadex.beidoucircle.interfaces.OnStartSlidingListener;
import com.gardadex.beidoucircle.utils.Config;
import com.gardadex.beidoucircle.utils.ToastTools;
import com.gardadex.beidoucircle.utils.Tools;
import com.gardadex.beidoucircle.widget.AlertIsoDialog;
import com.gardadex.beidoucircle.widget.ScrollListView;
import com.gardadex.beidoucircle.widget.TextProgressDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.LinkedList;

import org.apache.http.Header;
import org.json.JSONObject;

public class FragmentRealDynamicCommentList extends Fragment {
	private final String TAG = "FragmentRealDynamicCommentList";
	private FragmentActivity context;
	private View rootView;
	/**
	 * Topic id from the "id" argument, sent as "topicId" in every list request.
	 */
	private long id;

	private ListViewRealDynamicCommentAdapter commentListAdapter;// 适配器
	private ScrollListView commentlistView;
	/**
	 * Single backing list shared by the adapter, the click handler (by index) and deleteMyReply
	 * (by position); it is mutated in place and handed to the adapter again after each change.
	 */
	private LinkedList<RealDynamicReplyItem> dynamicListReplyItemList = new LinkedList<RealDynamicReplyItem>();// 存放评论的列表
	private int pageSize = 100;
	/**
	 * Paging cursors taken from the last reply; both zero means the next request is a first page.
	 */
	private int endId = 0;// 结束ID
	private int headId = 0;// 开始ID
	/**
	 * Total from the first page's "totalSize"; it stays -1 until a first page succeeds, so the
	 * size check in initData cannot match before then.
	 */
	private int commentTotal = -1;
	private TextProgressDialog waitProgressDlg;

	private OnCommentListener onCommentListener;// 回复别人评论监听器
	private OnDeleteCommentListener onDeleteCommentListener;
	private OnStartSlidingListener onStartSlidingListener;
	
	/**
	 * Value 1 selects the real-topic endpoints for listing and deleting; any other value selects
	 * the anonymous ones.
	 */
	private int type = 0;
	private View noComment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		
		// The dialog is cancelled below once the view is ready (inflated, or kept from before),
		// before any data request has finished.
		waitProgressDlg = new TextProgressDialog(context, "正在加载中…");
		waitProgressDlg.show();

		getArgumentsData();
		// rootView survives view recreation, so it is inflated only once; a kept view is detached
		// from its old parent below so it can be returned again.
		if (rootView == null) {
			rootView = inflater.inflate(
					R.layout.fragment_real_dynamic_comment, container, false);
			
			waitProgressDlg.cancel();
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeAllViewsInLayout();
		}
		waitProgressDlg.cancel();

		initView();

		// Comments already held from an earlier view are shown again without a new request.
		if (dynamicListReplyItemList.size() == 0)
			firstData();

		return rootView;
	}

	private void initView() {
		if (noComment == null) {
			noComment = rootView
					.findViewById(R.id.fragment_real_dynamic_comment_no);
		}
		if (commentlistView == null) {
			commentlistView = (ScrollListView) rootView
					.findViewById(R.id.fragment_real_dynamic_comment_listView);
			// Load-more is off and no load listener is set, so comments arrive from the single
			// request made by firstData, of up to pageSize (100) items.
			commentlistView.setCanLoadMore(false);
			commentlistView.setCanRefresh(false);
			commentlistView.setAutoLoadMore(false);
			commentlistView.setMoveToFirstItemAfterRefresh(false);
			commentlistView.setDoRefreshOnUIChanged(false);
			commentlistView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int index, long id) {
							// Click positions run one ahead of the data list, so position 1 maps
							// to dynamicListReplyItemList[0].
							final int listPosition = index - 1;// 回复item位置
							final RealDynamicReplyItem dynamicReplyItem = dynamicListReplyItemList
									.get(index - 1);
							// Own comment, judged by matching the replyer id with the logged-in
							// user id (parseLong throws if that id is not numeric), gets a delete
							// prompt; any other comment goes to the reply listener.
							if (dynamicReplyItem.replyer.id == Long
									.parseLong(AppApplication.userId)) {
								new AlertIsoDialog(context)
										.builder()
										.setTitle("提示")
										.setMsg("是否删除您发布的此条评论？")
										.setNegativeButton("取消",
												new View.OnClickListener() {
													@Override
													public void onClick(View v) {
													}
												})
										.setPositiveButton(
												"删除",
												new View.OnClickListener() {

													@Override
													public void onClick(
															View v) {
														deleteMyReply(
																dynamicReplyItem.id,
																listPosition);
													}
												}).show();
							} else {
								onCommentListener
										.replyPeople(dynamicReplyItem);
							}
						}
					});
		}
		// The adapter is built once and keeps the type it was built with.
		if (commentListAdapter == null) {
			commentListAdapter = new ListViewRealDynamicCommentAdapter(context,type);
		}
		commentlistView.setAdapter(commentListAdapter);
		if (dynamicListReplyItemList != null) {
			commentListAdapter.changeData(dynamicListReplyItemList);
		}
	}

	/**
	 * Posts a delete for replyId to the endpoint chosen by type. Only when the server answers
	 * result 0 does it remove the entry at currentPosition, refresh the adapter and notify
	 * onDeleteCommentListener. A non-200 status does nothing.
	 */
	public void deleteMyReply(long replyId, final int currentPosition) {
		final AsyncHttpClient client = new AsyncHttpClient();
		String url ="";
		if (type==1) {
			url = Config.HOST_PORT + Config.DELETE_REPLY;
			
		}
		else {
			url=Config.HOST_PORT + Config.ANONYMOUS_DELETE_REPLY;
		}
		
		RequestParams params = Tools.getLoginRequsetParams();
		params.put("userId", AppApplication.userId);
		params.put("replyId", replyId);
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
						// Non-zero result codes are shown as a toast and leave the list unchanged.
						int resultCode = jsonObject.getInt("result");
						if (resultCode == 0) {
							dynamicListReplyItemList.remove(currentPosition);
							commentListAdapter
									.changeData(dynamicListReplyItemList);
							onDeleteCommentListener.onDelete();
						} else {
							ToastTools.showToast(context, resultCode);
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
				ToastTools.showToast(context, 5555);
				Log.i(TAG, "响应超时");
			}
		});
	}

	private void loadMoreData() {
		getCommentData();
	}

	/**
	 * Zeroing both cursors makes getCommentData clear the list and omit referId, so the next reply
	 * is treated as a first page.
	 */
	public void firstData() {
		endId = 0;
		headId = 0;
		getCommentData();
	}

	private void getArgumentsData() {
		Bundle bundle = this.getArguments();
		id = bundle.getLong("id");
		type = bundle.getInt("type");

	}

	/**
	 * Posts a list request for the topic. With both cursors set it asks for entries before endId
	 * (referType 2). For example, after a reply with endId 57 and headId 12 it sends referId 57.
	 * Otherwise it clears the list first. The reply is handled in initData only on status 200.
	 */
	private void getCommentData() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url ="";
		if (type==1) {
			url =Config.HOST_PORT + Config.REAL_DYNAMIC_REPLYLIST;
		}
		else {
			url = Config.HOST_PORT + Config.ANONYMOUS_DYNAMIC_REPLYLIST;
		}
		RequestParams params = Tools.getLoginRequsetParams();
		params.put("topicId", id);
		// Both cursors must be non-zero. If the server returns 0 for either one, the next call
		// starts over from the first page.
		if (endId != 0 && headId != 0) {
			params.put("referId", endId);
			params.put("referType", 2);// 2：结束ID之前的数据
		} else {
			dynamicListReplyItemList.clear();
		}
		params.put("pageSize", pageSize);
		Log.i(TAG, url + params.toString());
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if (statusCode == 200) {
					String resultString = new String(responseBody);

					initData(resultString);
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				error.printStackTrace();
				ToastTools.showToast(context, 5555);
				Log.i(TAG, "响应超时");
			}
		});
	}

	/**
	 * Parses a list reply. On result 0 it takes "list", reads totalSize only for a first page, and
	 * stores the new endId and headId. The parsed items are appended to the shared list, and then
	 * the adapter, load-more state and empty view are updated.
	 */
	private void initData(String str) {
		Log.i(TAG, str);
		Gson gson = new Gson();
		LinkedList<RealDynamicReplyItem> list = null;
		try {
			JSONObject jsonObject = new JSONObject(str);
			int resultCode = jsonObject.getInt("result");
			if (resultCode == 0) {
				str = jsonObject.get("list").toString();
				if (endId == 0 && headId == 0) {
					commentTotal = jsonObject.getInt("totalSize");
					dynamicListReplyItemList.clear();
				}
				endId = jsonObject.getInt("endId");
				headId = jsonObject.getInt("headId");
			} else {
				ToastTools.showToast(context, resultCode);
				Log.i("TAG", "返回数据出错");
				// Emptying str skips Gson parsing, but the adapter and the empty/list visibility
				// below still run with the current list.
				str = "";
			}

			if (str != null && !str.equals("")) {
				list = gson.fromJson(str,
						new TypeToken<LinkedList<RealDynamicReplyItem>>() {
						}.getType());
			}

			if (list != null) {
				dynamicListReplyItemList.addAll(list);
			}

			if (dynamicListReplyItemList != null) {
				commentListAdapter.changeData(dynamicListReplyItemList);
			}

			// Example: with totalSize 7, load-more is turned off once seven comments are held.
			if (dynamicListReplyItemList.size() == commentTotal) {
				commentlistView.setCanLoadMore(false);
			}

			// Exactly one of the empty-state view and the list is visible.
			noComment.setVisibility(dynamicListReplyItemList.size() == 0 ? View.VISIBLE
					: View.GONE);
			commentlistView
					.setVisibility(dynamicListReplyItemList.size() != 0 ? View.VISIBLE
							: View.GONE);
			commentlistView.onLoadMoreComplete();

			// isSliding is read after every successful parse, and start is called on the sliding
			// listener each time it is true.
			if (isSliding) {
				onStartSlidingListener.start();
			}
		} catch (Exception e) {
			Log.i("TAG", "解析出错");
			e.printStackTrace();
		}
	}

	// 回复别人评论监听器检查被设置方法
	public void setOnCommentListener(OnCommentListener onCommentListener) {
		this.onCommentListener = onCommentListener;
	}

	// 删除评论监听器设置方法
	public void setOnCommentDeleteListener(
			OnDeleteCommentListener onDeleteCommentListener) {
		this.onDeleteCommentListener = onDeleteCommentListener;
	}

	public void setOnStartSlidingListener(
			OnStartSlidingListener onStartSlidingListener) {
		this.onStartSlidingListener = onStartSlidingListener;
	}
	
	/**
	 * Set from outside. When true, initData calls onStartSlidingListener.start after loading, so
	 * that listener must be set first.
	 */
	public boolean isSliding = false;
}
