// A small working replacement of the vendored option picker (com.bigkoo.pickerview): sets up an
// OptionsPickerView (up to three columns of options in a dialog).
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

public class OptionsPickerBuilder {

	private PickerOptions mPickerOptions = new PickerOptions();

	public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
		mPickerOptions.context = context;
		mPickerOptions.optionsSelectListener = listener;
	}

	public OptionsPickerBuilder setOptionsSelectChangeListener(OnOptionsSelectChangeListener listener) {
		mPickerOptions.optionsSelectChangeListener = listener;
		return this;
	}

	public OptionsPickerBuilder setTitleText(String text) {
		mPickerOptions.textContentTitle = text;
		return this;
	}

	public OptionsPickerBuilder setContentTextSize(int textSize) {
		mPickerOptions.textSizeContent = textSize;
		return this;
	}

	public OptionsPickerBuilder setDividerColor(int dividerColor) {
		mPickerOptions.dividerColor = dividerColor;
		return this;
	}

	/** Background of the columns. */
	public OptionsPickerBuilder setBgColor(int bgColor) {
		mPickerOptions.bgColorWheel = bgColor;
		return this;
	}

	public OptionsPickerBuilder setTitleBgColor(int bgColor) {
		mPickerOptions.bgColorTitle = bgColor;
		return this;
	}

	public OptionsPickerBuilder setCancelColor(int textColor) {
		mPickerOptions.textColorCancel = textColor;
		return this;
	}

	public OptionsPickerBuilder setSubmitColor(int textColor) {
		mPickerOptions.textColorConfirm = textColor;
		return this;
	}

	/** Whether each column wraps around from its last option to its first. */
	public OptionsPickerBuilder setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
		mPickerOptions.cyclic1 = cyclic1;
		mPickerOptions.cyclic2 = cyclic2;
		mPickerOptions.cyclic3 = cyclic3;
		return this;
	}

	/** Unit shown after the options of each column (e.g. 年 月 日); null for none. */
	public OptionsPickerBuilder setLabels(String label1, String label2, String label3) {
		mPickerOptions.label1 = label1;
		mPickerOptions.label2 = label2;
		mPickerOptions.label3 = label3;
		return this;
	}

	public <T> OptionsPickerView<T> build() {
		return new OptionsPickerView<T>(mPickerOptions);
	}
}
