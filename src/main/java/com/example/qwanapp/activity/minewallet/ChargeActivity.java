/*
 * Tops up the wallet through WeChat Pay in steps that share model.wechatDetail and the isWechatPay
 * flag. A tap on charge_finish sends the entered amount with wechatCharge. The CHARGE reply fills
 * a PayReq from wechatDetail, hands it to the WeChat API and sets isWechatPay. On the next resume,
 * onResume reads errCode from the pay_token preferences and, for "0", asks the server for the
 * status of outTradeNo. A PAYSTATUS reply with trade_state SUCCESS sets result code 2 and closes
 * the screen.
 */
package com.example.qwanapp.activity.minewallet;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.adapter.MoneyGVAdapter;
import com.example.qwanapp.model.ChargeModel;
import com.example.qwanapp.pb.MyGridView;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.VerifyUtil;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeActivity extends BaseActivity implements BusinessResponse,
		OnClickListener {

	private ImageView top_view_back;
	private TextView top_view_title, charge_finish;
	private EditText charge_edit;
	private MyGridView charge_gv;

	private MoneyGVAdapter moneyAdapter;
	/**
	 * Preset amounts shown in the grid; setBqData clears and refills the list.
	 */
	private ArrayList<String> moneyList = new ArrayList<String>();

	private ChargeModel model;

	private SharedPreferences shared1;

	private String errCode;
	/**
	 * True only between sending a payment request and the next onResume, so the status check runs
	 * once per payment attempt.
	 */
	private boolean isWechatPay = false;

	IWXAPI msgApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charge);

		init();
	}

	private void init() {

		msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");

		shared1 = getSharedPreferences("pay_token", Context.MODE_PRIVATE);
		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_title.setText("充值");

		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);

		charge_gv = (MyGridView) findViewById(R.id.charge_gv);
		charge_edit = (EditText) findViewById(R.id.charge_edit);
		// Applied to the amount field before the adapter is given the same field.
		VerifyUtil.setPricePoint(charge_edit);
		charge_finish = (TextView) findViewById(R.id.charge_finish);
		charge_finish.setOnClickListener(this);

		model = new ChargeModel(this);
		model.addResponseListener(this);

		setBqData();
	}

	private void setBqData() {
		moneyList.clear();
		moneyList.add("100");
		moneyList.add("300");
		moneyList.add("500");
		moneyList.add("800");
		moneyList.add("1000");
		moneyList.add("2000");
		moneyList.add("3000");
		moneyList.add("4000");
		moneyList.add("5000");

		// The first call builds and attaches the adapter; later calls reuse it and only refresh
		// it, so the grid never gets a second adapter.
		if (moneyAdapter == null) {
			moneyAdapter = new MoneyGVAdapter(this, moneyList, charge_edit);
			charge_gv.setAdapter(moneyAdapter);
		} else {
			moneyAdapter.moneyList = this.moneyList;
			moneyAdapter.notifyDataSetChanged();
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
		case R.id.charge_finish:
			CloseKeyBoard();

			String money = charge_edit.getText().toString().trim();
			// Only emptiness is checked; the trimmed amount string goes to wechatCharge as typed.
			if (TextUtils.isEmpty(money)) {
				ToastView toast = new ToastView(ChargeActivity.this, "请输入充值金额");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			} else {
				model.wechatCharge(money);
			}
			break;
		}
	}

	public void CloseKeyBoard() {
		charge_edit.clearFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(charge_edit.getWindowToken(), 0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CloseKeyBoard();
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		if (model.responsePublic.res_code.equals("1")) {
			if (url.endsWith(ProtocolConst.CHARGE)) {
				// Set before sendReq so that the resume after the WeChat app returns runs the
				// result check.
				isWechatPay = true;
				PayReq req = new PayReq();
				// All seven PayReq fields are copied from the server's order reply; none are
				// computed here.
				req.appId = model.wechatDetail.appid;
				req.partnerId = model.wechatDetail.partnerid;
				req.prepayId = model.wechatDetail.prepayid;
				req.nonceStr = model.wechatDetail.nonceStr;
				req.timeStamp = model.wechatDetail.timestamp;
				req.packageValue = model.wechatDetail.packageValue;
				req.sign = model.wechatDetail.sign;
				msgApi.sendReq(req);
			}
			if (url.endsWith(ProtocolConst.PAYSTATUS)) {
				// Using "SUCCESS".equals makes a null trade_state count as failure.
				if ("SUCCESS".equals(model.payStatus.trade_state)) {
					ToastView toast = new ToastView(this, "充值成功");
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();

					Intent intent = new Intent();
					setResult(2, intent);
					finish();
					overridePendingTransition(R.anim.change_in,
							R.anim.change_out);
				} else {
					ToastView toast = new ToastView(this, "充值失败");
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// onResume also runs on first open; the flag is false then, so the check is skipped.
		if (isWechatPay) {
			// Cleared first so that later resumes do not query the same payment again.
			isWechatPay = false;
			errCode = shared1.getString("errCode", "");
			// An empty errCode shows nothing; because the flag is already cleared, that payment is
			// not checked again.
			if (!TextUtils.isEmpty(errCode)) {
				if ("0".equals(errCode)) {
					// errCode "0" only starts a server check; success is confirmed by the
					// PAYSTATUS reply, not by this code.
					model.payStatus("1", model.wechatDetail.outTradeNo);
				} else {
					ToastView toast = new ToastView(this, "充值失败");
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		}
	}
}
