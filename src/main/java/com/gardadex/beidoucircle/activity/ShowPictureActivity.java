/*
 * Shows a swipeable, full-screen gallery of the picture URLs passed in the "imgs" extra, opening
 * at the "position" extra. onCreate reads both extras. initImg then builds one PhotoView per URL
 * and starts a thumbnail request for it; once that request ends, a full-size load starts with the
 * thumbnail as placeholder, and the views go to a pager adapter. initPoint next builds one
 * indicator dot per URL. Pager pages, the views list and the dots share one index. currentIndex
 * records which dot is disabled to mark the current page, and setCurView and setCurDot keep pages
 * and dots in step.
 */
package com.gardadex.beidoucircle.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.gardadex.beidoucircle.R;
import com.gardadex.beidoucircle.interfaces.OnLoadImageListener;
import com.gardadex.beidoucircle.task.LoadSmallImgTask;
import com.gardadex.beidoucircle.utils.Tools;
import com.gardadex.beidoucircle.widget.AlertIsoDialog;
import com.gardadex.beidoucircle.widget.CusViewPager;
import com.gardadex.beidoucircle.widget.LoadingDialog;
import com.gardadex.beidoucircle.widget.PhotoView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.LinkedList;

public class ShowPictureActivity extends BaseActivity{
		private final String TAG = "ShowPictureActivity";
		private CusViewPager viewpage;
	    /**
	     * Filled in pictures order by initImg and handed to the adapter as the same list object,
	     * so page i shows pictures[i].
	     */
	    private LinkedList<View> views=new LinkedList<View>();
	    private CommentViewPageAdapter image_vpAdapter;
	    private ImageLoader imageLoader = ImageLoader.getInstance();
		// 底部小点图片
	    private ImageView[] points;
	    // 记录当前选中位置
	    private int currentIndex = 0;
		/**
		 * Read from the "imgs" extra; its length fixes the number of pages and dots, so the caller
		 * has to supply the extra.
		 */
		private String[] pictures;
		/**
		 * One dialog is shared by every picture: it is shown before each thumbnail request and
		 * dismissed by each full-size load when it completes, fails or is cancelled.
		 */
		protected LoadingDialog loadingDialog;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_show_picture);
			viewpage = (CusViewPager) findViewById(R.id.activity_show_picture_viewPage);
			Intent intent = getIntent();
			pictures = intent.getStringArrayExtra("imgs");
			// Falls back to page 0 when the extra is absent.
			int pos = intent.getIntExtra("position", 0);
			loadingDialog = new LoadingDialog(ShowPictureActivity.this, R.style.loadingDialog);
			// initPoint has to run before setCurDot, which indexes points; setCurView and
			// setCurDot ignore a position outside the pictures range.
			initImg();
			initPoint();
			setCurView(pos);
	        // With pos 0 this returns early, because initPoint already disabled dot 0 and set
	        // currentIndex to 0.
	        setCurDot(pos);
		}

		/**
		 * Must run before anything touches views or the adapter; it also registers the page
		 * listener that keeps the dots following swipes.
		 */
		private void initImg(){
			//先加载小图 小图加载完毕后以其作为占位图加载原图
			FrameLayout.LayoutParams mParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT); 
			for(int i=0;i<pictures.length;i++){
				// Final copy of i for the callbacks, which run after the loop has moved on.
				final int j=i;
				final PhotoView iv = new PhotoView(ShowPictureActivity.this); 
				iv.setBackgroundResource(R.color.transparent);
				iv.setLayoutParams(mParams); 
				iv.setScaleType(ImageView.ScaleType.FIT_CENTER);  
				// Null or empty entries get a transparent view and no load, but still take a page,
				// so indices stay aligned with the dots.
				if(pictures[i]!=null&&!pictures[i].equals("")){
					StringBuffer stringBuffer = new StringBuffer(pictures[i]);
					stringBuffer.insert(stringBuffer.lastIndexOf("/"), "1");
					try {
						LoadSmallImgTask imgTask = new LoadSmallImgTask();
						loadingDialog.show();
						imgTask.setOnLoadImageListene(new OnLoadImageListener() {
							
							@Override
							public void loadFinishImg(BitmapDrawable bitmap) {
								
								// Runs once the thumbnail has loaded (or failed, with null); the
								// thumbnail bitmap goes into the display options while pictures[j]
								// is fetched into the same view.
								imageLoader.displayImage(pictures[j],iv,Tools.getImageOptions(bitmap), new ImageLoadingListener() {
									
									@Override
									public void onLoadingStarted(String uri, View view) {
										
									}
									
									// Each terminal callback closes the shared dialog;
									// onLoadingStarted leaves it open.
									@Override
									public void onLoadingFailed(String uri, View view,
											FailReason failReason) {
										loadingDialog.dismiss();
										
									}
									
									@Override
									public void onLoadingComplete(String uri, View view,
											Bitmap loadedImage) {
										loadingDialog.dismiss();
									}
									
									@Override
									public void onLoadingCancelled(String uri, View view) {
										loadingDialog.dismiss();
										
									}
								});
								
							}
							
							@Override
							public void loadFailImg() {
								// Without a thumbnail the full-size picture is loaded with no
								// placeholder; its listener dismisses the dialog.
								loadFinishImg(null);
							}
						});
						imgTask.execute(stringBuffer.toString());
					}catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					iv.setImageResource(R.color.transparent);
				}
	            // Added for every entry, loaded or not, so views.get(i) always belongs to
	            // pictures[i].
	            views.add(iv);	
	        }
			image_vpAdapter = new CommentViewPageAdapter(ShowPictureActivity.this,views);
	        viewpage.setAdapter(image_vpAdapter);
	        viewpage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int position) {
					// The pager has already moved on a swipe, so only the dots need updating.
					setCurDot(position);
					
				}
				
				@Override
				public void onPageScrolled(int position, float positionOffset,
						int positionOffsetPixels) {
					
				}
				
				@Override
				public void onPageScrollStateChanged(int state) {
					
				}
			});
		}
		/**
		 * Builds the dots in two passes: the first adds one ImageView per picture to the row, and
		 * the second reads them back by child index, stores them in points and wires each click to
		 * jump to its page.
		 */
		private void initPoint() {
			LinearLayout linearLayout = (LinearLayout) findViewById(R.id.activity_show_picture_viewPage_point_layout);
	        points = new ImageView[pictures.length];
	        //创建底部指示点
	        for (int i = 0; i < pictures.length; i++) {
	            LinearLayout.LayoutParams llp =new LinearLayout.LayoutParams(
	                    LinearLayout.LayoutParams.WRAP_CONTENT,
	                    LinearLayout.LayoutParams.WRAP_CONTENT);
	            ImageView point_view = new ImageView(this);
	            point_view.setPadding(10, 5, 10, 5);
	            point_view.setClickable(true);
	            llp.gravity = Gravity.CENTER_VERTICAL;
	            point_view.setImageDrawable(getResources().getDrawable(R.drawable.point));
	            linearLayout.addView(point_view,llp);
	        }
	        // 为指示点设置点击切换页面的事件
	        for (int i = 0; i < pictures.length; i++) {
	            // Child i is the dot added for picture i in the loop above, which holds only if
	            // the layout starts with no children.
	            points[i] = (ImageView) linearLayout.getChildAt(i);
	            points[i].setEnabled(true);
	            points[i].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						 // The tag holds the dot's index; it is set just below, once the listener
						 // is attached.
						 int position=(Integer)v.getTag();
						 setCurView(position);
			             setCurDot(position);
					}
				});
	            points[i].setTag(i);
	        }
	        // A single picture gets no indicator row.
	        if(pictures.length>1){
	        	linearLayout.setVisibility(View.VISIBLE);
	        }else{
	        	linearLayout.setVisibility(View.GONE);
	        }
	        // 默认选中第一个点
	        currentIndex = 0;
	        // A disabled dot marks the current page; every other dot stays enabled and clickable.
	        points[currentIndex].setEnabled(false);
		}
		   /**
	     *  设置当前的小点的位置
	     */
	    private void setCurDot(int positon) {
	        // Example: currentIndex 0 and position 2 disable dot 2, re-enable dot 0 and store 2;
	        // repeating the current position or passing an out-of-range one changes nothing.
	        if (positon < 0 || positon > pictures.length - 1||currentIndex == positon) {
	            return;
	        }
	        points[positon].setEnabled(false);
	        points[currentIndex].setEnabled(true);
	        currentIndex = positon;
	    }

	    /**
	     *  通过点击事件来切换当前的viewPager的页面
	     */
	    private void setCurView(int postion) {
	        if (postion < 0 || postion > pictures.length - 1) {
	            return;
	        }
	        viewpage.setCurrentItem(postion);
	    }
		/**
		 * Serves the pre-built views without creating new ones. instantiateItem inserts the stored
		 * view for the position and returns that same view as the page key, which is why
		 * isViewFromObject compares by identity, and destroyItem detaches it again.
		 */
		private class CommentViewPageAdapter extends PagerAdapter
	    {   
	        private Activity mContext ;
	        private LinkedList<View> views;
	        public CommentViewPageAdapter(Activity context,LinkedList<View> views) {
	            mContext = context;
	            this.views=views;
	        }
	        @Override
	        public int getCount() {
	            // A null list yields zero pages.
	            return views != null ?views.size() : 0;
	        }
	        /**
	         * Besides returning the shared list, each call sets a long-press listener on the
	         * pager. That listener opens a dialog whose "保存" button shows a toast and writes a log
	         * line.
	         */
	        public LinkedList<View> getViews() {
	        	viewpage.setOnLongClickListener(new View.OnLongClickListener() { //长按弹出保存操作的对话框
					@Override
					public boolean onLongClick(View v) {
						new AlertIsoDialog(getApplicationContext()).builder().setTitle("操作")
								.setPositiveButton("保存", new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Toast.makeText(getApplicationContext(), "保存操作", Toast.LENGTH_SHORT).show();
										Log.v("onLongClick--->", "longClick");
									}
								}).show();
						return true;
					}
				});
				return views;
	        }
	        @Override
	        public Object instantiateItem(View view, int position) {
	        	((ViewPager) view).addView(views.get(position), 0);  
	            return views.get(position);  
	        }
	        @Override
	        public boolean isViewFromObject(View view, Object object) {
	            return (view == object);
	        }
	        @Override
	        public void destroyItem(View view, int position, Object object) {
	        	((ViewPager)view).removeView(views.get(position));
	        }
	    }
	    
	    
		
}
