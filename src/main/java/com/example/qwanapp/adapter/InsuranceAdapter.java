/*
 * Lists each insured person's name and ID card number. Every row opens the edit screen, filled
 * with that person's stored fields.
 */
package com.example.qwanapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.activity.edit.AddInsuranceActivity;
import com.example.qwanapp.protocol.INSUREDDETAIL;

import java.util.ArrayList;

/**
 * 我的-常用投保人：name and ID card of each insured person. A tap opens AddInsuranceActivity to edit
 * that person (extras insuredId, name, idcard, sex, birthday), with request code 200 as the add
 * button uses, so the hosting screen reloads the list when it returns 2.
 */
public class InsuranceAdapter extends BaseAdapter {

	/**
	 * Public and held by reference, so the host can reload it in place and refresh the list with
	 * notifyDataSetChanged.
	 */
	public ArrayList<INSUREDDETAIL> insuredList = new ArrayList<INSUREDDETAIL>();
	private Context mContext;
	private LayoutInflater mInflater;

	public InsuranceAdapter(Context context, ArrayList<INSUREDDETAIL> insuredList) {
		this.insuredList = insuredList;
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return insuredList.size();
	}

	@Override
	public Object getItem(int position) {
		return insuredList.get(position);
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
			convertView = mInflater.inflate(R.layout.item_insurance, null);
			viewTag.item_insurance_name = (TextView) convertView.findViewById(R.id.item_insurance_name);
			viewTag.item_insurance_idcard = (TextView) convertView.findViewById(R.id.item_insurance_idcard);
			convertView.setTag(viewTag);
		} else {
			viewTag = (ItemViewTag) convertView.getTag();
		}
		// Final so that the click listener below captures this row's entry. A fresh listener is
		// set on each bind because reused rows change position.
		final INSUREDDETAIL insureddetail = insuredList.get(position);
		viewTag.item_insurance_name.setText(insureddetail.name);
		viewTag.item_insurance_idcard.setText(insureddetail.idcard);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each extra is taken from the list entry as it is, so fields that are null in the
				// entry arrive as null. The context has to be an Activity, because both the
				// result-returning start and the transition are called on it.
				Intent intent = new Intent(mContext, AddInsuranceActivity.class);
				intent.putExtra("insuredId", insureddetail.id);
				intent.putExtra("name", insureddetail.name);
				intent.putExtra("idcard", insureddetail.idcard);
				intent.putExtra("sex", insureddetail.sex);
				intent.putExtra("birthday", insureddetail.birthday);
				((Activity) mContext).startActivityForResult(intent, 200);
				((Activity) mContext).overridePendingTransition(R.anim.change_in, R.anim.change_out);
			}
		});
		return convertView;
	}

	/**
	 * Holds the two text views so a reused row skips the findViewById calls.
	 */
	class ItemViewTag {
		private TextView item_insurance_name;
		private TextView item_insurance_idcard;
	}
}
