// A small working replacement of the vendored chat UI kit (com.hyphenate.easeui): an ImageView
// that can clip its picture to a circle (shape type 1) or a rounded rectangle (shape type 2).
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class EaseImageView extends ImageView {

	private static final float CORNER_RADIUS_DP = 6;

	private int shapeType = 0;
	private final Path clipPath = new Path();
	private final RectF bounds = new RectF();

	public EaseImageView(Context context) {
		super(context);
	}

	public EaseImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EaseImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/** 0: as is, 1: circle, 2: rounded rectangle. */
	public void setShapeType(int shapeType) {
		this.shapeType = shapeType;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (shapeType != 1 && shapeType != 2) {
			super.onDraw(canvas);
			return;
		}
		int width = getWidth();
		int height = getHeight();
		clipPath.reset();
		if (shapeType == 1) {
			clipPath.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CW);
		} else {
			float radius = CORNER_RADIUS_DP * getResources().getDisplayMetrics().density;
			bounds.set(0, 0, width, height);
			clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
		}
		int saved = canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(saved);
	}
}
