/*
 * Shows the system announcement list, fetched page by page from the server. onCreate starts a
 * first load when the network is up; otherwise it shows a no-network view that retries on tap.
 * Pull-to-refresh calls reLoadData and reaching the bottom calls loadMoreData. All three entry
 * points set currentOperation and loadType before getAnnouncementData posts the request. initData
 * parses the reply, updates endId, headId and announcementTotal, merges the items into
 * sysAItemList and hands it to the adapter, then cancelLoadTips closes the list indicator matching
 * currentOperation and hides the loading layout.
 */
package com.gardadex.beidoucircle.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gardadex.beidoucircle.R;
import com.gardadex.beidoucircle.adapter.ListViewSysAnnonceMentAdapter;
import com.gardadex.beidoucircle.bean.SystemAnnonncementItem;
import com.gardadex.beidoucircle.utils.Config;
import com.gardadex.beidoucircle.utils.ToastTools;
import com.gardadex.beidoucircle.utils.Tools;
import com.gardadex.beidoucircle.widget.Pull2RefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.LinkedList;

import org.apache.http.Header;
import org.json.JSONObject;

public class SystemAnnouncementActivity extends BaseActivity implements View.OnClickListener{
	
	private final String TAG = "SystemAnnouncementActivity";
	
	private TextView title;//标题上的控件 用于显示和控制标题

	private Pull2RefreshListView list;//公告列表
	
	private ListViewSysAnnonceMentAdapter annonceMentAdapter;
	
	private LinkedList<SystemAnnonncementItem> sysAItemList = new LinkedList<SystemAnnonncementItem>();//存储公告信息的列表
	
	/**
	 * Both ids are 0 until a successful reply; afterwards they hold the server's endId and headId,
	 * and a load-more request is paged only when both are non-zero.
	 */
	private int endId = 0;//请求起始id
	private int headId = 0;//用于界面信息是否更新 请求数据完毕 改变这两个值
	private int pageSize = 10;//每一页请求的数量

	private View loadingLayout;//联网加载 从基础布局中快速加载的view
	private TextView loadingText;//加载提示
	private ImageView loadingImage;//加载动画图片
	private AnimationDrawable animationDrawable;//加载的效果
	
	private Context context;
	
