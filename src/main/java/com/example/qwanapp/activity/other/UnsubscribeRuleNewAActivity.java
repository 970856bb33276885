/*
 * Lists RULENEW unsubscribe rules passed in by the caller and lets the user choose one, using
 * RuleNewAdapter for the rows and a footer link to the policy page. The caller's current rule id
 * is handed to the adapter, which keeps the chosen ruleId and ruleName. Leaving through the back
 * button or the back key returns both with result code 2, so the caller reads them from the result
 * intent.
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
import com.example.qwanapp.adapter.RuleNewAdapter;
import com.example.qwanapp.protocol.RULENEW;
import com.external.maxwin.view.XListView;
import com.braneza.BeeFramework.activity.BaseActivity;

import java.util.ArrayList;

public class UnsubscribeRuleNewAActivity extends BaseActivity implements View.OnClickListener {
    public ArrayList<RULENEW> rules = new ArrayList<RULENEW>();
    public String unsubscribeRuleId;
    private ImageView top_view_back;
    private TextView top_view_title;
    private TextView knowrule;
    private XListView mlistView;
    private View footView;
    private RuleNewAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ubbrule);
        // Inflated first because init adds it as the list footer and finds the knowrule link
        // inside it.
        footView = LayoutInflater.from(this).inflate(R.layout.rule_btview, null);
        init();
    }

    private void init() {
        Intent intent = getIntent();
        // The "rules" extra is cast without a check; it is expected to be a serialized ArrayList
        // of RULENEW objects.
        rules = (ArrayList<RULENEW>) intent.getSerializableExtra("rules");
        unsubscribeRuleId = intent.getStringExtra("unsubscribeRuleId");
        top_view_title = (TextView) findViewById(R.id.top_view_title);
        top_view_title.setText("退订规则");
        top_view_back = (ImageView) findViewById(R.id.top_view_back);
        top_view_back.setOnClickListener(this);
        mlistView = (XListView) findViewById(R.id.rule_listview);
        // The footer goes in before any adapter is set, as older ListView versions require.
        mlistView.addFooterView(footView);
        // Both pull gestures are off; the list only shows the rules it was given.
        mlistView.setPullLoadEnable(false, false);
        mlistView.setPullRefreshEnable(false);
        mlistView.setRefreshTime();
        mlistView.setAdapter(null);
        knowrule = (TextView) footView.findViewById(R.id.knowrule);
        // Replaces all paint flags with the underline flag so the link text is underlined.
        knowrule.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        knowrule.setOnClickListener(this);
        setAdapter();
    }

    /**
     * The first call builds the adapter with the rules and the preselected id; a later call would
     * reuse it, swap in the current list and refresh.
     */
    private void setAdapter() {
        if (adapter == null) {
            adapter = new RuleNewAdapter(this, rules, unsubscribeRuleId);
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
                // Whatever the adapter holds as the selection is returned, so the caller gets a
                // rule id and name on either exit.
                intent.putExtra("unsubscribeRuleId", adapter.ruleId);
                intent.putExtra("unsubscribeRuleName", adapter.ruleName);
                setResult(2, intent);
                this.finish();// 关闭
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.knowrule:
                // Opens the policy page above this one; this activity is not finished, so the
                // selection is kept for when the user comes back.
                Intent intent2 = new Intent(UnsubscribeRuleNewAActivity.this, UnsubscribeRuleBActivity.class);
                startActivity(intent2);
                overridePendingTransition(R.anim.change_in, R.anim.change_out);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Mirrors the back button's result so both ways of leaving return the selection.
            Intent intent = new Intent();
            intent.putExtra("unsubscribeRuleId", adapter.ruleId);
            intent.putExtra("unsubscribeRuleName", adapter.ruleName);
            setResult(2, intent);
            this.finish();// 关闭
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            return true;
        }
        // Other keys go to the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
