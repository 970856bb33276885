/*
 * Shows preset amounts in a grid and copies the tapped amount into the charge EditText. The field
 * i holds the selected position; a tap stores its position there and calls notifyDataSetChanged,
 * so the grid redraws with that cell red and the rest gray.
 */
package com.example.qwanapp.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.example.qwanapp.R;

import java.util.ArrayList;

public class MoneyGVAdapter extends BaseAdapter {
	
	public ArrayList<String> moneyList = new ArrayList<String>();
	private Context mContext;
	Resources resource;
	private LayoutInflater mInflater;
	private EditText charge_edit;
	
	public MoneyGVAdapter(Context context, ArrayList<String> datasource, EditText charge_edit) {
		this.moneyList = datasource;
		mContext = context;
		mInflater = LayoutInflater.from(context);
		this.charge_edit = charge_edit;
		resource = mContext.getResources();
	}

	@Override
	public int getCount() {
		return moneyList.size();
	}

	@Override
	public Object getItem(int position) {
		return moneyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Selected position; starting at 100 leaves no cell highlighted until a tap as long as the
	 * list has at most 100 entries.
	 */
	int i = 100;
	

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call and convertView is ignored, so each cell is styled
		// from scratch.
		ItemViewTag viewTag = new ItemViewTag();
		convertView = mInflater.inflate(R.layout.money_item, null);		
		
		viewTag.money = (TextView)convertView.findViewById(R.id.money);		
		if (position == i) {
			viewTag.money.setTextColor(resource.getColor(R.color.color_white));
			viewTag.money.setBackgroundResource(R.drawable.money_angular_red);
		} else {
			viewTag.money.setTextColor(resource.getColor(R.color.color_gray_3));
			viewTag.money.setBackgroundResource(R.drawable.money_angular_gray);
		}
		viewTag.money.setText(moneyList.get(position));	
		
		viewTag.money.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				charge_edit.setText(moneyList.get(position));
				// Set before notifyDataSetChanged so the redraw sees the new selection.
				i = position;
				notifyDataSetChanged();
			}
		});	
		
		return convertView;
	}
	
	class ItemViewTag {
		private TextView money;
	}
}
