/*
 * Shows the refund details of one order, whose id and viewer role ("from") arrive as intent
 * extras. init binds every view, registers this activity as the listener of an OrderDetailModel
 * and requests the refund data. OnMessageResponse then fills the screen from model.userrefund: the
 * order status picks the header layout, "from" picks whose profile is shown, and serviceType picks
 * between the item card, the profile row and the alternate detail block. Taps on the profile row,
 * item card and rule links read the same model.userrefund, and the service icon places a phone
 * call behind a CALL_PHONE permission check.
 */
package com.example.qwanapp.activity.localorder;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.qwanapp.R;
import com.example.qwanapp.activity.local.AboutMeActivity;
import com.example.qwanapp.activity.local.IndigeneDetailActivity;
import com.example.qwanapp.activity.special.TeseDetailActivity;
import com.example.qwanapp.core.GlideCircleTransform;
import com.example.qwanapp.model.OrderDetailModel;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.ShareDialog;
import com.example.qwanapp.pb.VerifyUtil;
import com.example.qwanapp.view.RoundImageView;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;
import com.braneza.BeeFramework.view.WebImageView;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ShowToast")
public class InRefundDetailActivity extends BaseActivity implements View.OnClickListener, BusinessResponse {

	private ImageView top_view_back;
	private TextView top_view_title;
	private ImageView top_view_kefu;
	private LinearLayout topbg;
	private TextView state;
	private TextView data;
	private TextView state_text1;
	private LinearLayout moneylayout;
	private TextView state_text2;
	private TextView ordermoney;
	private TextView getmoney;
	private LinearLayout intoddr;
	private RoundImageView ddrimg;
	private TextView nameandsex;
	private TextView age;
	private TextView item;
	private TextView price;
	private TextView people;
	private TextView time;
	private TextView urule;
	private TextView cause;
	private TextView money;
	private TextView atime;
	private TextView ftime;
	private TextView number;

	private OrderDetailModel model;
	private String orderStatus = "";
	private String orderId = "";
	/**
	 * Chooses whose profile the reply fills: "user" shows the provider from localInfo and "local"
	 * shows the ordering user from userInfo; any other value leaves the profile row unfilled and
	 * makes its tap do nothing.
	 */
	private String from = "";
	/**
	 * Used only to pop up the refund-rule name and body when either rule link is tapped.
	 */
	private ShareDialog dialog;
	private LinearLayout intots;
	private WebImageView tese_img;
	private TextView tese_title;
	private TextView tese_price;

