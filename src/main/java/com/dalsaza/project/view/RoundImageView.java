/*
 * Clips the image to the largest circle centred in the view; for example, a 100x80 view gets
 * radius 40 at (50, 40).
 */
package com.dalsaza.project.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：图片裁剪到控件内切圆里显示。
 */
public class RoundImageView extends ImageView {

	private final Path mClip = new Path();

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		mClip.reset();
		mClip.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		// Restoring to the saved count limits the clip to what super.onDraw draws.
		int save = canvas.save();
		canvas.clipPath(mClip);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
