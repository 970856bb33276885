/*
 * Renders review rows from ESTIMATE items with a single layout reused through a view holder. Each
 * row shows the reviewer's circle-cropped avatar, nickname, time and text, and a star row built
 * from userOrderLevel. A reply section appears only when localContent is non-empty. Up to three
 * thumbnails from userImages are shown, plus a total count when there are more than three. Tapping
 * a thumbnail calls toVP with that slot's index and the full URL list, which opens VPActivity.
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
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.qwanapp.R;
import com.example.qwanapp.activity.other.VPActivity;
import com.example.qwanapp.core.GlideCircleTransform;
import com.example.qwanapp.pb.DynamicLoading;
import com.example.qwanapp.protocol.ESTIMATE;
import com.example.qwanapp.view.RoundImageView;
import com.braneza.BeeFramework.view.WebImageView;

import java.util.ArrayList;
import java.util.List;

public class ChooseLocalEstimateAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	public List<ESTIMATE> list;
	public Handler parentHandler;

	/**
	 * The list is kept by reference, so rows follow the caller's changes after
	 * notifyDataSetChanged.
	 */
	public ChooseLocalEstimateAdapter(Context context,List<ESTIMATE> list) {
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
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public int getItemViewType(int position) {
		return 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewTag viewTag;
		if (convertView == null) {
			viewTag = new ItemViewTag();
			convertView = inflater.inflate(R.layout.estimate_item_one, null);
			viewTag.estimate_img = (RoundImageView) convertView
					.findViewById(R.id.estimate_one_img);
			viewTag.estimate_name = (TextView) convertView
					.findViewById(R.id.estimate_one_name);
			viewTag.estimate_star = (LinearLayout) convertView
					.findViewById(R.id.estimate_one_star);
			viewTag.estimate_time = (TextView) convertView
					.findViewById(R.id.estimate_one_time);

			viewTag.estimate_text = (TextView) convertView
					.findViewById(R.id.estimate_one_text);
			viewTag.estimate_layout_img = (FrameLayout) convertView
					.findViewById(R.id.estimate_one_layout_img);

			viewTag.estimate_img1 = (WebImageView) convertView
					.findViewById(R.id.estimate_one_img1);
			viewTag.estimate_img2 = (WebImageView) convertView
					.findViewById(R.id.estimate_one_img2);
			viewTag.estimate_img3 = (WebImageView) convertView
					.findViewById(R.id.estimate_one_img3);
			viewTag.estimate_imgnum = (TextView) convertView
					.findViewById(R.id.estimate_one_imgnum);
			
			viewTag.layout_line = (LinearLayout) convertView
					.findViewById(R.id.estimate_one_layout_line);
			viewTag.estimate_layout_text1 = (LinearLayout) convertView
					.findViewById(R.id.estimate_one_layout_text1);
			viewTag.estimate_layout_text2 = (LinearLayout) convertView
					.findViewById(R.id.estimate_one_layout_text2);
			
			viewTag.estimate_ddrtext = (TextView) convertView
					.findViewById(R.id.estimate_one_ddrtext);
			convertView.setTag(viewTag);
		} else {
			viewTag = (ItemViewTag) convertView.getTag();
		}
		// Final so the thumbnail listeners below capture this row's image list.
		final ESTIMATE estimate = list.get(position);
		// Uses the same Glide setup as elsewhere: disk cache ALL, circle crop, and default_head2
		// until the avatar loads.
		Glide.with(context)
		.load(estimate.userInfo.icon)
		.diskCacheStrategy(DiskCacheStrategy.ALL).transform(new GlideCircleTransform(context))
		.placeholder(R.drawable.default_head2)
		.into(viewTag.estimate_img);
		viewTag.estimate_name.setText(estimate.userInfo.nickName);
		viewTag.estimate_time.setText(estimate.userEvaluationTime);
		viewTag.estimate_text.setText(estimate.userContent);
		// An empty level skips drawing, so a recycled row keeps the stars it last showed. A
		// non-numeric level throws NumberFormatException from Integer.parseInt.
		if (!TextUtils.isEmpty(estimate.userOrderLevel)) {
			DynamicLoading.setStarData(Integer.parseInt(estimate.userOrderLevel),
					viewTag.estimate_star, context);
		}
		
		// The divider and both reply layouts are shown or hidden together, and the reply text is
		// set only when the section is shown.
		if (TextUtils.isEmpty(estimate.localContent)) {
			viewTag.layout_line.setVisibility(View.GONE);
			viewTag.estimate_layout_text1.setVisibility(View.GONE);
			viewTag.estimate_layout_text2.setVisibility(View.GONE);
		}else {
			viewTag.layout_line.setVisibility(View.VISIBLE);
			viewTag.estimate_layout_text1.setVisibility(View.VISIBLE);
			viewTag.estimate_layout_text2.setVisibility(View.VISIBLE);
			viewTag.estimate_ddrtext.setText(estimate.localContent);
		}
		
		// Example: 5 images load indices 0 to 2 and show the count label with 5. 3 images load all
		// three and hide the label. 2 images load two and make the third slot INVISIBLE. 1 image
		// loads only the first slot.
		if (estimate.userImages.size() > 0) {
			viewTag.estimate_layout_img.setVisibility(View.VISIBLE);
			// More than three images: only the first three URLs are loaded, and the label shows
			// the full total.
			if (estimate.userImages.size() > 3) {
				Glide.with(context)
				.load(estimate.userImages.get(0))
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.default_image)
				.into(viewTag.estimate_img1);
				Glide.with(context)
				.load(estimate.userImages.get(1))
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.default_image)
				.into(viewTag.estimate_img2);
				Glide.with(context)
				.load(estimate.userImages.get(2))
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.default_image)
				.into(viewTag.estimate_img3);
				// img2 and img3 are made visible again because a recycled row may have hidden them
				// for a shorter image list.
				viewTag.estimate_img2.setVisibility(View.VISIBLE);
				viewTag.estimate_img3.setVisibility(View.VISIBLE);
				viewTag.estimate_imgnum.setVisibility(View.VISIBLE);
				viewTag.estimate_imgnum.setText("共" + estimate.userImages.size()
						+ "张");
			} else if (estimate.userImages.size() == 3) {
				Glide.with(context)
				.load(estimate.userImages.get(0))
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.default_image)
				.into(viewTag.estimate_img1);
				Glide.with(context)
				.load(estimate.userImages.get(1))
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.default_image)
				.into(viewTag.estimate_img2);
				Glide.with(context)
				.load(estimate.userImages.get(2))
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.default_image)
				.into(viewTag.estimate_img3);
				viewTag.estimate_img2.setVisibility(View.VISIBLE);
				viewTag.estimate_img3.setVisibility(View.VISIBLE);
				viewTag.estimate_imgnum.setVisibility(View.GONE);
			} else if (estimate.userImages.size() == 2) {
				Glide.with(context)
				.load(estimate.userImages.get(0))
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.default_image)
				.into(viewTag.estimate_img1);
				Glide.with(context)
				.load(estimate.userImages.get(1))
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.default_image)
				.into(viewTag.estimate_img2);
				viewTag.estimate_img2.setVisibility(View.VISIBLE);
				// INVISIBLE rather than GONE keeps the empty slot's space, so the filled
				// thumbnails keep their positions.
				viewTag.estimate_img3.setVisibility(View.INVISIBLE);
				viewTag.estimate_imgnum.setVisibility(View.GONE);
			} else if (estimate.userImages.size() == 1) {
				Glide.with(context)
				.load(estimate.userImages.get(0))
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.default_image)
				.into(viewTag.estimate_img1);
				viewTag.estimate_img2.setVisibility(View.INVISIBLE);
				viewTag.estimate_img3.setVisibility(View.INVISIBLE);
				viewTag.estimate_imgnum.setVisibility(View.GONE);
			}
		} else {
			// With no images the whole thumbnail frame is gone; the listeners below are still
			// attached but cannot be tapped.
			viewTag.estimate_layout_img.setVisibility(View.GONE);
		}
		// The index passed to toVP matches the thumbnail's slot, so the viewer opens on that
		// image. It still receives the whole list, including images beyond the third.
		viewTag.estimate_img1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				toVP(0, estimate.userImages);
			}
		});
		viewTag.estimate_img2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				toVP(1, estimate.userImages);
			}
		});
		viewTag.estimate_img3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				toVP(2, estimate.userImages);
			}
		});
		return convertView;
	}

	class ItemViewTag {
		private RoundImageView estimate_img; // 头像
		private TextView estimate_name;
		private LinearLayout estimate_star;
		private TextView estimate_time;

		private TextView estimate_text; // 评论内容
		private FrameLayout estimate_layout_img;
		private WebImageView estimate_img1;
		private WebImageView estimate_img2;
		private WebImageView estimate_img3;
		private TextView estimate_imgnum;

		private LinearLayout layout_line;
		private LinearLayout estimate_layout_text1;
		private LinearLayout estimate_layout_text2;
		private TextView estimate_ddrtext;
	}

	/**
	 * Starts VPActivity with the starting index under "position" and the URLs under "mUrlList".
	 * The transition override casts context to Activity, so the adapter must be built with an
	 * Activity.
	 */
	private void toVP(int position, ArrayList<String> mUrlList) {
		Intent it = new Intent(context, VPActivity.class);
		it.putExtra("position", position);
		it.putStringArrayListExtra("mUrlList", mUrlList);
		context.startActivity(it);
		((Activity) context).overridePendingTransition(
				R.anim.change_in, R.anim.change_out);
	}

}
