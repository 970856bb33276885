/*
 * Shows guide images in a swipeable ViewPager and, from the last page, opens MainActivity and
 * closes itself. The page count and the page where the enter button appears both come from IMAGES,
 * so adding an image needs no other change.
 */
package com.example.qwanapp.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.example.qwanapp.R;
import com.example.qwanapp.activity.MainActivity;
import com.braneza.BeeFramework.activity.BaseActivity;

/**
 * 引导页：左右滑动的几张引导图，最后一页的按钮进入首页
 */
public class GalleryImageActivity extends BaseActivity implements View.OnClickListener {

	private static final int[] IMAGES = {R.drawable.guide_one, R.drawable.guide_two, R.drawable.guide_three};
	private ViewPager vp;
	private Button start;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery_image);
		vp = (ViewPager) findViewById(R.id.gallery_vp);
		start = (Button) findViewById(R.id.gallery_start);
		start.setOnClickListener(this);
		vp.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return IMAGES.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page's key object is the ImageView itself, returned by instantiateItem, so
				// a plain identity comparison is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView iv = new ImageView(GalleryImageActivity.this);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				iv.setImageResource(IMAGES[position]);
				container.addView(iv);
				return iv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// This pairs with addView in instantiateItem. Without it, pages the pager drops
				// would stay in the container.
				container.removeView((View) object);
			}
		});
		vp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// 只有最后一页显示进入按钮
				start.setVisibility(position == IMAGES.length - 1 ? View.VISIBLE : View.GONE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the start button registers this listener, so any click means "enter".
		startActivity(new Intent(this, MainActivity.class));
		overridePendingTransition(R.anim.change_in, R.anim.change_out);
		// 关闭引导页，返回键不再回到这里
		finish();
	}
}
