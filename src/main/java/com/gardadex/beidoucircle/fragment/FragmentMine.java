/*
 * Profile tab showing the signed-in user's name, gender icon, company and position, province and
 * city, and avatar, plus menu rows that open other screens. The layout is inflated once and
 * reused. getDetailData POSTs to Config.HOST_PORT + Config.USER_INFO with the login parameters and
 * infoUserId set to AppApplication.userId. The response goes to initData, which parses it with
 * Gson into a UserItem, and initDetail then writes it into the views. A request is sent from
 * initView when the view is built and again in every onResume, so the header is refreshed from the
 * server each time the tab comes back.
 */
package com.gardadex.beidoucircle.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.gardadex.beidoucircle.AppApplication;
import com.gardadex.beidoucircle.R;
import com.gardadex.beidoucircle.UIHelper;
import com.gardadex.beidoucircle.activity.AnonymousRealNoticeListActivity;
import com.gardadex.beidoucircle.activity.ChatActivity;
import com.gardadex.beidoucircle.activity.HisDynamicListActivity;
import com.gardadex.beidoucircle.activity.MyAnonymousDynamicListActivity;
import com.gardadex.beidoucircle.activity.RealNoticeListActivity;
import com.gardadex.beidoucircle.activity.SettingActivity;
import com.gardadex.beidoucircle.activity.SystemAnnouncementActivity;
import com.gardadex.beidoucircle.activity.UpdateUserActivity;
import com.gardadex.beidoucircle.bean.UserItem;
import com.gardadex.beidoucircle.interfaces.OnDialogDismissListener;
import com.gardadex.beidoucircle.utils.Config;
import com.gardadex.beidoucircle.utils.ToastTools;
import com.gardadex.beidoucircle.utils.Tools;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class FragmentMine extends Fragment implements View.OnClickListener{
	private final String TAG="FragmentMine";
	private Context context;
    private View rootView;
    private TextView title;
    private View topLayout;
    private ImageView image;
    private TextView name;
    private TextView location;
    private TextView company;
    private TextView myDynamic;
    private TextView myDynamicNotice;
    private TextView myAnonymousDynamic;
    private TextView myAnonymousDynamicNotice;
    private TextView setting;
    private TextView feedback;
    private TextView sysAnnouncement;
    private TextView invitateFriend;
    /**
     * Shared Universal Image Loader instance, used only for the avatar.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated once. Any later call returns the same tree after detaching it from its old
        // parent below.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_mine, container, false);
        }
        context = getActivity();
        // Re-adding a view that still has a parent throws IllegalStateException, so the old parent
        // is cleared first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeAllViewsInLayout();
        }
        initView();
        return rootView;
    }
    @Override
    public void onResume() {
    	super.onResume();
    	// Fetches again on every resume, so changes to the profile on the server show up when the
    	// tab returns.
    	getDetailData();
    }

    private void initView() {
    	title = (TextView) rootView.findViewById(R.id.fragment_mine_title);
    	title.setText("我");
    	topLayout = rootView.findViewById(R.id.fragment_mine_top_layout);
    	topLayout.setOnClickListener(this);
    	image = (ImageView) rootView.findViewById(R.id.fragment_mine_head_image);
    	name = (TextView) rootView.findViewById(R.id.fragment_mine_name);
    	location = (TextView) rootView.findViewById(R.id.fragment_mine_geographic_position);
    	company = (TextView) rootView.findViewById(R.id.fragment_mine_company_position);
    	myDynamic = (TextView) rootView.findViewById(R.id.fragment_mine_my_dynamic);
    	myDynamic.setOnClickListener(this);
    	myDynamicNotice = (TextView) rootView.findViewById(R.id.fragment_mine_my_dynamic_notice);
    	myDynamicNotice.setOnClickListener(this);
    	myAnonymousDynamic = (TextView) rootView.findViewById(R.id.fragment_mine_my_dynamic_anonymous);
    	myAnonymousDynamic.setOnClickListener(this);
    	myAnonymousDynamicNotice = (TextView) rootView.findViewById(R.id.fragment_mine_my_dynamic_anonymous_notice);
    	myAnonymousDynamicNotice.setOnClickListener(this);
    	setting = (TextView) rootView.findViewById(R.id.fragment_mine_setting);
    	setting.setOnClickListener(this);
    	feedback = (TextView) rootView.findViewById(R.id.fragment_mine_feedback);
    	feedback.setOnClickListener(this);
    	invitateFriend = (TextView) rootView.findViewById(R.id.fragment_mine_invitate_friend);
    	invitateFriend.setOnClickListener(this);
    	sysAnnouncement = (TextView) rootView.findViewById(R.id.fragment_mine_system_announcement);
    	sysAnnouncement.setOnClickListener(this);
    	getDetailData();
    }
    
    private void getDetailData() {
		// A new client is made per request. AsyncHttpResponseHandler delivers its callbacks on the
		// thread that created it, here the main thread, so the callbacks can touch views.
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Config.HOST_PORT + Config.USER_INFO;
		RequestParams params = Tools.getLoginRequsetParams();
		// Asks for the signed-in user's own profile by passing their own id as infoUserId.
		params.put("infoUserId", AppApplication.userId);
		
		Log.i(TAG, url+params.toString());
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int status, Header[] header, byte[] data) {
				// Only status 200 is parsed. Any other success code leaves the views unchanged.
				if (status == 200) {
					String resultString = new String(data);
					initData(resultString);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				// A network failure shows the same ToastTools code, 5555, that initData uses for
				// parse errors.
				error.printStackTrace();
				Log.i(TAG, "响应超时");
				ToastTools.showToast(context, 5555);
			}
		});
	}
	/**
	 * 解析返回的个人信息数据
	 */
	private void initData(String jsonstring){
		// Expects JSON with an int "result" and a "user" object. Result 0 takes the user object;
		// any other result is passed to ToastTools and parsing is skipped. Any exception, from a
		// missing key, bad JSON, Gson, or initDetail, is caught and shown as code 5555. Example:
		// {"result":0,"user":{"name":"A","sex":1}} gives a UserItem named A with the man icon.
		Log.i("test", jsonstring);
		UserItem userItem = null;
		Gson gson = new Gson();
		try {
			JSONObject jsonObject = new JSONObject(jsonstring);
			if (jsonObject.getInt("result") == 0) {
				// The user object is turned back into a string for Gson. A JSON null here becomes
				// "null", Gson returns null for it, and the views are left as they were.
				jsonstring = jsonObject.get("user").toString();
			} else {
				int errorCode = jsonObject.getInt("result");
				ToastTools.showToast(context, errorCode);
				Log.i("TAG", "返回数据出错");
				// Clearing the string makes the check below skip parsing, so an error response
				// never reaches initDetail.
				jsonstring = "";
			}
			if (jsonstring != null && !jsonstring.equals("")) {
				userItem = gson.fromJson(jsonstring, UserItem.class);
			}
			if (userItem != null) {
				initDetail(userItem);
			}
		} catch (Exception e) {
			Log.i("TAG", "解析出错");
			e.printStackTrace();
			ToastTools.showToast(context, 5555);
		}
		
	}
	public void initDetail(UserItem userItem) {
		// Null fields become empty strings and each pair is joined with three spaces. For example,
		// company "X" with a null position gives "X   ".
		String campany = "";
		if (userItem.company != null) {
			campany = userItem.company;
		}
		String positions = "";
		if (userItem.position != null) {
			positions = userItem.position;
		}
		String campanyPosition = campany + "   " + positions;
		String province = "";
		if (userItem.province != null) {
			province = userItem.province;
		}
		String city = "";
		if (userItem.city != null) {
			city = userItem.city;
		}
		String provinceCity = province + "   " + city;
		name.setText(userItem.name);
		// 设置性别
		if (userItem.sex == 1) {
			Drawable sexIcon = getResources().getDrawable(R.drawable.icon_man);
			sexIcon.setBounds(0, 0, sexIcon.getMinimumWidth(),
					sexIcon.getMinimumHeight());
			name.setCompoundDrawables(null, null, sexIcon, null);
		}
		if (userItem.sex == 2) {
			Drawable sexIcon = getResources().getDrawable(R.drawable.icon_girl);
			sexIcon.setBounds(0, 0, sexIcon.getMinimumWidth(), sexIcon.getMinimumHeight());
			name.setCompoundDrawables(null, null, sexIcon, null);
		}
		if (userItem.sex == 0) {
			name.setCompoundDrawables(null, null, null, null);
		}
		company.setText(campanyPosition);
		location.setText(provinceCity);
		// Loads the avatar asynchronously into the image view with the shared options from Tools.
		imageLoader.displayImage(userItem.headImg, image, Tools.getImageOptions(), null);
		
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.fragment_mine_top_layout:
			UIHelper.showNewActivity(context, UpdateUserActivity.class);
			break;
		case R.id.fragment_mine_my_dynamic://我发布的动态
			// Each menu case builds its own map. Both "my posts" screens get the user's own id as
			// authorId plus a fixed title in "name".
			Map<String, String> keyName = new HashMap<>();
			keyName.put("authorId", AppApplication.userId);
			keyName.put("name", "我发布的实名动态");
			UIHelper.showNewActivity(context, HisDynamicListActivity.class,keyName);
			break;
		case R.id.fragment_mine_my_dynamic_notice://我的实名动态提醒
			Map<String, String> keyNameNotice = new HashMap<>();
			// Both notice screens are opened with type "2" and slide in from the left.
			keyNameNotice.put("type", "2");
			UIHelper.showNewActivity(context, RealNoticeListActivity.class,keyNameNotice,R.anim.activity_left_in,R.anim.activity_right_out);
			break;
		case R.id.fragment_mine_my_dynamic_anonymous:
			Map<String, String> anonyKeyName = new HashMap<>();
			anonyKeyName.put("authorId", AppApplication.userId);
			anonyKeyName.put("name", "我发布的匿名动态");
			UIHelper.showNewActivity(context, MyAnonymousDynamicListActivity.class,anonyKeyName);
			break;
		case R.id.fragment_mine_my_dynamic_anonymous_notice:
			Map<String, String> anonykeyNameNotice = new HashMap<>();
			anonykeyNameNotice.put("type", "2");
			UIHelper.showNewActivity(context, AnonymousRealNoticeListActivity.class,anonykeyNameNotice,R.anim.activity_left_in,R.anim.activity_right_out);
			break;
		case R.id.fragment_mine_setting:
			UIHelper.showNewActivity(context, SettingActivity.class);
			break;
		case R.id.fragment_mine_system_announcement:
			UIHelper.showNewActivity(context, SystemAnnouncementActivity.class);
			break;
		case R.id.fragment_mine_feedback:
			// Feedback opens ChatActivity directly with userId "0" instead of going through
			// UIHelper.
			Intent intent = new Intent(getActivity(), ChatActivity.class);
			intent.putExtra("userId", "0");
			startActivity(intent);
			break;
		case R.id.fragment_mine_invitate_friend:
			// Uses the same share dialog as FragmentInformation, but with type 3, position 1,
			// topicId 1 and empty content, and no uri.
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
	        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
	        DialogFragmentShare shareFragment = new DialogFragmentShare();
	        shareFragment.setDismissListener(new OnDialogDismissListener() {
	            @Override
	            public void returnResult(String result) {
	            }
	        });
	        Bundle shareData = new Bundle();
	        shareData.putInt("position", 1);
	        shareData.putLong("topicId", 1);
	        shareData.putInt("type", 3);
	        shareData.putString("content", "");
	        shareFragment.setArguments(shareData);
	        shareFragment.show(ft, "share");
			break;
		default:
			break;
		}
	}
}
