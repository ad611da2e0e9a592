/*
 * Draws a grey ring and, over it, an arc whose sweep is proportional to the progress.
 */
package com.dalsaza.project.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形下载进度：灰色圆环上画出0～100的进度弧。
 */
public class RoundProgressBar extends View {

	private static final int MAX = 100;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private int mProgress;

	public RoundProgressBar(Context context) {
		super(context);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setProgress(int progress) {
		// Values outside 0..100 are clamped; for example, 150 draws a full circle.
		mProgress = Math.max(0, Math.min(MAX, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke is a tenth of the shorter side, at least 2px, and the radius is pulled in by
		// it so the ring stays inside the view; a 100x100 view gets stroke 10 and radius 40.
		float stroke = Math.max(2f, Math.min(getWidth(), getHeight()) / 10f);
		float r = Math.min(getWidth(), getHeight()) / 2f - stroke;
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		mOval.set(cx - r, cy - r, cx + r, cy + r);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(stroke);
		mPaint.setColor(Color.LTGRAY);
		canvas.drawCircle(cx, cy, r, mPaint);
		mPaint.setColor(Color.rgb(0x2E, 0x9B, 0x4E));
		// The arc starts at -90 degrees, which is the top, and sweeps clockwise; progress 25
		// sweeps 90 degrees.
		canvas.drawArc(mOval, -90, 360f * mProgress / MAX, false, mPaint);
	}
}
