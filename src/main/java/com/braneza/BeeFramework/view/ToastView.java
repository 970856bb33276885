/*
 * Thin wrapper around one Android Toast, created once with short duration; setGravity and show
 * both act on that same toast.
 */
package com.braneza.BeeFramework.view;

import android.content.Context;
import android.widget.Toast;

/**
 * A short toast with a text: new ToastView(context, text), setGravity(...), show().
 */
public class ToastView {

	private Toast mToast;

	public ToastView(Context context, String text) {
		mToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
	}

	public void setGravity(int gravity, int xOffset, int yOffset) {
		mToast.setGravity(gravity, xOffset, yOffset);
	}

	public void show() {
		mToast.show();
	}
}
