/*
 * A Glide transformation that center-crops the image to the requested size, then redraws it with
 * rounded corners through a bitmap shader.
 */
package com.example.qwanapp.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

/**
 * Glide 圆角变换：先居中裁剪到目标尺寸，再切 4dp 圆角。
 */
public class GlideRoundTransform extends BitmapTransformation {

	private float radius;

	public GlideRoundTransform(Context context) {
		super(context);
		// 4dp converted with the system density, for example 12px at density 3.
		radius = Resources.getSystem().getDisplayMetrics().density * 4;
	}

	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
		// The crop fills exactly outWidth by outHeight and trims the overflow, so the rounded
		// rectangle below covers the whole result.
		Bitmap bitmap = TransformationUtils.centerCrop(pool.get(outWidth, outHeight, Bitmap.Config.ARGB_8888),
				toTransform, outWidth, outHeight);
		return roundCrop(pool, bitmap);
	}

	private Bitmap roundCrop(BitmapPool pool, Bitmap source) {
		if (source == null) {
			return null;
		}
		// Made the same size as the cropped bitmap, and taken from the pool when one is available.
		Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		if (result == null) {
			result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		}
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint();
		paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
		paint.setAntiAlias(true);
		RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
		canvas.drawRoundRect(rectF, radius, radius, paint);
		return result;
	}

	@Override
	public String getId() {
		// The rounded radius is part of the key, for example the class name followed by 12 at
		// density 3, so different densities are cached separately.
		return getClass().getName() + Math.round(radius);
	}
}
