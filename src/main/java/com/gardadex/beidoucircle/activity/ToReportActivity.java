/*
 * Lets the user report a topic or a user. getIntentData reads the target from the extras. initView
 * fills a list with four report categories that toggle on tap. The submit button's onClick joins
 * the checked categories with commas into type. If either categories or a reason text is given,
 * reportDynamic posts them with the login params and finishes the activity when the server answers
 * result 0.
 */
package com.gardadex.beidoucircle.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gardadex.beidoucircle.R;
import com.gardadex.beidoucircle.UIHelper;
import com.gardadex.beidoucircle.adapter.ListViewToReportAdapter;
import com.gardadex.beidoucircle.bean.ReportItem;
import com.gardadex.beidoucircle.utils.Config;
import com.gardadex.beidoucircle.utils.ToastTools;
import com.gardadex.beidoucircle.utils.Tools;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 举报主题或者用户的界面 可多选举报类型
 */
public class ToReportActivity extends BaseActivity implements View.OnClickListener{

	private final String TAG = "ToReportActivity";
	private TextView title;//标题
	private TextView submit;//举报按钮
	private EditText reportEdit;//举报原因编辑框
	/**
	 * Replaced in getIntentData by the "type" extra; "1" selects a topic report and any other
	 * value a user report.
	 */
	private String targetType = "1";//举报对象 1--是举报主题 其他--是举报用户
	private Context context;
	private long topicId;//主题的id 用于举报主题
	private long userId;//被举报人的id 举报主题时候没这个值
	/**
	 * Built in onClick just before reportDynamic runs.
	 */
	private String type = "";//举报的类型 类型之间以,(逗号)相隔
	private ListView listView;
	private ArrayList<ReportItem> listItemList;
	private ListViewToReportAdapter reportAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_to_report);
		context = ToReportActivity.this;
		getIntentData();
		initView();
	}

	private void getIntentData() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The "type" extra must be present, and the matching id extra must be a decimal string,
		// since Long.parseLong throws NumberFormatException on anything else, null included.
		targetType = bundle.getString("type");
		if(targetType.equals("1")){
			topicId = Long.parseLong(bundle.getString("topicId"));
		}else{
			userId = Long.parseLong(bundle.getString("usreId"));
		}
	}

	//初始化举报页面的布局控件
	private void initView() {
		//初始化举报的类型列表
		listItemList = new ArrayList<ReportItem>();
		// These labels are sent as they are, joined into the type parameter.
		listItemList.add(new ReportItem("广告", false));
		listItemList.add(new ReportItem("色情", false));
		listItemList.add(new ReportItem("违法反动", false));
		listItemList.add(new ReportItem("身份作假", false));
		//初始化标题
		title = (TextView) findViewById(R.id.title_release_dynamic_title);
		title.setText("举报");
		//初始化提交按钮 提交举报信息
		submit = (TextView) findViewById(R.id.title_release_dynamic_release);
		submit.setText("提交");
		submit.setOnClickListener(this);
		//初始化列表 用于举报的类型
		listView = (ListView) findViewById(R.id.activity_to_report_list);
		reportAdapter = new ListViewToReportAdapter(context,listItemList);
		listView.setAdapter(reportAdapter);
		//处理item的点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ReportItem reportItem = listItemList.get(position);
				// Flips the item in place; set and changeData then hand the same list back to the
				// adapter so the row redraws.
				reportItem.setCheck(!reportItem.isCheck());
				listItemList.set(position, reportItem);
				reportAdapter.changeData(listItemList);
			}
		});
		//举报的原因编辑
		reportEdit = (EditText) findViewById(R.id.activity_to_report_edit);
	}
	//调用举报主题或者用户的接口
	private void reportDynamic() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url ;
		// The URL is picked by userId while the params are picked by targetType; these agree because
		// a topic report never sets userId, so it stays 0.
		if(userId==0){
			url = Config.HOST_PORT + Config.REPORT_DYNAMIC;
		}else{
			url = Config.HOST_PORT + Config.REPORT_USER;
		}
		RequestParams params = Tools.getLoginRequsetParams();
		// Both branches send the trimmed reason text and the comma-joined categories; only the id
		// parameter differs.
		if(targetType.equals("1")){
			params.put("topicId", topicId);
			params.put("content", reportEdit.getText().toString().trim());
			params.put("type", type);
		}else{
			params.put("byReportUserId", userId);
			params.put("content", reportEdit.getText().toString().trim());
			params.put("type", type);
		}
		Log.i(TAG, url+params.toString());
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				if (statusCode == 200) {
					String resultString = new String(responseBody);
					Log.i(TAG, resultString);
					try {
						JSONObject jsonObject = new JSONObject(resultString);
						// Result 0 means the report was accepted; any other code is shown through
						// ToastTools and the activity stays open.
						if (jsonObject.getInt("result") == 0) {
							UIHelper.showToast(context, "举报成功");
							ToReportActivity.this.finish();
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
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				error.printStackTrace();
				Log.i(TAG, "响应超时");
				// On a network failure the activity stays open so the user can submit again.
				ToastTools.showToast(context, 5555);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_release_dynamic_back_imBtn:
			finish();
			break;
		case R.id.title_release_dynamic_release:
			// Example: with 广告 and 色情 checked, the buffer becomes "广告,色情," and the trailing comma
			// is dropped, giving "广告,色情"; with nothing checked it stays empty.
			StringBuffer stringBuffer = new StringBuffer();
			for (int i = 0; i < listItemList.size(); i++) {
				ReportItem reportItem = listItemList.get(i);
				if(reportItem.isCheck()){
					stringBuffer.append(reportItem.getType());
					stringBuffer.append(",");
				}
			}
			// An empty buffer is skipped here; any checked label leaves at least two characters,
			// the label plus a comma.
			if(stringBuffer.length() > 1){
				stringBuffer.deleteCharAt(stringBuffer.length() - 1);
			}
			type = stringBuffer.toString();
			// Submission is blocked only when both categories and reason are empty; either one
			// alone is enough.
			if(type.equals("")&&reportEdit.getText().toString().trim().equals("")){
				UIHelper.showToast(context, "举报类型或内容不能为空");
			}else{
				reportDynamic();
			}
			break;
		default:
			break;
		}
	}
}
