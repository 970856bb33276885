/*
 * Lists unsubscribe rules with a single-choice check mark. ruleId starts from the constructor's
 * id, and ruleName is set only by a tap. After a tap both fields hold the tapped rule, and
 * notifyDataSetChanged redraws every row so that only the matching row shows the mark. Callers
 * read the public fields to learn the choice.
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
import com.example.qwanapp.protocol.RULE;

import java.util.ArrayList;

public class RuleAdapter extends BaseAdapter {

	public ArrayList<RULE> list = new ArrayList<RULE>();
	private Context context;
	private LayoutInflater inflater;
	/**
	 * The unsubscribeRuleId of the chosen rule. It may be empty when nothing has been chosen.
	 */
	public String ruleId;
	/**
	 * Stays null until the user taps a rule.
	 */
	public String ruleName;

	public RuleAdapter(Context context,
			ArrayList<RULE> list, String unsubscribeRuleId) {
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
		// All rows use the same layout, so a single view type is reported.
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
		final RULE rule = list.get(position);//退订规则
		viewTag.ubbrule_name.setText(rule.unsubscribeRuleName);
		//如果选择过退订规则那么进行展示
		if (!TextUtils.isEmpty(ruleId)) {
			if (ruleId.equals(rule.unsubscribeRuleId)) {
				viewTag.ubbrule_img.setVisibility(View.VISIBLE);
			}else {
				viewTag.ubbrule_img.setVisibility(View.GONE);
			}
		}
		//退订规则的点击事件(转换选中或不选中)
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ruleId = rule.unsubscribeRuleId;
				ruleName = rule.unsubscribeRuleName;
				// Redrawing all rows hides the mark on the previously chosen row and shows it on
				// the tapped one.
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
