/*
 * Runs the order confirmation screen for booking a provider's service by the hour. It reads the
 * booking details from the launching Intent and the saved login preferences, shows the computed
 * price, and lets the user pick a meeting time, a meeting area, a coupon and insurance. Submitting
 * validates the form and calls CreateOrderModel.createOrder. OnMessageResponse then either opens a
 * bottom payment sheet (balance or WeChat) or just closes the screen when the order was only saved
 * from the back prompt. The isPay, isDismiss and isWechatPay flags carry state between these
 * asynchronous steps. A WeChat payment is confirmed in onResume, which reads an errCode from the
 * "pay_token" preferences and asks the server for the trade state; the payment paths end by
 * closing this screen and opening the success or failure screen.
 */
package com.example.qwanapp.activity.reserve;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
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
import com.example.qwanapp.protocol.COUPON;
import com.example.qwanapp.view.RoundImageView;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is the click listener for every view and the response listener for both models, so
 * handlers tell requests apart by view id or by URL suffix.
 */
public class ReserveRentBActivity extends BaseActivity implements View.OnClickListener, BusinessResponse {

    /**
     * Besides sending requests, it holds the server replies this screen reads later: orderdetail
     * after order creation, wechatDetail after a WeChat prepay request, and payStatus after a
     * status query.
     */
    private CreateOrderModel model;
    /**
     * Fetches the coupons valid for this service and amount; its couponList is also passed to the
     * coupon picker screen.
     */
    private CouponReserveModel couponReserveModel;
    /**
     * shared holds the login data ("account", "realName") used to prefill the contact fields;
     * shared1 is read in onResume for the WeChat result code.
     */
    private SharedPreferences shared, shared1;
    private String errCode;
    private TextView top_view_title;
    private ImageView top_view_back;
    private TextView reserve_name;

    private LinearLayout reserve_item_layout;
    private TextView reserve_item;
    private TextView reserve_date;
    private TextView reserve_people;
    private LinearLayout reserve_longtime_layout;
    private TextView reserve_longtime;
    private ContainsEmojiEditText reserve_linkname;
    private EditText reserve_phone;
    private TextView reserve_meettime;
    private LinearLayout reserve_address_layout;
    private TextView reserve_address;
    private LinearLayout reserve_detailaddress_layout;
    private TextView reserve_detailaddress;
    private View reserve_detailaddress_line;
    private ContainsEmojiEditText reserve_remark;
    private TextView reserve_servicetime;
    private TextView reserve_servicemoney;

    private LinearLayout reserve_other_layout;
    private LinearLayout reserve_totalmoney_layout;
    private TextView reserve_paymoney;
    private TextView reserve_allmoney;
    private TextView reserve_unsubscribe;
    private TextView reserve_buy;
    /**
     * pubDialog is the save-on-exit prompt and zfDialog is the payment sheet; each is rebuilt
     * every time it is shown.
     */
    AlertDialog pubDialog, zfDialog;
    private LinearLayout reserve_couponlayout, reserve_couponmoney_layout;
    private TextView reserve_coupon, reserve_couponmoney, coupon_bottom;
    private CheckBox reserve_insurance_cb;
    private TextView reserve_insurance_num;
    private ImageView reserve_insurance_explain;
    private RoundImageView reserve_head;

    //传值
    private String from = "", orderId = "", ticketId = "", allowancePrice = "";
    /**
     * detailaddress stays null until it comes from the order-detail extras or the address screen,
     * and submission is refused while it is empty.
     */
    private String serviceId = "", serviceName = "", localId = "", localName = "", localIcon = "", servicePrice = "", ruleContent = "", detailaddress;
    /**
     * Adult and child counts; both default to 0 when the extra is absent.
     */
    private int cr = 0, et = 0;//成人 儿童
    /**
     * mData is the meeting time text shown in reserve_meettime, such as "9:30". bookingAreaId must
     * be set, by extras or the address screen, before the buy button will submit.
     */
    private String bookDate = "", mData = "", bookingAreaId = "", bookingAreaName = "", serviceTarget = "";
    private String phone, sayContent;
    /**
     * Sent to the server as "1" or "0"; it is re-read from the checkbox on every submit, so this
     * initial value is never sent as is.
     */
    private String isInsured = "1";
    /**
     * hour is the booked duration. aMoney is the pre-coupon price (hour times servicePrice), and
     * every coupon calculation starts from it.
     */
    private double hour, aMoney;

