/*
 * Shows a fixed, read-only list of bank names in a ListView through a simple ArrayAdapter. The
 * rows have no click handling, and nothing is returned to the caller. The back arrow and the
 * hardware back key both finish with the same transition.
 */
package com.example.qwanapp.activity.minewallet;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.braneza.BeeFramework.activity.BaseActivity;

/**
 * Title:支持银行列表
 * AddBankActivity 的“支持银行列表”链接打开，只列出可绑定提现的银行，不返回结果。
 */
public class BankListActivity extends BaseActivity implements OnClickListener {

	// 支持提现的银行
	private static final String[] BANKS = { "中国工商银行", "中国农业银行", "中国银行", "中国建设银行",
			"招商银行" };

	private ImageView top_view_back;
	private TextView top_view_title;
	private ListView banklist_listview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank_list);
		init();
	}

	private void init() {
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);
		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_title.setText("支持银行");

		banklist_listview = (ListView) findViewById(R.id.banklist_listview);
		// The platform's one-line row layout shows each name as plain text; editing BANKS is the
		// only way to change the list.
		banklist_listview.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, BANKS));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here so that the custom transition plays instead of the default
		// one.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
