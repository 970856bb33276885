/*
 * A Glide transformation that crops the middle square of a bitmap and paints it as a circle
 * through a shader. It can also stroke a border inside that circle, and getId gives each border
 * setting its own cache key.
 */
package com.example.qwanapp.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide 圆形头像变换：取图片中间的正方形裁成圆，可加一圈描边（宽度按 dp）。
 */
public class GlideCircleTransform extends BitmapTransformation {

	private Paint mBorderPaint;
	private float mBorderWidth;

	public GlideCircleTransform(Context context) {
		super(context);
	}

	/**
	 * @param borderWidth 描边宽度（dp）
	 * @param borderColor 描边颜色
	 */
	public GlideCircleTransform(Context context, int borderWidth, int borderColor) {
		super(context);
		// Converted with the system density, so 2dp at density 3 is 6px. Without this constructor
		// mBorderPaint stays null and no border is drawn.
		mBorderWidth = Resources.getSystem().getDisplayMetrics().density * borderWidth;
		mBorderPaint = new Paint();
		mBorderPaint.setDither(true);
		mBorderPaint.setAntiAlias(true);
		mBorderPaint.setColor(borderColor);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(mBorderWidth);
	}

	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
		return circleCrop(pool, toTransform);
	}

	private Bitmap circleCrop(BitmapPool pool, Bitmap source) {
		if (source == null) {
			return null;
		}
		// For a 300x200 source, size is 200 and the square starts at x = 50, y = 0. The output
		// side is always this size; outWidth and outHeight are not used.
		int size = Math.min(source.getWidth(), source.getHeight());
		int x = (source.getWidth() - size) / 2;
		int y = (source.getHeight() - size) / 2;
		Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
		// A pooled bitmap is reused when one is available; otherwise a new one is made.
		Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
		if (result == null) {
			result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		}
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint();
		paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
		paint.setAntiAlias(true);
		float r = size / 2f;
		canvas.drawCircle(r, r, r, paint);
		if (mBorderPaint != null) {
			// A stroke is centred on its path, so the radius shrinks by half the width to keep the
			// border inside. With r = 100 and width 6 the radius is 97, so the border covers 94 to
			// 100.
			float borderRadius = r - mBorderWidth / 2;
			canvas.drawCircle(r, r, borderRadius, mBorderPaint);
		}
		return result;
	}

	@Override
	public String getId() {
		// 描边不同的变换结果分开缓存
		return getClass().getName() + (mBorderPaint == null ? "" : "_" + mBorderWidth + "_" + mBorderPaint.getColor());
	}
}
