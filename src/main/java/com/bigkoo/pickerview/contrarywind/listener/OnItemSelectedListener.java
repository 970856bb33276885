/*
 * Callback receiving the index of the item a wheel has selected.
 */
package com.bigkoo.pickerview.contrarywind.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
