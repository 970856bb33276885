// A small working replacement of the vendored option picker (com.bigkoo.pickerview): what the
// builder sets up for the picker.
package com.bigkoo.pickerview.configure;

import android.content.Context;
import android.graphics.Color;

import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

public class PickerOptions {
	public Context context;
	public OnOptionsSelectListener optionsSelectListener;
	public OnOptionsSelectChangeListener optionsSelectChangeListener;

	public String textContentTitle = "";
	public String textContentConfirm = "确定";
	public String textContentCancel = "取消";
	public int textSizeContent = 18;
	public int dividerColor = 0xFFd5d5d5;
	public int bgColorWheel = Color.WHITE;
	public int bgColorTitle = 0xFFf5f5f5;
	public int textColorConfirm = 0xFF057dff;
	public int textColorCancel = 0xFF057dff;
	public String label1, label2, label3;
	public boolean cyclic1, cyclic2, cyclic3;
}
