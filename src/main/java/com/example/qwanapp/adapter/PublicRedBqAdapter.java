/*
 * Puts each string of the list into one red tag cell, reusing cells through a ViewHolder.
 */
package com.example.qwanapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.qwanapp.R;

import java.util.ArrayList;

/**
 * 公共的红色标签：shows each string of the list as a red tag in a grid.
 */
public class PublicRedBqAdapter extends BaseAdapter {

	/**
	 * The caller's list is used directly, not copied; changes appear after notifyDataSetChanged.
	 */
	public ArrayList<String> mNameList = new ArrayList<String>();
	private LayoutInflater mInflater;

	public PublicRedBqAdapter(Context context, ArrayList<String> nameList) {
		this.mNameList = nameList;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mNameList.size();
	}

	@Override
	public Object getItem(int position) {
		return mNameList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new cell is inflated only when no reused view is offered; otherwise the holder in its
		// tag supplies the text view.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_public_red_bq, null);
			holder.textView = (TextView) convertView.findViewById(R.id.item_public_red_bq_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The string is shown as it is, so an empty string gives an empty tag.
		holder.textView.setText(mNameList.get(position));
		return convertView;
	}

	class ViewHolder {
		private TextView textView;
	}
}