	private LinearLayout inrefunddetail_detail1_layout;
	private LinearLayout inrefunddetail_detail2_layout;
	private TextView inrefunddetail_selection_title;
	private TextView inrefunddetail_selection_number;
	private TextView inrefunddetail_selection_item;
	private TextView inrefunddetail_selection_car;
	private TextView inrefunddetail_selection_linkman;
	private TextView inrefunddetail_selection_phone;
	private TextView inrefunddetail_selection_date;
	private TextView inrefunddetail_selection_people;
	private TextView inrefunddetail_selection_price;
	private TextView inrefunddetail_selection_urule;
	private LinearLayout inrefunddetail_selection_layout;
	private WebImageView inrefunddetail_selection_img;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_inrefunddetail);

		init();
	}

	private void init() {

		Intent intent = getIntent();
		orderId = intent.getStringExtra("orderId");
		from = intent.getStringExtra("from");
		dialog = new ShareDialog(this);
		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_title.setText("退款详情");
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);
		top_view_kefu = (ImageView) findViewById(R.id.top_view_kefu);
		top_view_kefu.setOnClickListener(this);
		top_view_kefu.setVisibility(View.VISIBLE);

		topbg = (LinearLayout) findViewById(R.id.inrefunddetail_topbg);
		state = (TextView) findViewById(R.id.inrefunddetail_state);
		data = (TextView) findViewById(R.id.inrefunddetail_data);
		state_text1 = (TextView) findViewById(R.id.inrefunddetail_state_text1);
		moneylayout = (LinearLayout) findViewById(R.id.inrefunddetail_moneylayout);
		state_text2 = (TextView) findViewById(R.id.inrefunddetail_state_text2);
		ordermoney = (TextView) findViewById(R.id.inrefunddetail_ordermoney);
		getmoney = (TextView) findViewById(R.id.inrefunddetail_getmoney);
		intoddr = (LinearLayout) findViewById(R.id.inrefunddetail_intoddr);
		ddrimg = (RoundImageView) findViewById(R.id.inrefunddetail_ddrimg);
		nameandsex = (TextView) findViewById(R.id.inrefunddetail_nameandsex);
		age = (TextView) findViewById(R.id.inrefunddetail_age);
		item = (TextView) findViewById(R.id.inrefunddetail_item);
		price = (TextView) findViewById(R.id.inrefunddetail_price);
		people = (TextView) findViewById(R.id.inrefunddetail_people);
		time = (TextView) findViewById(R.id.inrefunddetail_time);
		urule = (TextView) findViewById(R.id.inrefunddetail_urule);
		cause = (TextView) findViewById(R.id.inrefunddetail_cause);
		money = (TextView) findViewById(R.id.inrefunddetail_money);
		atime = (TextView) findViewById(R.id.inrefunddetail_atime);
		ftime = (TextView) findViewById(R.id.inrefunddetail_ftime);
		number = (TextView) findViewById(R.id.inrefunddetail_number);
		intots = (LinearLayout) findViewById(R.id.inrefunddetail_intots);
		tese_img = (WebImageView) findViewById(R.id.inrefunddetail_tese_img);
		tese_title = (TextView) findViewById(R.id.inrefunddetail_tese_title);
		tese_price = (TextView) findViewById(R.id.inrefunddetail_tese_price);

		intots.setOnClickListener(this);

		inrefunddetail_detail1_layout = (LinearLayout) findViewById(R.id.inrefunddetail_detail1_layout);
		inrefunddetail_detail2_layout = (LinearLayout) findViewById(R.id.inrefunddetail_detail2_layout);
		inrefunddetail_selection_layout = (LinearLayout) findViewById(R.id.inrefunddetail_selection_layout);
		inrefunddetail_selection_img = (WebImageView) findViewById(R.id.inrefunddetail_selection_img);
		inrefunddetail_selection_title = (TextView) findViewById(R.id.inrefunddetail_selection_title);
		inrefunddetail_selection_number = (TextView) findViewById(R.id.inrefunddetail_selection_number);
		inrefunddetail_selection_item = (TextView) findViewById(R.id.inrefunddetail_selection_item);

		inrefunddetail_selection_car = (TextView) findViewById(R.id.inrefunddetail_selection_car);
		inrefunddetail_selection_linkman = (TextView) findViewById(R.id.inrefunddetail_selection_linkman);
		inrefunddetail_selection_phone = (TextView) findViewById(R.id.inrefunddetail_selection_phone);
		inrefunddetail_selection_date = (TextView) findViewById(R.id.inrefunddetail_selection_date);
		inrefunddetail_selection_people = (TextView) findViewById(R.id.inrefunddetail_selection_people);
		inrefunddetail_selection_urule = (TextView) findViewById(R.id.inrefunddetail_selection_urule);
		inrefunddetail_selection_price = (TextView) findViewById(R.id.inrefunddetail_selection_price);

		// setFlags replaces the paint's whole flag set with just the underline bit, making the
		// rule name look like a tappable link.
		inrefunddetail_selection_urule.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		inrefunddetail_selection_layout.setOnClickListener(this);
		inrefunddetail_selection_urule.setOnClickListener(this);

		urule.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		intoddr.setOnClickListener(this);
		urule.setOnClickListener(this);
		// The listener is registered before the request so that the reply is delivered to
		// OnMessageResponse.
		model = new OrderDetailModel(this);
		model.addResponseListener(this);
		model.getUserRefundData(orderId);
	}

	@SuppressLint("SetTextI18n")
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// Replies for any other URL, or with a result code other than "1", are ignored and leave
		// the screen unchanged.
		if (model.responsePublic.res_code.equals("1") && url.endsWith(ProtocolConst.REFUNDDETAIL)) {
			ordermoney.setText("订单金额：¥" + model.userrefund.totalPrice + "元");
			getmoney.setText("退款金额：¥" + model.userrefund.userRefundFee + "元");

			// Status "8" shows the refund time and returned share in the header and reveals the
			// completion-time row; status "7" shows a countdown, hides the amounts, swaps the
			// header background and hides that row; any other status keeps the layout defaults and
			// fills only the shared fields below.
			if ("8".equals(model.userrefund.orderStatus)) {
				state.setText("退款成功");
				data.setText(model.userrefund.refundTime);
				state_text1.setText("已审核通过您的退款申请，按订单退款规则退回" + model.userrefund.userRefundPercent);
				state_text2.setVisibility(View.GONE);
				ftime.setVisibility(View.VISIBLE);
			} else if ("7".equals(model.userrefund.orderStatus)) {
				state.setText("请等待平台审核处理");
				data.setText("还剩" + model.userrefund.countDownTime);
				state_text1.setText("用户发起订单退款，平台正在处理中。");
				moneylayout.setVisibility(View.GONE);
				state_text2.setVisibility(View.VISIBLE);
				topbg.setBackgroundResource(R.drawable.refund_check);
				ftime.setVisibility(View.GONE);

			}
			if ("user".equals(from)) {
				// Types "1" and "4" show the profile row and hide the item card, type "2" does the
				// reverse and loads the cover, title and unit price into the card, and other types
				// leave both rows as laid out.
				if ("1".equals(model.userrefund.serviceType) || "4".equals(model.userrefund.serviceType)) {
					intoddr.setVisibility(View.VISIBLE);
					intots.setVisibility(View.GONE);
				} else if ("2".equals(model.userrefund.serviceType)) {
					intoddr.setVisibility(View.GONE);
					intots.setVisibility(View.VISIBLE);
					Glide.with(this).load(model.userrefund.cover).diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.default_image_c).into(tese_img);
					tese_title.setText(model.userrefund.serviceContent);
					tese_price.setText("¥" + model.userrefund.currentUnitPrice + model.userrefund.unit + " 可接待"
							+ model.userrefund.recievePerson + "人");
				}
				// The profile is filled for every serviceType in this branch, even when its row is
				// hidden.
				Glide.with(this).load(model.userrefund.localInfo.icon).diskCacheStrategy(DiskCacheStrategy.ALL).transform(new GlideCircleTransform(this)).placeholder(R.drawable.default_head2).into(ddrimg);
				nameandsex.setText(model.userrefund.localInfo.nickName);
				// setBounds is required because setCompoundDrawables draws with the drawable's own
				// bounds; a sex value other than "M" or "F" leaves no icon beside the name.
				if ("M".equals(model.userrefund.localInfo.sex)) {
					Drawable drawable = getResources().getDrawable(R.drawable.mine_boy);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					nameandsex.setCompoundDrawables(null, null, drawable, null);
				} else if ("F".equals(model.userrefund.localInfo.sex)) {
					Drawable drawable = getResources().getDrawable(R.drawable.mine_girl);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					nameandsex.setCompoundDrawables(null, null, drawable, null);
				}
				if (!TextUtils.isEmpty(model.userrefund.localInfo.birthday)) {
					// The birthday must start with a four-digit year and a two-digit month and be
					// at least six characters long; a value starting "199805" passes year "1998"
					// and month "05" to getAge.
					int userage = VerifyUtil.getAge(model.userrefund.localInfo.birthday.substring(0, 4), model.userrefund.localInfo.birthday.substring(4, 6));
					age.setText(userage + "岁");
				} else {
					age.setVisibility(View.GONE);
				}
			} else if ("local".equals(from)) {

				// Same steps as the "user" branch, but reading userInfo, and the item card and
				// profile row visibility are left untouched here.
				Glide.with(this).load(model.userrefund.userInfo.icon).diskCacheStrategy(DiskCacheStrategy.ALL).transform(new GlideCircleTransform(this)).placeholder(R.drawable.default_head2).into(ddrimg);
				nameandsex.setText(model.userrefund.userInfo.nickName);
				if ("M".equals(model.userrefund.userInfo.sex)) {
					Drawable drawable = getResources().getDrawable(R.drawable.mine_boy);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					nameandsex.setCompoundDrawables(null, null, drawable, null);
				} else if ("F".equals(model.userrefund.userInfo.sex)) {
					Drawable drawable = getResources().getDrawable(R.drawable.mine_girl);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					nameandsex.setCompoundDrawables(null, null, drawable, null);
				}
				if (!TextUtils.isEmpty(model.userrefund.userInfo.birthday)) {
					int userage = VerifyUtil.getAge(model.userrefund.userInfo.birthday.substring(0, 4), model.userrefund.userInfo.birthday.substring(4, 6));
					age.setText(userage + "岁");
				} else {
					age.setVisibility(View.GONE);
				}
			}
			// These shared fields are filled on every successful reply, whatever the status, role
			// or type.
			item.setText(model.userrefund.serviceContent);
			price.setText("¥" + model.userrefund.totalPrice + "元");
			people.setText(model.userrefund.serviceTarget);
			time.setText(model.userrefund.bookingDate);
			urule.setText(model.userrefund.unSubRuleName);
			cause.setText("退款原因：" + model.userrefund.reason);
			money.setText("退款金额：¥" + model.userrefund.userRefundFee + "元");
			atime.setText("申请时间：" + model.userrefund.applyTime);
			// Filled even for status "7", where the row is hidden.
			ftime.setText("完成时间：" + model.userrefund.refundTime);
			number.setText("退款编号：" + model.userrefund.refundNo);

			// Type "4" replaces the first detail block with the second and fills it from the same
			// reply; the selection header inside it stays hidden.
			if ("4".equals(model.userrefund.serviceType)) {// 自选
				inrefunddetail_detail1_layout.setVisibility(View.GONE);
				inrefunddetail_detail2_layout.setVisibility(View.VISIBLE);
				inrefunddetail_selection_layout.setVisibility(View.GONE);
				inrefunddetail_selection_number.setText(model.userrefund.serviceNo);
				inrefunddetail_selection_item.setText(model.userrefund.serviceContent);
				inrefunddetail_selection_car.setText(model.userrefund.carModel);
				inrefunddetail_selection_linkman.setText(model.userrefund.linkMan);
				inrefunddetail_selection_phone.setText(model.userrefund.mobile);
				inrefunddetail_selection_date.setText(model.userrefund.bookingDate);
				inrefunddetail_selection_people.setText(model.userrefund.serviceTarget);
				inrefunddetail_selection_price.setText("¥" + model.userrefund.totalPrice + "元");
				inrefunddetail_selection_urule.setText(model.userrefund.unSubRuleName);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_kefu:
			// Without CALL_PHONE, if the system says a rationale should be shown, a toast appears
			// and the app's settings page opens; otherwise permission is requested with code 1.
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
					ToastView toast = new ToastView(this, "请授权");
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					// 跳转到系统设置权限页面
					Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					Uri uri = Uri.fromParts("package", getPackageName(), null);
					intent.setData(uri);
					startActivity(intent);
					return;
				} else {
					// 申请权限
					ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CALL_PHONE }, 1);
				}
			} else {
				// The call is placed only when CALL_PHONE is already granted.
				CallPhone("400-000-0000");
			}
			break;
		case R.id.top_view_back:
			this.finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.inrefunddetail_intots:
			Intent intent2 = new Intent(this, TeseDetailActivity.class);
			// Reads values set by the reply, so a tap before the reply arrives sends whatever
			// model.userrefund holds at that moment.
			intent2.putExtra("serviceId", model.userrefund.serviceId);
			intent2.putExtra("localUserId", model.userrefund.localInfo.userId);
			startActivity(intent2);
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.inrefunddetail_intoddr:
			// Opens the provider's page when viewing as "user" and the ordering user's page as
			// "local", both with the id under the key "localId"; other roles do nothing.
			if ("user".equals(from)) {
				Intent intent = new Intent(this, IndigeneDetailActivity.class);
				intent.putExtra("localId", model.userrefund.localInfo.userId);
				startActivity(intent);
				overridePendingTransition(R.anim.change_in, R.anim.change_out);
			} else if ("local".equals(from)) {
				Intent intent = new Intent(this, AboutMeActivity.class);
				intent.putExtra("localId", model.userrefund.userInfo.userId);
				startActivity(intent);
				overridePendingTransition(R.anim.change_in, R.anim.change_out);
			}
			break;
		case R.id.inrefunddetail_urule:
		case R.id.inrefunddetail_selection_urule:
			// Opens the rule dialog by name and body, from either layout's rule link.
			dialog.tuidingDialog(model.userrefund.unSubRuleName, model.userrefund.unSubRuleContent);
			break;
		default:
			break;
		}
	}

	private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1;

	/**
	 * An empty number only shows a toast; otherwise ACTION_CALL dials the tel: URI at once without
	 * a dialer step, which the platform allows only with CALL_PHONE granted, so callers check it
	 * first.
	 */
	private void CallPhone(String number) {
		if (TextUtils.isEmpty(number)) {
			ToastView toast = new ToastView(this, "号码不能为空");
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_CALL);
			Uri data = Uri.parse("tel:" + number);
			intent.setData(data);
			startActivity(intent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key so it matches the title-bar back button, finishing with the same
		// transition.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
