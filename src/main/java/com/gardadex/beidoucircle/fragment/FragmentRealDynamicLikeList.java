/*
 * Shows the users who liked one topic, loaded ten at a time as the list scrolls. onCreateView
 * reads the topic id, inflates the comment layout once and reuses it across calls, then requests
 * the first page only when no users are cached. Auto load-more on the list calls loadMoreData,
 * which goes to getLikeData. The request's success handler passes the body to initData, which
 * appends users to likeUserList, moves the endId/headId cursors and turns load-more off once the
 * count reaches totalSize.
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
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gardadex.beidoucircle.R;
import com.gardadex.beidoucircle.adapter.ListViewRealDynamicLikeAdapter;
import com.gardadex.beidoucircle.bean.UserItem;
import com.gardadex.beidoucircle.utils.Config;
import com.gardadex.beidoucircle.utils.ToastTools;
import com.gardadex.beidoucircle.utils.Tools;
import com.gardadex.beidoucircle.widget.Pull2RefreshListView;
import com.gardadex.beidoucircle.widget.ScrollListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.LinkedList;

import org.apache.http.Header;
import org.json.JSONObject;

public class FragmentRealDynamicLikeList extends Fragment{
	private final String TAG = "FragmentRealDynamicLikeList";
	
	private FragmentActivity context;
	private View rootView;
	private long id;
	
	private ListViewRealDynamicLikeAdapter likeListAdapter;//适配器
	private ScrollListView commentlistView;
	private LinkedList<UserItem> likeUserList = new LinkedList<UserItem>();//存放点赞用户的列表
	/**
	 * Users requested per page; it drives how many load-more rounds a topic needs.
	 */
	private int pageSize = 10;
	private int endId = 0;//结束ID
	private int headId = 0;//开始ID
	/**
	 * Stays -1 until a first page sets it from totalSize, so load-more stays on until then.
	 */
	private int likeTotal = -1;
	private View noComment;
	private TextView noLikeText;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		getArgumentsData();
		if (rootView == null) {
			// The comment fragment's layout is reused; its empty-state text is replaced in
			// initView.
			rootView = inflater.inflate(R.layout.fragment_real_dynamic_comment, container, false);
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeAllViewsInLayout();
		}
		
		initView();
		
		// Users already loaded are kept when the view is recreated.
		if (likeUserList.size() == 0)
			firstData();
		
		
		
		return rootView;
	}

	private void initView() {
		if (noComment == null) {
			noComment = rootView.findViewById(R.id.fragment_real_dynamic_comment_no);
		}
		if (commentlistView == null) {
			commentlistView = (ScrollListView) rootView.findViewById(R.id.fragment_real_dynamic_comment_listView);
			// Load-more with auto trigger means reaching the end of the list fetches the next
			// page.
			commentlistView.setCanLoadMore(true);
			commentlistView.setCanRefresh(false);
			commentlistView.setAutoLoadMore(true);
			commentlistView.setMoveToFirstItemAfterRefresh(false);				
			commentlistView.setDoRefreshOnUIChanged(false);
			commentlistView.setOnLoadListener(new Pull2RefreshListView.OnLoadMoreListener() {
				
				@Override
				public void onLoadMore() {
					loadMoreData();//加载更多数据
				}
			});

			commentlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				}
			});
		}
		if (likeListAdapter == null) {
			likeListAdapter = new ListViewRealDynamicLikeAdapter(context);
		}
		commentlistView.setAdapter(likeListAdapter);
		// The text is looked up and set on every initView call, including when the view is reused.
		noLikeText = (TextView) rootView.findViewById(R.id.fragment_real_dynamic_comment_no_text);
		noLikeText.setText("暂无记录，来赞一下吧");
	}
	
	private void loadMoreData() {
		getLikeData();
	}
	
	public void firstData() {
		endId = 0;
		headId = 0;
		getLikeData();
	}
	
	private void getArgumentsData() {
		Bundle bundle = this.getArguments();
		id = bundle.getLong("id");
	}
	
	/**
	 * Posts a like-list request. With both cursors non-zero it asks for users before endId
	 * (referType 2). Otherwise it clears likeUserList and asks for a first page.
	 */
	private void getLikeData() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Config.HOST_PORT + Config.LIKE_TOPICT_LIST;
		RequestParams params = Tools.getLoginRequsetParams();
		params.put("topicId", id);
		if (endId != 0 && headId != 0) {
			params.put("referId", endId);
			params.put("referType", 2);// 2：结束ID之前的数据
		} else {
			likeUserList.clear();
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
				Log.i(TAG, "响应超时");
				ToastTools.showToast(context, 5555);
				// Ending the load-more state here lets a later scroll try again after a failure.
				commentlistView.onLoadMoreComplete();
			}
		});
	}
	
	private void initData(String str) {
		Log.i("test", str);
		Gson gson = new Gson();
		LinkedList<UserItem> list = null;
		try {
			JSONObject jsonObject = new JSONObject(str);
			int resultCode = jsonObject.getInt("result");
			if (resultCode == 0) {
				str = jsonObject.get("list").toString();
				// totalSize is read and the list is cleared only for a first page, which prevents
				// a repeated first reply from duplicating users.
				if (endId == 0 && headId == 0) {
					likeTotal = jsonObject.getInt("totalSize");
					likeUserList.clear();
				}
				endId = jsonObject.getInt("endId");
				headId = jsonObject.getInt("headId");
			} else {
				ToastTools.showToast(context, resultCode);
				Log.i("TAG", "返回数据出错");
				str = "";
			}
			
			if (str != null && !str.equals("")) {
				list = gson.fromJson(str, new TypeToken<LinkedList<UserItem>>(){}.getType());
			}
			
			if (list != null) {
				likeUserList.addAll(list);
			}
			
			if (likeUserList != null) {
				likeListAdapter.changeData(likeUserList);
			}
			
			// Example: with totalSize 23, pages of 10, 10 and 3 leave 23 users, which matches, and
			// load-more is switched off.
			if (likeUserList.size() == likeTotal) {
				commentlistView.setCanLoadMore(false);
			}
			
			noComment.setVisibility(likeUserList.size() == 0 ? View.VISIBLE : View.GONE);
			commentlistView.setVisibility(likeUserList.size() != 0 ? View.VISIBLE : View.GONE);
			commentlistView.onLoadMoreComplete();
		} catch (Exception e) {
			Log.i("TAG", "解析出错");
			e.printStackTrace();
			// Load-more is still ended after a parse error, so the list does not stay in its
			// loading state.
			commentlistView.onLoadMoreComplete();
		}
	}
}
