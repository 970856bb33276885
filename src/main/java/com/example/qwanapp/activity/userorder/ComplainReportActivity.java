/*
 * Collects a complaint about one order and sends it through RBUModel. The order data comes in as
 * intent extras. Only orderId is kept for the request; the other extras fill labels and prefill
 * the contact fields. The screen registers as the model's response listener, so submit sends the
 * request and OnMessageResponse closes the page once the server accepts it.
 */
package com.example.qwanapp.activity.userorder;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.model.RBUModel;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.VerifyUtil;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Title:投诉举报
 * OrderDetailActivity 在服务完成 7 天内打开，带订单的 orderId、orderNo、serviceContent、nickName、
 * 联系人 linkMan 与 mobile。选投诉原因、填说明与联系方式后提交，成功即关闭。
 */
public class ComplainReportActivity extends BaseActivity implements OnClickListener, BusinessResponse {

	private ImageView top_view_back;
	private TextView top_view_title;
	private TextView complain_orderno, complain_service, complain_nickname, complain_submit;
	private RadioGroup complain_reason;
	private EditText complain_description, complain_linkman, complain_mobile;

	/**
	 * Only the order id goes into the request; orderNo, serviceContent and nickName are shown but
	 * never sent.
	 */
	private String orderId;
	private RBUModel model;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complain_report);
		init();
	}

	private void init() {
		orderId = getIntent().getStringExtra("orderId");

		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);
		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_title.setText("投诉举报");

		complain_orderno = (TextView) findViewById(R.id.complain_orderno);
		complain_orderno.setText("订单编号：" + getIntent().getStringExtra("orderNo"));
		complain_service = (TextView) findViewById(R.id.complain_service);
		complain_service.setText(getIntent().getStringExtra("serviceContent"));
		complain_nickname = (TextView) findViewById(R.id.complain_nickname);
		complain_nickname.setText("服务者：" + getIntent().getStringExtra("nickName"));

		complain_reason = (RadioGroup) findViewById(R.id.complain_reason);
		complain_description = (EditText) findViewById(R.id.complain_description);
		complain_linkman = (EditText) findViewById(R.id.complain_linkman);
		complain_linkman.setText(getIntent().getStringExtra("linkMan"));
		complain_mobile = (EditText) findViewById(R.id.complain_mobile);
		complain_mobile.setText(getIntent().getStringExtra("mobile"));

		complain_submit = (TextView) findViewById(R.id.complain_submit);
		complain_submit.setOnClickListener(this);

		// Registering here sends every reply from this model to OnMessageResponse, not only the
		// complaint reply, which is why that method filters by URL.
		model = new RBUModel(this);
		model.addResponseListener(this);
	}

	private void submit() {
		// getCheckedRadioButtonId returns -1 when no reason is chosen, and the lookup then yields
		// null, which the first check below catches.
		RadioButton checked = (RadioButton) findViewById(complain_reason.getCheckedRadioButtonId());
		String description = complain_description.getText().toString().trim();
		String linkMan = complain_linkman.getText().toString().trim();
		String linkTel = complain_mobile.getText().toString().trim();
		// The checks run in order and only the first failure is shown: reason, then contact name,
		// then mobile number. The description is never checked and may be sent empty.
		if (checked == null) {
			toast("请选择投诉原因");
		} else if (TextUtils.isEmpty(linkMan)) {
			toast("请输入联系人");
		} else if (!VerifyUtil.isMobileNO(linkTel)) {
			toast("请输入正确的手机号码");
		} else {
			CloseKeyBoard();
			// The reason is sent as the checked button's visible label, not as an id.
			model.complainReport(orderId, checked.getText().toString(), description, linkMan, linkTel);
		}
	}

	/**
	 * Shows each validation message as a ToastView centred on screen rather than at the default
	 * position.
	 */
	private void toast(String msg) {
		ToastView toast = new ToastView(this, msg);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// 模型已提示服务器返回的信息，成功后关闭
		if (model.responsePublic.res_code.equals("1") && url.endsWith(ProtocolConst.COMPLAIN)) {
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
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
		case R.id.complain_submit:
			submit();
			break;
		default:
			break;
		}
	}

	/**
	 * Clears focus from the description field and hides the soft keyboard with that field's window
	 * token. All fields on the page share that window, so this also closes a keyboard opened from
	 * the contact fields.
	 */
	public void CloseKeyBoard() {
		complain_description.clearFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(complain_description.getWindowToken(), 0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back, like the top arrow, hides the keyboard first and is consumed, so the page always
		// exits with the custom animation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CloseKeyBoard();
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
