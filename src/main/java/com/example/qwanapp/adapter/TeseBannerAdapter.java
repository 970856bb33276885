/*
 * Supplies one ViewPager page per image URL. Each page is inflated from item_tese_banner and
 * loaded through Glide with full disk caching and a placeholder. A tap starts VPActivity with the
 * tapped index and the whole URL list, so the viewer opens on the same image.
 */
package com.example.qwanapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.qwanapp.R;
import com.example.qwanapp.activity.other.VPActivity;

import java.util.ArrayList;

/**
 * 详情页顶部的图片轮播（特色、线路、商家）：one cover per page; a tap opens the full viewer at
 * that cover.
 */
public class TeseBannerAdapter extends PagerAdapter {

	/**
	 * The constructor stores the caller's list itself rather than a copy. Its size drives
	 * getCount, so later changes to that list need notifyDataSetChanged on the pager.
	 */
	public ArrayList<String> imageList = new ArrayList<String>();
	private Context mContext;

	public TeseBannerAdapter(Context context, ArrayList<String> imageList) {
		this.mContext = context;
		this.imageList = imageList;
	}

	@Override
	public int getCount() {
		return imageList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page is its own key object, because instantiateItem returns the inflated view.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// attachToRoot is false because the view is added by hand below, and the pager expects
		// instantiateItem to do that.
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_tese_banner, container, false);
		ImageView imageView = (ImageView) view.findViewById(R.id.item_tese_banner_image);
		Glide.with(mContext).load(imageList.get(position)).diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.default_image_cc).into(imageView);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, VPActivity.class);
				// position is the final parameter captured by this listener, so each page opens
				// the viewer at its own index.
				it.putExtra("position", position);
				it.putStringArrayListExtra("mUrlList", imageList);
				mContext.startActivity(it);
				((Activity) mContext).overridePendingTransition(R.anim.change_in, R.anim.change_out);
			}
		});
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
