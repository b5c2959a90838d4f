/*
 * Rounds an ImageView's corners at draw time: onDraw draws the image into an offscreen layer, then
 * draws a cached mask over it with a DST_IN paint, which keeps image pixels only where the mask is
 * opaque. getMaskBitmap builds the mask once per view size.
 */
package com.gardadex.beidoucircle.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.gardadex.beidoucircle.R;

/**
 * 圆角图片：先按ImageView的方式画出图片，再用圆角矩形的遮罩（Xfermode DST_IN）去掉四个角。
 */
public class RoundImageViewByXfermode extends ImageView {
	private Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Bitmap maskBitmap;

	public RoundImageViewByXfermode(Context context, AttributeSet attrs) {
		super(context, attrs);
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// With no drawable there is nothing to mask, and a zero-size bitmap cannot be created, so
		// these cases draw plainly.
		if (getDrawable() == null || width == 0 || height == 0) {
			super.onDraw(canvas);
			return;
		}
		// The separate layer keeps DST_IN to the image, so what lies behind the view is not cut
		// out too.
		int layer = canvas.saveLayer(0, 0, width, height, null);
		super.onDraw(canvas);
		canvas.drawBitmap(getMaskBitmap(width, height), 0, 0, maskPaint);
		canvas.restoreToCount(layer);
	}

	/** 与控件同样大小的遮罩：圆角矩形以内不透明，四个角透明 */
	private Bitmap getMaskBitmap(int width, int height) {
		// Rebuilt only when the view size changes; the radius is read at that time.
		if (maskBitmap == null || maskBitmap.getWidth() != width || maskBitmap.getHeight() != height) {
			maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas maskCanvas = new Canvas(maskBitmap);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.BLACK);
			float radius = getResources().getDimension(R.dimen.widget_round_image_radius);
			maskCanvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
		}
		return maskBitmap;
	}
}
