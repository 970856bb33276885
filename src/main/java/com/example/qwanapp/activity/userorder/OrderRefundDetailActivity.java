/*
 * Shows one order's refund request and lets the user cancel it, re-apply, open the linked service
 * or guide page, or call support. init binds the views and registers the activity as a listener of
 * an OrderDetailModel. onResume asks the model for the refund data. OnMessageResponse receives
 * every model reply: it routes the detail reply to setData and the cancel reply to closing the
 * screen. setData and the re-apply and navigation click handlers read model.userrefund, which only
 * the detail load fills. A successful cancellation ends the activity with result code 2.
 */
package com.example.qwanapp.activity.userorder;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.qwanapp.R;
import com.example.qwanapp.activity.local.IndigeneDetailActivity;
import com.example.qwanapp.activity.selection.SelectionInDetailActivity;
import com.example.qwanapp.activity.special.TeseDetailActivity;
import com.example.qwanapp.core.GlideCircleTransform;
import com.example.qwanapp.model.OrderDetailModel;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.VerifyUtil;
import com.example.qwanapp.view.RoundImageView;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;
import com.braneza.BeeFramework.view.WebImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderRefundDetailActivity extends BaseActivity implements
		OnClickListener, BusinessResponse {
	/**
	 * Request code passed to requestPermissions when the support branch of onClick asks for
	 * CALL_PHONE.
	 */
	private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1;
	private OrderDetailModel model;
	private ImageView top_view_back;
	private ImageView top_view_kefu;
	private TextView top_view_title;
	/**
	 * Order key read from the "orderId" extra in init. It is sent with both the detail load and
	 * the cancellation, and it is forwarded to the re-apply screen.
	 */
	private String orderId = "";
	private TextView refunddetail_data;// 剩余时间
	private TextView refunddetail_return;
	private TextView refunddetail_change;
	private TextView refunddetail_nameandsex;
	private TextView refunddetail_age;
	private TextView refunddetail_cause;
	private TextView refunddetail_money;
	private TextView refunddetail_time;
	private TextView refunddetail_number;
	private TextView refunddetail_context;
	private TextView refunddetail_tese_title;
	private TextView refunddetail_tese_price;
	private RoundImageView refunddetail_ddrimg;
	private WebImageView refunddetail_tese_img;
	private LinearLayout refunddetail_intoddr;
	private LinearLayout refunddetail_intots;
	private LinearLayout refunddetail_detail1_layout, refunddetail_detail2_layout;
	private LinearLayout refunddetail_selection_layout;
	private WebImageView refunddetail_selection_img;
	private TextView refunddetail_selection_title;
	private TextView refunddetail_selection_number;
	private TextView refunddetail_selection_item;
	private TextView refunddetail_selection_car;
	private TextView refunddetail_selection_linkman;
	private TextView refunddetail_selection_phone;
	private TextView refunddetail_selection_date;
	private TextView refunddetail_selection_people;
	private TextView refunddetail_selection_price;
	private TextView refunddetail_selection_urule;
	/**
	 * Rows of the general detail block. setData fills them for every service type; type "4" hides
	 * that block and shows the selection rows instead.
	 */
	private TextView item, price, people, time, urule;
	/**
	 * Kept as a field so the button listeners built in returnRefundDialog can dismiss it. Each
	 * call to that method replaces it with a new dialog.
	 */
	AlertDialog refundDialog;// 撤销退款弹窗

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderrefunddetail);
		init();
	}

	/**
	 * Views are bound before the model is created and registered. The first request is only sent
	 * from onResume, which runs after onCreate, so setData finds its view fields set.
	 */
	private void init() {
		orderId = getIntent().getStringExtra("orderId");
		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_title.setText("退款详情");
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);
		top_view_kefu = (ImageView) findViewById(R.id.top_view_kefu);
		top_view_kefu.setOnClickListener(this);
		top_view_kefu.setVisibility(View.VISIBLE);

		refunddetail_data = (TextView) findViewById(R.id.refunddetail_data);
		refunddetail_return = (TextView) findViewById(R.id.refunddetail_return);
		refunddetail_change = (TextView) findViewById(R.id.refunddetail_change);
		refunddetail_ddrimg = (RoundImageView) findViewById(R.id.refunddetail_ddrimg);
		refunddetail_intoddr = (LinearLayout) findViewById(R.id.refunddetail_intoddr);
		refunddetail_nameandsex = (TextView) findViewById(R.id.refunddetail_nameandsex);
		refunddetail_age = (TextView) findViewById(R.id.refunddetail_age);
		refunddetail_cause = (TextView) findViewById(R.id.refunddetail_cause);
		refunddetail_money = (TextView) findViewById(R.id.refunddetail_money);
		refunddetail_time = (TextView) findViewById(R.id.refunddetail_time);
		refunddetail_number = (TextView) findViewById(R.id.refunddetail_number);
		refunddetail_context = (TextView) findViewById(R.id.refunddetail_context);
		refunddetail_intots = (LinearLayout) findViewById(R.id.refunddetail_intots);
		refunddetail_tese_img = (WebImageView) findViewById(R.id.refunddetail_tese_img);
		refunddetail_tese_title = (TextView) findViewById(R.id.refunddetail_tese_title);
		refunddetail_tese_price = (TextView) findViewById(R.id.refunddetail_tese_price);
		refunddetail_intots.setOnClickListener(this);

		refunddetail_detail1_layout = (LinearLayout) findViewById(R.id.refunddetail_detail1_layout);
		refunddetail_detail2_layout = (LinearLayout) findViewById(R.id.refunddetail_detail2_layout);

		refunddetail_selection_layout = (LinearLayout) findViewById(R.id.refunddetail_selection_layout);
		refunddetail_selection_img = (WebImageView) findViewById(R.id.refunddetail_selection_img);
		refunddetail_selection_title = (TextView) findViewById(R.id.refunddetail_selection_title);
		refunddetail_selection_number = (TextView) findViewById(R.id.refunddetail_selection_number);
		refunddetail_selection_item = (TextView) findViewById(R.id.refunddetail_selection_item);
		refunddetail_selection_car = (TextView) findViewById(R.id.refunddetail_selection_car);
		refunddetail_selection_linkman = (TextView) findViewById(R.id.refunddetail_selection_linkman);
		refunddetail_selection_phone = (TextView) findViewById(R.id.refunddetail_selection_phone);
		refunddetail_selection_date = (TextView) findViewById(R.id.refunddetail_selection_date);
		refunddetail_selection_people = (TextView) findViewById(R.id.refunddetail_selection_people);
		refunddetail_selection_urule = (TextView) findViewById(R.id.refunddetail_selection_urule);
		refunddetail_selection_price = (TextView) findViewById(R.id.refunddetail_selection_price);
		refunddetail_selection_layout.setOnClickListener(this);

		item = (TextView) findViewById(R.id.refunddetail_item);
		price = (TextView) findViewById(R.id.refunddetail_price);
		people = (TextView) findViewById(R.id.refunddetail_people);
		time = (TextView) findViewById(R.id.refunddetail_date);
		urule = (TextView) findViewById(R.id.refunddetail_urule);

		refunddetail_intoddr.setOnClickListener(this);
		refunddetail_return.setOnClickListener(this);
		refunddetail_change.setOnClickListener(this);
		model = new OrderDetailModel(this);
		model.addResponseListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, not only on creation, so the screen shows fresh data after
		// returning from the re-apply screen or any page opened from here.
		model.getUserRefundData(orderId);
	}

	/**
	 * Ignores any reply whose res_code is not "1". Otherwise it picks the action by the request
	 * URL's suffix, so one listener serves both the detail load and the cancellation.
	 */
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		if (model.responsePublic.res_code.equals("1")) {
			if (url.endsWith(ProtocolConst.REFUNDDETAIL)) {
				setData();
			}
			if (url.endsWith(ProtocolConst.CANCELREFUND)) {
				ToastView toast = new ToastView(this, "撤销成功");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				Intent intent = new Intent();
				// Result code 2 tells the caller the refund was cancelled. RefundActivity reloads
				// its list when it gets 2 for request code 100.
				setResult(2, intent);
				finish();
				overridePendingTransition(R.anim.change_in, R.anim.change_out);
			}
		}
	}

	/**
	 * Fills the screen from model.userrefund in three stages: a header chosen by serviceType, then
	 * the fields shared by every type, then the selection block for type "4". Types "1" and "4"
	 * hide the service card and fill avatar, name and age. Type "1" shows refunddetail_intoddr and
	 * type "4" hides it. Type "2" shows the service card and hides refunddetail_intoddr. Any other
	 * type leaves both header rows as the layout defines them.
	 */
	private void setData() {
		if ("1".equals(model.userrefund.serviceType)
				|| "4".equals(model.userrefund.serviceType)) {
			if ("1".equals(model.userrefund.serviceType)) {
				refunddetail_intoddr.setVisibility(View.VISIBLE);
			} else if ("4".equals(model.userrefund.serviceType)) {
				refunddetail_intoddr.setVisibility(View.GONE);
			}
			refunddetail_intots.setVisibility(View.GONE);
			Glide.with(OrderRefundDetailActivity.this)
					.load(model.userrefund.localInfo.icon)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.transform(new GlideCircleTransform(
							OrderRefundDetailActivity.this))
					.placeholder(R.drawable.default_head2)
					.into(refunddetail_ddrimg);
			refunddetail_nameandsex
					.setText(model.userrefund.localInfo.nickName);
			// setCompoundDrawables draws nothing for a drawable without bounds, so each icon first
			// gets bounds of its own minimum size. A sex other than "M" or "F" leaves no icon.
			if ("M".equals(model.userrefund.localInfo.sex)) {
				Drawable drawable = getResources().getDrawable(
						R.drawable.mine_boy);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				refunddetail_nameandsex.setCompoundDrawables(null, null,
						drawable, null);
			} else if ("F".equals(model.userrefund.localInfo.sex)) {
				Drawable drawable = getResources().getDrawable(
						R.drawable.mine_girl);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				refunddetail_nameandsex.setCompoundDrawables(null, null,
						drawable, null);
			}
			// The first four characters and the next two characters of birthday go to
			// VerifyUtil.getAge; for example, "19900512" passes "1990" and "05". An empty birthday
			// hides the age view instead.
			if (!TextUtils.isEmpty(model.userrefund.localInfo.birthday)) {
				int userage = VerifyUtil.getAge(
						model.userrefund.localInfo.birthday.substring(0, 4),
						model.userrefund.localInfo.birthday.substring(4, 6));
				refunddetail_age.setText(userage + "岁");
			} else {
				refunddetail_age.setVisibility(View.GONE);
			}
		} else if ("2".equals(model.userrefund.serviceType)) {
			refunddetail_intoddr.setVisibility(View.GONE);
			refunddetail_intots.setVisibility(View.VISIBLE);
			Glide.with(OrderRefundDetailActivity.this)
					.load(model.userrefund.cover)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.placeholder(R.drawable.default_image_c)
					.into(refunddetail_tese_img);
			refunddetail_tese_title.setText(model.userrefund.serviceContent);
			// For example, currentUnitPrice "200", unit "/h" and recievePerson "4" give "¥200/h
			// 可接待4人".
			refunddetail_tese_price.setText("¥"
					+ model.userrefund.currentUnitPrice + model.userrefund.unit
					+ " 可接待" + model.userrefund.recievePerson + "人");
		}
		// The countdown is shown as the server sent it and is not updated while the screen stays
		// open.
		refunddetail_data.setText("还剩" + model.userrefund.countDownTime);
		refunddetail_cause.setText("退款原因：" + model.userrefund.reason);
		refunddetail_money.setText("退款金额：" + "¥" + model.userrefund.userRefundFee
				+ "元");
		refunddetail_time.setText("申请时间：" + model.userrefund.applyTime);
		refunddetail_number.setText("退款编号：" + model.userrefund.refundNo);
		refunddetail_context.setText("退款说明：" + model.userrefund.description);

		item.setText(model.userrefund.serviceContent);
		price.setText("¥" + model.userrefund.totalPrice + "元");
		people.setText(model.userrefund.serviceTarget);
		time.setText(model.userrefund.bookingDate);
		urule.setText(model.userrefund.unSubRuleName);
		// Type "4" swaps the general detail block for the second one. It repeats the shared fields
		// in the selection rows and adds number, car model, contact and phone. For other types the
		// visibility of these blocks is left to the layout.
		if ("4".equals(model.userrefund.serviceType)) {
			refunddetail_detail1_layout.setVisibility(View.GONE);
			refunddetail_detail2_layout.setVisibility(View.VISIBLE);
			refunddetail_selection_layout.setVisibility(View.VISIBLE);

			Glide.with(OrderRefundDetailActivity.this)
					.load(model.userrefund.cover)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.placeholder(R.drawable.default_image_c)
					.into(refunddetail_selection_img);
			refunddetail_selection_title
					.setText(model.userrefund.serviceContent);
			refunddetail_selection_number.setText(model.userrefund.serviceNo);
			refunddetail_selection_item
					.setText(model.userrefund.serviceContent);
			refunddetail_selection_car.setText(model.userrefund.carModel);
			refunddetail_selection_linkman.setText(model.userrefund.linkMan);
			refunddetail_selection_phone.setText(model.userrefund.mobile);
			refunddetail_selection_date
					.setText(model.userrefund.bookingDate);
			refunddetail_selection_people
					.setText(model.userrefund.serviceTarget);
			refunddetail_selection_price.setText("¥"+model.userrefund.totalPrice+"元");
			refunddetail_selection_urule
					.setText(model.userrefund.unSubRuleName);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back://返回
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.refunddetail_return://撤销退款
			returnRefundDialog();
			break;
		case R.id.refunddetail_change://重新申请退款
			// Hands the current refund's amounts, reason, description, guide info, cancellation
			// rule and certificates to OrderRefundActivity. The "from" extra marks this screen as
			// the caller. All values come from the last detail load.
			Intent intent = new Intent(this, OrderRefundActivity.class);
			intent.putExtra("from", "OrderRefundDetailActivity");
			intent.putExtra("refundAmount", model.userrefund.userRefundFee);
			intent.putExtra("orderAmount", model.userrefund.totalPrice);
			intent.putExtra("serviceContent", model.userrefund.serviceContent);
			intent.putExtra("orderId", orderId);
			intent.putExtra("cause", model.userrefund.reason);
			intent.putExtra("description", model.userrefund.description);
			intent.putExtra("icon", model.userrefund.localInfo.icon);
			intent.putExtra("nickname", model.userrefund.localInfo.nickName);
			intent.putExtra("sex", model.userrefund.localInfo.sex);
			intent.putExtra("birthday", model.userrefund.localInfo.birthday);
			intent.putExtra("localId", model.userrefund.localInfo.userId);
			intent.putExtra("unSubRuleName", model.userrefund.unSubRuleName);
			intent.putExtra("unSubRuleContent",
					model.userrefund.unSubRuleContent);
			intent.putExtra("imageList", model.userrefund.certificates);
			startActivity(intent);
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.refunddetail_intots://去特色服务详情
			// Both service pages get serviceId; this one also gets the guide's userId.
			Intent intent2 = new Intent(this, TeseDetailActivity.class);
			intent2.putExtra("serviceId", model.userrefund.serviceId);
			intent2.putExtra("localUserId", model.userrefund.localInfo.userId);
			startActivity(intent2);
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.refunddetail_intoddr://去本地向导
			Intent intent3 = new Intent(this, IndigeneDetailActivity.class);
			intent3.putExtra("localId", model.userrefund.localInfo.userId);
			startActivity(intent3);
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.refunddetail_selection_layout://去精选服务详情
			Intent intent4 = new Intent(this,
					SelectionInDetailActivity.class);
			intent4.putExtra("serviceId", model.userrefund.serviceId);
			startActivity(intent4);
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.top_view_kefu://客服
			// Calls only when CALL_PHONE is already granted. If the system says a rationale should
			// be shown, a toast asks for permission and the app's settings page opens so the user
			// can grant it by hand. Otherwise the system prompt is raised with
			// MY_PERMISSIONS_REQUEST_CALL_PHONE, and this tap places no call.
			if (ContextCompat.checkSelfPermission(OrderRefundDetailActivity.this,
					Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
				if (ActivityCompat.shouldShowRequestPermissionRationale(this,
						Manifest.permission.CALL_PHONE)) {
					ToastView toast = new ToastView(this, "请授权");
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					// 引导用户手动开启拨号权限
					Intent intent5 = new Intent(
							Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					Uri uri = Uri.fromParts("package", getPackageName(), null);
					intent5.setData(uri);
					startActivity(intent5);
				} else {
					ActivityCompat.requestPermissions(OrderRefundDetailActivity.this,
							new String[] { Manifest.permission.CALL_PHONE },
							MY_PERMISSIONS_REQUEST_CALL_PHONE);
				}
			} else {
				CallPhone("400-000-0000");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 直接拨打指定电话号码
	 */
	private void CallPhone(final String phoneNum) {
		// ACTION_CALL dials at once without a confirmation screen, which is why onClick checks
		// CALL_PHONE before calling. An empty number only shows a toast.
		if (TextUtils.isEmpty(phoneNum)) {
			ToastView toast = new ToastView(this, "号码不能为空");
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else {
			Intent intent_call = new Intent();
			intent_call.setAction(Intent.ACTION_CALL);
			Uri data = Uri.parse("tel:" + phoneNum);
			intent_call.setData(data);
			startActivity(intent_call);
		}
	}

	/**
	 * 撤销退款
	 */
	private void returnRefundDialog() {
		// The dialog is shown before its window is configured. AlertDialog builds its own content
		// when first shown, so the custom layout set afterwards replaces it instead of being
		// overwritten.
		refundDialog = new AlertDialog.Builder(this).create();
		refundDialog.show();

		Window window = refundDialog.getWindow();
		// Clearing this flag lets an input method appear over the dialog window.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.alpha = 1.0f;
		// Full width, content height and fully opaque, with the activity behind dimmed by 0.8.
		lp.dimAmount = 0.8f;
		window.setAttributes(lp);
		window.setGravity(Gravity.CENTER);

		View view = LayoutInflater.from(OrderRefundDetailActivity.this)
				.inflate(R.layout.dialog_layout, null);
		window.setContentView(view);

		TextView dialog_title = (TextView) view.findViewById(R.id.dialog_title);
		TextView dialog_message = (TextView) view
				.findViewById(R.id.dialog_message);
		TextView left = (TextView) view.findViewById(R.id.yes);
		TextView right = (TextView) view.findViewById(R.id.no);

		dialog_title.setText("确认提醒");
		dialog_message.setText("撤销退款后，订单将继续进行，请确认是否撤销退款申请。");
		// The left button reads cancel and only dismisses the dialog; the right one reads confirm.
		left.setText("取消");
		right.setText("确认");

		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refundDialog.dismiss();
			}
		});

		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refundDialog.dismiss();
				// Sends the cancellation. The outcome arrives in OnMessageResponse under
				// CANCELREFUND, which closes this screen on success.
				model.cancelRefund(orderId);
			}
		});
		// Touches outside do not close the dialog, so it ends only through its buttons or the back
		// key.
		refundDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back plays the same exit animation as the title-bar button; other keys go to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
