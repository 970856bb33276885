/*
 * Renders curated selection cards with a cover sized to the screen width, an optional topic tag,
 * an optional city label, the name, and an avatar strip for the local people in the selection.
 * Rows reuse their views through a ViewHolder stored as the row tag, so each bind sets visibility
 * on every conditional part. The public isSearch flag, set by the owner, decides whether the city
 * label shows. Tapping a card opens the detail screen for that selection's id.
 */
package com.example.qwanapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.example.qwanapp.R;
import com.example.qwanapp.activity.MyApplication;
import com.example.qwanapp.activity.login.LoginActivity;
import com.example.qwanapp.activity.selection.SelectionDetailActivity;
import com.example.qwanapp.core.GlideCircleTransform;
import com.example.qwanapp.pb.VerifyUtil;
import com.example.qwanapp.protocol.SELECTION;
import com.example.qwanapp.view.RoundImageView;
import com.braneza.BeeFramework.view.ToastView;
import com.braneza.BeeFramework.view.WebImageView;

import java.util.ArrayList;

public class SelectionAdapter extends BaseAdapter{

	private Context context;
	private Resources resource;
	public ArrayList<SELECTION> list;
	private LayoutInflater inflater;
	/**
	 * Read once in the constructor from the "oauth_token" preferences, defaulting to an empty
	 * string when no userId is stored; later changes to that value are not seen by this adapter.
	 */
	private SharedPreferences shared;
	private String userId;
	/**
	 * When true, each card shows the city label and its background; set it before the list binds,
	 * or call notifyDataSetChanged after changing it.
	 */
	public boolean isSearch = false;

