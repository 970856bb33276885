/*
 * Shows one user order, identified by the "orderId" intent extra, and offers the actions that fit
 * its state: pay, close, confirm, refund, review, report, chat or call. Each onResume asks
 * OrderDetailModel for the order, and OnMessageResponse picks the reply by its URL suffix. An
 * order-detail reply runs getStatus and then bindingData, so fields filled from the reply can
 * override the status layout. Button clicks either start another screen or call a model request,
 * and that request's reply comes back through OnMessageResponse. Screens opened for a result send
 * resultCode 2 back to onActivityResult, which either re-fetches the order or moves to the refund
 * detail screen.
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
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.qwanapp.R;
import com.example.qwanapp.activity.local.IndigeneDetailActivity;
import com.example.qwanapp.activity.message.ChatActivity;
import com.example.qwanapp.activity.reserve.InsuranceReserveActivity;
import com.example.qwanapp.activity.reserve.ReserveRentBActivity;
import com.example.qwanapp.activity.reserve.ReserveSelectionCActivity;
import com.example.qwanapp.activity.reserve.ReserveSpecialBActivity;
import com.example.qwanapp.activity.selection.SelectionInDetailActivity;
import com.example.qwanapp.activity.special.TeseDetailActivity;
import com.example.qwanapp.core.GlideCircleTransform;
import com.example.qwanapp.model.OrderDetailModel;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.VerifyUtil;
import com.example.qwanapp.protocol.INSUREDDETAIL;
import com.example.qwanapp.view.RoundImageView;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;
import com.braneza.BeeFramework.view.WebImageView;

import java.text.DecimalFormat;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is both the click listener for its views and the response listener of its model, so
 * every network reply for this screen arrives in OnMessageResponse.
 */
public class OrderDetailActivity extends BaseActivity implements OnClickListener, BusinessResponse {
	
	private TextView top_view_title;
	private ImageView top_view_back;
	private ImageView top_view_ddd;
	private LinearLayout order_status;
	private ImageView img1;
	private ImageView img2;
	private ImageView img3;
	private ImageView img4;
	private View line1;
	private View line2;
	private View line3;
	private TextView text1;
	private TextView text2;
	private TextView text3;
	private TextView text4;
	private TextView state;
	private TextView statetext;
	private LinearLayout closebg;
	private TextView data;
	private TextView longtime;
	private TextView address;
	private TextView item;
	private LinearLayout intoddr;
	private RoundImageView ddrimg;
	private TextView nameandsex;
	private TextView age;
	private LinearLayout send;
	private TextView number2;
	private TextView cjdata;
	private TextView fkdata;
	private TextView qrdata;
	private TextView qrdata_text;
	private TextView finishdata;
	/**
	 * Copy of the status code from the last order-detail reply ("0" to "6"). getStatus branches on
	 * it, and it stays empty until the first reply arrives.
	 */
	private String orderStatus = "";
	/**
	 * Created in init and registered with this activity as listener. After a detail reply, jorder
	 * holds the order, and every other method reads its fields from there.
	 */
	private OrderDetailModel model;
	/**
	 * Sent with every model request and passed to the screens opened from here. It is read from
	 * the launching intent, so it is null if the caller gave no extra.
	 */
	private String orderId = "";
	private LinearLayout bottom_state1;
	private TextView bottom_send1;
	private TextView bottom_closeorder;
	private TextView bottom_payment;
	private LinearLayout bottom_send2;
	private LinearLayout bottom_finishorclose_l;
	private TextView bottom_finishorclose;
	private LinearLayout bottom_state2;
	private LinearLayout bottom_state3;
	private LinearLayout fkdata_layout;
	private LinearLayout finishdata_layout;
	private LinearLayout qrdata_layout;
	private LinearLayout order_item_layout;
	private LinearLayout order_longtime_layout;
	private LinearLayout order_car_layout;
	private LinearLayout tese_layout;
	private WebImageView tese_img;
	private TextView tese_title;
	private LinearLayout selection_layout;
	private WebImageView selection_img;
	private TextView selection_title;
	
	private TextView order_date;
	private TextView order_people;
	private TextView order_car;
	private TextView order_linkman;
	private TextView order_phone;
	private TextView order_meettime;
	private TextView order_place;
	private TextView order_remark;
	
	private TextView order_servicetime;
	private TextView order_servicemoney;
	private TextView order_othermoney;
	private TextView order_otherdetail;
	private TextView order_other;
	private TextView order_paymoney;
	private LinearLayout order_other_layout;
	private LinearLayout order_money_layout;
	private LinearLayout order_discountslayout;
	private TextView order_discountsmoney;
	
	private TextView order_unsubscribe;
	private TextView refund;
	/**
	 * Built again each time showRefundDialog runs. The field lets the button listeners dismiss the
	 * dialog that is currently shown.
	 */
	AlertDialog refundDialog;
	private LinearLayout order_applicant_layout;
	private LinearLayout order_applicant_layout1;
	private LinearLayout order_applicant_layout2;
	private TextView order_addapplicant;
	/**
	 * Holds the most recently inflated insured-person row. getLayoutInsuredViews overwrites it on
	 * each call.
	 */
	private View convertInsuredView;
	/**
	 * Holds the one label of an insured-person row. A fresh holder is made for each row and is
	 * used only while that row is filled.
	 */
	class ViewHolder {
	    private TextView order_applicant;
	}
	
	/**
	 * Popup built by showServiceDialog. Its call and report listeners dismiss it through this
	 * field.
	 */
	AlertDialog serviceDialog;
	/**
	 * Confirmation dialog from orderFinishDialog, kept so its buttons can dismiss it.
	 */
	AlertDialog myDialog;
	
