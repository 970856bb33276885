/*
 * Report form that takes a reason, a target id and an accusation type from the launching intent
 * and shows the reason above a text field. The submit button sends all three values plus the typed
 * text through RBUModel.accusation. The activity listens to the model's replies; on a successful
 * accusation reply it returns result code 2 and closes. Leaving by back sets no result.
 */
package com.example.qwanapp.activity.other;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.model.RBUModel;
import com.example.qwanapp.pb.ContainsEmojiEditText;
import com.example.qwanapp.pb.ProtocolConst;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmissionActivity extends BaseActivity implements View.OnClickListener, BusinessResponse {
	private ImageView top_view_back;
	private TextView top_view_title;
	private TextView top_view_true;
	private TextView submission_title;
	private ContainsEmojiEditText submission_context;
	private String reason;
	private String targetId;
	private String accusationType;
	private RBUModel rbuModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submission);
		init();
	}

	private void init() {
		Intent intent = getIntent();
		// Extras keyed "str", "targetId" and "accusationType"; a missing extra stays null, is
		// passed to the model as null, and a null reason shows as "举报原因: null".
		reason = intent.getStringExtra("str");
		targetId = intent.getStringExtra("targetId");
		accusationType = intent.getStringExtra("accusationType");
		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_title.setText("举报");
		top_view_true = (TextView) findViewById(R.id.top_view_true);
		top_view_true.setText("提交");
		top_view_true.setOnClickListener(this);
		top_view_true.setVisibility(View.VISIBLE);
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);
		submission_context = (ContainsEmojiEditText) findViewById(R.id.submission_context);
		submission_title = (TextView) findViewById(R.id.submission_title);
		submission_title.setText("举报原因: " + reason);
		rbuModel = new RBUModel(this);
		// Registers this activity so the model's replies reach OnMessageResponse.
		rbuModel.addResponseListener(this);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// Only a reply whose res_code is "1" and whose URL ends with the accusation endpoint
		// closes the screen; any other reply leaves the form open.
		if (rbuModel.responsePublic.res_code.equals("1")&&url.endsWith(ProtocolConst.ACCUSATION)) {
			Intent intent = new Intent();
			// Result code 2 with an empty intent tells the caller the report went through; the
			// back key and back button finish without calling setResult.
			setResult(2, intent);
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.top_view_back:
				// Hides the keyboard first, while the text field is still attached and has a
				// window token.
				CloseKeyBoard();
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.top_view_true:
				CloseKeyBoard();
				// Sent as typed, including an empty string; nothing is validated here.
				String context = submission_context.getText().toString();
				rbuModel.accusation(targetId, reason, accusationType, context);
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CloseKeyBoard();
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			return true;
		}

		// Other keys go to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	public void CloseKeyBoard() {
		// Focus is cleared before hiding, and the window token comes from the text field, so this
		// depends on that view being attached.
		submission_context.clearFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(submission_context.getWindowToken(), 0);
	}
}
