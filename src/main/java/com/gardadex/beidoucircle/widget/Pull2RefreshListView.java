/*
 * ListView with a pull-down header and a load-more footer that share state. onTouchEvent tracks a
 * drag that starts at the top, moves the header through pull, release and refreshing states
 * through setHeadState, and calls the refresh listener on release; the caller must then call
 * onRefreshComplete to collapse the header. Load-more starts from onScroll or a footer tap, calls
 * its listener once and stays locked until onLoadMoreComplete. While either runs, pull tracking
 * pauses.
 */
package com.gardadex.beidoucircle.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gardadex.beidoucircle.R;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * The list always holds one header row (the pull-down header), so item positions handed to
 * OnItemClickListener are one ahead of the adapter's index. The footer row shows "加载更多" while
 * load-more is on; reaching it loads the next page when auto-load is on, and a tap on it always does.
 */
public class Pull2RefreshListView extends ListView implements AbsListView.OnScrollListener {

	// 头部状态
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	// 手指移动距离与头部露出距离之比
	private static final int RATIO = 2;

	private View headView;
	private TextView headText;
	private ProgressBar headProgress;
	private int headHeight;

	private View footContent;
	private TextView footText;
	private ProgressBar footProgress;

	/**
	 * Only REFRESHING blocks new pulls, and it ends only through onRefreshComplete.
	 */
	private int state = DONE;
	/**
	 * True while a drag is tracked from startY, the y where the list was first seen at its top.
	 */
	private boolean isRecord;
	private int startY;

	private boolean canRefresh;
	private boolean canLoadMore;
	private boolean autoLoadMore;
	private boolean moveToFirstItemAfterRefresh;
	private boolean doRefreshOnUIChanged;
	private boolean isLoadingMore;
	// 上次自动加载时的条目数，同样的条目数不再自动加载（失败后可点击底部重试）
	private int loadCount = -1;

	private OnRefreshListener refreshListener;
	private OnLoadMoreListener loadMoreListener;

