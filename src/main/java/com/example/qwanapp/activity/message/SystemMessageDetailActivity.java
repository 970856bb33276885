/*
 * Reads the name, createTime and content extras from the launching Intent once in init and puts
 * them into text views. It sends no network request, so OnMessageResponse has nothing to handle.
 * Closing by the top back button or the back key both finish with the change_in/change_out
 * animation.
 */
package com.example.qwanapp.activity.message;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Notice detail screen: shows the notice that the list passed on (name, time and content).
 */
public class SystemMessageDetailActivity extends BaseActivity implements View.OnClickListener, BusinessResponse {

	private ImageView top_view_back;
	private TextView top_view_title;

	// 通知标题，发出人，发送时间，通知内容
	private TextView tongzhi_title, tongzhi_writer, tongzhi_time, tongzhi_context;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_sysmessage_detail);
		init();
	}

	private void init() {
		// 返回按钮
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);

		top_view_title = (TextView) findViewById(R.id.top_view_title);
		// 消息标题，前页面传过来
		top_view_title.setText(getIntent().getStringExtra("name"));

		tongzhi_title = (TextView) findViewById(R.id.tongzhi_title);
		tongzhi_writer = (TextView) findViewById(R.id.tongzhi_writer);
		tongzhi_time = (TextView) findViewById(R.id.tongzhi_time);
		tongzhi_context = (TextView) findViewById(R.id.tongzhi_context);
		tongzhi_title.setText(getIntent().getStringExtra("name"));
		tongzhi_time.setText(getIntent().getStringExtra("createTime"));
		tongzhi_context.setText(getIntent().getStringExtra("content"));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			finish();
			SystemMessageDetailActivity.this.overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;

		default:
			break;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Handled the same way as the top back button; every other key goes to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			SystemMessageDetailActivity.this.overridePendingTransition(R.anim.change_in, R.anim.change_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Required by BusinessResponse but never reached with data, since this screen starts no
	 * requests.
	 */
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {

	}

}
