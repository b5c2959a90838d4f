/*
 * Shows one user's profile. onCreate reads the user id from the launching intent, binds the views,
 * shows a loading animation and posts a request for that user's info. The asynchronous response is
 * parsed into a UserItem, which fills the name, sex icon, company and position, province and city,
 * and head image. The loading layer is hidden after a 200 response is handled or after the request
 * fails. The id field is shared by every handler: it decides whether the own-profile layout
 * applies, and it is passed on to the report, dynamics and chat screens.
 */
package com.gardadex.beidoucircle.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.gardadex.beidoucircle.AppApplication;
import com.gardadex.beidoucircle.R;
import com.gardadex.beidoucircle.UIHelper;
import com.gardadex.beidoucircle.bean.UserItem;
import com.gardadex.beidoucircle.interfaces.OnMenuItemClick;
import com.gardadex.beidoucircle.utils.Config;
import com.gardadex.beidoucircle.utils.ToastTools;
import com.gardadex.beidoucircle.utils.Tools;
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

public class UserDetailActivity extends BaseFragmentActivity implements View.OnClickListener {

	private Context context;
	private long id;
	private TopMenuPopupWindow menuPopupWindow;
	private ImageView loadingImage;
	private TextView loadingText;
	private AnimationDrawable animationDrawable;
	private View loadingLayout;
	private ImageButton menu;
	private TextView title;
	private final String TAG = "UserDetailActivity";
	private ImageView image;
	private TextView name;
	private TextView location;
	private TextView company;
	private String[] imgattr;
	private Button sendBtn;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private LinkedList<String> menuItemtList=new LinkedList<String>();
	private TextView look;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_detail);
		context=this;
		// The popup's only entry is added here, before initView hands this list to the popup it
		// creates.
		menuItemtList.add("举报");
		// Must run before initView, which compares id with the logged-in user's id.
		getIntentData();
		initView();
		// initLoadLayout, called from initView, has already set loadingLayout and
		// animationDrawable, so this call finds them non-null.
		loadingVisibility();
		getDetailData();
	}
	
	private void getIntentData(){
		// The "id" extra must be a decimal string; a missing or non-numeric value makes parseLong
		// throw NumberFormatException and onCreate fails.
		id=Long.parseLong(getIntent().getStringExtra("id"));
	}
	
	private void initView(){
		menu=(ImageButton)findViewById(R.id.title_common_both_menu);
		title=(TextView)findViewById(R.id.title_common_both_title);
		title.setText("用户详情");
		
		image=(ImageView)findViewById(R.id.activity_user_detail_head_image);
		image.setOnClickListener(this);
		
		name=(TextView)findViewById(R.id.activity_user_detail_name);
		location=(TextView)findViewById(R.id.activity_user_detail_geographic_position);
		company=(TextView)findViewById(R.id.activity_user_detail_company_position);
		look=(TextView)findViewById(R.id.activity_user_detail_look_his_dynamic);
		look.setOnClickListener(this);
		sendBtn=(Button)findViewById(R.id.activity_user_detail_send_btn);
		// Viewing one's own profile: no chat or report options
		if(id==Long.parseLong(AppApplication.userId)){
			look.setText("我的实名动态");
			sendBtn.setVisibility(View.GONE);
			menu.setVisibility(View.GONE);
		}
		// This check is independent of the one above, so if the logged-in id were also 0, both
		// layout changes would apply.
		if(id==0){
			look.setVisibility(View.GONE);
		}
		
		// The popup is built once per activity instance, and its listener captures the id that is
		// already set.
		if(menuPopupWindow == null){
			menuPopupWindow = new TopMenuPopupWindow(context);
			menuPopupWindow.changeListAdapterData(menuItemtList);
			menuPopupWindow.setOnMenuItemClick(new OnMenuItemClick() {
				@Override
				public void onItemClick(int position) {
					Map<String, String> keyName = new HashMap<String, String>();
					keyName.put("type",  "2");
					keyName.put("usreId", Long.toString(id));
					UIHelper.showNewActivity(context, ToReportActivity.class,
							keyName,R.anim.activity_left_in,  R.anim.activity_right_out);
				}
			});
		}
		// Called last so the loading fields exist before onCreate calls loadingVisibility; calling
		// it later would cause a NullPointerException there.
		initLoadLayout();
	}
	
    private void initLoadLayout(){
    	loadingLayout = (View)findViewById(R.id.activity_user_detail_loading);
		loadingText = (TextView)loadingLayout.findViewById(R.id.common_loading_text);
		loadingImage = (ImageView)loadingLayout.findViewById(R.id.common_loading_image);
		// The image in the loading layout must carry an AnimationDrawable, or this cast throws
		// ClassCastException.
		animationDrawable = (AnimationDrawable) loadingImage.getDrawable();
		animationDrawable.start();
    }
    
	public void loadingVisibility(){
		loadingLayout.setVisibility(View.VISIBLE);
		animationDrawable.start();
	}
	
	public void loadingGone(){
		loadingLayout.setVisibility(View.GONE);
		animationDrawable.stop();
	}
	
	private void getDetailData(){
		AsyncHttpClient client = new AsyncHttpClient();
		String url=Config.HOST_PORT+Config.USER_INFO;
		// The login parameters from Tools are sent, with the target user's id added as infoUserId.
		RequestParams params=Tools.getLoginRequsetParams();
		params.put("infoUserId", id);
		Log.i(TAG, url);
		client.post(url, params, new AsyncHttpResponseHandler() {

			/* (non-Javadoc)
			 * @see com.loopj.android.http.AsyncHttpResponseHandler#onSuccess(int, org.apache.http.Header[], byte[])
			 */
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Only status 200 reaches initData, which is also where the loading layer is
				// hidden on the success path.
				if(statusCode==200){
					// The bytes are decoded with the platform default charset.
					String resultString=new String(responseBody);
					initData(resultString);
				}
			}

			/* (non-Javadoc)
			 * @see com.loopj.android.http.AsyncHttpResponseHandler#onFailure(int, org.apache.http.Header[], byte[], java.lang.Throwable)
			 */
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				error.printStackTrace();
				Log.i(TAG, "响应超时");
				ToastTools.showToast(context, 5555);
				loadingGone();
			}
			
		});
	}
	
 	private void initData(String json){
 		Log.i("test", json);
		Gson gson=new Gson();
		UserItem userItem =null;
		try {
			JSONObject jsonObject=new JSONObject(json);
			// The envelope carries an integer "result". A value of 0 means success, and the "user"
			// object is turned back into a JSON string for Gson. Any other value is shown as a
			// toast and json is blanked so that nothing is parsed. A missing key throws
			// JSONException, which the catch below handles.
			if(jsonObject.getInt("result")==0){
				json=jsonObject.get("user").toString();
			}else{
				int code=jsonObject.getInt("result");
				ToastTools.showToast(context, code);
				Log.i("TAG", "返回数据出错");
				json="";
			}
			// If "user" is JSON null, toString gives "null", Gson returns null for it, and the
			// userItem check below skips initDetail.
			if(json != null && !json.equals("")){
				userItem=gson.fromJson(json, UserItem.class);
			}
			if(userItem!=null){
				initDetail(userItem);
			}
		} catch (Exception e) {
			Log.i("TAG", "解析出错");
			e.printStackTrace();
		}
		// Placed after the try so it runs whether parsing succeeded, the server returned an error
		// or an exception was caught.
		loadingGone();
	}
	
	public void initDetail(UserItem userItem){
		// Null fields become empty strings so that "null" is never shown. For example, company "A"
		// with a null position displays as "A" followed by three spaces.
		String campany="";
		if(userItem.company!=null){
			campany=userItem.company;
		}
		String positions="";
		if(userItem.position!=null){
			positions=userItem.position;
		}
		String campanyPosition=campany+"   "+positions;
		String province="";
		if(userItem.province!=null){
			province=userItem.province;
		}
		String city="";
		if(userItem.city!=null){
			city=userItem.city;
		}
		String provinceCity=province+"   "+city;
		name.setText(userItem.name);
		// sex: 1 = male, 2 = female, 0 = unspecified
		if(userItem.sex==1){
			Drawable sexIcon=getResources().getDrawable(R.drawable.icon_man);
            // setCompoundDrawables draws using the drawable's bounds, so without setBounds the
            // icon would have no size.
            sexIcon.setBounds(0, 0, sexIcon.getMinimumWidth(), sexIcon.getMinimumHeight());
            name.setCompoundDrawables(null, null, sexIcon, null);
		}
		if(userItem.sex==2){
	       Drawable sexIcon=getResources().getDrawable(R.drawable.icon_girl);
		   sexIcon.setBounds(0, 0, sexIcon.getMinimumWidth(), sexIcon.getMinimumHeight());
		   name.setCompoundDrawables(null, null, sexIcon, null);
		}
		// Sex values other than 0, 1 and 2 leave whatever icon the name view already had.
		if(userItem.sex==0){
			name.setCompoundDrawables(null, null, null, null);
		}
		company.setText(campanyPosition);
		location.setText(provinceCity);
		// A one-element array that the head-image click passes to ShowPictureActivity. It stays
		// null until this method runs, so a tap before the data loads sends a null "imgs" extra.
		imgattr=new String[1];
		imgattr[0]=userItem.headImg;
		imageLoader.displayImage(userItem.headImg, image, Tools.getImageOptions(), null);
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Dispatches on view id; ids that are not listed fall through and do nothing.
		switch (v.getId()) {
		case R.id.title_common_both_back_imBtn:
			finish();
			break;
		case R.id.title_common_both_menu:
			menuPopupWindow.showAsDropDown(menu);
			break;
		case R.id.activity_user_detail_head_image:
			Intent intent = new Intent();
			intent.putExtra("imgs", imgattr);
			intent.putExtra("position", 0);
			intent.setClass(context, ShowPictureActivity.class);
			context.startActivity(intent);
			break;
		case R.id.activity_user_detail_look_his_dynamic:
			Map<String, String> keyName = new HashMap<String, String>();
			keyName.put("authorId",  Long.toString(id));
			// The name comes from the displayed text, so it is empty if the details have not
			// loaded yet.
			keyName.put("name",  name.getText().toString().trim());
			UIHelper.showNewActivity(context, HisDynamicListActivity.class,
					keyName);
			break;
		case R.id.activity_user_detail_send_btn:
			Intent chatIntent = new Intent(context, ChatActivity.class);
			// The chat screen receives the id as a string, not as a long.
			chatIntent.putExtra("userId", Long.toString(id));
			startActivity(chatIntent);
			break;
		}
	}
	
}
