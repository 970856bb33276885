/*
 * Shows saved search words; a tap writes the word into the search EditText that the screen passes
 * in.
 */
package com.example.qwanapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.example.qwanapp.R;

import java.util.ArrayList;

/**
 * 趣玩城市-搜索历史：a tap puts the word back into the search box, whose text watcher then offers
 * the searches for it.
 */
public class QuwanCityHistoryAdapter extends BaseAdapter {

	public ArrayList<String> mNameList = new ArrayList<String>();
	private LayoutInflater mInflater;
	/**
	 * The box belongs to the hosting screen; this adapter only writes text and the cursor position
	 * into it.
	 */
	private EditText searchView;

	public QuwanCityHistoryAdapter(Context context, ArrayList<String> nameList, EditText searchView) {
		this.mNameList = nameList;
		this.searchView = searchView;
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
			convertView = mInflater.inflate(R.layout.item_city_history, null);
			holder.textView = (TextView) convertView.findViewById(R.id.item_city_history_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final String word = mNameList.get(position);
		holder.textView.setText(word);
		// The listener captures this row's word, so it is set again each time a reused row is
		// bound.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchView.setText(word);
				// Moves the cursor after the last character so further typing is appended; for
				// example, a four-character word leaves the cursor at 4.
				searchView.setSelection(searchView.getText().length());
			}
		});
		return convertView;
	}

	class ViewHolder {
		private TextView textView;
	}
}
