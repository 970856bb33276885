package com.bigkoo.pickerview.contrarywind.adapter;

public interface WheelAdapter<T> {
    /**
     * Gets item from specified adapter's position.
     * @param index the item position in adapter
     * @return the item
     */
	public T getItem(int index);

    /**
     * Gets adapter items count
     * @return the items count or 0 if adapter is empty.
     */
	public int getItemsCount();
	/**
	 * Returns the position of the given item in this adapter; what it returns when the item is
	 * absent is up to the implementation.
	 */
	public int indexOf(T t);
}
