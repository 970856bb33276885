/*
 * Shows a list of selections, each row with name, city and first cover image, and opens a
 * selection's detail screen when its row is tapped. Rows are recycled through a ViewHolder, and
 * the given Context must be an Activity because the click handler casts it to one to set the
 * transition animation.
 */
package com.example.qwanapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.qwanapp.R;
import com.example.qwanapp.activity.selection.SelectionDetailActivity;
import com.example.qwanapp.pb.VerifyUtil;
import com.example.qwanapp.protocol.SELECTION;
import com.braneza.BeeFramework.view.WebImageView;

import java.util.ArrayList;

public class MineSelectionAdapter extends BaseAdapter{

	public ArrayList<SELECTION> list = new ArrayList<SELECTION>();
	private LayoutInflater inflater;
	private Context context;
	public Handler parentHandler;
	
	public MineSelectionAdapter(Context context, ArrayList<SELECTION> list) {
		this.context = context;
		// Keeps the caller's list object, so changes to it appear after notifyDataSetChanged.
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.mine_selection_item, null);
			holder.mine_selection_title = (TextView)convertView.findViewById(R.id.mine_selection_title);
			holder.mine_selection_address = (TextView)convertView.findViewById(R.id.mine_selection_address);
			holder.mine_selection_img = (WebImageView)convertView.findViewById(R.id.mine_selection_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final SELECTION selection = list.get(position);
		
		holder.mine_selection_title.setText(selection.name);
		holder.mine_selection_address.setText(selection.areaCity);
		
		// Only the first cover is loaded, so covers must yield at least one entry or get(0)
		// throws; the placeholder shows until Glide finishes loading.
		Glide.with(context).load(VerifyUtil.stringToList(selection.covers).get(0)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image_c).into(holder.mine_selection_img);	
		
		
		
		//点击事件
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SelectionDetailActivity.class);
				intent.putExtra("id", selection.id);
				context.startActivity(intent);
				((Activity)context).overridePendingTransition(R.anim.change_in, R.anim.change_out);
			}
		});
		return convertView;
	}
	
	/**
	 * Caches the row's child views so recycled rows skip findViewById.
	 */
	class ViewHolder{
		private TextView mine_selection_title;
		private TextView mine_selection_address;
		private WebImageView mine_selection_img;
	}

}
