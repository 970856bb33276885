package com.example.qwanapp.activity.localorder;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.qwanapp.R;
import com.example.qwanapp.activity.face.FaceRemindActivity;
import com.example.qwanapp.activity.local.AboutMeActivity;
import com.example.qwanapp.activity.message.ChatActivity;
import com.example.qwanapp.activity.selection.SelectionInDetailActivity;
import com.example.qwanapp.activity.special.TeseDetailActivity;
import com.example.qwanapp.core.GlideCircleTransform;
import com.example.qwanapp.model.OrderDetailModel;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.VerifyUtil;
import com.example.qwanapp.protocol.INSUREDDETAIL;
import com.example.qwanapp.view.RoundImageView;
import com.external.androidquery.callback.AjaxStatus;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;
import com.braneza.BeeFramework.view.WebImageView;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Order detail screen for an incoming order. It loads the order by the "orderId" extra, shows the
 * progress steps and the bottom actions that fit the order status, and lets the user accept,
 * refuse, chat, call or review. Every server reply arrives in OnMessageResponse.
 */
public class InOrderDetailActivity extends BaseActivity implements OnClickListener,BusinessResponse{
	
	private TextView top_view_title;
	private ImageView top_view_back;
	
	private ImageView img1,img2,img3,img4;
	private View line1,line2,line3;
	private TextView text1,text2,text3,text4;
	private TextView state,statetext;
	
	private LinearLayout intoddr;
	private RoundImageView ddrimg;
	private TextView nameandsex,age;
	private TextView canceldata;
	private TextView item,phone,address,longtime,people;
	
	private LinearLayout btlayout;
	private TextView number2,cjdata,fkdata,qrdata;
	private LinearLayout finishdata_layout;
	private TextView finishdata;
	
	private LinearLayout fkdata_layout,qrdata_layout;
	
	private LinearLayout bottom_state1;
	private TextView bottom_send1,bottom_cancelorder,bottom_acceptorder;
	private LinearLayout bottom_state2;
	private LinearLayout bottom_send2,bottom_callphone_l;
	private LinearLayout bottom_state3;//待评价
	private LinearLayout bottom_state4;
	
	private LinearLayout inorder_tese_layout;//特色的整个模块布局
	private WebImageView inorder_tese_img;//特色的图片
	private TextView inorder_tese_title;//特色标题
	private LinearLayout inorder_selection_layout;
	private WebImageView inorder_selection_img;
	private TextView inorder_selection_title;
	private LinearLayout inorder_item_layout;
	private LinearLayout inorder_longtime_layout;
	private LinearLayout inorder_car_layout;
	
	private TextView inorder_date;//日期
	private TextView inorder_people;//服务对象
	private TextView inorder_car;//车辆情况
	private TextView inorder_linkman;//联系人
	private TextView inorder_phone;//电话号码
	private TextView inorder_meettime;//接人时间
	private TextView inorder_place;//联系地点
	private TextView inorder_remark;//备注
	private TextView inorder_servicetime;//服务费用的服务时长
	private TextView inorder_servicemoney;//服务费用
	private LinearLayout inorder_other_layout;//其他费用
	private TextView inorder_other;//其他费用的人数
	private TextView inorder_otherdetail;//其他费用的明细
	private TextView inorder_othermoney;//其他费用的价钱
	private LinearLayout inorder_allmoney_layout;//保险费用
	private TextView inorder_paymoney;//总金额
	private LinearLayout order_applicant_layout;
	private View convertInsuredView;
	
	private String orderStatus = "";
	private String orderId = "";
	
