/*
 * Lets the user pick an unsubscribe rule from a list passed in by the caller, with a footer link
 * to the policy page. The caller supplies the RULE list and the current rule id. RuleAdapter holds
 * the selection in ruleId and ruleName, and both the back button and the back key return those two
 * values with result code 2.
 */
package com.example.qwanapp.activity.other;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.adapter.RuleAdapter;
import com.example.qwanapp.protocol.RULE;
import com.external.maxwin.view.XListView;
import com.braneza.BeeFramework.activity.BaseActivity;

import java.util.ArrayList;

public class UnsubscribeRuleAActivity extends BaseActivity implements View.OnClickListener {
	public ArrayList<RULE> rules = new ArrayList<RULE>();
	public String unsubscribeRuleId;
	private ImageView top_view_back;
	private TextView top_view_title;
	private TextView knowrule;
	private XListView mlistView;
	private View footView;
	private RuleAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ubbrule);
		// Inflated before init, which attaches it to the list and looks up the link inside it.
		footView = LayoutInflater.from(this).inflate(R.layout.rule_btview, null);
		init();
	}

	private void init() {
		Intent intent = getIntent();
		// The serialized "rules" extra is cast without a check, and the list is handed straight to
		// the adapter.
		rules = (ArrayList<RULE>) intent.getSerializableExtra("rules");
		unsubscribeRuleId = intent.getStringExtra("unsubscribeRuleId");
		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_title.setText("退订规则");
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);
		mlistView = (XListView) findViewById(R.id.rule_listview);
		// The footer is added before the adapter is set, which older ListView versions require.
		mlistView.addFooterView(footView);
		// Pull-to-load and pull-to-refresh are both off, so the list is static.
		mlistView.setPullLoadEnable(false, false);
		mlistView.setPullRefreshEnable(false);
		mlistView.setRefreshTime();
		mlistView.setAdapter(null);
		knowrule = (TextView) footView.findViewById(R.id.knowrule);
		// setFlags replaces the paint's flags with the underline flag, drawing the link
		// underlined.
		knowrule.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		knowrule.setOnClickListener(this);
		setAdapter();
	}

	/**
	 * Creates the adapter on the first call; a later call would swap in the current list and
	 * refresh it.
	 */
	private void setAdapter() {
		if (adapter == null) {
			adapter = new RuleAdapter(this, rules, unsubscribeRuleId);
			mlistView.setAdapter(adapter);
		} else {
			adapter.list = rules;
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.top_view_back:
				Intent intent = new Intent();
				// The adapter's current selection is returned; both exit paths send the same
				// extras.
				intent.putExtra("unsubscribeRuleId", adapter.ruleId);
				intent.putExtra("unsubscribeRuleName", adapter.ruleName);
				setResult(2, intent);
				this.finish();// 关闭
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.knowrule:
				// Opens the policy page on top; this screen stays open underneath with its
				// selection.
				Intent intent2 = new Intent(UnsubscribeRuleAActivity.this, UnsubscribeRuleBActivity.class);
				startActivity(intent2);
				overridePendingTransition(R.anim.change_in, R.anim.change_out);
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("unsubscribeRuleId", adapter.ruleId);
			intent.putExtra("unsubscribeRuleName", adapter.ruleName);
			setResult(2, intent);
			this.finish();// 关闭
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
