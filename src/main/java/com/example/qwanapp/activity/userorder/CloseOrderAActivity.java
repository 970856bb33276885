/*
 * Shows the page for a closed order: the close time passed in by the caller, if there is one, and
 * two exits that both finish the screen with the app's slide animation.
 */
package com.example.qwanapp.activity.userorder;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.braneza.BeeFramework.activity.BaseActivity;

/**
 * Title:订单已关闭
 * OrderDetailActivity 关闭订单成功后打开（它自己先 finish），显示关闭时间 "closeTime"。
 */
public class CloseOrderAActivity extends BaseActivity implements OnClickListener {

	private ImageView top_view_back;
	private TextView top_view_title;
	private TextView closeorder_time, closeorder_finish;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_close_order_a);
		init();
	}

	private void init() {
		String closeTime = getIntent().getStringExtra("closeTime");

		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);
		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_title.setText("订单关闭");

		closeorder_time = (TextView) findViewById(R.id.closeorder_time);
		// TextUtils.isEmpty covers both a missing extra (null) and an empty string, so the row is
		// hidden instead of showing the label with no time.
		if (TextUtils.isEmpty(closeTime)) {
			closeorder_time.setVisibility(View.GONE);
		} else {
			closeorder_time.setText("关闭时间：" + closeTime);
		}

		closeorder_finish = (TextView) findViewById(R.id.closeorder_finish);
		closeorder_finish.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
		// The back arrow and the finish button fall through to the same exit, so both leave with
		// the same transition.
		case R.id.closeorder_finish:
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the default handling does not also finish the
		// activity without the custom animation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
