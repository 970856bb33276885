/*
 * Lists cities as two-column picture tiles and saves the tapped city as the chosen area. The
 * chosen id is read once from the "quwanCity" preferences in the constructor. The tile whose id
 * matches gets a red background, and every other tile gets a white one. A tap writes the city's id
 * and name back to the same preferences, updates the cached id, and finishes the hosting activity,
 * so the context must be an Activity.
 */
package com.example.qwanapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.qwanapp.R;
import com.example.qwanapp.activity.MyApplication;
import com.example.qwanapp.protocol.CITYDETAIL;

import java.util.ArrayList;

//趣玩-城市
public class QuwanCityAdapter extends BaseAdapter {

	/**
	 * The list is held by reference from the caller.
	 */
	public ArrayList<CITYDETAIL> cityList = new ArrayList<CITYDETAIL>();
	
	private Context mContext;
	private LayoutInflater mInflater;

	private SharedPreferences.Editor editor;
	private String areaId;
	private SharedPreferences shared;

	public QuwanCityAdapter(Context context,ArrayList<CITYDETAIL> cityList) {
		this.cityList = cityList;
		mContext = context;
		mInflater = LayoutInflater.from(context);
		shared = mContext.getSharedPreferences("quwanCity", Activity.MODE_PRIVATE);
		editor = shared.edit();
        // An empty default means no city has been chosen yet, so no tile is highlighted.
        areaId = shared.getString("areaId", "");
	}

	@Override
	public int getCount() {
		return cityList.size();
	}

	@Override
	public Object getItem(int position) {
		return cityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ItemViewTag viewTag;
		// A row view is inflated only when none is offered for recycling. Recycled rows get their
		// holder back from the view tag.
		if (convertView == null) {
			viewTag = new ItemViewTag();
			convertView = mInflater.inflate(R.layout.qwcity_item, null);			
			viewTag.qwcity_pic_layout = (FrameLayout)convertView.findViewById(R.id.qwcity_pic_layout);
			viewTag.qwcity_bg = (ImageView)convertView.findViewById(R.id.qwcity_bg);
			viewTag.qwcity_city = (TextView)convertView.findViewById(R.id.qwcity_city);
			convertView.setTag(viewTag);
		}else {
			viewTag = (ItemViewTag) convertView.getTag();
		}
		// The tile width is half of the screen width minus 60, and the height is two thirds of the
		// width. For example, a screen width of 1080 gives a width of 510 and a height of 340.
		int width = (MyApplication.screenWidth-60)/2;
		android.widget.FrameLayout.LayoutParams lp = new android.widget.FrameLayout.LayoutParams(width, width*2/3);
		viewTag.qwcity_pic_layout.setLayoutParams(lp);
		final CITYDETAIL citydetail = cityList.get(position);
		// The isEmpty check comes first, so an empty saved id never matches any city.
		if (!TextUtils.isEmpty(areaId) && citydetail.id.equals(areaId)) {
			viewTag.qwcity_pic_layout.setBackgroundColor(mContext.getResources().getColor(R.color.color_red));
		}else {
			viewTag.qwcity_pic_layout.setBackgroundColor(mContext.getResources().getColor(R.color.color_white));
		}
		// Glide caches the image on disk and shows the default image until the load finishes.
		Glide.with(mContext).load(citydetail.image).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image_c).into(viewTag.qwcity_bg);
		viewTag.qwcity_city.setText(citydetail.name);
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				editor.putString("areaId", citydetail.id);
				editor.putString("areaName", citydetail.name);
				// commit writes synchronously, so the values are stored before the activity
				// closes.
				editor.commit();
				// The cached id is also updated, although the activity finishes right after.
				areaId = citydetail.id;
				((Activity)mContext).finish();
			}
		});
		return convertView;
	}

	class ItemViewTag {
		private FrameLayout qwcity_pic_layout;
		private ImageView qwcity_bg;
		private TextView qwcity_city;
	}
}
