/*
 * Lists scenic spots as full-width cards showing a picture, the name, a tag grid, comment text and
 * a star row. Tapping a card opens ScenicSpotDetailActivity with the spot's scenicSpotId. Views
 * are recycled through a ViewHolder kept in the row's tag. Each bind gives the tag grid a new
 * PublicRedBqAdapter over that spot's tag list. The context must be an Activity, because the click
 * handler casts it to set the transition animation.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.qwanapp.R;
import com.example.qwanapp.activity.MyApplication;
import com.example.qwanapp.activity.scenicspot.ScenicSpotDetailActivity;
import com.example.qwanapp.pb.DynamicLoading;
import com.example.qwanapp.pb.MyGridView;
import com.example.qwanapp.protocol.SCENICSPOT;
import com.braneza.BeeFramework.view.WebImageView;

import java.util.ArrayList;
import java.util.List;

//景区列表
public class ScenicSpotAdapter extends BaseAdapter {

	/**
	 * The caller's list is used directly, so changes to it show up after notifyDataSetChanged.
	 */
	public List<SCENICSPOT> list;
	
	private Context context;
	public Handler parentHandler;
	private LayoutInflater inflater;

	public ScenicSpotAdapter(Context context,List<SCENICSPOT> list) {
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
		return 1;
	}
	
	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final SCENICSPOT scenicspot;
		// A new row and holder are built only when no view is offered for recycling. Otherwise the
		// holder is read back from the view's tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.scenicspot_item, null);
			holder.ss_pic_layout = (LinearLayout) convertView.findViewById(R.id.ss_pic_layout);
			holder.ss_pic = (WebImageView) convertView.findViewById(R.id.ss_pic);
			holder.ss_name = (TextView) convertView.findViewById(R.id.ss_name);
			holder.ss_star = (LinearLayout) convertView.findViewById(R.id.ss_star);
			holder.ss_biaoqian = (MyGridView) convertView.findViewById(R.id.ss_biaoqian); 
			holder.ss_dianping = (TextView) convertView.findViewById(R.id.ss_dianping);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
		scenicspot = list.get(position);
		// The picture area is the full screen width, with a height of width × 382 / 750. For
		// example, a width of 1080 gives 412560 / 750 = 550 after integer division.
		LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(MyApplication.screenWidth,MyApplication.screenWidth*382/750);
		holder.ss_pic_layout.setLayoutParams(lps);
		// Glide caches the image on disk and shows the default image until the photo has loaded.
		Glide.with(context).load(scenicspot.photo).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image_c).into(holder.ss_pic);
		holder.ss_name.setText(scenicspot.name);																																																																									
		// The tag grid gets a fresh adapter on every bind, so recycled rows never show the
		// previous spot's tags.
		setBqData(holder.ss_biaoqian, scenicspot.scenicSpotTag);
		holder.ss_dianping.setText(scenicspot.comments);
		//星级
		if (!TextUtils.isEmpty(scenicspot.level)) {
			DynamicLoading.setStarData(Integer.parseInt(scenicspot.level), holder.ss_star, context);
		}
		convertView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, ScenicSpotDetailActivity.class);
				// The detail screen receives the spot under the "scenicSpotId" extra key.
				intent.putExtra("scenicSpotId", scenicspot.scenicSpotId);
				context.startActivity(intent);
				((Activity)context).overridePendingTransition(R.anim.change_in, R.anim.change_out);
			}
		});
		return convertView;
	}
	
	//标签显示
	private void setBqData(MyGridView gv,ArrayList<String> navi){
		// Binds the given tag strings to the grid through a new PublicRedBqAdapter.
		PublicRedBqAdapter sAdapter = new PublicRedBqAdapter(context, navi);  
        gv.setAdapter(sAdapter);
	}
	
	class ViewHolder{
		private LinearLayout ss_pic_layout;
		private WebImageView ss_pic;
		private TextView ss_name,ss_dianping;
		private LinearLayout ss_star;
		private MyGridView ss_biaoqian;
	}
}
