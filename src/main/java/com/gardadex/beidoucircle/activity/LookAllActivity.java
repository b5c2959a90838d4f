/*
 * Shows a full text passed in the "content" extra, with smileys rendered through SmileUtils and
 * links made clickable by LinkView. Tapping a link opens OutWebViewActivity with that link as its
 * url. A long press opens a copy dialog fed the same content.
 */
package com.gardadex.beidoucircle.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.view.View;
import android.widget.TextView;

import com.gardadex.beidoucircle.R;
import com.gardadex.beidoucircle.UIHelper;
import com.gardadex.beidoucircle.fragment.DialogFragmentCopy;
import com.gardadex.beidoucircle.utils.SmileUtils;
import com.gardadex.beidoucircle.widget.LinkView;

import java.util.HashMap;
import java.util.Map;

/**
 * 查看全文
 * 
 *
 */
public class LookAllActivity extends BaseFragmentActivity{
	private final String TAG = "RealNoticeListActivity";
	private Context context;
	
	private TextView title;
	
	private LinkView text;
	private String content = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_look_all);
		context = this;
		getIntentData();
		initView();
		
	}
	
	private void getIntentData(){
		Intent intent = getIntent();
		// content is kept in a field because both the displayed text and the copy dialog use it.
		content = intent.getExtras().getString("content");
	}
	
	
	private void initView() {
		title = (TextView) findViewById(R.id.title_common_title);
		title.setText("查看全文");
		
		text = (LinkView) findViewById(R.id.activity_look_all_text);
		Spannable styleContent = SmileUtils.getSmiledText(context, content);
		// The smiley-styled text is set as a SPANNABLE buffer before parseLinkText runs on it.
		text.setText(styleContent, TextView.BufferType.SPANNABLE);
		text.parseLinkText();
		text.setOnLongClickListener(new CopyClickListener());
		text.setLinkClickListener(linkClickListener);
	}
	
	public void onClick(View v){
		switch (v.getId()) {
			case R.id.title_common_back_imBtn:
				finish();
				break;
			
			default:
				break;
		}
	}
	
	/** 点击Linkify的监听器  */
	private LinkView.OnLinkClickListener linkClickListener = new LinkView.OnLinkClickListener() {
		
		
		/**
		 * 监听实现
		 * 
		 * @param link
		 */
		@SuppressWarnings("deprecation")
		@Override
		public void onLinkClick(String link) {
			Map<String, String> keyName = new HashMap<String, String>();
			// The link goes under the key "url", the key OutWebViewActivity reads from its extras.
			keyName.put("url", link);

			UIHelper.showNewActivity(context,OutWebViewActivity.class, keyName, R.anim.activity_left_in, R.anim.activity_right_out);
			
			
		}
	};
	
	/**  复制内容监听 */
	private class CopyClickListener implements View.OnLongClickListener{
		@Override
		public boolean onLongClick(View v) {
			
			FragmentTransaction ft = LookAllActivity.this.getSupportFragmentManager().beginTransaction();
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			DialogFragmentCopy copyFragment = new DialogFragmentCopy();
			
			// 将内容通过bundle传入dilogFragment里面，因为要做好将数据和dialog解耦
			Bundle copyData = new Bundle();
			copyData.putString("content", content);
			copyFragment.setArguments(copyData);
			
			// The dialog is shown with the tag "copy" through a transaction that has a fade
			// transition.
			copyFragment.show(ft, "copy");
			
			// Returning false leaves the long press unconsumed, so other handling of the same
			// press can still run.
			return false;
		}
	}
}
