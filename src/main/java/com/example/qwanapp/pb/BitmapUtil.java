/*
 * Shrinks a picture for upload in two stages: it decodes at a power-of-two sample size, then
 * lowers JPEG quality until the bytes fit. The result is written to a new, timestamped file under
 * the `compress` folder. If the picture cannot be decoded or written, the original path is
 * returned instead.
 */
package com.example.qwanapp.pb;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * 上传前压缩图片：先按 2 的倍数缩小（缩小后宽高仍不低于 480x800），再降低 JPEG 质量直到不超过 200KB。
 */
public class BitmapUtil {

	private static final int MAX_WIDTH = 480;
	private static final int MAX_HEIGHT = 800;
	private static final int MAX_KB = 200;

	/**
	 * 压缩 path 指向的图片，返回压缩后文件的路径（在 ProtocolConst.FILEPATH/compress 下）。
	 * 图片无法解码时返回原路径，原文件照传。
	 */
	public static String compressImage(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode only reads the width and height, so the full bitmap is never loaded
		// just to pick a sample size.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = calculateInSampleSize(options, MAX_WIDTH, MAX_HEIGHT);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return path;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// The integer division means up to 205,823 bytes still counts as 200 KB. Quality falls
		// 100, 90, … and the loop stops at 10 even if the bytes are still larger.
		while (baos.toByteArray().length / 1024 > MAX_KB && quality > 10) {
			baos.reset();
			quality -= 10;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		// The encoded bytes are already in `baos`, so the bitmap's memory can be freed before the
		// file is written.
		bitmap.recycle();
		File dir = new File(ProtocolConst.FILEPATH, "compress");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		String name = new File(path).getName();
		// A name that only starts with a dot, such as ".x", keeps the dot because index 0 does not
		// count.
		if (name.lastIndexOf('.') > 0) {
			name = name.substring(0, name.lastIndexOf('.'));
		}
		// The millisecond prefix keeps two compressions of the same file from overwriting each
		// other.
		File out = new File(dir, System.currentTimeMillis() + "_" + name + ".jpg");
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(out);
			fos.write(baos.toByteArray());
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
			return path;
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return out.getAbsolutePath();
	}

	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		// For example, 1920x3200 doubles to 2 (960x1600) and then to 4 (480x800); 8 would give 240
		// wide, so 4 is returned and both sides stay at or above the limits.
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}
}
