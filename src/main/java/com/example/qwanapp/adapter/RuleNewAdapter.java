/*
 * Shows the RULENEW unsubscribe rules as a single-choice list, using each rule's id and name
 * fields. The public ruleId starts from the value passed in. A tap replaces ruleId and ruleName
 * with the tapped rule and redraws the list, so the check mark appears only on the row whose id
 * matches. The chosen rule is read from those public fields.
 */
package com.example.qwanapp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.protocol.RULENEW;

import java.util.ArrayList;

public class RuleNewAdapter extends BaseAdapter {

	public ArrayList<RULENEW> list = new ArrayList<RULENEW>();
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Holds the id of the chosen rule. It is compared against each RULENEW id when rows are bound.
	 */
	public String ruleId;
	/**
	 * Set only in the click handler, so it is null before the first tap.
	 */
	public String ruleName;

	public RuleNewAdapter(Context context,
			ArrayList<RULENEW> list, String unsubscribeRuleId) {
		this.context = context;
		this.list = list;
		this.ruleId = unsubscribeRuleId;
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// A single layout serves every row, so one view type is enough.
		return 1;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ItemViewTag viewTag;
		if (convertView == null) {
			viewTag = new ItemViewTag();
			convertView = inflater.inflate(R.layout.rule_item, null);			
			viewTag.ubbrule_name = (TextView)convertView.findViewById(R.id.ubbrule_name);
			viewTag.ubbrule_img = (ImageView)convertView.findViewById(R.id.ubbrule_img);
			convertView.setTag(viewTag);
		}else {
			viewTag = (ItemViewTag) convertView.getTag();
		}
		final RULENEW rule = list.get(position);//退订规则
		viewTag.ubbrule_name.setText(rule.name);
		//如果选择过退订规则那么进行展示
		if (!TextUtils.isEmpty(ruleId)) {
			if (ruleId.equals(rule.id)) {
				viewTag.ubbrule_img.setVisibility(View.VISIBLE);
			}else {
				viewTag.ubbrule_img.setVisibility(View.GONE);
			}
		}
		//退订规则的点击事件(转换选中或不选中)
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ruleId = rule.id;
				ruleName = rule.name;
				// Rebinding every row lets the mark follow the new ruleId.
				notifyDataSetChanged();
			}
		});
		return convertView;
	}


	class ItemViewTag {
		private TextView ubbrule_name;
		private ImageView ubbrule_img;
	}
}