    /**
     * Two-wheel picker for the meeting time, built once in init and reused.
     */
    OptionsPickerView pvOptionsOne;
    private String serviceCity, serviceCityDesc, realName;
    /**
     * one2_list holds the hours "0".."23" unpadded; one3_list holds the minutes "00".."59"
     * zero-padded.
     */
    ArrayList<String> one2_list = new ArrayList<String>();
    ArrayList<String> one3_list = new ArrayList<String>();
    /**
     * With "###0.00", values always show two decimals and no grouping; for example 1234.5 becomes
     * "1234.50". DecimalFormat rounds HALF_EVEN by default.
     */
    DecimalFormat decimalFormat;//四舍五人数据格式

    /**
     * Created in init and used to send the signed PayReq built from wechatDetail.
     */
    IWXAPI msgApi;
    /**
     * true when the buy button submitted the order, so the CREATEORDER reply opens the payment
     * sheet; false when the back prompt saved it, so the reply just closes the screen.
     */
    private boolean isPay = false;
    /**
     * While true, closing the payment sheet counts as an abandoned payment and leads to the
     * failure screen. The pay buttons clear it before dismissing so their own flow continues
     * instead.
     */
    private boolean isDismiss = true;
    /**
     * Set just before the WeChat request is sent, so the next onResume checks the payment result
     * exactly once.
     */
    private boolean isWechatPay = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reserve_selection_c);
        init();
    }

    /**
     * Order matters here: views are bound before moneyData writes to them, and both models are
     * created before the coupon request whose reply uses them.
     */
    private void init() {
        decimalFormat = new DecimalFormat("###0.00");
        msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        shared1 = getSharedPreferences("pay_token", 0);
        shared = getSharedPreferences("oauth_token", 0);
        phone = shared.getString("account", "");
        realName = shared.getString("realName", "");

        // Absent String extras come back null. Only the "orderdetail" caller supplies the contact
        // and address extras read further down.
        Intent intent = getIntent();
        from = intent.getStringExtra("from");
        orderId = intent.getStringExtra("orderId");
        serviceId = intent.getStringExtra("serviceId");
        ticketId = intent.getStringExtra("ticketId");
        allowancePrice = intent.getStringExtra("allowancePrice");
        serviceName = intent.getStringExtra("serviceName");
        localId = intent.getStringExtra("localId");
        localName = intent.getStringExtra("localName");
        localIcon = intent.getStringExtra("localIcon");
        servicePrice = intent.getStringExtra("servicePrice");
        ruleContent = intent.getStringExtra("ruleContent");
        serviceCity = intent.getStringExtra("serviceCity");
        serviceCityDesc = intent.getStringExtra("serviceCityDesc");
        cr = intent.getIntExtra("cr", 0);
        et = intent.getIntExtra("et", 0);
        bookDate = intent.getStringExtra("bookDate");
        mData = intent.getStringExtra("mData");
        // Defaults to 0, which makes aMoney 0 as well.
        hour = intent.getDoubleExtra("hour", 0);

        top_view_title = (TextView) findViewById(R.id.top_view_title);
        top_view_title.setText("确认订单");
        top_view_back = (ImageView) findViewById(R.id.top_view_back);
        top_view_back.setOnClickListener(this);

        reserve_name = (TextView) findViewById(R.id.reserve_name);
        reserve_head = (RoundImageView) findViewById(R.id.reserve_head);

        reserve_item_layout = (LinearLayout) findViewById(R.id.reserve_item_layout);
        // This screen always shows the item and duration rows and hides the extra-fees and total
        // rows.
        reserve_item_layout.setVisibility(View.VISIBLE);
        reserve_item = (TextView) findViewById(R.id.reserve_item);
        reserve_date = (TextView) findViewById(R.id.reserve_date);
        reserve_people = (TextView) findViewById(R.id.reserve_people);
        reserve_longtime_layout = (LinearLayout) findViewById(R.id.reserve_longtime_layout);
        reserve_longtime_layout.setVisibility(View.VISIBLE);
        reserve_longtime = (TextView) findViewById(R.id.reserve_longtime);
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

        //头部信息
        reserve_name.setText(localName + " 即将为您服务");
        // The header avatar loads only when an icon URL was passed; otherwise the layout's default
        // image stays.
        if (!TextUtils.isEmpty(localIcon)) {
            Glide.with(this).load(localIcon)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(new GlideCircleTransform(this, 2, getResources().getColor(R.color.white)))
                    .into(reserve_head);
        }

        // Reopening an existing order: the saved contact, address and remark replace the values
        // read from preferences, and the detail-address row is revealed as if an address had been
        // picked.
        if ("orderdetail".equals(from)) {
            phone = intent.getStringExtra("mobile");
            detailaddress = intent.getStringExtra("address");
            bookingAreaId = intent.getStringExtra("bookingAreaId");
            bookingAreaName = intent.getStringExtra("bookingAreaName");
            realName = intent.getStringExtra("linkMan");
            sayContent = intent.getStringExtra("sayContent");

            reserve_remark.setText(sayContent);
            reserve_address.setText(serviceCityDesc + " " + bookingAreaName);
            reserve_detailaddress.setText(detailaddress);
            reserve_detailaddress_layout.setVisibility(View.VISIBLE);
            reserve_detailaddress_line.setVisibility(View.VISIBLE);
        }

        reserve_item.setText(serviceName);
        reserve_date.setText(bookDate);
        // This text, e.g. "成人2 儿童1", is sent to the server with the order. The insurance count is
        // the total head count, so 2 adults and 1 child give "×3".
        serviceTarget = "成人" + cr + " 儿童" + et;
        reserve_insurance_num.setText("×" + (cr + et));
        reserve_people.setText(serviceTarget);
        reserve_longtime.setText(hour + "小时");
        reserve_meettime.setText(mData);
        reserve_linkname.setText(realName);
        reserve_phone.setText(phone);
        reserve_servicetime.setText("服务费用(" + hour + "小时)");
        // For example, hour 2.5 and servicePrice "80" give 200.0, shown as "¥200.00". servicePrice
        // must be numeric text, or Double.valueOf throws here.
        aMoney = hour * Double.valueOf(servicePrice);
        reserve_servicemoney.setText("¥" + decimalFormat.format(aMoney));

        // Shows the full price until a coupon is applied below or arrives with the coupon reply.
        moneyData(0, 0);

        if (!TextUtils.isEmpty(ruleContent)) {
            reserve_unsubscribe.setText(VerifyUtil.stringToListToString(ruleContent));
        }

        // Fill the wheel data before the picker is built and setNPicker is called.
        for (int i = 0; i <= 23; i++) {
            one2_list.add("" + i);
        }
        for (int j = 0; j <= 59; j++) {
            if (j < 10) {
                one3_list.add("0" + j);
            } else {
                one3_list.add("" + j);
            }
        }

        // The indexes map straight into the lists: (14, 5) gives "14:05" and (9, 0) gives "9:00".
        // The text color changes so the picked time no longer looks like a placeholder.
        pvOptionsOne = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                mData = one2_list.get(options1) + ":" + one3_list.get(option2);
                reserve_meettime.setTextColor(getResources().getColor(R.color.color_gray_3));
                reserve_meettime.setText(mData);
            }
        }).setTitleText("选择集合时间").setContentTextSize(18).setDividerColor(getResources().getColor(R.color.color_line))
                .setBgColor(Color.WHITE).setTitleBgColor(Color.WHITE)
                .setCancelColor(getResources().getColor(R.color.color_gray_6))
                .setSubmitColor(Color.RED).setCyclic(false, false, false).build();
        // Passing null for the third list leaves only hour and minute wheels; the wheels are
        // independent, not linked.
        pvOptionsOne.setNPicker(one2_list, one3_list, null);
        // The picker opens on 9:00 until the user picks something else.
        pvOptionsOne.setSelectOptions(9, 0);

        // Both models report to this activity's OnMessageResponse.
        model = new CreateOrderModel(this);
        model.addResponseListener(this);
        couponReserveModel = new CouponReserveModel(this);
        couponReserveModel.addResponseListener(this);

        // A ticket passed in by the caller is treated as a fixed-amount deduction of
        // allowancePrice; it also stops the coupon reply from auto-picking another one.
        if (!TextUtils.isEmpty(ticketId)) {
            reserve_coupon.setText(allowancePrice + "元");
            reserve_couponmoney.setText("-¥" + allowancePrice);
            coupon_bottom.setText("优惠券已减" + allowancePrice + "元");
            double saleMoney = Double.valueOf(allowancePrice);
            moneyData(saleMoney, 0);
            reserve_couponmoney_layout.setVisibility(View.VISIBLE);
            coupon_bottom.setVisibility(View.VISIBLE);
        }
        // Asks for coupons valid for this service at the pre-coupon amount; orderId is null for a
        // new order.
        couponReserveModel.getValidCouponList(serviceId, aMoney + "", orderId);
    }

    /**
     * A nonzero discount is a multiplier and takes precedence over saleMoney: aMoney 200 with
     * discount 0.8 shows "¥160.00". Otherwise saleMoney is subtracted, so 200 and 30 show
     * "¥170.00". Both the payable and total labels get the same value.
     */
    private void moneyData(double saleMoney, double discount) {
        if (discount != 0) {
            reserve_paymoney.setText("¥" + decimalFormat.format(aMoney * discount));
            reserve_allmoney.setText("¥" + decimalFormat.format(aMoney * discount));
        } else {
            reserve_paymoney.setText("¥" + decimalFormat.format(aMoney - saleMoney));
            reserve_allmoney.setText("¥" + decimalFormat.format(aMoney - saleMoney));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is reset first so later resumes do nothing. "0" triggers a server status query
        // for the stored trade number, another non-empty code goes to the failure screen, and an
        // empty code leaves the screen as it is.
        if (isWechatPay) {
            isWechatPay = false;
            errCode = shared1.getString("errCode", "");
            if (!TextUtils.isEmpty(errCode)) {
                if ("0".equals(errCode)) {
                    model.payStatus("1", model.wechatDetail.outTradeNo);
                } else {
                    payFailureResult();
                }
            }
        }
    }

    //接口返回数据
    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        // Each branch needs its own model's res_code to be "1" and a matching URL suffix, so a
        // failed reply falls through without any UI change.
        if (model.responsePublic.res_code.equals("1")) {
            // The order now exists on the server. isPay decides whether to go on to payment or
            // just leave, as a saved draft does.
            if (url.endsWith(ProtocolConst.CREATEORDER)) {
                if (isPay) {
                    zhifuDialog();
                } else {
                    finish();
                    overridePendingTransition(R.anim.change_in, R.anim.change_out);
                }
            }
            if (url.endsWith(ProtocolConst.DOACCOUNTPAY)) {
                //支付成功
                paySuccessResult();
            }
            // isWechatPay is set before the request is sent so that returning to this activity
            // triggers the result check in onResume. The PayReq fields are copied unchanged from
            // the server's signed prepay reply.
            if (url.endsWith(ProtocolConst.DOWECHATPAY)) {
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
            // Any trade state other than "SUCCESS" goes to the failure screen.
            if (url.endsWith(ProtocolConst.PAYSTATUS)) {
                if ("SUCCESS".equals(model.payStatus.trade_state)) {
                    //支付成功
                    paySuccessResult();
                } else {
                    payFailureResult();
                }
            }
        }

        if (couponReserveModel.responsePublic.res_code.equals("1")) {
            // A coupon is auto-applied only when none was chosen or passed in, and it is always
            // the first entry of the returned list.
            if (url.endsWith(ProtocolConst.VALIDCOUPON)) {
                //优惠券
                if (TextUtils.isEmpty(ticketId)) {
                    if (couponReserveModel.couponList.size() > 0) {
                        COUPON coupon = couponReserveModel.couponList.get(0);
                        // For couponType "1" the price drops by a fixed amount. For "2"
                        // couponDiscount is a ratio: "0.8" shows "8.0折" and, on 200, a deduction
                        // of "40.00". Any other type leaves both values 0, so the full price is
                        // shown while the coupon rows are still revealed.
                        double saleMoney = 0, discount = 0;
                        // The chosen ticket is remembered so it is sent with the order and
                        // preselected in the coupon picker.
                        ticketId = coupon.ticketId;
                        if ("1".equals(coupon.couponType)) {
                            reserve_coupon.setText(coupon.couponPrice + "元");
                            reserve_couponmoney.setText("-¥" + coupon.couponPrice);
                            coupon_bottom.setText("优惠券已减" + coupon.couponPrice + "元");
                            saleMoney = Double.valueOf(coupon.couponPrice);
                        } else if ("2".equals(coupon.couponType)) {
                            reserve_coupon.setText(Double.valueOf(coupon.couponDiscount) * 10 + "折");
                            discount = Double.valueOf(coupon.couponDiscount);
                            reserve_couponmoney.setText("-¥" + decimalFormat.format(aMoney * (1 - discount)));
                            coupon_bottom.setText("优惠券已减" + decimalFormat.format(aMoney * (1 - discount)) + "元");
                        }
                        moneyData(saleMoney, discount);
                        reserve_couponmoney_layout.setVisibility(View.VISIBLE);
                        coupon_bottom.setVisibility(View.VISIBLE);
                    } else {
                        // No valid coupons: the label says no coupon is used and the deduction
                        // rows are hidden.
                        reserve_coupon.setText("不使用优惠券");
                        reserve_couponmoney_layout.setVisibility(View.GONE);
                        coupon_bottom.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Every branch closes the keyboard first so it does not cover the picker, dialog or next
        // screen.
        switch (v.getId()) {
            case R.id.top_view_back:
                CloseKeyBoard();
                finishDialog();
                break;
            case R.id.reserve_meettime://集合时间
                CloseKeyBoard();
                pvOptionsOne.show();
                break;
            case R.id.reserve_address_layout://集合地址
                CloseKeyBoard();
                // Request code 100; the current selection is passed along so the address screen
                // can prefill it. The reply is handled in onActivityResult.
                Intent intent = new Intent(ReserveRentBActivity.this, ReserveAddressActivity.class);
                intent.putExtra("serviceCity", serviceCity);
                intent.putExtra("serviceCityDesc", serviceCityDesc);
                intent.putExtra("bookingAreaId", bookingAreaId);
                intent.putExtra("bookingAreaName", bookingAreaName);
                intent.putExtra("detailaddress", detailaddress);
                startActivityForResult(intent, 100);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.reserve_insurance_explain:
                CloseKeyBoard();
                Intent intent_insurance = new Intent(ReserveRentBActivity.this, UrlWebActivity.class);
                intent_insurance.putExtra("weburl", getString(R.string.server_url) + "qwms/static/html/insuredInstruction.html");
                intent_insurance.putExtra("webtitle", "趣玩免费送保险说明");
                startActivity(intent_insurance);
                overridePendingTransition(R.anim.change_in, R.anim.change_out);
                break;
            case R.id.reserve_couponlayout:
                CloseKeyBoard();
                // Request code 200; the current ticket and the fetched list are passed so the
                // picker can mark the active coupon.
                Intent couponintent = new Intent(ReserveRentBActivity.this, CouponReserveActivity.class);
                couponintent.putExtra("ticketId", ticketId);
                couponintent.putExtra("couponList", couponReserveModel.couponList);
                startActivityForResult(couponintent, 200);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.reserve_buy://立即预约
                CloseKeyBoard();
                // The form is read fresh on every tap, so edits made after prefilling are used.
                realName = reserve_linkname.getText().toString().trim();
                phone = reserve_phone.getText().toString().trim();
                detailaddress = reserve_detailaddress.getText().toString().trim();
                sayContent = reserve_remark.getText().toString().trim();
                mData = reserve_meettime.getText().toString().trim();
                if (reserve_insurance_cb.isChecked()) {
                    isInsured = "1";
                } else {
                    isInsured = "0";
                }
                // Checks run in a fixed order: name, phone, meeting time, address (both detail
                // text and area id), then remark. Only the first missing field shows a toast, and
                // nothing is sent until all pass.
                if (TextUtils.isEmpty(realName)) {
                    ToastView toast = new ToastView(this, "请输入联系人姓名");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else if (TextUtils.isEmpty(phone)) {
                    ToastView toast = new ToastView(this, "请输入联系电话");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else if (TextUtils.isEmpty(mData)) {
                    ToastView toast = new ToastView(this, "请选择集合时间");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else if (TextUtils.isEmpty(detailaddress) || TextUtils.isEmpty(bookingAreaId)) {
                    ToastView toast = new ToastView(this, "请选择集合地点");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else if (TextUtils.isEmpty(sayContent)) {
                    ToastView toast = new ToastView(this, "请输入留言内容");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    isPay = true;
                    // aMoney is the pre-coupon amount; the coupon travels separately as ticketId.
                    // orderId is non-null only when an existing order is being updated.
                    model.createOrder(orderId, localId, ticketId, serviceId, phone, bookDate, mData, hour + "", serviceTarget, bookingAreaId, sayContent, aMoney + "", detailaddress, realName, isInsured);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 2 counts as a confirmed choice; other codes, including a plain back
        // press, keep the current state. With code 2, data must be non-null.
        if (resultCode == 2) {
            if (requestCode == 100) {
                // The area name is shown after the city text, e.g. "<serviceCityDesc>
                // <bookingAreaName>". The detail row is revealed because it starts hidden for new
                // orders.
                detailaddress = data.getStringExtra("detailaddress");
                bookingAreaId = data.getStringExtra("bookingAreaId");
                bookingAreaName = data.getStringExtra("bookingAreaName");
                reserve_detailaddress_layout.setVisibility(View.VISIBLE);
                reserve_detailaddress_line.setVisibility(View.VISIBLE);
                reserve_address.setText(serviceCityDesc + " " + bookingAreaName);
                reserve_detailaddress.setText(detailaddress);
            }
            if (requestCode == 200) {
                ticketId = data.getStringExtra("ticketId");
                String couponType = data.getStringExtra("couponType");
                String couponPrice = data.getStringExtra("couponPrice");
                String couponDiscount = data.getStringExtra("couponDiscount");
                // An empty ticketId means the user chose no coupon, so the full price is restored
                // and the deduction rows are hidden.
                if (TextUtils.isEmpty(ticketId)) {
                    moneyData(0, 0);
                    reserve_couponmoney_layout.setVisibility(View.GONE);
                    coupon_bottom.setVisibility(View.GONE);
                    reserve_coupon.setText("不使用优惠券");
                } else {
                    reserve_couponmoney_layout.setVisibility(View.VISIBLE);
                    coupon_bottom.setVisibility(View.VISIBLE);
                    // Same arithmetic as the automatic choice in OnMessageResponse. A type-"1"
                    // coupon passes couponPrice as a subtraction.
                    if ("1".equals(couponType)) {//抵用券
                        moneyData(Double.valueOf(couponPrice), 0);
                        reserve_coupon.setText(couponPrice + "元");
                        reserve_couponmoney.setText("-¥" + couponPrice);
                        coupon_bottom.setText("优惠券已减" + couponPrice + "元");
                    } else if ("2".equals(couponType)) {//折扣券
                        moneyData(0, Double.valueOf(couponDiscount));
                        reserve_coupon.setText(Double.valueOf(couponDiscount) * 10 + "折");
                        reserve_couponmoney.setText("-¥" + decimalFormat.format(aMoney * (1 - Double.valueOf(couponDiscount))));
                        coupon_bottom.setText("优惠券已减" + decimalFormat.format(aMoney * (1 - Double.valueOf(couponDiscount))) + "元");
                    }
                }
            }
        }
    }

    /**
     * Must run only after a successful CREATEORDER reply, because every field it shows comes from
     * model.orderdetail. isDismiss is reset to true so any close that does not go through a pay
     * button is treated as an abandoned payment.
     */
    public void zhifuDialog() {
        isDismiss = true;
        zfDialog = new AlertDialog.Builder(this).create();
        zfDialog.show();
        Window window = zfDialog.getWindow();
        // AlertDialog windows can carry this flag, which keeps the soft keyboard from working with
        // the dialog; clearing it allows input in the custom content.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.alpha = 1.0f;
        lp.dimAmount = 0.8f;
        window.setAttributes(lp);
        // Full width, content height and anchored to the bottom, so it appears as a bottom sheet.
        window.setGravity(Gravity.BOTTOM);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_zhifu, null);
        window.setContentView(view);
        RoundImageView zhifu_img = (RoundImageView) view.findViewById(R.id.zhifu_img);
        Glide.with(this).load(model.orderdetail.localInfo.icon)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(new GlideCircleTransform(this))
                .into(zhifu_img);
        TextView zhifu_money = (TextView) view.findViewById(R.id.zhifu_money);
        zhifu_money.setText("¥" + model.orderdetail.totalPrice);
        LinearLayout zhifu_balance = (LinearLayout) view.findViewById(R.id.zhifu_balance);
        zhifu_balance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isDismiss is cleared before dismiss so onDismiss does not route to the failure
                // screen while the balance payment is in flight. Its reply arrives as
                // DOACCOUNTPAY.
                isDismiss = false;
                zfDialog.dismiss();
                model.balancePay(model.orderdetail.orderId);
            }
        });
        TextView zhifu_usermoney = (TextView) view.findViewById(R.id.zhifu_usermoney);
        zhifu_usermoney.setText("(余额" + model.orderdetail.userInfo.balance + "元)");
        TextView zhifu_weixin = (TextView) view.findViewById(R.id.zhifu_weixin);
        zhifu_weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same guard as the balance button. The reply arrives as DOWECHATPAY, which
                // launches WeChat.
                isDismiss = false;
                zfDialog.dismiss();
                model.wechatPay(model.orderdetail.orderId, model.orderdetail.orderNo, "");
            }
        });
        TextView zhifu_cancel = (TextView) view.findViewById(R.id.zhifu_cancel);
        zhifu_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isDismiss stays true here, so cancelling leads to the failure screen for the
                // already created order.
                zfDialog.dismiss();
            }
        });
        zfDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs for every dismissal, including the back key, because the dialog stays
                // cancelable; only the pay buttons avoid the failure screen.
                if (isDismiss) {
                    payFailureResult();
                }
            }
        });

        // Only touches outside the sheet are ignored.
        zfDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Shown on the back arrow or back key. The button with id "yes" is labeled cancel and leaves
     * without saving; the one with id "no" is labeled save and submits the form as an order
     * through finishActivity.
     */
    public void finishDialog() {
        pubDialog = new AlertDialog.Builder(this).create();
        pubDialog.show();
        Window window = pubDialog.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.alpha = 1.0f;
        lp.dimAmount = 0.8f;
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_layout, null);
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
                // Leaves at once; nothing typed on this screen is kept.
                finish();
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
     * Reads the form the same way as the buy button but skips validation, so incomplete data may
     * be sent. isPay is false, so the CREATEORDER reply closes the screen instead of opening
     * payment.
     */
    public void finishActivity() {
        CloseKeyBoard();
        realName = reserve_linkname.getText().toString().trim();
        phone = reserve_phone.getText().toString().trim();
        detailaddress = reserve_detailaddress.getText().toString().trim();
        sayContent = reserve_remark.getText().toString().trim();
        mData = reserve_meettime.getText().toString().trim();
        if (reserve_insurance_cb.isChecked()) {
            isInsured = "1";
        } else {
            isInsured = "0";
        }
        isPay = false;
        model.createOrder(orderId, localId, ticketId, serviceId, phone, bookDate, mData, hour + "", serviceTarget, bookingAreaId, sayContent, aMoney + "", detailaddress, realName, isInsured);
    }

    /**
     * finish runs before startActivity; the finish takes effect later, so the launch still works
     * from this activity. Every extra comes from model.orderdetail except the remark.
     */
    private void paySuccessResult() {
        finish();
        Intent intent = new Intent(ReserveRentBActivity.this, PaySuccessActivity.class);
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
     * Besides the order ids, this passes the booking details and the pre-coupon total aMoney (as a
     * double) so the failure screen can show the order.
     */
    private void payFailureResult() {
        finish();
        Intent intent = new Intent(ReserveRentBActivity.this, PayFailureActivity.class);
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
        intent.putExtra("serviceMoney", servicePrice + "元/小时");
        intent.putExtra("bookingDate", bookDate);
        intent.putExtra("phone", phone);
        intent.putExtra("address", detailaddress);
        // Both address extras carry the same detail text.
        intent.putExtra("address_detail", detailaddress);
        intent.putExtra("duration", hour + "");
        intent.putExtra("balance", model.orderdetail.userInfo.balance);
        intent.putExtra("totalMoney", aMoney);
        startActivity(intent);
        overridePendingTransition(R.anim.change_in, R.anim.change_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed. It closes the time picker if open; otherwise it asks
        // whether to save, just like the back arrow.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            CloseKeyBoard();
            if (pvOptionsOne.isShowing()) {
                pvOptionsOne.dismiss();
            } else {
                finishDialog();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Any view's window token identifies the window, so the name field's token hides the keyboard
     * whichever field has focus. Clearing the name field's focus also drops its cursor.
     */
    public void CloseKeyBoard() {
        reserve_linkname.clearFocus();
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // 得到InputMethodManager的实例
        imm.hideSoftInputFromWindow(reserve_linkname.getWindowToken(), 0);
        // 关闭软键盘
    }
}
