/*
 * Binds a list of PHOTOLIST groups to rows that each show a group's creation time above a grid of
 * its photos. Rows are recycled through the ItemViewTag stored as the view's tag. Each bind gives
 * the row's MyGridView a new GridViewAdapter built from that group's photoList.
 */
package com.example.qwanapp.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.pb.MyGridView;
import com.example.qwanapp.protocol.PHOTOLIST;

import java.util.ArrayList;

public class LifePhotoAdapter extends BaseAdapter{
	public ArrayList<PHOTOLIST> photolists = new ArrayList<PHOTOLIST>();
	private LayoutInflater mInflater;
	private Context mContext;
	Resources resource;
	public static ArrayList<String> photos = new ArrayList<String>();

	public LifePhotoAdapter(Context con, ArrayList<PHOTOLIST> lists){
		super();
		photolists=lists;
		mContext=con;
		mInflater=LayoutInflater.from(mContext);
		resource=mContext.getResources();
	}
	
	@Override
	public int getCount() {
		return photolists.size();
	}

	@Override
	public Object getItem(int position) {
		return photolists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemViewTag viewTag;
		// Child views are looked up once per inflated row; recycled rows reuse the references
		// cached in the tag.
		if (convertView == null) {
			viewTag = new ItemViewTag();
			convertView = mInflater.inflate(R.layout.activity_lifephoto_item, null);
			viewTag.lifephoto_time=(TextView) convertView.findViewById(R.id.lifephoto_time);
            viewTag.lifephoto_img=(MyGridView) convertView.findViewById(R.id.lifephoto_img);
			convertView.setTag(viewTag);
		} else {
			viewTag = (ItemViewTag) convertView.getTag();
		}
		final PHOTOLIST list=photolists.get(position);
		viewTag.lifephoto_time.setText(list.createTime);
		// A new adapter is made on every bind, so a recycled grid never keeps the photos of the
		// group it showed before.
		GridViewAdapter gridAdapter = new GridViewAdapter(mContext, list.photoList);
		viewTag.lifephoto_img.setAdapter(gridAdapter);  
		return convertView;
	}

	class ItemViewTag{
		private TextView lifephoto_time;
		private MyGridView lifephoto_img;
	}
}
