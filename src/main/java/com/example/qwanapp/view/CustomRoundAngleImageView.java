/*
 * Clips an ImageView's drawing to a rounded rectangle covering the whole view. Each constructor
 * fixes the corner radius from the screen density.
 */
package com.example.qwanapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 四角为 4dp 圆角的图片。
 */
public class CustomRoundAngleImageView extends ImageView {

	private final Path path = new Path();
	private final RectF rect = new RectF();
	private float radius;

	public CustomRoundAngleImageView(Context context) {
		super(context);
		// 4dp in pixels: a density of 3.0 gives a 12px radius.
		radius = getResources().getDisplayMetrics().density * 4;
	}

	public CustomRoundAngleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		radius = getResources().getDisplayMetrics().density * 4;
	}

	public CustomRoundAngleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		radius = getResources().getDisplayMetrics().density * 4;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The rectangle is rebuilt from the current size on every draw, so a resized view keeps
		// its rounded corners. Path and rect are fields reused here to avoid allocating in onDraw.
		rect.set(0, 0, getWidth(), getHeight());
		path.reset();
		path.addRoundRect(rect, radius, radius, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		// Restoring drops the clip, so nothing drawn after the image is cut to the rounded shape.
		canvas.restore();
	}
}
