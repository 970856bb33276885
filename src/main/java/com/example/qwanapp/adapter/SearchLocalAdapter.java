/*
 * Lists local people found by search, one row per LOCALDETAIL, and opens that person's detail
 * screen on tap. Each row shows an avatar, nickname, grade badge, service city and up to three
 * tags. Row views are cached in an ItemViewTag held as the row tag, so each bind sets or hides
 * every field to clear what a recycled row showed. Tags go into a nested grid through setBqData.
 */
package com.example.qwanapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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

import java.util.ArrayList;

public class SearchLocalAdapter extends BaseAdapter{

	private Context mContext;
	private LayoutInflater mInflater;
	public ArrayList<LOCALDETAIL> localList = new ArrayList<LOCALDETAIL>();
	private Resources resource;

	public SearchLocalAdapter(Context c, ArrayList<LOCALDETAIL> list) {
		this.mContext = c;
		this.localList = list;
		resource = mContext.getResources();
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return localList.size();
	}

	@Override
	public Object getItem(int position) {
		return localList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * One row layout is used, so any recycled view can be bound to any position.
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
		ItemViewTag viewTag;
		if (convertView == null){
			viewTag = new ItemViewTag();
			// Inflating against parent without attaching keeps the layout's own size parameters
			// for the row.
			convertView = mInflater.inflate(R.layout.search_local_item, parent, false); 
			viewTag.search_local_head = (CustomRoundAngleImageView) convertView.findViewById(R.id.search_local_head);
			viewTag.search_local_name = (TextView) convertView.findViewById(R.id.search_local_name);
			viewTag.search_local_vip = (ImageView) convertView.findViewById(R.id.search_local_vip);
			viewTag.search_local_address = (TextView) convertView.findViewById(R.id.search_local_address);
			viewTag.search_local_bq = (MyGridView) convertView.findViewById(R.id.search_local_bq);
			convertView.setTag(viewTag);
		}else{
			viewTag = (ItemViewTag)convertView.getTag();
		}
		final LOCALDETAIL localdetail = localList.get(position);
		// Glide caches the image on disk and shows the placeholder until the icon arrives; a new
		// request into the same view replaces the one a recycled row started.
		Glide.with(mContext).load(localdetail.icon).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(viewTag.search_local_head);//头像
		viewTag.search_local_name.setText(localdetail.nickName);//昵称
		// grade must not be null. Values "1" to "8" show badges v1 to v8, so "3" shows v3;
		// anything else, such as "0" or "9", hides the badge so a recycled row does not keep an
		// old one.
		String grade = localdetail.grade;
		if(grade.equals("1")){
			viewTag.search_local_vip.setVisibility(View.VISIBLE);
			viewTag.search_local_vip.setImageResource(R.drawable.v1);
		}else if(grade.equals("2")){
			viewTag.search_local_vip.setVisibility(View.VISIBLE);
			viewTag.search_local_vip.setImageResource(R.drawable.v2);
		}else if(grade.equals("3")){
			viewTag.search_local_vip.setVisibility(View.VISIBLE);
			viewTag.search_local_vip.setImageResource(R.drawable.v3);
		}else if(grade.equals("4")){
			viewTag.search_local_vip.setVisibility(View.VISIBLE);
			viewTag.search_local_vip.setImageResource(R.drawable.v4);
		}else if(grade.equals("5")){
			viewTag.search_local_vip.setVisibility(View.VISIBLE);
			viewTag.search_local_vip.setImageResource(R.drawable.v5);
		}else if(grade.equals("6")){
			viewTag.search_local_vip.setVisibility(View.VISIBLE);
			viewTag.search_local_vip.setImageResource(R.drawable.v6);
		}else if(grade.equals("7")){
			viewTag.search_local_vip.setVisibility(View.VISIBLE);
			viewTag.search_local_vip.setImageResource(R.drawable.v7);
		}else if(grade.equals("8")){
			viewTag.search_local_vip.setVisibility(View.VISIBLE);
			viewTag.search_local_vip.setImageResource(R.drawable.v8);
		}else {
			viewTag.search_local_vip.setVisibility(View.GONE);
		}
		viewTag.search_local_address.setText(localdetail.serviceCityDesc);//地址
		// At most the first three tags are shown. When the list is empty an empty adapter is set, so a
		// recycled row shows no tags.
		if(localdetail.userTags.size() > 0){
			if(localdetail.userTags.size() <= 3){
				setBqData(viewTag.search_local_bq, localdetail.userTags);
			}else{
				ArrayList<String> navi = new ArrayList<>();
				// With five tags, indexes 0, 1 and 2 are copied in order and the last two are
				// dropped.
				for(int i = 0; i < 3; i++){
					navi.add(localdetail.userTags.get(i));
				}
				setBqData(viewTag.search_local_bq, navi);
			}
		}else{
			setBqData(viewTag.search_local_bq, new ArrayList<String>());
		}
		// Clicking opens the detail screen with userId under "localId"; the cast requires mContext
		// to be an Activity.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext,IndigeneDetailActivity.class);
				it.putExtra("localId", localdetail.userId);
				mContext.startActivity(it);
				((Activity) mContext).overridePendingTransition(R.anim.change_in, R.anim.change_out);
			}
		});
		return convertView;
	}
	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	class ItemViewTag{
		private CustomRoundAngleImageView search_local_head;
		private ImageView search_local_vip;
		private TextView search_local_name;
		private MyGridView search_local_bq;
		private TextView search_local_address;
	}
	/*
	 * 标签网格
	 */
	private void setBqData(MyGridView gv, ArrayList<String> navi) {
		// A fresh adapter on each bind replaces the grid's old one, so a recycled row never shows
		// the previous person's tags.
		PublicRedBqAdapter sAdapter = new PublicRedBqAdapter(mContext, navi);
		gv.setAdapter(sAdapter);
	}
}
