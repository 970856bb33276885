/*
 * Holds one helper that makes the status bar transparent and lets page content draw beneath it.
 */
package com.example.qwanapp.component;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 界面工具。
 */
public class Utility {

	/**
	 * 沉浸式状态栏：状态栏透明，页面内容从屏幕顶端画起（页面自己留出状态栏高度）。
	 */
	public static void setActionBar(Activity activity) {
		Window window = activity.getWindow();
		// From API 21 the bar colour itself is set to transparent. On API 19 and 20 only the
		// translucent flag is available, and earlier versions are left unchanged.
		if (Build.VERSION.SDK_INT >= 21) {
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		} else if (Build.VERSION.SDK_INT >= 19) {
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}
}
