/*
 * Binds each favourited service record to one list row: its text, up to three service images, a
 * star rating and a circular avatar. Rows are recycled through a ViewHolder kept in the view's
 * tag. Tapping a row opens SelectionInDetailActivity for that service's serviceId. The context
 * must be an Activity, because the click handler casts it to play the transition.
 */
package com.example.qwanapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.qwanapp.R;
import com.example.qwanapp.activity.MyApplication;
import com.example.qwanapp.activity.selection.SelectionInDetailActivity;
import com.example.qwanapp.core.GlideCircleTransform;
import com.example.qwanapp.pb.DynamicLoading;
import com.example.qwanapp.pb.VerifyUtil;
import com.example.qwanapp.protocol.COLLECTSELECTION;
import com.example.qwanapp.view.RoundImageView;

import java.util.ArrayList;

/**
 * 收藏服务列表
 */
public class CollectSelectionAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Public backing list, read directly by getCount, getItem and getView; the adapter keeps the
	 * caller's list rather than a copy of its own.
	 */
	public ArrayList<COLLECTSELECTION> list;
	public Handler parentHandler;

	public CollectSelectionAdapter(Context context, ArrayList<COLLECTSELECTION> list) {
		this.context = context;
		this.list = list;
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

	@Override
	public int getItemViewType(int position) {
		// Every row uses the same layout, so a single constant type matches getViewTypeCount and
		// lets any recycled row be reused for any position.
		return 1;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A fresh row looks up its child views once and stores them in the tag; a recycled row
		// takes them back from the tag, so each row avoids repeated findViewById calls.
		if(convertView==null){
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.collect_selection_item, null);
			
			viewHolder.collect_title = (TextView)convertView.findViewById(R.id.collect_title);
			viewHolder.collect_price = (TextView)convertView.findViewById(R.id.collect_price);
			viewHolder.collect_unit = (TextView)convertView.findViewById(R.id.collect_unit);
			viewHolder.collect_nickname = (TextView)convertView.findViewById(R.id.collect_nickname);
			viewHolder.collect_address = (TextView)convertView.findViewById(R.id.collect_address);
			viewHolder.collect_image_layout = (LinearLayout)convertView.findViewById(R.id.collect_image_layout);
			viewHolder.collect_one = (ImageView) convertView.findViewById(R.id.collect_one);
			viewHolder.collect_two = (ImageView)convertView.findViewById(R.id.collect_two);
			viewHolder.collect_three = (ImageView)convertView.findViewById(R.id.collect_three);
			viewHolder.collect_star = (LinearLayout) convertView.findViewById(R.id.collect_star);
			viewHolder.collect_ddrimg = (RoundImageView)convertView.findViewById(R.id.collect_ddrimg);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		final COLLECTSELECTION collectselection = list.get(position);
		
		// The image strip spans the screen width minus 40 pixels, and its height is a third of a
		// 382:750 box. With screenWidth 750 that gives 710 wide and 750*382/750/3 = 127 high,
		// since integer division drops the remainder.
		LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(MyApplication.screenWidth - 40, MyApplication.screenWidth * 382 / 750 / 3);
		viewHolder.collect_image_layout.setLayoutParams(lps);
		
		viewHolder.collect_title.setText(collectselection.serviceContent);
		viewHolder.collect_price.setText("¥" + collectselection.price);
		viewHolder.collect_unit.setText(collectselection.unit);
		viewHolder.collect_nickname.setText(collectselection.nickName);
		viewHolder.collect_address.setText(collectselection.serviceCity);
		
		// Each row reads entries 0, 1 and 2 of the parsed image list; a missing entry loads
		// nothing, so its slot shows the placeholder.
		Glide.with(context).load(VerifyUtil.stringToList(collectselection.serviceImages).size() > 0 ? VerifyUtil.stringToList(collectselection.serviceImages).get(0) : null).diskCacheStrategy(DiskCacheStrategy.ALL)
		.placeholder(R.drawable.default_image_c).into(viewHolder.collect_one);
		// The string is parsed again for each size check and each get, so one row parses
		// serviceImages up to six times.
		Glide.with(context).load(VerifyUtil.stringToList(collectselection.serviceImages).size() > 1 ? VerifyUtil.stringToList(collectselection.serviceImages).get(1) : null).diskCacheStrategy(DiskCacheStrategy.ALL)
        .placeholder(R.drawable.default_image_c).into(viewHolder.collect_two);
		Glide.with(context).load(VerifyUtil.stringToList(collectselection.serviceImages).size() > 2 ? VerifyUtil.stringToList(collectselection.serviceImages).get(2) : null).diskCacheStrategy(DiskCacheStrategy.ALL)
        .placeholder(R.drawable.default_image_c).into(viewHolder.collect_three);
		
		// An empty or null grade skips the stars. A grade that is not empty must be integer text,
		// or Integer.parseInt throws NumberFormatException while the row is bound.
		if(!TextUtils.isEmpty(collectselection.grade)){
			DynamicLoading.setStarData(Integer.parseInt(collectselection.grade), viewHolder.collect_star, context);
		}
		// The avatar is cropped to a circle by GlideCircleTransform, and default_head2 shows until
		// the image loads or when icon is null.
		Glide.with(context).load(collectselection.icon).diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(new GlideCircleTransform(context)).placeholder(R.drawable.default_head2)
                .into(viewHolder.collect_ddrimg);
		
		// A new listener is set on every bind, so a recycled row opens the item it now shows and
		// not the one it held before.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The detail screen receives only serviceId. The cast that follows requires the
				// adapter's context to be an Activity.
				Intent intent = new Intent(context, SelectionInDetailActivity.class);
				intent.putExtra("serviceId", collectselection.serviceId);
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(R.anim.change_in, R.anim.change_out);
			}
		});
		
		return convertView;
	}

	
	/**
	 * Holds the row's looked-up child views; one instance lives in each inflated row's tag.
	 */
	class ViewHolder{
		private TextView collect_title, collect_price, collect_unit, collect_nickname, collect_address;
		private LinearLayout collect_image_layout, collect_star;
	    private ImageView collect_one, collect_two, collect_three;
	    private RoundImageView collect_ddrimg;
	}
	
}
