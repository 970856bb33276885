/*
 * Plain ImageView subclass with no added behaviour; both constructors just pass through.
 */
package com.braneza.BeeFramework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image view the layouts use for pictures from the server; the screens load them with Glide.
 */
public class WebImageView extends ImageView {
	public WebImageView(Context context) {
		super(context);
	}

	/**
	 * The AttributeSet constructor is the one that layout inflation needs.
	 */
	public WebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
