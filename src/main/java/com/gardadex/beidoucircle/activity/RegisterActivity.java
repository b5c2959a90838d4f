/*
 * Runs a three-step sign-up screen. The phone page asks the server whether the number is free, and
 * only then flips to the SMS-code and password page. Once the server accepts the code, the
 * switcher is hidden to uncover the profile form, whose finish button posts everything to the
 * register endpoint. The int step records the current stage and gates the next, back and finish
 * handlers. After a successful registration the returned credentials are saved, the push alias is
 * set and the chat login starts; each of those two callbacks sets its own flag and calls the
 * synchronized startNewActivity, so the later one opens the main screen at most once.
 */
package com.gardadex.beidoucircle.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.google.gson.Gson;
import com.gardadex.beidoucircle.AppApplication;
import com.gardadex.beidoucircle.R;
import com.gardadex.beidoucircle.UIHelper;
import com.gardadex.beidoucircle.interfaces.OnMenuItemClick;
import com.gardadex.beidoucircle.model.PreferenceAppService;
import com.gardadex.beidoucircle.utils.Config;
import com.gardadex.beidoucircle.utils.ToastTools;
import com.gardadex.beidoucircle.utils.Tools;
import com.gardadex.beidoucircle.widget.BottomMenuPopupWindow;
import com.gardadex.beidoucircle.widget.LinkView;
import com.gardadex.beidoucircle.widget.linkage.ArrayWheelAdapter;
import com.gardadex.beidoucircle.widget.linkage.OnWheelChangedListener;
import com.gardadex.beidoucircle.widget.linkage.WheelView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 注册activity
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener , OnWheelChangedListener{
	
	//处理jpush设置别名时的同步情况
	
	private final String TAG = RegisterActivity.class.getSimpleName();
	
	/**
	 * Root of the form: its height is compared with the root view to detect the soft keyboard, and
	 * it anchors the gender popup.
	 */
	private View mainView;
	/**
	 * 0 is the phone page, 1 the code/password page, 2 the profile form; only server success
	 * callbacks raise it and only the back button lowers it.
	 */
	private int step = 0;
	private Context context;
	private ViewSwitcher viewSwitcher;  //显示不同的布局
	private RelativeLayout agreedLayout;
	/**
	 * Started only after the server confirms the SMS was sent, and cancelled in onDestroy so no
	 * tick touches the button after the screen is gone.
	 */
	private TimeCountRevise mCountRevise; //获取验证码倒计时
	private TextView location; //工作所在地控件
	private WheelView mViewProvince;//省级
	private WheelView mViewCity;//城市
	private Button mBtnConfirm;//确定
	private Button getCode;  //获取验证码btn
	private TextView title;
	
	/**
	 * Built once in initDialog and reused; its confirm button is the only place mProvince and
	 * mCity get written.
	 */
	private Dialog dialog;  //选择工作地dialog
	private TextView gender; //选择性别控件
	private LinkView linkText;  //使用北斗环规则
	private BottomMenuPopupWindow menuPopupWindow; //选择性别popu
	/**
	 * The instance initializer fills the list before the constructor body runs; the order matters
	 * because the popup callback maps position 0 to sex 1 and position 1 to sex 2.
	 */
	private LinkedList<String> menuItemtList = new LinkedList<String>(); //pop 的 UI
	{
		menuItemtList.add("男");
		menuItemtList.add("女");
	}
	private CheckBox agreedCheckBox; //复选框
	private EditText phoneNumber,verificateCode,password,name,company,positions;
	private Button next_1,next_2,finish; // 按钮
	
	/**
	 * An empty string means no location confirmed yet; doCheck rejects the form if either is
	 * empty.
	 */
	private String mProvince = ""; //省
	private String mCity = ""; 	//市
	/**
	 * 0 means no gender chosen, which doCheck rejects; the popup sets 1 or 2.
	 */
	private int sex = 0; //性别
	//请求UI数据
	private String phoneString = "",codeString = "",passwordString = "",nameString = "",companyString = "",positionString = "";
	
	/**
	 * Copied from the server reply; 0 lets the flow advance, any other value closes the screen.
	 */
	private int existFlag = 0; //判断改号码是否已经注册过
	/**
	 * Set inside the synchronized startNewActivity the first time both flags are true, so a second
	 * call cannot launch the main screen again.
	 */
	private boolean isStartIng = false; //判断是否开启另一个ACT
	
	/**
	 * Written from the push and chat SDK callbacks and read inside the synchronized
	 * startNewActivity; each becomes true once its own step reports back.
	 */
	private volatile boolean isfinishJpush = false,isfinishEMChat = false; //统计极光和环信的进程
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Resize mode shrinks the content view when the keyboard opens, which is what the
		// height-difference test in the global layout listener relies on.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.activity_register);
		context = this;
		initView();
		// initDialog must run before initCityData, because the wheels that initCityData fills are
		// created from the dialog's layout.
		initDialog();
		initCityData();
	}
	
	private void initView(){
		// 1000*60 = 60000 ms in total with a tick every 1000 ms, so the button counts down the
		// seconds before a new code can be requested.
		mCountRevise = new TimeCountRevise(1000*60,1000);//时间倒计时设置
		title = (TextView)findViewById(R.id.title_common_title);
		title.setText("注册新用户");
		viewSwitcher = (ViewSwitcher)findViewById(R.id.activity_register_viewSwitcher);
		next_1 = (Button)findViewById(R.id.activity_register_next_1);
		next_2 = (Button)findViewById(R.id.activity_register_next_2);
		finish = (Button)findViewById(R.id.activity_register_finish);
		
		agreedCheckBox = (CheckBox)findViewById(R.id.activity_register_agreed_checkbox);
		// This toggles only clickability, while the phone watcher toggles enabled; a click on
		// next_1 gets through only when the box is checked and the phone field is non-empty.
		agreedCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					next_1.setClickable(true);
				}else{
					next_1.setClickable(false);
				}
			}
		});
		
		//性别选择pop
		gender = (TextView)findViewById(R.id.activity_register_gender);
		gender.setOnClickListener(this);
		
		//使用北斗环规则
		linkText = (LinkView)findViewById(R.id.activity_ergister_beidoulink);
		linkText.setOnClickListener(this);
		
		menuPopupWindow = new BottomMenuPopupWindow(context);
		menuPopupWindow.changeListAdapterData(menuItemtList);
		menuPopupWindow.setOnMenuItemClick(new OnMenuItemClick() {
			
			@Override
			public void onItemClick(int position) {
				// Position 0 shows 男 and stores sex 1, position 1 shows 女 and stores sex 2; any
				// other position leaves both unchanged.
				switch (position) {
				case 0:
					gender.setText("男");
					sex = 1;
					break;
				case 1:
					gender.setText("女");
					sex = 2;
					break;
				default:
					break;
				}
			}
		});
		agreedLayout = (RelativeLayout)findViewById(R.id.activity_register_agreed_layout);
		mainView = findViewById(R.id.activity_register_main);
		// 根布局高度差超过300时视为软键盘弹出
		mainView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
            public void onGlobalLayout() {
                // Root height minus content height, in pixels; e.g. root 1920 and content 1100
                // gives 820, which is over 300, so the agreement area is lifted; equal heights
                // give 0 and the margin is reset.
                if (mainView.getRootView().getHeight() - mainView.getHeight() > 300) {
                    openInput();
                } else {
                    closeInput();
                }

            }
		});
		
		//工作地
		location = (TextView)findViewById(R.id.activity_register_work_location);
		location.setOnClickListener(this);
		//手机号
		phoneNumber = (EditText)findViewById(R.id.activity_register_phone_number);
		phoneNumber.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any non-empty text enables next_1; the number's format is checked only when the
				// button is pressed.
				if(s.length() > 0){
					next_1.setEnabled(true);
				}else{
					next_1.setEnabled(false);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		//验证码
		verificateCode = (EditText)findViewById(R.id.activity_register_verificate_code);
		verificateCode.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// next_2 needs both code and password non-empty; the password watcher runs the
				// mirror test, so editing either field re-evaluates the button.
				if(s.length() > 0 && !password.getText().toString().trim().equals("")){
					next_2.setEnabled(true);
				}else{
					next_2.setEnabled(false);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		//设置密码
		password = (EditText)findViewById(R.id.activity_register_password);
		password.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.length() > 0 && !verificateCode.getText().toString().trim().equals("")){
					next_2.setEnabled(true);
				}else{
					next_2.setEnabled(false);
				}
				// Caps the password at 20 characters. setText re-enters this watcher with exactly
				// 20 characters, which no longer exceeds the cap, so the truncation runs once.
				int MAX_TEXT_LENGTH = 20;
				Editable editable = password.getText();
				int len = editable.length();
				
				if (len > MAX_TEXT_LENGTH) {
					int selEndIndex = Selection.getSelectionEnd(editable);
					String str = editable.toString();
					String newStr = str.substring(0, MAX_TEXT_LENGTH);
					password.setText(newStr);
					editable = password.getText();

					int newLen = editable.length();
					// Clamps the caret into the shortened text; e.g. a paste that reaches 23
					// characters with the caret at 23 puts it back at 20.
					if (selEndIndex > newLen) {
						selEndIndex = editable.length();
					}
					Selection.setSelection(editable, selEndIndex);
					UIHelper.showToast(context, "最多只能输入" + MAX_TEXT_LENGTH
							+ "位字符");
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		//姓名
		name = (EditText)findViewById(R.id.activity_register_name);
		// The caps are 7 characters for the name, 16 for the company and 8 for the position; each
		// watcher also re-checks whether the finish button may be enabled.
		name.addTextChangedListener(new MaxLengthWatcher(7, name));
		//公司
		company = (EditText)findViewById(R.id.activity_register_company);
		company.addTextChangedListener(new MaxLengthWatcher(16, company));
		//职位
		positions = (EditText)findViewById(R.id.activity_register_position);
		positions.addTextChangedListener(new MaxLengthWatcher(8, positions));
		// Its clickability is switched by the SMS request callbacks and the countdown, not by any
		// text watcher.
		getCode = (Button)findViewById(R.id.activity_register_get_verificate_code);
	}
	
	private void initDialog(){
		View customView = LayoutInflater.from(this).inflate(R.layout.toast_select_city, null);
		dialog = new Dialog(this, R.style.add_dialog);
		dialog.setContentView(customView);
		dialog.setCanceledOnTouchOutside(true);
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// Stretches the dialog to the full display width; alpha 1 keeps it fully opaque.
		lp.width = display.getWidth(); // 设置宽度
		lp.alpha = 1f;
		dialog.getWindow().setAttributes(lp);
		mViewProvince =(WheelView) customView.findViewById(R.id.id_province);
		mViewCity =(WheelView) customView.findViewById(R.id.id_city);
		mBtnConfirm = (Button)customView.findViewById(R.id.btn_confirm);
		// Both wheels report to this activity, and onChanged tells them apart by identity.
		mViewProvince.addChangingListener(this);
		mViewCity.addChangingListener(this);
		mBtnConfirm.setOnClickListener(this);
	}
	
	private void initCityData(){
		initProvinceDatas();
		// The province wheel is filled first, then updateCities fills the city wheel for the
		// province shown at start.
		mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(this,mProvinceDatas));
		mViewProvince.setVisibleItems(7);
		mViewCity.setVisibleItems(7);
		updateCities();
	}
	
	/**
	 * Looks up the selected province's cities. If none are found, it uses a single empty string so
	 * the adapter and index 0 stay valid, resets the city wheel to its first entry and records
	 * that name.
	 */
	private void updateCities() {
		int pCurrent = mViewProvince.getCurrentItem();
		mCurrentProviceName = mProvinceDatas[pCurrent];
		String cities[] = mCitisDatasMap.get(mCurrentProviceName);
		if (cities == null) {
			cities = new String[] { "" };
		}
		mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this,cities));
		mViewCity.setCurrentItem(0);
		pCurrent = mViewCity.getCurrentItem();
		mCurrentCityName = cities[pCurrent];
		
	}
	/**
	 * Re-reads the city name when only the city wheel moves; the name falls back to empty if the
	 * current province has no city list.
	 */
	private void updateAreas(){
		int pCurrent = mViewCity.getCurrentItem();
		String cities[] = mCitisDatasMap.get(mCurrentProviceName);
		mCurrentCityName = cities == null ? "" : cities[pCurrent];
	}
	
	public void openInput() {
		LinearLayout.LayoutParams rlParam = (LinearLayout.LayoutParams) agreedLayout
				.getLayoutParams();
		// The early return avoids resetting the params on every layout pass, since setLayoutParams
		// requests a new layout that fires the global layout listener again.
		if (rlParam.bottomMargin == 200) return;
		rlParam.setMargins(0, 0, 0, 200);
		agreedLayout.setLayoutParams(rlParam);
	}
	
	public void closeInput() {
		LinearLayout.LayoutParams rlParam = (LinearLayout.LayoutParams) agreedLayout
				.getLayoutParams();
		// Mirrors openInput: the params are written only when the margin actually changes, which
		// stops the layout listener from looping.
		if (rlParam.bottomMargin == 0) return;
		rlParam.setMargins(0, 0, 0, 0);
		agreedLayout.setLayoutParams(rlParam);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_common_back_imBtn:
			// From step 0 back closes the screen, from step 1 it flips the switcher back to the
			// phone page, and from step 2 it shows the switcher again on the password page.
			if(step == 0){
				finish();
			}else if(step == 1){
				viewSwitcher.showPrevious();
				title.setText("注册新用户");
				step--;
			}else if(step == 2){
				viewSwitcher.setVisibility(View.VISIBLE);
				title.setText("设置密码");
				step--;
			}
			break;
		case R.id.activity_ergister_beidoulink:
			Map<String, String> keyName = new HashMap<String,String>();
  			keyName.put("url", "http://portal.example/app/agreement.html");
  			UIHelper.showNewActivity(context,OutWebViewActivity.class,keyName,R.anim.activity_left_in,R.anim.activity_right_out);
			break;
		//下一步  
		case R.id.activity_register_next_1:
			phoneString = phoneNumber.getText().toString().trim();
			// Both non-empty and Tools.isMobile must pass before the server check; only the server
			// reply advances step.
			if(!phoneString.equals("") && Tools.isMobile(phoneString)){
				checkMobileNumber();
			}else{
				UIHelper.showToast(context, "手机号格式不正确");
			}
			break;
		//获取验证码
		case R.id.activity_register_get_verificate_code:
			phoneString = phoneNumber.getText().toString().trim();
			if(!phoneString.equals("") && Tools.isMobile(phoneString)){
				// The button is disabled before the request so repeated taps cannot send several
				// SMS requests; the failure paths and the countdown's onFinish enable it again.
				getCode.setClickable(false);
				getSmsCode();
			}else{
				UIHelper.showToast(context, "手机号格式不正确");
			}
			break;
		
		case R.id.activity_register_next_2:
			codeString = verificateCode.getText().toString().trim();
			passwordString = password.getText().toString().trim();
			
			if(!codeString.equals("") && !passwordString.equals("")){
				// Fewer than 6 characters is rejected; e.g. 5 characters is refused and 6 passes.
				// The return leaves onClick entirely.
				if(passwordString.length() < 6){
					UIHelper.showToast(context, "密码必须大于6位字符");
					return;
				}
				// The step check means the code is sent for verification only from the
				// code/password page.
				if(step == 1){
					checkCode();
				}
			}else{
				UIHelper.showToast(context, "验证码和密码不能为空");
			}
			break;
		//选择性别的popu
		case R.id.activity_register_gender:
			menuPopupWindow.showAtLocation(mainView, Gravity.BOTTOM, 0, 0);
			break;
		//选择工作地 
		case R.id.activity_register_work_location:
			dialog.show();
			break;
		//填写完信息，注册
		case R.id.activity_register_finish:
			if(doCheck()){
				// Registration is posted only once the code has been accepted, which is what moves
				// step to 2.
				if(step == 2){
					registerUser();
				}
			}
			break;
		case R.id.btn_confirm:
			dialog.dismiss();
			// Only the confirm button copies the wheels' current names into mProvince and mCity;
			// scrolling the wheels without confirming leaves the saved location unchanged.
			location.setText(mCurrentProviceName+"   "+mCurrentCityName);
			mProvince = mCurrentProviceName;
			mCity = mCurrentCityName;
			break;
		default:
			break;
		}
	}
	
	/**
	 * 判断用户填写合理性。
	 */
	private boolean doCheck(){
		// Checks run in a fixed order, and the first failure shows its toast and returns false.
		// Phone, code and password are the strings captured at the earlier steps, while name,
		// company and position are read fresh here and kept for registerUser.
		boolean valid  = false;
		if(!phoneString.equals("") && Tools.isMobile(phoneString)){
			
			if(!codeString.equals("") && !passwordString.equals("")){
				
				nameString = name.getText().toString().trim();
				if(nameString.equals("")){
					UIHelper.showToast(context, "名称不能为空");
					return valid;
				}
				
				if(!Tools.isChinaAndEnglish(nameString)){
					UIHelper.showToast(context, "名称只能输入中英文");
					return valid;
				}
				
				companyString = company.getText().toString().trim();
				if(companyString.equals("")){
					UIHelper.showToast(context, "公司不能为空");
					return valid;
				}
				
				if(!Tools.isChinaAndEnglish(companyString)){
					UIHelper.showToast(context, "公司只能输入中英文");
					return valid;
				}
				
				positionString = positions.getText().toString().trim();
				if(positionString.equals("")){
					UIHelper.showToast(context, "职位不能为空");
					return valid;
				}
				
				if(!Tools.isChinaAndEnglish(positionString)){
					UIHelper.showToast(context, "职位只能输入中英文");
					return valid;
				}
				
				// Both parts of the work location are required.
				if(mProvince.equals("") || mCity.equals("")){
					UIHelper.showToast(context, "工作所在地不能为空");
					return valid;
				}
				
				if(sex == 0){
					UIHelper.showToast(context, "性别不能为空");
					return valid;
				}
				valid = true;
			}else{
				UIHelper.showToast(context, "验证码和密码不能为空");
			}
		}else{
			UIHelper.showToast(context, "手机号格式不正确");
		}
		return valid;
	}
	
	/**
	 * 验证手机号
	 */
	private void checkMobileNumber(){
		// Each request makes its own client; the handlers below update the UI from the response.
		AsyncHttpClient httpClient = new AsyncHttpClient();
		String url = Config.HOST_PORT + Config.CHECK_MOBILE_NUMBER;
		RequestParams params = Tools.getRequsetParams();
		params.put("mobileNum",phoneString);
		Log.i(TAG,url + params.toString());
		
		httpClient.post(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] reponseBody) {
				// Only status 200 is parsed; any other success status returns without a toast.
				if(statusCode == 200){
					String resultString = new String(reponseBody);
					Log.i(TAG,resultString);
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(resultString);
						// A result of 0 means the request was accepted. Any other result code is
						// handed to ToastTools.showToast to report.
						if(jsonObject.getInt("result") == 0){
							existFlag = jsonObject.getInt("existFlag");
							if(existFlag == 0){
								// The step check stops a second reply, e.g. from a double tap,
								// from flipping the switcher twice.
								if(step == 0){
									viewSwitcher.showNext();
									title.setText("设置密码");
									step++;
								}
							}else{
								UIHelper.showToast(context, "该号码已经注册过，请登录");
								finish();
							}
						}else{
							int code = jsonObject.getInt("result"); 
							ToastTools.showToast(context, code);
							Log.i("TAG", "解析出错");
						}
					} catch (Exception e) {
						Log.i("TAG", "解析出错");
						e.printStackTrace();
						ToastTools.showToast(context,5555);
					}
					
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] reponseBody, Throwable error) {
				error.printStackTrace();
				Log.i(TAG,"响应超时");
				ToastTools.showToast(context,5555);
			}
		});
	}
	
	/**
	 * 验证验证码
	 */
	private void checkCode(){
		AsyncHttpClient httpClient = new AsyncHttpClient();
		String url = Config.HOST_PORT + Config.CHECK_SMS_CODE;
		RequestParams params = Tools.getRequsetParams();
		params.put("mobileNum", phoneString);
		params.put("smsCode", codeString);
		Log.i(TAG,url + params.toString());
		httpClient.post(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] reponseBody) {
				if(statusCode == 200){
					String resultString = new String(reponseBody);
					Log.i(TAG,resultString);
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(resultString);
						// Hiding the whole switcher uncovers the rest of the layout, and step
						// becomes 2, which lets the finish button register.
						if(jsonObject.getInt("result") == 0){
							viewSwitcher.setVisibility(View.GONE);
							title.setText("设置个人信息");
							step++;
						}else{
							int code = jsonObject.getInt("result"); 
							ToastTools.showToast(context, code);
							Log.i("TAG", "解析出错");
						}
					} catch (Exception e) {
						Log.i("TAG", "解析出错");
						e.printStackTrace();
						ToastTools.showToast(context,5555);
					}
					
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] reponseBody, Throwable error) {
				error.printStackTrace();
				Log.i(TAG,"响应超时");
				ToastTools.showToast(context,5555);
			}
		});
		
	}
	/**
	 * 发送验证码
	 */
	private void getSmsCode(){
		AsyncHttpClient httpClient = new AsyncHttpClient();
		String url = Config.HOST_PORT + Config.SMS_CODE;
		RequestParams params = Tools.getRequsetParams();
		params.put("mobileNum", phoneString);
		// The number is sent together with type 1.
		params.put("type", 1);
		Log.i(TAG,url + params.toString());
		
		httpClient.post(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] reponseBody) {
				if(statusCode == 200){
					String resultString = new String(reponseBody);
					Log.i(TAG,resultString);
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(resultString);
						// On success the countdown starts and the button stays disabled until
						// onFinish; every error path enables it again so the user can retry.
						if(jsonObject.getInt("result") == 0){
							UIHelper.showToast(context, "验证码已发");
							mCountRevise.start();
							getCode.setClickable(false);
						}else{
							int code = jsonObject.getInt("result");
							ToastTools.showToast(context, code);
							getCode.setClickable(true);
						}
					} catch (Exception e) {
						Log.i("TAG", "解析出错");
						e.printStackTrace();
						ToastTools.showToast(context, 5555);
						getCode.setClickable(true);
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] reponseBody, Throwable error) {
				error.printStackTrace();
				Log.i(TAG,"响应超时");
				getCode.setClickable(true);
				ToastTools.showToast(context,5555);
			}
		});
	}
	
	/**
	 * 注册
	 */
	private void registerUser(){
		// The progress dialog is dismissed on every failure path here and in the chat login
		// callbacks.
		progressDialog.show();
		AsyncHttpClient httpClient = new AsyncHttpClient();
		String url = Config.HOST_PORT + Config.REGISTER;
		RequestParams params = Tools.getRequsetParams();
		params.put("mobileNum",phoneString);
		params.put("name", nameString);
		params.put("sex", sex);
		params.put("company", companyString);
		params.put("position", positionString);
		params.put("province", mProvince);
		params.put("city", mCity);
		params.put("smsCode", codeString);
		// The password is sent as the 32-character MD5 produced by Tools.get32MD5.
		params.put("password", Tools.get32MD5(passwordString));
		Log.i(TAG, url);
		httpClient.post(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] reponseBody) {
				if(statusCode == 200){
					String resultString = new String(reponseBody);
					Gson gson = new Gson();
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(resultString);
						if(jsonObject.getInt("result") == 0){
							String accessToken = jsonObject.getString("accessToken");
							String userId = jsonObject.getString("userId");
							String loginId = jsonObject.getString("loginId");
							String easemobPasswd = jsonObject.getString("easemobPasswd");
							// The credentials are saved before saveLoginInfo runs, because it
							// reads them back from the preferences map.
							PreferenceAppService.init(context);
							PreferenceAppService.getInstance().save(accessToken, userId, loginId, easemobPasswd);
							//将userid当作极光的别名
							setJPushAlias(userId);
							saveLoginInfo(PreferenceAppService.getInstance().getPreferences());//环信登录
						}else{
							int code = jsonObject.getInt("result");
							ToastTools.showToast(context, code);
							progressDialog.dismiss();
							Log.i("TAG", "解析出错");
						}
					} catch (Exception e) {
						Log.i("TAG", "解析出错");
						progressDialog.dismiss();
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] reponseBody, Throwable error) {
				error.printStackTrace();
				ToastTools.showToast(context,5555);
				progressDialog.dismiss();
				Log.i(TAG,"响应超时");
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Push is resumed each time the screen comes to the front.
		JPushInterface.resumePush(context);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops onTick and onFinish from touching getCode once the screen is gone.
		mCountRevise.cancel(); // 离开页面后不再倒计时
	}
	
	/**
	 * 极光推送设置别名.
	 */
	private void setJPushAlias(String userId){
		
		// If push is stopped, the resume is posted to the UI thread, and setAlias is called right
		// after without waiting for it.
		if(JPushInterface.isPushStopped(context)){
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					JPushInterface.resumePush(context);
				}
			});
		}
		
		JPushInterface.setAlias(this, userId, new TagAliasCallback() {
			
			@Override
			public void gotResult(int code, String alias, Set<String> tag) {
				// The flag is set for any result code, so a failed alias attempt also counts as
				// finished.
				isfinishJpush = true;
				startNewActivity();
				Log.i(TAG, "设置极光推送的别名成功");
			}
		});
	}
	
	// 两个回调都会来调用，后到的那个跳转，UI线程不必等待
	public synchronized void startNewActivity(){
		// Whichever callback arrives second does the launch. E.g. if push reports first, the flags
		// are (true, false) and nothing happens; the chat success then makes both true and the
		// main screen opens.
		if (!isStartIng && isfinishJpush && isfinishEMChat) {
			isStartIng = true;
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					UIHelper.showNewAndFinishActivity(context, MainActivity.class);
				}
			});
			
		}
	}
	
	/**
	 * 注册登录环信.
	 */
	private void saveLoginInfo(Map<String, String> map){
		// The static fields are filled before login because the login call reads its user name and
		// password from them.
		AppApplication.accessToken = map.get("accessToken");
		AppApplication.userId = map.get("userId");
		AppApplication.loginId = map.get("loginId");
		AppApplication.easemobPasswd = map.get("easemobPasswd");
		
		EMChatManager.getInstance().login(AppApplication.userId, AppApplication.easemobPasswd, new EMCallBack() {
			
			@Override
			public void onSuccess() {
				AppApplication.getInstance().setUserName(AppApplication.userId);
				AppApplication.getInstance().setPassword(AppApplication.easemobPasswd);
				progressDialog.dismiss();
				
				isfinishEMChat = true;
				startNewActivity();
				Log.i(TAG, "登陆环信成功");
			}
			
			@Override
			public void onProgress(int progress, String status) {
				
			}
			
			// Failure leaves isfinishEMChat false, so this path never reaches startNewActivity and
			// the screen stays open.
			@Override
			public void onError(int code, String message) {
				progressDialog.dismiss();
				Log.i(TAG, "登陆环信失败");
			}
		});
	}
	
	/**
	 * 自定义时间倒计时类
	 */
	class TimeCountRevise extends CountDownTimer {

		public TimeCountRevise(long millisInFuture, long countDownInterval) {
			
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {//计时完毕时触发
			// Restores the label and lets the user request another code.
			getCode.setText("获取验证码");
			getCode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished){//计时过程显示
			getCode.setClickable(false);
			// Integer division floors the remaining time; e.g. 59400 ms shows 59秒重新获取.
			getCode.setText(millisUntilFinished / 1000 +"秒重新获取");
		}
	}
	

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// The wheels are told apart by reference: a province change rebuilds the city list, while
		// a city change only re-reads the name.
		if (wheel == mViewProvince) {
			updateCities();
		} else if (wheel == mViewCity) {
			updateAreas();
		}
	}
	
	/**
	 * Opens the given URL in OutWebViewActivity, passed under the key url, with the same slide
	 * animations as the agreement entry.
	 */
	private LinkView.OnLinkClickListener linkClickListener = new LinkView.OnLinkClickListener() {
		
		@Override
		public void onLinkClick(String url) {
			Map<String, String> keyName = new HashMap<String,String>();
  			keyName.put("url", url);
  			UIHelper.showNewActivity(context,OutWebViewActivity.class,keyName,R.anim.activity_left_in,R.anim.activity_right_out);
		}
	};
	
	/**
	 * 自定义的editText文字限制类
	 */
	public class MaxLengthWatcher implements TextWatcher {
		private int maxLen = 0;
		private EditText editText = null;

		public MaxLengthWatcher(int maxLen, EditText editText) {
			this.maxLen = maxLen;
			this.editText = editText;
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Enables finish only when name, position and company all have trimmed text; gender
			// and location are left to doCheck.
			if(s.length() > 0 && !name.getText().toString().trim().equals("") && 
					!positions.getText().toString().trim().equals("") && !company.getText().toString().trim().equals("")){
				finish.setEnabled(true);
			}else{
				finish.setEnabled(false);
			}
			Editable editable = editText.getText();
			int len = editable.length();
			// Same truncation as the password watcher; e.g. an 8th character in the name field
			// (maxLen 7) is cut off, the caret is clamped and the toast shows the limit.
			if (len > maxLen) {
				int selEndIndex = Selection.getSelectionEnd(editable);
				String str = editable.toString();
				String newStr = str.substring(0, maxLen);
				editText.setText(newStr);
				editable = editText.getText();

				int newLen = editable.length();
				if (selEndIndex > newLen) {
					selEndIndex = editable.length();
				}
				Selection.setSelection(editable, selEndIndex);
				UIHelper.showToast(context, "最多只能输入" + maxLen
						+ "个字");
			}

		}
	}

}
