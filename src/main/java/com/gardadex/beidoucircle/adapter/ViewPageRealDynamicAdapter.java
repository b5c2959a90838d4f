/*
 * Backs a ViewPager with a caller-supplied list of fragments, returning the fragment at each page
 * index and the list size as the page count.
 */
package com.gardadex.beidoucircle.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 首页动态的viewpage适配器：每一页是一个fragment
 */
public class ViewPageRealDynamicAdapter extends FragmentPagerAdapter {
	private List<Fragment> fragmentList;

	public ViewPageRealDynamicAdapter(FragmentManager fm, List<Fragment> fragmentList) {
		super(fm);
		this.fragmentList = fragmentList;
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentList.size();
	}
}
