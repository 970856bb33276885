/*
 * Shows a list of tags, each row labelled with its name after a leading '#', and lets the user
 * drop a tag with the row's delete control, which removes it from the backing list and redraws the
 * list.
 */
package com.example.qwanapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.protocol.DYNAMICTAG;

import java.util.ArrayList;

public class TagChooseAdapter extends BaseAdapter {
	public ArrayList<DYNAMICTAG> mNameList = new ArrayList<DYNAMICTAG>();
	private LayoutInflater mInflater;
	private Context mContext;

	public TagChooseAdapter(Context context, ArrayList<DYNAMICTAG> nameList) {
		super();
		// Keeps the caller's list object rather than a copy, so deletions made here are seen by
		// whoever passed it in.
		this.mNameList = nameList;
		this.mContext = context;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemViewTag viewTag;
		if (convertView == null) {

			// 为view设置标签
			viewTag = new ItemViewTag();
			convertView = mInflater.inflate(R.layout.topictag, null);
			viewTag.mName = (TextView) convertView
					.findViewById(R.id.topictag_name);
			viewTag.mDelete = (TextView) convertView
					.findViewById(R.id.topictag_delete);
			convertView.setTag(viewTag);
		} else {
			viewTag = (ItemViewTag) convertView.getTag();
		}
		final DYNAMICTAG zxfDO = mNameList.get(position);
		viewTag.mName.setText("#" + zxfDO.tagName);
		viewTag.mDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes by the position captured when the row was bound; notifyDataSetChanged
				// then rebinds every visible row, so later rows get new listeners with their
				// shifted positions.
				mNameList.remove(position);
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	class ItemViewTag {
		private TextView mName, mDelete;
	}

}
