/*
 * Runs the order confirmation screen for booking a service: init() reads the booking from the
 * intent, chooses one of three branches by the "from" extra, fills the views, computes allMoney,
 * and either shows an existing coupon or asks CouponReserveModel for valid coupons. Tapping the
 * buy button validates the form and sends createOrder with isPay set to true; the CREATEORDER
 * response then opens the payment sheet, which pays by balance or by WeChat. A WeChat result comes
 * back through the "pay_token" preferences read in onResume, and the server's PAYSTATUS answer
 * decides between the success and failure pages. Leaving by back asks whether to save; saving
 * sends createOrder with isPay false, and that response just closes the screen. Both models report
 * to the one OnMessageResponse, which routes by URL suffix.
 */
package com.example.qwanapp.activity.reserve;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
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
import com.example.qwanapp.protocol.CHOOSELOCALDETAIL;
import com.example.qwanapp.protocol.COUPON;
import com.example.qwanapp.protocol.LOCALSELECTION;
import com.example.qwanapp.protocol.ORDERDETAIL;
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

// 预约选服务活动页-直接购买
// 带车状态，带车图显示，时间报价，是否保险
public class ReserveSelectionCActivity extends BaseActivity implements OnClickListener, BusinessResponse {
	private RoundImageView reserve_selection_head; // 头像
	private LinearLayout reserve_selection_layout;
	private WebImageView reserve_selection_img; // 头图
	private TextView reserve_selection_name, reserve_selection_title,reserve_selection_date,reserve_selection_people, reserve_selection_car; // 陪我昵称，服务标题，详情日期，同行人，带车
	private LinearLayout reserve_selection_car_layout;
	private ContainsEmojiEditText reserve_selection_linkname; // 联系人姓名
	private EditText reserve_selection_phone; // 联系电话
	private TextView reserve_selection_meettime; // 集合时间
	private ContainsEmojiEditText reserve_selection_remark; // 留言
	private TextView reserve_selection_servicetime, reserve_selection_servicemoney; //服务费用
	private LinearLayout reserve_selection_other_layout;
	private TextView reserve_selection_other, reserve_selection_otherdetail ,reserve_selection_othermoney; //其他费用
	private TextView reserve_selection_totalmoney, reserve_selection_paymoney, reserve_selection_allmoney; //服务总额，需付款，总付款
	private TextView reserve_selection_buy; //去支付
	private LinearLayout reserve_address_layout, reserve_detailaddress_layout, reserve_couponlayout, reserve_couponmoney_layout;
	private View reserve_detailaddress_line;
	private TextView reserve_selection_address, reserve_detailaddress, reserve_coupon, reserve_couponmoney, coupon_bottom; //集合地点, 详细地址, 优惠券
	private CheckBox reserve_insurance_cb; // 服务保险单勾选
	private TextView reserve_insurance_num; //购买份数
	private ImageView reserve_insurance_explain; //勾选说明

	/**
	 * Sends createOrder, balancePay, wechatPay and payStatus; after the CREATEORDER response its
	 * orderdetail feeds the payment sheet and both result pages, so those must not run before an
	 * order exists.
	 */
	private CreateOrderModel model;
	private CouponReserveModel couponReserveModel; //优惠券
	/**
	 * These strings become the createOrder arguments. bookingAreaId and bookingAreaName start as
	 * "" so the meeting-place check fails until a district is chosen or the order detail supplies
	 * one; isInsured is overwritten from the checkbox on every submit or save.
	 */
	private String bookingDate, bookingAreaId = "", bookingAreaName = "", startTime, saveStartTime, sayContent, duration, serviceTarget, mobile, address, linkMan, 
	serviceId, totalPrice, isInsured = "1", serviceCity, serviceCityDesc, serviceName, orderId, localId;
	/**
	 * An empty ticketId means no coupon; if it is non-empty when init() ends, the coupon query is
	 * skipped and allowancePrice is deducted directly.
	 */
	private String ticketId = "", allowancePrice = ""; //优惠券券号，优惠金额
	/**
	 * Chooses the init() branch: "localdetail", "localchoose" or "OrderDetailActivity"; any other
	 * value fills none of the booking fields.
	 */
	private String from;
	/**
	 * Both default to 0 when the intent lacks them; their sum sets the insurance count and
	 * multiplies every per-person price.
	 */
	private int cr, et;
	/**
	 * Last WeChat result read from the "pay_token" preferences; "0" is success, any other
	 * non-empty value is failure.
	 */
	private String errCode;
	
	/**
	 * Only the object matching "from" is replaced with the intent's extra; the other two stay as
	 * empty instances.
	 */
	private LOCALSELECTION localselection = new LOCALSELECTION(); //选服务进入
	private CHOOSELOCALDETAIL chooselocaldetail = new CHOOSELOCALDETAIL(); //选陪我进入
	private ORDERDETAIL orderdetail = new ORDERDETAIL(); //订单详情进入
	/**
	 * allMoney = serviceMoney + otherMoney, set once in init(); coupons never change it, they only
	 * change the two pay labels through moneyData().
	 */
	private double serviceMoney = 0, otherMoney = 0, allMoney = 0;//服务金额、其他金额、总金额
	/**
	 * "###0.00" always prints two decimals and no grouping, e.g. 1234.5 gives "1234.50" and 0
	 * gives "0.00".
	 */
	DecimalFormat decimalFormat;
	
	private TextView top_view_title;
	private ImageView top_view_back;
	
	/**
	 * Picker columns: hours "0" to "23" without padding, and minutes "00" to "59" padded, so a
	 * list index equals the value it shows.
	 */
	ArrayList<String> one2_list = new ArrayList<>();
	ArrayList<String> one3_list = new ArrayList<>();
	OptionsPickerView pvOptionsOne;
	
