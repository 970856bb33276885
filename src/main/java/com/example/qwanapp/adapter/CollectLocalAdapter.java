/*
 * Fills a list with rows for collected local profiles, taken from a shared list of HOMEMEILI
 * records. getView recycles an ItemViewTag holder and binds each row's avatar, nickname, grade
 * badge, age, service city, up to three photos or a tag grid, and description. It always hides the
 * collect button. Tapping a row opens IndigeneDetailActivity with that record's localId.
 */
package com.example.qwanapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.qwanapp.R;
import com.example.qwanapp.activity.local.IndigeneDetailActivity;
import com.example.qwanapp.core.GlideCircleTransform;
import com.example.qwanapp.pb.MyGridView;
import com.example.qwanapp.pb.VerifyUtil;
import com.example.qwanapp.protocol.HOMEMEILI;
import com.example.qwanapp.view.RoundImageView;
import com.braneza.BeeFramework.view.WebImageView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class CollectLocalAdapter extends BaseAdapter {
	
	/**
	 * The constructor replaces this with the caller's list, so later changes the caller makes to
	 * that list show up here after notifyDataSetChanged.
	 */
	public ArrayList<HOMEMEILI> localList = new ArrayList<HOMEMEILI>();
	private LayoutInflater mInflater;
	private Context mContext;
	private Resources resource;
	DecimalFormat decimalFormat;//格式化数字，保留两位小数

	public CollectLocalAdapter(Context c, ArrayList<HOMEMEILI> cList) {
		localList = cList;
		mContext = c;
		mInflater = LayoutInflater.from(c);
		resource = mContext.getResources();
		decimalFormat = new DecimalFormat("###0.00");
	}

	public int getCount() {
		return localList.size();
	}

	public Object getItem(int position) {
		return localList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final ItemViewTag viewTag;
		if (convertView == null) {
			viewTag = new ItemViewTag();
			// Passing parent with false applies the parent's layout params without attaching the
			// row; ListView attaches it itself.
			convertView = mInflater.inflate( R.layout.indigene_item, parent, false);
			
			viewTag.head = (RoundImageView) convertView.findViewById(R.id.indigene_head);
    		viewTag.username = (TextView)convertView.findViewById(R.id.indigene_username);
    		viewTag.indigene_vip = (ImageView)convertView.findViewById(R.id.indigene_vip);
    		viewTag.age = (TextView)convertView.findViewById(R.id.indigene_age);
    		viewTag.distance = (TextView)convertView.findViewById(R.id.indigene_distance);
    		viewTag.img1 = (WebImageView)convertView.findViewById(R.id.indigene_img1);
    		viewTag.img2 = (WebImageView)convertView.findViewById(R.id.indigene_img2);
    		viewTag.img3 = (WebImageView)convertView.findViewById(R.id.indigene_img3);
    		viewTag.context = (TextView)convertView.findViewById(R.id.indigene_context);
    		viewTag.tag = (MyGridView) convertView.findViewById(R.id.indigene_tag);
    		viewTag.collect_btn = (LinearLayout) convertView.findViewById(R.id.collect_btn);
    		viewTag.collect_line = convertView.findViewById(R.id.collect_line);
    		
			convertView.setTag(viewTag);
		} else
			viewTag = (ItemViewTag) convertView.getTag();
		
		// Declared final so the click listener below keeps this row's record.
		final HOMEMEILI localdetail = localList.get(position);
	    
	    //头像设置
	    Glide.with(mContext).load(localdetail.icon).diskCacheStrategy(DiskCacheStrategy.ALL)
	    	.transform(new GlideCircleTransform(mContext))
	    	.placeholder(R.drawable.default_head2)
			.into(viewTag.head);
	    
	    //昵称设置                           
	    viewTag.username.setText(localdetail.nickname);
	    
	    //vip显示
	    String grade = localdetail.grade;
	    // Uses equals on grade, so grade must not be null. The strings "1" to "8" pick the badges
	    // v1 to v8.
	    if(grade.equals("1")){
	    	viewTag.indigene_vip.setVisibility(View.VISIBLE);
	    	viewTag.indigene_vip.setImageResource(R.drawable.v1);
	    }else if(grade.equals("2")){
	    	viewTag.indigene_vip.setVisibility(View.VISIBLE);
	    	viewTag.indigene_vip.setImageResource(R.drawable.v2);
	    }else if(grade.equals("3")){
	    	viewTag.indigene_vip.setVisibility(View.VISIBLE);
	    	viewTag.indigene_vip.setImageResource(R.drawable.v3);
	    }else if(grade.equals("4")){
	    	viewTag.indigene_vip.setVisibility(View.VISIBLE);
	    	viewTag.indigene_vip.setImageResource(R.drawable.v4);
	    }else if(grade.equals("5")){
	    	viewTag.indigene_vip.setVisibility(View.VISIBLE);
	    	viewTag.indigene_vip.setImageResource(R.drawable.v5);
	    }else if(grade.equals("6")){
	    	viewTag.indigene_vip.setVisibility(View.VISIBLE);
	    	viewTag.indigene_vip.setImageResource(R.drawable.v6);
	    }else if(grade.equals("7")){
	    	viewTag.indigene_vip.setVisibility(View.VISIBLE);
	    	viewTag.indigene_vip.setImageResource(R.drawable.v7);
	    }else if(grade.equals("8")){
	    	viewTag.indigene_vip.setVisibility(View.VISIBLE);
	    	viewTag.indigene_vip.setImageResource(R.drawable.v8);
	    }else{
	    	// Any other grade hides the badge, so a recycled row does not keep the previous row's
	    	// badge.
	    	viewTag.indigene_vip.setVisibility(View.GONE);
	    }
	    
	    
	    //年龄设置
	    viewTag.age.setText(localdetail.age+"岁");
	    // Uses equals on sex, so sex must not be null. A value other than "M" or "F" leaves
	    // whatever background the recycled view already had.
	    if(localdetail.sex.equals("M")){
	    	viewTag.age.setBackgroundDrawable(resource.getDrawable(R.drawable.boyandage));
	    }else if(localdetail.sex.equals("F")){
	    	viewTag.age.setBackgroundDrawable(resource.getDrawable(R.drawable.girlandage));
	    }
	    //服务地点
	    viewTag.distance.setText(localdetail.serviceCity);
	    

	    //地方照片逻辑
	    if(VerifyUtil.stringToList(localdetail.images).size()==0){//无图
	    	// With no photos, the row shows the tag grid instead.
	    	viewTag.img1.setVisibility(View.GONE);
			viewTag.img2.setVisibility(View.GONE);
			viewTag.img3.setVisibility(View.GONE);
			viewTag.tag.setVisibility(View.VISIBLE);
			setBqData(viewTag.tag,localdetail.tags);
	    }else{
	    	// With one or two photos, the unused slots become INVISIBLE rather than GONE, so they
	    	// keep their space in the layout. Five photos show only the first three.
	    	viewTag.tag.setVisibility(View.GONE);
	    	if(VerifyUtil.stringToList(localdetail.images).size()==1){//一图
	    		// Glide caches this image on disk, and a placeholder shows while it loads.
	    		Glide.with(mContext).load(VerifyUtil.stringToList(localdetail.images).get(0)).diskCacheStrategy(DiskCacheStrategy.ALL)
	    		.placeholder(R.drawable.default_image)
	    		.into(viewTag.img1);
				viewTag.img1.setVisibility(View.VISIBLE);
				viewTag.img2.setVisibility(View.INVISIBLE);
				viewTag.img3.setVisibility(View.INVISIBLE);
	    	}else if(VerifyUtil.stringToList(localdetail.images).size()==2){//两图
	    		Glide.with(mContext).load(VerifyUtil.stringToList(localdetail.images).get(0)).diskCacheStrategy(DiskCacheStrategy.ALL)
		    	.placeholder(R.drawable.default_image)
		    	.into(viewTag.img1);
	    		Glide.with(mContext).load(VerifyUtil.stringToList(localdetail.images).get(1)).diskCacheStrategy(DiskCacheStrategy.ALL)
		    	.placeholder(R.drawable.default_image)
		    	.into(viewTag.img2);
				viewTag.img1.setVisibility(View.VISIBLE);
				viewTag.img2.setVisibility(View.VISIBLE);
				viewTag.img3.setVisibility(View.INVISIBLE);
	    	}else{//三图
	    		Glide.with(mContext).load(VerifyUtil.stringToList(localdetail.images).get(0)).diskCacheStrategy(DiskCacheStrategy.ALL)
		    	.placeholder(R.drawable.default_image)
		    	.into(viewTag.img1);
		    	Glide.with(mContext).load(VerifyUtil.stringToList(localdetail.images).get(1)).diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.default_image)
		    	.into(viewTag.img2);
		    	Glide.with(mContext).load(VerifyUtil.stringToList(localdetail.images).get(2)).diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.default_image)
		    	.into(viewTag.img3);
				viewTag.img1.setVisibility(View.VISIBLE);
				viewTag.img2.setVisibility(View.VISIBLE);
				viewTag.img3.setVisibility(View.VISIBLE);
	    	}
	    }
	    
	    //简介
	    viewTag.context.setText(localdetail.description);
	    
	    //隐藏收藏按钮
	    viewTag.collect_line.setVisibility(View.GONE);
        // The collect button and its divider are hidden on every row.
        viewTag.collect_btn.setVisibility(View.GONE);
		
		// A new listener is set on every bind, so a recycled view always opens the record it
		// currently shows.
		convertView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {//点击事件
				
				Intent it = new Intent(mContext, IndigeneDetailActivity.class);
				it.putExtra("localId", localdetail.localId);
				mContext.startActivity(it);
				((Activity) mContext).overridePendingTransition(R.anim.change_in, R.anim.change_out);
			}
		});


		return convertView;
	}
	
/**
 * Builds a new PublicRedBqAdapter on every bind instead of updating an existing one.
 */
private void setBqData( MyGridView gv,ArrayList<String> navi){
		
		PublicRedBqAdapter sAdapter = new PublicRedBqAdapter(mContext,navi);
		gv.setAdapter(sAdapter);

	}


	/**
	 * Holds the row's looked-up child views so recycled rows skip the findViewById calls.
	 */
	class ItemViewTag {
		private RoundImageView head;
		private TextView username;
		private ImageView indigene_vip;
		private TextView age;
		private TextView distance;
		private WebImageView img1;
		private WebImageView img2;
		private WebImageView img3;
		private TextView context;
		private MyGridView tag;
		private LinearLayout collect_btn;
		private View collect_line;
	}
}
