/*
 * Confirms and pays for a booking of a service. init fills the form from the launching Intent and
 * the saved login preferences, computes the base price aMoney, and asks CouponReserveModel for
 * usable coupons. The buy button validates the form and sends createOrder with isPay set; the
 * reply opens the payment sheet, which starts a balance payment or a WeChat payment. The WeChat
 * result is read from the "pay_token" preferences in onResume and confirmed with payStatus before
 * the success or failure screen opens. Leaving the screen offers to save the order as a draft
 * through the same createOrder call with isPay cleared, and the reply then just closes the screen.
 */
package com.example.qwanapp.activity.reserve;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.qwanapp.R;
import com.example.qwanapp.activity.UrlWebActivity;
import com.example.qwanapp.activity.coupon.CouponReserveActivity;
import com.example.qwanapp.activity.message.PayFailureActivity;
import com.example.qwanapp.activity.message.PaySuccessActivity;
import com.example.qwanapp.core.GlideCircleTransform;
import com.example.qwanapp.model.CouponReserveModel;
import com.example.qwanapp.model.CreateOrderModel;
import com.example.qwanapp.pb.ContainsEmojiEditText;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.VerifyUtil;
import com.example.qwanapp.protocol.COUPON;
import com.example.qwanapp.view.RoundImageView;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;
import com.braneza.BeeFramework.view.WebImageView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every clickable view here and as the response listener for both
 * models, so all server replies arrive in the single OnMessageResponse.
 */
