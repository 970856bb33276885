/*
 * Binds user reviews to list rows: reviewer avatar and nickname, time, text, star rating, an
 * optional reply block, and up to three preview images, with a total-count label when there are
 * more. Rows are reused through an ItemViewTag kept as the view tag, and the visibility of the
 * optional parts is set on each bind to match the current review. Tapping a preview image opens
 * the image viewer at that image's index with the review's full URL list, through toVP.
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
import com.example.qwanapp.activity.other.VPActivity;
import com.example.qwanapp.core.GlideCircleTransform;
import com.example.qwanapp.pb.DynamicLoading;
import com.example.qwanapp.protocol.ESTIMATE;
import com.example.qwanapp.view.RoundImageView;
import com.braneza.BeeFramework.view.WebImageView;

import java.util.ArrayList;
import java.util.List;

public class TeseEstimateAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	public List<ESTIMATE> list;
	public Handler parentHandler;
	private Context context;

	public TeseEstimateAdapter(Context context, List<ESTIMATE> list) {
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
		ItemViewTag viewTag;
		if (convertView == null) {// 为view设置标签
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
		final ESTIMATE estimate = list.get(position);
		// userInfo is dereferenced here, so each review must carry it; the avatar is cropped round
		// by GlideCircleTransform, with default_head2 shown until the image arrives.
		Glide.with(context).load(estimate.userInfo.icon)
		.diskCacheStrategy(DiskCacheStrategy.ALL)
		.transform(new GlideCircleTransform(context))
		.placeholder(R.drawable.default_head2).into(viewTag.estimate_img);
		viewTag.estimate_name.setText(estimate.userInfo.nickName);
		viewTag.estimate_time.setText(estimate.userEvaluationTime);
		viewTag.estimate_text.setText(estimate.userContent);
		// userOrderLevel must parse as an int or parseInt throws; an empty value skips
		// setStarData.
		if (!TextUtils.isEmpty(estimate.userOrderLevel)){// 评论星级
			DynamicLoading.setStarData(
					Integer.parseInt(estimate.userOrderLevel),
					viewTag.estimate_star,context);
		}
		// The divider and both reply blocks are shown or hidden together, decided only by whether
		// localContent is empty; GONE also removes the space they take in the row.
		if (TextUtils.isEmpty(estimate.localContent)) {
			viewTag.layout_line.setVisibility(View.GONE);
			viewTag.estimate_layout_text1.setVisibility(View.GONE);
			viewTag.estimate_layout_text2.setVisibility(View.GONE);
		} else {
			viewTag.layout_line.setVisibility(View.VISIBLE);
			viewTag.estimate_layout_text1.setVisibility(View.VISIBLE);
			viewTag.estimate_layout_text2.setVisibility(View.VISIBLE);
			
			viewTag.estimate_ddrtext.setText(estimate.localContent);
		}
		
		// The image count picks the layout. More than three loads the first three and shows a
		// total label, so five images give '共5张'. Exactly three loads all three without the label.
		// Two leaves the third slot empty, and one leaves the second and third empty. Each branch
		// sets every slot's visibility because a recycled row may still show state from a review
		// with more images. INVISIBLE keeps an empty slot's space in the layout, unlike GONE.
		if (estimate.userImages.size() > 0) {
			viewTag.estimate_layout_img.setVisibility(View.VISIBLE);
			if (estimate.userImages.size() > 3) {
				Glide.with(context).load(estimate.userImages.get(0)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(viewTag.estimate_img1);
				Glide.with(context).load(estimate.userImages.get(1)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(viewTag.estimate_img2);
				Glide.with(context).load(estimate.userImages.get(2)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(viewTag.estimate_img3);
				viewTag.estimate_img2.setVisibility(View.VISIBLE);
				viewTag.estimate_img3.setVisibility(View.VISIBLE);
				viewTag.estimate_imgnum.setVisibility(View.VISIBLE);
				// The label shows the full size of the list, not the three images shown.
				viewTag.estimate_imgnum.setText("共"+estimate.userImages.size()+"张");
			} else if (estimate.userImages.size() == 3) {
				Glide.with(context).load(estimate.userImages.get(0)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(viewTag.estimate_img1);
				Glide.with(context).load(estimate.userImages.get(1)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(viewTag.estimate_img2);
				Glide.with(context).load(estimate.userImages.get(2)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(viewTag.estimate_img3);
				viewTag.estimate_img2.setVisibility(View.VISIBLE);
				viewTag.estimate_img3.setVisibility(View.VISIBLE);
				viewTag.estimate_imgnum.setVisibility(View.GONE);
			} else if (estimate.userImages.size() == 2) {
				Glide.with(context).load(estimate.userImages.get(0)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(viewTag.estimate_img1);
				Glide.with(context).load(estimate.userImages.get(1)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(viewTag.estimate_img2);
				viewTag.estimate_img2.setVisibility(View.VISIBLE);
				viewTag.estimate_img3.setVisibility(View.INVISIBLE);
				viewTag.estimate_imgnum.setVisibility(View.GONE);
			} else if (estimate.userImages.size() == 1) {
				Glide.with(context).load(estimate.userImages.get(0)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(viewTag.estimate_img1);
				viewTag.estimate_img2.setVisibility(View.INVISIBLE);
				viewTag.estimate_img3.setVisibility(View.INVISIBLE);
				viewTag.estimate_imgnum.setVisibility(View.GONE);
			}

		} else {
			// With no images the whole image frame is removed, so the slots inside it need no
			// updates.
			viewTag.estimate_layout_img.setVisibility(View.GONE);
		}
		// Each slot passes its fixed index, 0 to 2, together with the full list, so the viewer can
		// page on to images past the third.
		viewTag.estimate_img1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toVP(0, estimate.userImages);
			}
		});
		viewTag.estimate_img2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toVP(1, estimate.userImages);
			}
		});
		viewTag.estimate_img3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toVP(2, estimate.userImages);
			}
		});
		return convertView;
	}
	  /**
	   * Starts the image viewer with the start index under 'position' and the URL list under
	   * 'mUrlList'. The cast needs context to be an Activity, because the transition is set right
	   * after startActivity.
	   */
	  private void toVP(int position,ArrayList<String> mUrlList){
	        Intent it=new Intent(context, VPActivity.class);
	        it.putExtra("position", position);
	        it.putStringArrayListExtra("mUrlList", mUrlList);
	        context.startActivity(it);
	        ((Activity)context).overridePendingTransition(R.anim.change_in, R.anim.change_out);
	        
	    }

	/**
	 * Caches child views found at inflate time; getView reads it back through getTag when a row is
	 * reused.
	 */
	class ItemViewTag {
		private RoundImageView estimate_img;
		private TextView estimate_name, estimate_time, estimate_text,
				estimate_imgnum, estimate_ddrtext;
		private LinearLayout estimate_star, layout_line, estimate_layout_text1,
				estimate_layout_text2;
		private WebImageView estimate_img1, estimate_img2, estimate_img3;
		private FrameLayout estimate_layout_img;
	}

}
