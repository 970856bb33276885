/*
 * Binds a list of ESTIMATE records to the rows of a list view, each row showing a reviewer's
 * avatar, a label naming the reviewer and the local person, the review time and text, the local
 * person's avatar, name and reply, and up to three review thumbnails. getView reuses recycled rows
 * through an ItemViewTag holder that is stored on the row with setTag, so the view lookups run
 * only once per row. On each bind it re-attaches click listeners that capture the current record.
 * Tapping the local person's block opens IndigeneDetailActivity with that person's userId. Tapping
 * a thumbnail passes its slot index and the full image list to toVP, which opens VPActivity.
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
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.qwanapp.R;
import com.example.qwanapp.activity.local.IndigeneDetailActivity;
import com.example.qwanapp.activity.other.VPActivity;
import com.example.qwanapp.core.GlideCircleTransform;
import com.example.qwanapp.pb.VerifyUtil;
import com.example.qwanapp.protocol.ESTIMATE;
import com.example.qwanapp.view.RoundImageView;
import com.braneza.BeeFramework.view.WebImageView;

import java.util.ArrayList;
import java.util.List;

public class EstimateAdapter extends BaseAdapter {
	private Context context;
	/**
	 * getCount, getItem and getView all read this list directly, so a caller that changes it must
	 * call notifyDataSetChanged for the list view to show the change.
	 */
	public List<ESTIMATE> list;
	private LayoutInflater inflater;

	public int flag;

	/**
	 * The context must be an Activity: the click handlers cast it to Activity to call
	 * overridePendingTransition, and any other Context type fails that cast.
	 */
	public EstimateAdapter(Context context, List<ESTIMATE> list, int flag) {
		this.context = context;
		this.list = list;
		this.flag = flag;
		inflater = LayoutInflater.from(context);
		// The Resources are cached once here so that each bind can read the highlight colour for
		// the name label.
		resource = context.getResources();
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
		// The id is just the row position, so an id names a different record once the list is
		// reordered or changed.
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

	Resources resource;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewTag viewTag;
		// A null convertView means there is no recycled row: a new row is inflated and its child
		// views are looked up once and saved in the holder.
		if (convertView == null) {
			// construct an item tag
			viewTag = new ItemViewTag();
			convertView = inflater.inflate(R.layout.estimate_item_two, null);
			viewTag.estimate_img = (RoundImageView) convertView
					.findViewById(R.id.estimate_two_img);
			viewTag.estimate_name = (TextView) convertView
					.findViewById(R.id.estimate_two_name);
			viewTag.estimate_time = (TextView) convertView
					.findViewById(R.id.estimate_two_time);
			viewTag.estimate_text = (TextView) convertView
					.findViewById(R.id.estimate_two_text);
			viewTag.estimate_layout_img = (FrameLayout) convertView
					.findViewById(R.id.estimate_two_layout_img);
			viewTag.estimate_img1 = (WebImageView) convertView
					.findViewById(R.id.estimate_two_img1);
			viewTag.estimate_img2 = (WebImageView) convertView
					.findViewById(R.id.estimate_two_img2);
			viewTag.estimate_img3 = (WebImageView) convertView
					.findViewById(R.id.estimate_two_img3);
			viewTag.estimate_imgnum = (TextView) convertView
					.findViewById(R.id.estimate_two_imgnum);
			viewTag.estimate_toddr = (LinearLayout) convertView
					.findViewById(R.id.estimate_two_toddr);

			viewTag.estimate_ddrimg = (RoundImageView) convertView
					.findViewById(R.id.estimate_two_ddrimg);
			viewTag.estimate_ddrusername = (TextView) convertView
					.findViewById(R.id.estimate_two_ddrusername);
			viewTag.estimate_ddrtext = (TextView) convertView
					.findViewById(R.id.estimate_two_ddrtext);
			// set tag
			convertView.setTag(viewTag);
		} else {
			viewTag = (ItemViewTag) convertView.getTag();
		}

		// Each record must carry non-null userInfo, localInfo and userImages, because all three
		// are dereferenced below.
		final ESTIMATE estimate = list.get(position);

		Glide.with(context).load(estimate.userInfo.icon)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.transform(new GlideCircleTransform(context))
				.placeholder(R.drawable.default_head2).into(viewTag.estimate_img);

		// The label is the reviewer's nickname, a fixed phrase, the local person's nickname and a
		// closing word; changeTextColor is passed the red colour and both nicknames.
		String eNameOne = estimate.userInfo.nickName + "  给当地人"
				+ estimate.localInfo.nickName + "的评价";
		viewTag.estimate_name.setText(VerifyUtil.changeTextColor(
				resource.getColor(R.color.color_red), eNameOne,
				estimate.userInfo.nickName, estimate.localInfo.nickName));
		viewTag.estimate_time.setText(estimate.userEvaluationTime);
		viewTag.estimate_text.setText(estimate.userContent);

		Glide.with(context).load(estimate.localInfo.icon)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.transform(new GlideCircleTransform(context))
				.placeholder(R.drawable.default_head2).into(viewTag.estimate_ddrimg);

		viewTag.estimate_ddrusername.setText(estimate.localInfo.nickName);
		viewTag.estimate_ddrtext.setText(estimate.localContent);

		// Every branch sets the visibility of the second and third thumbnails and of the count
		// view, because a recycled row may still hold the state from a record with a different
		// image count.
		if (estimate.userImages.size() > 0) {
			viewTag.estimate_layout_img.setVisibility(View.VISIBLE);
			// With more than three images, only the first three are loaded. The count view shows
			// the total, so for 5 images it reads "共5张".
			if (estimate.userImages.size() > 3) {
				Glide.with(context).load(estimate.userImages.get(0))
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.placeholder(R.drawable.default_image)
						.into(viewTag.estimate_img1);
				Glide.with(context).load(estimate.userImages.get(1))
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.placeholder(R.drawable.default_image)
						.into(viewTag.estimate_img2);
				Glide.with(context).load(estimate.userImages.get(2))
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.placeholder(R.drawable.default_image)
						.into(viewTag.estimate_img3);
				viewTag.estimate_img2.setVisibility(View.VISIBLE);
				viewTag.estimate_img3.setVisibility(View.VISIBLE);
				viewTag.estimate_imgnum.setVisibility(View.VISIBLE);
				viewTag.estimate_imgnum.setText("共"
						+ estimate.userImages.size() + "张");
			} else if (estimate.userImages.size() == 3) {
				Glide.with(context).load(estimate.userImages.get(0))
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.placeholder(R.drawable.default_image)
						.into(viewTag.estimate_img1);
				Glide.with(context).load(estimate.userImages.get(1))
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.placeholder(R.drawable.default_image)
						.into(viewTag.estimate_img2);
				Glide.with(context).load(estimate.userImages.get(2))
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.placeholder(R.drawable.default_image)
						.into(viewTag.estimate_img3);
				viewTag.estimate_img2.setVisibility(View.VISIBLE);
				viewTag.estimate_img3.setVisibility(View.VISIBLE);
				viewTag.estimate_imgnum.setVisibility(View.GONE);
			} else if (estimate.userImages.size() == 2) {
				Glide.with(context).load(estimate.userImages.get(0))
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.placeholder(R.drawable.default_image)
						.into(viewTag.estimate_img1);
				Glide.with(context).load(estimate.userImages.get(1))
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.placeholder(R.drawable.default_image)
						.into(viewTag.estimate_img2);
				viewTag.estimate_img2.setVisibility(View.VISIBLE);
				// INVISIBLE rather than GONE keeps the empty slot's space, so the thumbnails that
				// are shown stay at the same positions for every image count.
				viewTag.estimate_img3.setVisibility(View.INVISIBLE);
				viewTag.estimate_imgnum.setVisibility(View.GONE);
			} else if (estimate.userImages.size() == 1) {
				Glide.with(context).load(estimate.userImages.get(0))
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.placeholder(R.drawable.default_image)
						.into(viewTag.estimate_img1);
				viewTag.estimate_img2.setVisibility(View.INVISIBLE);
				viewTag.estimate_img3.setVisibility(View.INVISIBLE);
				viewTag.estimate_imgnum.setVisibility(View.GONE);
			}

		} else {
			// With no images, the whole thumbnail frame is hidden. The thumbnail listeners below
			// are still attached, but their views are not shown.
			viewTag.estimate_layout_img.setVisibility(View.GONE);
		}

		// The listener is replaced on every bind, so it always uses the record this row shows now
		// and not the one it showed before recycling.
		viewTag.estimate_toddr.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(context,
						IndigeneDetailActivity.class);
				intent.putExtra("localId", estimate.localInfo.userId);
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(
						R.anim.change_in, R.anim.change_out);
			}
		});

		viewTag.estimate_img1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// The index passed here matches the thumbnail slot, so VPActivity starts at the
				// tapped image. With more than three images, it starts within the full list.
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

	/**
	 * Starts VPActivity with the starting index under "position" and the URL list under
	 * "mUrlList". It then applies the change_in/change_out transition, which needs the context to
	 * be an Activity.
	 */
	private void toVP(int position, ArrayList<String> mUrlList) {
		Intent it = new Intent(context, VPActivity.class);
		it.putExtra("position", position);
		it.putStringArrayListExtra("mUrlList", mUrlList);
		context.startActivity(it);
		((Activity) context).overridePendingTransition(R.anim.change_in,
				R.anim.change_out);
	}

	/**
	 * Holder for one row's child views. It is created once per inflated row and read back through
	 * getTag on reuse.
	 */
	class ItemViewTag {
		private TextView estimate_name;
		private TextView estimate_time;
		private TextView estimate_text;
		private RoundImageView estimate_img;
		private FrameLayout estimate_layout_img;
		private WebImageView estimate_img1;
		private WebImageView estimate_img2;
		private WebImageView estimate_img3;
		private TextView estimate_imgnum;
		private LinearLayout estimate_toddr;
		private RoundImageView estimate_ddrimg;
		private TextView estimate_ddrusername;
		private TextView estimate_ddrtext;
	}
}