	public Pull2RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);

		headView = inflater.inflate(R.layout.widget_pull2refresh_head, this, false);
		headText = (TextView) headView.findViewById(R.id.widget_pull2refresh_head_text);
		headProgress = (ProgressBar) headView.findViewById(R.id.widget_pull2refresh_head_progress);
		// Measured with no size limit to get its natural height before layout; a top padding of
		// minus that height then hides the header.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headHeight, 0, 0);
		// Added as a non-selectable row so it cannot be clicked as an item.
		addHeaderView(headView, null, false);

		View footView = inflater.inflate(R.layout.widget_pull2refresh_foot, this, false);
		footContent = footView.findViewById(R.id.widget_pull2refresh_foot_content);
		footText = (TextView) footView.findViewById(R.id.widget_pull2refresh_foot_text);
		footProgress = (ProgressBar) footView.findViewById(R.id.widget_pull2refresh_foot_progress);
		// A footer tap skips the loadCount check in onScroll, so a page that brought no new rows
		// can be retried.
		footContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		addFooterView(footView, null, false);

		setOnScrollListener(this);
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void setOnLoadListener(OnLoadMoreListener loadMoreListener) {
		this.loadMoreListener = loadMoreListener;
	}

	public void setCanRefresh(boolean canRefresh) {
		this.canRefresh = canRefresh;
	}

	public void setCanLoadMore(boolean canLoadMore) {
		this.canLoadMore = canLoadMore;
		// Only the inner content hides; the footer row stays in the list.
		footContent.setVisibility(canLoadMore ? View.VISIBLE : View.GONE);
	}

	public void setAutoLoadMore(boolean autoLoadMore) {
		this.autoLoadMore = autoLoadMore;
	}

	public void setMoveToFirstItemAfterRefresh(boolean moveToFirstItemAfterRefresh) {
		this.moveToFirstItemAfterRefresh = moveToFirstItemAfterRefresh;
	}

	/** 只记录设置：调用处都传 false，界面变化时不自动刷新 */
	public void setDoRefreshOnUIChanged(boolean doRefreshOnUIChanged) {
		this.doRefreshOnUIChanged = doRefreshOnUIChanged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Pull tracking is skipped during a refresh or load-more, but the event always reaches
		// ListView, so normal scrolling still works.
		if (canRefresh && state != REFRESHING && !isLoadingMore) {
			int y = (int) ev.getY();
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (getFirstVisiblePosition() == 0) {
					isRecord = true;
					startY = y;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// 按下时不在顶部的，滑到顶部后从此处开始计算
				if (!isRecord && getFirstVisiblePosition() == 0) {
					isRecord = true;
					startY = y;
				}
				if (isRecord) {
					// Header opens at half the finger distance. With an 80 px header, a 100 px
					// drag gives 50 and top padding -30 (pull state); a 200 px drag gives 100 and
					// padding 20, past full height (release state).
					int distance = (y - startY) / RATIO;
					if (distance > 0) {
						headView.setPadding(0, distance - headHeight, 0, 0);
						setHeadState(distance >= headHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
					} else if (state != DONE) {
						setHeadState(DONE);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Releasing past full height starts a refresh; releasing short of it collapses the
				// header.
				if (state == RELEASE_TO_REFRESH) {
					refresh();
				} else if (state == PULL_TO_REFRESH) {
					setHeadState(DONE);
				}
				isRecord = false;
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private void setHeadState(int newState) {
		state = newState;
		switch (state) {
		case PULL_TO_REFRESH:
			headProgress.setVisibility(View.GONE);
			headText.setText(R.string.widget_pull_to_refresh);
			break;
		case RELEASE_TO_REFRESH:
			headProgress.setVisibility(View.GONE);
			headText.setText(R.string.widget_release_to_refresh);
			break;
		case REFRESHING:
			// Refreshing holds the header at natural height; the default branch restores the
			// negative padding that hides it.
			headView.setPadding(0, 0, 0, 0);
			headProgress.setVisibility(View.VISIBLE);
			headText.setText(R.string.widget_refreshing);
			break;
		default:
			headView.setPadding(0, -headHeight, 0, 0);
			headProgress.setVisibility(View.GONE);
			headText.setText(R.string.widget_pull_to_refresh);
			break;
		}
	}

	private void refresh() {
		setHeadState(REFRESHING);
		// Reset so auto load-more can fire again on the new data, even at the same row count.
		loadCount = -1;
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	/** 刷新结束，收起头部 */
	public void onRefreshComplete() {
		setHeadState(DONE);
		loadCount = -1;
		if (moveToFirstItemAfterRefresh) {
			// Position 0 is the header row.
			setSelection(0);
		}
	}

	private void loadMore() {
		// Allows one load at a time, none during a refresh, and none without a listener.
		if (!canLoadMore || isLoadingMore || state == REFRESHING || loadMoreListener == null) {
			return;
		}
		isLoadingMore = true;
		// getCount() includes header and footer, matching the totalItemCount that onScroll
		// compares.
		loadCount = getCount();
		footProgress.setVisibility(View.VISIBLE);
		footText.setText(R.string.widget_loading_more);
		loadMoreListener.onLoadMore();
	}

	/** 加载更多结束，底部恢复 */
	public void onLoadMoreComplete() {
		isLoadingMore = false;
		footProgress.setVisibility(View.GONE);
		footText.setText(R.string.widget_load_more);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Auto load needs a data row besides header and footer, the last row on screen, and a row
	 * count unlike the last load's; after a load started at 22 rows brings none, scrolling stays
	 * quiet until the count changes or a refresh resets loadCount.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// 底部一行露出，且列表里有数据时，自动加载下一页
		if (canLoadMore && autoLoadMore
				&& totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
				&& firstVisibleItem + visibleItemCount >= totalItemCount
				&& totalItemCount != loadCount) {
			loadMore();
		}
	}
}
