/*
 * Plugs into the image loader as a BitmapDisplayer, but because display has no body, a loaded
 * bitmap is not put on the target.
 */
package com.example.qwanapp.pb;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public class CircleBitmapDisplayer implements BitmapDisplayer{

	// 空实现,不做任何显示
	@Override
	public void display(Bitmap bitmap, ImageAware imageAware,
			LoadedFrom loadedFrom) {
	}
}