	/**
	 * Gives money strings exactly two decimals and no grouping, for example 1234.5 becomes
	 * "1234.50".
	 */
	DecimalFormat decimalFormat;
	/**
	 * Adult count (crNum) and child count (etNum), parsed from serviceTarget in bindingData. Their
	 * sum is the head count used for fees, insured persons and payment extras, and it stays 0
	 * until an order with a serviceTarget has been bound.
	 */
	int crNum = 0;
	int etNum = 0;
	/**
	 * Set true by getStatus for statuses "4" and "5" and never set back to false in this class. It
	 * decides whether the report entry appears in the service popup.
	 */
	private boolean isComplain = false;
	
//  -----------主体--------------
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before init runs, because init looks up every view by id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderdetail);
        init();
    }
	//---------------------------------------init-------------------------------------------
	private void init() {
		// The pattern "###0.00" always prints two fraction digits, for example 450 becomes
		// "450.00" and 4.5 becomes "4.50".
		decimalFormat = new DecimalFormat("###0.00");
		// Read once here. onResume and the action handlers reuse this value.
		orderId = getIntent().getStringExtra("orderId");
		
		top_view_title = (TextView)findViewById(R.id.top_view_title);
		top_view_title.setText("订单详情");
		top_view_back = (ImageView)findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);
		top_view_ddd = (ImageView)findViewById(R.id.top_view_ddd);
		top_view_ddd.setOnClickListener(this);
		// The top-right button opens the service popup (hotline and report), so it is made visible
		// here.
		top_view_ddd.setVisibility(View.VISIBLE);
		
		order_status = (LinearLayout)findViewById(R.id.order_status);
		img1 = (ImageView)findViewById(R.id.img1);
		img2 = (ImageView)findViewById(R.id.img2);
		img3 = (ImageView)findViewById(R.id.img3);
		img4 = (ImageView)findViewById(R.id.img4);
		line1 = findViewById(R.id.line1);
		line2 = findViewById(R.id.line2);
		line3 = findViewById(R.id.line3);
		text1 = (TextView)findViewById(R.id.text1);
		text2 = (TextView)findViewById(R.id.text2);
		text3 = (TextView)findViewById(R.id.text3);
		text4 = (TextView)findViewById(R.id.text4);
		state = (TextView)findViewById(R.id.order_state);
		statetext = (TextView)findViewById(R.id.order_statetext);
		closebg = (LinearLayout)findViewById(R.id.order_closebg);
		data = (TextView)findViewById(R.id.order_closedata);
		longtime = (TextView)findViewById(R.id.order_longtime);
		address = (TextView)findViewById(R.id.order_address);
		item = (TextView)findViewById(R.id.order_item);
		intoddr = (LinearLayout)findViewById(R.id.order_intoddr);
		ddrimg = (RoundImageView)findViewById(R.id.order_ddrimg);
		nameandsex = (TextView)findViewById(R.id.order_nameandsex);
		age = (TextView)findViewById(R.id.order_age);
		send = (LinearLayout)findViewById(R.id.order_send);
		number2 = (TextView)findViewById(R.id.order_number2);
		cjdata = (TextView)findViewById(R.id.order_cjdata);
		fkdata = (TextView)findViewById(R.id.order_fkdata);
		qrdata = (TextView)findViewById(R.id.order_qrdata);
		qrdata_text = (TextView)findViewById(R.id.order_qrdata_text);
		finishdata = (TextView)findViewById(R.id.order_finishdata);
		
		fkdata_layout = (LinearLayout)findViewById(R.id.order_fkdata_layout);
		qrdata_layout = (LinearLayout)findViewById(R.id.order_qrdata_layout);
		finishdata_layout = (LinearLayout)findViewById(R.id.order_finishdata_layout);
		
		// Tapping the helper card opens the helper's profile, and the send button opens chat with
		// the same helper.
		intoddr.setOnClickListener(this);
		send.setOnClickListener(this);
		
		tese_layout = (LinearLayout)findViewById(R.id.order_tese_layout);
		tese_img = (WebImageView)findViewById(R.id.order_tese_img);
		tese_title = (TextView)findViewById(R.id.order_tese_title);
		// The special-service and selection cards link back to the booked service. getStatus
		// decides which card is visible.
		tese_layout.setOnClickListener(this);
		
		selection_layout = (LinearLayout)findViewById(R.id.order_selection_layout);
		selection_img = (WebImageView)findViewById(R.id.order_selection_img);
		selection_title = (TextView)findViewById(R.id.order_selection_title);
		selection_layout.setOnClickListener(this);
		
		order_item_layout = (LinearLayout)findViewById(R.id.order_item_layout);
		order_longtime_layout = (LinearLayout)findViewById(R.id.order_longtime_layout);
		order_car_layout = (LinearLayout)findViewById(R.id.order_car_layout);
		order_date = (TextView)findViewById(R.id.order_date);
		order_people = (TextView)findViewById(R.id.order_people);
		order_car = (TextView)findViewById(R.id.order_car);
		order_linkman = (TextView)findViewById(R.id.order_linkman);
		order_phone = (TextView)findViewById(R.id.order_phone);
		order_meettime = (TextView)findViewById(R.id.order_meettime);
		order_place = (TextView)findViewById(R.id.order_place);
		order_remark = (TextView)findViewById(R.id.order_remark);
		
		order_money_layout = (LinearLayout)findViewById(R.id.order_money_layout);
		order_servicetime = (TextView)findViewById(R.id.order_servicetime);
		order_servicemoney = (TextView)findViewById(R.id.order_servicemoney);
		order_other_layout = (LinearLayout)findViewById(R.id.order_other_layout);
		order_other = (TextView)findViewById(R.id.order_other);
		order_otherdetail = (TextView)findViewById(R.id.order_otherdetail);
		order_othermoney = (TextView)findViewById(R.id.order_othermoney);
		order_paymoney = (TextView)findViewById(R.id.order_paymoney);
		order_discountslayout = (LinearLayout)findViewById(R.id.order_discountslayout);
		order_discountsmoney = (TextView)findViewById(R.id.order_discountsmoney);
		
		order_unsubscribe = (TextView)findViewById(R.id.order_unsubscribe);
		refund = (TextView)findViewById(R.id.order_refund);
		// The refund button only asks for confirmation first. The amount is fetched after the user
		// confirms.
		refund.setOnClickListener(this);
		order_applicant_layout1 = (LinearLayout)findViewById(R.id.order_applicant_layout1);
		order_applicant_layout2 = (LinearLayout)findViewById(R.id.order_applicant_layout2);
		order_applicant_layout = (LinearLayout)findViewById(R.id.order_applicant_layout);
		order_addapplicant = (TextView)findViewById(R.id.order_addapplicant);
		order_addapplicant.setOnClickListener(this);
		
		bottom_state1 = (LinearLayout)findViewById(R.id.bottom_state1);
		bottom_state2 = (LinearLayout)findViewById(R.id.bottom_state2);
		bottom_state3 = (LinearLayout)findViewById(R.id.bottom_state3);
		
		bottom_send1 = (TextView)findViewById(R.id.bottom_send1);
		bottom_closeorder = (TextView)findViewById(R.id.bottom_closeorder);
		bottom_payment = (TextView)findViewById(R.id.bottom_payment);
		
		bottom_send2 = (LinearLayout)findViewById(R.id.bottom_send2);
		bottom_finishorclose_l = (LinearLayout)findViewById(R.id.bottom_finishorclose_l);
		bottom_finishorclose = (TextView)findViewById(R.id.bottom_finishorclose);
		bottom_send2.setOnClickListener(this);
		bottom_finishorclose_l.setOnClickListener(this);
		bottom_state3.setOnClickListener(this);
		bottom_send1.setOnClickListener(this);
		bottom_closeorder.setOnClickListener(this);
		bottom_payment.setOnClickListener(this);
		
		// The model is created and the listener registered before onResume, which issues the first
		// request. That order matters because onCreate always runs before onResume.
		model = new OrderDetailModel(this);
		model.addResponseListener(this);
	}
	@Override
    protected void onResume() {
		super.onResume();
		// Re-fetches on every resume, so the screen is refreshed when the user comes back from
		// payment, chat, the profile or the insurance screens.
		model.getUserOrderData(orderId);
	}

	/**
	 * Sets the visibility of the header, progress steps, timestamp rows and bottom bar from
	 * serviceType and orderStatus. For any status outside "0" to "6", the status part changes
	 * nothing and the layout keeps its XML or earlier state.
	 */
	private void getStatus(){
		// Type "1" shows the item and duration rows. Type "2" shows the special-service card with
		// cover and title. Type "4" shows the selection card plus the car row. bindingData later
		// re-decides the car row from carModel.
		if("1".equals(model.jorder.serviceType)){
			tese_layout.setVisibility(View.GONE);
			selection_layout.setVisibility(View.GONE);
			order_car_layout.setVisibility(View.GONE);
			order_item_layout.setVisibility(View.VISIBLE);
			order_longtime_layout.setVisibility(View.VISIBLE);
		}else if("2".equals(model.jorder.serviceType)){
			selection_layout.setVisibility(View.GONE);
			order_item_layout.setVisibility(View.GONE);
			order_car_layout.setVisibility(View.GONE);
			order_longtime_layout.setVisibility(View.GONE);
			tese_layout.setVisibility(View.VISIBLE);
			Glide.with(this).load(model.jorder.cover).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image_c).into(tese_img);
			tese_title.setText(model.jorder.serviceContent);
		}else if("4".equals(model.jorder.serviceType)){
			tese_layout.setVisibility(View.GONE);
			order_item_layout.setVisibility(View.GONE);
			order_longtime_layout.setVisibility(View.GONE);
			selection_layout.setVisibility(View.VISIBLE);
			order_car_layout.setVisibility(View.VISIBLE);
			Glide.with(this).load(model.jorder.cover).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image_c).into(selection_img);
			selection_title.setText(model.jorder.serviceContent);
		}
		
		// Awaiting payment: the progress bar is shown with no step highlighted. Only the
		// pay/close/contact bar (bottom_state1) is offered, and there is no refund.
		if("0".equals(orderStatus)){//待支付
			closebg.setVisibility(View.GONE);
			order_status.setVisibility(View.VISIBLE);
			state.setText("待支付");
			statetext.setText("旅行的想法已经有了，您还需要再踏出一步");
			refund.setVisibility(View.GONE);
			fkdata_layout.setVisibility(View.GONE);
			finishdata_layout.setVisibility(View.GONE);
			bottom_state1.setVisibility(View.VISIBLE);
			bottom_state3.setVisibility(View.GONE);
		}else if("1".equals(orderStatus)){//已支付
			closebg.setVisibility(View.GONE);
			order_status.setVisibility(View.VISIBLE);
			img2.setBackgroundResource(R.drawable.yzf_yellow);
			text2.setTextColor(getResources().getColor(R.color.color_gray_3));
			state.setText("已支付");
			statetext.setText("当地人将在24小时内给出答复，如未接单，订金将全额返回");
			refund.setVisibility(View.VISIBLE);
			fkdata_layout.setVisibility(View.VISIBLE);
			bottom_state1.setVisibility(View.GONE);
			bottom_state3.setVisibility(View.GONE);
			finishdata_layout.setVisibility(View.GONE);
		}else if("2".equals(orderStatus)){//未接受
			closebg.setVisibility(View.GONE);
			order_status.setVisibility(View.VISIBLE);
			img2.setBackgroundResource(R.drawable.yzf_yellow);
			text2.setTextColor(getResources().getColor(R.color.color_gray_3));
			
			img3.setBackgroundResource(R.drawable.noreceive);
			text3.setTextColor(getResources().getColor(R.color.color_gray_3));
			text3.setText("未接受");
			state.setText("未接受");
			statetext.setText("当地人未接受你的订单，预付款将在48小时内返回你的钱包");
			fkdata_layout.setVisibility(View.VISIBLE);
			qrdata_layout.setVisibility(View.VISIBLE);
			bottom_state2.setVisibility(View.VISIBLE);
			bottom_state3.setVisibility(View.GONE);
			// The button text works as state. onClick compares it with this exact string to decide
			// between closing and confirming the order.
			bottom_finishorclose.setText("关闭订单");
			Drawable drawable = getResources().getDrawable(R.drawable.close_icon);  
		    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			bottom_finishorclose.setCompoundDrawables(drawable, null, null, null);
			
			bottom_state1.setVisibility(View.GONE);
			refund.setVisibility(View.GONE);
			finishdata_layout.setVisibility(View.GONE);
		}else if("3".equals(orderStatus)){//已接受
			closebg.setVisibility(View.GONE);
			order_status.setVisibility(View.VISIBLE);
			img2.setBackgroundResource(R.drawable.yzf_yellow);
			text2.setTextColor(getResources().getColor(R.color.color_gray_3));
			
			img3.setBackgroundResource(R.drawable.yjs_yellow);
			text3.setTextColor(getResources().getColor(R.color.color_gray_3));
			
			state.setText("已接受");
			statetext.setText("当地人已确认接单，后续会为你做旅行安排，请保持联系电话畅通");
			refund.setVisibility(View.VISIBLE);
			fkdata_layout.setVisibility(View.VISIBLE);
			qrdata_layout.setVisibility(View.VISIBLE);
			bottom_state2.setVisibility(View.VISIBLE);
			bottom_state3.setVisibility(View.GONE);
			// This text sends taps on bottom_finishorclose_l to orderFinishDialog.
			bottom_finishorclose.setText("确认订单");
			Drawable drawable = getResources().getDrawable(R.drawable.affirm_icon);  
		    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			bottom_finishorclose.setCompoundDrawables(drawable, null, null, null);
			bottom_state1.setVisibility(View.GONE);
			finishdata_layout.setVisibility(View.GONE);
		}else if("4".equals(orderStatus)){
			isComplain = true;
			// With userOrderStatus "4" the review bar is shown. With "5" it is hidden, which
			// otherwise matches status "5".
			if("4".equals(model.jorder.userOrderStatus)){
				closebg.setVisibility(View.GONE);
				order_status.setVisibility(View.VISIBLE);
				img2.setBackgroundResource(R.drawable.yzf_yellow);
				text2.setTextColor(getResources().getColor(R.color.color_gray_3));
				
				img3.setBackgroundResource(R.drawable.yjs_yellow);
				text3.setTextColor(getResources().getColor(R.color.color_gray_3));
				
				img4.setBackgroundResource(R.drawable.ywc_yellow);
				text4.setTextColor(getResources().getColor(R.color.color_gray_3));
				
				state.setText("已完成");
				statetext.setText("看过不一样的风景，体验不一样的人生，现在旅行结束，愿美好记忆能伴你前行。");
				fkdata_layout.setVisibility(View.VISIBLE);
				qrdata_layout.setVisibility(View.VISIBLE);
				finishdata_layout.setVisibility(View.VISIBLE);
				bottom_state3.setVisibility(View.VISIBLE);
				
				bottom_state1.setVisibility(View.GONE);
				refund.setVisibility(View.GONE);
				bottom_state2.setVisibility(View.GONE);
			}else if("5".equals(model.jorder.userOrderStatus)){
				closebg.setVisibility(View.GONE);
				order_status.setVisibility(View.VISIBLE);
				img2.setBackgroundResource(R.drawable.yzf_yellow);
				text2.setTextColor(getResources().getColor(R.color.color_gray_3));
				
				img3.setBackgroundResource(R.drawable.yjs_yellow);
				text3.setTextColor(getResources().getColor(R.color.color_gray_3));
				
				img4.setBackgroundResource(R.drawable.ywc_yellow);
				text4.setTextColor(getResources().getColor(R.color.color_gray_3));
				
				state.setText("已完成");
				statetext.setText("看过不一样的风景，体验不一样的人生，现在旅行结束，愿美好记忆能伴你前行。");
				fkdata_layout.setVisibility(View.VISIBLE);
				qrdata_layout.setVisibility(View.VISIBLE);
				finishdata_layout.setVisibility(View.VISIBLE);
				bottom_state3.setVisibility(View.GONE);
				
				bottom_state1.setVisibility(View.GONE);
				refund.setVisibility(View.GONE);
				bottom_state2.setVisibility(View.GONE);
			}
		}else if ("5".equals(orderStatus)) {//已完成
			isComplain = true;
			closebg.setVisibility(View.GONE);
			order_status.setVisibility(View.VISIBLE);
			img2.setBackgroundResource(R.drawable.yzf_yellow);
			text2.setTextColor(getResources().getColor(R.color.color_gray_3));
			
			img3.setBackgroundResource(R.drawable.yjs_yellow);
			text3.setTextColor(getResources().getColor(R.color.color_gray_3));
			
			img4.setBackgroundResource(R.drawable.ywc_yellow);
			text4.setTextColor(getResources().getColor(R.color.color_gray_3));
			
			state.setText("已完成");
			statetext.setText("看过不一样的风景，体验不一样的人生，现在旅行结束，愿美好记忆能伴你前行。");
			fkdata_layout.setVisibility(View.VISIBLE);
			qrdata_layout.setVisibility(View.VISIBLE);
			finishdata_layout.setVisibility(View.VISIBLE);
			bottom_state3.setVisibility(View.GONE);
			
			bottom_state1.setVisibility(View.GONE);
			refund.setVisibility(View.GONE);
			bottom_state2.setVisibility(View.GONE);
		}else if ("6".equals(orderStatus)) {//已关闭
			closebg.setVisibility(View.VISIBLE);
			order_status.setVisibility(View.GONE);
			fkdata_layout.setVisibility(View.VISIBLE);
			// The confirm-time row is reused for the close time. bindingData fills it with
			// closeTime for this status.
			qrdata_text.setText("关闭时间：");
			qrdata_layout.setVisibility(View.VISIBLE);
			bottom_state1.setVisibility(View.GONE);
			refund.setVisibility(View.GONE);
			bottom_state2.setVisibility(View.GONE);
			bottom_state3.setVisibility(View.GONE);
			finishdata_layout.setVisibility(View.GONE);
		}
	}
	@Override
    public void OnMessageResponse(String url, JSONObject jo,AjaxStatus status) throws JSONException {
		// Any reply whose res_code is not "1" is ignored, so a failed request leaves the screen as
		// it was. More than one suffix test can match, so the checks are separate ifs rather than
		// else-ifs.
		if(model.responsePublic.res_code.equals("1")){
			// Order-detail reply: the status is stored first, because getStatus reads the field.
			// Then bindingData runs and may override some visibilities getStatus set.
			if(url.endsWith(ProtocolConst.JORDERDETAIL)){
				orderStatus = model.jorder.orderStatus;
				getStatus();
				bindingData();
			}
			// Close-order reply: this screen finishes and the close screen opens, receiving the
			// close time from the reply.
			if(url.endsWith(ProtocolConst.CLOSEORDER)){
				finish();
				Intent intent = new Intent(OrderDetailActivity.this,CloseOrderAActivity.class);
				intent.putExtra("closeTime",model.orderdetail.closeTime);
				startActivity(intent);
				overridePendingTransition(R.anim.change_in,R.anim.change_out);
			}
			// Completion confirmed: the order is fetched again, so getStatus redraws it in its
			// completed layout.
			if(url.endsWith(ProtocolConst.COMPLETEORDER)){
				model.getUserOrderData(orderId);
			}
			// Refund-amount reply: opens the refund form with the order, amount, helper and
			// cancellation-rule data. It uses request code 100, so a resultCode of 2 from that
			// form moves on to the refund detail screen.
			if(url.endsWith(ProtocolConst.REFUNDAMOUNT)){
				Intent intent = new Intent(OrderDetailActivity.this,OrderRefundActivity.class);
				intent.putExtra("from","OrderDetailActivity");
				intent.putExtra("orderId",orderId);
				intent.putExtra("orderStatus",model.jorder.orderStatus);
				intent.putExtra("refundAmount",model.userRefundAmount.userRefundFee);
				intent.putExtra("orderAmount",model.jorder.totalPrice);
				intent.putExtra("serviceContent",model.jorder.serviceContent);
				// Cause and description start empty for the form to fill.
				intent.putExtra("cause","");
				intent.putExtra("description","");
				intent.putExtra("icon",model.jorder.localInfo.icon);
				intent.putExtra("nickname",model.jorder.localInfo.nickName);
				intent.putExtra("sex",model.jorder.localInfo.sex);
				intent.putExtra("birthday",model.jorder.localInfo.birthday);
				intent.putExtra("localId",model.jorder.localInfo.userId);
				intent.putExtra("unSubRuleName",model.jorder.unSubRuleName);
				intent.putExtra("unSubRuleContent",model.jorder.unSubRuleContent);
				intent.putExtra("unSubRuleDesc",model.jorder.unSubRuleDesc);
				startActivityForResult(intent, 100);
				overridePendingTransition(R.anim.change_in, R.anim.change_out);
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode 2 is handled. Any other result, such as a plain back press, does nothing
		// here, and onResume refreshes the order anyway.
		if(resultCode == 2){
			// After a refund was submitted, this screen closes and the refund detail screen for
			// the same order replaces it.
			if(requestCode == 100){//退款返回
				finish();
				Intent intent = new Intent(OrderDetailActivity.this,OrderRefundDetailActivity.class);
				intent.putExtra("orderId",orderId);
				startActivity(intent);
				overridePendingTransition(R.anim.change_in,R.anim.change_out);
			}
			// Request codes 200 (review) and 300 (payment) both just reload the order so the new
			// state shows.
			if(requestCode == 200){//评价返回
				model.getUserOrderData(orderId);
			}
			if (requestCode == 300) {
				model.getUserOrderData(orderId);
			}
		}
	}
	/**
	 * Fills the booking info, fee breakdown, insured persons, helper card and timestamps from
	 * model.jorder. It must run after getStatus, because it re-decides the car, payment-time and
	 * insurance rows.
	 */
	private void bindingData() {
/*		订单确认信息------------------------------------------------------------------------*/
		order_date.setText(model.jorder.bookingDate);
		order_people.setText(model.jorder.serviceTarget);
		// The car row is shown whenever a car model exists, regardless of service type, for
		// example "model,level,可载4,luggage".
		if(!TextUtils.isEmpty(model.jorder.carModel)){
			order_car_layout.setVisibility(View.VISIBLE);
			order_car.setText(model.jorder.carModel + "," + model.jorder.carLevel +"," + "可载" + model.jorder.carLoad +","+ model.jorder.luggageSpace);
		}else{
			order_car_layout.setVisibility(View.GONE);
		}
		order_linkman.setText(model.jorder.linkMan);
		order_phone.setText(model.jorder.mobile);
		order_meettime.setText(model.jorder.startTime);
		order_place.setText(model.jorder.cityName + " " + model.jorder.districtName);
		order_remark.setText(model.jorder.sayContent);
		
		// A discount line appears only when a coupon id is set, and it shows allowancePrice as a
		// negative amount.
		if(!TextUtils.isEmpty(model.jorder.ticketId)){
			order_discountslayout.setVisibility(View.VISIBLE);
			order_discountsmoney.setText("-¥" + model.jorder.allowancePrice);
		}else{
			order_discountslayout.setVisibility(View.GONE);
		}
		
/*		费用详情-----------------------------------------------------------------------------------*/
		if(!TextUtils.isEmpty(model.jorder.serviceTarget)){
			order_money_layout.setVisibility(View.VISIBLE);
			// Skips the first two characters, reads the adults up to "儿", and reads the children
			// after "童". For example, "成人2儿童1" gives crNum 2 and etNum 1. Spaces around the
			// numbers are trimmed.
			crNum = Integer.parseInt(model.jorder.serviceTarget.substring(2, model.jorder.serviceTarget.indexOf("儿")).trim());
			etNum = Integer.parseInt(model.jorder.serviceTarget.substring(model.jorder.serviceTarget.indexOf("童") + 1,model.jorder.serviceTarget.length()).trim());
			
			// Per-person pricing: unit price times head count. For example, 150 × (2+1) =
			// "450.00", labelled with 3 people.
			if("p".equals(model.jorder.chargeLogo)){//按人次计价
				String totalMoney = decimalFormat.format(Double.valueOf(model.jorder.currentUnitPrice)*(crNum+etNum));
				order_servicemoney.setText("¥" + totalMoney);
				order_servicetime.setText("服务费用(" + (crNum+etNum) + "人)");
			}else if(!TextUtils.isEmpty(model.jorder.duration)){
				// Package price: the unit price is the total, and the label shows the duration
				// converted to days by VerifyUtil.durationToDay.
				if("t".equals(model.jorder.chargeLogo)){//套餐价格
					order_servicemoney.setText("¥" + model.jorder.currentUnitPrice);
					order_servicetime.setText("服务费用(" + VerifyUtil.durationToDay(model.jorder.duration) + "天)");
				}else if("h".equals(model.jorder.chargeLogo)){//按小时
					// Hourly: unit price times duration in hours. For example, 80 × 4.5 =
					// "360.00", labelled "4.5小时".
					String totalMoney = decimalFormat.format(Double.valueOf(model.jorder.currentUnitPrice)*Double.valueOf(model.jorder.duration));
					order_servicemoney.setText("¥" + totalMoney);
					order_servicetime.setText("服务费用(" + model.jorder.duration + "小时)");
				}else if("d".equals(model.jorder.chargeLogo)){
					// Daily: unit price times the day count derived from duration. For example,
					// 300 × 2 = "600.00".
					String totalMoney = decimalFormat.format(Double.valueOf(model.jorder.currentUnitPrice)*Double.valueOf(VerifyUtil.durationToDay(model.jorder.duration)));
					order_servicemoney.setText("¥" + totalMoney);
					order_servicetime.setText("服务费用(" + VerifyUtil.durationToDay(model.jorder.duration) + "天)");
				}
			}else{
				// For a non-per-person charge without a duration, the whole fee block is hidden.
				order_money_layout.setVisibility(View.GONE);
			}
			
			// The extra fee applies per person. For example, an otherPrice of 20 for 3 people
			// shows "¥60.00".
			if(TextUtils.isEmpty(model.jorder.otherPriceDesc)){
				order_other_layout.setVisibility(View.GONE);
			}else{
				order_other_layout.setVisibility(View.VISIBLE);
				order_other.setText("其他费用(" + (crNum+etNum) + "人)");
				order_otherdetail.setText(model.jorder.otherPriceDesc);
				order_othermoney.setText("¥" + decimalFormat.format(Double.valueOf(model.jorder.otherPrice)*(crNum+etNum)));
			}
			
			// The total comes from the server as is, not summed from the lines above.
			order_paymoney.setText("¥" + model.jorder.totalPrice);
		}else{
			order_money_layout.setVisibility(View.GONE);
		}
/*		服务订单人信息---------------------------------------------------------------------------------*/
		if("1".equals(model.jorder.isInsured)){//是否购买保险
			// An insured order lists its insured persons and may offer adding more.
			order_applicant_layout1.setVisibility(View.VISIBLE);
			order_applicant_layout2.setVisibility(View.VISIBLE);
			
			// Rows are cleared first, because this runs after every detail reply and would
			// otherwise repeat them.
			order_applicant_layout.removeAllViews();
			if(model.jorder.insuredList.size()>0){
				for (int i = 0; i < model.jorder.insuredList.size(); i++) {
					order_applicant_layout.addView(getLayoutInsuredViews(i,model.jorder.insuredList.get(i)));
				}
			}
			
			// Three people with one insured shows "添加参保人(2)". The same difference is passed as
			// "number" when the button is tapped.
			if(model.jorder.insuredList.size()<crNum+etNum){//参保人少于总人数时显示添加参保人
				order_applicant_layout2.setVisibility(View.VISIBLE);
				order_addapplicant.setText("添加参保人(" + (crNum+etNum-model.jorder.insuredList.size()) + ")");
			}else{
				order_applicant_layout2.setVisibility(View.GONE);
			}
		
/*		添加参保人状态*/
			if("0".equals(model.jorder.isAddInsured)){
				// isAddInsured "0" hides the add entry even when people are still uninsured, so it
				// is applied after the count check.
				order_applicant_layout2.setVisibility(View.GONE);
			}
		}else {
			order_applicant_layout1.setVisibility(View.GONE);
			order_applicant_layout2.setVisibility(View.GONE);
		}
		
//--------------------------------发单信息-------------------------------------
		data.setText(model.jorder.closeTime);
		// The duration is shown in hours only when a start time exists; otherwise the row is
		// blanked.
		if (!TextUtils.isEmpty(model.jorder.startTime)) {
			longtime.setText(model.jorder.duration + "小时");
		} else {
			longtime.setText("");
		}
		address.setText(model.jorder.address);
		item.setText(model.jorder.serviceContent);
		
		// The helper avatar is cropped to a circle by GlideCircleTransform, with a default head
		// image while loading.
		Glide.with(this).load(model.jorder.localInfo.icon).diskCacheStrategy(DiskCacheStrategy.ALL).transform(new GlideCircleTransform(this)).placeholder(R.drawable.default_head2).into(ddrimg);
		
		nameandsex.setText(model.jorder.localInfo.nickName);
		// A gender icon is drawn to the right of the name only for "M" or "F". Other values leave
		// the text without a new icon.
		if ("M".equals(model.jorder.localInfo.sex)) {
			Drawable drawable = getResources().getDrawable(R.drawable.mine_boy);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			nameandsex.setCompoundDrawables(null, null, drawable, null);
		} else if ("F".equals(model.jorder.localInfo.sex)) {
			Drawable drawable = getResources().getDrawable(R.drawable.mine_girl);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			nameandsex.setCompoundDrawables(null, null, drawable, null);
		}
		if (!TextUtils.isEmpty(model.jorder.localInfo.birthday)) {
			// The birthday's first four characters are read as the year and the next two as the
			// month, for example "19900815" gives "1990" and "08". These go to VerifyUtil.getAge.
			int userage = VerifyUtil.getAge(

			model.jorder.localInfo.birthday.substring(0, 4),

			model.jorder.localInfo.birthday.substring(4, 6));
			age.setText(userage + "岁");
		} else {
			age.setVisibility(View.GONE);
		}
		
		number2.setText(model.jorder.orderNo);
		cjdata.setText(model.jorder.createTime);
		// The payment row follows paymentTime, overriding what getStatus chose. An unpaid order
		// therefore never shows an empty payment time.
		if (TextUtils.isEmpty(model.jorder.paymentTime)) {
			fkdata_layout.setVisibility(View.GONE);
		} else {
			fkdata_layout.setVisibility(View.VISIBLE);
			fkdata.setText(model.jorder.paymentTime);
		}
		// The same row shows the refusal time for status "2", the close time for "6" and the
		// acceptance time otherwise.
		if("2".equals(model.jorder.orderStatus)){
			qrdata.setText(model.jorder.refuseTime);
		}else if("6".equals(model.jorder.orderStatus)){
			qrdata.setText(model.jorder.closeTime);
		}else{
			qrdata.setText(model.jorder.acceptTime);
		}
		finishdata.setText(model.jorder.confirmTime);
		
		// The cancellation rules are shown only when present. VerifyUtil.stringToListToString
		// reformats them.
		if(!TextUtils.isEmpty(model.jorder.unSubRuleContent)){
			order_unsubscribe.setText(VerifyUtil.stringToListToString(model.jorder.unSubRuleContent));
		}
	}
	
	/**
	 * Inflates one insured-person row labelled "name(idcard)" for the insurance list. It is called
	 * once per entry by bindingData.
	 */
	private View getLayoutInsuredViews(int position,INSUREDDETAIL insureddetail) {
		ViewHolder viewTag = new ViewHolder();
		convertInsuredView = LayoutInflater.from(this).inflate(R.layout.order_applicant_item, null);
		viewTag.order_applicant = (TextView)convertInsuredView.findViewById(R.id.order_applicant);
		viewTag.order_applicant.setText(insureddetail.name +"(" + insureddetail.idcard +")");
		return convertInsuredView;
	}
	//----------------------------------------onclick------------------------------------	
	@Override
	public void onClick(View v) {
		// Most cases read model.jorder, so they assume a detail reply has already arrived.
		Intent intent;
		switch (v.getId()) {
		case R.id.top_view_back:
			finish();
			overridePendingTransition(R.anim.change_in,R.anim.change_out);
			break;
		// The review screen opens with request code 200, so a result of 2 reloads the order.
		case R.id.bottom_state3://评价
			intent = new Intent(OrderDetailActivity.this,PublishEstimateActivity.class);
			intent.putExtra("orderId",orderId);
			startActivityForResult(intent, 200);
			overridePendingTransition(R.anim.change_in,R.anim.change_out);
			break;
		// All three contact buttons open the same chat with the helper's id, avatar and nickname.
		case R.id.bottom_send1://联系当地人
		case R.id.bottom_send2://联系当地人
		case R.id.order_send:
			intent = new Intent(OrderDetailActivity.this, ChatActivity.class);
			intent.putExtra("userId", model.jorder.localInfo.userId);
			intent.putExtra("headimgurl", model.jorder.localInfo.icon);
			intent.putExtra("nickname", model.jorder.localInfo.nickName);
			startActivity(intent);
			overridePendingTransition(R.anim.change_in,R.anim.change_out);
			break;
		case R.id.order_tese_layout:
			intent = new Intent(OrderDetailActivity.this, TeseDetailActivity.class);
			intent.putExtra("serviceId", model.jorder.serviceId);
			intent.putExtra("localUserId", model.jorder.localInfo.userId);
			startActivity(intent);
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.order_selection_layout:
			intent = new Intent(OrderDetailActivity.this, SelectionInDetailActivity.class);
			intent.putExtra("serviceId", model.jorder.serviceId);
			startActivity(intent);
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.order_addapplicant:
			intent = new Intent(OrderDetailActivity.this, InsuranceReserveActivity.class);
			intent.putExtra("orderId", model.jorder.orderId);
			// Passes how many insured persons are still missing, for example 3 people and 1
			// insured gives 2.
			intent.putExtra("number", crNum + etNum - model.jorder.insuredList.size());
			startActivity(intent);
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		// Refund first asks for confirmation. The amount request and the refund form follow in
		// that order.
		case R.id.order_refund://退款
			showRefundDialog();
			break;
		case R.id.order_intoddr://进入当地人详情
			intent = new Intent(OrderDetailActivity.this,IndigeneDetailActivity.class);
			intent.putExtra("localId", model.jorder.localInfo.userId);
			startActivity(intent);
			overridePendingTransition(R.anim.change_in,R.anim.change_out);
			break;
		// The close reply is handled in OnMessageResponse, which leaves this screen.
		case R.id.bottom_closeorder:
			model.closeOrder(orderId);
			break;
		// Payment goes back into the booking screen that matches the service type, prefilled from
		// this order, with request code 300. Any other service type does nothing.
		case R.id.bottom_payment://前往付款
			if("1".equals(model.jorder.serviceType)){
				intent = new Intent(this, ReserveRentBActivity.class);
				intent.putExtra("from", "orderdetail");
				intent.putExtra("orderId", model.jorder.orderId);
				intent.putExtra("serviceId", model.jorder.serviceId);
				intent.putExtra("serviceName", model.jorder.serviceContent);
				intent.putExtra("localId", model.jorder.localInfo.userId);
				intent.putExtra("localName", model.jorder.localInfo.nickName);
				intent.putExtra("localIcon", model.jorder.localInfo.icon);
				intent.putExtra("servicePrice", model.jorder.currentUnitPrice);
				intent.putExtra("ruleContent", model.jorder.unSubRuleContent);
				intent.putExtra("serviceCity", model.jorder.serviceCity);
				intent.putExtra("serviceCityDesc", model.jorder.serviceCityDesc);

				intent.putExtra("cr", crNum);
				intent.putExtra("et", etNum);

				intent.putExtra("bookDate", model.jorder.bookingDate);
				intent.putExtra("mData", model.jorder.startTime);
				// The hour count is passed as a double when a duration exists, otherwise as 0.
				if (!TextUtils.isEmpty(model.jorder.duration)) {
					intent.putExtra("hour", Double.parseDouble(model.jorder.duration));
				} else {
					intent.putExtra("hour", 0);
				}
				intent.putExtra("sayContent", model.jorder.sayContent);
				intent.putExtra("linkMan", model.jorder.linkMan);
				intent.putExtra("mobile", model.jorder.mobile);
				intent.putExtra("address", model.jorder.address);
				intent.putExtra("bookingAreaId", model.jorder.districtId);
				intent.putExtra("bookingAreaName", model.jorder.districtName);
				intent.putExtra("ticketId", model.jorder.ticketId);
				intent.putExtra("allowancePrice", model.jorder.allowancePrice);
				startActivityForResult(intent,300);
				overridePendingTransition(R.anim.change_in, R.anim.change_out);
			}else if ("2".equals(model.jorder.serviceType)) {
				intent = new Intent(this, ReserveSpecialBActivity.class);
				intent.putExtra("from", "orderdetail");
				intent.putExtra("orderId", orderId);
				intent.putExtra("serviceId", model.jorder.serviceId);
				intent.putExtra("serviceName", model.jorder.serviceContent);
				intent.putExtra("cover", model.jorder.cover);
				intent.putExtra("localId", model.jorder.localInfo.userId);
				intent.putExtra("localName", model.jorder.localInfo.nickName);
				intent.putExtra("localIcon", model.jorder.localInfo.icon);

				intent.putExtra("servicePrice", model.jorder.currentUnitPrice);
				intent.putExtra("ruleContent", model.jorder.unSubRuleContent);
				intent.putExtra("serviceCity", model.jorder.serviceCity);
				intent.putExtra("serviceCityDesc", model.jorder.serviceCityDesc);
				intent.putExtra("serviceDuration", model.jorder.duration);
				intent.putExtra("chargeLogo", model.jorder.chargeLogo);
				intent.putExtra("startTime", model.jorder.startTime);

				intent.putExtra("cr", crNum);
				intent.putExtra("et", etNum);

				intent.putExtra("bookDate", model.jorder.bookingDate);
				intent.putExtra("sayContent", model.jorder.sayContent);
				intent.putExtra("linkMan", model.jorder.linkMan);
				intent.putExtra("mobile", model.jorder.mobile);
				intent.putExtra("address", model.jorder.address);
				intent.putExtra("bookingAreaId", model.jorder.districtId);
				intent.putExtra("bookingAreaName", model.jorder.districtName);
				intent.putExtra("ticketId", model.jorder.ticketId);
				intent.putExtra("allowancePrice", model.jorder.allowancePrice);
				startActivityForResult(intent,300);
				overridePendingTransition(R.anim.change_in,R.anim.change_out);
			}else if("4".equals(model.jorder.serviceType)){
				intent = new Intent(this, ReserveSelectionCActivity.class);
				intent.putExtra("orderId", orderId);
				intent.putExtra("from", "OrderDetailActivity");
				intent.putExtra("cr", crNum);
				intent.putExtra("et", etNum);
				intent.putExtra("orderdetail", model.jorder);
				startActivityForResult(intent, 300);
				overridePendingTransition(R.anim.change_in,R.anim.change_out);
			}
			break;
		case R.id.bottom_finishorclose_l://确认订单,关闭订单
			// The action depends on the label getStatus gave the button: "关闭订单" closes at once,
			// "确认订单" asks first. Any other text does nothing.
			String statusText = bottom_finishorclose.getText().toString();
			if("关闭订单".equals(statusText)){//关闭订单
				model.closeOrder(orderId);
			}else if ("确认订单".equals(statusText)) {
				//确认订单弹窗
				orderFinishDialog();
			}
			break;
		// Opens the hotline/report popup under the title bar.
		case R.id.top_view_ddd://客服电话或举报
			showServiceDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the small popup anchored at the top-right, offset down by the button height, with no
	 * background dim. Its call entry needs CALL_PHONE, and its report entry appears only when
	 * isComplain is true.
	 */
	private void showServiceDialog() {
        serviceDialog = new AlertDialog.Builder(this).create();
        serviceDialog.show();
        Window window = serviceDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The window attributes are applied after show(), because the dialog's window is set up
        // then.
        lp.width = LayoutParams.WRAP_CONTENT;
        lp.height = LayoutParams.WRAP_CONTENT;
        lp.y = top_view_ddd.getHeight();
        lp.dimAmount = 0.0f; 
        window.setAttributes(lp);
        window.setGravity(Gravity.TOP | Gravity.RIGHT);
        View view = LayoutInflater.from(this).inflate(
                R.layout.popupwindow_order, null);
        window.setContentView(view);
        
        TextView popu_kefu = (TextView)view.findViewById(R.id.popu_kefu);
        popu_kefu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				serviceDialog.dismiss();
				// Without permission: if the system says a rationale should be shown, the user
				// gets a toast and the app's settings page; otherwise the permission is requested
				// with code 1. A call is placed only when the permission is already held.
				if (ContextCompat.checkSelfPermission(OrderDetailActivity.this,
						Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
					if (ActivityCompat.shouldShowRequestPermissionRationale(OrderDetailActivity.this,
										Manifest.permission.CALL_PHONE)) {
						ToastView toast = new ToastView(OrderDetailActivity.this,"请授权");
		        		toast.setGravity(Gravity.CENTER, 0, 0);
		    			toast.show();
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		                Uri uri = Uri.fromParts("package", getPackageName(), null);
		                intent.setData(uri);
		                startActivity(intent);
					}else{
						ActivityCompat.requestPermissions(OrderDetailActivity.this,
								new String[] { Manifest.permission.CALL_PHONE }, 1);
					}
				} else {
					CallPhone("400-000-0000");
				}
			}
		});
        
        View popu_line = view.findViewById(R.id.popu_line);
        TextView popu_jubao = (TextView)view.findViewById(R.id.popu_jubao);
        // Reporting is offered only after the order reached a completed status, and the divider
        // follows the entry's visibility.
        if(isComplain){
        	popu_jubao.setVisibility(View.VISIBLE);
        	popu_line.setVisibility(View.VISIBLE);
        }else{
        	popu_jubao.setVisibility(View.GONE);
        	popu_line.setVisibility(View.GONE);
        }
        popu_jubao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String finishDate = "";
				String nowDate = "";
				try {
					// Both times are turned into millisecond stamps. A parse failure leaves the
					// strings empty, which shows the error toast.
					finishDate = VerifyUtil.dateToStamp(model.jorder.confirmTime);
					nowDate = VerifyUtil.dateToStamp(VerifyUtil.getStringDate());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				if (!TextUtils.isEmpty(finishDate) && !TextUtils.isEmpty(nowDate)) {
					System.out.println("--nowDate:"+nowDate);
					System.out.println("--finishDate:"+finishDate);
					// The report window is seven days after confirmTime: 60×60×24×7×1000 =
					// 604,800,000 ms. The long cast makes the product a long. For example,
					// confirmation three days ago gives 259,200,000 ms, which is inside the
					// window.
					if (Long.valueOf(nowDate)- Long.valueOf(finishDate) < (long)60*60*24*7*1000) {//举报功能，服务完成后7天内有效
						serviceDialog.dismiss();
						Intent intent = new Intent(OrderDetailActivity.this,ComplainReportActivity.class);
						intent.putExtra("orderId", model.jorder.orderId);
						intent.putExtra("orderNo", model.jorder.orderNo);
						intent.putExtra("serviceContent", model.jorder.serviceContent);
						intent.putExtra("nickName", model.jorder.localInfo.nickName);
						intent.putExtra("mobile", model.jorder.mobile);
						intent.putExtra("linkMan", model.jorder.linkMan);
						startActivity(intent);
						overridePendingTransition(R.anim.change_in,R.anim.change_out);
					}else{
						ToastView toast = new ToastView(OrderDetailActivity.this,"订单已失效，无法举报");
		        		toast.setGravity(Gravity.CENTER, 0, 0);
		    			toast.show();
					}
				}else {
					// Shown when either time could not be turned into a stamp.
					ToastView toast = new ToastView(OrderDetailActivity.this,"订单获取异常");
	        		toast.setGravity(Gravity.CENTER, 0, 0);
	    			toast.show();
				}
			}
		});
	}
