/*
 * Binds one Glide-loaded photo per grid cell from a list of URLs, and starts VPActivity with the
 * full list and the index of the cell that was tapped.
 */
package com.example.qwanapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.qwanapp.R;
import com.example.qwanapp.activity.other.VPActivity;

import java.util.ArrayList;

/**
 * 动态图片九宫格：tapping a photo opens the full viewer at that photo.
 */
public class ImageAdapter extends BaseAdapter {

	public ArrayList<String> mUrlList = new ArrayList<String>();
	private Context mContext;
	private LayoutInflater mInflater;

	public ImageAdapter(Context context, ArrayList<String> urlList) {
		this.mUrlList = urlList;
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mUrlList.size();
	}

	@Override
	public Object getItem(int position) {
		return mUrlList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Cells are inflated without a parent and reused through the holder tag, so only the
			// image and its listener change for each position.
			convertView = mInflater.inflate(R.layout.item_dynamic_image, null);
			holder.image = (ImageView) convertView.findViewById(R.id.item_dynamic_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every image is cached on disk and shows a default picture until it loads; Glide drops a
		// pending load when a reused view is given a new URL.
		Glide.with(mContext).load(mUrlList.get(position)).diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.default_image).into(holder.image);
		// A new listener is set on each bind because it captures this position. The context is
		// cast to Activity for the transition, so it must be one.
		holder.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, VPActivity.class);
				it.putExtra("position", position);
				it.putStringArrayListExtra("mUrlList", mUrlList);
				mContext.startActivity(it);
				((Activity) mContext).overridePendingTransition(R.anim.change_in, R.anim.change_out);
			}
		});
		return convertView;
	}

	class ViewHolder {
		private ImageView image;
	}
}
