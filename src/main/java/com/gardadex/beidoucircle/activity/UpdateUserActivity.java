/*
 * Loads the signed-in user's profile into an edit form, checks the edited fields and posts them
 * back. A new head photo is handled on its own path: it is taken or picked, cropped, shrunk, saved
 * to a file and uploaded. One bottom popup serves both the sex choice and the photo source;
 * onClick sets popuptype and menuItemtList before showing it, and its item listener reads
 * popuptype back. A full-width dialog with two linked wheels picks province and city, and only its
 * confirm button copies the choice into mProvince and mCity, which the save request sends. Every
 * network call is an asynchronous post built on Tools.getLoginRequsetParams.
 */
package com.gardadex.beidoucircle.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.gardadex.beidoucircle.AppApplication;
import com.gardadex.beidoucircle.R;
import com.gardadex.beidoucircle.UIHelper;
import com.gardadex.beidoucircle.bean.UserItem;
import com.gardadex.beidoucircle.interfaces.OnMenuItemClick;
import com.gardadex.beidoucircle.utils.Config;
import com.gardadex.beidoucircle.utils.FileTools;
import com.gardadex.beidoucircle.utils.ToastTools;
import com.gardadex.beidoucircle.utils.Tools;
import com.gardadex.beidoucircle.widget.BottomMenuPopupWindow;
import com.gardadex.beidoucircle.widget.linkage.ArrayWheelAdapter;
import com.gardadex.beidoucircle.widget.linkage.OnWheelChangedListener;
import com.gardadex.beidoucircle.widget.linkage.WheelView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 更改用户信息页面
 *
 */
