/*
 * Lists blocked users, each row with a circle-cropped avatar and a nickname. The cancel button on
 * a row stores that user's blockUserId in blackId and calls rbuModel.black with "0". The list is
 * the caller's ArrayList, held by reference, so rows removed by the caller go away after
 * notifyDataSetChanged.
 */
package com.example.qwanapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.qwanapp.R;
import com.example.qwanapp.core.GlideCircleTransform;
import com.example.qwanapp.model.RBUModel;
import com.example.qwanapp.protocol.BLACK;
import com.example.qwanapp.view.RoundImageView;

import java.util.ArrayList;

public class BlackListAdapter extends BaseAdapter {
	private Context mContext;

	private LayoutInflater mInflater;

	public ArrayList<BLACK> datasource = new ArrayList<>();
	
	private RBUModel rbuModel;

	/**
	 * The blockUserId of the row whose cancel was last tapped; it is set just before the model
	 * call and left public for other code to read.
	 */
	public String blackId;
	
	public BlackListAdapter(Context context, ArrayList<BLACK> blacks, RBUModel rbuModel) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		datasource = blacks;
		this.rbuModel = rbuModel;
	}

	@Override
	public int getCount() {
		return datasource.size();
	}

	@Override
	public Object getItem(int pos) {
		return datasource.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemViewTag viewTag;
		if (convertView == null) {
			viewTag = new ItemViewTag();
			convertView = mInflater.inflate(R.layout.activity_blacklist_item,
					null);
			viewTag.blacklist_item_img = (RoundImageView) convertView
					.findViewById(R.id.blacklist_item_img);
			viewTag.blacklist_item_nickname = (TextView) convertView
					.findViewById(R.id.blacklist_item_nickname);
			viewTag.blacklist_item_cancel = (TextView) convertView
					.findViewById(R.id.blacklist_item_cancel);
			convertView.setTag(viewTag);
		} else {
			viewTag = (ItemViewTag) convertView.getTag();
		}
		// Final so the click listener captures this row's item; the listener is re-set on each
		// bind, so a recycled view never keeps the previous row's user.
		final BLACK service = datasource.get(position);
		// Glide caches on disk with DiskCacheStrategy.ALL, crops the avatar to a circle, and shows
		// default_head2 until the image loads.
		Glide.with(mContext)
				.load(service.blockIcon)
				.diskCacheStrategy(DiskCacheStrategy.ALL).transform(new GlideCircleTransform(mContext))
				.placeholder(R.drawable.default_head2)
				.into(viewTag.blacklist_item_img);
		viewTag.blacklist_item_nickname.setText(service.blockNickName);
		viewTag.blacklist_item_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				blackId=service.blockUserId;
				// The user id and "0" are passed to the model as they are; any change to the list
				// after this call is left to other code.
				rbuModel.black(service.blockUserId,"0");
			}
		});

		return convertView;
	}

	class ItemViewTag {
		private RoundImageView blacklist_item_img;
		private TextView blacklist_item_nickname;
		private TextView blacklist_item_cancel;
	}

}
