/*
 * Lets the user retry a payment that did not go through, and shows the order summary passed in the
 * intent. The repay button opens a bottom sheet that offers balance payment or WeChat payment
 * through CreateOrderModel. A successful balance reply goes straight to PaySuccessActivity. A
 * WeChat reply becomes a PayReq sent to the WeChat app and sets isWechatPay. The next onResume
 * then reads the result code from the pay_token preferences and, on "0", asks the server for the
 * trade state before treating the payment as successful.
 */
package com.example.qwanapp.activity.message;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.qwanapp.R;
import com.example.qwanapp.activity.userorder.OrderDetailActivity;
import com.example.qwanapp.core.GlideCircleTransform;
import com.example.qwanapp.model.CreateOrderModel;
import com.example.qwanapp.pb.ProtocolConst;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Title:支付失败
 * 预订页（ReserveSelectionC、ReserveRentB、ReserveSpecialB）付款未成功时打开（它们自己先 finish），
 * 带着订单信息。可重新支付（余额或微信，同预订页的付款方式），成功后转到 PaySuccessActivity；
 * 也可查看订单详情。
 */
public class PayFailureActivity extends BaseActivity implements View.OnClickListener, BusinessResponse {

	private ImageView top_view_back;
	private TextView top_view_title;
	private TextView payfailure_orderno, payfailure_service, payfailure_date, payfailure_money,
			payfailure_repay, payfailure_order;

	/**
	 * Copied from the launching intent and passed on unchanged to PaySuccessActivity; balance is
	 * only shown in the payment sheet.
	 */
	private String orderId, orderNo, localId, localIcon, localNickname, content, userId, userIcon,
			userNickname, serviceType, balance, totalMoney;

