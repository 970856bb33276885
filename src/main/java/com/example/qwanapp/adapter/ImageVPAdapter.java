/*
 * Backs the full-screen photo pager. Each page is inflated when the pager asks for it and removed
 * when the pager drops it, and page views are never reused.
 */
package com.example.qwanapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.qwanapp.R;

import java.io.File;
import java.util.ArrayList;

/**
 * 图片查看器的分页：one full-screen image per page; a tap closes the viewer. from "sdcard" means
 * the list holds local file paths, which are loaded as files and not put in Glide's disk cache.
 */
public class ImageVPAdapter extends PagerAdapter {

	public ArrayList<String> urlList = new ArrayList<String>();
	private Context mContext;
	private String from;

	public ImageVPAdapter(Context context, ArrayList<String> urlList, String from) {
		this.mContext = context;
		this.urlList = urlList;
		this.from = from;
	}

	@Override
	public int getCount() {
		return urlList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key, so an identity comparison is
		// enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_vp_image, container, false);
		ImageView imageView = (ImageView) view.findViewById(R.id.item_vp_image);
		// The literal comes first, so a null from gives false; any value other than "sdcard"
		// treats the list as URLs.
		if ("sdcard".equals(from)) {
			Glide.with(mContext).load(new File(urlList.get(position)))
					.diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
		} else {
			Glide.with(mContext).load(urlList.get(position))
					.diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
		}
		// The whole page is the tap target. A tap finishes the hosting activity, which must be an
		// Activity for the casts.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity) mContext).finish();
				((Activity) mContext).overridePendingTransition(R.anim.change_in, R.anim.change_out);
			}
		});
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the view that instantiateItem added; it is the same object that method returned.
		container.removeView((View) object);
	}
}
