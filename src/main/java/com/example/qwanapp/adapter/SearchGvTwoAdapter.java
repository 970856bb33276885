/*
 * Binds a grid of keyword labels in one color style and, when hosted by SearchActivity, returns
 * the tapped keyword to the caller. Views are reused through the ViewHolder stored as the row tag.
 * The color string given at construction styles every row.
 */
package com.example.qwanapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.activity.scenicspot.SearchActivity;

import java.util.ArrayList;

public class SearchGvTwoAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    public ArrayList<String> mNameList = new ArrayList<String>();
    Resources resource;
    String color;
 
    public SearchGvTwoAdapter(Context c, ArrayList<String> list, String color) {
        this.mNameList = list;
        mContext = c;
        mInflater = LayoutInflater.from(mContext);
        resource = mContext.getResources();
        this.color = color;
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
 
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	ViewHolder viewHolder;
        // Only a new row is inflated and searched for its TextView; a recycled row gets the
        // TextView back from the tag set here.
        if (convertView == null) {
        	viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.biaoqian, null);
            viewHolder.textView = (TextView) convertView.findViewById(R.id.biaoqian_search);
            convertView.setTag(viewHolder);
        }
        else{
        	viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.textView.setText(mNameList.get(position));
        // Only "red" and "gray" restyle the label; any other value leaves the styling from the
        // layout or from the recycled row as it was.
        if ("red".equals(color)){
        	viewHolder.textView.setTextColor(resource.getColor(R.color.color_red));
        	viewHolder.textView.setBackgroundResource(R.drawable.red_biaoqian_bg);
        }else if ("gray".equals(color)){
        	viewHolder.textView.setTextColor(resource.getColor(R.color.color_gray_6));
        	viewHolder.textView.setBackgroundResource(R.drawable.gray_biaoqian_bg);
        }
        // The listener is replaced on each bind, so a recycled row reports its current position.
        convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps do nothing unless the context is a SearchActivity. Otherwise the keyword at
				// this position goes back under "keyword" with result code 2, the activity
				// finishes, and the transition animation is applied.
				if(SearchActivity.class.isInstance(mContext)){
					SearchActivity activity = (SearchActivity) mContext;
					Intent intent = new Intent();
					intent.putExtra("keyword", mNameList.get(position));
					activity.setResult(2, intent);
					activity.finish();
					activity.overridePendingTransition(R.anim.change_in, R.anim.change_out);
				}
			}
		});
        return convertView;
    }
    
    class ViewHolder
    {
    	private TextView textView;
    }
}
