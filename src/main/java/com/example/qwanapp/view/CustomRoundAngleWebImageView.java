/*
 * Applies the same 4dp rounded-rectangle clip to WebImageView's drawing, and offers only the one-
 * and two-argument constructors.
 */
package com.example.qwanapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.braneza.BeeFramework.view.WebImageView;

/**
 * 四角为 4dp 圆角的网络图片（框架的 WebImageView）。
 */
public class CustomRoundAngleWebImageView extends WebImageView {

	private final Path path = new Path();
	private final RectF rect = new RectF();
	private float radius;

	public CustomRoundAngleWebImageView(Context context) {
		super(context);
		radius = getResources().getDisplayMetrics().density * 4;
	}

	public CustomRoundAngleWebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		radius = getResources().getDisplayMetrics().density * 4;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Path and rect are fields reused every frame, and the bounds are re-read each time. The
		// restore after super.onDraw removes the clip for any later drawing.
		rect.set(0, 0, getWidth(), getHeight());
		path.reset();
		path.addRoundRect(rect, radius, radius, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
