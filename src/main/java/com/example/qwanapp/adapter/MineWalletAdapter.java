/*
 * Lists wallet transactions, one row each with an icon chosen by trade type, a title, a status, a
 * signed amount and a time. Rows are recycled through an ItemViewTag holder and filled from the
 * WALLET at each position; the adapter handles no clicks.
 */
package com.example.qwanapp.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.protocol.WALLET;

import java.util.ArrayList;

public class MineWalletAdapter extends BaseAdapter {

	public ArrayList<WALLET> datasource = new ArrayList<WALLET>();
	private Context mContext;
	private LayoutInflater mInflater;
	
	public MineWalletAdapter(Context context, ArrayList<WALLET> datasource)
	{
		mContext = context;
		mInflater = LayoutInflater.from(context);
		// Keeps the caller's list object instead of the empty list created at the field.
		this.datasource = datasource;
	}	
	
	@Override
	public int getCount() {
		return datasource.size();
	}

	@Override
	public Object getItem(int position) {
		return datasource.get(position);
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
			convertView = mInflater.inflate(R.layout.wallet_item, null);		
			
			viewTag.wallet_item_icon = (ImageView)convertView.findViewById(R.id.wallet_item_icon);
			viewTag.wallet_item_title = (TextView)convertView.findViewById(R.id.wallet_item_title);
			viewTag.wallet_item_state = (TextView)convertView.findViewById(R.id.wallet_item_state);
			viewTag.wallet_item_money = (TextView)convertView.findViewById(R.id.wallet_item_money);		
			viewTag.wallet_item_time = (TextView)convertView.findViewById(R.id.wallet_item_time);		
			
			convertView.setTag(viewTag);
		}
		else {
			viewTag = (ItemViewTag) convertView.getTag();
		}

		final WALLET wallet = datasource.get(position);
		
		//tradeType 流水类型，1消费，2提现，3充值，4退款，5补偿费，6打赏
		if ("1".equals(wallet.tradeType)) {
			viewTag.wallet_item_icon.setImageResource(R.drawable.expend);
		} else if ("2".equals(wallet.tradeType)) {
			viewTag.wallet_item_icon.setImageResource(R.drawable.tixian);
		} else if ("3".equals(wallet.tradeType)) {
			viewTag.wallet_item_icon.setImageResource(R.drawable.chongzhi);
		} else if ("4".equals(wallet.tradeType)) {
			viewTag.wallet_item_icon.setImageResource(R.drawable.tui);
		} else if ("5".equals(wallet.tradeType)) {
			viewTag.wallet_item_icon.setImageResource(R.drawable.bu);
		} else if ("6".equals(wallet.tradeType)) {
			viewTag.wallet_item_icon.setImageResource(R.drawable.collect_money);
		}
		
		// The title is the two descriptions joined with no separator, payment platform first.
		viewTag.wallet_item_title.setText(wallet.paymentPlatformDesc + wallet.tradeTypeDesc);	
		
		// Status text is shown only for consumption, withdrawal and recharge; a failed recharge
		// (tradeType "3" with resultCode "fail") is red and every other shown status is gray.
		if ("1".equals(wallet.tradeType) || "2".equals(wallet.tradeType) || "3".equals(wallet.tradeType)) {
			viewTag.wallet_item_state.setVisibility(View.VISIBLE);
			viewTag.wallet_item_state.setText(wallet.resultCodeDesc);
			if ("3".equals(wallet.tradeType) && "fail".equals(wallet.resultCode)) {
				viewTag.wallet_item_state.setTextColor(mContext.getResources().getColor(R.color.color_red));
			} else {
				viewTag.wallet_item_state.setTextColor(mContext.getResources().getColor(R.color.color_gray_9));
			}
		} else {
			// Other types hide the status with INVISIBLE, keeping its space, though the text is
			// still set.
			viewTag.wallet_item_state.setVisibility(View.INVISIBLE);
			viewTag.wallet_item_state.setText(wallet.resultCodeDesc);	
		}
		
		// Sign and amount are joined as strings, so sign "-" and amount "20.00" show "-20.00".
		viewTag.wallet_item_money.setText(wallet.sign + wallet.amount);
		viewTag.wallet_item_time.setText(wallet.createTime);
		
		return convertView;
	}	
	
	/**
	 * Caches the row's child views for recycled rows.
	 */
	class ItemViewTag {
		private ImageView wallet_item_icon;
		private TextView wallet_item_title;
		private TextView wallet_item_state;
		private TextView wallet_item_money;
		private TextView wallet_item_time;	
	}
	
	AlertDialog myDialog;
}
