/*
 * An input field that removes emoji from typed or pasted text and shows a short toast when it
 * does. A filter is appended to whatever filters the layout already set, so the length limits
 * still apply. Any character outside the Basic Multilingual Plane is removed as well, not only
 * emoji.
 */
package com.example.qwanapp.pb;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.Toast;

/**
 * 不接受表情符号的输入框：输入（含粘贴）中的表情被滤掉并提示。
 */
public class ContainsEmojiEditText extends EditText {

	public ContainsEmojiEditText(Context context) {
		super(context);
		initEditText();
	}

	public ContainsEmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initEditText();
	}

	public ContainsEmojiEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initEditText();
	}

	private void initEditText() {
		InputFilter emojiFilter = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				// The builder stays null until the first emoji appears. It then takes the
				// characters before it, and only the characters that are not emoji after that. For
				// example, "a😀b" becomes "ab".
				StringBuilder sb = null;
				for (int i = start; i < end; i++) {
					char c = source.charAt(i);
					if (isEmojiCharacter(c)) {
						if (sb == null) {
							sb = new StringBuilder(source.subSequence(start, i));
						}
					} else if (sb != null) {
						sb.append(c);
					}
				}
				if (sb == null) {
					return null; // 没有表情，原样接受
				}
				Toast.makeText(getContext(), "不支持输入表情", Toast.LENGTH_SHORT).show();
				return sb.toString();
			}
		};
		// 保留布局里已设的过滤器（如 maxLength）
		InputFilter[] old = getFilters();
		InputFilter[] filters = new InputFilter[old.length + 1];
		System.arraycopy(old, 0, filters, 0, old.length);
		filters[old.length] = emojiFilter;
		// `setFilters` replaces the whole array, which is why the old filters are copied in first.
		setFilters(filters);
	}

	/**
	 * 表情多为代理对（U+1F300 以上）或杂项符号区的字符。
	 */
	private static boolean isEmojiCharacter(char c) {
		return Character.isSurrogate(c)
				|| (c >= 0x2600 && c <= 0x27BF)   // 杂项符号、装饰符号
				|| (c >= 0x2B00 && c <= 0x2BFF)   // 箭头、星形等
				|| c == 0xFE0F || c == 0x200D || c == 0x20E3;
	}
}
