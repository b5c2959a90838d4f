/*
 * Shows one picture with a "position/total" title. Pressing delete returns RESULT_OK with "delete"
 * set and a zero-based position, so the caller can remove that picture.
 */
package com.gardadex.beidoucircle.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardadex.beidoucircle.R;
import com.gardadex.beidoucircle.utils.Tools;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * @Description 删除图片
 * 
 */
public class DeletePictureActivity extends BaseActivity implements View.OnClickListener {
	private final String TAG = "DeletePictureActivity";

	private Context context; // 当前上下文
	private TextView title; // 页面标题
	private ImageView pictureConten; // 图片内容
	private ImageLoader imageLoader = ImageLoader.getInstance(); // 图片加载

	private String url; // 图片网址
	private int position; // 图片显示位置
	private int total; // 图片总数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_delete_picture);
		context = this;
		getIntentData(); // 获取传递的图片
		initView(); // 初始化组件
	}

	/**
	 * @Description 获取传递的数据
	 */
	private void getIntentData() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		url = bundle.getString("url");
		// position and total arrive as numeric strings; position is one-based, as the title and
		// the minus one in onClick show.
		position = Integer.parseInt(bundle.getString("position"));
		total = Integer.parseInt(bundle.getString("total"));
	}

	/**
	 * @Description 初始化组件
	 */
	private void initView() {
		title = (TextView) findViewById(R.id.activity_delete_picture_title); // 标题
		title.setText(position + "/" + total);
		pictureConten = (ImageView) findViewById(R.id.activity_delete_picture_content); // 图片内容

		// 去掉最后一个"/"前面的一个字符
		StringBuffer stringBuffer = new StringBuffer(url);
		// Removes the character just before the last slash; e.g. "a/bx/c.jpg" becomes "a/b/c.jpg".
		// A URL with no slash, or with its last slash at index 0, makes the index negative and
		// throws.
		stringBuffer.deleteCharAt(stringBuffer.lastIndexOf("/") - 1);

		imageLoader.displayImage(stringBuffer.toString(), pictureConten, Tools.getImageOptions(), null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_delete_picture_delete: // 删除图片
			// 标记该图片被删除
			Intent data = new Intent();
			data.putExtra("delete", "1");
			// Converted back to zero-based; e.g. a title of 3/5 returns position "2". Both extras
			// are sent as strings.
			data.putExtra("position", Integer.toString(position - 1));
			setResult(RESULT_OK, data);
			finish();
			break;
		case R.id.activity_delete_picture_back_imBtn: // 返回按钮
			finish();
			break;

		default:
			break;
		}
	}

}
