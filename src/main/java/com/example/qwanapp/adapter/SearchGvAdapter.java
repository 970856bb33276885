/*
 * Shows a grid of text labels for the scenic-spot screen and turns a tap into a new list request.
 * The selected index is held both in this adapter's posi and in the static
 * ScenicSpotActivity.posi. A tap updates both, calls ScenicSpotActivity.sco(), redraws the grid,
 * then asks ScenicSpotActivity.model for data.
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
import com.example.qwanapp.activity.scenicspot.ScenicSpotActivity;

import java.util.ArrayList;

public class SearchGvAdapter extends BaseAdapter{

	private Context mContext;
	public ArrayList<String> mNameList = new ArrayList<String>();
	public int posi;
	private LayoutInflater mInflater;
	Resources resource;

	public SearchGvAdapter(Context c, ArrayList<String> list, int posi) {
		this.mNameList = list;
		this.posi = posi;
		mContext = c;
		mInflater = LayoutInflater.from(mContext);
		resource = mContext.getResources();
	}

	@Override
	public int getCount() {
		return mNameList.size();
	}

	@Override
	public Object getItem(int position) {
		return mNameList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		// A row is inflated on every call, so the red highlight set below never stays on a reused
		// view.
		convertView = mInflater.inflate(R.layout.biaoqian, null);
		TextView textView = (TextView) convertView.findViewById(R.id.biaoqian_search);
		textView.setText(mNameList.get(position));
		if (position == posi){
			textView.setTextColor(resource.getColor(R.color.color_red));
			textView.setBackgroundResource(R.drawable.red_biaoqian_bg);
		}
		textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ScenicSpotActivity.posi = position;
				posi= position;
				ScenicSpotActivity.sco();
				notifyDataSetChanged();
				String url = "";
				String name = "";
				// Index 0 sends an empty url and name, indexes 1 to types.size() send the label as
				// url, and higher ones send it as name. With 3 types, tapping 2 sends url only and
				// tapping 4 sends name only.
				if(position > ScenicSpotActivity.model.types.size()){
					name = mNameList.get(position);
				}else if(position > 0 && position <= ScenicSpotActivity.model.types.size()){
					url = mNameList.get(position);
				}
				ScenicSpotActivity.model.scenicSpotListServer(url, name, ScenicSpotActivity.keyword);
			}
		});
		return convertView;
	}
	class ViewHolder
	  {
	    private TextView textView;
	  }
}