	/**
	 * WeChat SDK handle that sends the PayReq built from the server's payment details.
	 */
	IWXAPI msgApi;
	/**
	 * Both dialogs are created anew each time they are shown; the fields only let their click
	 * listeners dismiss them.
	 */
	AlertDialog zfDialog, pubDialog;
	private SharedPreferences shared1;
	/**
	 * Decides what a successful CREATEORDER response does: true opens the payment sheet, false
	 * closes the screen after a save.
	 */
	private boolean isPay = false;
	private boolean isDismiss = true; //为true时支付弹窗关闭即视为支付失败；点击支付选项时置为false
	/**
	 * Set just before the PayReq is sent so that returning to this screen reads the result;
	 * onResume clears it first so later resumes don't check again.
	 */
	private boolean isWechatPay = false; //是否是微信支付

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be inflated before init(), because init() looks up every view with
		// findViewById.
		setContentView(R.layout.activity_reserve_selection_c);
		init();
	}

	/**
	 * Sets up the UI and the booking data once; every later step reads the fields filled here.
	 */
	private void init() {
		decimalFormat = new DecimalFormat("###0.00");
		msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		// Mode 0 is MODE_PRIVATE; only the "errCode" key of these preferences is read, in
		// onResume.
		shared1 = getSharedPreferences("pay_token", 0);
		Intent intent = getIntent();
		// For an order opened from the order detail page this is overwritten with that order's
		// bookingDate.
		bookingDate = intent.getStringExtra("bookDate");
		from = intent.getStringExtra("from");
		// Passed unchanged to getValidCouponList and createOrder; it is null when the intent lacks
		// it.
		orderId = intent.getStringExtra("orderId");
		cr = intent.getIntExtra("cr", 0);
		et = intent.getIntExtra("et", 0);
		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_title.setText("确认订单");
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);
		reserve_selection_name = (TextView) findViewById(R.id.reserve_name);
		reserve_selection_head = (RoundImageView) findViewById(R.id.reserve_head);
		reserve_selection_layout = (LinearLayout) findViewById(R.id.reserve_layout);
		reserve_selection_layout.setVisibility(View.VISIBLE); //默认有第一个view
		reserve_selection_img = (WebImageView) findViewById(R.id.reserve_img);
		reserve_selection_title = (TextView) findViewById(R.id.reserve_title);
		reserve_selection_date = (TextView) findViewById(R.id.reserve_date);
		reserve_selection_people = (TextView) findViewById(R.id.reserve_people);
		reserve_selection_car_layout = (LinearLayout) findViewById(R.id.reserve_car_layout);
		reserve_selection_car_layout.setVisibility(View.VISIBLE); //默认有第一个view
		reserve_selection_car = (TextView) findViewById(R.id.reserve_car);
		reserve_selection_linkname = (ContainsEmojiEditText) findViewById(R.id.reserve_linkname);
		reserve_selection_phone = (EditText) findViewById(R.id.reserve_phone);
		reserve_selection_meettime = (TextView) findViewById(R.id.reserve_meettime);
		reserve_address_layout = (LinearLayout) findViewById(R.id.reserve_address_layout);
		reserve_selection_address = (TextView) findViewById(R.id.reserve_address);
		reserve_detailaddress_layout = (LinearLayout) findViewById(R.id.reserve_detailaddress_layout);
		reserve_detailaddress = (TextView) findViewById(R.id.reserve_detailaddress);
		reserve_detailaddress_line = findViewById(R.id.reserve_detailaddress_line);
		reserve_selection_remark = (ContainsEmojiEditText) findViewById(R.id.reserve_remark);
		reserve_selection_servicetime = (TextView) findViewById(R.id.reserve_servicetime);
		reserve_selection_servicemoney = (TextView) findViewById(R.id.reserve_servicemoney);
		reserve_selection_other_layout = (LinearLayout) findViewById(R.id.reserve_other_layout);
		reserve_selection_other = (TextView) findViewById(R.id.reserve_other);
		reserve_selection_otherdetail = (TextView) findViewById(R.id.reserve_otherdetail);
		reserve_selection_othermoney = (TextView) findViewById(R.id.reserve_othermoney);
		reserve_selection_totalmoney = (TextView) findViewById(R.id.reserve_totalmoney);
		reserve_selection_paymoney = (TextView) findViewById(R.id.reserve_paymoney);
		reserve_selection_allmoney = (TextView) findViewById(R.id.reserve_allmoney);
		reserve_selection_buy = (TextView) findViewById(R.id.reserve_buy);
		// The coupon row and the insurance explanation icon get their listeners further down,
		// after their lookups.
		reserve_address_layout.setOnClickListener(this);
		reserve_selection_meettime.setOnClickListener(this);
		reserve_selection_buy.setOnClickListener(this);
		reserve_couponlayout = (LinearLayout) findViewById(R.id.reserve_couponlayout);
		reserve_coupon = (TextView) findViewById(R.id.reserve_coupon);
		reserve_couponmoney_layout = (LinearLayout) findViewById(R.id.reserve_couponmoney_layout);
		reserve_couponmoney = (TextView) findViewById(R.id.reserve_couponmoney);
		coupon_bottom = (TextView) findViewById(R.id.coupon_bottom);
		reserve_couponlayout.setOnClickListener(this);
		reserve_insurance_cb = (CheckBox) findViewById(R.id.reserve_insurance_cb);
		reserve_insurance_num = (TextView) findViewById(R.id.reserve_insurance_num);
		reserve_insurance_explain = (ImageView) findViewById(R.id.reserve_insurance_explain);
		reserve_insurance_explain.setOnClickListener(this);
		
		// Hour column: 24 entries, index 0 to 23.
		for (int i = 0; i <= 23; i++) {
			one2_list.add(i+"");
		}
		// Minute column: values below 10 get a leading zero, e.g. 5 becomes "05", so times read
		// "9:05".
		for (int i = 0; i <= 59; i++) {
			if (i < 10) {
				one3_list.add("0"+i);
			} else {
				one3_list.add(i+"");
			}
		}
		// Builds the time from the two chosen indexes, e.g. options1 9 and option2 30 give "9:30",
		// then switches the label from the hint colour to normal text; startTime stays null until
		// the user confirms here.
		pvOptionsOne = new OptionsPickerBuilder(ReserveSelectionCActivity.this, new OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int option2, int options3, View v) {
				startTime = one2_list.get(options1)+":"+one3_list.get(option2);
				reserve_selection_meettime.setTextColor(getResources().getColor(R.color.color_gray_3));
				reserve_selection_meettime.setText(startTime);
			}
		}).setTitleText("选择集合时间")
				.setContentTextSize(18)
				.setDividerColor(getResources().getColor(R.color.color_line))
				.setBgColor(0xFFFFFFFF)
				.setTitleBgColor(0xFFFFFFFF)
				.setCancelColor(getResources().getColor(R.color.color_gray_6))
				.setSubmitColor(0xFFFF0000)
				.setCyclic(false, false, false)
				.build();
		// With the third list null the picker shows only two columns, hour and minute.
		pvOptionsOne.setNPicker(one2_list,one3_list,null);
		// Only the starting position of the wheels, showing 9:00; it sets neither startTime nor
		// the label.
		pvOptionsOne.setSelectOptions(9, 0);
		// The three branches fill the same fields from different objects; within each, the person
		// count and charge type decide the prices.
		if ("localdetail".equals(from)) {
			localselection = (LOCALSELECTION) intent.getSerializableExtra("localselection");
			serviceName = localselection.name;
			localId = localselection.localUserId;
			serviceCity = localselection.serviceCity;
			serviceCityDesc = localselection.serviceCityDesc;
			serviceId = localselection.serviceId;
			duration = localselection.duration;
			// e.g. cr 2 and et 1 give "成人2 儿童1"; the same text is sent to the server as
			// serviceTarget.
			serviceTarget = "成人"+cr+" 儿童"+et;
			// One insurance copy per person, e.g. 2 + 1 shows "×3".
			reserve_insurance_num.setText("×"+(cr+et));
			reserve_selection_name.setText(localselection.nickName+" 即将为您服务");
			Glide.with(ReserveSelectionCActivity.this)
			.load(localselection.icon)
			.diskCacheStrategy(DiskCacheStrategy.ALL)
			.transform(new GlideCircleTransform(this, 2, this.getResources().getColor(R.color.white)))
			.into(reserve_selection_head);
			// Shows the first URL from the covers string; needs at least one entry, because get(0)
			// on an empty list throws.
			Glide.with(this)
			.load(VerifyUtil.stringToList(localselection.covers).get(0))
			.diskCacheStrategy(DiskCacheStrategy.ALL)
			.placeholder(R.drawable.default_image_c)
			.into(reserve_selection_img);
			reserve_selection_title.setText(serviceName);
			reserve_selection_date.setText(bookingDate);
			reserve_selection_people.setText(serviceTarget);
			// The car row appears only when carModel is set; it then joins model, level, load and
			// luggage space with commas.
			if (TextUtils.isEmpty(localselection.carModel)) {
				reserve_selection_car_layout.setVisibility(View.GONE); //无车状态
			} else {
				reserve_selection_car_layout.setVisibility(View.VISIBLE); //有车状态
				reserve_selection_car.setText(localselection.carModel+","+localselection.carLevel+",可载"+localselection.carLoad+","+localselection.luggageSpace);
			}
			reserve_selection_linkname.setText(localselection.userName);
			reserve_selection_phone.setText(localselection.userMobile);
			// Only shown as a hint: startTime stays empty, so paying still needs a time from the
			// picker, while a save falls back to saveStartTime.
			saveStartTime = localselection.startTime;
			reserve_selection_meettime.setTextColor(getResources().getColor(R.color.color_gray_9));
			reserve_selection_meettime.setHint(localselection.startTime+"(建议按路线时间进行)");
			// "t" charges the price once and "p" charges it per person; e.g. price "200" with 3
			// people gives 200.00 or 600.00. Any other value leaves serviceMoney at 0 and the
			// service price text unset.
			if ("t".equals(localselection.chargeLogo)) {
				reserve_selection_servicetime.setText("服务费用("+VerifyUtil.durationToDay(duration)+"天)"); //按时间收费=t
				serviceMoney = Double.valueOf(localselection.price);
				reserve_selection_servicemoney.setText("¥"+decimalFormat.format(serviceMoney));
			} else if ("p".equals(localselection.chargeLogo)) {
				reserve_selection_servicetime.setText("服务费用("+(cr+et)+"人)"); //按人收费=p
				serviceMoney = Double.parseDouble(localselection.price)*(et+cr);
				reserve_selection_servicemoney.setText("¥"+decimalFormat.format(serviceMoney));
			}
			// "0" or empty hides the row and leaves otherMoney at 0; otherwise it is per person,
			// e.g. "50" × 3 = 150.00.
			if ("0".equals(localselection.otherPrice)||TextUtils.isEmpty(localselection.otherPrice)) { //其他费用
				reserve_selection_other_layout.setVisibility(View.GONE);
			} else {
				reserve_selection_other_layout.setVisibility(View.VISIBLE);
				reserve_selection_other.setText("其他费用("+(et+cr)+"人)");
				reserve_selection_otherdetail.setText(localselection.otherPriceDesc);
				otherMoney = Double.parseDouble(localselection.otherPrice)*(et+cr);
				reserve_selection_othermoney.setText("¥"+decimalFormat.format(otherMoney));
			}
			// e.g. 600 + 150 = 750, shown as 750.00 in all three totals until a coupon changes the
			// two pay labels.
			allMoney = serviceMoney+otherMoney;
			reserve_selection_totalmoney.setText("¥"+decimalFormat.format(allMoney)); //服务总额
			reserve_selection_paymoney.setText("¥"+decimalFormat.format(allMoney)); //需付款
			reserve_selection_allmoney.setText("¥"+decimalFormat.format(allMoney)); //总付款
		} else if ("localchoose".equals(from)) {
			chooselocaldetail = (CHOOSELOCALDETAIL) intent.getSerializableExtra("chooselocaldetail");
			serviceName = chooselocaldetail.name;
			localId = chooselocaldetail.userId;
			serviceCity = chooselocaldetail.serviceCity;
			serviceCityDesc = chooselocaldetail.serviceCityDesc;
			serviceId = chooselocaldetail.serviceId;
			duration = chooselocaldetail.duration;
			serviceTarget = "成人"+cr+" 儿童"+et;
			reserve_insurance_num.setText("×"+(cr+et));
			reserve_selection_name.setText(chooselocaldetail.nickName+" 即将为您服务");
			Glide.with(ReserveSelectionCActivity.this)
			.load(chooselocaldetail.icon)
			.diskCacheStrategy(DiskCacheStrategy.ALL)
			.transform(new GlideCircleTransform(this, 2, this.getResources().getColor(R.color.white)))
			.into(reserve_selection_head);
			Glide.with(this)
			.load(VerifyUtil.stringToList(chooselocaldetail.covers).get(0))
			.diskCacheStrategy(DiskCacheStrategy.ALL)
			.placeholder(R.drawable.default_image_c)
			.into(reserve_selection_img);
			reserve_selection_title.setText(chooselocaldetail.name);
			reserve_selection_date.setText(bookingDate);
			reserve_selection_people.setText(serviceTarget);
			if (TextUtils.isEmpty(chooselocaldetail.carModel)) {
				reserve_selection_car_layout.setVisibility(View.GONE); //无车状态
			} else {
				reserve_selection_car_layout.setVisibility(View.VISIBLE); //有车状态
				reserve_selection_car.setText(chooselocaldetail.carModel+","+chooselocaldetail.carLevel+",可载"+chooselocaldetail.carLoad+","+chooselocaldetail.luggageSpace);
			}
			reserve_selection_linkname.setText(chooselocaldetail.userName);
			reserve_selection_phone.setText(chooselocaldetail.userMobile);
			saveStartTime = chooselocaldetail.startTime;
			reserve_selection_meettime.setTextColor(getResources().getColor(R.color.color_gray_9));
			reserve_selection_meettime.setHint(chooselocaldetail.startTime+"(建议按路线时间进行)");
			if ("t".equals(chooselocaldetail.chargeLogo)) {
				reserve_selection_servicetime.setText("服务费用("+VerifyUtil.durationToDay(duration)+"天)"); //按时间收费=t
				serviceMoney = Double.valueOf(chooselocaldetail.price);
				reserve_selection_servicemoney.setText("¥"+decimalFormat.format(serviceMoney));
			} else if ("p".equals(chooselocaldetail.chargeLogo)) {
				reserve_selection_servicetime.setText("服务费用("+(cr+et)+"人)"); //按人收费=p
				serviceMoney = Double.parseDouble(chooselocaldetail.price)*(et+cr);
				reserve_selection_servicemoney.setText("¥"+decimalFormat.format(serviceMoney));
			}
			if ("0".equals(chooselocaldetail.otherPrice)||TextUtils.isEmpty(chooselocaldetail.otherPrice)) { //其他费用
				reserve_selection_other_layout.setVisibility(View.GONE);
			} else {
				reserve_selection_other_layout.setVisibility(View.VISIBLE);
				reserve_selection_other.setText("其他费用("+(et+cr)+"人)");
				reserve_selection_otherdetail.setText(chooselocaldetail.otherPriceDesc);
				otherMoney = Double.parseDouble(chooselocaldetail.otherPrice)*(et+cr);
				reserve_selection_othermoney.setText("¥"+decimalFormat.format(otherMoney));
			}
			allMoney = serviceMoney+otherMoney;
			reserve_selection_totalmoney.setText("¥"+decimalFormat.format(allMoney)); //服务总额
			reserve_selection_paymoney.setText("¥"+decimalFormat.format(allMoney)); //需付款
			reserve_selection_allmoney.setText("¥"+decimalFormat.format(allMoney)); //总付款
		} else if ("OrderDetailActivity".equals(from)) {
			orderdetail = (ORDERDETAIL) intent.getSerializableExtra("orderdetail");
			serviceName = orderdetail.serviceContent;
			localId = orderdetail.localInfo.userId;
			serviceId = orderdetail.serviceId;
			ticketId = orderdetail.ticketId;
			allowancePrice = orderdetail.allowancePrice;
			duration = orderdetail.duration;
			serviceTarget = "成人"+cr+" 儿童"+et;
			// startTime is set directly here, so the meeting-time check passes without the picker;
			// saveStartTime stays unset in this branch.
			startTime = orderdetail.startTime;
			serviceCity = orderdetail.serviceCity;
			serviceCityDesc= orderdetail.serviceCityDesc;
			bookingAreaId = orderdetail.districtId;
			bookingAreaName = orderdetail.districtName;
			bookingDate = orderdetail.bookingDate;
			reserve_insurance_num.setText("×"+(cr+et));
			reserve_selection_name.setText(orderdetail.localInfo.nickName+" 即将为您服务");
			Glide.with(ReserveSelectionCActivity.this)
			.load(orderdetail.localInfo.icon)
			.diskCacheStrategy(DiskCacheStrategy.ALL)
			.transform(new GlideCircleTransform(this, 2, this.getResources().getColor(R.color.white)))
			.into(reserve_selection_head);
			Glide.with(this)
			.load(orderdetail.cover)
			.diskCacheStrategy(DiskCacheStrategy.ALL)
			.placeholder(R.drawable.default_image_c)
			.into(reserve_selection_img);
			reserve_selection_title.setText(orderdetail.serviceContent);
			reserve_selection_date.setText(bookingDate);
			reserve_selection_people.setText(serviceTarget);
			if (TextUtils.isEmpty(orderdetail.carModel)) {
				reserve_selection_car_layout.setVisibility(View.GONE); //无车状态
			} else {
				reserve_selection_car_layout.setVisibility(View.VISIBLE); //有车状态
				reserve_selection_car.setText(orderdetail.carModel+","+orderdetail.carLevel+",可载"+orderdetail.carLoad+","+orderdetail.luggageSpace);
			}
			reserve_selection_linkname.setText(orderdetail.linkMan);
			reserve_selection_phone.setText(orderdetail.mobile);
			// Uses the normal text colour because the label shows a real time, not the
			// suggested-time hint.
			reserve_selection_meettime.setTextColor(getResources().getColor(R.color.color_gray_3));
			reserve_selection_meettime.setText(startTime);
			if ("t".equals(orderdetail.chargeLogo)) {
				reserve_selection_servicetime.setText("服务费用("+VerifyUtil.durationToDay(duration)+"天)"); //按时间收费=t
				serviceMoney = Double.valueOf(orderdetail.currentUnitPrice);
				reserve_selection_servicemoney.setText("¥"+decimalFormat.format(serviceMoney));
			} else if ("p".equals(orderdetail.chargeLogo)) {
				reserve_selection_servicetime.setText("服务费用("+(cr+et)+"人)"); //按人收费=p
				serviceMoney = Double.parseDouble(orderdetail.currentUnitPrice)*(et+cr);
				reserve_selection_servicemoney.setText("¥"+decimalFormat.format(serviceMoney));
			}
			if ("0".equals(orderdetail.otherPrice)||TextUtils.isEmpty(orderdetail.otherPrice)) { //其他费用
				reserve_selection_other_layout.setVisibility(View.GONE);
			} else {
				reserve_selection_other_layout.setVisibility(View.VISIBLE);
				reserve_selection_other.setText("其他费用("+(et+cr)+"人)");
				reserve_selection_otherdetail.setText(orderdetail.otherPriceDesc);
				otherMoney = Double.parseDouble(orderdetail.otherPrice)*(et+cr);
				reserve_selection_othermoney.setText("¥"+decimalFormat.format(otherMoney));
			}
			allMoney = serviceMoney+otherMoney;
			reserve_selection_totalmoney.setText("¥"+decimalFormat.format(allMoney)); //服务总额
			reserve_selection_paymoney.setText("¥"+decimalFormat.format(allMoney)); //需付款
			reserve_selection_allmoney.setText("¥"+decimalFormat.format(allMoney)); //总付款
			reserve_selection_remark.setText(orderdetail.sayContent);
			// Shows the place as chosen: city plus district, with the detail row and its divider
			// made visible.
			reserve_selection_address.setText(orderdetail.serviceCityDesc+" "+orderdetail.districtName);
			reserve_detailaddress.setText(orderdetail.address);
			reserve_detailaddress_layout.setVisibility(View.VISIBLE);
			reserve_detailaddress_line.setVisibility(View.VISIBLE);
		}
		//创建订单
		model = new CreateOrderModel(this);
		model.addResponseListener(this);
		//优惠券
		couponReserveModel = new CouponReserveModel(this);
		couponReserveModel.addResponseListener(this);
		// A restored coupon is treated as a fixed amount, e.g. allMoney 750 with allowancePrice
		// "50" shows 700.00 to pay.
		if (!TextUtils.isEmpty(ticketId)) { //已有优惠券时，直接显示优惠金额
			reserve_coupon.setText(allowancePrice+"元");
			reserve_couponmoney.setText("-¥"+allowancePrice);
			coupon_bottom.setText("优惠券已减"+allowancePrice+"元");
			double saleMoney = Double.valueOf(allowancePrice);
			moneyData(saleMoney, 0);
			reserve_couponmoney_layout.setVisibility(View.VISIBLE);
			coupon_bottom.setVisibility(View.VISIBLE);
		} else {
			// allMoney+"" uses Double.toString, so 750 is sent as "750.0"; the reply is handled in
			// the VALIDCOUPON branch.
			couponReserveModel.getValidCouponList(serviceId, allMoney+"", orderId);
		}
	}
	
	/**
	 * Updates only the two pay labels, never allMoney or the service total. A non-zero discount
	 * multiplies (750 × 0.8 = 600.00); otherwise saleMoney is subtracted (750 − 50 = 700.00), and
	 * moneyData(0, 0) restores 750.00.
	 */
	private void moneyData(double saleMoney, double discount) { //点击时，数据的更改
		if (discount != 0) {
			reserve_selection_paymoney.setText("¥"+decimalFormat.format(allMoney*discount)); //需付款
			reserve_selection_allmoney.setText("¥"+decimalFormat.format(allMoney*discount)); //总付款
		} else {
			reserve_selection_paymoney.setText("¥"+decimalFormat.format((allMoney-saleMoney))); //需付款
			reserve_selection_allmoney.setText("¥"+decimalFormat.format((allMoney-saleMoney))); //总付款
		}
	}
	
	/**
	 * Reached when the user comes back from the WeChat app; the result is read only if a WeChat
	 * request was sent from here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (isWechatPay) {
			isWechatPay = false;
			// An empty errCode does nothing and the screen stays open. "0" asks the server to
			// confirm the payment by outTradeNo, and the PAYSTATUS response then decides; any
			// other code goes straight to the failure page.
			errCode = shared1.getString("errCode", "");
			if (!TextUtils.isEmpty(errCode)) {
				if ("0".equals(errCode)) { //成功
					model.payStatus("1",model.wechatDetail.outTradeNo);
				} else {
					payFailureResult();
				}
			}
		}
	}
	
	/**
	 * Both models share this callback, so the URL suffix picks the step, and each block first
	 * checks the res_code of its own model.
	 */
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		if (model.responsePublic.res_code.equals("1")) {
			// One response serves both the pay and the save path; isPay, set just before the
			// request, chooses between the payment sheet and closing.
			if (url.endsWith(ProtocolConst.CREATEORDER)) {
				if (isPay) {
					zhifuDialog();
				} else {
					ReserveSelectionCActivity.this.finish();
					overridePendingTransition(R.anim.change_in, R.anim.change_out);
				}
			}
			// A successful balance payment goes straight to the success page without a status
			// check.
			if (url.endsWith(ProtocolConst.DOACCOUNTPAY)) {
				paySuccessResult();
			}
			if (url.endsWith(ProtocolConst.DOWECHATPAY)) {
				// Set before sendReq so the onResume that follows the return from WeChat reads the
				// result from the preferences.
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
			// Only a trade_state of exactly "SUCCESS" counts as paid; every other state opens the
			// failure page.
			if (url.endsWith(ProtocolConst.PAYSTATUS)) {
				if ("SUCCESS".equals(model.payStatus.trade_state)) {
					paySuccessResult();
				} else {
					payFailureResult();
				}
			}
		}
		if (couponReserveModel.responsePublic.res_code.equals("1")) {
			// The first coupon in the list is applied automatically, and its ticketId is used
			// unless the user picks another.
			if (url.endsWith(ProtocolConst.VALIDCOUPON)) {
				if (couponReserveModel.couponList.size() > 0) {
					COUPON coupon = couponReserveModel.couponList.get(0);
					double saleMoney = 0, discount = 0;
					ticketId = coupon.ticketId;
					// couponType "1" is a fixed amount off and "2" a rate, e.g. couponDiscount
					// "0.8" shows "8.0折" and takes off 750 × (1 − 0.8) = 150.00. Any other type
					// passes two zeros to moneyData and shows the full price, with ticketId still
					// set.
					if ("1".equals(coupon.couponType)) {
						reserve_coupon.setText(coupon.couponPrice+"元");
						reserve_couponmoney.setText("-¥"+coupon.couponPrice);
						coupon_bottom.setText("优惠券已减"+coupon.couponPrice+"元");
						saleMoney = Double.valueOf(coupon.couponPrice);
					} else if ("2".equals(coupon.couponType)) {
						reserve_coupon.setText(Double.valueOf(coupon.couponDiscount)*10+"折");
						discount = Double.valueOf(coupon.couponDiscount);
						reserve_couponmoney.setText("-¥"+decimalFormat.format(allMoney*(1-discount)));
						coupon_bottom.setText("优惠券已减"+decimalFormat.format(allMoney*(1-discount))+"元");
					}
					moneyData(saleMoney, discount);
					reserve_couponmoney_layout.setVisibility(View.VISIBLE);
					coupon_bottom.setVisibility(View.VISIBLE);
				} else {
					// An empty list leaves ticketId unchanged and hides both coupon rows.
					reserve_coupon.setText("不使用优惠券");
					reserve_couponmoney_layout.setVisibility(View.GONE);
					coupon_bottom.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back arrow does not close directly; it asks whether to save, like the back key.
		case R.id.top_view_back: //返回，弹出对话框！
			CloseKeyBoard();
			finishDialog();
			break;
		// Checks run in order: contact name, phone, meeting time, place, message. The first empty
		// one shows a centred toast and returns before any request or change to isPay.
		case R.id.reserve_buy:
			CloseKeyBoard();
			linkMan = reserve_selection_linkname.getText().toString().trim();
			mobile = reserve_selection_phone.getText().toString().trim();
			address = reserve_detailaddress.getText().toString().trim();
			sayContent = reserve_selection_remark.getText().toString().trim();
			if (reserve_insurance_cb.isChecked()) {
				isInsured = "1"; //包含保险
			} else {
				isInsured = "0"; //不包含保险
			}
			// The amount before coupons, e.g. "750.0"; the discount goes to the server only as
			// ticketId.
			totalPrice = allMoney+"";
			if (TextUtils.isEmpty(linkMan)) {
				ToastView toast = new ToastView(ReserveSelectionCActivity.this, "请输入联系人姓名");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			if (TextUtils.isEmpty(mobile)) {
				ToastView toast = new ToastView(ReserveSelectionCActivity.this, "请输入联系电话");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			if (TextUtils.isEmpty(startTime)) {
				ToastView toast = new ToastView(ReserveSelectionCActivity.this, "请选择集合时间");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			// Needs both the detail address text and a district id; each comes from the address
			// page result or a restored order.
			if (TextUtils.isEmpty(address)||TextUtils.isEmpty(bookingAreaId)) {
				ToastView toast = new ToastView(ReserveSelectionCActivity.this, "请选择集合地点");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			if (TextUtils.isEmpty(sayContent)) {
				ToastView toast = new ToastView(ReserveSelectionCActivity.this, "请输入留言内容");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			// Must be set before createOrder so the CREATEORDER response opens the payment sheet
			// instead of closing the screen.
			isPay = true;
			model.createOrder(orderId, localId, ticketId, serviceId, mobile, bookingDate, startTime, duration, serviceTarget, bookingAreaId, sayContent, totalPrice, address, linkMan, isInsured);
			break;
		case R.id.reserve_meettime: //集合时间
			CloseKeyBoard();
			pvOptionsOne.show();
			break;
		// Passes the current city, district and address so the address page starts from them; its
		// answer comes back under request code 100.
		case R.id.reserve_address_layout: //集合地点
			CloseKeyBoard();
			Intent intent = new Intent(ReserveSelectionCActivity.this, ReserveAddressActivity.class);
			intent.putExtra("serviceCity", serviceCity);
			intent.putExtra("serviceCityDesc", serviceCityDesc);
			intent.putExtra("bookingAreaId", bookingAreaId);
			intent.putExtra("bookingAreaName", bookingAreaName);
			intent.putExtra("detailaddress", address);
			startActivityForResult(intent, 100);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.reserve_insurance_explain: //保险说明
			CloseKeyBoard();
			Intent intent2 = new Intent(ReserveSelectionCActivity.this, UrlWebActivity.class);
			// The page URL is the server_url string resource with this path appended.
			intent2.putExtra("weburl", getString(R.string.server_url) + "qwms/static/html/insuredInstruction.html");
			intent2.putExtra("webtitle", "趣玩免费送保险说明");
			startActivity(intent2);
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		// Sends the current ticketId and the fetched coupon list; the choice comes back under
		// request code 200.
		case R.id.reserve_couponlayout: //优惠券
			CloseKeyBoard();
			Intent intent3 = new Intent(ReserveSelectionCActivity.this, CouponReserveActivity.class);
			intent3.putExtra("ticketId", ticketId);
			intent3.putExtra("couponList", couponReserveModel.couponList);
			startActivityForResult(intent3, 200);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Only resultCode 2 is handled; any other result, such as backing out of the page, keeps the
	 * earlier place and coupon. For code 2, data must not be null.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 2) {
			if (requestCode == 100) {
				// Stores the chosen place in the fields that the submit check and createOrder
				// read, then shows it.
				address = data.getStringExtra("detailaddress");
				bookingAreaId = data.getStringExtra("bookingAreaId");
				bookingAreaName = data.getStringExtra("bookingAreaName");
				reserve_detailaddress_layout.setVisibility(View.VISIBLE);
				reserve_detailaddress_line.setVisibility(View.VISIBLE);
				reserve_selection_address.setText(serviceCityDesc+" "+bookingAreaName);
				reserve_detailaddress.setText(address);
			}
			if (requestCode == 200) {
				// An empty ticketId from the coupon page means no coupon; moneyData(0, 0) puts the
				// pay labels back to allMoney.
				ticketId = data.getStringExtra("ticketId");
				String couponType = data.getStringExtra("couponType");
				String couponPrice = data.getStringExtra("couponPrice");
				String couponDiscount = data.getStringExtra("couponDiscount");
				if (TextUtils.isEmpty(ticketId)) { //不使用优惠券时，金额相关内容隐藏
					moneyData(0, 0);
					reserve_couponmoney_layout.setVisibility(View.GONE);
					coupon_bottom.setVisibility(View.GONE);
					reserve_coupon.setText("不使用优惠券");
				} else {
					reserve_couponmoney_layout.setVisibility(View.VISIBLE);
					coupon_bottom.setVisibility(View.VISIBLE);
					// The fixed-amount branch subtracts couponPrice; the rate branch uses the same
					// deduction formula as the VALIDCOUPON response.
					if ("1".equals(couponType)) {
						moneyData(Double.valueOf(couponPrice), 0);
						reserve_coupon.setText(couponPrice+"元");
						reserve_couponmoney.setText("-¥"+couponPrice);
						coupon_bottom.setText("优惠券已减"+couponPrice+"元");
					} else if ("2".equals(couponType)) {
						moneyData(0, Double.valueOf(couponDiscount));
						reserve_coupon.setText(Double.valueOf(couponDiscount)*10+"折");
						reserve_couponmoney.setText("-¥"+decimalFormat.format(allMoney*(1-Double.valueOf(couponDiscount))));
						coupon_bottom.setText("优惠券已减"+decimalFormat.format(allMoney*(1-Double.valueOf(couponDiscount)))+"元");
					}
				}
			}
		}
	}
	
	/**
	 * Payment sheet built from model.orderdetail, so it is shown only after CREATEORDER succeeds.
	 * Closing it counts as a failed payment unless a pay option set isDismiss to false first.
	 */
	public void zhifuDialog() { //微信，余额支付
		isDismiss = true; //为true时支付弹窗关闭即视为支付失败；点击支付选项时置为false
		zfDialog = new AlertDialog.Builder(this).create();
		// The window size, position and content are set after show() so they replace the default
		// alert layout.
		zfDialog.show();
		Window window = zfDialog.getWindow();
		// An AlertDialog without an input field keeps this flag, which stops the window from
		// taking keyboard input; clearing it removes that limit.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
	    lp.alpha = 1.0f; // 透明度
	    // Dims what is behind the sheet to 80% while the sheet stays fully opaque.
	    lp.dimAmount = 0.8f; // 黑暗度
	    window.setAttributes(lp);
	    window.setGravity(Gravity.BOTTOM);
	    View view=LayoutInflater.from(this).inflate(R.layout.dialog_zhifu, null);
		window.setContentView(view);
		
		RoundImageView zhifu_img = (RoundImageView) view.findViewById(R.id.zhifu_img);
	    Glide.with(this)
	    .load(model.orderdetail.localInfo.icon)
	    .diskCacheStrategy(DiskCacheStrategy.ALL)
	    .transform(new GlideCircleTransform(this))
	    .into(zhifu_img);
	    TextView zhifu_money = (TextView) view.findViewById(R.id.zhifu_money);
	    // Shows the total the server stored for the order, not the local allMoney.
	    zhifu_money.setText("¥"+model.orderdetail.totalPrice);
	    
	    LinearLayout zhifu_balance= (LinearLayout) view.findViewById(R.id.zhifu_balance);
	    zhifu_balance.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Must come before dismiss(): dismissing runs the listener below, which would
				// otherwise open the failure page.
				isDismiss = false;
				zfDialog.dismiss();
				model.balancePay(model.orderdetail.orderId);
			}
		});
	    TextView zhifu_usermoney = (TextView) view.findViewById(R.id.zhifu_usermoney);
	    zhifu_usermoney.setText("(余额"+model.orderdetail.userInfo.balance+"元)");
	    
	    TextView zhifu_weixin = (TextView) view.findViewById(R.id.zhifu_weixin);
	    zhifu_weixin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isDismiss = false;
				zfDialog.dismiss();
				// The third argument is sent as an empty string.
				model.wechatPay(model.orderdetail.orderId, model.orderdetail.orderNo, "");
			}
		});
	    TextView zhifu_cancel = (TextView) view.findViewById(R.id.zhifu_cancel);
	    zhifu_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaves isDismiss true, so cancelling opens the failure page through the dismiss
				// listener.
				zfDialog.dismiss();
			}
		});
	    // Any dismissal while isDismiss is true, including cancel and the back key, finishes this
	    // screen and opens the failure page.
	    zfDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (isDismiss) {
					payFailureResult();
				}
			}
		});
	    // Touching outside no longer closes the sheet; the back key still cancels it, because the
	    // dialog is cancelable by default.
	    zfDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Asks whether to save before leaving. The button with id "yes" is labelled 取消 and leaves
	 * without saving; "no" is labelled 保存 and saves through finishActivity().
	 */
	public void finishDialog() {
		pubDialog = new AlertDialog.Builder(this).create();
		pubDialog.show();
		Window window = pubDialog.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
	    lp.alpha = 1.0f; // 透明度
	    lp.dimAmount = 0.8f; // 黑暗度
	    window.setAttributes(lp);
	    // Centred, unlike the payment sheet, which sits at the bottom.
	    window.setGravity(Gravity.CENTER);
	    View view=LayoutInflater.from(this).inflate(R.layout.dialog_layout, null);
		window.setContentView(view);
		TextView dialog_title = (TextView) view.findViewById(R.id.dialog_title);
		TextView dialog_message = (TextView) view.findViewById(R.id.dialog_message);
		TextView yes = (TextView) view.findViewById(R.id.yes);
		TextView no = (TextView) view.findViewById(R.id.no);
		dialog_title.setText("提示");
		dialog_message.setText("是否保存订单信息");
		yes.setText("取消");
		no.setText("保存");
		yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pubDialog.dismiss();
				// Leaves without any request, so nothing typed on this screen is sent.
				ReserveSelectionCActivity.this.finish();
				overridePendingTransition(R.anim.change_in, R.anim.change_out);
			}
		});

		no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pubDialog.dismiss();
				finishActivity();
			}
		});
		pubDialog.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * Save path: it sends the same createOrder call as buying, but with no field checks, so empty
	 * fields are sent as they are.
	 */
	public void finishActivity() {
		CloseKeyBoard();
		linkMan = reserve_selection_linkname.getText().toString().trim();
		mobile = reserve_selection_phone.getText().toString().trim();
		address = reserve_detailaddress.getText().toString().trim();
		sayContent = reserve_selection_remark.getText().toString().trim();
		if (reserve_insurance_cb.isChecked()) {
			isInsured = "1"; //包含保险
		} else {
			isInsured = "0"; //不包含保险
		}
		totalPrice = allMoney+"";
		// Falls back to the suggested time from the booking when the user picked none; for a
		// restored order startTime is already set.
		if (TextUtils.isEmpty(startTime)) {
			startTime = saveStartTime;
		}
		// False makes the CREATEORDER response close the screen instead of opening the payment
		// sheet.
		isPay = false;
		model.createOrder(orderId, localId, ticketId, serviceId, mobile, bookingDate, startTime, duration, serviceTarget, bookingAreaId, sayContent, totalPrice, address, linkMan, isInsured);
	}
	
	/**
	 * Finishes this screen before opening the success page, so back from that page does not return
	 * here; the details come from model.orderdetail.
	 */
	private void paySuccessResult() {
		ReserveSelectionCActivity.this.finish();
		Intent intent = new Intent(ReserveSelectionCActivity.this, PaySuccessActivity.class);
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
		overridePendingTransition(R.anim.change_in, R.anim.change_out);
	}
	
	/**
	 * Like the success path, but it also passes the booking details: serviceMoney excludes other
	 * fees, and totalMoney is the amount before coupons.
	 */
	private void payFailureResult() {
		ReserveSelectionCActivity.this.finish();
		Intent intent = new Intent(ReserveSelectionCActivity.this, PayFailureActivity.class);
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
		intent.putExtra("serviceMoney", serviceMoney+"");
		intent.putExtra("bookingDate", bookingDate);
		intent.putExtra("phone", mobile);
		intent.putExtra("address", address);
		// Always sent as an empty string.
		intent.putExtra("address_detail", "");
		intent.putExtra("duration", duration);
		intent.putExtra("balance", model.orderdetail.userInfo.balance);
		intent.putExtra("totalMoney", totalPrice);
		startActivity(intent);
		overridePendingTransition(R.anim.change_in, R.anim.change_out);
	}
	
	/**
	 * Back first closes an open time picker; otherwise it opens the save dialog, and returning
	 * true stops the default finish.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CloseKeyBoard();
			if (pvOptionsOne.isShowing()) {
				pvOptionsOne.dismiss();
			} else {
				finishDialog();
			}
			return true;
		}
		// Back is handled above, so the screen only closes through the dialog buttons; other keys go
		// to the default handling.
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * The name field's window token identifies this activity's window, so the keyboard is hidden
	 * whichever field opened it; flag 0 means no extra hide conditions.
	 */
	public void CloseKeyBoard() {
		reserve_selection_linkname.clearFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(reserve_selection_linkname.getWindowToken(), 0);
	}
}
