/*
 * Shows a list of anonymous notices in one of two modes chosen by the "type" extra. Type 1 fetches
 * notices from the server with readFlag 0; any other value shows only the notices cached under the
 * "anl" key. onCreate runs getIntentData before initView because initView reads type to show or
 * hide the look-all view, and the same value then picks fetch or cache. In mode 1, initData puts
 * fetched notices in front of the cached ones and writes the list back, so the cache grows across
 * visits until it is cleared. Tapping a row first asks the server whether its topic exists before
 * opening the detail page.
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
 * @Description 实时通知
 * 
 */
public class AnonymousRealNoticeListActivity extends BaseActivity implements View.OnClickListener {
	private final String TAG = "AnonymousRealNoticeListActivity";

	public final static int REQUEST_CODE_GETIMAGE_BYSDCARD = 0;

	private Context context; // 当前的上下文
	private TextView title; // 页面标题
	private TextView release; // 清空
	private ScrollListView listView;

	private TextView lookAll; // 查看所有
	private TextView hasShow; // 已查阅
	private TextView noHas; // 无通知

	private ListViewRealNoticeAdapter realNoticeAdapter; // 适配器
	/**
	 * Rows shown in mode 1: filled by initData and replaced by the whole cache when "look all" is
	 * pressed.
	 */
	private LinkedList<NoticeItem> noticeItems = new LinkedList<NoticeItem>();
	private int pageSize = 50;
	private ACache aCache; // 缓存 
	private String anlCache = ""; // 缓存的匿名通知列表
	/**
	 * Any value other than 1 takes the cache path in onCreate, in the item click handler and in
	 * the clear action.
	 */
	private int type = 2; // 接收的类型1为接收的最新通知，2为读取缓存的通知
	/**
	 * Decoded cache contents; in mode 1 it also takes new notices ahead of old ones before it is
	 * written back.
	 */
	private LinkedList<NoticeItem> cacheList = new LinkedList<NoticeItem>(); // 缓存

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_real_notice_list);
		context = this;
		aCache = ACache.get(FileTools.getDefaultSavePath()); // 初始化缓存
		getIntentData();
		initView();
		if (type == 1) {
			getNoticeData();
		} else {
			getCacheData();
		}
	}

	/**
	 * @Description 获取上一个页面穿过来的数据
	 */
	private void getIntentData() {
		Intent intent = getIntent();
		// The extra must be a numeric string: an int extra or a missing one makes getString return
		// null, and parseInt then throws.
		type = Integer.parseInt(intent.getExtras().getString("type"));
	}

	/**
	 * @Description 获取缓存的数据，如果缓存数据部位空则添加到缓存列表
	 */
	private void getCacheData() {
		Gson gson = new Gson();
		// ------缓存解析----------------------------------------------
		if (aCache.getAsString("anl") != null) {
			anlCache = aCache.getAsString("anl");
		}

		// anlCache starts as "", so when the key is absent the parse is skipped and cacheList
		// stays empty.
		if (!anlCache.equals("")) {
			cacheList = gson.fromJson(anlCache, new TypeToken<LinkedList<NoticeItem>>() {
			}.getType());
		}

		if (cacheList.size() > 0) {
			realNoticeAdapter.changeData(cacheList);
		}

		// Exactly one of the empty message and the read marker is visible, decided by the cache
		// size; e.g. 0 cached items shows noHas and hides hasShow.
		noHas.setVisibility((cacheList.size() == 0) ? View.VISIBLE : View.GONE);
		hasShow.setVisibility((cacheList.size() == 0) ? View.GONE : View.VISIBLE);
	}

	/**
	 * @Description 初始化组件
	 */
	private void initView() {
		title = (TextView) findViewById(R.id.title_release_dynamic_title); // 页面标题
		title.setText("通知列表");
		release = (TextView) findViewById(R.id.title_release_dynamic_release); // 清空
		release.setText("清空");
		release.setOnClickListener(this);
		listView = (ScrollListView) findViewById(R.id.activity_real_notice_list_listview);
		realNoticeAdapter = new ListViewRealNoticeAdapter(context, 2);
		listView.setAdapter(realNoticeAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NoticeItem item;

				if (type == 1) {
					// The row position is taken as one more than the list index; position 1 reads
					// index 0 of whichever list feeds the current mode.
					item = noticeItems.get(position - 1);
				} else {
					item = cacheList.get(position - 1);
				}

				checkTopic(item.topicId);
			}

		});

		lookAll = (TextView) findViewById(R.id.activity_real_notice_look_all); // 查看所有
		lookAll.setOnClickListener(this);
		// "Look all" is offered only in mode 1, where the list starts with just the fetched
		// notices.
		lookAll.setVisibility((type == 1) ? View.VISIBLE : View.GONE);
		hasShow = (TextView) findViewById(R.id.activity_real_notice_has_show); // 已显示
		hasShow.setOnClickListener(this);
		noHas = (TextView) findViewById(R.id.activity_real_notice_no_has); // 无通知
	}

	/**
	 * @Description 获取通知数据（作为缓存）
	 */
	private void getNoticeData(){
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Config.HOST_PORT + Config.ANONYMOUS_NOTICE;

		// Asks for up to pageSize (50) notices for the current user.
		final RequestParams params = Tools.getLoginRequsetParams();
		params.put("userId", AppApplication.userId);
		params.put("pageSize", pageSize);
		params.put("readFlag", 0);
		
		Log.i(TAG, url + params.toString());

		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (statusCode == 200) {
					// A success callback with any status other than 200 is ignored.
					initData(new String(responseBody));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				error.printStackTrace();
				Log.i(TAG, "响应超时");
				// 当作失败的答复处理：提示，并读出缓存的通知供“查看所有”
				initData("{\"result\":5555}");
			}
		});
	}
	
	/**
	 * @Description 解析数据
	 */
	private void initData(String json) {
		Log.i(TAG, json);
		JSONObject jsonObject; // JSONObject变量
		Gson gson = new Gson();
		LinkedList<NoticeItem> resultList = null;
		
		if (aCache.getAsString("anl") != null) {
			anlCache = aCache.getAsString("anl");
		}
		
		try {
			jsonObject = new JSONObject(json);

			// A result of 0 takes the "list" array; any other value shows a toast through
			// ToastTools and empties json, so no new notices are added.
			if (jsonObject.getInt("result") == 0) {
				json = jsonObject.get("list").toString();
			} else {
				int code = jsonObject.getInt("result");
				ToastTools.showToast(context, code);
				Log.i("TAG", "返回数据出错");
				json = "";
			}
			if (json != null && !json.equals("")) {
				resultList = gson.fromJson(json, new TypeToken<LinkedList<NoticeItem>>() {
				}.getType());
			}

			if (!anlCache.equals("")) {
				cacheList = gson.fromJson(anlCache, new TypeToken<LinkedList<NoticeItem>>() {
				}.getType());
			}

			// Only a parsed, non-empty "list" changes the cache and resets
			// AppApplication.nmbgAmount.
			if (resultList != null) {
				noticeItems.addAll(resultList);

				// ----保存动态，新通知在前----------
				LinkedList<NoticeItem> cacheListOld = new LinkedList<NoticeItem>();
				// Copying the old entries first lets cacheList be rebuilt in place with new
				// notices first; e.g. cache [A,B] plus fetched [C] becomes [C,A,B].
				cacheListOld.addAll(cacheList);
				cacheList.clear();
				cacheList.addAll(resultList);
				cacheList.addAll(cacheListOld);
				
				anlCache = gson.toJson(cacheList,new TypeToken<LinkedList<NoticeItem>>(){}.getType());
				aCache.put("anl", anlCache);
				AppApplication.nmbgAmount = 0;
			}

			if (noticeItems != null) {
				// The adapter is refreshed even when nothing new arrived, so a failed fetch shows
				// an empty list until "look all" is pressed.
				realNoticeAdapter.changeData(noticeItems);
			}
		} catch (Exception e) {
			Log.i("TAG", "解析出错");
			e.printStackTrace();
		}
	}

	
	/**
	 * @Description 验证动态是否存在
	 */
	private void checkTopic(final long topicId){
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Config.HOST_PORT + Config.ANONYMOUS_CHECK;

		final RequestParams params = Tools.getLoginRequsetParams();
		params.put("topicId", topicId);
		Log.i(TAG, url + params.toString());

		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (statusCode == 200) {
					String resultString = new String(responseBody);
					JSONObject jsonObject; // JSONObject变量
					try {

						jsonObject = new JSONObject(resultString);

						if (jsonObject.getInt("result") == 0) {

							// A non-zero existFlag means the topic still exists; its id goes to
							// the detail page as the string extra "id".
							boolean existFlag = jsonObject.getInt("existFlag") != 0;

							if (existFlag) {
								// 保存话题ID到下个页面
								Map<String, String> keyName = new HashMap<String, String>();
								keyName.put("id", Long.toString(topicId));

								UIHelper.showNewActivity(context, AnonymousDynamicDetailActivity.class, keyName,
										R.anim.activity_left_in, R.anim.activity_right_out);
								
								
							} else {
								UIHelper.showToast(context, "该话题不存在！");
							}

						} else {
							int code = jsonObject.getInt("result");

							ToastTools.showToast(context, code);
						}
					} catch (JSONException e) {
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
		case R.id.activity_real_notice_look_all: // 查看所有
			// Shows the full cache, which in mode 1 already holds the notices just fetched, then
			// swaps "look all" for the read marker.
			noticeItems.clear();
			noticeItems.addAll(cacheList);
			realNoticeAdapter.changeData(noticeItems);
			lookAll.setVisibility(View.GONE);
			hasShow.setVisibility(View.VISIBLE);
			break;
		case R.id.title_release_dynamic_back_imBtn: // 返回按钮
			finish();
			break;
		case R.id.title_release_dynamic_release: // 清空
			UIHelper.showToast(context, "清空列表");
			if (type == 1) {
				noticeItems.clear();
				realNoticeAdapter.changeData(noticeItems);
			} else {
				cacheList.clear();
				realNoticeAdapter.changeData(cacheList);
			}
			
			// 缓存
			aCache.put("anl", "");
			// cacheList is cleared in both modes, so a later "look all" shows nothing.
			cacheList.clear();
			lookAll.setVisibility(View.GONE);
			hasShow.setVisibility(View.GONE);
			noHas.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}
}
