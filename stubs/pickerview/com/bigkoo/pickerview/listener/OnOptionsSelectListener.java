// A small working replacement of the vendored option picker (com.bigkoo.pickerview): told of the
// chosen positions when the picker's confirm button is clicked.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
	void onOptionsSelect(int options1, int options2, int options3, View v);
}
