/*
 * Runs a single face check and reports success back to the caller. The start button hands control
 * to FaceCheck.detect. Its callback either closes the screen with a result or shows the failure
 * message and lets the user try again. The hint text and the start button are the only state that
 * the click handler and the callback share.
 */
package com.example.qwanapp.activity.face;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.view.ToastView;
import com.facecheck.FaceCheck;

/**
 * 人脸识别页面
 * FaceRemindActivity 取得拍照权限后以请求码 75 打开；识别通过时以结果码 2 返回，
 * 未通过可再试，返回键不带结果。
 */
public class FaceDiscernActivity extends BaseActivity implements View.OnClickListener {

	private ImageView top_view_back;
	private TextView top_view_title;

	private TextView face_discern_hint; //识别状态提示
	private Button face_discern_start; //开始识别按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_face_discern);
		init();
	}

	private void init() {
		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_title.setText("人脸识别");
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);
		face_discern_hint = (TextView) findViewById(R.id.face_discern_hint);
		face_discern_hint.setText("请正对手机，保持光线充足");
		face_discern_start = (Button) findViewById(R.id.face_discern_start);
		face_discern_start.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.face_discern_start:
			discern();
			break;
		default:
			break;
		}
	}

	/** 开始识别：识别期间按钮不可点 */
	private void discern() {
		// Disabling the button first stops a second tap from starting another detection while one
		// is still waiting for its callback. Only the failure branch enables it again.
		face_discern_start.setEnabled(false);
		face_discern_hint.setText("正在识别...");
		FaceCheck.detect(this, new FaceCheck.Callback() {
			@Override
			public void onResult(boolean passed, String message) {
				if (passed) {
					ToastView toast = new ToastView(FaceDiscernActivity.this, message);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					// The caller gets result code 2 with an empty Intent, so none of FaceCheck's
					// message is passed back.
					setResult(2, new Intent());
					finish();
					overridePendingTransition(R.anim.change_in, R.anim.change_out);
				} else {
					// On failure, FaceCheck's message replaces the hint and the button is
					// relabelled for a retry. Pressing it runs discern again through the same
					// callback flow.
					face_discern_hint.setText(message);
					face_discern_start.setText("重新识别");
					face_discern_start.setEnabled(true);
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The key is consumed so the exit uses the same slide animation as the title-bar arrow.
		// setResult is never called on this path.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