//=============================弹窗==============================	
	private void showRefundDialog(){
		// Full-width confirmation dialog with a strong dim. Confirming only requests the refund
		// amount, and the reply in OnMessageResponse opens the refund form.
		refundDialog = new AlertDialog.Builder(this).create();
		refundDialog.show();
		Window window = refundDialog.getWindow();
		// Clearing this flag lets the dialog window take keyboard focus.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = LayoutParams.MATCH_PARENT;
		lp.height = LayoutParams.WRAP_CONTENT;
		lp.alpha = 1.0f;
		lp.dimAmount = 0.8f;
		window.setAttributes(lp);
		window.setGravity(Gravity.CENTER);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_layout, null);
		window.setContentView(view);
		
		TextView dialog_title = (TextView)view.findViewById(R.id.dialog_title);
		TextView dialog_message = (TextView)view.findViewById(R.id.dialog_message);
		// The view with id yes is labelled cancel and the one with id no is labelled confirm, so
		// the listeners follow the labels, not the ids.
		TextView left = (TextView)view.findViewById(R.id.yes);
		TextView right = (TextView)view.findViewById(R.id.no);
		
		dialog_title.setText("确认提醒");
		dialog_message.setText("退款后订单将会被取消，请问是否确认退款。");
		left.setText("取消");
		right.setText("确认");
		left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				refundDialog.dismiss();
			}
		});
		right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				refundDialog.dismiss();
				model.getRefundAmount(orderId);
			}
		});
		// Tapping outside does not dismiss it, so the user must choose a button.
		refundDialog.setCanceledOnTouchOutside(false);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the page with the same transition as the title back button. Other
		// keys go to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			overridePendingTransition(R.anim.change_in,R.anim.change_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 订单完成确认弹出框
	 * */
	public void orderFinishDialog() {
		// Same dialog layout as the refund prompt. Confirming sends completeOrder, and the
		// COMPLETEORDER reply reloads the order.
		myDialog = new AlertDialog.Builder(this).create();
		myDialog.show();
		Window window = myDialog.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = LayoutParams.MATCH_PARENT;
		lp.height = LayoutParams.WRAP_CONTENT;
		lp.alpha = 1.0f;
		lp.dimAmount = 0.8f;
		window.setAttributes(lp);
		window.setGravity(Gravity.CENTER);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_layout, null);
		window.setContentView(view);
		
		TextView dialog_title = (TextView)view.findViewById(R.id.dialog_title);
		TextView dialog_message = (TextView)view.findViewById(R.id.dialog_message);
		TextView left = (TextView)view.findViewById(R.id.yes);
		TextView right = (TextView)view.findViewById(R.id.no);
		dialog_title.setText("确认提醒");
		dialog_message.setText("请确认是否已完成服务，确认后订单状态将更变，预付款也将进入对方账户中。");
		left.setText("取消");
		right.setText("确认");
		left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});
		right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
				// 确认完成
				model.completeOrder(orderId);
			}
		});
		// Like the refund prompt, it can only be closed with its buttons.
		myDialog.setCanceledOnTouchOutside(false);
	}
	/**
	 * 拨打电话（直接拨打电话）
	 * @param number
	 */
	private void CallPhone(String number){
		// An empty number shows a toast instead of dialing. Otherwise ACTION_CALL dials directly,
		// which requires CALL_PHONE; the only caller here checks that first.
		if (TextUtils.isEmpty(number)) {
			ToastView toast = new ToastView(this,"号码不能为空");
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
}
