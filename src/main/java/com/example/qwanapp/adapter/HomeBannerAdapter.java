/*
 * Pager adapter for the home banner: each page shows the image from one BANNER's URL. A page whose
 * BANNER has a link opens that link in UrlWebActivity when tapped. instantiateItem creates and
 * adds each page and returns the page view itself as the key, and destroyItem removes it. That is
 * why isViewFromObject compares the two by identity.
 */
package com.example.qwanapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.qwanapp.R;
import com.example.qwanapp.activity.MyApplication;
import com.example.qwanapp.activity.UrlWebActivity;
import com.example.qwanapp.protocol.BANNER;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 首页的图片轮播
 */
public class HomeBannerAdapter extends PagerAdapter {
	public List<BANNER> list_imgurl;
	private Context context;

	@Override
	public int getCount() {
		return list_imgurl.size();
	}

	public HomeBannerAdapter(Context context, List<BANNER> list_imgurl) {
		super();
		this.context = context;
		this.list_imgurl = list_imgurl;
	}

	// 销毁View
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	// 闲置的方法，就简单的写一下
	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View container) {

	}

	// 实例化条目
	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View view = LayoutInflater.from(context).inflate(R.layout.ac_bunner_detail, container, false);
		ImageView imageview = (ImageView) view.findViewById(R.id.iv);
		imageview.setScaleType(ImageView.ScaleType.FIT_XY);

		// Universal Image Loader loads the image asynchronously, using display options that
		// MyApplication builds from default_image_cc.
		ImageLoader.getInstance().displayImage(list_imgurl.get(position).image, imageview, MyApplication.getInstance().getOptions(R.drawable.default_image_cc));
		((ViewPager) container).addView(view, 0);

		// The click listener is attached only when the link is non-empty. The link is read from
		// the list again at click time, so the entry currently at this position is used.
		if (!TextUtils.isEmpty(list_imgurl.get(position).linkAddress)) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					if (!TextUtils.isEmpty(list_imgurl.get(position).linkAddress)) {
						Intent intent = new Intent(context, UrlWebActivity.class);
						intent.putExtra("weburl", list_imgurl.get(position).linkAddress);
						intent.putExtra("webtitle", "详情");
						context.startActivity(intent);
					}
				}
			});
		}

		return view;
	}
}
