/*
 * Builds text in which one span is shown in the app's red.
 */
package com.example.qwanapp.pb;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * 公共文字样式。
 */
public class PublicCon {

	/** 与 R.color.color_red 相同的红色 */
	private static final int TEXT_RED = Color.parseColor("#F0453A");

	/**
	 * 把 text 的 [start, end) 一段染成红色，如 "¥100元/次" 取 0 到 "元" 得到红色的 "¥100"。
	 */
	public static SpannableString getTextStyleRrd(String text, int start, int end) {
		SpannableString ss = new SpannableString(text);
		// Because the span is exclusive at both ends, text typed at its edges stays uncolored. An
		// end past the text length makes `setSpan` throw.
		ss.setSpan(new ForegroundColorSpan(TEXT_RED), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}
}
