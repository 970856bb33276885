/*
 * Feeds a list of local-guide entries to a ListView. Each row shows an avatar with rounded
 * corners, a nickname and the entry's tags joined into one line. It also shows an optional special
 * label and, for grades 1 to 8, a matching level badge. Rows are recycled through a ViewHolder in
 * the view tag. Tapping a row opens IndigeneDetailActivity with the entry's localId.
 */
package com.example.qwanapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.example.qwanapp.activity.local.IndigeneDetailActivity;
import com.example.qwanapp.core.GlideRoundTransform;
import com.example.qwanapp.protocol.HOMEMEILI;
import com.braneza.BeeFramework.view.WebImageView;

import java.util.ArrayList;
import java.util.List;

public class DdrAdapter extends BaseAdapter{
	private Context mContext;
	private LayoutInflater mInflater;
	
	/**
	 * Replaced in the constructor by the caller's list, so later changes to that list show up
	 * after notifyDataSetChanged.
	 */
	public List<HOMEMEILI> itemList = new ArrayList<HOMEMEILI>();
	
	public DdrAdapter(Context context,ArrayList<HOMEMEILI> itemlist){
		this.itemList = itemlist;
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public Object getItem(int position) {
		return itemList.get(position);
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
			convertView = mInflater.inflate(R.layout.tuijian_home, null);
			viewTag.head1 = (WebImageView) convertView
					.findViewById(R.id.home_tj_head);
			viewTag.biaoqian1_name = (TextView) convertView
					.findViewById(R.id.home_tj_biaoqian_name);
			viewTag.username1 = (TextView) convertView
					.findViewById(R.id.home_tj_username);
			viewTag.good1 = (TextView) convertView
					.findViewById(R.id.home_tj_good);
			viewTag.home_tj1 = (TextView) convertView
					.findViewById(R.id.home_tj);
			viewTag.vip1 = (ImageView) convertView
					.findViewById(R.id.home_tj_vip);
			viewTag.biaoqian1 = (LinearLayout) convertView
					.findViewById(R.id.home_tj_biaoqian);

			convertView.setTag(viewTag);
		} else {
			viewTag = (ItemViewTag) convertView.getTag();
		}
		String name1 = itemList.get(position).specialTag;
		// Comparing "" first means a null tag reaches the null check without throwing. Either case
		// hides the whole label container.
		if ("".equals(name1) || name1 == null) {
			viewTag.biaoqian1.setVisibility(View.GONE);
		} else {
			viewTag.biaoqian1.setVisibility(View.VISIBLE);
			viewTag.biaoqian1_name.setText(name1);
		}
		viewTag.username1.setText(itemList.get(position).nickname);
		// Tags are joined with "、" and nothing before the first, so ["a","b","c"] gives "a、b、c".
		// An empty list gives a single space, which replaces a recycled row's old text. A null
		// tags list would throw here.
		if (itemList.get(position).tags.size() > 0) {
			String tag = "";
			for (int i = 0; i < itemList.get(position).tags.size(); i++) {
				if (i == 0) {
					tag = tag + itemList.get(position).tags.get(i);
				} else {
					tag = tag + "、" + itemList.get(position).tags.get(i);
				}
			}
			viewTag.good1.setText(tag);
		} else {
			viewTag.good1.setText(" ");
		}
		// Grades "1" to "8" each show the badge container and the drawable v1 to v8 of the same
		// number. Any other grade hides both views. A null grade throws at v.equals.
		String v = itemList.get(position).grade;
		if (v.equals("1")) {
			viewTag.home_tj1.setVisibility(View.VISIBLE);
			viewTag.vip1.setVisibility(View.VISIBLE);
			viewTag.vip1.setImageResource(R.drawable.v1);
		} else if (v.equals("2")) {
			viewTag.home_tj1.setVisibility(View.VISIBLE);
			viewTag.vip1.setVisibility(View.VISIBLE);
			viewTag.vip1.setImageResource(R.drawable.v2);
		} else if (v.equals("3")) {
			viewTag.home_tj1.setVisibility(View.VISIBLE);
			viewTag.vip1.setVisibility(View.VISIBLE);
			viewTag.vip1.setImageResource(R.drawable.v3);
		} else if (v.equals("4")) {
			viewTag.home_tj1.setVisibility(View.VISIBLE);
			viewTag.vip1.setVisibility(View.VISIBLE);
			viewTag.vip1.setImageResource(R.drawable.v4);
		} else if (v.equals("5")) {
			viewTag.home_tj1.setVisibility(View.VISIBLE);
			viewTag.vip1.setVisibility(View.VISIBLE);
			viewTag.vip1.setImageResource(R.drawable.v5);
		} else if (v.equals("6")) {
			viewTag.home_tj1.setVisibility(View.VISIBLE);
			viewTag.vip1.setVisibility(View.VISIBLE);
			viewTag.vip1.setImageResource(R.drawable.v6);
		} else if (v.equals("7")) {
			viewTag.home_tj1.setVisibility(View.VISIBLE);
			viewTag.vip1.setVisibility(View.VISIBLE);
			viewTag.vip1.setImageResource(R.drawable.v7);
		} else if (v.equals("8")) {
			viewTag.home_tj1.setVisibility(View.VISIBLE);
			viewTag.vip1.setVisibility(View.VISIBLE);
			viewTag.vip1.setImageResource(R.drawable.v8);
		} else {
			viewTag.home_tj1.setVisibility(View.GONE);
			viewTag.vip1.setVisibility(View.GONE);
		}
		
		// Loads the avatar with rounded corners from GlideRoundTransform, caching both source and
		// result on disk. default_image shows while it loads.
		Glide.with(mContext).load(itemList.get(position).icon).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(new GlideRoundTransform(mContext)).placeholder(R.drawable.default_image)
                    .into(viewTag.head1);
		
		// The listener captures position and reads itemList at click time. The localId it sends is
		// for whatever entry sits at that index when the row is tapped.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The detail screen gets only localId. The cast in the transition call requires
				// the context to be an Activity.
				Intent it = new Intent(mContext, IndigeneDetailActivity.class);
				it.putExtra("localId", itemList.get(position).localId);
				mContext.startActivity(it);
				((Activity) mContext).overridePendingTransition(
						R.anim.change_in, R.anim.change_out);
			}
		});
		return convertView;
	}
	
	/**
	 * Holds one row's child views, created once per inflated row and reused through the view tag.
	 */
	class ItemViewTag {
		private WebImageView head1;
		private TextView biaoqian1_name;
		private TextView username1;
		private TextView good1;
		private TextView home_tj1;
		private ImageView vip1;
		private LinearLayout biaoqian1;
	}

}
