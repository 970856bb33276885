/*
 * Base list adapter whose getView recycles cells. It creates a cell and its holder only when no
 * convert view is given, and keeps the holder in the view's tag. Each row is then handed, with its
 * holder, to the subclass's bindData.
 */
package com.braneza.BeeFramework.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * An adapter over dataList whose cells are made by createCellView(), held by a BeeCellHolder from
 * createCellHolder() and filled by bindData().
 */
public abstract class BeeBaseAdapter extends BaseAdapter {

	protected Context mContext;
	protected LayoutInflater mInflater;
	protected ArrayList dataList = new ArrayList();

	public BeeBaseAdapter(Context c, ArrayList dataList) {
		mContext = c;
		mInflater = LayoutInflater.from(c);
		if (dataList != null) {
			// The caller's list itself is kept, not a copy, so changes to it appear after
			// notifyDataSetChanged. A null list leaves the empty one, and getCount() returns 0.
			this.dataList = dataList;
		}
	}

	/** What a cell keeps of its views; position is the row it shows now. */
	public static class BeeCellHolder {
		public int position;
	}

	protected abstract BeeCellHolder createCellHolder(View cellView);

	protected abstract View bindData(int position, View cellView, ViewGroup parent, BeeCellHolder h);

	public abstract View createCellView();

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View cellView = convertView;
		BeeCellHolder holder = null;
		if (cellView == null) {
			cellView = createCellView();
			holder = createCellHolder(cellView);
			if (holder != null) {
				cellView.setTag(holder);
			}
		} else {
			holder = (BeeCellHolder) cellView.getTag();
		}
		if (holder != null) {
			// A recycled cell may have shown another row, so position is reset on every call.
			holder.position = position;
		}
		View bound = bindData(position, cellView, parent, holder);
		// bindData may return a replacement view; null keeps cellView.
		return bound != null ? bound : cellView;
	}
}
