// A small working replacement of the vendored option picker (com.bigkoo.pickerview): the items of
// one column, from a List.
package com.bigkoo.pickerview.adapter;

import com.bigkoo.pickerview.contrarywind.adapter.WheelAdapter;

import java.util.List;

public class ArrayWheelAdapter<T> implements WheelAdapter<T> {

	private List<T> items;

	public ArrayWheelAdapter(List<T> items) {
		this.items = items;
	}

	@Override
	public T getItem(int index) {
		if (index >= 0 && index < items.size()) {
			return items.get(index);
		}
		// Out of range gives null here; the library's ArrayWheelAdapter gives an empty string.
		return null;
	}

	@Override
	public int getItemsCount() {
		return items.size();
	}

	/** -1 when the item is not in the list. */
	@Override
	public int indexOf(T t) {
		return items.indexOf(t);
	}
}
