/*
 * Shows map businesses as rows with a cover image, an optional rank number, name, district with
 * distance, and a grid of tags. Distance text appears only when the device coordinates saved in
 * the quwanCity preferences exist and the business has a distance value. That value is divided by
 * 1000 and shown as km. The row at selectedPosition gets a red rank badge and the others a black
 * one, and tapping a row opens FoodDetailActivity for that business id.
 */
package com.example.qwanapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.qwanapp.R;
import com.example.qwanapp.activity.map.FoodDetailActivity;
import com.example.qwanapp.pb.MyGridView;
import com.example.qwanapp.pb.VerifyUtil;
import com.example.qwanapp.protocol.BUSINESS;
import com.example.qwanapp.view.CustomRoundAngleImageView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class MapBusinessAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    private SharedPreferences shared;
    /**
     * Read once in the constructor; only whether they are empty is checked, to decide if any
     * distance is shown.
     */
    private String lng;
    private String lat;
    DecimalFormat decimalFormat;
	public ArrayList<BUSINESS> businesses = new ArrayList<BUSINESS>();
	/**
	 * Index of the row whose rank badge is red; a change takes effect on the next redraw.
	 */
	public int selectedPosition = 0;
	private Resources resource;
	private boolean isNum;

	public MapBusinessAdapter(Context con, ArrayList<BUSINESS> data,boolean isNum){
		super();
		this.mContext=con;
		mInflater=LayoutInflater.from(mContext);
		businesses=data;
		resource=mContext.getResources();

        shared = mContext.getSharedPreferences("quwanCity",
				Context.MODE_PRIVATE);
        lng = shared.getString("longitude", "");
        lat = shared.getString("latitude", "");
        decimalFormat = new DecimalFormat("###0.00"); // 构造方法的字符格式这里如果小数不足2位,会以0补足.
        //isNum 是否显示排列标识
        this.isNum=isNum;
	}

	@Override
	public int getCount() {
		return businesses.size();
	}

	@Override
	public Object getItem(int position) {
		return businesses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemViewTag viewTag;
		if (convertView == null) {
			viewTag = new ItemViewTag();
			convertView = mInflater.inflate(R.layout.map_food_item, null);
			viewTag.head = (CustomRoundAngleImageView) convertView.findViewById(R.id.map_food_head);
			viewTag.ranking = (TextView) convertView.findViewById(R.id.map_food_ranking);
			viewTag.name = (TextView) convertView.findViewById(R.id.map_food_name);
			viewTag.distance = (TextView) convertView.findViewById(R.id.map_food_distance);
			viewTag.bq = (MyGridView) convertView.findViewById(R.id.map_food_bq);
			convertView.setTag(viewTag);
		} else {
			viewTag = (ItemViewTag) convertView.getTag();
		}
		final BUSINESS business = businesses.get(position);
		// The first entry of the list built from business.images is the cover; default_image shows
		// until it loads.
		Glide.with(mContext).load(VerifyUtil.stringToList(business.images).get(0)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(viewTag.head);
		if(isNum){
			viewTag.ranking.setVisibility(View.VISIBLE);
		}else{
			viewTag.ranking.setVisibility(View.GONE);
		}
		// Rank is one-based, so position 0 shows "1"; the text is set even when the badge is
		// hidden.
		viewTag.ranking.setText(""+(position+1));
		if(position==selectedPosition){
			viewTag.ranking.setBackgroundDrawable(resource.getDrawable(R.drawable.radius_bottomright_redbg));
		}else{
			viewTag.ranking.setBackgroundDrawable(resource.getDrawable(R.drawable.radius_bottomright_blackbg));
		}
		viewTag.name.setText(business.name);
		String ds="";
		// If any of the three values is empty, ds stays empty and the text ends with the district
		// and a space.
		if (!TextUtils.isEmpty(lng) && !TextUtils.isEmpty(lat)
				&& !TextUtils.isEmpty(business.distance)) {
			// Commas are removed before parsing, so "1,500" becomes 1500, which divides to 1.5 and
			// formats as "/ 1.50km". A distance of 10 or less shows "/ 0.01km", and 999000 or more
			// shows "/ >999km".
			String newDistance = business.distance.replace(",", "");
			if (Double.parseDouble(newDistance) <= 10) {
				ds = "/ 0.01km";
			} else if (Double.parseDouble(newDistance) >= 999000) {
				ds = "/ >999km";
			} else {
				ds = "/ "
						+ decimalFormat.format((Double.parseDouble(newDistance) / 1000))
						+ "km";
			}
		}
		viewTag.distance.setText("位于"+business.district+" "+ds);
		setBqData(viewTag.bq,VerifyUtil.stringToList(business.tags));

		convertView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Passes the business id as extra "businessId"; the cast that follows needs the
				// context to be an Activity.
				Intent intent = new Intent(mContext, FoodDetailActivity.class);
				intent.putExtra("businessId", business.id);
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(R.anim.change_in, R.anim.change_out);
			}
		});
		return convertView;
	}

	//标签 gridview 显示
	private void setBqData(final MyGridView gv, ArrayList<String> navi) {
	    // Each bind gives the grid a new PublicRedBqAdapter, so a recycled row shows only this
	    // business's tags.
	    PublicRedBqAdapter sAdapter = new PublicRedBqAdapter(mContext,navi);
		gv.setAdapter(sAdapter);
	}

	class ItemViewTag{
		private CustomRoundAngleImageView head;
		private TextView ranking;
		private TextView name;
		private ImageView vip;
		private TextView age;
		private TextView distance;
		private MyGridView bq;
	}	
}
