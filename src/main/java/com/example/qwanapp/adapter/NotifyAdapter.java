/*
 * Rows are recycled through an ItemViewTag holder and filled from the NOTIFY at each position. The
 * tap handler passes the notice's name, content and creation time as extras rather than an id, so
 * the detail screen receives the notice's text directly.
 */
package com.example.qwanapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.activity.message.SystemMessageDetailActivity;
import com.example.qwanapp.protocol.NOTIFY;

import java.util.ArrayList;

/**
 * Lists system notifications with title, content and time; a tapped notice opens its detail.
 */
public class NotifyAdapter  extends BaseAdapter {
	
	public ArrayList<NOTIFY> notifies = new ArrayList<NOTIFY>();
	private Context mContext;
	private LayoutInflater mInflater;
	
	
	public NotifyAdapter(Context context, ArrayList<NOTIFY> datasource)
	{
		// Keeps the caller's list object, so changes to it appear after notifyDataSetChanged.
		this.notifies = datasource;
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return notifies.size();
	}

	@Override
	public Object getItem(int position) {
		return notifies.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewTag viewTag;
		if (convertView == null) {
			viewTag = new ItemViewTag();			
			convertView = mInflater.inflate(R.layout.sysmessage_item, null);		
			viewTag.tongzhi_title = (TextView)convertView.findViewById(R.id.tongzhi_title);
			viewTag.tongzhi_context = (TextView)convertView.findViewById(R.id.tongzhi_context);
			viewTag.tongzhi_time = (TextView)convertView.findViewById(R.id.tongzhi_time);
			convertView.setTag(viewTag);
		}
		else {
			viewTag = (ItemViewTag) convertView.getTag();
		}

		final NOTIFY notify = notifies.get(position);
	
		viewTag.tongzhi_title.setText(notify.name);
		viewTag.tongzhi_context.setText(notify.content);
		viewTag.tongzhi_time.setText(notify.createTime);
		// Set on every bind so the handler captures this position's notice; unlike the other list
		// adapters here, it starts the activity without a transition animation and without casting
		// the Context to an Activity.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SystemMessageDetailActivity.class);
				intent.putExtra("name", notify.name);
				intent.putExtra("content", notify.content);
				intent.putExtra("createTime", notify.createTime);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}
	
	/**
	 * Caches the row's three text views so recycled rows skip findViewById.
	 */
	class ItemViewTag {
		private TextView tongzhi_title;		
		private TextView tongzhi_context;		
		private TextView tongzhi_time;		
	}

}
