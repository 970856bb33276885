/*
 * Shows user reviews as list rows: avatar, name, time, star level, text, an optional reply block
 * and up to three thumbnails of the attached images. Rows are recycled through an ItemViewTag kept
 * as the view's tag, so each bind resets the visibilities it depends on. Tapping a thumbnail goes
 * through toVP, which opens VPActivity with the whole image list and the tapped index. toVP needs
 * the context to be an Activity.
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
import com.example.qwanapp.protocol.LOCALESTIMATE;
import com.example.qwanapp.view.RoundImageView;
import com.braneza.BeeFramework.view.WebImageView;

import java.util.ArrayList;
import java.util.List;

public class LocalEstimateAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Reviews in display order; positions in getView index straight into this list.
	 */
	public List<LOCALESTIMATE> list;
	public Handler parentHandler;
	
	public LocalEstimateAdapter(Context c, List<LOCALESTIMATE> l) {
		context = c;
		list = l;
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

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

	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewTag viewTag;
		// The fourteen child views are looked up only when a row is first inflated.
		if (convertView == null) {
			viewTag = new ItemViewTag();
			convertView = inflater.inflate(R.layout.estimate_item_one, null);
			viewTag.estimate_img=(RoundImageView) convertView.findViewById(R.id.estimate_one_img);
			viewTag.estimate_name=(TextView) convertView.findViewById(R.id.estimate_one_name);
			viewTag.estimate_star=(LinearLayout) convertView.findViewById(R.id.estimate_one_star);
			viewTag.estimate_time=(TextView) convertView.findViewById(R.id.estimate_one_time);
			viewTag.estimate_text=(TextView) convertView.findViewById(R.id.estimate_one_text);
			viewTag.estimate_layout_img=(FrameLayout) convertView.findViewById(R.id.estimate_one_layout_img);
			viewTag.estimate_img1=(WebImageView) convertView.findViewById(R.id.estimate_one_img1);
			viewTag.estimate_img2=(WebImageView) convertView.findViewById(R.id.estimate_one_img2);
			viewTag.estimate_img3=(WebImageView) convertView.findViewById(R.id.estimate_one_img3);
			viewTag.estimate_imgnum=(TextView) convertView.findViewById(R.id.estimate_one_imgnum);
			viewTag.layout_line=(LinearLayout) convertView.findViewById(R.id.estimate_one_layout_line);
			viewTag.estimate_layout_text1=(LinearLayout) convertView.findViewById(R.id.estimate_one_layout_text1);
			viewTag.estimate_layout_text2=(LinearLayout) convertView.findViewById(R.id.estimate_one_layout_text2);
			viewTag.estimate_ddrtext=(TextView) convertView.findViewById(R.id.estimate_one_ddrtext);
			convertView.setTag(viewTag);
		} else {
			viewTag = (ItemViewTag) convertView.getTag();
		}
		final LOCALESTIMATE estimate=list.get(position);
		// The avatar is cropped to a circle by GlideCircleTransform and shows default_head2 until
		// it loads.
		Glide.with(context).load(estimate.icon).diskCacheStrategy(DiskCacheStrategy.ALL).transform(new GlideCircleTransform(context)).placeholder(R.drawable.default_head2).into(viewTag.estimate_img);  
		viewTag.estimate_name.setText(estimate.nickname);
		viewTag.estimate_time.setText(estimate.evaluationTime);
		viewTag.estimate_text.setText(estimate.userContent);
		// A non-empty level must hold an integer string, since it goes through Integer.parseInt;
		// an empty level skips setStarData and leaves estimate_star as it was.
		if(!TextUtils.isEmpty(estimate.level)){
			DynamicLoading.setStarData(Integer.parseInt(estimate.level), viewTag.estimate_star, context);
		}
		
		// The divider and both text layouts are shown or hidden together, depending only on
		// whether localContent has text.
		if(TextUtils.isEmpty(estimate.localContent)){
			viewTag.layout_line.setVisibility(View.GONE);
			viewTag.estimate_layout_text1.setVisibility(View.GONE);
			viewTag.estimate_layout_text2.setVisibility(View.GONE);
		}else{
			viewTag.layout_line.setVisibility(View.VISIBLE);
			viewTag.estimate_layout_text1.setVisibility(View.VISIBLE);
			viewTag.estimate_layout_text2.setVisibility(View.VISIBLE);
			viewTag.estimate_ddrtext.setText(estimate.localContent);
		}
		
		// Thumbnails depend on the image count. One image fills img1 and hides img2 and img3; two
		// fill img1 and img2; three fill all three; more than three fill the first three and add a
		// total label. INVISIBLE rather than GONE keeps the empty slots' space in the layout.
		if(estimate.userImages.size()>0){
			viewTag.estimate_layout_img.setVisibility(View.VISIBLE);
			if(estimate.userImages.size()>3){
				Glide.with(context).load(estimate.userImages.get(0)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(viewTag.estimate_img1);  
				Glide.with(context).load(estimate.userImages.get(1)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(viewTag.estimate_img2);  
				Glide.with(context).load(estimate.userImages.get(2)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(viewTag.estimate_img3);  
				viewTag.estimate_img2.setVisibility(View.VISIBLE);
				viewTag.estimate_img3.setVisibility(View.VISIBLE);
				viewTag.estimate_imgnum.setVisibility(View.VISIBLE);
				// For seven images the label reads 共7张, while only the first three are drawn.
				viewTag.estimate_imgnum.setText("共"+estimate.userImages.size()+"张");
			}else if(estimate.userImages.size()==3){
				Glide.with(context).load(estimate.userImages.get(0)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(viewTag.estimate_img1);  
				Glide.with(context).load(estimate.userImages.get(1)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(viewTag.estimate_img2);  
				Glide.with(context).load(estimate.userImages.get(2)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(viewTag.estimate_img3);  
				viewTag.estimate_img2.setVisibility(View.VISIBLE);
				viewTag.estimate_img3.setVisibility(View.VISIBLE);
				viewTag.estimate_imgnum.setVisibility(View.GONE);
			}else if(estimate.userImages.size()==2){
				Glide.with(context).load(estimate.userImages.get(0)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(viewTag.estimate_img1);  
				Glide.with(context).load(estimate.userImages.get(1)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(viewTag.estimate_img2);  
				viewTag.estimate_img2.setVisibility(View.VISIBLE);
				viewTag.estimate_img3.setVisibility(View.INVISIBLE);
				viewTag.estimate_imgnum.setVisibility(View.GONE);
			}else if(estimate.userImages.size()==1){
				Glide.with(context).load(estimate.userImages.get(0)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(viewTag.estimate_img1);  
				viewTag.estimate_img2.setVisibility(View.INVISIBLE);
				viewTag.estimate_img3.setVisibility(View.INVISIBLE);
				viewTag.estimate_imgnum.setVisibility(View.GONE);
			}
		}else{
			// A review with no images hides the whole thumbnail frame.
			viewTag.estimate_layout_img.setVisibility(View.GONE);
		}
		
		// Each thumbnail passes its fixed slot index, 0 to 2, together with the full list, so
		// VPActivity receives both the start index and every URL.
		viewTag.estimate_img1.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				toVP(0,estimate.userImages);
			}
		});
		viewTag.estimate_img2.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				toVP(1,estimate.userImages);
			}
		});
		viewTag.estimate_img3.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				toVP(2,estimate.userImages);
			}
		});

		return convertView;
	}
	
	/**
	 * Puts the index in extra "position" and the list in "mUrlList", starts VPActivity, then
	 * applies the change_in and change_out animations; the cast to Activity throws
	 * ClassCastException for any other kind of context.
	 */
	private void toVP(int postion ,ArrayList<String> mUrlList){
		Intent it=new Intent(context, VPActivity.class);
		it.putExtra("position", postion);
        it.putStringArrayListExtra("mUrlList", mUrlList);
        context.startActivity(it);  
        ((Activity) context).overridePendingTransition(R.anim.change_in, R.anim.change_out);
	}

	class ItemViewTag {
		private RoundImageView estimate_img;
		private TextView estimate_name;
		private LinearLayout estimate_star;
		private TextView estimate_time;
		private TextView estimate_text;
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
}
