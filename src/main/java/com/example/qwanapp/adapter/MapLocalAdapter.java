/*
 * Binds a list of LOCALDETAIL users to map_local_item rows. The constructor reads the saved
 * longitude and latitude once from the "quwanCity" preferences. getView uses them only to decide
 * whether to show each user's distance, which it formats from the item's own distance string. Each
 * row shows a 1-based rank with a red background at selectedPosition and black elsewhere, a
 * Glide-loaded avatar, a grade badge, an age label styled by sex, and up to three tags through a
 * nested PublicRedBqAdapter. Tapping a row opens IndigeneDetailActivity with that user's userId.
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
import com.example.qwanapp.activity.local.IndigeneDetailActivity;
import com.example.qwanapp.pb.MyGridView;
import com.example.qwanapp.protocol.LOCALDETAIL;
import com.example.qwanapp.view.CustomRoundAngleImageView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class MapLocalAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	
	private Context mContext;
	
	/**
	 * The constructor stores the caller's list reference, so changes the owner makes to that list
	 * appear here once the rows are rebound.
	 */
	public ArrayList<LOCALDETAIL> localdetails = new ArrayList<LOCALDETAIL>();
	
	private SharedPreferences shared;
	
	/**
	 * Read once in the constructor, defaulting to empty when the key is absent, so a location
	 * saved later is not seen by this adapter instance.
	 */
	private String lng;
	private String lat;
	
	/**
	 * Index of the highlighted row. getView compares each position against it at bind time, so a
	 * new value takes effect when rows are rebound.
	 */
	public int selectedPosition = 0;
	
	DecimalFormat decimalFormat;//km格式化
	
	private Resources resource;
		
	public MapLocalAdapter(Context context,ArrayList<LOCALDETAIL> localdetail) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		this.localdetails = localdetail;
		
		resource = mContext.getResources();
		shared = mContext.getSharedPreferences("quwanCity",Activity.MODE_PRIVATE);
		lng = shared.getString("longitude", "");//经度
		lat = shared.getString("latitude", "");//纬度
		// DecimalFormat rounds with its default HALF_EVEN mode. For example, 2.5 formats as
		// "2.50".
		decimalFormat=new DecimalFormat("###0.00");//小数不足两位时用0补足，格式化后返回字符串
	}

	@Override
	public int getCount() {
		return localdetails.size();
	}

	@Override
	public Object getItem(int position) {
		return localdetails.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not follow an item if the list is reordered.
		return position;
	}

	/**
	 * Caches one row's child views so findViewById runs only when a row is first inflated, not
	 * each time it is recycled.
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
			// applied. The tag set below lets a recycled row reuse these lookups.
			convertView = mInflater.inflate(R.layout.map_local_item,null);
			viewTag.head = (CustomRoundAngleImageView) convertView.findViewById(R.id.map_local_head);
			viewTag.ranking = (TextView) convertView.findViewById(R.id.map_local_ranking);
			viewTag.name = (TextView) convertView.findViewById(R.id.map_local_name);
			viewTag.vip = (ImageView)convertView.findViewById(R.id.map_local_vip);
			viewTag.distance = (TextView) convertView.findViewById(R.id.map_local_distance);
			viewTag.age = (TextView) convertView.findViewById(R.id.map_local_age);
			viewTag.bq = (MyGridView) convertView.findViewById(R.id.map_local_bq);
			convertView.setTag(viewTag);
		} else {
			viewTag = (ItemViewTag) convertView.getTag();
		}
		final LOCALDETAIL localdetail = (LOCALDETAIL)getItem(position);
		
		Glide.with(mContext).load(localdetail.icon).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(viewTag.head);//加载缓存策略，让Glide加载过程自动处理从开始加载到显示的整个过程
		
		// The rank is 1-based: position 0 shows "1".
		viewTag.ranking.setText((position+1)+"");
		if(position == selectedPosition){
			viewTag.ranking.setBackgroundDrawable(resource.getDrawable(R.drawable.radius_bottomright_redbg));
		}else{
			viewTag.ranking.setBackgroundDrawable(resource.getDrawable(R.drawable.radius_bottomright_blackbg));
		}
		
		viewTag.name.setText(localdetail.nickName);
		/*
		 * 等级1-8显示对应的vip图片，其他不显示
		 */
		String grade = localdetail.grade;
		if(grade.equals("1")){
			viewTag.vip.setVisibility(View.VISIBLE);
			viewTag.vip.setImageResource(R.drawable.v1);
		}else if(grade.equals("2")){
			viewTag.vip.setVisibility(View.VISIBLE);
			viewTag.vip.setImageResource(R.drawable.v2);
		}else if(grade.equals("3")){
			viewTag.vip.setVisibility(View.VISIBLE);
			viewTag.vip.setImageResource(R.drawable.v3);
		}else if(grade.equals("4")){
			viewTag.vip.setVisibility(View.VISIBLE);
			viewTag.vip.setImageResource(R.drawable.v4);
		}else if(grade.equals("5")){
			viewTag.vip.setVisibility(View.VISIBLE);
			viewTag.vip.setImageResource(R.drawable.v5);
		}else if(grade.equals("6")){
			viewTag.vip.setVisibility(View.VISIBLE);
			viewTag.vip.setImageResource(R.drawable.v6);
		}else if(grade.equals("7")){
			viewTag.vip.setVisibility(View.VISIBLE);
			viewTag.vip.setImageResource(R.drawable.v7);
		}else if(grade.equals("8")){
			viewTag.vip.setVisibility(View.VISIBLE);
			viewTag.vip.setImageResource(R.drawable.v8);
		}else{// 不显示图片
			viewTag.vip.setVisibility(View.GONE);
		}
		
		viewTag.age.setText(localdetail.age + "岁");
		/**
		 * 根据性别设置年龄背景
		 */
		if (localdetail.sex.equals("M")) {// 男性
			viewTag.age.setBackgroundDrawable(resource.getDrawable(R.drawable.boyandage));
		} else if (localdetail.sex.equals("F")) {// 女性
			viewTag.age.setBackgroundDrawable(resource.getDrawable(R.drawable.girlandage));
		}
		
		/**
		 * 都有数据时显示距离
		 */
		if (!TextUtils.isEmpty(lng) && !TextUtils.isEmpty(lat) && !TextUtils.isEmpty(localdetail.distance)) {
			viewTag.distance.setVisibility(View.VISIBLE);
			// Strips thousands separators before parsing, so "1,500" becomes "1500". A string that
			// is still not numeric makes parseDouble throw NumberFormatException.
			String newDistance = localdetail.distance.replace(",", "");// 处理逗号
			// The value is treated as meters. Anything at or below 10 shows the floor "0.01km",
			// and 999000 or more shows ">999km".
			if (Double.parseDouble(newDistance) <= 10) {// 小于10时
				viewTag.distance.setText("0.01km");
			} else if (Double.parseDouble(newDistance) >= 999000) {// 大于999000时
				viewTag.distance.setText(">999km");
			} else {// 正常情况
				// Example: "2500" gives 2500 / 1000 = 2.5, which is shown as "2.50km".
				viewTag.distance.setText(decimalFormat.format((Double.parseDouble(newDistance)/1000)) + "km");
			}
		}else{
			viewTag.distance.setVisibility(View.GONE);
		}
		
		// Only the first three tags are shown. With an empty list the grid's adapter is cleared.
		if(localdetail.userTags.size()>0){
			if(localdetail.userTags.size()<=3){
				setBqData(viewTag.bq, localdetail.userTags);
			}else{
				ArrayList<String> newUserTags = new ArrayList<String>();
				// Copies items 0 to 2 into a new list, so the item's own userTags list is left
				// untouched.
				for(int i = 0;i < 3;i++){
					newUserTags.add(localdetail.userTags.get(i));
				}
				setBqData(viewTag.bq,newUserTags);
			}
			
		}else{
			viewTag.bq.setAdapter(null);
		}
		
		// A new listener replaces the one from this view's previous binding. It captures this
		// row's localdetail, so a recycled view opens the item it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			Intent intent = new Intent(mContext, IndigeneDetailActivity.class);//跳转到土著详情页面
			intent.putExtra("localId", localdetail.userId);//用户ID
			// The context must be an Activity, because the next statement casts it to apply the
			// change_in/change_out transition to this launch.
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
		// Builds a fresh tag adapter on every call, so each bind replaces whatever the grid showed
		// before.
		PublicRedBqAdapter sAdapter = new PublicRedBqAdapter(mContext, navi);
		gv.setAdapter(sAdapter);
	}
}
