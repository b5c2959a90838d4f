/*
 * Shows a list of notices in one of two modes, chosen by the "type" string extra. In mode 1 it
 * posts a request for unread notices and shows the returned page; any other value shows the
 * history cached as JSON under the "rnl" key. In mode 1 each fetched page is put in front of the
 * cached history and written back, so the cache holds every notice seen, newest first. Tapping a
 * row first asks the server whether its topic still exists and only then opens the detail screen.
 * The title bar button wipes both the shown list and the cache.
 */
package com.gardadex.beidoucircle.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gardadex.beidoucircle.AppApplication;
import com.gardadex.beidoucircle.R;
import com.gardadex.beidoucircle.UIHelper;
import com.gardadex.beidoucircle.adapter.ListViewRealNoticeAdapter;
import com.gardadex.beidoucircle.bean.NoticeItem;
import com.gardadex.beidoucircle.utils.ACache;
import com.gardadex.beidoucircle.utils.Config;
import com.gardadex.beidoucircle.utils.FileTools;
import com.gardadex.beidoucircle.utils.ToastTools;
import com.gardadex.beidoucircle.utils.Tools;
import com.gardadex.beidoucircle.widget.ScrollListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实时动态通知列表
 */
public class RealNoticeListActivity extends BaseActivity implements
	View.OnClickListener {

	public static final int REQUEST_CODE_GETIMAGE_BYSDCARD = 0;

	private final String TAG = "RealNoticeListActivity";
	private Context context;

	private TextView title,release, lookAll, hasShow, noHas;
	private ScrollListView listView;
	private ListViewRealNoticeAdapter realNoticeAdapter;

	// 当前已显示通知列表
	private LinkedList<NoticeItem> noticeItems = new LinkedList<NoticeItem>();
	/**
	 * Sent as the pageSize parameter; onCreate calls getNoticeData once, so one page is requested
	 * each time the screen opens.
	 */
	private int pageSize = 50;

	private ACache aCache;

	// 缓存列表的JSON
	private String rnlCache = "";

	// 通知列表页面类型，1时请求新通知，否则读取缓存
	private int type = 2;
	/**
	 * Starts empty so the size checks work when nothing is cached, and is replaced by a new list
	 * each time the cached JSON is parsed.
	 */
	private LinkedList<NoticeItem> cacheList = new LinkedList<NoticeItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_real_notice_list);
		context = this;
		aCache = ACache.get(FileTools.getDefaultSavePath());

		// Must run before initView, which reads type to decide whether the look-all button is
		// visible, and before the mode branch below.
		getIntentData();

		initView();

		// getCacheData uses the adapter and the empty-state views, so both branches must come
		// after initView.
		if (type == 1) {
			getNoticeData();
		} else {
			getCacheData();
		}
	}

	/**
	 * 得到跳转Intent数据
	 */
	private void getIntentData() {
		Intent intent = getIntent();
		// Requires the extras bundle to hold "type" as a numeric string; a missing bundle or a
		// value such as "abc" throws here.
		type = Integer.parseInt(intent.getExtras().getString("type"));
	}

	/**
	 * 初始化缓存列表
	 */
	private void getCacheData() {
		Gson gson = new Gson();

		// A null lookup leaves rnlCache at "", which skips parsing and leaves cacheList empty, so
		// the no-notices text is shown.
		if (aCache.getAsString("rnl") != null) {
			rnlCache = aCache.getAsString("rnl");
		}

		if (!rnlCache.equals("")) {
			cacheList = gson.fromJson(rnlCache,
					new TypeToken<LinkedList<NoticeItem>>() {
					}.getType());
		}

		if (cacheList.size() > 0) {
			realNoticeAdapter.changeData(cacheList);
		}

		// Exactly one of the two labels is visible: the no-notices text for an empty cache, the
		// shown-all label otherwise.
		noHas.setVisibility(cacheList.size() == 0 ? View.VISIBLE : View.GONE);
		hasShow.setVisibility(cacheList.size() == 0 ? View.GONE : View.VISIBLE);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		title=(TextView) findViewById(R.id.title_release_dynamic_title);
		title.setText("通知列表");
		
		release = (TextView) findViewById(R.id.title_release_dynamic_release);
		release.setText("清空");
		release.setOnClickListener(this);

		listView = (ScrollListView) findViewById(R.id.activity_real_notice_list_listview);
		realNoticeAdapter = new ListViewRealNoticeAdapter(context, 1);
		listView.setAdapter(realNoticeAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NoticeItem item;
				// Rows come from the list that matches the mode, and positions here are one above
				// the list index, so position 1 maps to element 0.
				if (type == 1) {
					item = noticeItems.get(position - 1);
				} else {
					item = cacheList.get(position - 1);
				}
				checkTopic(item.topicId);
			}
		});
		
		lookAll = (TextView) findViewById(R.id.activity_real_notice_look_all);
		lookAll.setOnClickListener(this);
		// Look-all is needed only in fetch mode, where the view starts with just the new page and
		// the full history can still be revealed.
		lookAll.setVisibility(type == 1 ? View.VISIBLE : View.GONE);

		hasShow = (TextView) findViewById(R.id.activity_real_notice_has_show);
		hasShow.setOnClickListener(this);

		noHas = (TextView) findViewById(R.id.activity_real_notice_no_has);
	}

	/**
	 * 请求通知数据
	 */
	private void getNoticeData() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Config.HOST_PORT + Config.NOTICE;
		// Starts from the login parameters and adds the user id, the page size and readFlag 0.
		RequestParams params = Tools.getLoginRequsetParams();
		params.put("userId", AppApplication.userId);
		params.put("pageSize", pageSize);
		params.put("readFlag", 0);

		Log.i(TAG, url + params.toString());

		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				
				// A success callback with any status other than 200 is ignored and leaves the list
				// empty.
				if (statusCode == 200) {
					
					initData(new String(responseBody));
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				
				error.printStackTrace();
				// 当作失败的答复处理：提示，并读出缓存的通知供“查看所有”
				initData("{\"result\":5555}");
				Log.i(TAG, "响应超时");
				
			}
		});
	}

	/**
	 * 初始化通知列表
	 */
	private void initData(String json) {
		Log.i(TAG, json);
	
		Gson gson = new Gson();

		// Re-reads the cache so the merge below uses the stored history rather than anything
		// loaded earlier.
		if (aCache.getAsString("rnl") != null) {
			rnlCache = aCache.getAsString("rnl");
		}

		LinkedList<NoticeItem> resultList = null;

		try {
			JSONObject jsonObject = new JSONObject(json);
			
			// Result 0 means success, and the "list" array is re-serialised for Gson. Any other
			// code, including the 5555 passed on failure, shows a toast for that code and blanks
			// json so no new items are parsed, but the cache is still decoded.
			if (jsonObject.getInt("result") == 0) {
				
				json = jsonObject.get("list").toString();
				
			} else {
				
				int code = jsonObject.getInt("result");
				ToastTools.showToast(context, code);
				Log.i("TAG", "返回数据出错");
				json = "";
			}

			if (json != null && !json.equals("")) {
				resultList = gson.fromJson(json,
						new TypeToken<LinkedList<NoticeItem>>() {
						}.getType());
			}

			if (!rnlCache.equals("")) {
				cacheList = gson.fromJson(rnlCache,
						new TypeToken<LinkedList<NoticeItem>>() {
						}.getType());
			}

			// The new page goes in front of the old history: with a cache of [A, B] and a page of
			// [C], cacheList becomes [C, A, B], and that is saved back under "rnl". The old list
			// is copied first because clear() would otherwise drop it. The unread counter is reset
			// only when a page was parsed.
			if (resultList != null) {
				noticeItems.addAll(resultList);
				LinkedList<NoticeItem> cacheListOld = new LinkedList<NoticeItem>();
				cacheListOld.addAll(cacheList);
				cacheList.clear();
				cacheList.addAll(resultList);
				cacheList.addAll(cacheListOld);
			

				rnlCache = gson.toJson(cacheList,
						new TypeToken<LinkedList<NoticeItem>>() {
						}.getType());

				aCache.put("rnl", rnlCache);
				
				AppApplication.smdtAmount = 0;
			}

			// The view shows only the items fetched in this session, not the merged history;
			// look-all switches to the full list.
			if (noticeItems != null) {
				realNoticeAdapter.changeData(noticeItems);
			}

		} catch (Exception e) {
			Log.i("TAG", "解析出错");
			e.printStackTrace();
		}
	}

	/**
	 * 检查话题是否存在
	 */
	private void checkTopic(final long topicId) {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Config.HOST_PORT + Config.REAL_DYNAMIC_CHECK;
		RequestParams params = Tools.getLoginRequsetParams();

		params.put("topicId", topicId);

		Log.i(TAG, url + params.toString());

		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				
				if (statusCode == 200) {
					
					String resultString = new String(responseBody);
				
					try {
						
						JSONObject jsonObject = new JSONObject(resultString);
						
						// existFlag is an integer, and any non-zero value counts as existing. The
						// detail screen then gets the topic id as a string under "id".
						if (jsonObject.getInt("result") == 0) {
							
							boolean existFlag = jsonObject.getInt("existFlag") != 0;

							if (existFlag) {
								Map<String, String> keyName = new HashMap<String, String>();
								keyName.put("id", Long.toString(topicId));
								UIHelper.showNewActivity(context, RealDynamicDetailActivity.class, keyName, R.anim.activity_left_in, R.anim.activity_right_out);
							} else {
								UIHelper.showToast(context, "该话题不存在！");
							}
						} else {
							int code = jsonObject.getInt("result");
							ToastTools.showToast(context, code);
						}
					}
					catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				
				error.printStackTrace();
				Log.i(TAG, "响应超时");
				ToastTools.showToast(context, 5555);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_release_dynamic_back_imBtn:
			finish();
			break;
		case R.id.title_release_dynamic_release:
			UIHelper.showToast(context, "清空列表");
			if (type == 1) {
				// Only the list for the current mode is cleared and redrawn. The stored JSON is
				// then set to "" so the next cache read finds nothing. cacheList is cleared again
				// because in mode 1 the first branch leaves it untouched.
				noticeItems.clear();
				realNoticeAdapter.changeData(noticeItems);
			} else {
				cacheList.clear();
				realNoticeAdapter.changeData(cacheList);
			}
			aCache.put("rnl", "");
			cacheList.clear();
			// Look-all is hidden because there is no history left to reveal.
			lookAll.setVisibility(View.GONE);
			hasShow.setVisibility(View.GONE);
			noHas.setVisibility(View.VISIBLE);
			break;
		case R.id.activity_real_notice_look_all:
			// Replaces the session page with the whole merged history; the new page is already at
			// its front, so it still appears first.
			noticeItems.clear();
			noticeItems.addAll(cacheList);
			realNoticeAdapter.changeData(noticeItems);
			lookAll.setVisibility(View.GONE);
			hasShow.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
}
