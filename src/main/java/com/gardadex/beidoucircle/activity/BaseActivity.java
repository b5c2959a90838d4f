/*
 * Base for plain activities. It registers each instance with AppManager for its lifetime, prepares
 * a shared progress dialog, and can load a province-to-city table from an assets text file.
 * Subclasses call initProvinceDatas themselves. Afterwards mProvinceDatas lists the provinces in
 * file order and mCitisDatasMap maps each province to its cities.
 */
package com.gardadex.beidoucircle.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.gardadex.beidoucircle.AppManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * [Activity 基类] 加入 AppManager 的栈，提供等待框和省市数据
 */
public class BaseActivity extends Activity {

	// 省市数据文件（assets 下）
	private static final String PROVINCE_CITY_FILE = "province_city.txt";

	protected ProgressDialog progressDialog; // 等待框

	protected String[] mProvinceDatas; // 所有省
	protected Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>(); // 省 - 市
	protected String mCurrentProviceName; // 当前省
	protected String mCurrentCityName; // 当前市

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请稍候…");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().removeActivity(this);
	}

	/**
	 * [读取省市数据] 文件中不缩进的行是省，其下缩进的行是它的城市（空格分开）
	 */
	protected void initProvinceDatas() {
		List<String> provinces = new ArrayList<String>();
		Map<String, List<String>> cities = new HashMap<String, List<String>>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					getAssets().open(PROVINCE_CITY_FILE), "UTF-8"));
			String line;
			String province = null;
			while ((line = reader.readLine()) != null) {
				String text = line.trim();
				if (text.length() == 0 || text.startsWith("#")) {
					continue;
				}
				// The raw line is tested, not the trimmed one: leading whitespace marks a city
				// line belonging to the latest province, so "广东" followed by "  广州 深圳" gives 广东 →
				// {广州, 深圳}. An indented line before any province finds no list and throws.
				if (Character.isWhitespace(line.charAt(0))) {
					for (String city : text.split("\\s+")) {
						cities.get(province).add(city);
					}
				} else {
					province = text;
					provinces.add(province);
					cities.put(province, new ArrayList<String>());
				}
			}
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mProvinceDatas = provinces.toArray(new String[provinces.size()]);
		for (String province : provinces) {
			List<String> list = cities.get(province);
			mCitisDatasMap.put(province, list.toArray(new String[list.size()]));
		}
	}
}
