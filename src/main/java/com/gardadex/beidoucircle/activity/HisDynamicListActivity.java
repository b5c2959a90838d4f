/*
 * Shows one author's feed of dynamics. It reads the author id and display name from the launching
 * Intent and puts the name in the common title bar. It then hosts a FragmentRealDynamicList that
 * receives the id as its "authorId" argument. getIntentData must run before initView so the
 * fragment is built with the parsed id.
 */
package com.gardadex.beidoucircle.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.gardadex.beidoucircle.R;
import com.gardadex.beidoucircle.fragment.FragmentRealDynamicList;

/**
 * 查看某人的动态
 * 
 */
public class HisDynamicListActivity extends BaseFragmentActivity{
	private final String TAG = "HisDynamicListActivity";
	
	private FragmentManager 	fragmentManager; // 管理fragment，可通过它来找到fragment	
	
	private TextView title;
	private long authorId = 0;
	private String name = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_his_dynamic_list);
		
		getIntentData();
		initView();
		
	}
	
	private void getIntentData(){
		Intent intent = getIntent();
		// The id arrives as a String extra and is parsed to long. If the extra is missing or not
		// numeric, Long.parseLong throws NumberFormatException inside onCreate.
		authorId = Long.parseLong(intent.getStringExtra("authorId"));
		name = intent.getStringExtra("name");
	}
	private void initView() {
		title = (TextView) findViewById(R.id.title_common_title);
		title.setText(name);
		
 
		fragmentManager = getSupportFragmentManager();
 
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		FragmentRealDynamicList realDynamicList = new FragmentRealDynamicList();
		Bundle args = new Bundle();
		args.putLong("authorId", authorId);
		realDynamicList.setArguments(args);
		// replace puts the new fragment into the container in place of any current one. commit
		// schedules the change rather than applying it at once.
		transaction.replace(R.id.activity_his_dynamci_list_fragment, realDynamicList);
		
		transaction.commit();
	}
	
	/**
	 * Only the title-bar back button is handled; it closes the activity. Any other view id is
	 * ignored.
	 */
	public void onClick(View v){
		switch (v.getId()) {
			case R.id.title_common_back_imBtn:
				finish();
				break;
			
			default:
				break;
		}
	}
	
	
	
	@Override
	public void onResume() {
		super.onResume();
	}	
}
