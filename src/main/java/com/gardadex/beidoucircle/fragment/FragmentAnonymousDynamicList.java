/*
 * Shows a paged list of anonymous posts in a pull-to-refresh list view. With no authorId argument
 * it shows the public feed; with one it shows that author's posts. onCreateView reads the
 * arguments, registers two broadcast receivers and wires the views. If nothing is loaded yet, it
 * starts a first request, or reads the disk cache when offline. Every network path goes through
 * getAnonyMousDynamicData, and initData merges the response into dynamicListItemList according to
 * loadType before passing it to the adapter. The endId/headId cursors and dynamicTotal returned by
 * the server are shared between requests and decide paging, while share and copy actions arrive as
 * Handler messages that open dialog fragments.
 */
package com.gardadex.beidoucircle.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gardadex.beidoucircle.AppApplication;
import com.gardadex.beidoucircle.R;
import com.gardadex.beidoucircle.UIHelper;
import com.gardadex.beidoucircle.activity.AnonymousRealNoticeListActivity;
import com.gardadex.beidoucircle.adapter.ListViewAnonymousDynamicAdapter;
import com.gardadex.beidoucircle.bean.RealDynamicItem;
import com.gardadex.beidoucircle.interfaces.OnDialogDismissListener;
import com.gardadex.beidoucircle.utils.ACache;
import com.gardadex.beidoucircle.utils.Config;
import com.gardadex.beidoucircle.utils.FileTools;
import com.gardadex.beidoucircle.utils.ToastTools;
import com.gardadex.beidoucircle.utils.Tools;
import com.gardadex.beidoucircle.widget.Pull2RefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class FragmentAnonymousDynamicList extends Fragment implements View.OnClickListener {

	private View rootView;
	private Context context;
	private ACache aCache;
	
	private Pull2RefreshListView dynamiclistView;
	
	private static final int REFRESH_DATA_FINISH=11;
	private static final int LOAD_DATA_FINISH=10;
	
	private final String TAG = "FragmentAnonymousDynamicList";
	
	//当前正在进行的操作，加载或者刷新
	private int currentOperation;
	//保存的动态列表数组
	private ArrayList<RealDynamicItem> dynamicListItemList=new ArrayList<RealDynamicItem>();
	
	private View noNet;
	private View noTopic;
	private TextView noTopicText;
	
	/**
	 * Paging cursors copied from each successful response; only a load-more sends endId as
	 * referId, and only when both cursors are nonzero.
	 */
	private int endId=0;
	private int headId=0;
	private int pageSize=10;
	/**
	 * 0 means the public feed: no authorId is sent, results are cached under key "al", and the
	 * new-post banner may show.
	 */
	private long authorId=0;
	private boolean isMine=false;
	/**
	 * JSON of the last public list, written to and read from cache key "al"; an empty string means
	 * nothing has been loaded into it yet.
	 */
	private String ALCache="";
	/**
	 * totalSize from the last successful response; cancelLoadTips keeps load-more enabled while
	 * the list size differs from it.
	 */
	private int dynamicTotal;
	
	/**
	 * Any exception here, such as a missing arguments bundle or a non-numeric userId, is caught
	 * and leaves authorId and isMine unchanged. It must run before initView, because the adapter
	 * receives isMine and the banner depends on authorId.
	 */
	private void getArgumentsData()
	{
		try
		{
			authorId=getArguments().getLong("authorId", 0);
			isMine=(authorId==Long.parseLong(AppApplication.userId));
			Log.i(TAG, "当前是我的匿名动态列表");
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Log.i(TAG, "当前是匿名动态列表");
		}
		
	}
	
	private View loadingLayout;
	private TextView loadingText;
	private ImageView loadingImage;
	private AnimationDrawable animationDrawable;
	
	/**
	 * Each view is looked up once and kept, and the animation is started only on first lookup.
	 * loadingVisibility and loadingGone use loadingLayout and animationDrawable directly, so this
	 * must run before them.
	 */
	private void initLoadLayout()
	{
		if(loadingLayout==null)
		{
			loadingLayout=rootView.findViewById(R.id.fragment_real_dynamic_loading);
		}
		if(loadingText==null)
		{
			loadingText=(TextView) loadingLayout.findViewById(R.id.common_loading_text);
		}
		if(loadingImage==null)
		{
			loadingImage=(ImageView) loadingLayout.findViewById(R.id.common_loading_image);
		}
		if(animationDrawable==null)
		{
			animationDrawable = (AnimationDrawable) loadingImage.getDrawable();
			animationDrawable.start();
		}
			
	}
	public void loadingVisibility()
	{
		loadingLayout.setVisibility(View.VISIBLE);
		animationDrawable.start();
	}
	public void loadingGone()
	{
		loadingLayout.setVisibility(View.GONE);
		animationDrawable.stop();
	}
	
	private View hasNewRelative;
	private TextView noticeNumber;
	
	/**
	 * Views and the adapter are built only on the first call. Later calls only reset visibility
	 * and rebind the adapter to the kept list, so a recreated view shows earlier data without a
	 * request.
	 */
	private void initView()
	{
		if(aCache==null)
		{
			aCache=ACache.get(FileTools.getDefaultSavePath());
		}
		if(noNet==null)
		{
			noNet=rootView.findViewById(R.id.fragment_real_dynamic_no_net);
			noNet.setOnClickListener(FragmentAnonymousDynamicList.this);
		}
		
		if(hasNewRelative==null)
		{
			hasNewRelative=(View) rootView.findViewById(
					R.id.fragment_real_dynamic_has_new_dynamic_relativelayout);
			
		}
		hasNewRelative.setVisibility(View.GONE);
		hasNewRelative.setOnClickListener(this);
		
		if(noticeNumber==null)
		{
			noticeNumber=(TextView) rootView.findViewById(
					R.id.fragment_real_dynamic_has_new_dynamic_number);
			
		}
		
		// The banner shows only on the public feed and only when the app-wide count is nonzero;
		// the count text is set either way.
		hasNewRelative.setVisibility(authorId==0 && AppApplication.nmbgAmount!=0?
				View.VISIBLE:View.GONE);
		noticeNumber.setText(Integer.toString(AppApplication.nmbgAmount));
		if(noTopic==null)
		{
			noTopic=rootView.findViewById(R.id.fragment_real_dynamic_no_topic);
		}
		noTopic.setVisibility(View.GONE);
			
		if(noTopicText==null)
		{
			noTopicText=(TextView) rootView.findViewById(R.id.fragment_real_dynamic_no_topic_text);
		}
		
		if(dynamiclistView==null)
		{
			dynamiclistView=(Pull2RefreshListView) rootView.findViewById(R.id.fragment_real_dynamic_listView);
			dynamiclistView
			.setDivider(getResources().getDrawable(R.drawable.line));
			dynamiclistView.setCanLoadMore(true);
			dynamiclistView.setCanRefresh(true);
			dynamiclistView.setAutoLoadMore(true);
			dynamiclistView.setMoveToFirstItemAfterRefresh(true);
			dynamiclistView.setDoRefreshOnUIChanged(false);
			// Refresh re-enables load-more first, because cancelLoadTips disables it once the end
			// is reached; when offline it only closes the refresh header.
			dynamiclistView.setOnRefreshListener(new Pull2RefreshListView.OnRefreshListener() {

				@Override
				public void onRefresh() {
					
					dynamiclistView.setCanLoadMore(true);
					if(Tools.isConnected(context))
					{
						reLoadData();
					}
					else
					{
						dynamiclistView.onRefreshComplete();
						UIHelper.showToast(context, "请查看网络！");
					}
				}
			});
			dynamiclistView.setOnLoadListener(new Pull2RefreshListView.OnLoadMoreListener() {

				@Override
				public void onLoadMore() {
					
					loadMoreData();
				}
			});
			
		}
		if(listViewAnonymousDynamicAdapter==null)
		{
			// The adapter gets the computed cell width, isMine, mHandler for like/share/copy
			// messages and the screen height.
			listViewAnonymousDynamicAdapter=new ListViewAnonymousDynamicAdapter(context, measureScreen(),isMine,mHandler,measureScreenHeigth());
			dynamiclistView.setAdapter(listViewAnonymousDynamicAdapter);
		}
		
		if(dynamicListItemList!=null)
		{
			listViewAnonymousDynamicAdapter.changeData(dynamicListItemList);
		}
		initLoadLayout();
	}
	
	/**
	 * Gives the width of one of three columns after taking off 50dp, rounded to pixels. For
	 * example, a 1080px-wide screen at density 3 gives padding (int)(150.5)=150 and a cell width
	 * of (1080-150)/3=310.
	 */
	private int measureScreen()
	{
		DisplayMetrics dm = new DisplayMetrics();  
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		int padd=(int)(50 * density+0.5f);
		int screenW=dm.widthPixels;
		return (screenW-padd)/3;
	}
	private int measureScreenHeigth()
	{
		DisplayMetrics dm = new DisplayMetrics();  
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}
	/**
	 * 刷新
	 */
	private void reLoadData()
	{
		// Refresh keeps the cursors, but with loadType 1 the request carries no referId, so the
		// server returns the first page and initData replaces the list.
		currentOperation=REFRESH_DATA_FINISH;
		loadType=1;
		getAnonyMousDynamicData();
	}
	
	/**
	 * 加载
	 */
	private void loadMoreData()
	{
		// loadType 2 is the only case that sends referId and the only one that appends in
		// initData.
		currentOperation=LOAD_DATA_FINISH;
		loadType=2;
		getAnonyMousDynamicData();
	}
	
	/**
	 * 第一次进入，或者需要清空列表时初始化
	 */
	private void firstData()
	{
		// Zeroing the cursors keeps any old referId out of the request; with loadType 0, initData
		// replaces the list in either branch.
		currentOperation=REFRESH_DATA_FINISH;
		endId=0;
		headId=0;
		loadType=0;
		getAnonyMousDynamicData();
	}
	//加载方式：：0.初始加载 1.下拉刷新 2.上拉加载
	private int loadType=0;
	
	/**
	 * 请求数据
	 */
	private void getAnonyMousDynamicData()
	{
		AsyncHttpClient client=new AsyncHttpClient();
		String url=Config.HOST_PORT+Config.ANONYMOUS_DYNAMIC_LIST;
		RequestParams params=Tools.getLoginRequsetParams();
		// Example: after a first page returns endId 120 and headId 150, a load-more posts
		// referId=120 and referType=2, while a refresh with the same cursors sends neither.
		if(endId!=0 && headId!=0 && loadType==2)
		{
			params.put("referId", endId);
			params.put("referType", 2);
		}
		if(authorId!=0)
		{
			params.put("authorId", authorId);
		}
		params.put("userId", AppApplication.userId);
		params.put("pageSize", pageSize);
		Log.i(TAG,url+params.toString());
		client.post(url, params,new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Only status 200 is parsed; the body is decoded with the platform default
				// charset.
				if(statusCode==200)
				{
					String resultString=new String(responseBody);
					initData(resultString);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				
				// A failure shows the toast for code 5555 and closes the spinners; the list and
				// cursors stay as they were.
				error.printStackTrace();
				Log.i(TAG, "响应超时");
				ToastTools.showToast(context, 5555);
				cancelLoadTips();
			}});
	}
	/**
	 * On the matching delete action it reloads from the first page, so a removed post drops out of
	 * the list.
	 */
	private BroadcastReceiver deleteRealseReceiver=new BroadcastReceiver()
	{
		public void onReceive(Context receiverContext, Intent intent)
		{
			Log.i(TAG, "接收到删除发布匿名动态通知");
			if ("ANONYMOUS_DELETE_REALSE_RECEIVER".equals(intent.getAction()))
				FragmentAnonymousDynamicList.this.firstData();
			
		}
	};
	/**
	 * 初始化数据
	 * @param dataString
	 */
	private void initData(String dataString)
	{
		Log.i(TAG,dataString);
		Gson gson=new Gson();
		ArrayList<RealDynamicItem> resultList=null;
		try
		{
			JSONObject jsonObject=new JSONObject(dataString);
			// result 0 means success: the cursors, total and list JSON come from the response, and
			// the no-network view is hidden.
			if(jsonObject.getInt("result")==0)
			{
				// totalSize is read from every page, so a refresh that finds new posts moves the
				// point where load-more stops.
				dynamicTotal=jsonObject.getInt("totalSize");
				endId=jsonObject.getInt("endId");
				headId=jsonObject.getInt("headId");
				dataString=jsonObject.get("list").toString();
				noNet.setVisibility(View.GONE);
			}
			else
			{
				// On any other result, dataString still holds the whole response body when it
				// reaches Gson below; if that parse throws, the catch only closes the spinners.
				int code=jsonObject.getInt("result");
				ToastTools.showToast(context, code);
				Log.i("TAG", "返回数据出错");
			}
			if(dataString!=null && !dataString.equals(""))
			{
				resultList=gson.fromJson(dataString, new TypeToken<ArrayList<RealDynamicItem>>(){}.getType());
			}
			
			if (resultList != null)
			{
				// 第一次加载清空列表
				if ((this.endId == 0) && (this.headId == 0))
				{
					this.dynamicListItemList.clear();
					dynamicListItemList.addAll(resultList);
				}
				else
				{
					if (this.loadType == 2)
					{
						this.dynamicListItemList.addAll(resultList);
					}
					else
					{
						this.dynamicListItemList.clear();
						this.dynamicListItemList.addAll(resultList);
					}
				}
				// Only the public feed is cached, serialized as a LinkedList so getCacheData can
				// read it back with the same type.
				if (this.authorId == 0L)
				{
					this.ALCache=gson.toJson(dynamicListItemList, new TypeToken<LinkedList<RealDynamicItem>>(){}.getType());
					aCache.put("al", this.ALCache);
				}
			}
			// The empty state shows a prompt to post only when the list belongs to the current
			// user; other lists keep the layout's text.
			if ((this.dynamicListItemList == null) || (this.dynamicListItemList.size() == 0))
			{
				this.noTopic.setVisibility(View.VISIBLE);
				if ((this.authorId != 0L) && (this.authorId == Long.parseLong(AppApplication.userId)))
					this.noTopicText.setText("您还没有发布动态，快去发布吧");
			}
			else
				this.noTopic.setVisibility(View.GONE);
			if (this.dynamicListItemList != null)
				listViewAnonymousDynamicAdapter.changeData(dynamicListItemList);
			cancelLoadTips();
		}
		catch (Exception e)
		{
			Log.i("TAG", "解析出错");
			e.printStackTrace();
			cancelLoadTips();
			
		}
	}
	/**
	 * 取消加载或者刷新的提示
	 */
	public void cancelLoadTips()
	{
		//已全部加载完毕，不能再加载更多（未加载完时可以，包括广播刷新之后）
		dynamiclistView.setCanLoadMore(dynamicListItemList.size()!=dynamicTotal);
		// Example: with totalSize 25 and pageSize 10, the list grows 10, 20, 25, and at 25
		// load-more turns off. currentOperation then picks which completion call closes the
		// spinner.
		if(currentOperation==LOAD_DATA_FINISH)
			{
				dynamiclistView.onLoadMoreComplete();
			}
		if(currentOperation==REFRESH_DATA_FINISH)
			{
				dynamiclistView.onRefreshComplete();
			}
		loadingGone();
	}
	
	@Override
	public void onResume() 
	{		
		super.onResume();
	}
	
	/**
	 * Reached only offline for the public feed with an empty list. Cached items are added and
	 * load-more is disabled, since no cursors exist for paging; with nothing cached, the
	 * no-network view shows.
	 */
	private void getCacheData()
	{
		Gson gson=new Gson();
		if(aCache.getAsString("al")!=null)
		{
			ALCache=aCache.getAsString("al");
		}
		// If the cache returns null, ALCache keeps any value set earlier by initData in this
		// instance.
		if(!ALCache.equals(""))
		{
				cacheList=gson.fromJson(ALCache, new TypeToken<LinkedList<RealDynamicItem>>(){}.getType());
		}
		if(cacheList.size()>0)
		{
			dynamicListItemList.addAll(cacheList);
			listViewAnonymousDynamicAdapter.changeData(dynamicListItemList);
			dynamiclistView.setCanLoadMore(false);
			noNet.setVisibility(View.GONE);
		}
		else
		{
			noNet.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 动态list
	 */
	private ListViewAnonymousDynamicAdapter listViewAnonymousDynamicAdapter;
	
	/**
	 * Held only around the LIKE branch of mHandler.
	 */
	private Object likeLock=new Object();
	/**
	 * Values of msg.what handled by mHandler.
	 */
	public static final int LIKE=14;
	public static final int SHARE=16;
	public static final int COPY=17;
	private IntentFilter filter;
	private IntentFilter filterFresh;
	
	
	private Handler mHandler =new  Handler(){
		public void handleMessage(android.os.Message msg) 
		{
			// Each message begins a fade transaction that is committed only when a dialog is shown
			// through it; getActivity must be non-null when a message arrives.
			FragmentTransaction ft = getActivity()
	         		.getSupportFragmentManager().beginTransaction();
	    	ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
	    	switch(msg.what)
	    	{
	    	case FragmentAnonymousDynamicList.LIKE:
	    		// LIKE reads position and praiseFlag from the bundle but only asks the adapter to
	    		// redraw.
	    		synchronized (likeLock) {
					Bundle bundle=msg.getData();
					int position=bundle.getInt("position");
					int praiseFlag=bundle.getInt("praiseFlag");
					listViewAnonymousDynamicAdapter.notifyDataSetChanged();
				}
	    		break;
		    case SHARE:
		    	{
			    	Bundle b=msg.getData();
			    	// The position is kept in a field because the dismiss callback runs later and
			    	// reads currentPosition at that time.
			    	currentPosition=b.getInt("position");
			    	DialogFragmentShare share = new DialogFragmentShare();
			    	share.setDismissListener(
					    		new OnDialogDismissListener() {
					    			@Override
					    			public void returnResult(String result) {
					    				RealDynamicItem shareItem=dynamicListItemList.get(currentPosition);
					    				// On dismissal, whatever the result string, shareAmount
					    				// goes up by one and the list is rebound.
					    				shareItem.shareAmount=shareItem.shareAmount+1;
					    				dynamicListItemList.set(currentPosition, shareItem);
					    				listViewAnonymousDynamicAdapter.changeData(dynamicListItemList);
					    			}
			    		});
			    	Bundle bundle=new Bundle();
			    	bundle.putInt("type", 2);
			    	bundle.putInt("position", currentPosition);
			    	bundle.putLong("topicId", dynamicListItemList.get(currentPosition).id);
			    	String shareContent;
			    	// Empty content gets a fixed teaser; otherwise the content is prefixed. The
			    	// text goes into the dialog arguments with type 2 and the item's id as
			    	// topicId.
			    	if(dynamicListItemList.get(currentPosition).content.equals(""))
			    		shareContent="匿名爆料：...点击查看详情";
			    	else
			    	{
			    		shareContent="匿名爆料："+dynamicListItemList.get(currentPosition).content;
			    		
			    	}
			    	bundle.putString("content", shareContent);
			    	share.setArguments(bundle);
			    	share.show(ft, "share");
		    	}
	    		break;
	    	case FragmentAnonymousDynamicList.COPY:
	    	{
	    		// COPY passes the message's content to the copy dialog, then falls through to the
	    		// empty default.
	    		String content=msg.getData().getString("content");
	    			DialogFragmentCopy copy = new DialogFragmentCopy();
	    			Bundle copyBundle=new Bundle();
	    			copyBundle.putString("content", content);
	    			copy.setArguments(copyBundle);
	    			copy.show(ft, "copy");
	    	}
	    	default:
	    	}
	    	super.handleMessage(msg);
		}
	};
	private int currentPosition;
	
	private BroadcastReceiver mReceiver= new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(Config.NOTICE_SERVICE_ANONYMOUS.equals(intent.getAction()))
			{
				// The banner shows for the public feed even when the "amount" extra is absent and
				// the count becomes 0.
				hasNewRelative.setVisibility(authorId==0?View.VISIBLE:View.GONE);
				int amount=intent.getIntExtra("amount", 0);
				noticeNumber.setText(Integer.toString(amount));
				
			}
		}
	};
	
	/**
	 * 注册动态通知和删除动态的广播接收
	 */
	private void registerNoticeReceiver()
	{
		// The null checks on the filters make each receiver register once per instance; onDestroy
		// unregisters both through the same context.
		if(filter==null)
		{
			filter=new IntentFilter();
			filter.addAction(Config.NOTICE_SERVICE_ANONYMOUS);
			context.registerReceiver(mReceiver, filter);
		}
		if(filterFresh==null){
			filterFresh=new IntentFilter();
			filterFresh.addAction("ANONYMOUS_DELETE_REALSE_RECEIVER");
			context.registerReceiver(deleteRealseReceiver, filterFresh);
		}
	}
	
	private LinkedList<RealDynamicItem> cacheList=new LinkedList<RealDynamicItem>();

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		// rootView is kept across view recreation and detached from any earlier parent, because a
		// view cannot be added to two parents; removeAllViewsInLayout clears all of that parent's
		// children.
		if (rootView == null) 
		{
			rootView = inflater.inflate(R.layout.fragment_real_dynamic, container, false);
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeAllViewsInLayout();
		}

		// context must be set first, because registerNoticeReceiver, initView and the request
		// callbacks use it.
		context = getActivity();
		getArgumentsData();
		registerNoticeReceiver();
		initView();
		// A request is made only when the list is empty, so a recreated view keeps the items
		// already loaded.
		if(dynamicListItemList.size()==0)
		{
			loadingVisibility();
			if (Tools.isConnected(context)) 
			{
				firstData();
			} 
			else 
			{
				loadingGone();
				// When offline, the public feed falls back to the cache, while an author's list
				// goes straight to the no-network view.
				if(authorId==0)
				{
				getCacheData();
				}
				else
				{
					noNet.setVisibility(View.VISIBLE);
				}
			}
		}
		
		return rootView;
	}
	
	@Override
	public void onClick(View v) 
	{
		// Only the banner's id is acted on: it hides the banner and opens the notice list with
		// type "1".
		switch(v.getId())
		{
		case R.id.fragment_real_dynamic_has_new_dynamic_relativelayout:
			hasNewRelative.setVisibility(View.GONE);
			Map<String,String> keyName=new HashMap<String,String>();
			keyName.put("type", "1");
			UIHelper.showNewActivity(context, AnonymousRealNoticeListActivity.class, keyName, R.anim.activity_left_in, R.anim.activity_right_out);
			break;
		default:
			break;
		}
	}	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both receivers are created with the fragment and never set to null, so both are
		// unregistered here, using the activity stored in onCreateView.
		if(deleteRealseReceiver!=null)
		{
			context.unregisterReceiver(deleteRealseReceiver);
		}
		if(mReceiver!=null)context.unregisterReceiver(mReceiver);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
