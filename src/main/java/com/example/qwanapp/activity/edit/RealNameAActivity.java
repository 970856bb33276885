/*
 * Shows one step of real-name verification behind a shared title bar. The back button and the back
 * key both close the screen with a slide transition. The "下一步" button opens IndigeneActivity, and
 * tapping the upload image opens the uploading dialog of ShareDialog.
 */
package com.example.qwanapp.activity.edit;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.activity.local.IndigeneActivity;
import com.example.qwanapp.pb.ShareDialog;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证
 */
public class RealNameAActivity extends BaseActivity implements OnClickListener,BusinessResponse {

	private TextView realnamea_hint;
	private ImageView realnamea_up;
	/**
	 * Created once in init and reused for every tap on the upload image.
	 */
	ShareDialog dialog;
	
	private ImageView top_view_back;
	private TextView top_view_title;
	private TextView top_view_true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_realnamea);
		init();
	}
	
	private void init() {
		dialog = new ShareDialog(this);
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);
		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_title.setText("实名认证");
		top_view_true = (TextView) findViewById(R.id.top_view_true);
		// The confirm slot of the shared title bar is relabelled and shown so it can act as a next
		// button.
		top_view_true.setText("下一步");
		top_view_true.setVisibility(View.VISIBLE);
		top_view_true.setOnClickListener(this);
		realnamea_hint = (TextView) findViewById(R.id.realnamea_hint);
		realnamea_up = (ImageView) findViewById(R.id.realnamea_up);
		realnamea_up.setOnClickListener(this);
	}
	
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)throws JSONException {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.top_view_true:
			Intent intent = new Intent(RealNameAActivity.this, IndigeneActivity.class);
			// This activity is not finished here, so going back from IndigeneActivity returns to
			// this screen.
			startActivity(intent);
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.realnamea_up:
			dialog.uploadingDialog();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			// Handled the same way as the title bar back button. Returning true consumes the key.
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


}
