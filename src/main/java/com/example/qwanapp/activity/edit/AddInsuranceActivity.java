/*
 * Validates a name and an 18-character ID number, then derives sex and birthday from fixed
 * positions in that number. All of these go with insuredId to InsuranceModel.createInsured. The
 * screen closes itself only on an INSUREDCREATE reply whose res_code is "1"; a failure leaves it
 * open for another try.
 */
package com.example.qwanapp.activity.edit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.model.InsuranceModel;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.VerifyUtil;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加/编辑常用投保人：姓名与身份证号，性别和生日由身份证号得出。
 * MineInsuranceActivity 的“添加”与 InsuranceAdapter 的点选以请求码 200 打开；编辑时带
 * insuredId、name、idcard。保存成功以结果码 2 返回，调用方重新取列表。
 */
public class AddInsuranceActivity extends BaseActivity implements View.OnClickListener, BusinessResponse {

	private ImageView top_view_back;
	private TextView top_view_title, top_view_true;
	private EditText addinsurance_name;
	private EditText addinsurance_idcard;

	private InsuranceModel model;
	/**
	 * An empty value means add. Null from the intent is turned into "", so the add/edit checks
	 * need no null test.
	 */
	private String insuredId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_insurance);
		init();
	}

	private void init() {
		Intent intent = getIntent();
		insuredId = intent.getStringExtra("insuredId");
		if (insuredId == null) {
			insuredId = "";
		}
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);
		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_title.setText(TextUtils.isEmpty(insuredId) ? "添加投保人" : "编辑投保人");
		top_view_true = (TextView) findViewById(R.id.top_view_true);
		top_view_true.setText("保存");
		top_view_true.setVisibility(View.VISIBLE);
		top_view_true.setOnClickListener(this);

		addinsurance_name = (EditText) findViewById(R.id.addinsurance_name);
		addinsurance_idcard = (EditText) findViewById(R.id.addinsurance_idcard);
		if (!TextUtils.isEmpty(intent.getStringExtra("name"))) {
			addinsurance_name.setText(intent.getStringExtra("name"));
		}
		if (!TextUtils.isEmpty(intent.getStringExtra("idcard"))) {
			addinsurance_idcard.setText(intent.getStringExtra("idcard"));
		}

		model = new InsuranceModel(this);
		// Registering before any request makes sure the createInsured reply reaches
		// OnMessageResponse.
		model.addResponseListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			CloseKeyBoard();
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.top_view_true:// 保存
			CloseKeyBoard();
			String name = addinsurance_name.getText().toString().trim();// 姓名
			// Upper-casing makes a trailing lowercase x match the same number as X.
			String idcard = addinsurance_idcard.getText().toString().trim().toUpperCase();// 身份证号
			if (TextUtils.isEmpty(name)) {
				ToastView toast = new ToastView(this, "请输入姓名");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			}
			// The length test rejects short input before VerifyUtil.isCard and before the
			// substring calls below, which need at least 17 characters.
			if (TextUtils.isEmpty(idcard) || idcard.length() < 18 || !VerifyUtil.isCard(idcard)) {
				ToastView toast = new ToastView(this, "请输入正确的身份证号");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			}
			// 第 17 位奇数为男、偶数为女；第 7 到 14 位是出生日期 yyyyMMdd
			String sex = Integer.parseInt(idcard.substring(16, 17)) % 2 == 0 ? "F" : "M";
			// If characters 7 to 14 read 19900307, the birthday is 19900307. A 17th character of 3
			// is odd and gives M; a 4 would give F.
			String birthday = idcard.substring(6, 14);
			// insuredId is sent as it stands, empty for a new entry.
			model.createInsured(insuredId, name, idcard, sex, birthday);
			break;
		default:
			break;
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// Only a successful INSUREDCREATE reply closes the screen, returning result code 2 with an
		// empty intent; on failure the user can correct the fields and save again.
		if (model.responsePublic.res_code.equals("1") && url.endsWith(ProtocolConst.INSUREDCREATE)) {
			setResult(2, new Intent());
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
		}
	}

	/**
	 * 将键盘收回
	 */
	public void CloseKeyBoard() {
		// Clearing focus and hiding the soft input by the name field's window token closes the
		// keyboard whichever field had focus, because both fields share the window.
		addinsurance_name.clearFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(addinsurance_name.getWindowToken(), 0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key takes the same path as the title-bar back button, including hiding the
		// keyboard.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CloseKeyBoard();
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
