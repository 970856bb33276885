/*
 * Supplies the text a picker shows for a data item.
 */
package com.bigkoo.pickerview.contrarywind.interfaces;

public interface IPickerViewData {
	 String getPickerViewText();
}
