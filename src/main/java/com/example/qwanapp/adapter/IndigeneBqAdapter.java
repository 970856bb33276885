/*
 * Shows each USERTAGS entry's userTagName in one inflated text cell, reusing cells through a
 * ViewHolder tag.
 */
package com.example.qwanapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.protocol.USERTAGS;

import java.util.ArrayList;

/**
 * 当地人详情-标签：shows the local's tags by name.
 */
public class IndigeneBqAdapter extends BaseAdapter {

	/**
	 * The caller's list is held by reference; after the caller changes it, notifyDataSetChanged
	 * shows the new tags.
	 */
	public ArrayList<USERTAGS> mNameList = new ArrayList<USERTAGS>();
	private LayoutInflater mInflater;

	public IndigeneBqAdapter(Context context, ArrayList<USERTAGS> nameList) {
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
		if (convertView == null) {
			holder = new ViewHolder();
			// With a null parent, the layout_ attributes on the item layout's root are not
			// applied.
			convertView = mInflater.inflate(R.layout.item_indigene_bq, null);
			holder.textView = (TextView) convertView.findViewById(R.id.item_indigene_bq_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only the name is shown; no other field of the tag is read here.
		holder.textView.setText(mNameList.get(position).userTagName);
		return convertView;
	}

	class ViewHolder {
		private TextView textView;
	}
}
