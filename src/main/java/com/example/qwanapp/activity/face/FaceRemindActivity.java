/*
 * Shows a notice passed in the text extra, then gates face recognition on camera permission. The
 * button calls initPermissions: with permission it starts FaceDiscernActivity for request code 75;
 * without it, it either shows a toast or asks the system, and a granted answer re-enters
 * initPermissions to launch. When FaceDiscernActivity returns result 2, this screen passes result
 * 2 to its own caller and finishes, which is how SetActivity learns that verification passed.
 */
package com.example.qwanapp.activity.face;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.qwanapp.R;
import com.braneza.BeeFramework.activity.BaseActivity;

/**
 * 人脸识别提醒页面
 *
 */
public class FaceRemindActivity extends BaseActivity implements View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback{

	private ImageView top_view_back;
	private TextView top_view_title;
	
	private Button face_discern; //去识别按钮
	private TextView face_context; //提示文字
	private String text; //提示文字
	
	/**
	 * Used only for the runtime permission request, kept apart from request code 75, which is used
	 * for activity results.
	 */
	private static final int REQUEST_CODE1 = 100; //权限调用请求码
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_face_remind);
		init();
	}
	
	private void init() {
		// The caller supplies the notice; without a text extra this is null and the notice view
		// stays empty.
		text = getIntent().getStringExtra("text");
		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_title.setText("人脸识别");
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);
		face_context = (TextView) findViewById(R.id.face_context);
		face_context.setText(text);
		face_discern = (Button) findViewById(R.id.face_discern);
		face_discern.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			finish();
			overridePendingTransition(R.anim.change_in,R.anim.change_out);
			break;
		case R.id.face_discern:
			initPermissions();
			break;
		default:
			break;
		}
	}

	/** 权限调用 **/
	private void initPermissions() {
		//判断是否有拍照权限
		if (ContextCompat.checkSelfPermission(FaceRemindActivity.this,Manifest.permission.CAMERA)
				!= PackageManager.PERMISSION_GRANTED) {
			//判断是否需要向用户解释，为什么要申请该权限
			if (ActivityCompat.shouldShowRequestPermissionRationale(FaceRemindActivity.this,
					Manifest.permission.CAMERA)) {
				// When the system asks for a rationale, no request is made; the user gets only
				// this toast and must tap the button again after granting the permission in
				// settings.
				Toast.makeText(FaceRemindActivity.this, "请在 设置-应用管理 中开启此应用的拍照授权。", 
						Toast.LENGTH_SHORT).show();
			} else {
				//请求权限
				ActivityCompat.requestPermissions(FaceRemindActivity.this, 
						new String[]{Manifest.permission.CAMERA}, REQUEST_CODE1);
			}
		} else {
			//权限已授权
			Intent intent = new Intent(FaceRemindActivity.this,FaceDiscernActivity.class);
			startActivityForResult(intent,75);
			overridePendingTransition(R.anim.change_in,R.anim.change_out);
		}
	}
	
	/**
	 * Runs after the dialog opened by requestPermissions closes. An empty result array, as when
	 * the request is interrupted, counts as denied. On grant, initPermissions runs again, now
	 * passes the check and starts FaceDiscernActivity.
	 */
	@Override
	@SuppressLint("Override")
	public void onRequestPermissionsResult(int arg0, String[] arg1, int[] arg2) {
		//重写onRequestPermissionsResult()方法等待权限申请结果
		if (arg0 == REQUEST_CODE1) {
			//判断请求结果是否成功
			if (arg2.length > 0 && arg2[0] == PackageManager.PERMISSION_GRANTED) {
				//请求成功
				initPermissions();
			} else {
				//请求失败
				Toast.makeText(FaceRemindActivity.this, "未获得授权！", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result 2 for request 75 is relayed; other results keep this screen open so the user
		// can retry. The empty intent carries no data, only code 2 for the caller.
		if (resultCode == 2 && requestCode == 75) {
			Intent intent = new Intent();
			setResult(2,intent);
			finish();
			overridePendingTransition(R.anim.change_in,R.anim.change_out);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			return true;
		}
		// BACK closes the screen; other keys go to the default handling.
		return super.onKeyDown(keyCode, event);
	}

}
