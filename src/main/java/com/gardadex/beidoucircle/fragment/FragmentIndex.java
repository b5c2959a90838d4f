/*
 * Shows a two-page swipeable feed under a title bar that has two tabs and a publish button. The
 * layout is inflated once and reused when the view is rebuilt. The ViewPager, its adapter and the
 * two list fragments are also created once and kept. Tab taps and page swipes both go through
 * clickReal and clickAnonymous, so the highlighted tab always follows the shown page: page 0 is
 * the real-name list and page 1 the anonymous list. The publish button opens a two-choice dialog,
 * and the chosen panel starts ReleaseDynamicActivity with a "type" of "1" or "2".
 */
package com.gardadex.beidoucircle.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import com.gardadex.beidoucircle.R;
import com.gardadex.beidoucircle.UIHelper;
import com.gardadex.beidoucircle.activity.ReleaseDynamicActivity;
import com.gardadex.beidoucircle.adapter.ViewPageRealDynamicAdapter;
import com.gardadex.beidoucircle.widget.AlertIsoDialog;
import com.gardadex.beidoucircle.widget.UnderlineTextView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class FragmentIndex extends Fragment implements View.OnClickListener{

	//----------上端button---------------------------------------------------------------
	private UnderlineTextView realNameDynamic;
	private UnderlineTextView anonymousDynamic;
	//-----------viewpage-----------------------------------------------------------------
	private ViewPageRealDynamicAdapter viewPageRealDynamicAdapter;
	private ViewPager mViewPager;
	private FragmentAnonymousDynamicList fragmentAnonymousDynamicList;
	private FragmentRealDynamicList fragmentRealDynamicList;
	private List<Fragment> fragmentList;
	
	private ImageButton release;
	/**
	 * Holds "1" while the real-name tab is selected and "2" while the anonymous tab is selected;
	 * clickReal and clickAnonymous set it.
	 */
	private String type = "1";
	private View rootView;
	private Context context;
	/**
	 * Page index applied to the ViewPager each time initView runs.
	 */
	private int currentPage = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates only on the first call, so the view fields bound in initView keep pointing into
        // the same tree.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_index, container, false);
        }
        context = getActivity();
        // A reused rootView can still be attached to its old container, and adding it again would
        // throw IllegalStateException. Clearing that parent's children detaches it first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeAllViewsInLayout();
        }
        initView();
        return rootView;
    }

    private void initView() {
    	// Builds the pages only once. The order they are added sets the page indexes, real-name 0
    	// and anonymous 1, which onClick and onPageSelected depend on. Using
    	// getChildFragmentManager ties the pages to this fragment.
    	if (viewPageRealDynamicAdapter == null) {
    		fragmentList = new LinkedList<Fragment>();
    		fragmentRealDynamicList = new FragmentRealDynamicList();
            fragmentList.add(fragmentRealDynamicList);
            fragmentAnonymousDynamicList = new FragmentAnonymousDynamicList();
            fragmentList.add(fragmentAnonymousDynamicList);
            viewPageRealDynamicAdapter = new ViewPageRealDynamicAdapter(getChildFragmentManager(), fragmentList);
		}
    	if (mViewPager == null) {
    		 mViewPager = (ViewPager) rootView.findViewById(R.id.fragment_index_viewpage);
		}
        mViewPager.setAdapter(viewPageRealDynamicAdapter);
        mViewPager.setCurrentItem(currentPage);
        // There are only two pages, so a limit of 2 keeps both list fragments alive while swiping.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setOnPageChangeListener(new OnViewPageChangeListener());
        
        release = (ImageButton) rootView.findViewById(R.id.fragme_title_release_imgBtn);
        release.setOnClickListener(this);
        realNameDynamic = (UnderlineTextView) rootView.findViewById(R.id.fragme_title_real_name_dynamic);
        realNameDynamic.setText("实名动态");
        // Initial tab state matches page 0: the real-name label is white with its underline shown,
        // and the anonymous label is gray with its underline gone.
        realNameDynamic.setColorAndVisible(getResources().getColor(R.color.white), View.VISIBLE);
        realNameDynamic.setOnClickListener(this);
        anonymousDynamic = (UnderlineTextView) rootView.findViewById(R.id.fragme_title_anonymous_dynamic);
        anonymousDynamic.setText("匿名爆料");
        anonymousDynamic.setColorAndVisible(getResources().getColor(R.color.title_gray_color), View.GONE);
        anonymousDynamic.setOnClickListener(this);
    }
    
    public void onClick(View view) {
		// One map is shared by both dialog callbacks. Each callback overwrites "type" just before
		// starting the activity, so the value passed is always the one just picked.
		Map<String, String> keyName = new HashMap<>();
		switch (view.getId()) {
		case R.id.fragme_title_release_imgBtn:
			new AlertIsoDialog(context).builder()
			.setAlertDialogSize(1).setSelsctPanel(R.drawable.selector_real_btn, R.drawable.selector_anomymous_btn, "实名动态", "匿名动态")
			.setLeftPanelOnClick(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    Toast.makeText(context, "实名动态", Toast.LENGTH_SHORT).show();
                    keyName.put("type", "1");
					UIHelper.showNewActivity(context, ReleaseDynamicActivity.class,keyName,R.anim.activity_bottom_in,R.anim.activity_top_out);
				}
			}).setRightPanelOnClick(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    Toast.makeText(context, "匿名动态", Toast.LENGTH_SHORT).show();
                    keyName.put("type", "2");
					UIHelper.showNewActivity(context, ReleaseDynamicActivity.class,keyName,R.anim.activity_bottom_in,R.anim.activity_top_out);
				}
			}).show();
			break;
		// The tab state is set first, then the page scrolls with animation. If the page actually
		// changes, onPageSelected applies the same state again, which changes nothing.
		case R.id.fragme_title_real_name_dynamic:
			clickReal();
			mViewPager.setCurrentItem(0,true);
			break;
		case R.id.fragme_title_anonymous_dynamic:
			clickAnonymous();
			mViewPager.setCurrentItem(1,true);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 点击实名
	 */
	public void clickReal(){
		// Marks the real-name tab as selected: white with underline visible, while the other tab
		// turns gray with its underline hidden. clickAnonymous below is the exact mirror.
		type = "1";
		realNameDynamic.setColorAndVisible(getResources().getColor(R.color.white), View.VISIBLE);
		anonymousDynamic.setColorAndVisible(getResources().getColor(R.color.title_gray_color), View.GONE);
	}
	/**
	 * 点击匿名
	 */
	public void clickAnonymous(){
		type = "2";
		anonymousDynamic.setColorAndVisible(getResources().getColor(R.color.white), View.VISIBLE);
		realNameDynamic.setColorAndVisible(getResources().getColor(R.color.title_gray_color), View.GONE);
	}
	
	/**
	 * viewpage的监听事件
	 */
	private class OnViewPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		@Override
		public void onPageScrollStateChanged(int state) {
		}
		@Override
		public void onPageSelected(int position) {
			// Any position other than 0 counts as anonymous, which with two pages means position
			// 1.
			if (position==0) {
				clickReal();
			}else {
				clickAnonymous();
			}
		}
	}
}