	private OrderDetailModel model;
	private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1;
	DecimalFormat decimalFormat;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inorderdetail);
		init();
	}

	/**
	 * Binds the views, then asks the model for the order. Nothing below fills in until the
	 * JORDERDETAIL reply arrives, so the click handlers that read model.jorder assume that reply
	 * has already come in.
	 */
	private void init() {
		 // Always two decimals with no grouping, e.g. 450 prints as "450.00" and 1234.5 prints as
		 // "1234.50".
		 decimalFormat=new DecimalFormat("###0.00");
		orderId = getIntent().getStringExtra("orderId");
		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_title.setText("订单详情");
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);
		
		img1 = (ImageView) findViewById(R.id.img1);
		img2 = (ImageView) findViewById(R.id.img2);
		img3 = (ImageView) findViewById(R.id.img3);
		img4 = (ImageView) findViewById(R.id.img4);
		line1 = findViewById(R.id.line1);
		line2 = findViewById(R.id.line2);
		line3 = findViewById(R.id.line3);
		text1 = (TextView) findViewById(R.id.text1);
		text2 = (TextView) findViewById(R.id.text2);
		text3 = (TextView) findViewById(R.id.text3);
		text4 = (TextView) findViewById(R.id.text4);
		state = (TextView) findViewById(R.id.inorder_state);
		statetext = (TextView) findViewById(R.id.inorder_statetext);
		intoddr = (LinearLayout) findViewById(R.id.inorder_intoddr);
		ddrimg = (RoundImageView) findViewById(R.id.inorder_ddrimg);
		nameandsex = (TextView) findViewById(R.id.inorder_nameandsex);
		age = (TextView) findViewById(R.id.inorder_age);
		intoddr.setOnClickListener(this);
		canceldata = (TextView) findViewById(R.id.inorder_canceldata);
		item = (TextView) findViewById(R.id.inorder_item);
		phone = (TextView) findViewById(R.id.inorder_phone);
		address = (TextView) findViewById(R.id.inorder_address);
		longtime = (TextView) findViewById(R.id.inorder_longtime);
		people = (TextView) findViewById(R.id.inorder_people);
		btlayout = (LinearLayout) findViewById(R.id.inorder_btlayout);
		number2 = (TextView) findViewById(R.id.inorder_number2);
		cjdata = (TextView) findViewById(R.id.inorder_cjdata);
		fkdata = (TextView) findViewById(R.id.inorder_fkdata);
		qrdata = (TextView) findViewById(R.id.inorder_qrdata);
		fkdata_layout = (LinearLayout) findViewById(R.id.inorder_fkdata_layout);
		qrdata_layout = (LinearLayout) findViewById(R.id.inorder_qrdata_layout);
		finishdata_layout = (LinearLayout) findViewById(R.id.inorder_finishdata_layout);
		finishdata = (TextView) findViewById(R.id.inorder_finishdata);
		
		bottom_state1 = (LinearLayout) findViewById(R.id.bottom_state1);
		bottom_send1 = (TextView) findViewById(R.id.bottom_send1);
		bottom_cancelorder = (TextView) findViewById(R.id.bottom_cancelorder);
		bottom_acceptorder = (TextView) findViewById(R.id.bottom_acceptorder);
		bottom_state2 = (LinearLayout) findViewById(R.id.bottom_state2);
		bottom_send2 = (LinearLayout) findViewById(R.id.bottom_send2);
		bottom_callphone_l = (LinearLayout) findViewById(R.id.bottom_callphone_l);
		bottom_state3 = (LinearLayout) findViewById(R.id.bottom_state3);//待评价
		bottom_state4 = (LinearLayout) findViewById(R.id.bottom_state4);
		
		bottom_send1.setOnClickListener(this);
		bottom_cancelorder.setOnClickListener(this);
		bottom_acceptorder.setOnClickListener(this);
		bottom_send2.setOnClickListener(this);
		bottom_callphone_l.setOnClickListener(this);
		bottom_state3.setOnClickListener(this);
		bottom_state4.setOnClickListener(this);
		
		inorder_tese_layout = (LinearLayout) findViewById(R.id.inorder_tese_layout);//特色的整个模块布局
		inorder_tese_img = (WebImageView) findViewById(R.id.inorder_tese_img);//特色的图片
		inorder_tese_title = (TextView) findViewById(R.id.inorder_tese_title);//特色标题
		inorder_tese_layout.setOnClickListener(this);
		inorder_selection_layout = (LinearLayout) findViewById(R.id.inorder_selection_layout);
		inorder_selection_img = (WebImageView) findViewById(R.id.inorder_selection_img);
		inorder_selection_title = (TextView) findViewById(R.id.inorder_selection_title);
		inorder_selection_layout.setOnClickListener(this);
		inorder_item_layout = (LinearLayout) findViewById(R.id.inorder_item_layout);
		inorder_longtime_layout = (LinearLayout) findViewById(R.id.inorder_longtime_layout);
		inorder_car_layout = (LinearLayout) findViewById(R.id.inorder_car_layout);
		inorder_date = (TextView) findViewById(R.id.inorder_date);//日期
		inorder_people = (TextView) findViewById(R.id.inorder_people);//服务对象
		inorder_car = (TextView) findViewById(R.id.inorder_car);//车辆情况
		inorder_linkman = (TextView) findViewById(R.id.inorder_linkman);//联系人
		inorder_phone = (TextView) findViewById(R.id.inorder_phone);//联系电话
		inorder_meettime = (TextView) findViewById(R.id.inorder_meettime);//接人时间
		inorder_place = (TextView) findViewById(R.id.inorder_place);//联系地点
		inorder_remark = (TextView) findViewById(R.id.inorder_remark);//备注
		inorder_servicetime = (TextView) findViewById(R.id.inorder_servicetime);//服务费用的服务时长
		inorder_servicemoney = (TextView) findViewById(R.id.inorder_servicemoney);//服务费用
		inorder_other_layout = (LinearLayout) findViewById(R.id.inorder_other_layout);//其他费用
		inorder_other = (TextView) findViewById(R.id.inorder_other);//其他费用的人数
		inorder_otherdetail = (TextView) findViewById(R.id.inorder_otherdetail);//其他费用的明细
		inorder_othermoney = (TextView) findViewById(R.id.inorder_othermoney);//其他费用的价钱
		inorder_allmoney_layout = (LinearLayout) findViewById(R.id.inorder_allmoney_layout);//保险费用
		inorder_paymoney = (TextView) findViewById(R.id.inorder_paymoney);//总金额
		order_applicant_layout = (LinearLayout) findViewById(R.id.order_applicant_layout);
		
		model = new OrderDetailModel(this);
		model.addResponseListener(this);
		// The first load. It is repeated after accept, refuse and a finished review so that the
		// status views redraw.
		model.getUserOrderData(orderId);
	}

	/**
	 * Called for each reply from the model. Nothing is done unless res_code is "1". Each branch is
	 * picked by the end of the request URL, so the same callback serves several requests.
	 */
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		if(model.responsePublic.res_code.equals("1")){
			if (url.endsWith(ProtocolConst.JORDERDETAIL)) {
				orderStatus = model.jorder.orderStatus;//订单的状态
				// Statuses 7 and 8 are not drawn here. The same orderId is handed to
				// InRefundDetailActivity, from the local's side, and this screen closes.
				if("7".equals(orderStatus) || "8".equals(orderStatus)){//跳到退款信息页面
					Intent intent = new Intent(InOrderDetailActivity.this, InRefundDetailActivity.class);
					intent.putExtra("orderId", orderId);
					intent.putExtra("from", "local");
					startActivity(intent);
					overridePendingTransition(R.anim.change_in, R.anim.change_out);
					this.finish();
				}else{
					// getStatus must run before bindingData. bindingData sets the car and
					// insurance visibility again from the order data, so its result wins over the
					// one getStatus picks by service type.
					getStatus();//先判断需要显示的订单状态类型
					bindingData();
				}
			}
			// After a refusal the order is reloaded, and the refusal reason goes to the customer
			// as a chat text. The headimgurl and nickname attributes carry the sender's (the
			// local's) icon and name, as every chat message does.
			if (url.endsWith(ProtocolConst.REJECTORDER)) {
				model.getUserOrderData(orderId);
				EMMessage message = EMMessage.createTxtSendMessage(model.reject.refuseReason, model.reject.userInfo.userId);
				message.setAttribute("headimgurl", model.reject.localInfo.icon);
				message.setAttribute("nickname", model.reject.localInfo.nickName);
				EMClient.getInstance().chatManager().sendMessage(message);
			}
			if (url.endsWith(ProtocolConst.ACCEPTORDER)) {
				model.getUserOrderData(orderId);
			}
			// The review data is forwarded to the review screen. It is started with request code
			// 100, and a result of 2 reloads the order.
			if (url.endsWith(ProtocolConst.EVALUATIONDETAIL)) {
				Intent intent = new Intent(InOrderDetailActivity.this, InPublishEstimateActivity.class);
				intent.putExtra("orderId", orderId);
				intent.putExtra("userId", model.estimate.userInfo.userId);
				intent.putExtra("nickname", model.estimate.userInfo.nickName);
				intent.putExtra("sex", model.estimate.userInfo.sex);
				intent.putExtra("birthday", model.estimate.userInfo.birthday);
				intent.putExtra("icon", model.estimate.userInfo.icon);
				intent.putExtra("userImages", model.estimate.userImages);
				intent.putExtra("userEvaluationTime", model.estimate.userEvaluationTime);
				intent.putExtra("isUserEvaluation", model.estimate.isUserEvaluation);
				intent.putExtra("userContent", model.estimate.userContent);
				intent.putExtra("userOrderLevel", model.estimate.userOrderLevel);
				startActivityForResult(intent, 100);
				overridePendingTransition(R.anim.change_in, R.anim.change_out);
			}
		}
	}

	/**
	 * Picks the sections by serviceType: "1" is local, "2" is featured and "4" is selected. Any
	 * other type leaves the layout defaults in place. After that it sets the step icons, the
	 * status text and which single bottom bar shows, by orderStatus. A status other than 1 to 5
	 * changes none of these views.
	 */
	private void getStatus() {
		//先判断需要显示的模块
		if("1".equals(model.jorder.serviceType)){//本地服务
			inorder_tese_layout.setVisibility(View.GONE);
			inorder_selection_layout.setVisibility(View.GONE);
			inorder_car_layout.setVisibility(View.GONE);
			inorder_item_layout.setVisibility(View.VISIBLE);
			inorder_longtime_layout.setVisibility(View.VISIBLE);
			inorder_allmoney_layout.setVisibility(View.GONE);
		}else if("2".equals(model.jorder.serviceType)){//特色服务
			inorder_selection_layout.setVisibility(View.GONE);
			inorder_item_layout.setVisibility(View.GONE);
			inorder_car_layout.setVisibility(View.GONE);
			inorder_longtime_layout.setVisibility(View.GONE);
			inorder_allmoney_layout.setVisibility(View.GONE);
			inorder_tese_layout.setVisibility(View.VISIBLE);
			Glide.with(this).load(model.jorder.cover).diskCacheStrategy(DiskCacheStrategy.ALL)
					.placeholder(R.drawable.default_image_c).into(inorder_tese_img);//设置图标
			inorder_tese_title.setText(model.jorder.serviceContent);//特色标题
		}else if("4".equals(model.jorder.serviceType)){//精选服务
			inorder_tese_layout.setVisibility(View.GONE);
			inorder_item_layout.setVisibility(View.GONE);
			inorder_longtime_layout.setVisibility(View.GONE);
			inorder_allmoney_layout.setVisibility(View.VISIBLE);
			inorder_selection_layout.setVisibility(View.VISIBLE);
			inorder_car_layout.setVisibility(View.VISIBLE);
			Glide.with(this).load(model.jorder.cover).diskCacheStrategy(DiskCacheStrategy.ALL)
					.placeholder(R.drawable.default_image_c).into(inorder_selection_img);
			inorder_selection_title.setText(model.jorder.serviceContent);
		}
		//根据订单状态判断显示
		if("1".equals(orderStatus)){
			state.setVisibility(View.GONE);
			statetext.setVisibility(View.GONE);
			canceldata.setVisibility(View.VISIBLE);
			btlayout.setVisibility(View.GONE);
			bottom_state1.setVisibility(View.VISIBLE);
			bottom_state2.setVisibility(View.GONE);
			bottom_state3.setVisibility(View.GONE);//待评价
			bottom_state4.setVisibility(View.GONE);
			
		}
		else if("2".equals(orderStatus)){//已拒绝
			img2.setBackgroundResource(R.drawable.refuse);
			text2.setTextColor(getResources().getColor(R.color.color_gray_3));
			state.setVisibility(View.VISIBLE);
			statetext.setVisibility(View.VISIBLE);
			state.setText("已拒绝");
			statetext.setText(model.jorder.refuseTime);
			finishdata_layout.setVisibility(View.GONE);
			canceldata.setVisibility(View.GONE);
			
			bottom_state1.setVisibility(View.GONE);
			bottom_state2.setVisibility(View.GONE);
			bottom_state3.setVisibility(View.GONE);//待评价
			bottom_state4.setVisibility(View.VISIBLE);
		}
		else if("3".equals(orderStatus)){//已接单
			img2.setBackgroundResource(R.drawable.jxz_yellow);
			text2.setTextColor(getResources().getColor(R.color.color_gray_3));
			state.setVisibility(View.VISIBLE);
			statetext.setVisibility(View.VISIBLE);
			state.setText("已接受");
			statetext.setText("已接受订单，请按订单要求的时间地点进行服务事项");
			finishdata_layout.setVisibility(View.GONE);
			canceldata.setVisibility(View.GONE);
			
			bottom_state1.setVisibility(View.GONE);
			bottom_state2.setVisibility(View.VISIBLE);
			bottom_state3.setVisibility(View.GONE);//待评价
			bottom_state4.setVisibility(View.GONE);
			
		}else if("4".equals(orderStatus)){//待评价
			img2.setBackgroundResource(R.drawable.jxz_yellow);
			text2.setTextColor(getResources().getColor(R.color.color_gray_3));
			img3.setBackgroundResource(R.drawable.dpj_yellow);
			text3.setTextColor(getResources().getColor(R.color.color_gray_3));
			state.setVisibility(View.VISIBLE);
			statetext.setVisibility(View.VISIBLE);
			state.setText("待评价");
			statetext.setText("对方已确认服务完成，待评价过后可领取佣金");
			finishdata_layout.setVisibility(View.GONE);
			canceldata.setVisibility(View.GONE);
			
			bottom_state1.setVisibility(View.GONE);
			bottom_state2.setVisibility(View.GONE);
			bottom_state3.setVisibility(View.VISIBLE);//待评价
			bottom_state4.setVisibility(View.GONE);
		}else if("5".equals(orderStatus)){//已完成
			img2.setBackgroundResource(R.drawable.jxz_yellow);
			text2.setTextColor(getResources().getColor(R.color.color_gray_3));
			img3.setBackgroundResource(R.drawable.dpj_yellow);
			text3.setTextColor(getResources().getColor(R.color.color_gray_3));
			img4.setBackgroundResource(R.drawable.ywc_yellow);
			text4.setTextColor(getResources().getColor(R.color.color_gray_3));
			state.setVisibility(View.VISIBLE);
			statetext.setVisibility(View.VISIBLE);
			state.setText("已完成");
			statetext.setText("服务佣金将在24小时内到达您的钱包，请注意查收");
			finishdata_layout.setVisibility(View.VISIBLE);
			canceldata.setVisibility(View.GONE);
			
			bottom_state1.setVisibility(View.GONE);
			bottom_state2.setVisibility(View.GONE);
			bottom_state3.setVisibility(View.GONE);//待评价
			bottom_state4.setVisibility(View.GONE);
		}
	}

	/**
	 * Fills every field from model.jorder. It runs after getStatus and may change some of the
	 * visibility getStatus set.
	 */
	private void bindingData() {
		//服务对象，是否有车
		inorder_date.setText(model.jorder.bookingDate);
		inorder_people.setText(model.jorder.serviceTarget);
		// The car row shows whenever carModel is present, whatever the service type.
		if(!TextUtils.isEmpty(model.jorder.carModel)){
			inorder_car_layout.setVisibility(View.VISIBLE);
			inorder_car.setText(model.jorder.carModel+","+model.jorder.carLevel+",可载"+model.jorder.carLoad+","+model.jorder.luggageSpace);
		}else{
			inorder_car_layout.setVisibility(View.GONE);
		}
		inorder_linkman.setText(model.jorder.linkMan);
		inorder_phone.setText(model.jorder.mobile);
		inorder_meettime.setText(model.jorder.startTime);
		inorder_place.setText(model.jorder.cityName+" "+model.jorder.districtName);
		inorder_remark.setText(model.jorder.sayContent);
		if("4".equals(model.jorder.serviceType)){
			inorder_allmoney_layout.setVisibility(View.VISIBLE);
		}else{
			inorder_allmoney_layout.setVisibility(View.GONE);
		}
		// The insured rows are cleared first, because a reload after accept or refuse calls this
		// again and would otherwise stack duplicates.
		order_applicant_layout.removeAllViews();
		if(model.jorder.insuredList.size()>0){
			for(int i=0;i<model.jorder.insuredList.size();i++){
				order_applicant_layout.addView(getLayoutInsuredViews(i, model.jorder.insuredList.get(i)));
			}
		}
		//计算儿童和成人的人数
		int crNum = Integer.parseInt(model.jorder.serviceTarget.substring(2,model.jorder.serviceTarget.indexOf("儿")).trim());
		int etNum = Integer.parseInt(model.jorder.serviceTarget.substring(model.jorder.serviceTarget.indexOf("童")+1, model.jorder.serviceTarget.length()).trim());
		//需要判断服务的计价字段
		if("p".equals(model.jorder.chargeLogo)){//按人计价
			String totalMoney = decimalFormat.format(Double.valueOf(Double.valueOf(model.jorder.currentUnitPrice))*(crNum+etNum));
			inorder_servicemoney.setText("¥"+totalMoney);
			inorder_servicetime.setText("服务费用("+(crNum+etNum)+"人)");
		}else if("t".equals(model.jorder.chargeLogo)){//按次计价
			inorder_servicemoney.setText("¥"+model.jorder.currentUnitPrice);
			// For "t" and "d" the duration (hours) is shown in days, converted with
			// VerifyUtil.durationToDay. For "h" the raw duration is shown in hours.
			inorder_servicetime.setText("服务费用("+VerifyUtil.durationToDay(model.jorder.duration)+"天)");
		}else if("h".equals(model.jorder.chargeLogo)){//小时计价
			String totalMoney = decimalFormat.format(Double.valueOf(Double.valueOf(model.jorder.currentUnitPrice))*Double.valueOf(Double.valueOf(model.jorder.duration)));
			inorder_servicemoney.setText("¥"+totalMoney);
			inorder_servicetime.setText("服务费用("+model.jorder.duration+"小时)");
		}else if("d".equals(model.jorder.chargeLogo)){//按天计价
			String totalMoney = decimalFormat.format(Double.valueOf(Double.valueOf(model.jorder.currentUnitPrice))*Double.valueOf(Double.valueOf(VerifyUtil.durationToDay(model.jorder.duration))));
			inorder_servicemoney.setText("¥"+totalMoney);
			inorder_servicetime.setText("服务费用("+VerifyUtil.durationToDay(model.jorder.duration)+"天)");
		}
		//判断是否有其他费用
		if(TextUtils.isEmpty(model.jorder.otherPriceDesc)){
			inorder_other_layout.setVisibility(View.GONE);
		}else{
			inorder_other_layout.setVisibility(View.VISIBLE);
			inorder_other.setText("其他费用("+(crNum+etNum)+"人)");
			inorder_otherdetail.setText(model.jorder.otherPriceDesc);
			inorder_othermoney.setText("¥"+decimalFormat.format(Double.valueOf(Double.valueOf(model.jorder.otherPrice)*(crNum+etNum))));
		}
		// The total is shown as sent by the server and is not added up from the lines above.
		inorder_paymoney.setText("¥"+model.jorder.totalPrice);
		//中间部分
		Glide.with(this).load(model.jorder.userInfo.icon).diskCacheStrategy(DiskCacheStrategy.ALL)
		.transform(new GlideCircleTransform(this)).placeholder(R.drawable.default_head2).into(ddrimg);
		nameandsex.setText(model.jorder.userInfo.nickName);
		// Only "M" and "F" get a gender icon. setBounds is needed because setCompoundDrawables
		// draws nothing for a drawable with no bounds.
		if("M".equals(model.jorder.userInfo.sex)){
			Drawable drawable = getResources().getDrawable(R.drawable.mine_boy);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			nameandsex.setCompoundDrawables(null, null, drawable, null);
		}else if("F".equals(model.jorder.userInfo.sex)){
			Drawable drawable = getResources().getDrawable(R.drawable.mine_girl);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			nameandsex.setCompoundDrawables(null, null, drawable, null);
		}
		// The birthday is read as a string whose first four characters are the year and next two
		// the month. A non-empty value shorter than six characters throws.
		if(!TextUtils.isEmpty(model.jorder.userInfo.birthday)){
			int userage = VerifyUtil.getAge(model.jorder.userInfo.birthday.substring(0, 4), model.jorder.userInfo.birthday.substring(4, 6));
			age.setText(userage+"岁");
		}else{
			age.setVisibility(View.GONE);
		}
		
		item.setText(model.jorder.serviceContent);
		phone.setText(model.jorder.mobile);
		address.setText(model.jorder.address);
		longtime.setText(model.jorder.duration+"小时");
		people.setText(model.jorder.serviceTarget);
		number2.setText(model.jorder.orderNo);
		cjdata.setText(model.jorder.createTime);
		fkdata.setText(model.jorder.paymentTime);
		// The third date row shows refuseTime for status 2 and acceptTime otherwise. Status 6
		// replaces it with closeTime.
		if("2".equals(model.jorder.orderStatus)){
			qrdata.setText(model.jorder.refuseTime);
		}else{
			qrdata.setText(model.jorder.acceptTime);
		}
		if("6".equals(model.jorder.orderStatus)){
			qrdata.setText(model.jorder.closeTime);
		}
		canceldata.setText(model.jorder.countDownTime+" 后自动取消订单");
		finishdata.setText(model.jorder.confirmTime);
	}
	
	class ViewHolder {
		private TextView order_applicant;
	}
	/**
	 * Inflates one insured row showing "name(idcard)". The ViewHolder only holds the row's
	 * TextView while it is filled. convertInsuredView is overwritten for every row.
	 */
	private View getLayoutInsuredViews(int position, INSUREDDETAIL insureddetail) {
		ViewHolder viewTag = new ViewHolder();
		convertInsuredView = LayoutInflater.from(
				InOrderDetailActivity.this).inflate(R.layout.order_applicant_item, null);
		viewTag.order_applicant = (TextView) convertInsuredView.findViewById(R.id.order_applicant);
		viewTag.order_applicant.setText(insureddetail.name+"("+insureddetail.idcard+")");
		return convertInsuredView;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.inorder_intoddr:
			Intent intent = new Intent(InOrderDetailActivity.this, AboutMeActivity.class);
			intent.putExtra("localId", model.jorder.userInfo.userId);
			startActivity(intent);
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.inorder_tese_layout:
			Intent tese = new Intent(InOrderDetailActivity.this, TeseDetailActivity.class);
			tese.putExtra("serviceId", model.jorder.serviceId);
			tese.putExtra("localUserId", model.jorder.localInfo.userId);
			startActivity(tese);
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.inorder_selection_layout:
			Intent selection = new Intent(InOrderDetailActivity.this, SelectionInDetailActivity.class);
			selection.putExtra("serviceId", model.jorder.serviceId);
			startActivity(selection);
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		// Only fetches the review data. The navigation happens in OnMessageResponse when the
		// EVALUATIONDETAIL reply comes back.
		case R.id.bottom_state3:
			model.getEstimateDetail(model.jorder.userInfo.userId, orderId);
			break;
		// The refused-order bar and both send buttons all open the same chat with the customer.
		case R.id.bottom_state4:
		case R.id.bottom_send1:
		case R.id.bottom_send2:
			Intent local = new Intent(InOrderDetailActivity.this, ChatActivity.class);
			local.putExtra("userId", model.jorder.userInfo.userId);
			local.putExtra("headimgurl", model.jorder.userInfo.icon);
			local.putExtra("nickname", model.jorder.userInfo.nickName);
			startActivity(local);
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		// Refusing and accepting both go through face verification first. Request codes 75 and 76
		// tell onActivityResult which dialog to open afterwards.
		case R.id.bottom_cancelorder:
			Intent cancel = new Intent(this, FaceRemindActivity.class);
			cancel.putExtra("text", "为保障服务安全，请确认订单前完成一次脸部安全识别");
			startActivityForResult(cancel, 75);
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.bottom_acceptorder:
			Intent accept = new Intent(this, FaceRemindActivity.class);
			accept.putExtra("text", "为保障服务安全，请确认订单前完成一次脸部安全识别");
			startActivityForResult(accept, 76);
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.bottom_callphone_l:
			// Without CALL_PHONE granted, the user is sent to the app settings if a rationale
			// applies, otherwise the permission is requested. This class does not handle the
			// permission result, so the call is not placed after a grant. The user has to tap
			// again.
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
					ToastView toast = new ToastView(this, "请授权");
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					Uri uri = Uri.fromParts("package", getPackageName(), null);
					i.setData(uri);
					startActivity(i);
				} else {
					ActivityCompat.requestPermissions(this,
							new String[] { Manifest.permission.CALL_PHONE }, MY_PERMISSIONS_REQUEST_CALL_PHONE);
				}
			} else {
				CallPhone();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Dials model.jorder.mobile directly with ACTION_CALL. That needs CALL_PHONE, which is checked
	 * before this is called. An empty number only shows a toast.
	 */
	private void CallPhone(){//打电话
		String number = model.jorder.mobile;
		if(TextUtils.isEmpty(number)){
			ToastView toast = new ToastView(this, "号码不能为空");
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}else{
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_CALL);
			Uri data = Uri.parse("tel:" + number);			
			intent.setData(data);
			startActivity(intent);	
		}		
	}
	AlertDialog acceptDialog,refuseDialog;//接单，拒单
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 2 counts as success from the review and face screens. Any other result
		// leaves the order as it is.
		if(resultCode == 2){
			if(requestCode == 100){
				model.getUserOrderData(orderId);
			}
			if(requestCode == 75){
				showCancelDialog();
			}
			if(requestCode == 76){
				showAcceptDialog();
			}
		}
	}
	/**
	 * The last submitted refusal reason, trimmed.
	 */
	String reason;
	/**
	 * Refusal dialog. Submitting an empty or blank reason keeps the dialog open with a toast. A
	 * non-empty reason closes it and sends the refusal.
	 */
	private void showCancelDialog() {		
		refuseDialog = new AlertDialog.Builder(InOrderDetailActivity.this).create();
		// show() comes before the window is set up and its content set, so the window exists and
		// setContentView replaces the default dialog body.
		refuseDialog.show();
		Window window = refuseDialog.getWindow();
		// Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard open for the EditText in this
		// custom dialog window.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.alpha = 1f;
		lp.dimAmount = 0.8f;
		window.setAttributes(lp);
		window.setGravity(Gravity.CENTER);

		View view = LayoutInflater.from(InOrderDetailActivity.this).inflate(R.layout.dialog_refuse, null);
		window.setContentView(view);
		final EditText refuse_reason = (EditText) view.findViewById(R.id.refuse_reason);
		TextView refuse_cancel = (TextView) view.findViewById(R.id.refuse_cancel);
		TextView refuse_submit = (TextView) view.findViewById(R.id.refuse_submit);
		refuse_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				refuseDialog.dismiss();
			}
		});
		refuse_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				reason = refuse_reason.getText().toString().trim();
				if(TextUtils.isEmpty(reason)){
					ToastView toast = new ToastView(InOrderDetailActivity.this, "请填写拒绝理由");
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}else{
					refuseDialog.dismiss();
					model.rejectOrder(orderId, reason);
				}
			}
		});
		// Only the cancel or submit buttons close the dialog, not a tap outside it.
		refuseDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Accept confirmation dialog, built the same way as the refusal one. Here the "yes" view is
	 * labelled cancel and the "no" view confirm. Confirm closes the dialog and sends the accept
	 * request.
	 */
	private void showAcceptDialog() {
		acceptDialog = new AlertDialog.Builder(InOrderDetailActivity.this).create();
		acceptDialog.show();
		Window window = acceptDialog.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.alpha = 1f;
		lp.dimAmount = 0.8f;
		window.setAttributes(lp);
		window.setGravity(Gravity.CENTER);
		
		View view = LayoutInflater.from(InOrderDetailActivity.this).inflate(R.layout.dialog_layout,
				null);
		window.setContentView(view);
		TextView dialog_title = (TextView) view.findViewById(R.id.dialog_title);
		TextView dialog_message = (TextView) view.findViewById(R.id.dialog_message);
		TextView left = (TextView) view.findViewById(R.id.yes);
		TextView right = (TextView) view.findViewById(R.id.no);
		
		dialog_title.setText("确认提醒");
		dialog_message.setText("是否确认接单？");
		left.setText("取消");
		right.setText("确认");
		left.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				acceptDialog.dismiss();
			}
		});
		right.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				acceptDialog.dismiss();
				model.acceptOrder(orderId);
			}
		});
		acceptDialog.setCanceledOnTouchOutside(false);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
