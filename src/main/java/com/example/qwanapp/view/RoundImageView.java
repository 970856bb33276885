/*
 * Clips an ImageView's drawing to a circle centred in the view.
 */
package com.example.qwanapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片（头像）：绘制时裁成以较短边为直径的居中圆。
 */
public class RoundImageView extends ImageView {

	private final Path path = new Path();

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		path.reset();
		// The radius is half the shorter side. A 200 by 100 view gets a circle of radius 50
		// centred at (100, 50), and the side strips are not drawn.
		path.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
