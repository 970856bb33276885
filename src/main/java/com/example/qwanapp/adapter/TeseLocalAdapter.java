/*
 * Binds service entries to card rows: a cover sized to the screen width, area text, price with a ¥
 * sign, charge unit, guest count, a grid of topic tag names and a star rating. Recycled rows reuse
 * a ViewHolder kept as the view tag, and every field is set again on each bind. Tapping a row
 * opens the detail screen with the entry's serviceId and userId.
 */
package com.example.qwanapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.qwanapp.R;
import com.example.qwanapp.activity.MyApplication;
import com.example.qwanapp.activity.special.TeseDetailActivity;
import com.example.qwanapp.pb.DynamicLoading;
import com.example.qwanapp.pb.MyGridView;
import com.example.qwanapp.pb.PublicCon;
import com.example.qwanapp.protocol.TESEDETAIL;
import com.braneza.BeeFramework.view.WebImageView;

import java.util.ArrayList;

public class TeseLocalAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	public Handler parentHandler;
	public ArrayList<TESEDETAIL> list;

	public TeseLocalAdapter(Context context, ArrayList<TESEDETAIL> list) {
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.tese_local_item, null);
			holder.tsitem_pic_layout = (FrameLayout) convertView
					.findViewById(R.id.tsitem_pic_layout);
			holder.tsitem_pic = (WebImageView) convertView
					.findViewById(R.id.tsitem_pic);
			holder.tsitem_address = (TextView) convertView
					.findViewById(R.id.tsitem_address);
			holder.tsitem_name = (TextView) convertView
					.findViewById(R.id.tsitem_name);
			holder.tsitem_money = (TextView) convertView
					.findViewById(R.id.tsitem_money);
			holder.tsitem_number = (TextView) convertView
					.findViewById(R.id.tsitem_number);
			holder.tsitem_chargeLogo = (TextView) convertView
					.findViewById(R.id.tsitem_chargeLogo);
			holder.tsitem_star = (LinearLayout) convertView
					.findViewById(R.id.tsitem_star);
			holder.tsitem_biaoqian = (MyGridView) convertView
					.findViewById(R.id.tsitem_biaoqian);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final TESEDETAIL tesedetail = list.get(position);

		// Full screen width by a 750:382 aspect; a width of 720 gives 720*382/750 = 366 after
		// integer division, with the product taken before dividing to keep precision.
		LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(
				MyApplication.screenWidth, MyApplication.screenWidth * 382
						/ 750);
		holder.tsitem_pic_layout.setLayoutParams(lps);
		Glide.with(context).load(tesedetail.cover)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.default_image_c)
				.into(holder.tsitem_pic);
		// Always the area alone; this adapter has no city-plus-area mode.
		holder.tsitem_address.setText(tesedetail.serviceAreaDesc);
		holder.tsitem_name.setText(tesedetail.serviceContent);
		holder.tsitem_money.setText("¥" + tesedetail.price);
		holder.tsitem_chargeLogo.setText(tesedetail.unit);
		// If recievePerson is empty, the text is cleared so a recycled row shows no count.
		if (!TextUtils.isEmpty(tesedetail.recievePerson)) {// 可接待人数
			// The three-character prefix puts the count at index 3, and indexOf of the closing
			// character ends the range right after it: '8' gives '可接待8人' and the range 3 to 4.
			String mm = "可接待" + tesedetail.recievePerson + "人";

			holder.tsitem_number.setText(PublicCon.getTextStyleRrd(mm, 3,
					mm.indexOf("人")));
		} else {
			holder.tsitem_number.setText("");
		}
		// Only tag names are passed on, and a new PublicRedBqAdapter is set on the grid on every
		// bind, so reused rows show the current item's tags.
		ArrayList<String> navi = new ArrayList<String>();
		for (int i = 0; i < tesedetail.topicTags.size(); i++) {
			navi.add(tesedetail.topicTags.get(i).name);
		}
		setBqData(holder.tsitem_biaoqian, navi);
		// evaluationLevel must be an integer string or parseInt throws; empty skips the call and
		// hides the stars.
		if (!TextUtils.isEmpty(tesedetail.evaluationLevel)) {// 评论星级
			holder.tsitem_star.setVisibility(View.VISIBLE);
			DynamicLoading.setStarData(
					Integer.parseInt(tesedetail.evaluationLevel),
					holder.tsitem_star, context);
		} else {
			holder.tsitem_star.setVisibility(View.INVISIBLE);
		}
		// Replaced on each bind so the listener captures the item this row now shows; the cast
		// requires an Activity context for the transition call.
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, TeseDetailActivity.class);
				intent.putExtra("serviceId", tesedetail.serviceId);
				intent.putExtra("localUserId", tesedetail.userId);
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(
						R.anim.change_in, R.anim.change_out);
			}
		});
		return convertView;
	}

	/**
	 * 导航栏adapter
	 * 
	 * @param gv
	 * @param navi
	 */
	private void setBqData(MyGridView gv, ArrayList<String> navi) {
		PublicRedBqAdapter sAdapter = new PublicRedBqAdapter(context, navi);
		gv.setAdapter(sAdapter);
	}

	/**
	 * Child views are looked up once at inflate time and reached through the row's tag afterwards.
	 */
	class ViewHolder {
		private FrameLayout tsitem_pic_layout;
		private WebImageView tsitem_pic;
		private TextView tsitem_address;
		private TextView tsitem_name;
		private TextView tsitem_money;
		private TextView tsitem_number;
		private TextView tsitem_chargeLogo;
		private LinearLayout tsitem_star;
		private MyGridView tsitem_biaoqian;
	}
}
