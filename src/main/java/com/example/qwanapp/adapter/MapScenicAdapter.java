/*
 * Binds a list of SCENIC spots to map_food_item rows. Each row shows an image from the spot's
 * first photo via Glide, a 1-based rank highlighted red at selectedPosition, the name, a
 * "位于<district>" line with an optional distance suffix, and the spot's tags through a nested
 * PublicRedBqAdapter. Saved longitude and latitude are read once in the constructor from the
 * "quwanCity" preferences and only decide whether the distance suffix appears. Tapping a row opens
 * ScenicSpotDetailActivity with the spot's id.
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
import com.example.qwanapp.activity.scenicspot.ScenicSpotDetailActivity;
import com.example.qwanapp.pb.MyGridView;
import com.example.qwanapp.protocol.SCENIC;
import com.example.qwanapp.view.CustomRoundAngleImageView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class MapScenicAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	
	private Context mContext;
	
	private SharedPreferences shared;
	
	private String lng;
	private String lat;
	
	/**
	 * The constructor stores the caller's list reference directly, so the owner's changes appear
	 * once the rows are rebound.
	 */
	public ArrayList<SCENIC> scenics = new ArrayList<SCENIC>();
	
	/**
	 * Rows compare their position with this value at bind time; a new value shows after the rows
	 * are rebound.
	 */
	public int selectedPosition = 0;//选中
	
	DecimalFormat decimalFormat;//km格式化
	
	private Resources resource;
		
	public MapScenicAdapter(Context context,ArrayList<SCENIC> scenic) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		this.scenics = scenic;
		
		resource = mContext.getResources();
		shared = mContext.getSharedPreferences("quwanCity",Activity.MODE_PRIVATE);
		lng = shared.getString("longitude", "");//经度
		lat = shared.getString("latitude", "");//纬度
		decimalFormat=new DecimalFormat("###0.00");//小数不足两位时用0补足，格式化后返回字符串
	}

	@Override
	public int getCount() {
		return scenics.size();
	}

	@Override
	public Object getItem(int position) {
		return scenics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches one row's child views so findViewById runs only when a row is first inflated.
	 */
	class ItemViewTag {// 一个组件的ViewHolder
		private CustomRoundAngleImageView head; 
		private TextView ranking;
		private TextView name,distance,age;
		private ImageView vip;
		private MyGridView bq;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemViewTag viewTag;
		if (convertView == null) {
			viewTag = new ItemViewTag();
			// The view is inflated with no parent, so the root's XML layout params are not
			// applied.
			convertView = mInflater.inflate(R.layout.map_food_item,null);
			viewTag.head = (CustomRoundAngleImageView) convertView.findViewById(R.id.map_food_head);
			viewTag.ranking = (TextView) convertView.findViewById(R.id.map_food_ranking);
			viewTag.name = (TextView) convertView.findViewById(R.id.map_food_name);
			viewTag.distance = (TextView) convertView.findViewById(R.id.map_food_distance);
			viewTag.bq = (MyGridView) convertView.findViewById(R.id.map_food_bq);
			convertView.setTag(viewTag);
		} else {
			viewTag = (ItemViewTag) convertView.getTag();
		}
		final SCENIC scenic = (SCENIC)getItem(position);
		
		// Expects photos to hold at least one entry, since get(0) throws IndexOutOfBoundsException
		// on an empty list. The placeholder shows while the image loads.
		Glide.with(mContext).load(scenic.photos.get(0)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(viewTag.head);//加载缓存策略，让Glide加载过程自动处理从开始加载到显示的整个过程
		
		viewTag.ranking.setText((position+1)+"");
		if(position == selectedPosition){
			viewTag.ranking.setBackgroundDrawable(resource.getDrawable(R.drawable.radius_bottomright_redbg));
		}else{
			viewTag.ranking.setBackgroundDrawable(resource.getDrawable(R.drawable.radius_bottomright_blackbg));
		}
		
		viewTag.name.setText(scenic.name);
		
		/**
		 * 都有数据时显示距离
		 */
		String distances = "";
		if (!TextUtils.isEmpty(lng) && !TextUtils.isEmpty(lat) && !TextUtils.isEmpty(scenic.distance)) {
			// Strips thousands separators before parsing; a string that is still not numeric makes
			// parseDouble throw.
			String newDistance = scenic.distance.replace(",", "");// 处理逗号
			if (Double.parseDouble(newDistance) <= 10) {// 小于10时
				distances = "/ 0.01km";
			} else if (Double.parseDouble(newDistance) >= 999000) {// 大于999000时
				distances = "/ >999km";
			} else {// 正常情况
				// Example: "500" gives 0.5, shown as "/ 0.50km". Values of 10 or less and of
				// 999000 or more take the fixed texts above.
				distances = "/ " + decimalFormat.format((Double.parseDouble(newDistance)/1000)) + "km";
			}
		}
		// Example: district "X" with distance "2500" reads "位于X / 2.50km".
		viewTag.distance.setText("位于"+scenic.district+" "+distances);
		
		// The full tag list is passed with no three-item cap.
		setBqData(viewTag.bq, scenic.tags);
		
		// The listener captures this row's scenic, and the Activity cast below requires mContext
		// to be an Activity.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,ScenicSpotDetailActivity.class);//景点详情
				intent.putExtra("scenicSpotId",scenic.id);//景点ID
				mContext.startActivity(intent);
				((Activity)mContext).overridePendingTransition(R.anim.change_in, //切换动画
						R.anim.change_out); 
			}
		});
		
		return convertView;

	}
	
	/**
	 * 标签
	 * @param gv 
	 * @param navi
	 */
	
	private void setBqData(MyGridView gv,ArrayList<String> navi){
		PublicRedBqAdapter sAdapter = new PublicRedBqAdapter(mContext, navi);
		gv.setAdapter(sAdapter);
	}
	
}
