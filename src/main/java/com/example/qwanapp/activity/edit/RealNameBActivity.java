/*
 * Collects a real name and an ID card number, checks them locally, and submits them through
 * RealNameModel. The account phone number is read from the "oauth_token" shared preferences. When
 * the launching Intent gives userType "C" or "L", or when the server reports success, the input
 * fields and the submit button are hidden. The verified name and number are then shown read-only,
 * with a notice that they cannot be changed.
 */
package com.example.qwanapp.activity.edit;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.model.RealNameModel;
import com.example.qwanapp.pb.ContainsEmojiEditText;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.VerifyUtil;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证
 */
public class RealNameBActivity extends BaseActivity implements OnClickListener,BusinessResponse {

	private TextView realnameb_phone;
	private ContainsEmojiEditText name;
	private ContainsEmojiEditText code;
	private TextView hint;
	private ImageView top_view_back;
	private TextView top_view_title;
	private TextView top_view_true;
	
	private RealNameModel model;
	private SharedPreferences shared;
	private SharedPreferences.Editor editor;
	/**
	 * Shown unchanged in realnameb_phone. It falls back to "" when no account is stored.
	 */
	private String account = "";//获取的手机号
	
	private LinearLayout pass;
	
	/**
	 * These three values come from the launching Intent and are used only for the already-verified
	 * display.
	 */
	private String userType = "";
	private String realName = "";
	private String identityNumber = "";
	
	private TextView name_tv;
	private TextView code_tv;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_realnameb);
		init();
	}

	private void init() {
		shared = getSharedPreferences("oauth_token", 0);
		editor = shared.edit();
		account = shared.getString("account", "");
		Intent intent = getIntent();
		userType = intent.getStringExtra("userType");
		realName = intent.getStringExtra("realName");
		identityNumber = intent.getStringExtra("identityNumber");
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);
		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_title.setText("实名认证");
		top_view_true = (TextView) findViewById(R.id.top_view_true);
		top_view_true.setText("认证");
		top_view_true.setVisibility(View.VISIBLE);
		top_view_true.setOnClickListener(this);
		realnameb_phone = (TextView) findViewById(R.id.realnameb_phone);
		realnameb_phone.setText(account); 

		name = (ContainsEmojiEditText) findViewById(R.id.realnameb_name);
		name_tv = (TextView) findViewById(R.id.realnameb_name_tv);
		code = (ContainsEmojiEditText) findViewById(R.id.realnameb_code);
		code_tv = (TextView) findViewById(R.id.realnameb_number_tv);
		hint = (TextView) findViewById(R.id.realnameb_hint);
		pass = (LinearLayout) findViewById(R.id.realnameb_pass);
		// For userType "C" or "L" the page opens straight in the read-only state. It uses the same
		// layout the success branch builds, but fills it with the realName and identityNumber
		// passed in the Intent.
		if (!TextUtils.isEmpty(userType) && ("C".equals(userType)|| "L".equals(userType))) {
			top_view_true.setVisibility(View.GONE);
			name.setVisibility(View.GONE);
			code.setVisibility(View.GONE);
			name_tv.setVisibility(View.VISIBLE);
			code_tv.setVisibility(View.VISIBLE);
			name_tv.setText(realName);
			code_tv.setVisibility(View.VISIBLE);
			code_tv.setText(identityNumber);
			hint.setText("* 为确保您的信息安全，实名认证后的信息不可更改，如有疑问请联系客服。");
			pass.setVisibility(View.VISIBLE);
		} 

		// The model is created after the views are bound, so a reply can update them.
		model = new RealNameModel(this);
		model.addResponseListener(this);
	}


	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)throws JSONException {
		if(url.endsWith(ProtocolConst.REALNAME)){
			// Only the exact string "true" switches the page to the verified view. Any other value
			// leaves the form editable so the user can submit again.
			if(!TextUtils.isEmpty(model.success)&&"true".equals(model.success)){
				ToastView toast = new ToastView(RealNameBActivity.this, "认证成功");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				
				top_view_true.setVisibility(View.GONE);
				name.setVisibility(View.GONE);
				code.setVisibility(View.GONE);
				name_tv.setVisibility(View.VISIBLE);
				// Shows the values returned in model.realname, not the text the user typed.
				name_tv.setText(model.realname.realName);
				code_tv.setVisibility(View.VISIBLE);
				code_tv.setText(model.realname.idcard);
				hint.setText("* 为确保您的信息安全，实名认证后的信息不可更改，如有疑问请联系客服。");
				pass.setVisibility(View.VISIBLE);
			}
		}	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			CloseKeyBoard();
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.top_view_true:
			CloseKeyBoard();
			String uName = name.getText().toString().trim();// 获取的姓名
			// Upper-casing means a lowercase x typed in the number becomes X before the format
			// check and before submission.
			String uCode = code.getText().toString().trim().toUpperCase();// 获取的身份证号码
			// The checks run in order: name, then number, then format. The first failure shows a
			// centered toast and stops.
			if (TextUtils.isEmpty(uName)) {
				ToastView toast = new ToastView(RealNameBActivity.this,
						"请输入姓名");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			if (TextUtils.isEmpty(uCode)) {
				ToastView toast = new ToastView(RealNameBActivity.this,
						"请输入身份证号码");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			if (!VerifyUtil.isCard(uCode)) {
				ToastView toast = new ToastView(RealNameBActivity.this,
						"身份证号码格式不正确");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			// The request is sent only after all three checks pass. The page changes only when the
			// reply reaches OnMessageResponse.
			model.toRealName(uName, uCode);
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			CloseKeyBoard();
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * **关闭键盘事件***
	 */
	public void CloseKeyBoard() {
		// Only the name field loses focus. Both fields share the same window, so its token hides
		// the keyboard whichever field had focus.
		name.clearFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(name.getWindowToken(), 0);
	}

}
