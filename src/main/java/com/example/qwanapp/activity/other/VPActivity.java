/*
 * Full-screen image pager: the caller passes a list of image URLs as "mUrlList" and a starting
 * "position". init builds one ImageView per URL, loaded by Glide, and keeps them in mUrlList. An
 * inline PagerAdapter adds and removes those same views, so swiping never rebuilds a page. A
 * "current/total" counter follows the selected page, and a tap on an image or on the surrounding
 * layout closes the viewer.
 */
package com.example.qwanapp.activity.other;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.qwanapp.R;
import com.example.qwanapp.adapter.ImageVPAdapter;
import com.braneza.BeeFramework.activity.BaseActivity;

import java.util.ArrayList;

public class VPActivity extends BaseActivity {
    private FrameLayout layout;
    private TextView num;
    private ViewPager vp;
    private ArrayList<View> mUrlList = new ArrayList<View>();
    private ImageVPAdapter adapter;
    ArrayList<String> urllist = new ArrayList<String>();
    int position;
    String from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_page);
        Intent intent = getIntent();
        // Defaults to the first image when no position is given.
        position = intent.getIntExtra("position", 0);
        from = intent.getStringExtra("from");
        // Replaces the empty list created at the field declaration with the caller's list.
        urllist = intent.getStringArrayListExtra("mUrlList");
        init();
    }

    private void init() {
        layout = (FrameLayout) findViewById(R.id.viewpage_layout);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                finish();
                overridePendingTransition(R.anim.change_in, R.anim.change_out);
            }
        });
        num = (TextView) findViewById(R.id.viewpage_num);
        // The counter is 1-based: position 2 with five URLs shows "3/5".
        num.setText((position + 1) + "/" + urllist.size());

        vp = (ViewPager) findViewById(R.id.item_vp_image);
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {
                // Skips the update when no views were built; otherwise it shows the pager's
                // current item, counted from 1, over the number of views.
                if (mUrlList.size() != 0) {
                    int pos = vp.getCurrentItem();
                    num.setText(pos + 1 + "/" + mUrlList.size());
                }

            }

        });

        // Views must exist before the adapter is set, because instantiateItem indexes mUrlList by
        // position; setCurrentItem then needs the adapter to jump to the start page.
        initImageViews(urllist);
        initPagerAdapter(urllist);
        vp.setCurrentItem(position);
    }

    private void initImageViews(ArrayList<String> urllist) {
        for (int i = 0; i < urllist.size(); i++) {
            ImageView iv = new ImageView(this);
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // DiskCacheStrategy.ALL keeps both the downloaded and the resized image on disk, so
            // reopening the viewer can reuse them.
            Glide.with(this).load(urllist.get(i)).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv);
            mUrlList.add(iv);
            // Each image closes the viewer on tap, like the background layout.
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    finish();
                    overridePendingTransition(R.anim.change_in, R.anim.change_out);
                }
            });
        }

    }

    private void initPagerAdapter(final ArrayList<String> urllist) {
        vp.setAdapter(new PagerAdapter() {

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                // Each page's key object is its view itself, which is what instantiateItem
                // returns.
                return arg0 == arg1;
            }

            @Override
            public int getCount() {
                // Equal to the number of built views, since one view is made per URL.
                return urllist.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Detaches the prebuilt view only; it stays in mUrlList and is re-added when the
                // page comes back.
                container.removeView(mUrlList.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(mUrlList.get(position));
                // An empty listener makes the pager container clickable, so taps on the container
                // itself do nothing.
                container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                    }
                });
                return mUrlList.get(position);
            }



        });
    }

    private void showVP() {
        if (adapter == null) {
            adapter = new ImageVPAdapter(VPActivity.this, urllist, from);
            vp.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        vp.setCurrentItem(position);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key closes the viewer with the same animation as a tap.
            finish();
            overridePendingTransition(R.anim.change_in, R.anim.change_out);

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
