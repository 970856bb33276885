// A small working replacement of the vendored option picker (com.bigkoo.pickerview): told of the
// positions each time a column's selection changes.
package com.bigkoo.pickerview.listener;

public interface OnOptionsSelectChangeListener {
	void onOptionsSelectChanged(int options1, int options2, int options3);
}
