/*
 * Feedback screen whose submit handler checks the feedback field and shows a prompt when it is
 * empty.
 */
package com.gardadex.beidoucircle.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gardadex.beidoucircle.R;
import com.gardadex.beidoucircle.UIHelper;

/**
 * @Description 用户反馈
 * 
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {
	private final String TAG = "FeedBackActivity";

	private Context context; // 当前上下文
	private TextView title; // 标题
	private TextView release; // 提交
	private EditText feedBackContent; // 反馈内容
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);
		context = this;
		getIntentData();
		initView();
	}

	/**
	 * @Description 获取传递的数据
	 */
	private void getIntentData() {
	}

	/**
	 * @Description 初始化组件
	 */
	private void initView() {
		title = (TextView) findViewById(R.id.title_release_dynamic_title); // 标题
		title.setText("意见反馈");
		release = (TextView) findViewById(R.id.title_release_dynamic_release); // 提交
		release.setText("提交");
		release.setOnClickListener(this);
		feedBackContent = (EditText) findViewById(R.id.activity_feed_back_content); // 反馈内容
		feedBackContent.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_release_dynamic_release: // 提交
			// getText().toString() does not return null, so the empty-string test decides; the
			// text is not trimmed, so whitespace-only input counts as content.
			if((feedBackContent.getText().toString()==null) || (feedBackContent.getText().toString().equals(""))){
				UIHelper.showToast(context, "请输入您要提交的反馈意见");
			}
			break;
		case R.id.title_release_dynamic_back_imBtn: // 返回按钮
			finish();
			break;

		default:
			break;
		}
	}
}
