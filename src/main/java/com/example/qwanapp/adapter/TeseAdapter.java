/*
 * Binds a list of service entries to card rows, each with a cover image, area text, price, unit,
 * guest count, host nickname and round avatar, a grid of topic tag names and a star rating. Rows
 * are recycled through a ViewHolder stored as the view tag, so each bind sets or clears every
 * field. The isSearch flag, set by the caller, switches the address between area only and city
 * plus area. Tapping a row opens the detail screen with the entry's service and user ids.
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
import com.example.qwanapp.core.GlideCircleTransform;
import com.example.qwanapp.pb.DynamicLoading;
import com.example.qwanapp.pb.MyGridView;
import com.example.qwanapp.pb.PublicCon;
import com.example.qwanapp.protocol.TESEDETAIL;
import com.example.qwanapp.view.RoundImageView;
import com.braneza.BeeFramework.view.WebImageView;

import java.util.ArrayList;

public class TeseAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	public Handler parentHandler;
	public ArrayList<TESEDETAIL> list;
	/**
	 * Read on every getView call, so a change only shows on rows bound after it.
	 */
	public boolean isSearch = false;

	public TeseAdapter(Context context, ArrayList<TESEDETAIL> list) {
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
			convertView = inflater.inflate(R.layout.tese_item, null);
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
			holder.tsitem_nickname = (TextView) convertView
					.findViewById(R.id.tsitem_nickname);
			holder.tsitem_ddrimg = (RoundImageView) convertView
					.findViewById(R.id.tsitem_ddrimg);
			holder.tsitem_star=(LinearLayout)convertView.findViewById(R.id.tsitem_star);
			holder.tsitem_biaoqian=(MyGridView)convertView.findViewById(R.id.tsitem_biaoqian);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final TESEDETAIL tesedetail = list.get(position);
		// Sizes the cover frame to the full screen width with a 750:382 aspect; a width of 1080
		// gives 1080*382/750 = 550 after integer division. Multiplying before dividing keeps
		// precision that dividing first would lose.
		LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(
				MyApplication.screenWidth, MyApplication.screenWidth * 382
						/ 750);
		holder.tsitem_pic_layout.setLayoutParams(lps);
		Glide.with(context).load(tesedetail.cover)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.default_image_c)
				.into(holder.tsitem_pic);

		// With isSearch set, the address reads city, a hyphen, then area, such as 'CityA-AreaB';
		// otherwise it shows the area alone.
		if (isSearch) {
			holder.tsitem_address.setText(tesedetail.serviceCityDesc + "-"
					+ tesedetail.serviceAreaDesc);
		} else {
			holder.tsitem_address.setText(tesedetail.serviceAreaDesc);
		}
		holder.tsitem_name.setText(tesedetail.serviceContent);
		holder.tsitem_money.setText("¥" + tesedetail.price);
		holder.tsitem_chargeLogo.setText(tesedetail.unit);
		
		// If recievePerson is empty, the text is cleared so a recycled row shows no count.
		if (!TextUtils.isEmpty(tesedetail.recievePerson)) {// 可接待人数
			// The prefix before the count is three characters long, so the range from 3 to the
			// index of the closing character covers exactly the count: for '12' the string has
			// that character at index 5, giving the range 3 to 5.
			String mm = "可接待" + tesedetail.recievePerson + "人";

			holder.tsitem_number.setText(PublicCon.getTextStyleRrd(mm, 3,
					mm.indexOf("人")));
		} else {
			holder.tsitem_number.setText("");
		}
		holder.tsitem_nickname.setText(tesedetail.nickName);
		Glide.with(context).load(tesedetail.icon)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.transform(new GlideCircleTransform(context))
				.placeholder(R.drawable.default_head2).into(holder.tsitem_ddrimg);
		// Collects only the tag names from topicTags; a new PublicRedBqAdapter is set on the grid
		// on every bind, so a recycled row never keeps the previous item's tags.
		ArrayList<String> navi = new ArrayList<String>();
		for(int i=0;i<tesedetail.topicTags.size();i++){
			navi.add(tesedetail.topicTags.get(i).name);
		}
		setBqData(holder.tsitem_biaoqian, navi);

		// Star level must parse as an int, otherwise parseInt throws; an empty level skips the
		// call and hides the stars.
		if (!TextUtils.isEmpty(tesedetail.evaluationLevel)){// 评论星级
			holder.tsitem_star.setVisibility(View.VISIBLE);
			DynamicLoading.setStarData(
					Integer.parseInt(tesedetail.evaluationLevel),
					holder.tsitem_star,context);
		} else {
			holder.tsitem_star.setVisibility(View.INVISIBLE);
		}
		// The listener is replaced on every bind and captures this row's item, so a recycled view
		// opens the item it now shows. The cast requires the adapter to be built with an Activity
		// context.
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
	 * @param gv
	 * @param navi
	 */
	private void setBqData(MyGridView gv,ArrayList<String> navi) {
		PublicRedBqAdapter sAdapter = new PublicRedBqAdapter(context, navi);
		gv.setAdapter(sAdapter);
	}

	/**
	 * Holds the row's child views, found once when the layout is inflated, so rebinding a recycled
	 * row skips findViewById.
	 */
	class ViewHolder {
		private FrameLayout tsitem_pic_layout;
		private WebImageView tsitem_pic;
		private TextView tsitem_address;
		private TextView tsitem_name;
		private TextView tsitem_money;
		private TextView tsitem_number;
		private TextView tsitem_chargeLogo;
		private TextView tsitem_nickname;
		private RoundImageView tsitem_ddrimg;
		private LinearLayout tsitem_star;
		private MyGridView tsitem_biaoqian;
	}
}
