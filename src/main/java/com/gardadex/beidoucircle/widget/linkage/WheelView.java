/*
 * Draws a vertical wheel of adapter rows centred on currentItem, and a drag moves the selection
 * one row at a time. onDraw asks the adapter for the rows around currentItem, reusing one cached
 * view per slot, and shifts them all by scrollingOffset. onTouchEvent adds the finger's travel to
 * scrollingOffset, and doScroll turns each half row of travel into a new currentItem through
 * changeCurrentItem, which notifies the listeners. setViewAdapter and setVisibleItems drop the
 * cached views so the next draw rebuilds them.
 */
package com.gardadex.beidoucircle.widget.linkage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.gardadex.beidoucircle.R;

import java.util.LinkedList;

/**
 * 滚轮选择控件：显示适配器的若干项，当前项在中间（上下两条线之间），上下拖动切换当前项。
 * Every change of the current item, by touch or by setCurrentItem, is reported to each
 * OnWheelChangedListener.
 */
public class WheelView extends View {
	private static final int DEFAULT_VISIBLE_ITEMS = 5;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private int visibleItems = DEFAULT_VISIBLE_ITEMS;
	/**
	 * Fixed from a dimension resource; every row position in onMeasure and onDraw is a multiple of
	 * it.
	 */
	private int itemHeight;
	// 手指拖动后未满一项的偏移（像素），正数为向下
	private int scrollingOffset = 0;
	private int lastTouchY;
	// 每个显示位置上复用的项
	private View[] itemViews;
	private Paint linePaint = new Paint();
	private LinkedList<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemHeight = getResources().getDimensionPixelSize(R.dimen.widget_wheel_item_height);
		linePaint.setColor(getResources().getColor(R.color.widget_line));
		linePaint.setStrokeWidth(2);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		itemViews = null;
		scrollingOffset = 0;
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		itemViews = null;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		// Clamps into range: with 10 items, setCurrentItem(15) selects 9 and setCurrentItem(-3)
		// selects 0.
		index = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
		scrollingOffset = 0;
		changeCurrentItem(index);
		invalidate();
	}

	private void changeCurrentItem(int index) {
		// Listeners fire only on a real change, so selecting the current index again reports
		// nothing.
		if (index != currentItem) {
			int oldValue = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, oldValue, currentItem);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for exactly visibleItems rows plus padding, e.g. 5 rows of 40 px with no padding
		// request 200 px; resolveSize can cut this to the parent's limit.
		int height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int center = getHeight() / 2;
		int top = center - itemHeight / 2;

		if (viewAdapter != null) {
			int count = viewAdapter.getItemsCount();
			// 中间一项上下各多画一项，拖动时露出的部分也有内容
			int half = visibleItems / 2 + 1;
			if (itemViews == null) {
				// With 5 visible items half is 3, so seven slots cover currentItem-3 to
				// currentItem+3; the array keeps that size until setViewAdapter or setVisibleItems
				// clears it.
				itemViews = new View[half * 2 + 1];
			}
			for (int i = -half; i <= half; i++) {
				int index = currentItem + i;
				View convertView = itemViews[i + half];
				View view;
				if (index >= 0 && index < count) {
					view = viewAdapter.getItem(index, convertView, null);
				} else {
					view = viewAdapter.getEmptyItem(convertView, null);
				}
				if (view == null) {
					continue;
				}
				// Storing the returned view means the next draw hands it back to the adapter as
				// convertView.
				itemViews[i + half] = view;
				view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
				view.layout(0, 0, width, itemHeight);
				canvas.save();
				// Row i is drawn i rows below the centred row and moved by the drag offset; with
				// itemHeight 40 and top 80, row -1 sits at y 40.
				canvas.translate(0, top + i * itemHeight + scrollingOffset);
				view.draw(canvas);
				canvas.restore();
			}
		}

		// 当前项上下的两条线
		canvas.drawLine(0, top, width, top, linePaint);
		canvas.drawLine(0, top + itemHeight, width, top + itemHeight, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return true;
		}
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = y;
			if (getParent() != null) {
				// Keeps a parent from taking over the vertical drag while the finger is down.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			scrollingOffset += y - lastTouchY;
			lastTouchY = y;
			doScroll();
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 松手后停在当前项
			scrollingOffset = 0;
			invalidate();
			break;
		}
		return true;
	}

	/** 拖动超过半项时换到上一项或下一项 */
	private void doScroll() {
		int count = viewAdapter.getItemsCount();
		int item = Math.min(currentItem, count - 1);
		// Example with itemHeight 40: an offset of 50 passes the half row of 20, so item steps
		// back by one and the offset becomes 10.
		while (scrollingOffset > itemHeight / 2 && item > 0) {
			item--;
			scrollingOffset -= itemHeight;
		}
		while (scrollingOffset < -itemHeight / 2 && item < count - 1) {
			item++;
			scrollingOffset += itemHeight;
		}
		// 到了第一项或最后一项就不再拖动
		if ((item == 0 && scrollingOffset > 0) || (item == count - 1 && scrollingOffset < 0)) {
			scrollingOffset = 0;
		}
		changeCurrentItem(item);
	}
}
