/*
 * Converts between dp and px using the screen density, rounding to the nearest pixel.
 */
package com.example.qwanapp.pb;

import android.content.Context;

/**
 * dp 与 px 换算，按屏幕密度四舍五入。
 */
public class ConversionUtil {

	public static int dp2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds a positive value. At density 3, 10.2 dp is 30.6 + 0.5,
		// which gives 31.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dp(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
}
