/*
 * Hosts three bottom tabs over one content container. Each tab's fragment is built on its first
 * selection and afterwards only hidden and shown, so each page keeps its state. currentTab starts
 * at -1, meaning nothing is shown yet, and it also steers the back key: on the information tab the
 * key goes to FragmentInformation, and elsewhere UIHelper decides about exiting.
 */
package com.gardadex.beidoucircle.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.gardadex.beidoucircle.R;
import com.gardadex.beidoucircle.UIHelper;
import com.gardadex.beidoucircle.fragment.FragmentIndex;
import com.gardadex.beidoucircle.fragment.FragmentInformation;
import com.gardadex.beidoucircle.fragment.FragmentMine;

/**
 * 主界面：首页、资讯、我的 三个标签
 */
public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {
	private final String TAG = "MainActivity";

	private TextView[] tabs = new TextView[3]; // 底部标签
	private Fragment[] fragments = new Fragment[3]; // 标签对应的页面，第一次选中时创建
	private int currentTab = -1; // 当前标签

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initView();
		selectTab(0);
	}

	private void initView() {
		tabs[0] = (TextView) findViewById(R.id.activity_main_tab_index);
		tabs[1] = (TextView) findViewById(R.id.activity_main_tab_information);
		tabs[2] = (TextView) findViewById(R.id.activity_main_tab_mine);
		for (TextView tab : tabs) {
			tab.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_main_tab_index: // 首页
			selectTab(0);
			break;
		case R.id.activity_main_tab_information: // 资讯
			selectTab(1);
			break;
		case R.id.activity_main_tab_mine: // 我的
			selectTab(2);
			break;
		default:
			break;
		}
	}

	/**
	 * 切换标签：隐藏当前页面，显示（或第一次添加）选中的页面
	 */
	private void selectTab(int index) {
		// Reselecting the current tab does nothing, so no empty transaction is committed.
		if (index == currentTab) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Skipped on the first call from onCreate, when currentTab is still -1 and no fragment
		// exists yet.
		if (currentTab >= 0) {
			ft.hide(fragments[currentTab]);
			tabs[currentTab].setTextColor(getResources().getColor(R.color.screens1_tab_normal));
		}
		if (fragments[index] == null) {
			if (index == 0) {
				fragments[index] = new FragmentIndex();
			} else if (index == 1) {
				fragments[index] = new FragmentInformation();
			} else {
				fragments[index] = new FragmentMine();
			}
			// Example: from tab 0, tapping tab 2 for the first time hides fragments[0], greys its
			// label and adds a new FragmentMine; tapping tab 0 again just shows the kept
			// FragmentIndex.
			ft.add(R.id.activity_main_content, fragments[index]);
		} else {
			ft.show(fragments[index]);
		}
		ft.commit();
		tabs[index].setTextColor(getResources().getColor(R.color.screens1_tab_selected));
		currentTab = index;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 资讯页面在网页内后退，其他页面按两次退出
			if (currentTab == 1) {
				// The fragment's return value becomes this method's result, deciding whether the
				// back press counts as consumed.
				return FragmentInformation.onKeyDown(keyCode, event);
			}
			UIHelper.exitAppOnKeyBack(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
