/*
 * Shows FINDTAG names as tappable tags and lets the user pick at most three of them. The selection
 * is kept in result as tag names. Both binding and clicking read it to choose a red or gray text
 * colour and background, so a recycled view always shows the state of its current tag. A click
 * removes a selected name, adds an unselected one while fewer than three are held, or else shows a
 * toast and changes nothing.
 */
package com.example.qwanapp.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.protocol.FINDTAG;
import com.braneza.BeeFramework.view.ToastView;

import java.util.ArrayList;

public class InterestTagAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	public ArrayList<FINDTAG> findtags = new ArrayList<FINDTAG>();
	/**
	 * Selected tag names; because selection is keyed by name, two tags with the same name are
	 * selected and cleared together.
	 */
	public ArrayList<String> result = new ArrayList<String>();
	Resources resource;

	
	/**
	 * The list is kept by reference, not copied, so getCount and getView read the caller's list
	 * directly.
	 */
	public InterestTagAdapter(Context mAppContext,ArrayList<FINDTAG> list)
	{
		this.findtags = list;
		mContext = mAppContext;
		mInflater = LayoutInflater.from(mContext);
		resource = mAppContext.getResources();
	}
	
	@Override
	public int getCount() {
		
		return findtags.size();
	}

	@Override
	public Object getItem(int position) {
		
		return findtags.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = this.mInflater.inflate(R.layout.interest_biaoqian,null);
			holder.bq_name = (TextView) convertView.findViewById(R.id.biaoqian_interest);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final String tagName = findtags.get(position).name;
		holder.bq_name.setText(tagName);
		// Row views are recycled, so text colour and background are set from result on every
		// bind as well as on click.
		holder.bq_name.setTextColor(resource.getColor(result.contains(tagName) ? R.color.color_red : R.color.color_gray_9));
		holder.bq_name.setBackgroundResource(result.contains(tagName) ? R.drawable.red_angular_tag : R.drawable.find_angular);
		// The listener is replaced on each bind, so a click on a recycled view acts on the tag now
		// shown in it.
		holder.bq_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// toggle the tag; at most 3 tags can be selected
				if(result.contains(tagName)){
					result.remove(tagName);
					holder.bq_name.setTextColor(resource.getColor(R.color.color_gray_9));
					holder.bq_name.setBackgroundResource(R.drawable.find_angular);
				}
				else if(result.size() < 3)
					{
					result.add(tagName);
					
					holder.bq_name.setTextColor(resource.getColor(R.color.color_red));
					holder.bq_name.setBackgroundResource(R.drawable.red_angular_tag);
					}
				else{
					
					ToastView toast = new ToastView(mContext, "最多选择3个标签");
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					
				}
					
			}
			
		});
		return convertView;
	}

	class ViewHolder {
		private TextView bq_name;
	}

}