public class ReserveSpecialBActivity extends BaseActivity implements
		OnClickListener, BusinessResponse {
	private LinearLayout reserve_layout;
	private WebImageView reserve_img;// 图片
	private TextView reserve_name;// 微店名称
	private RoundImageView reserve_head;// 头像
	private TextView reserve_title;// 标题;
	private TextView reserve_date;// 日期;
	private TextView reserve_people;// 出行人数;
	private ContainsEmojiEditText reserve_linkname,reserve_remark;// 联系人姓名
	private EditText reserve_phone;// 联系电话
	private TextView reserve_meettime;// 集合时间
	private LinearLayout reserve_address_layout,reserve_detailaddress_layout;// 集合地点区域
	private TextView reserve_address,reserve_detailaddress;// 地点;
	private View reserve_detailaddress_line;
	private TextView reserve_servicetime,reserve_servicemoney;// 服务费用;
	private LinearLayout reserve_other_layout;
	private TextView reserve_allmoney,reserve_paymoney;// 总计价格
	private TextView reserve_unsubscribe;// 退订规则
	private TextView reserve_buy;// 购买

	private LinearLayout reserve_totalmoney_layout,reserve_couponlayout,reserve_couponmoney_layout;
	private TextView reserve_coupon,reserve_couponmoney,coupon_bottom;

	private ImageView reserve_insurance_explain;//保险说明
	private CheckBox reserve_insurance_cb;//保险
	private TextView reserve_insurance_num;//保险数
	
	/**
	 * shared1 ("pay_token") is where the WeChat result errCode is read after returning from
	 * WeChat; shared ("oauth_token") supplies the logged-in account and real name used as default
	 * contact details.
	 */
	private SharedPreferences shared,shared1;
	/**
	 * The initial "" values are replaced in init by getStringExtra, which returns null for any
	 * extra the caller did not put.
	 */
	private String from = "", orderId = "", ticketId = "",allowancePrice="",serviceId = "", serviceName = "", cover = "",chargeLogo, localId = "",
			localName = "", localIcon = "", servicePrice = "", ruleContent = "", phone, realName, bookDate = "", startTime, serviceDuration;
	private String serviceTarget = "", bookingAreaId = "", bookingAreaName = "", sayContent, detailaddress;
	/**
	 * Adult and child counts from the "cr" and "et" extras, defaulting to 0; their sum is the
	 * insurance count and the per-person multiplier for "p" pricing.
	 */
	private int cr = 0, et = 0;
	/**
	 * Hour column of the meeting-time picker, "0" to "23" without padding; one3_list is the minute
	 * column, "00" to "59" zero-padded.
	 */
	ArrayList<String> one2_list = new ArrayList<String>();
	ArrayList<String> one3_list = new ArrayList<String>();
	private CreateOrderModel model;
	/**
	 * Base price before any coupon. It is computed once in init, and both createOrder and
	 * getValidCouponList send this undiscounted value; coupons only change the displayed pay
	 * amount.
	 */
	private double aMoney;
	/**
	 * "1" when the insurance checkbox is ticked at submit or save time, otherwise "0".
	 */
	private String isInsured="1";
	private CouponReserveModel couponReserveModel;
	/**
	 * Set true by the buy path and false by the save path, so that the CREATEORDER reply either
	 * opens the payment sheet or closes the screen.
	 */
	private boolean isPay=false;
	/**
	 * Formats amounts to two decimals with at least one integer digit, e.g. 550.5 becomes "550.50"
	 * and 0.3 becomes "0.30".
	 */
	DecimalFormat decimalFormat;

	private TextView top_view_title;
	private ImageView top_view_back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reserve_selection_c);
		init();
	}

	/**
	 * The order of steps matters: aMoney has to be computed before moneyData and
	 * getValidCouponList run near the end, because both read it.
	 */
	private void init() {
		decimalFormat=new DecimalFormat("###0.00");
		// Handle used to send the PayReq once the DOWECHATPAY reply arrives.
		msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		shared1 = getSharedPreferences("pay_token", 0);
		shared = getSharedPreferences("oauth_token", Context.MODE_PRIVATE);
		phone = shared.getString("account", "");
		realName = shared.getString("realName", "");
		Intent intent = getIntent();
		from = intent.getStringExtra("from");
		orderId = intent.getStringExtra("orderId");
		serviceId = intent.getStringExtra("serviceId");
		ticketId = intent.getStringExtra("ticketId");
		allowancePrice = intent.getStringExtra("allowancePrice");
		serviceName = intent.getStringExtra("serviceName");
		cover = intent.getStringExtra("cover");
		chargeLogo = intent.getStringExtra("chargeLogo");
		localId = intent.getStringExtra("localId");
		localName = intent.getStringExtra("localName");
		localIcon = intent.getStringExtra("localIcon");
		servicePrice = intent.getStringExtra("servicePrice");
		ruleContent = intent.getStringExtra("ruleContent");
		serviceCity = intent.getStringExtra("serviceCity");
		serviceCityDesc = intent.getStringExtra("serviceCityDesc");
		serviceDuration = intent.getStringExtra("serviceDuration");
		startTime = intent.getStringExtra("startTime");
		cr = intent.getIntExtra("cr", 0);
		et = intent.getIntExtra("et", 0);
		bookDate = intent.getStringExtra("bookDate");

		top_view_title=(TextView) findViewById(R.id.top_view_title);
		top_view_title.setText("确认订单");
		top_view_back=(ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);
		reserve_name = (TextView) findViewById(R.id.reserve_name);
		reserve_head = (RoundImageView) findViewById(R.id.reserve_head);
		reserve_layout = (LinearLayout) findViewById(R.id.reserve_layout);
		reserve_layout.setVisibility(View.VISIBLE);
		reserve_img = (WebImageView) findViewById(R.id.reserve_img);
		reserve_title = (TextView) findViewById(R.id.reserve_title);
		reserve_date = (TextView) findViewById(R.id.reserve_date);
		reserve_people = (TextView) findViewById(R.id.reserve_people);
		reserve_linkname = (ContainsEmojiEditText) findViewById(R.id.reserve_linkname);
		reserve_phone = (EditText) findViewById(R.id.reserve_phone);
		reserve_meettime = (TextView) findViewById(R.id.reserve_meettime);
		reserve_address_layout = (LinearLayout) findViewById(R.id.reserve_address_layout);
		reserve_address = (TextView) findViewById(R.id.reserve_address);
		reserve_detailaddress_layout = (LinearLayout) findViewById(R.id.reserve_detailaddress_layout);
		reserve_detailaddress = (TextView) findViewById(R.id.reserve_detailaddress);
		reserve_detailaddress_line = findViewById(R.id.reserve_detailaddress_line);
		reserve_remark = (ContainsEmojiEditText) findViewById(R.id.reserve_remark);
		reserve_servicetime = (TextView) findViewById(R.id.reserve_servicetime);
		reserve_servicemoney = (TextView) findViewById(R.id.reserve_servicemoney);
		reserve_other_layout = (LinearLayout) findViewById(R.id.reserve_other_layout);
		reserve_other_layout.setVisibility(View.GONE);
		reserve_totalmoney_layout = (LinearLayout) findViewById(R.id.reserve_totalmoney_layout);
		reserve_totalmoney_layout.setVisibility(View.GONE);
		reserve_paymoney = (TextView) findViewById(R.id.reserve_paymoney);
		reserve_allmoney = (TextView) findViewById(R.id.reserve_allmoney);
		reserve_unsubscribe = (TextView) findViewById(R.id.reserve_unsubscribe);
		reserve_buy = (TextView) findViewById(R.id.reserve_buy);

		reserve_address_layout.setOnClickListener(this);
		reserve_meettime.setOnClickListener(this);
		reserve_buy.setOnClickListener(this);
		
		reserve_couponlayout=(LinearLayout) findViewById(R.id.reserve_couponlayout);
		reserve_coupon=(TextView) findViewById(R.id.reserve_coupon);
		reserve_couponmoney_layout=(LinearLayout) findViewById(R.id.reserve_couponmoney_layout);
		reserve_couponmoney=(TextView) findViewById(R.id.reserve_couponmoney);
		coupon_bottom=(TextView) findViewById(R.id.coupon_bottom);
		reserve_couponlayout.setOnClickListener(this);
		
		reserve_insurance_cb=(CheckBox) findViewById(R.id.reserve_insurance_cb);
		reserve_insurance_num=(TextView) findViewById(R.id.reserve_insurance_num);
		reserve_insurance_explain=(ImageView) findViewById(R.id.reserve_insurance_explain);
		reserve_insurance_explain.setOnClickListener(this);
		// When reopened from order detail, the saved contact, address, area and message replace
		// the defaults. phone and realName are overwritten here before they are copied into the
		// fields below, and the detail-address row is shown because an address is already known.
		if ("orderdetail".equals(from)) {
			phone = intent.getStringExtra("mobile");
			detailaddress=intent.getStringExtra("address");
			bookingAreaId=intent.getStringExtra("bookingAreaId");
			bookingAreaName=intent.getStringExtra("bookingAreaName");
			realName=intent.getStringExtra("linkMan");
			sayContent=intent.getStringExtra("sayContent");
			reserve_remark.setText(sayContent);
			reserve_address.setText(serviceCityDesc + " " + bookingAreaName);
			reserve_detailaddress.setText(detailaddress);
			reserve_detailaddress_layout.setVisibility(View.VISIBLE);
			reserve_detailaddress_line.setVisibility(View.VISIBLE);			
		}
		reserve_name.setText(localName + " 即将为您服务");
		if (!TextUtils.isEmpty(localIcon)) {
			Glide.with(this).load(localIcon)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.transform(new GlideCircleTransform(this, 2, getResources().getColor(R.color.white)))
					.into(reserve_head);
		}
		Glide.with(this).load(cover).diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.default_image_c)
				.into(reserve_img);
		reserve_title.setText(serviceName);
		reserve_date.setText(bookDate);
		// With cr=2 and et=1 this gives "成人2 儿童1" and an insurance count of "×3".
		serviceTarget = "成人" + cr + " 儿童" + et;
		reserve_insurance_num.setText("×"+(cr+et));
		reserve_people.setText(serviceTarget);
		reserve_meettime.setHint(startTime+"(建议按服务时间进行)");
		reserve_linkname.setText(realName);
		reserve_phone.setText(phone);

		// "t" charges servicePrice once per entry in the list that VerifyUtil.stringToList gives
		// for bookDate; "p" also multiplies by the number of people. For example, "p" with price
		// "100", cr=2, et=1 and two dates gives 3 × 100 × 2 = 600.0. Any other chargeLogo leaves
		// aMoney at 0.
		if ("t".equals(chargeLogo)) {
			reserve_servicetime.setText("服务费用(" + serviceDuration +"小时)");
			aMoney = Double.valueOf(servicePrice)
					* VerifyUtil.stringToList(bookDate).size();
		} else if ("p".equals(chargeLogo)) {
			reserve_servicetime.setText("服务费用("+(cr+et)+"人)");
			aMoney = (cr+et) * Double.valueOf(servicePrice)
					* VerifyUtil.stringToList(bookDate).size();
		}
		// The raw double is shown here, e.g. "¥600.0"; moneyData later reformats the pay and total
		// fields with two decimals.
		reserve_servicemoney.setText("¥" + aMoney);
		reserve_paymoney.setText("¥" + aMoney);
		reserve_allmoney.setText("¥" + aMoney);
		
		if (!TextUtils.isEmpty(ruleContent))
			reserve_unsubscribe.setText(VerifyUtil
					.stringToListToString(ruleContent));
		
		// Fill the picker columns: hours 0–23, then minutes padded to two digits so a selection
		// reads like "9:05".
		for (int i = 0; i <= 23; i++) {
			one2_list.add("" + i);
		}
		for (int i = 0; i <= 59; i++) {
			if (i < 10)
				one3_list.add("0" + i);
			else
				one3_list.add("" + i);
		}
		// On confirm, startTime becomes hour + ":" + minute (indexes 9 and 5 give "9:05"), and the
		// text colour changes from the hint styling to normal text.
		pvOptionsOne = new OptionsPickerBuilder(this,
				new OnOptionsSelectListener() {
					@Override
					public void onOptionsSelect(int options1, int option2,
							int options3, View v) {
						startTime = one2_list.get(options1) + ":"
								+ one3_list.get(option2);
						// 返回的分别是三个级别的选中位置
						reserve_meettime.setTextColor(getResources().getColor(
								R.color.color_gray_3));
						reserve_meettime.setText(startTime);
					}
				}).setTitleText("选择集合时间").setContentTextSize(18)
				.setDividerColor(ReserveSpecialBActivity.this.getResources().getColor(R.color.color_line))
				.setBgColor(Color.WHITE)// 底部背景颜色
				.setTitleBgColor(Color.WHITE)// 顶部背景颜色
				.setCancelColor(getResources().getColor(R.color.color_gray_6)) // 取消按钮颜色
				.setSubmitColor(Color.RED) // 确定按钮文字颜色
				.setCyclic(false, false, false).build();
		// Passing null as the third list gives a two-column picker; preselecting indexes 9 and 0
		// opens it at 9:00.
		pvOptionsOne.setNPicker(one2_list, one3_list, null);
		pvOptionsOne.setSelectOptions(9, 0);

		// Both models report to this activity, and OnMessageResponse tells the replies apart by
		// URL suffix.
		model = new CreateOrderModel(this);
		model.addResponseListener(this);
		
		couponReserveModel = new CouponReserveModel(ReserveSpecialBActivity.this);
		couponReserveModel.addResponseListener(this);
		// A coupon passed in by the caller is applied as a fixed amount. Because ticketId is then
		// non-empty, the VALIDCOUPON reply will not auto-pick another coupon.
		if (!TextUtils.isEmpty(ticketId)) {
			reserve_coupon.setText(allowancePrice+"元");
			reserve_couponmoney.setText("-¥" + allowancePrice);
			coupon_bottom.setText("优惠券已减"+allowancePrice+"元");
			double saleMoney=Double.valueOf(allowancePrice);
			moneyData(saleMoney, 0);
			reserve_couponmoney_layout.setVisibility(View.VISIBLE);
			coupon_bottom.setVisibility(View.VISIBLE);
		}
		// The coupon query sends the undiscounted aMoney as text, e.g. "600.0", together with the
		// orderId extra.
		couponReserveModel.getValidCouponList(serviceId, aMoney+"", orderId);
	}
	
	/**
	 * Sets the pay and total fields together. A non-zero discount is a fraction of aMoney (0.8 of
	 * 600 shows "¥480.00"); otherwise saleMoney is subtracted (600 − 50 shows "¥550.00").
	 * moneyData(0, 0) restores the full price.
	 */
	private void moneyData(double saleMoney,double discount) {
		if (discount!=0) {
			reserve_paymoney.setText("¥" + decimalFormat.format((discount * aMoney)));
			reserve_allmoney.setText("¥" +  decimalFormat.format((discount * aMoney)));
		}else {
			reserve_paymoney.setText("¥" +  decimalFormat.format((aMoney - saleMoney)));
			reserve_allmoney.setText("¥" +  decimalFormat.format((aMoney - saleMoney)));
		}
	}

	/**
	 * Set when the WeChat request is sent, so the next onResume knows to check the stored result;
	 * errCode holds that result.
	 */
	private boolean isWechatPay = false;
	private String errCode;

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared first so later resumes do not check again. errCode "0" is confirmed
		// with the server through payStatus, any other non-empty code goes to the failure screen,
		// and an empty code does nothing.
		if (isWechatPay) {
			isWechatPay = false;
			errCode = shared1.getString("errCode", "");
			if (!TextUtils.isEmpty(errCode)) {
				if ("0".equals(errCode))
					model.payStatus("1", model.wechatDetail.outTradeNo);
				else
					payFailureResult();
			}
		}
	}

	/**
	 * Both models' res_code fields are checked on every reply, whichever model sent it; each
	 * branch acts only when its model reports "1" and the URL suffix matches.
	 */
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		if (model.responsePublic.res_code.equals("1")) {
			// After createOrder succeeds, the buy path (isPay true) shows the payment sheet and
			// the save path closes the screen.
			if (url.endsWith(ProtocolConst.CREATEORDER)) {
				if (isPay) {
					zhifuDialog();
				} else {
					finish();
					overridePendingTransition(R.anim.change_in,R.anim.change_out);
				}
			}
			// A successful balance payment needs no further check and goes straight to the success
			// screen.
			if (url.endsWith(ProtocolConst.DOACCOUNTPAY)) {
				paySuccessResult();
			}

			// Copies the server-prepared payment fields into a PayReq for the WeChat SDK.
			// isWechatPay is set before sending so that onResume reads the result when the user
			// comes back.
			if (url.endsWith(ProtocolConst.DOWECHATPAY)) {
				isWechatPay = true;
				PayReq request = new PayReq();
				request.appId = model.wechatDetail.appid;// 应用APPID
				request.partnerId = model.wechatDetail.partnerid;// 商户号
				request.prepayId = model.wechatDetail.prepayid;// 预支付订单号
				request.nonceStr = model.wechatDetail.nonceStr;// 随机字符串
				request.timeStamp = model.wechatDetail.timestamp;// 时间戳
				request.packageValue = model.wechatDetail.packageValue;
				request.sign = model.wechatDetail.sign;
				msgApi.sendReq(request);
			}

			// Only trade_state "SUCCESS" counts as paid; every other state goes to the failure
			// screen.
			if (url.endsWith(ProtocolConst.PAYSTATUS)) {
				if ("SUCCESS".equals(model.payStatus.trade_state))
					paySuccessResult();
				else
					payFailureResult();
			}
		}
		
		if (couponReserveModel.responsePublic.res_code.equals("1")) {
			if (url.endsWith(ProtocolConst.VALIDCOUPON)) {
				// Auto-picks the first valid coupon only when none is chosen yet. Type "1"
				// subtracts couponPrice. Type "2" is a discount fraction shown as ten times its
				// value, so 0.85 appears as "8.5折", and with aMoney 600 the saving shown is (1 −
				// 0.85) × 600 = "90.00". An empty list shows the no-coupon state.
				if (TextUtils.isEmpty(ticketId)) {
					if (couponReserveModel.couponList.size()>0) {
						COUPON coupon=couponReserveModel.couponList.get(0);
						double saleMoney=0,discount=0;
						ticketId=coupon.ticketId;
						if ("1".equals(coupon.couponType)) {
							reserve_coupon.setText(coupon.couponPrice+"元");
							reserve_couponmoney.setText("-¥" + coupon.couponPrice);
							coupon_bottom.setText("优惠券已减"+coupon.couponPrice+"元");
							saleMoney=Double.valueOf(coupon.couponPrice);
						}else if ("2".equals(coupon.couponType)) {
							reserve_coupon.setText(10*Double.valueOf(coupon.couponDiscount)+"折");
							discount=Double.valueOf(coupon.couponDiscount);
							reserve_couponmoney.setText("-¥" + decimalFormat.format(((1-discount) * aMoney)));
							coupon_bottom.setText("优惠券已减"+decimalFormat.format(((1-discount) * aMoney))+"元");
						}
						moneyData(saleMoney, discount);
						reserve_couponmoney_layout.setVisibility(View.VISIBLE);
						coupon_bottom.setVisibility(View.VISIBLE);
					}else {
						reserve_coupon.setText("不使用优惠券");
						reserve_couponmoney_layout.setVisibility(View.GONE);
						coupon_bottom.setVisibility(View.GONE);
					}
				}
			}
		}

	}

	/**
	 * Built in init. onKeyDown closes it before anything else when it is showing. serviceCity and
	 * serviceCityDesc come from the Intent and are forwarded to the address screen.
	 */
	OptionsPickerView pvOptionsOne;
	private String serviceCity,serviceCityDesc;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the insurance explanation page, built from the server_url string resource plus a
		// fixed path, in the in-app web view.
		case R.id.reserve_insurance_explain:
			CloseKeyBoard();
			Intent intent1 = new Intent(this, UrlWebActivity.class);
			intent1.putExtra("weburl", getString(R.string.server_url) + "qwms/static/html/insuredInstruction.html");
			intent1.putExtra("webtitle", "趣玩免费送保险说明");
			startActivity(intent1);
			overridePendingTransition(R.anim.change_in,R.anim.change_out);			
			break;
		case R.id.top_view_back:
			CloseKeyBoard();
			finishDialog();
			break;
		// Reads every field, then validates in order: name, phone, meeting time, address (both the
		// detail text and bookingAreaId), and message. The first empty one shows a centred toast
		// and stops. The meeting time comes from the view's text, not its hint, so it stays empty
		// until the picker sets it.
		case R.id.reserve_buy:
			CloseKeyBoard();
			realName = reserve_linkname.getText().toString().trim();
			phone = reserve_phone.getText().toString().trim();
			detailaddress = reserve_detailaddress.getText().toString().trim();
			sayContent=reserve_remark.getText().toString().trim();
			startTime=reserve_meettime.getText().toString().trim();
			
			if (reserve_insurance_cb.isChecked()) {
				isInsured="1";
			}else {
				isInsured="0";
			}

			if (TextUtils.isEmpty(realName)) {
				ToastView toast = new ToastView(this, "请输入联系人姓名");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			}
			if (TextUtils.isEmpty(phone)) {
				ToastView toast = new ToastView(this, "请输入联系电话");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			}
			if (TextUtils.isEmpty(startTime)) {
				ToastView toast = new ToastView(this, "请选择集合时间");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			}
			if (TextUtils.isEmpty(detailaddress) || TextUtils.isEmpty(bookingAreaId)) {
				ToastView toast = new ToastView(this, "请选择集合地点");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			}
			if (TextUtils.isEmpty(sayContent)) {
				ToastView toast = new ToastView(this, "请输入留言内容");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			}
			// The order is sent with the undiscounted aMoney and the chosen ticketId; isPay makes
			// the CREATEORDER reply open the payment sheet.
			isPay=true;
			model.createOrder(orderId, localId, ticketId, serviceId, phone, bookDate,
					startTime, serviceDuration, serviceTarget, bookingAreaId,
					sayContent, aMoney+"", detailaddress,  realName,isInsured);
			break;

		case R.id.reserve_meettime:
			CloseKeyBoard();
			pvOptionsOne.show();
			break;
		// The current area and address are passed so the address screen can start from them; its
		// result returns under request code 100.
		case R.id.reserve_address_layout:
			CloseKeyBoard();
			Intent intent = new Intent(ReserveSpecialBActivity.this,ReserveAddressActivity.class);
			intent.putExtra("serviceCity", serviceCity);
			intent.putExtra("serviceCityDesc", serviceCityDesc);
			intent.putExtra("bookingAreaId", bookingAreaId);
			intent.putExtra("bookingAreaName", bookingAreaName);
			intent.putExtra("detailaddress", detailaddress);
			startActivityForResult(intent, 100);
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			break;
		// The already loaded coupon list and the current ticketId are passed to the coupon screen;
		// the choice returns under request code 200.
		case R.id.reserve_couponlayout:
			CloseKeyBoard();
			Intent couponintent = new Intent(ReserveSpecialBActivity.this,CouponReserveActivity.class);
			couponintent.putExtra("ticketId", ticketId);
			couponintent.putExtra("couponList", couponReserveModel.couponList);
			startActivityForResult(couponintent, 200);
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			break;
		default:
			break;
		}
	}

	/**
	 * Only resultCode 2 is handled, and data is then read without a null check. Request 100
	 * updates the meeting place. Request 200 applies the chosen coupon the same way the
	 * VALIDCOUPON branch does, and an empty ticketId restores the full price.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode==2) {
			if (requestCode==100) {
				detailaddress=data.getStringExtra("detailaddress");
				bookingAreaId=data.getStringExtra("bookingAreaId");
				bookingAreaName=data.getStringExtra("bookingAreaName");
				reserve_detailaddress_layout.setVisibility(View.VISIBLE);
				reserve_detailaddress_line.setVisibility(View.VISIBLE);
				reserve_address.setText(serviceCityDesc + " " + bookingAreaName);
				reserve_detailaddress.setText(detailaddress);
			}else if (requestCode==200) {
				ticketId=data.getStringExtra("ticketId");
				String couponType=data.getStringExtra("couponType");
				String couponPrice=data.getStringExtra("couponPrice");
				String couponDiscount=data.getStringExtra("couponDiscount");
				if (TextUtils.isEmpty(ticketId)) {
					moneyData(0, 0);
					reserve_couponmoney_layout.setVisibility(View.GONE);
					coupon_bottom.setVisibility(View.GONE);
					reserve_coupon.setText("不使用优惠券");
				} else {
					reserve_couponmoney_layout.setVisibility(View.VISIBLE);
					coupon_bottom.setVisibility(View.VISIBLE);
					if ("1".equals(couponType)) {
						moneyData(Double.valueOf(couponPrice), 0);
						reserve_coupon.setText(couponPrice+"元");
						reserve_couponmoney.setText("-¥" + couponPrice);
						coupon_bottom.setText("优惠券已减"+couponPrice+"元");
					}else if ("2".equals(couponType)){
						moneyData(0, Double.valueOf(couponDiscount));
						reserve_coupon.setText(10*Double.valueOf(couponDiscount)+"折");
						reserve_couponmoney.setText("-¥" + decimalFormat.format(((1-Double.valueOf(couponDiscount)) * aMoney)));
						coupon_bottom.setText("优惠券已减"+decimalFormat.format(((1-Double.valueOf(couponDiscount)) * aMoney))+"元");
					}
				}
			}
		}
	}

	/**
	 * isDismiss true means a dismissal of zfDialog counts as the user giving up and opens the
	 * failure screen. The balance and WeChat buttons clear it before dismissing, so starting a
	 * payment does not trigger that.
	 */
	AlertDialog zfDialog;
	boolean isDismiss=true;
	IWXAPI msgApi;

	/**
	 * Shows a full-width payment sheet at the bottom of the screen using the dialog_zhifu layout.
	 * Clearing FLAG_ALT_FOCUSABLE_IM lets the dialog window take input-method focus. The icon,
	 * amount and balance shown come from model.orderdetail, which is filled by the createOrder
	 * reply.
	 */
	public void zhifuDialog() {
		isDismiss=true;
		zfDialog = new AlertDialog.Builder(this).create();
		zfDialog.show();
		Window window = zfDialog.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = LayoutParams.MATCH_PARENT;
		lp.height = LayoutParams.WRAP_CONTENT;
		lp.alpha = 1.0f; // 透明度
		lp.dimAmount = 0.8f; // 黑暗度
		window.setAttributes(lp);
		window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_zhifu, null);
		window.setContentView(view);
		
		RoundImageView zhifu_img = (RoundImageView) view.findViewById(R.id.zhifu_img);
		Glide.with(this)
				.load(model.orderdetail.localInfo.icon)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.transform(new GlideCircleTransform(this))
				.into(zhifu_img);
		TextView zhifu_money = (TextView) view.findViewById(R.id.zhifu_money);
		zhifu_money
				.setText("¥" + model.orderdetail.totalPrice);

		
		LinearLayout zhifu_balance = (LinearLayout) view.findViewById(R.id.zhifu_balance);
		zhifu_balance.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isDismiss=false;
				zfDialog.dismiss();
				// Its DOACCOUNTPAY reply leads straight to paySuccessResult.
				model.balancePay(model.orderdetail.orderId);
			}
		});
		TextView zhifu_usermoney = (TextView) view.findViewById(R.id.zhifu_usermoney);
		zhifu_usermoney.setText("(余额"
				+ model.orderdetail.userInfo.balance + "元)");
		
		TextView zhifu_weixin = (TextView) view.findViewById(R.id.zhifu_weixin);
		zhifu_weixin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isDismiss=false;
				zfDialog.dismiss();
				// The empty third argument is passed as is; the DOWECHATPAY reply then opens
				// WeChat.
				model.wechatPay(model.orderdetail.orderId,
						model.orderdetail.orderNo, "");
			}
		});
		TextView zhifu_cancel = (TextView) view.findViewById(R.id.zhifu_cancel);
		zhifu_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				zfDialog.dismiss();
			}
		});
		
		// Cancel and the back key reach this listener with isDismiss still true, so both end on
		// the failure screen. Touching outside the sheet does not dismiss it.
		zfDialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (isDismiss) {
					payFailureResult();
				}
			}
		});
		zfDialog.setCanceledOnTouchOutside(false);
	}

	AlertDialog pubDialog;

	/**
	 * Asks whether to keep the order. The button with id yes is labelled "取消" and closes the
	 * screen without saving; the button with id no is labelled "保存" and saves through
	 * finishActivity.
	 */
	public void finishDialog() {
		pubDialog = new AlertDialog.Builder(this).create();
		pubDialog.show();
		Window window = pubDialog.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = LayoutParams.MATCH_PARENT;
		lp.height = LayoutParams.WRAP_CONTENT;
		lp.alpha = 1.0f; // 透明度
		lp.dimAmount = 0.8f; // 黑暗度
		window.setAttributes(lp);
		window.setGravity(Gravity.CENTER); // 此处可以设置dialog显示的位置
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_layout, null);
		window.setContentView(view);
		TextView dialog_title = (TextView) view.findViewById(R.id.dialog_title);
		TextView dialog_message=(TextView) view.findViewById(R.id.dialog_message);
		TextView yes = (TextView) view.findViewById(R.id.yes);
		TextView no = (TextView) view.findViewById(R.id.no);

		dialog_title.setText("提示");
		dialog_message.setText("是否保存订单信息");
		yes.setText("取消");
		no.setText("保存");

		yes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pubDialog.dismiss();
				finish();
				overridePendingTransition(R.anim.change_in,R.anim.change_out);
			}
		});

		no.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pubDialog.dismiss();
				finishActivity();
			}
		});
		pubDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Saves the order as it stands, without the field checks of the buy path. The meeting time
	 * replaces startTime only when one was picked; otherwise the startTime from the Intent is
	 * sent. isPay false makes the CREATEORDER reply close the screen.
	 */
	public void finishActivity() {
		CloseKeyBoard();
		realName = reserve_linkname.getText().toString().trim();
		phone = reserve_phone.getText().toString().trim();
		detailaddress = reserve_detailaddress.getText().toString().trim();
		sayContent=reserve_remark.getText().toString().trim();
		if (!TextUtils.isEmpty(reserve_meettime.getText().toString().trim())) {
			startTime=reserve_meettime.getText().toString().trim();
		}
		if (reserve_insurance_cb.isChecked()) {
			isInsured="1";
		}else {
			isInsured="0";
		}
		isPay=false;
		model.createOrder(orderId, localId, ticketId, serviceId, phone, bookDate,
				startTime, serviceDuration, serviceTarget, bookingAreaId,
				sayContent, aMoney+"", detailaddress,  realName, isInsured);
	}

	/**
	 * Closes this screen and opens the success screen with order, guide and user details from
	 * model.orderdetail plus the typed message.
	 */
	private void paySuccessResult(){
		finish();
		Intent intent=new Intent(this,PaySuccessActivity.class);
		intent.putExtra("orderId", model.orderdetail.orderId);
		intent.putExtra("orderNo", model.orderdetail.orderNo);
		intent.putExtra("localId", model.orderdetail.localInfo.userId);
		intent.putExtra("localIcon", model.orderdetail.localInfo.icon);
		intent.putExtra("localNickname", model.orderdetail.localInfo.nickName);
		intent.putExtra("content", sayContent);
		intent.putExtra("userId", model.orderdetail.userInfo.userId);
		intent.putExtra("userIcon", model.orderdetail.userInfo.icon);
		intent.putExtra("userNickname", model.orderdetail.userInfo.nickName);
		intent.putExtra("serviceType", model.orderdetail.serviceType);
		startActivity(intent);
		overridePendingTransition(R.anim.change_in,R.anim.change_out);
	}
	
	/**
	 * Besides the model.orderdetail details, passes the form values, the user balance and the
	 * undiscounted aMoney. The same detailaddress value is sent for both "address" and
	 * "address_detail".
	 */
	private void payFailureResult(){
		finish();
		Intent intent=new Intent(this,PayFailureActivity.class);
		intent.putExtra("orderId", model.orderdetail.orderId);
		intent.putExtra("orderNo", model.orderdetail.orderNo);
		intent.putExtra("localId", model.orderdetail.localInfo.userId);
		intent.putExtra("localIcon", model.orderdetail.localInfo.icon);
		intent.putExtra("localNickname", model.orderdetail.localInfo.nickName);
		intent.putExtra("content", sayContent);
		intent.putExtra("userId", model.orderdetail.userInfo.userId);
		intent.putExtra("userIcon", model.orderdetail.userInfo.icon);
		intent.putExtra("userNickname", model.orderdetail.userInfo.nickName);
		intent.putExtra("serviceId", serviceId);
		intent.putExtra("serviceName", serviceName);
		intent.putExtra("serviceMoney", servicePrice+"元/小时");
		intent.putExtra("bookingDate", bookDate);
		intent.putExtra("phone", phone);
		intent.putExtra("address", detailaddress);
		intent.putExtra("address_detail", detailaddress);
		intent.putExtra("duration", serviceDuration);
		intent.putExtra("balance", model.orderdetail.userInfo.balance);
		intent.putExtra("totalMoney", aMoney);
		startActivity(intent);
		overridePendingTransition(R.anim.change_in,R.anim.change_out);
	}
	
	/**
	 * The back key hides the keyboard, then closes the time picker if it is open or else asks
	 * about saving; returning true stops the default finish.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CloseKeyBoard();
			if (pvOptionsOne.isShowing()) {
				pvOptionsOne.dismiss();
			}else {
				finishDialog();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Clears focus only from the contact-name field. The window token of that field is enough to
	 * hide the keyboard for any field in the same window.
	 */
	public void CloseKeyBoard() {
		reserve_linkname.clearFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(reserve_linkname.getWindowToken(), 0);
	}
}
