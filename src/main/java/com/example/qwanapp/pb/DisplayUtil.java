/*
 * Adds a watcher that rewrites a price field as the user types.
 */
package com.example.qwanapp.pb;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 输入框显示控制。
 */
public class DisplayUtil {

	/**
	 * 金额输入框：小数点后最多两位；以 "." 开头补成 "0."；"0" 后面只能跟小数点。
	 */
	public static void setPricePoint(final EditText editText) {
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String text = s.toString();
				String fixed = text;
				// The steps run in this order: "1.234" becomes "1.23", ".5" becomes "0.5", and
				// "05" becomes "5".
				if (fixed.contains(".") && fixed.length() - 1 - fixed.indexOf(".") > 2) {
					fixed = fixed.substring(0, fixed.indexOf(".") + 3);
				}
				if (fixed.startsWith(".")) {
					fixed = "0" + fixed;
				}
				if (fixed.startsWith("0") && fixed.length() > 1 && fixed.charAt(1) != '.') {
					fixed = fixed.substring(1);
				}
				// `setText` fires this watcher again, but the second pass finds nothing to fix, so
				// it cannot loop forever.
				if (!fixed.equals(text)) {
					editText.setText(fixed);
					editText.setSelection(fixed.length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
}