	/**
	 * The first load also uses REFRESH_DATA_FINISH, so its end is reported through
	 * onRefreshComplete.
	 */
	private final static int LOAD_DATA_FINISH = 10;//上拉加载
	private final static int REFRESH_DATA_FINISH = 11;//下拉刷新
	private int currentOperation;//记录当前操作类型 是上拉加载还是下拉刷新
	private int loadType = 0;//加载方式 0--表示首次加载 1--表示下拉刷新 2--表示上拉加载更多
	/**
	 * Read only from the first page's totalSize; cancelLoadTips compares it with the list size to
	 * stop loading more.
	 */
	private int announcementTotal;//公告的总数
	private View noNet;//无网络时显示的页面
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_announcement);
		context = SystemAnnouncementActivity.this;
		getIntentData();
		initView();
		loadingVisibility();
		// The list is still empty here, so the choice rests on connectivity alone.
		if(sysAItemList.size()==0 && Tools.isConnected(context)){//判断网络 是否拉取信息
			firstData();
		}else{
			loadingGone();
			noNet.setVisibility(View.VISIBLE);
		}
	}
	
	private void getIntentData(){
		
	}
	
	@SuppressLint("JavascriptInterface")
	private void initView() {
		title = (TextView) findViewById(R.id.title_common_title);
		title.setText("系统公告");
		//加载布局
		initLoadLayout();
		
		//无网络的页面 可点击重新加载
		noNet = findViewById(R.id.activity_system_announcement_no_net);
		noNet.setOnClickListener(this);
		
		list = (Pull2RefreshListView) findViewById(R.id.activity_system_announcement_list);
		list.setCanLoadMore(true);//设置可以加载更多
		list.setCanRefresh(true);//设置可以刷新
		list.setAutoLoadMore(true);//设置自动加载更多(拉至底部)
		/**
		 * 相关属性的设置 下拉的时候是否移动到第一个条目
		 */
		list.setMoveToFirstItemAfterRefresh(true);//设置刷新完毕是否移动到第一条
		list.setDoRefreshOnUIChanged(false);//如果配置更新，是否自动刷新
		list.setOnRefreshListener(new Pull2RefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Re-enabled because cancelLoadTips turns load-more off once every announcement
				// has been shown.
				list.setCanLoadMore(true);
				reLoadData();
			}
		});
		list.setOnLoadListener(new Pull2RefreshListView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				loadMoreData();
			}
		});
		annonceMentAdapter = new ListViewSysAnnonceMentAdapter(context);
		list.setAdapter(annonceMentAdapter);
		
	}

	//快速加载的布局
	private void initLoadLayout() {
		// Each lookup runs only while its field is null, so later calls reuse the views; the cast
		// requires the loading image's drawable to be an AnimationDrawable.
		if (loadingLayout == null)
			loadingLayout=findViewById(R.id.activity_system_announcement_loading);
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
	 * 重新加载当前的公告信息
	 * 是刷新的方式进行加载 拉取最新的公告信息
	 */
	private void reLoadData(){
		// The ids are left as they are, but with loadType 1 the request carries no referId, so the
		// newest page comes back and initData replaces the list with it.
		currentOperation = REFRESH_DATA_FINISH;
		loadType = 1;
		getAnnouncementData();
	}
	
	/**
	 * 加载更多的公告信息
	 * 上拉加载 指的是追加更多
	 */
	private void loadMoreData(){
		currentOperation = LOAD_DATA_FINISH;
		loadType = 2;
		getAnnouncementData();
	}
	
	/**
	 * 首次加载公告信息
	 */
	private void firstData() {
		currentOperation = REFRESH_DATA_FINISH;
		// Resetting both ids makes initData read totalSize again and replace the list instead of
		// appending.
		endId = 0;
		headId = 0;
		loadType = 0;
		getAnnouncementData();
	}
	
	private void getAnnouncementData() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Config.HOST_PORT + Config.SYSTEM_ANNOUNCEMENT_LIST;
		RequestParams params = Tools.getLoginRequsetParams();//网络请求的参数
		// Example: after a first page with endId 57 and headId 66, load-more sends referId 57,
		// referType 2 and pageSize 10; every other request carries only pageSize and the login
		// params.
		if (endId != 0 && headId != 0 && loadType == 2) {//加载更多时从上次的末尾id继续请求
			params.put("referId", endId);
			params.put("referType", 2);
		}
		params.put("pageSize", pageSize);
		Log.i(TAG, url+params.toString());
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Only status 200 reaches initData.
				if (statusCode == 200) {
					initData(new String(responseBody));
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				error.printStackTrace();
				Log.i(TAG, "响应超时");
				ToastTools.showToast(context, 5555);
				cancelLoadTips();
			}
		});
	}

	//解析网络请求回来的数据
	private void initData(String json){
		Log.i(TAG, json);
		Gson gson = new Gson();
		LinkedList<SystemAnnonncementItem> resultList = null;
		try {
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject.getInt("result") == 0) {
				// Checked before endId and headId are overwritten just below, so only a reply to a
				// request made with both ids at 0 sets the total.
				if(endId == 0 && headId == 0){
					announcementTotal = jsonObject.getInt("totalSize");
				}
				endId = jsonObject.getInt("endId");
				headId = jsonObject.getInt("headId");
				// From here json holds only the "list" array text, which Gson reads as the items.
				json = jsonObject.get("list").toString();
				noNet.setVisibility(View.GONE);
			} else {
				int code = jsonObject.getInt("result");
				ToastTools.showToast(context, code);
				Log.i("TAG", "返回数据出错");
			}
			if (json != null && !json.equals("")) {
				resultList = gson.fromJson(json,new TypeToken<LinkedList<SystemAnnonncementItem>>() {}.getType());
			}
			if(resultList!=null){
				// The ids were updated above, so this branch means the server itself reported both
				// as 0. Otherwise loadType 2 appends the page, while loadType 0 and 1 replace the
				// list.
				if(endId == 0&&headId == 0){
					sysAItemList.clear();
					sysAItemList.addAll(resultList);
				}else{
					if(loadType == 2){
						sysAItemList.addAll(resultList);
					}else{
						sysAItemList.clear();
						sysAItemList.addAll(resultList);
					}
				}
			}
			if(sysAItemList != null){
				annonceMentAdapter.changeData(sysAItemList);
			}
			//取消下拉刷新状态
			cancelLoadTips();
		} catch (Exception e) {
			Log.i("TAG", "解析出错");
			e.printStackTrace();
			ToastTools.showToast(context, 5555);
			//关闭下拉刷新 加载更多等控件状态
			cancelLoadTips();
		}
	}

	/**
	 * 取消下拉刷新、上拉加载等状态等
	 */
	public void cancelLoadTips() {
		//已加载全部时不再加载更多
		if(sysAItemList.size() == announcementTotal){
			// Example: with totalSize 23 and pages of 10, the list reaches 23 items after the
			// third page and load-more is switched off; an empty result with total 0 switches it
			// off at once.
			list.setCanLoadMore(false);
		}
		if (currentOperation == LOAD_DATA_FINISH)
			list.onLoadMoreComplete();//关闭正在加载的提示信息（加载中...）
		if (currentOperation == REFRESH_DATA_FINISH)
			list.onRefreshComplete();//关闭刷新提示
		//网络快速加载 消除加载图片和效果
		loadingGone();
	}

	/**
	 * 列表的网络快速加载布局开启
	 */
	public void loadingVisibility() {
		// This and loadingGone rely on initLoadLayout having set loadingLayout and
		// animationDrawable.
		loadingLayout.setVisibility(View.VISIBLE);
		animationDrawable.start();
	}

	/**
	 * 列表的网络快速加载布局关闭
	 */
	public void loadingGone() {
		loadingLayout.setVisibility(View.GONE);
		animationDrawable.stop();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.title_common_back_imBtn:// 返回
			finish();
			break;
		case R.id.activity_system_announcement_no_net:
			// Retries only while nothing is shown; once items exist, the list's own refresh is
			// used instead.
			if(sysAItemList.size()==0){
				firstData();
			}
			break;
		default:
			break;
		}
	}

	

}
