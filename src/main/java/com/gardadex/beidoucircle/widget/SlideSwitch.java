/*
 * Draws a two-state switch and flips it on tap. A tap reaches performClick because the view is
 * clickable; it toggles status, redraws and reports the new value, and onDraw picks track color
 * and knob position from status alone.
 */
package com.gardadex.beidoucircle.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.gardadex.beidoucircle.R;

/**
 * 开关控件：圆角底色（开为绿色，关为灰色）加一个白色圆形滑块，开时滑块在右边。
 * setStatus only shows a state; a tap flips it and calls onSwitchChanged with 1 (on) or 0 (off).
 */
public class SlideSwitch extends View {
	private static final int SWITCH_OFF = 0;
	private static final int SWITCH_ON = 1;

	private int status = SWITCH_OFF;
	private OnSwitchChangedListener onSwitchChangedListener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();

	public SlideSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Without this, taps would not reach performClick.
		setClickable(true);
	}

	public interface OnSwitchChangedListener {
		void onSwitchChanged(SlideSwitch slideSwitch, int status);
	}

	public void setOnSwitchChangedListener(OnSwitchChangedListener onSwitchChangedListener) {
		this.onSwitchChangedListener = onSwitchChangedListener;
	}

	/** 只改变显示的状态，不回调监听 */
	public void setStatus(boolean on) {
		status = on ? SWITCH_ON : SWITCH_OFF;
		invalidate();
	}

	@Override
	public boolean performClick() {
		status = status == SWITCH_ON ? SWITCH_OFF : SWITCH_ON;
		invalidate();
		// The listener runs after status flips, so it gets the new value, and before any
		// OnClickListener run by super.
		if (onSwitchChangedListener != null) {
			onSwitchChangedListener.onSwitchChanged(this, status);
		}
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Preferred size comes from dimension resources; resolveSize lets an exact or smaller
		// parent limit win.
		int width = getResources().getDimensionPixelSize(R.dimen.widget_switch_width);
		int height = getResources().getDimensionPixelSize(R.dimen.widget_switch_height);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// Half the height makes the track ends fully round; for a 100x40 view the radius is 20,
		// the knob radius 18, and the knob center x is 80 when on, 20 when off.
		float radius = height / 2f;

		paint.setColor(getResources().getColor(
				status == SWITCH_ON ? R.color.widget_switch_on : R.color.widget_switch_off));
		rect.set(0, 0, width, height);
		canvas.drawRoundRect(rect, radius, radius, paint);

		// 滑块
		float knobRadius = radius - 2;
		float cx = status == SWITCH_ON ? width - radius : radius;
		paint.setColor(getResources().getColor(R.color.widget_white));
		canvas.drawCircle(cx, radius, knobRadius, paint);
	}
}