	private CreateOrderModel model;
	private AlertDialog zfDialog;
	private IWXAPI msgApi;
	private SharedPreferences shared1;
	/**
	 * 发起微信支付后置为 true，回到本页的 onResume 时读取微信返回的结果。
	 */
	private boolean isWechatPay = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_failure);
		init();
	}

	private void init() {
		Intent intent = getIntent();
		orderId = intent.getStringExtra("orderId");
		orderNo = intent.getStringExtra("orderNo");
		localId = intent.getStringExtra("localId");
		localIcon = intent.getStringExtra("localIcon");
		localNickname = intent.getStringExtra("localNickname");
		content = intent.getStringExtra("content");
		userId = intent.getStringExtra("userId");
		userIcon = intent.getStringExtra("userIcon");
		userNickname = intent.getStringExtra("userNickname");
		serviceType = intent.getStringExtra("serviceType");
		balance = intent.getStringExtra("balance");
		// 两个调用方传 double，ReserveSelectionCActivity 传字符串
		Object total = intent.getExtras() == null ? null : intent.getExtras().get("totalMoney");
		totalMoney = formatMoney(total);

		msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		shared1 = getSharedPreferences("pay_token", Context.MODE_PRIVATE);

		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);
		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_title.setText("支付失败");

		payfailure_orderno = (TextView) findViewById(R.id.payfailure_orderno);
		payfailure_orderno.setText("订单编号:" + orderNo);
		payfailure_service = (TextView) findViewById(R.id.payfailure_service);
		payfailure_service.setText(intent.getStringExtra("serviceName"));
		payfailure_date = (TextView) findViewById(R.id.payfailure_date);
		payfailure_date.setText("服务时间：" + intent.getStringExtra("bookingDate"));
		payfailure_money = (TextView) findViewById(R.id.payfailure_money);
		payfailure_money.setText("订单金额：¥" + totalMoney);

		payfailure_repay = (TextView) findViewById(R.id.payfailure_repay);
		payfailure_repay.setOnClickListener(this);
		payfailure_order = (TextView) findViewById(R.id.payfailure_order);
		payfailure_order.setOnClickListener(this);

		model = new CreateOrderModel(this);
		model.addResponseListener(this);
	}

	/**
	 * Normalises the amount to two decimals whatever type arrived: 12.5 or "12.5" both give
	 * "12.50" and 3 gives "3.00". Text that is not a number is shown as it is, and a missing extra
	 * gives an empty string.
	 */
	private String formatMoney(Object total) {
		if (total == null) {
			return "";
		}
		try {
			return new DecimalFormat("###0.00").format(Double.parseDouble(String.valueOf(total)));
		} catch (NumberFormatException e) {
			return String.valueOf(total);
		}
	}

	/**
	 * 付款方式面板，与预订页的相同：余额支付或微信支付。
	 */
	private void zhifuDialog() {
		// show() comes first: the AlertDialog installs its own content when shown, so the custom
		// view set on its window afterwards replaces it.
		zfDialog = new AlertDialog.Builder(this).create();
		zfDialog.show();
		Window window = zfDialog.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		WindowManager.LayoutParams lp = window.getAttributes();
		// The sheet fills the width, sits at the bottom and dims the page behind it.
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.alpha = 1.0f;
		lp.dimAmount = 0.8f;
		window.setAttributes(lp);
		window.setGravity(Gravity.BOTTOM);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_zhifu, null);
		window.setContentView(view);
		ImageView zhifu_img = (ImageView) view.findViewById(R.id.zhifu_img);
		Glide.with(this).load(localIcon)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.transform(new GlideCircleTransform(this))
				.into(zhifu_img);
		TextView zhifu_money = (TextView) view.findViewById(R.id.zhifu_money);
		zhifu_money.setText("¥" + totalMoney);
		LinearLayout zhifu_balance = (LinearLayout) view.findViewById(R.id.zhifu_balance);
		zhifu_balance.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissed first; the model's reply arrives later in OnMessageResponse.
				zfDialog.dismiss();
				model.balancePay(orderId);
			}
		});
		TextView zhifu_usermoney = (TextView) view.findViewById(R.id.zhifu_usermoney);
		zhifu_usermoney.setText("(余额" + balance + "元)");
		TextView zhifu_weixin = (TextView) view.findViewById(R.id.zhifu_weixin);
		zhifu_weixin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				zfDialog.dismiss();
				model.wechatPay(orderId, orderNo, "");
			}
		});
		TextView zhifu_cancel = (TextView) view.findViewById(R.id.zhifu_cancel);
		zhifu_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				zfDialog.dismiss();
			}
		});
		// Only the cancel button or a payment choice closes the sheet.
		zfDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs once per WeChat attempt: the flag is cleared before the result is read, so later
		// resumes do nothing.
		if (isWechatPay) {
			isWechatPay = false;
			// 微信返回的结果码由微信回调页存入 "pay_token"；"0" 仍需向服务器确认
			String errCode = shared1.getString("errCode", "");
			// An empty code means no result was stored, and no message is shown.
			if (!TextUtils.isEmpty(errCode)) {
				if ("0".equals(errCode)) {
					// The confirmation uses the outTradeNo from the WeChat order reply kept in the
					// model.
					model.payStatus("1", model.wechatDetail.outTradeNo);
				} else {
					toast("支付失败");
				}
			}
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// Every branch needs res_code "1"; any other reply changes nothing on screen.
		if (model.responsePublic.res_code.equals("1")) {
			if (url.endsWith(ProtocolConst.DOACCOUNTPAY)) {
				paySuccessResult();
			}
			if (url.endsWith(ProtocolConst.DOWECHATPAY)) {
				// Set before the request goes to WeChat, so the onResume that runs on returning
				// here reads the stored result.
				isWechatPay = true;
				PayReq request = new PayReq();
				request.appId = model.wechatDetail.appid;
				request.partnerId = model.wechatDetail.partnerid;
				request.prepayId = model.wechatDetail.prepayid;
				request.nonceStr = model.wechatDetail.nonceStr;
				request.timeStamp = model.wechatDetail.timestamp;
				request.packageValue = model.wechatDetail.packageValue;
				request.sign = model.wechatDetail.sign;
				msgApi.sendReq(request);
			}
			if (url.endsWith(ProtocolConst.PAYSTATUS)) {
				// Only a trade_state of "SUCCESS" counts; any other state shows the failure toast.
				if ("SUCCESS".equals(model.payStatus.trade_state)) {
					paySuccessResult();
				} else {
					toast("支付失败");
				}
			}
		}
	}

	private void paySuccessResult() {
		// This screen finishes first, so going back from the success page does not return here.
		finish();
		Intent intent = new Intent(this, PaySuccessActivity.class);
		intent.putExtra("orderId", orderId);
		intent.putExtra("orderNo", orderNo);
		intent.putExtra("localId", localId);
		intent.putExtra("localIcon", localIcon);
		intent.putExtra("localNickname", localNickname);
		intent.putExtra("content", content);
		intent.putExtra("userId", userId);
		intent.putExtra("userIcon", userIcon);
		intent.putExtra("userNickname", userNickname);
		intent.putExtra("serviceType", serviceType);
		startActivity(intent);
		overridePendingTransition(R.anim.change_in, R.anim.change_out);
	}

	private void toast(String msg) {
		ToastView toast = new ToastView(this, msg);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			finish();
			// Going back, by the arrow or the hardware back key, uses the push_left animation,
			// unlike the forward transitions.
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.payfailure_repay:
			zhifuDialog();
			break;
		case R.id.payfailure_order:
			// This screen also finishes here, so the order detail replaces it.
			finish();
			Intent intent = new Intent(this, OrderDetailActivity.class);
			intent.putExtra("orderId", orderId);
			startActivity(intent);
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
