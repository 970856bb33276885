/*
 * Lays out the home list as rows of two HOMEMEILI items. Each row is a two_tuijian_item cell, and
 * TwoTuijianItemCell receives a sublist of up to two items from dataList.
 */
package com.example.qwanapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.example.qwanapp.R;
import com.example.qwanapp.component.TwoTuijianItemCell;
import com.example.qwanapp.protocol.HOMEMEILI;
import com.braneza.BeeFramework.adapter.BeeBaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页 - 每行显示两条数据
 */
public class HomeAdapter extends BeeBaseAdapter
{

	public HomeAdapter(Context c, ArrayList dataList)
	{
		super(c,dataList);
	}
	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public int getItemViewType(int position) {
		return 1;
	}
	protected BeeCellHolder createCellHolder(View cell)
	{
		BeeCellHolder holder = new BeeCellHolder();
		return null;

	}
	protected View bindData(int position, View view, ViewGroup parent, BeeCellHolder h)
	{
		int count = 2;
		// Row position covers items 2*position and 2*position+1, so the last row of an odd-sized
		// list gets one item. With 5 items, row 2 gives 5 - 4 = 1, so the sublist is subList(4,
		// 5).
		if( (this.dataList.size() - (position*2)) < 2 )
			count = this.dataList.size() - (position*2);
		List< HOMEMEILI> itemList = this.dataList.subList(position*2, position*2 + count);
		((TwoTuijianItemCell) view).bindData(itemList);
		return null;
	}
	public View createCellView()
	{
		return mInflater.inflate(R.layout.two_tuijian_item, null);
	}
	@Override
	public int getCount() {

		// The row count is half the item count rounded up: 5 items give 3 rows, 4 give 2, and 0
		// give 0.
		return (this.dataList.size()%2 > 0) ? this.dataList.size()/2 + 1 : this.dataList.size()/2;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		BeeCellHolder holder = null;
		if(convertView == null)
		{
			view = createCellView();
			holder = createCellHolder(view);
			if( holder != null )    view.setTag(holder);
		}
		else
		{
			// A holder is stored as the tag only when createCellHolder returns one, so it can be
			// null here. bindData works on the view itself.
			holder = (BeeCellHolder)view.getTag();
		}
		if( holder != null ) holder.position = position;

		bindData(position, view, parent, holder);

		return view;
	}
}
