/*
 * Lets the user write a post, named or anonymous according to the "type" extra, attach pictures
 * and submit it. Each picked picture is uploaded at once: the image is copied to a cache file and
 * posted to the upload endpoint. On success its full address is added to urlList, and a derived
 * thumbnail address is inserted into pictureList just before the trailing "add" entry. Tapping a
 * thumbnail opens a viewer that can ask for deletion, which removes the same index from both
 * lists. Release joins urlList with commas, posts it with the trimmed text, and on success
 * broadcasts an action and finishes.
 */
package com.gardadex.beidoucircle.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.gardadex.beidoucircle.AppApplication;
import com.gardadex.beidoucircle.R;
import com.gardadex.beidoucircle.UIHelper;
import com.gardadex.beidoucircle.adapter.GridViewUploadPictureAdapter;
import com.gardadex.beidoucircle.utils.Config;
import com.gardadex.beidoucircle.utils.ToastTools;
import com.gardadex.beidoucircle.utils.Tools;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * @Description 发布动态：type "1" 实名，"2" 匿名
 * 
 */
public class ReleaseDynamicActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private final String TAG = "ReleaseDynamicActivity";

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
	 * the picker result from the viewer result.
	 */
	private static final int REQUEST_CODE_GETIMAGE_BYSDCARD = 0; // 相册选图
	private static final int REQUEST_CODE_DELETE_PICTURE = 1; // 查看/删除图片

	private Context context; // 当前上下文
	private TextView title; // 标题
	private TextView release; // 发布
	private EditText content; // 动态内容
	private GridView pictureGridView; // 图片
	private GridViewUploadPictureAdapter pictureAdapter;

	/**
	 * Only "2" selects the anonymous title, endpoint and broadcast; any other value, including the
	 * default "1", is treated as named.
	 */
	private String type = "1"; // 1 实名 2 匿名
	/**
	 * The "add" sentinel is kept as the last element, so pictureList.size() - 1 is where new
	 * thumbnails go, and pictureList index i pairs with urlList index i.
	 */
	private LinkedList<String> pictureList = new LinkedList<String>(); // 网格显示的缩略图，最后是"add"
	/**
	 * Holds original addresses in the same order as the thumbnails, so it is one element shorter
	 * than pictureList.
	 */
	private LinkedList<String> urlList = new LinkedList<String>(); // 上传后的原图地址

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_release_dynamic);
		context = this;
		// Must run before initView, which reads type to choose the title.
		getIntentData();
		initView();
	}

	/**
	 * @Description 获取传递的数据
	 */
	private void getIntentData() {
		Bundle bundle = getIntent().getExtras();
		// A missing bundle or a missing "type" key leaves type at its default "1".
		if (bundle != null && bundle.getString("type") != null) {
			type = bundle.getString("type");
		}
	}

	/**
	 * @Description 初始化组件
	 */
	private void initView() {
		title = (TextView) findViewById(R.id.title_release_dynamic_title); // 标题
		title.setText(type.equals("2") ? "匿名动态" : "实名动态");
		release = (TextView) findViewById(R.id.title_release_dynamic_release); // 发布
		release.setText("发布");
		release.setOnClickListener(this);
		content = (EditText) findViewById(R.id.activity_release_dynamic_content);

		pictureGridView = (GridView) findViewById(R.id.activity_release_dynamic_picture_gridview);
		pictureAdapter = new GridViewUploadPictureAdapter(context);
		pictureGridView.setAdapter(pictureAdapter);
		pictureGridView.setOnItemClickListener(this);
		// Seeding the grid with the sentinel means an empty post still shows the add-picture cell.
		pictureList.add("add");
		pictureAdapter.chageData(pictureList);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_release_dynamic_release: // 发布
			releaseDynamic();
			break;
		case R.id.title_release_dynamic_back_imBtn: // 返回按钮
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The sentinel cell starts the system image picker; any other cell is an uploaded
		// thumbnail.
		if (pictureList.get(position).equals("add")) { // 从相册中取
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			startActivityForResult(intent, REQUEST_CODE_GETIMAGE_BYSDCARD);
		} else { // 查看图片，可删除
			Intent intent = new Intent(context, DeletePictureActivity.class);
			intent.putExtra("url", pictureList.get(position));
			// The viewer gets a one-based position and the picture count, e.g. the first thumbnail
			// with two pictures uploaded sends "1" and "2".
			intent.putExtra("position", Integer.toString(position + 1));
			intent.putExtra("total", Integer.toString(urlList.size()));
			startActivityForResult(intent, REQUEST_CODE_DELETE_PICTURE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or viewer returns without data, so nothing changes.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == REQUEST_CODE_GETIMAGE_BYSDCARD) {
			if (data.getData() != null) {
				uploadPicture(data.getData());
			}
		} else if (requestCode == REQUEST_CODE_DELETE_PICTURE) {
			if ("1".equals(data.getStringExtra("delete"))) {
				// The returned position is used directly as an index into both lists, which keeps
				// thumbnails and original addresses aligned.
				int position = Integer.parseInt(data.getStringExtra("position"));
				pictureList.remove(position);
				urlList.remove(position);
				pictureAdapter.chageData(pictureList);
			}
		}
	}

	/**
	 * 把选中的图片复制成文件，以便上传
	 */
	private File getPictureFile(Uri uri) {
		// Every call writes to the same cache file name, overwriting the previous copy; null tells
		// the caller that the content URI could not be read or copied.
		File file = new File(getCacheDir(), "upload_picture.jpg");
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return file;
	}

	/**
	 * 上传图片，成功后显示其缩略图
	 */
	private void uploadPicture(Uri uri) {
		// The picked image is copied to a local file because the upload parameters take a File
		// rather than a content URI.
		File file = getPictureFile(uri);
		if (file == null) {
			UIHelper.showToast(context, "无法读取图片");
			return;
		}
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Config.HOST_PORT + Config.UPLOAD_PICTURE;
		RequestParams params = Tools.getLoginRequsetParams();
		params.put("userId", AppApplication.userId);
		try {
			params.put("file", file);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i(TAG, url);
		// progressDialog comes from BaseActivity and is dismissed in both callbacks.
		progressDialog.show();
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				progressDialog.dismiss();
				// A success callback with a status other than 200 closes the dialog without a
				// message.
				if (statusCode == 200) {
					String resultString = new String(responseBody);
					Log.i(TAG, resultString);
					try {
						JSONObject jsonObject = new JSONObject(resultString);
						if (jsonObject.getInt("result") == 0) {
							String pictureUrl = jsonObject.getString("url");
							// 缩略图：在最后一个"/"前插入"1"
							StringBuffer stringBuffer = new StringBuffer(pictureUrl);
							// Worked example: "img/a.jpg" becomes "img1/a.jpg"; an address with no
							// "/" gives index -1, insert throws, and the catch shows the generic
							// failure message.
							stringBuffer.insert(stringBuffer.lastIndexOf("/"), "1");
							urlList.add(pictureUrl);
							// Inserting before the sentinel keeps it last.
							pictureList.add(pictureList.size() - 1, stringBuffer.toString());
							pictureAdapter.chageData(pictureList);
						} else {
							int code = jsonObject.getInt("result");
							// Nonzero result codes are turned into messages by ToastTools.
							ToastTools.showToast(context, code);
						}
					} catch (Exception e) {
						Log.i("TAG", "解析出错");
						e.printStackTrace();
						// Malformed JSON or a missing field shows the generic request-failed
						// message.
						ToastTools.showToast(context, 5555);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				error.printStackTrace();
				progressDialog.dismiss();
				Log.i(TAG, "响应超时");
				ToastTools.showToast(context, 5555);
			}
		});
	}

	/**
	 * 发布动态，成功后通知列表刷新并关闭
	 */
	private void releaseDynamic() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Config.HOST_PORT
				+ (type.equals("2") ? Config.ANONYMOUS_RELEASE_DYNAMIC : Config.RELEASE_DYNAMIC);
		// Joins original addresses with commas, e.g. two pictures give "a,b", and no pictures give
		// an empty string.
		StringBuilder imgs = new StringBuilder();
		for (int i = 0; i < urlList.size(); i++) {
			if (i > 0) {
				imgs.append(",");
			}
			imgs.append(urlList.get(i));
		}
		RequestParams params = Tools.getLoginRequsetParams();
		params.put("userId", AppApplication.userId);
		// Text is trimmed but not checked for emptiness here, so an empty post is sent as is and
		// any rejection comes back as a result code.
		params.put("content", content.getText().toString().trim());
		params.put("imgs", imgs.toString());
		Log.i(TAG, url + params.toString());
		progressDialog.show();
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				progressDialog.dismiss();
				if (statusCode == 200) {
					String resultString = new String(responseBody);
					Log.i(TAG, resultString);
					try {
						JSONObject jsonObject = new JSONObject(resultString);
						if (jsonObject.getInt("result") == 0) {
							UIHelper.showToast(context, "发布成功");
							// The action chosen matches the post's kind, named or anonymous.
							Intent intent = new Intent(type.equals("2")
									? "ANONYMOUS_DELETE_REALSE_RECEIVER"
									: "DELETE_REALSE_RECEIVER");
							context.sendBroadcast(intent);
							finish();
						} else {
							int code = jsonObject.getInt("result");
							ToastTools.showToast(context, code);
						}
					} catch (Exception e) {
						Log.i("TAG", "解析出错");
						e.printStackTrace();
						ToastTools.showToast(context, 5555);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				error.printStackTrace();
				progressDialog.dismiss();
				Log.i(TAG, "响应超时");
				ToastTools.showToast(context, 5555);
			}
		});
	}
}
