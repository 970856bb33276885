/*
 * Lists selections a user can pick from; each card shows a cover, topic tag and name and has two
 * tap targets. The apply area opens SelectionPublishActivity with the selection id as "lineId",
 * and the picture frame opens SelectionDetailActivity with it as "id". Views are reused through an
 * ItemViewTag stored on the row.
 */
package com.example.qwanapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.example.qwanapp.activity.MyApplication;
import com.example.qwanapp.activity.selection.SelectionDetailActivity;
import com.example.qwanapp.activity.selection.SelectionPublishActivity;
import com.example.qwanapp.pb.VerifyUtil;
import com.example.qwanapp.protocol.SELECTION;
import com.braneza.BeeFramework.view.WebImageView;

import java.util.ArrayList;

public class SelectionChooseAdapter extends BaseAdapter{

	private Context mContext;
	private LayoutInflater mInflater;
	public ArrayList<SELECTION> selections = new ArrayList<SELECTION>();

	public SelectionChooseAdapter(Context c, ArrayList<SELECTION> list) {
		this.selections = list;
		this.mContext = c;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return selections.size();
	}

	@Override
	public Object getItem(int position) {
		return selections.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemViewTag viewTag;
		// Child views are looked up only for a new row; a recycled row gets them back from its
		// tag.
		if (convertView == null){
			viewTag = new ItemViewTag();
			convertView = mInflater.inflate(R.layout.selection_choose_item, null);
			viewTag.choose_pic_layout = (FrameLayout) convertView.findViewById(R.id.selection_choose_pic_layout);
			viewTag.choose_subject = (TextView) convertView.findViewById(R.id.selection_choose_subject);
			viewTag.choose_pic = (WebImageView) convertView.findViewById(R.id.selection_choose_pic);
			viewTag.choose_title = (TextView) convertView.findViewById(R.id.selection_choose_title);
			viewTag.choose_apply = (LinearLayout) convertView.findViewById(R.id.selection_choose_apply);
			convertView.setTag(viewTag);
		}else{
			viewTag = (ItemViewTag)convertView.getTag();
		}
		final SELECTION selection = selections.get(position);
		// Height keeps a 382:750 ratio to the screen width using integer division; a 720-pixel
		// width gives 720*382/750 = 366.
		LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(MyApplication.screenWidth,
				MyApplication.screenWidth * 382 / 750);
		viewTag.choose_pic_layout.setLayoutParams(lps);
		// lineTag is set as is, so an empty value shows an empty label rather than hiding it.
		viewTag.choose_subject.setText(selection.lineTag);
		// Only the first cover is loaded, so the parsed list must not be empty.
		ArrayList<String> imgList = VerifyUtil.stringToList(selection.covers);
		Glide.with(mContext).load(imgList.get(0)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image_c).into(viewTag.choose_pic);
		viewTag.choose_title.setText(selection.name);
		// Both listeners are replaced on each bind, so taps on a recycled row act on its current
		// selection; each cast below requires mContext to be an Activity.
		viewTag.choose_apply.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SelectionPublishActivity.class);
				intent.putExtra("lineId", selection.id);
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(R.anim.change_in, R.anim.change_out);
			}
		});
		// Tapping the picture opens the detail view instead of publishing.
		viewTag.choose_pic_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SelectionDetailActivity.class);
				intent.putExtra("id", selection.id);
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(R.anim.change_in, R.anim.change_out);
			}
		});
		return convertView;
	}

	/**
	 * Caches the card's child views between binds.
	 */
	class ItemViewTag{
		private FrameLayout choose_pic_layout;
		private TextView choose_subject;
		private WebImageView choose_pic;
		private TextView choose_title;
		private LinearLayout choose_apply;
	}
}