public class UpdateUserActivity extends BaseActivity implements
		View.OnClickListener, OnWheelChangedListener {

	private final String TAG = "UpdateUserActivity";

	/* 返回值定义 */
	public static final int REQUEST_CODE_GETIMAGE_BYSDCARD = 0;
	/**
	 * The request codes are distinct, and onActivityResult uses them to tell the album, camera and
	 * crop results apart.
	 */
	private static final int PHOTO_REQUEST_CAMERA = 2;// 拍照
	private static final int PHOTO_REQUEST_CUT = 3;// 裁剪结果

	/* 图片位置 */
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg"; // 原文件位置
	/**
	 * Each crop result is written here before upload, replacing the previous file.
	 */
	private static final String PHOTO_FILE_TEST = "test.jpg"; // 裁剪后图片位置

	/**
	 * Set only when a camera result arrives, pointing at the file the camera wrote through
	 * EXTRA_OUTPUT.
	 */
	private File tempFile;// 原图
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Holds the most recently decoded crop result; each new crop replaces it.
	 */
	private Bitmap img = null;

	private Context context;
	private View mainView;
	private TextView title;
	private TextView release;// 保存

	private ImageView headPhoto;// 头像
	private EditText name;// 姓名
	private TextView sex;// 性别
	private EditText anonymousName;// 匿名昵称
	private EditText company;// 公司
	private EditText position;// 职位
	private TextView location;// 位置

	/**
	 * These are the values saved as province and city. initDetail sets them from the loaded
	 * profile and the dialog's confirm button sets them from the wheels. Left empty, they block
	 * saving.
	 */
	private String mProvince = "";// 服务器使用名称(省份)
	private String mCity = "";// (城市)

	// 全局变量--------------------------
	private UserItem item;
	/**
	 * Stays 1 when the loaded profile's sex is neither 1 nor 2.
	 */
	private int sexInt = 1; // 1 男， 2 女
	/**
	 * Tells the shared popup's item listener which menu is currently showing.
	 */
	private int popuptype = 1; // 1 性别， 2 头像

	// 匿名昵称-原来的名称-----------------------
	private String originName = "";

	// 弹框属性-------------------------
	private Dialog dialog;
	private BottomMenuPopupWindow menuPopupWindow;
	/**
	 * This list is handed to the popup's adapter, and onClick rebuilds it before each show.
	 */
	private LinkedList<String> menuItemtList = new LinkedList<String>();

	// 省份，城市
	private WheelView mViewProvince;
	private WheelView mViewCity;
	private Button mBtnConfirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_user);
		context = this;
		// These starting items match popuptype's default of 1, the sex menu.
		menuItemtList.add("男");
		menuItemtList.add("女");

		// initView must run before getDetailData, whose async response fills its views. initDialog
		// must run before initCityData, which uses the wheels that initDialog creates.
		getIntentData();
		initView();
		initDialog();
		getDetailData();

		// 初始化数据
		initCityData();
	}
	

	private void getIntentData() {

	}

	private void initView() {
		mainView = findViewById(R.id.activity_update_user_main_view);
		title = (TextView) findViewById(R.id.title_release_dynamic_title);
		title.setText("修改个人信息");
		release = (TextView) findViewById(R.id.title_release_dynamic_release);
		release.setOnClickListener(this);
		release.setText("保存");
		
		headPhoto = (ImageView) findViewById(R.id.activity_update_user_head_photo);
		headPhoto.setOnClickListener(this);
		name = (EditText) findViewById(R.id.activity_update_user_name);
		// Character limits: name 7, anonymous nickname 10, company 16, position 8.
		name.addTextChangedListener(new MaxLengthWatcher(7,name));
		sex = (TextView) findViewById(R.id.activity_update_user_sex);
		sex.setOnClickListener(this);
		anonymousName = (EditText) findViewById(R.id.activity_update_user_anonymous_name);
		anonymousName.addTextChangedListener(new MaxLengthWatcher(10,anonymousName));
		company = (EditText) findViewById(R.id.activity_update_user_company);
		company.addTextChangedListener(new MaxLengthWatcher(16,company));
		position = (EditText) findViewById(R.id.activity_update_user_position);
		position.addTextChangedListener(new MaxLengthWatcher(8,position));
		location = (TextView) findViewById(R.id.activity_update_user_location);
		location.setOnClickListener(this);

		menuPopupWindow = new BottomMenuPopupWindow(context);
		menuPopupWindow.changeListAdapterData(menuItemtList);
		menuPopupWindow.setOnMenuItemClick(new OnMenuItemClick() {

			@Override
			public void onItemClick(int position) {
				// For the sex menu, position 0 or 1 sets both the visible text and the sexInt
				// value that gets sent. In the photo menu, 0 is camera, 1 is album and 2 is
				// cancel.
				if (popuptype == 1) {
					switch (position) {
					case 0:
						sex.setText("男");
						sexInt = 1;
						break;
					case 1:
						sex.setText("女");
						sexInt = 2;
						break;
					}
				} else {
					switch (position) {
					case 0: {// 照相
						// The camera writes the full image to temp_photo.jpg only when an SD card
						// exists. Otherwise no output is set, and the result handler shows a toast
						// instead of cropping.
						Intent cameraIntent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						// 判断sd卡是否存在
						if (FileTools.hasSdcard()) {
							// 创建一个缓存路径
							cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
									.fromFile(new File(Environment
											.getExternalStorageDirectory(),
											PHOTO_FILE_NAME)));
						}
						startActivityForResult(cameraIntent, PHOTO_REQUEST_CAMERA);
						break;
					}
					case 1: { // 从相册中取
						Intent albumIntent = new Intent(Intent.ACTION_PICK);
						albumIntent.setType("image/*");
						startActivityForResult(albumIntent,
								REQUEST_CODE_GETIMAGE_BYSDCARD);
						break;
					}
					// The sex menu has only two items, so position 2 can only come from the photo
					// menu.
					case 2:
						menuPopupWindow.dismiss();
						break;
					}
				}
			}
		});
	}

	/**
	 * initProvinceDatas must fill mProvinceDatas before the province adapter is built from it.
	 */
	private void initCityData() {
		initProvinceDatas();

		mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(this,
				mProvinceDatas));

		// 设置可见条目数量
		mViewProvince.setVisibleItems(7);
		mViewCity.setVisibleItems(7);
		// Fills the city wheel for the province wheel's starting item, so mCurrentProviceName and
		// mCurrentCityName are set even if the user confirms without scrolling.
		updateCities();
	}

	/**
	 * Rebuilds the city wheel for the selected province and resets it to the first city. If the
	 * province has no entry in mCitisDatasMap, the wheel gets a single empty item and the city
	 * name becomes "".
	 */
	private void updateCities() {
		int pCurrent = mViewProvince.getCurrentItem();
		mCurrentProviceName = mProvinceDatas[pCurrent];
		String[] cities = mCitisDatasMap.get(mCurrentProviceName);
		if (cities == null) {
			cities = new String[] { "" };
		}
		mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
		mViewCity.setCurrentItem(0);
		pCurrent = mViewCity.getCurrentItem();
		mCurrentCityName = cities[pCurrent];
	}

	/**
	 * Runs when only the city wheel moves, so the province name is already current.
	 */
	private void updateAreas() {
		int pCurrent = mViewCity.getCurrentItem();
		String[] cities = mCitisDatasMap.get(mCurrentProviceName);
		mCurrentCityName = cities == null ? "" : cities[pCurrent];
	}

	private void initDialog() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.toast_select_city, null);

		// The dialog closes on an outside touch, and such a dismissal leaves mProvince and mCity
		// unchanged.
		dialog = new Dialog(this, R.style.add_dialog);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);

		// 铺满屏幕
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

		// The width is set to the display width so the wheel dialog spans the screen.
		lp.width = display.getWidth();
		lp.alpha = 1.0f;
		dialog.getWindow().setAttributes(lp);

		mViewProvince = (WheelView) view.findViewById(R.id.id_province);
		mViewCity = (WheelView) view.findViewById(R.id.id_city);
		mBtnConfirm = (Button) view.findViewById(R.id.btn_confirm);

		mViewProvince.addChangingListener(this);
		mViewCity.addChangingListener(this);
		mBtnConfirm.setOnClickListener(this);
	}

	/**
	 * 获取个人详细信息
	 */
	private void getDetailData() {
		// Requests the profile for the current user's own id, and passes the body to initData only
		// on HTTP 200.
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Config.HOST_PORT + Config.USER_INFO;

		RequestParams params = Tools.getLoginRequsetParams();
		// 参数
		params.put("infoUserId", AppApplication.userId);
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
			}
		});
	}

	/**
	 * On result 0 this parses the "user" object with Gson and fills the form. Any JSON or parse
	 * exception is caught and logged, and the form is left empty.
	 */
	private void initData(String json) {
		Log.i("test", json);
		Gson gson = new Gson();
		// This local shadows the field of the same name. The field is set only in initDetail.
		UserItem item = null;
		try {
			JSONObject jsonObject = new JSONObject(json);
			// A non-zero result is shown to the user as a toast with that code, and the form is left
			// as it is.
			if (jsonObject.getInt("result") == 0) {
				json = jsonObject.get("user").toString();
			} else {
				int code = jsonObject.getInt("result");
				ToastTools.showToast(context, code);
				Log.i("TAG", "返回数据出错");
				json = "";
			}
			// After a non-zero result json is "", so no parse or form update follows.
			if (json != null && !json.equals("")) {
				item = gson.fromJson(json, UserItem.class);
			}
			if (item != null) {
				initDetail(item);
			}
		} catch (Exception e) {
			Log.i("TAG", "解析出错");
			e.printStackTrace();
		}
	}

	/**
	 * Stores the item, fills every field and places each cursor at the end of its text. It also
	 * seeds mProvince, mCity, sexInt and originName, which later drive validation and the save
	 * request.
	 */
	public void initDetail(UserItem userItem) {
		item = userItem;
		String province = "";
		String city = "";
		String provinceCity = "";
		if (userItem.province != null) {
			province = userItem.province;
		}
		if (userItem.city != null) {
			city = userItem.city;
		}
		// A province A and city B display as "A   B", and a missing city displays as "A   ".
		provinceCity = province + "   " + city;

		name.setText(userItem.name);
		name.setSelection(userItem.name.length());
		// When the name field gains focus, its cursor moves to the start, because an EditText's
		// text is an Editable and therefore Spannable.
		name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					EditText et = (EditText) v;
					CharSequence text = et.getText();
					if (text instanceof Spannable) {
						et.setSelection(0);
					}
				}
			}
		});
		// Only 1 and 2 update the form, and any other value keeps the defaults.
		if (userItem.sex == 1) {
			sexInt = userItem.sex;
			sex.setText("男");
		}
		if (userItem.sex == 2) {
			sexInt = userItem.sex;
			sex.setText("女");
		}

		anonymousName.setText(userItem.nikename);
		// 避免匿名昵称不修改后还是走更新的接口
		originName = userItem.nikename;
		anonymousName.setSelection(userItem.nikename.length());
		company.setText(userItem.company);
		company.setSelection(userItem.company.length());
		position.setText(userItem.position);
		position.setSelection(userItem.position.length());
		location.setText(provinceCity);

		imageLoader.displayImage(userItem.headImg, headPhoto,
				Tools.getImageOptions(), null);

		// Seeding these from the profile lets the user save without opening the location dialog.
		mProvince = province;
		mCity = city;

	}

	/**
	 * Checks run in a fixed order. The first failing check shows a toast and nothing is sent. For
	 * example, an empty company is reported even if the position is also empty.
	 */
	private void updateUser() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Config.HOST_PORT + Config.UPDATE_USER;

		String nameString = name.getText().toString().trim();
		String anonymousNameString = anonymousName.getText().toString().trim();
		String companyString = company.getText().toString().trim();
		String positionString = position.getText().toString().trim();
		if (nameString.equals("")) {
			UIHelper.showToast(context, "用户名不能为空");
		} else if (!Tools.isChinaAndEnglish(nameString)) {
			UIHelper.showToast(context, "用户名只能输入中英文");
		} else if (companyString.equals("")) {
			UIHelper.showToast(context, "公司名称不能为空");
		} else if (!Tools.isChinaAndEnglish(companyString)) {
			UIHelper.showToast(context, "公司名称只能输入中英文");
		} else if (positionString.equals("")) {
			UIHelper.showToast(context, "职位名称不能为空");
		} else if (!Tools.isChinaAndEnglish(positionString)) {
			UIHelper.showToast(context, "职位名称只能输入中英文");
		} else if (anonymousNameString.equals("")) {
			UIHelper.showToast(context, "匿名昵称不能为空");
		} else if (mProvince.equals("")) {
			UIHelper.showToast(context, "省份不能为空");
		} else if (mCity.equals("")) {
			UIHelper.showToast(context, "城市不能为空");
		} else {
			RequestParams params = Tools.getLoginRequsetParams();
			// 参数
			params.put("userId", AppApplication.userId);
			params.put("name", nameString);
			params.put("sex", sexInt);
			params.put("company", companyString);
			params.put("position", positionString);
			params.put("province", mProvince);
			params.put("city", mCity);

			// nikename is sent only when it differs from the loaded value, so an unchanged
			// nickname is left out of the request.
			if (!originName.equals(anonymousNameString)) {
				params.put("nikename", anonymousNameString);
			}
			Log.i(TAG, url + params.toString());

			client.post(url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					if (statusCode == 200) {
						String resultString = new String(responseBody);
						Log.i(TAG, resultString);
						Gson gson = new Gson();
						try {
							JSONObject jsonObject = new JSONObject(resultString);
							// Only a zero result closes the page. Any other code is shown as a
							// toast and the form stays open.
							if (jsonObject.getInt("result") == 0) {
								UIHelper.showToast(context, "更新信息成功");
								finish();
							} else {
								int code = jsonObject.getInt("result");
								ToastTools.showToast(context, code);
								Log.i("TAG", "解析出错");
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
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, so a cancelled camera, picker or crop does nothing. Album and
		// camera results both go to crop(), whose result comes back as PHOTO_REQUEST_CUT.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_GETIMAGE_BYSDCARD) { // 相册中选完照片
				if (data != null) {
					Uri uri = data.getData();
					crop(uri);
				}
			} else if (requestCode == PHOTO_REQUEST_CUT) {
				try {

					// 取原图
					img = data.getParcelableExtra("data");
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					// The bitmap is re-encoded as JPEG at quality 80 into memory, and both decodes
					// below read those bytes.
					img.compress(Bitmap.CompressFormat.JPEG, 80, out);
					out.flush();
					out.close();
					BitmapFactory.Options options = new BitmapFactory.Options();

					options.inJustDecodeBounds = true;
					// With inJustDecodeBounds set, this decode returns no bitmap and only fills
					// outWidth and outHeight.
					img = BitmapFactory.decodeByteArray(out.toByteArray(), 0,
							out.toByteArray().length, options);

					// 按 1024 像素的边长计算缩放比例
					options.inSampleSize = Math.max(1, (int) Math.ceil(Math.max(
							options.outWidth / 1024.0,
							options.outHeight / 1024.0)));

					// inSampleSize was just derived from those bounds. A 250x250 crop gives
					// ceil(0.244), which is raised to 1, so no scaling. A 3000x2000 image would
					// give ceil(2.93) = 3.
					options.inJustDecodeBounds = false;
					img = BitmapFactory.decodeByteArray(out.toByteArray(), 0,
							out.toByteArray().length, options);

					// The file is returned even if writing it failed, and updateHeadPhoto then
					// deals with a missing file.
					File file = saveBitmapFile(img);

					updateHeadPhoto(file);

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// The camera returns no URI here, so the image is read back from the fixed path it
				// was told to write to.
				if (requestCode == PHOTO_REQUEST_CAMERA) {
					if (FileTools.hasSdcard()) {

						tempFile = new File(
								Environment.getExternalStorageDirectory(),
								PHOTO_FILE_NAME);
						crop(Uri.fromFile(tempFile));
					} else {
						UIHelper.showToast(context, "未找到存储卡，无法存储照片！");
					}

				}

			}
		}
	}

	/**
	 * Asks for a square 250x250 JPEG crop, returned inline. The result comes back to
	 * onActivityResult as PHOTO_REQUEST_CUT.
	 */
	private void crop(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true); // no face detection
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/**
	 * Writes the bitmap at JPEG quality 100 to test.jpg in external storage. An IOException is
	 * only logged.
	 */
	public File saveBitmapFile(Bitmap bitmap) {
		File file = new File(Environment.getExternalStorageDirectory(),
				PHOTO_FILE_TEST);
		try {
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(file));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return file;
	}

	/**
	 * 更换头像
	 */
	private void updateHeadPhoto(File file) {
		// Uploads the file as multipart "file" with the user id. A missing file shows toast code
		// 5555 and sends nothing.
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Config.HOST_PORT + Config.UPDATE_HEADIMG;

		RequestParams params = Tools.getLoginRequsetParams();
		// 参数
		params.put("userId", AppApplication.userId);
		try {
			params.put("file", file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			ToastTools.showToast(context, 5555);
			return;
		}

		Log.i(TAG, url + params.toString());

		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if (statusCode == 200) {
					String resultString = new String(responseBody);
					Log.i(TAG, resultString);
					Gson gson = new Gson();
					try {
						JSONObject jsonObject = new JSONObject(resultString);
						if (jsonObject.getInt("result") == 0) {
							String url = jsonObject.get("url").toString();

							StringBuffer stringBuffer = new StringBuffer(url);
							// A "1" is inserted before the last slash of the returned url, so
							// "/img/x.jpg" becomes "/img1/x.jpg". A url with no slash makes insert
							// throw, and the catch below logs it.
							stringBuffer.insert(
									stringBuffer.lastIndexOf("/"), "1");

							imageLoader.displayImage(stringBuffer.toString(),
									headPhoto, Tools.getImageOptions(), null);

						} else {
							Log.i("TAG", "解析出错");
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
				// Upload failure is only logged, with no toast, and the old photo stays displayed.
				error.printStackTrace();
				Log.i(TAG, "响应超时");
			}
		});
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// The activity listens to both wheels, so the wheel is identified by reference.
		if (wheel == mViewProvince) {
			updateCities();
		} else if (wheel == mViewCity) {
			updateAreas();
		}

	}

	/**
	 * 对输入框输入最大值监听器
	 * 
	 */
	public class MaxLengthWatcher implements TextWatcher {
		/**
		 * The number of characters allowed. Longer text is cut to this length.
		 */
		private int maxLen = 0;
		private EditText editText = null;

		/**
		 * Each instance is tied to one EditText and reads that field's own text rather than the
		 * CharSequence it is passed.
		 */
		public MaxLengthWatcher(int maxLen, EditText editText) {
			this.maxLen = maxLen;
			this.editText = editText;
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// For example, with maxLen 7, pasting to make 9 characters with the cursor at 9 trims
			// the text to the first 7 and moves the cursor to 7. A cursor at 3 stays at 3.
			Editable editable = editText.getText();
			int len = editable.length();

			if (len > maxLen) {
				int selEndIndex = Selection.getSelectionEnd(editable);
				String str = editable.toString();
				// 截取新字符串
				String newStr = str.substring(0, maxLen);
				// setText fires onTextChanged again, but the length then equals maxLen, so that
				// pass changes nothing.
				editText.setText(newStr);
				editable = editText.getText();

				// 新字符串的长度
				int newLen = editable.length();
				// 旧光标位置超过字符串长度
				if (selEndIndex > newLen) {
					selEndIndex = editable.length();
				}
				// 设置新光标所在的位置
				Selection.setSelection(editable, selEndIndex);

				UIHelper.showToast(context, "最多输入" + maxLen + "个字");
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// The head photo and sex cases rebuild the shared menu list and set popuptype before
		// showing the popup, so the item listener reads matching positions.
		switch (v.getId()) {
		case R.id.title_release_dynamic_back_imBtn:
			finish();
			break;
		case R.id.title_release_dynamic_release:
			updateUser();
			break;
		case R.id.activity_update_user_head_photo:
			popuptype = 2;
			menuItemtList.clear();
			menuItemtList.add("拍照");
			menuItemtList.add("从相册选择");
			menuItemtList.add("取消");
			menuPopupWindow.changeListAdapterData(menuItemtList);
			menuPopupWindow.showAtLocation(mainView, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.activity_update_user_sex:
			popuptype = 1;
			menuItemtList.clear();
			menuItemtList.add("男");
			menuItemtList.add("女");
			menuPopupWindow.changeListAdapterData(menuItemtList);
			menuPopupWindow.showAtLocation(mainView, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.activity_update_user_location:
			dialog.show();
			break;
		case R.id.btn_confirm:
			dialog.dismiss();
			// Only this confirm copies the wheel selection into the values sent on save. Scrolling
			// the wheels alone changes nothing that gets saved.
			location.setText(mCurrentProviceName + "   " + mCurrentCityName);
			mProvince = mCurrentProviceName;
			mCity = mCurrentCityName;
			break;
		default:
			break;		
		}
	}
}