	public SelectionAdapter(Context context, ArrayList<SELECTION> list) {
		this.context = context;
		this.list = list;
		shared = context.getSharedPreferences("oauth_token", Activity.MODE_PRIVATE);
		userId = shared.getString("userId", "");
		resource = context.getResources();
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * One layout is used, so any recycled view fits any position.
	 */
	@Override
	public int getViewTypeCount() {
		return 1;
	}

	/* 返回模板的条目情况 */
	@Override
	public int getItemViewType(int position) {
		return 1;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			// Inflated with a null parent, so the root layout parameters from the layout file are
			// not applied; the picture frame's size is set in code below.
			convertView = inflater.inflate(R.layout.selection_home, null);
			holder.home_selection_pic_layout = (FrameLayout) convertView.findViewById(R.id.home_selection_pic_layout);
			holder.home_selection_pic = (WebImageView) convertView.findViewById(R.id.home_selection_pic);
			holder.home_selection_address = (TextView) convertView.findViewById(R.id.home_selection_address);
			holder.home_selection_address_bg = (ImageView) convertView.findViewById(R.id.home_selection_address_bg);
			holder.home_selection_subject = (TextView) convertView.findViewById(R.id.home_selection_subject);
			holder.home_selection_name = (TextView) convertView.findViewById(R.id.home_selection_name);
			holder.home_selection_state1 = (LinearLayout) convertView.findViewById(R.id.home_selection_state1);
			holder.home_selection_head = (RoundImageView) convertView.findViewById(R.id.home_selection_head);
			holder.home_selection_username = (TextView) convertView.findViewById(R.id.home_selection_username);
			holder.home_selection_vip = (ImageView) convertView.findViewById(R.id.home_selection_vip);
			holder.home_selection_age = (TextView) convertView.findViewById(R.id.home_selection_age);
			holder.home_selection_order = (TextView) convertView.findViewById(R.id.home_selection_order);
			holder.home_selection_state2 = (LinearLayout) convertView.findViewById(R.id.home_selection_state2);
			holder.home_selection_heads1 = (RoundImageView) convertView.findViewById(R.id.home_selection_heads1);
			holder.home_selection_heads2 = (RoundImageView) convertView.findViewById(R.id.home_selection_heads2);
			holder.home_selection_heads3 = (ImageView) convertView.findViewById(R.id.home_selection_heads3);
			holder.home_selection_number = (TextView) convertView.findViewById(R.id.home_selection_number);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		final SELECTION selection = list.get(position);
		// The unregistered-state block is hidden on every bind, and nothing in this adapter shows
		// it.
		holder.home_selection_state1.setVisibility(View.GONE);
		// Width is the screen width and height is width*382/750 in integer arithmetic; a
		// 1080-pixel screen gives 1080*382/750 = 550.
		LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(MyApplication.screenWidth,
				MyApplication.screenWidth * 382 / 750);
		holder.home_selection_pic_layout.setLayoutParams(lps);
		// get(0) requires the list parsed from covers to hold at least one entry; only the first
		// cover is shown.
		ArrayList<String> imgList = VerifyUtil.stringToList(selection.covers);
		Glide.with(context).load(imgList.get(0)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image_c).into(holder.home_selection_pic);//图片
		// An empty or null lineTag hides the topic label instead of showing it blank.
		if(TextUtils.isEmpty(selection.lineTag)){
			holder.home_selection_subject.setVisibility(View.GONE);
		}else{
			holder.home_selection_subject.setVisibility(View.VISIBLE);
			holder.home_selection_subject.setText(selection.lineTag);
		}
		if(isSearch){
			holder.home_selection_address.setVisibility(View.VISIBLE);
			holder.home_selection_address_bg.setVisibility(View.VISIBLE);
			holder.home_selection_address.setText(selection.areaCity);
		}else{
			holder.home_selection_address.setVisibility(View.GONE);
			holder.home_selection_address_bg.setVisibility(View.GONE);
		}
		holder.home_selection_name.setText(selection.name);
		// The avatar strip depends on the count. 0 hides it, 1 shows only the first avatar, 2
		// shows two, and 3 or more shows two plus the third marker view; 5 people show avatars 0
		// and 1 and the marker.
		if(selection.localList.size() == 1){
			holder.home_selection_state2.setVisibility(View.VISIBLE);
			holder.home_selection_heads1.setVisibility(View.VISIBLE);
			holder.home_selection_heads2.setVisibility(View.GONE);
			holder.home_selection_heads3.setVisibility(View.GONE);
			// Each avatar goes through GlideCircleTransform with the white color resource.
			Glide.with(context).load(selection.localList.get(0).icon).diskCacheStrategy(DiskCacheStrategy.ALL).transform(
					new GlideCircleTransform(context, 2, context.getResources().getColor(R.color.white))
			).into(holder.home_selection_heads1);
		}else if(selection.localList.size() == 0){
			holder.home_selection_state2.setVisibility(View.GONE);
		}else{
			holder.home_selection_state2.setVisibility(View.VISIBLE);
			holder.home_selection_heads1.setVisibility(View.VISIBLE);
			holder.home_selection_heads2.setVisibility(View.VISIBLE);
			if(selection.localList.size() == 2){
				holder.home_selection_heads3.setVisibility(View.GONE);
			}else{
				holder.home_selection_heads3.setVisibility(View.VISIBLE);
			}
			Glide.with(context).load(selection.localList.get(0).icon).diskCacheStrategy(DiskCacheStrategy.ALL).transform(
					new GlideCircleTransform(context, 2, context.getResources().getColor(R.color.white))
			).into(holder.home_selection_heads1);
			Glide.with(context).load(selection.localList.get(1).icon).diskCacheStrategy(DiskCacheStrategy.ALL).transform(
					new GlideCircleTransform(context, 2, context.getResources().getColor(R.color.white))
			).into(holder.home_selection_heads2);
		}
		// The number is the full list size, not the number of avatars shown, so 5 people give 5.
		holder.home_selection_number.setText(selection.localList.size()+"位当地人为您服务");
		
		/*
		 * 查看详情
		 */
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes the selection's id as "id"; the cast below requires context to be an
				// Activity.
				Intent intent = new Intent(context, SelectionDetailActivity.class);
				intent.putExtra("id", selection.id);
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(R.anim.change_in, R.anim.change_out);
			}
		});
		return convertView;
	}
	
	/*
	 * 未登录
	 */
	private void toLogin(){
		// Shows a centered prompt toast, then opens LoginActivity with the bottom slide
		// animations; context must be an Activity for the cast.
		ToastView toast = new ToastView(context, "请先登录");
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		Intent intent = new Intent(context, LoginActivity.class);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
	}

	/**
	 * Holds the row's child views, looked up once when the row is inflated and reused on every
	 * later bind.
	 */
	class ViewHolder{
		private FrameLayout home_selection_pic_layout;//布局
		private WebImageView home_selection_pic;//图片
		private TextView home_selection_address;//城市
		private ImageView home_selection_address_bg;//城市背景
		private TextView home_selection_subject;//专题
		private TextView home_selection_name;//玩点一句话简介
		private LinearLayout home_selection_state1;//未报名
		private RoundImageView home_selection_head;//玩点左上角头像
		private TextView home_selection_username;//玩家name
		private ImageView home_selection_vip;//等级
		private TextView home_selection_age;//年龄
		private TextView home_selection_order;//报名时间
		private LinearLayout home_selection_state2;//已经有人报名
		private RoundImageView home_selection_heads1;//已报名头像1
		private RoundImageView home_selection_heads2;//已报名头像2
		private ImageView home_selection_heads3;//已报名+
		private TextView home_selection_number;//已报名多少人为你服务
	}
}
