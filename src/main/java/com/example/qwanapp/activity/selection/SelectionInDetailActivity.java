/*
 * Shows the detail of one bookable line service, named by the "serviceId" intent extra and fetched
 * through SelectionModel when the screen is created. The whole page lives in a header view of an
 * otherwise empty XListView. That list stays hidden until OnMessageResponse sees a successful
 * detail response and calls setData, which fills the price, cover banner, provider, first two
 * reviews, route stations, car and fee sections. One onClick handles every tap: collect toggles
 * through OnclickModel and the shared statu field, and share goes to ShareDialog. Booking either
 * opens the reservation screen directly or first fetches bookable dates through ChooseLocalModel,
 * whose response then opens it, and image taps open VPActivity with a URL list and a start index.
 */
package com.example.qwanapp.activity.selection;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.qwanapp.R;
import com.example.qwanapp.activity.MyApplication;
import com.example.qwanapp.activity.local.IndigeneDetailActivity;
import com.example.qwanapp.activity.login.LoginActivity;
import com.example.qwanapp.activity.other.VPActivity;
import com.example.qwanapp.activity.reserve.ReserveSelectionAActivity;
import com.example.qwanapp.activity.special.TeseEstimateActivity;
import com.example.qwanapp.adapter.TeseBannerAdapter;
import com.example.qwanapp.core.GlideCircleTransform;
import com.example.qwanapp.model.ChooseLocalModel;
import com.example.qwanapp.model.OnclickModel;
import com.example.qwanapp.model.RBUModel;
import com.example.qwanapp.model.SelectionModel;
import com.example.qwanapp.pb.DynamicLoading;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.ShareDialog;
import com.example.qwanapp.pb.VerifyUtil;
import com.example.qwanapp.protocol.STATION;
import com.example.qwanapp.view.RoundImageView;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;
import com.braneza.BeeFramework.view.WebImageView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the click, network-response and list callbacks itself, so all four models report back
 * to OnMessageResponse and every tappable view that registers this activity shares onClick.
 */
public class SelectionInDetailActivity extends BaseActivity implements View.OnClickListener, BusinessResponse, XListView.IXListViewListener {
	private ImageView back,collect,share;
	private XListView mlistView;
	/**
	 * Inflated in onCreate and added as the list's only header; every detail widget except the top
	 * bars and the bottom booking bar is looked up through it.
	 */
	private View headView;
	/**
	 * Read from the launching intent and used for the detail request, the collect request and the
	 * book-dates request.
	 */
	private String serviceId;
	/**
	 * Opened under the name "oauth_token"; onClick reads "userType" and "userId" from it when
	 * booking.
	 */
	private SharedPreferences shared;
	private SelectionModel model;
	private ChooseLocalModel chooseLocalModel;
	private LinearLayout bottomView;//下方固定的预订等控件
	private ImageView top_view_share,top_view_collect,top_view_back;
	private TextView top_view_title;
	private View top_white;
	private FrameLayout top_touming;//透明覆盖层
	private TextView price,number,order;
	private TextView picnumber,name,pingfen,mileage,hour;//抬头部分
	private RoundImageView heads1,ddrimg;
	private LinearLayout intoddr;
	private TextView nickname,tag;//资源提供者部分
	private LinearLayout liangdian_layout;//亮点
	private TextView liangdian;//亮点部分
	private LinearLayout estimate_layout;//评论总
	private LinearLayout comment_layout;
	private TextView comment_grade;//评分
	private LinearLayout star,star2;//星星
	private TextView comment_num;//评论数
	private RoundImageView comment_one_img;//第一条评论头像
	private TextView comment_one_name,comment_one_time;//用户名，评论时间
	private LinearLayout comment_one_star;//评论星级
	private TextView comment_one_text;//评论内容
	private FrameLayout comment_one_layout_img;//评论图片
	private WebImageView comment_one_img1,comment_one_img2,comment_one_img3;
	private TextView comment_one_imgnum;//图片数量
	private LinearLayout comment_two_layout;
	private RoundImageView comment_two_img;//第二条评论头像
	private TextView comment_two_name,comment_two_time;
	private LinearLayout comment_two_star;//评论星级
	private TextView comment_two_text;//评论内容
	private FrameLayout comment_two_layout_img;//评论图片
	private WebImageView comment_two_img1,comment_two_img2,comment_two_img3;
	private TextView comment_two_imgnum;//图片数量
	private TextView introduce;//详情简介
	private LinearLayout detail_layout;//路线详情
	private TextView overtime,up,down;//结束时间，收起，详情展开
	private LinearLayout car_layout;//车辆部分
	private FrameLayout car_img_layout;
	private ImageView car_img;//车辆图片
	private TextView carpicnumber;//车辆图片数量
	private TextView car_type,car_level,car_load,car_space;//车型，级别，荷载，行李空间
	private TextView cost;//费用包含
	private LinearLayout nocost_layout;
	private TextView nocost;//费用不包含
	private TextView electroman;//超时费
	private TextView theme;//主题标签
	private TextView tixing;//特别提醒
	private FrameLayout vplayout;//控制大图大小
	private ViewPager vp;
	private TeseBannerAdapter bannerAdapter;
	private RBUModel rbuModel;
	private ShareDialog dialog;
	private OnclickModel onclickModel;
	/**
	 * Collect state as "0" or "1", seeded from isCollect in setData and flipped in
	 * OnMessageResponse after a successful focus request; while it is null, collect taps send no
	 * request.
	 */
	private String statu;
	Resources resource;
	/**
	 * Number of cover images, set in setData and used as the denominator of the banner counter.
	 */
	private int num;
	/**
	 * Banner page last selected, updated by onPageSelected and used as the viewer's start index
	 * when the banner is tapped; it stays 0 until the user pages.
	 */
	private int imagePositon;
	/**
	 * Holds the most recently built station row; each call to getLayoutStationDataViews overwrites
	 * it.
	 */
	private View stationView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selection_indetail);
		// Inflated with no parent before init runs, because init looks up most widgets through
		// headView and then adds it to the list.
		headView = LayoutInflater.from(this).inflate(R.layout.activity_selection_inhead, null);
		init();
	}

	/**
	 * Binds every widget, sizes the banner, attaches the page and scroll listeners, then creates
	 * the models and requests the detail; binding must come first because setData writes into
	 * these views.
	 */
	private void init() {
		// getStringExtra returns null when the extra is absent, and the value is handed as is to
		// every request.
		serviceId=getIntent().getStringExtra("serviceId");
		resource=getResources();
		dialog = new ShareDialog(this);
		shared=getSharedPreferences("oauth_token", Context.MODE_PRIVATE);
		mlistView=(XListView)findViewById(R.id.selection_detail_listview);
		mlistView.addHeaderView(headView);
		// Pull-to-refresh and load-more are both turned off here, and onRefresh and onLoadMore are
		// left with empty bodies to match.
		mlistView.setPullLoadEnable(false, false);
		mlistView.setPullRefreshEnable(false);
		mlistView.setRefreshTime();
		mlistView.setXListViewListener(this, 1);
		// With no adapter the list shows only the header, so it acts purely as the scroll
		// container for the detail page.
		mlistView.setAdapter(null);
		// Hidden, together with bottomView, until setData runs on a successful detail response.
		mlistView.setVisibility(View.GONE);
		top_view_share=(ImageView) findViewById(R.id.top_view_share);
		top_view_share.setVisibility(View.VISIBLE);
		top_view_share.setOnClickListener(this);
		top_view_collect=(ImageView) findViewById(R.id.top_view_collect);
		top_view_collect.setVisibility(View.VISIBLE);
		top_view_collect.setOnClickListener(this);
		top_view_title=(TextView)findViewById(R.id.top_view_title);
		top_view_title.setText("趣玩精选");
		top_view_back=(ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);
		top_white=findViewById(R.id.top_white);
		// top_white is the solid title bar and top_touming the transparent overlay; onScroll keeps
		// exactly one of them visible.
		top_touming=(FrameLayout) findViewById(R.id.top_touming);
		back=(ImageView) findViewById(R.id.selection_back);
		back.setOnClickListener(this);
		collect=(ImageView) findViewById(R.id.selection_collect);
		collect.setOnClickListener(this);
		share=(ImageView) findViewById(R.id.selection_share);
		share.setOnClickListener(this);
		bottomView=(LinearLayout) findViewById(R.id.bottomView);
		bottomView.setVisibility(View.GONE);
		// Found in the activity layout rather than the header, like the price, number and order
		// views of the bottom bar.
		heads1=(RoundImageView) findViewById(R.id.selection_heads1);
		price=(TextView) findViewById(R.id.selection_price);
		number=(TextView) findViewById(R.id.selection_number);
		order=(TextView) findViewById(R.id.selection_order);
		order.setOnClickListener(this);
		picnumber=(TextView) headView.findViewById(R.id.selectiondetail_picnumber);
		name=(TextView) headView.findViewById(R.id.selectiondetail_name);
		pingfen=(TextView) headView.findViewById(R.id.selectiondetail_pingfen);
		star=(LinearLayout) headView.findViewById(R.id.selectiondetail_star);
		mileage=(TextView) headView.findViewById(R.id.selectiondetail_mileage);
		hour=(TextView) headView.findViewById(R.id.selectiondetail_hour);
		intoddr=(LinearLayout) headView.findViewById(R.id.selectiondetail_intoddr);
		intoddr.setOnClickListener(this);
		ddrimg=(RoundImageView) headView.findViewById(R.id.selectiondetail_ddrimg);
		nickname=(TextView) headView.findViewById(R.id.selectiondetail_nickname);
		tag=(TextView) headView.findViewById(R.id.selectiondetail_tag);
		liangdian_layout=(LinearLayout) headView.findViewById(R.id.selectiondetail_liangdian_layout);
		liangdian=(TextView) headView.findViewById(R.id.selectiondetail_liangdian);
		estimate_layout=(LinearLayout) headView.findViewById(R.id.selectiondetail_estimate_layout);
		comment_layout=(LinearLayout) headView.findViewById(R.id.selectiondetail_comment_layout);
		comment_layout.setOnClickListener(this);
		comment_grade=(TextView) headView.findViewById(R.id.selectiondetail_comment_grade);
		star2=(LinearLayout) headView.findViewById(R.id.selectiondetail_star2);
		comment_num=(TextView) headView.findViewById(R.id.selectiondetail_comment_num);
		comment_one_img=(RoundImageView) headView.findViewById(R.id.comment_one_img);
		comment_one_name=(TextView) headView.findViewById(R.id.comment_one_name);
		comment_one_time=(TextView) headView.findViewById(R.id.comment_one_time);
		comment_one_star=(LinearLayout) headView.findViewById(R.id.comment_one_star);
		comment_one_text=(TextView) headView.findViewById(R.id.comment_one_text);
		comment_one_layout_img=(FrameLayout) headView.findViewById(R.id.comment_one_layout_img);
		comment_one_img1=(WebImageView) headView.findViewById(R.id.comment_one_img1);
		comment_one_img1.setOnClickListener(this);
		comment_one_img2=(WebImageView) headView.findViewById(R.id.comment_one_img2);
		comment_one_img2.setOnClickListener(this);
		// The second and third thumbnails start invisible and the count label gone; setData
		// reveals each one only when the review has that many images, and invisible views get no
		// clicks, so their onClick cases only fire once revealed.
		comment_one_img2.setVisibility(View.INVISIBLE);
		comment_one_img3=(WebImageView) headView.findViewById(R.id.comment_one_img3);
		comment_one_img3.setOnClickListener(this);
		comment_one_img3.setVisibility(View.INVISIBLE);
		comment_one_imgnum=(TextView) headView.findViewById(R.id.comment_one_imgnum);
		comment_one_imgnum.setVisibility(View.GONE);
		comment_two_layout=(LinearLayout) headView.findViewById(R.id.comment_two_layout);
		comment_two_img=(RoundImageView) headView.findViewById(R.id.comment_two_img);
		comment_two_name=(TextView) headView.findViewById(R.id.comment_two_name);
		comment_two_time=(TextView) headView.findViewById(R.id.comment_two_time);
		comment_two_star=(LinearLayout) headView.findViewById(R.id.comment_two_star);
		comment_two_text=(TextView) headView.findViewById(R.id.comment_two_text);
		comment_two_layout_img=(FrameLayout) headView.findViewById(R.id.comment_two_layout_img);
		comment_two_img1=(WebImageView) headView.findViewById(R.id.comment_two_img1);
		comment_two_img1.setOnClickListener(this);
		comment_two_img2=(WebImageView) headView.findViewById(R.id.comment_two_img2);
		comment_two_img2.setOnClickListener(this);
		comment_two_img2.setVisibility(View.INVISIBLE);
		comment_two_img3=(WebImageView) headView.findViewById(R.id.comment_two_img3);
		comment_two_img3.setOnClickListener(this);
		comment_two_img3.setVisibility(View.INVISIBLE);
		comment_two_imgnum=(TextView) headView.findViewById(R.id.comment_two_imgnum);
		comment_two_imgnum.setVisibility(View.GONE);
		introduce=(TextView) headView.findViewById(R.id.selectiondetail_introduce);
		detail_layout=(LinearLayout) headView.findViewById(R.id.selectiondetail_layout);
		overtime=(TextView) headView.findViewById(R.id.selectiondetail_overtime);
		// The end time and the collapse control belong to the expanded route view, so they start
		// hidden and down is the only route control shown.
		overtime.setVisibility(View.GONE);
		up=(TextView) headView.findViewById(R.id.selectiondetail_up);
		up.setVisibility(View.GONE);
		down=(TextView) headView.findViewById(R.id.selectiondetail_down);
		car_layout=(LinearLayout) headView.findViewById(R.id.selectiondetail_car_layout);
		// Hidden until setData finds a non-empty carPhotos.
		car_layout.setVisibility(View.GONE);
		car_img_layout=(FrameLayout) headView.findViewById(R.id.car_img_layout);
		car_img=(ImageView) headView.findViewById(R.id.selectiondetail_car_img);
		car_img.setOnClickListener(this);
		carpicnumber=(TextView) headView.findViewById(R.id.selectiondetail_carpicnumber);
		car_type=(TextView) headView.findViewById(R.id.selectiondetail_car_type);
		car_level=(TextView) headView.findViewById(R.id.selectiondetail_car_level);
		car_load=(TextView) headView.findViewById(R.id.selectiondetail_car_load);
		car_space=(TextView) headView.findViewById(R.id.selectiondetail_car_space);
		cost=(TextView) headView.findViewById(R.id.selectiondetail_cost);
		nocost_layout=(LinearLayout) headView.findViewById(R.id.selectiondetail_nocost_layout);
		nocost=(TextView) headView.findViewById(R.id.selectiondetail_nocost);
		electroman=(TextView) headView.findViewById(R.id.selectiondetail_electroman);
		theme=(TextView) headView.findViewById(R.id.selectiondetail_theme);
		tixing=(TextView) headView.findViewById(R.id.selectiondetail_tixing);
		up.setOnClickListener(this);
		down.setOnClickListener(this);
		vplayout=(FrameLayout) headView.findViewById(R.id.selectiondetail_vplayout);
		vp=(ViewPager)headView.findViewById(R.id.selectiondetail_vp);
		// The banner and the car photo frame share one size: full screen width, with a height of
		// width*35/64 in integer math, e.g. a 1080 px width gives 37800/64 = 590 px.
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(MyApplication.screenWidth, MyApplication.screenWidth*35/64);
		vplayout.setLayoutParams(lp);
		car_img_layout.setLayoutParams(lp);
		vp.setOnClickListener(this);
		// Only onPageSelected does any work, keeping imagePositon and the counter in step with the
		// visible cover.
		vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageSelected(int position) {
				imagePositon=vp.getCurrentItem();
				// The + operators run left to right, so the index gets 1 added before any string
				// is joined: page index 2 of 5 covers reads "3/5".
				picnumber.setText(imagePositon+1+"/"+num);
			}
			
		});
		mlistView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// No scroll state matters here; all title bar switching happens in onScroll.
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					break;
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Nothing happens until the list has laid out at least one child.
				View sview = mlistView.getChildAt(0);
				if (sview != null) {
					// The header's top goes negative as the list scrolls up. Once it has moved
					// more than 200 px, or is no longer among the visible items, the solid title
					// bar replaces the transparent overlay, and it switches back when scrolled
					// under 200.
					if (firstVisibleItem >= mlistView.getHeaderViewsCount() || -headView.getTop() > 200) {
						top_white.setVisibility(View.VISIBLE);
						top_touming.setVisibility(View.GONE);
					} else {
						top_white.setVisibility(View.GONE);						
						top_touming.setVisibility(View.VISIBLE);
					}
				}

			}
		});
		// Every model reports to this activity, and all listeners are registered before any
		// request is sent.
		rbuModel=new RBUModel(this);
		rbuModel.addResponseListener(this);
		onclickModel=new OnclickModel(this);
		onclickModel.addResponseListener(this);
		chooseLocalModel=new ChooseLocalModel(this);
		chooseLocalModel.addResponseListener(this);
		model=new SelectionModel(this);
		model.addResponseListener(this);
		// Starts the detail fetch; the reply arrives in OnMessageResponse, which calls setData.
		model.dataLocalDetailServer(serviceId);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onRefresh(int id) {
		
	}

	@Override
	public void onLoadMore(int id) {
		
	}

	/**
	 * Receives responses from all registered models. Each branch needs both its own model's
	 * res_code to be "1" and the URL to end with that model's endpoint, so a response triggers
	 * only the branch for its endpoint.
	 */
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		if (model.responsePublic.res_code.equals("1")&&url.endsWith(ProtocolConst.SELECTIONLOCALDETAIL)) {
			setData();
		}
		// Second half of the booking flow that onClick starts when serviceDateType is not "1": the
		// fetched dates go to the reservation screen together with the service detail and the
		// provider id.
		if (chooseLocalModel.responsePublic.res_code.equals("1")&&url.endsWith(ProtocolConst.GETBOOKDATES)) {
			Intent intent=new Intent(this,ReserveSelectionAActivity.class);
			// putExtra accepts this object, so its class is Serializable or Parcelable.
			intent.putExtra("localselection", model.localselection);
			intent.putExtra("localId", model.localselection.localUserId);
			intent.putExtra("bookDates", chooseLocalModel.data);
			startActivity(intent);
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
		}
		// Flips statu and both collect icons only after the server accepts the change; in the
		// uncollected state the top bar uses a black icon and the overlay button a white one.
		if (onclickModel.responsePublic.res_code.equals("1")&&url.endsWith(ProtocolConst.NEWFOCUS)) {
			if ("0".equals(statu)) {
				statu="1";
				top_view_collect.setImageDrawable(resource.getDrawable(R.drawable.collect_red2));
				collect.setImageDrawable(resource.getDrawable(R.drawable.collect_red2));
			}else if ("1".equals(statu)) {
				statu="0";
				top_view_collect.setImageDrawable(resource.getDrawable(R.drawable.collect_black2));
				collect.setImageDrawable(resource.getDrawable(R.drawable.collect_white2));
			}
		}
	}
	/**
	 * Fills every section from model.localselection and reveals the list and booking bar;
	 * OnMessageResponse calls it only after a successful detail response.
	 */
	private void setData(){
		mlistView.setVisibility(View.VISIBLE);
		bottomView.setVisibility(View.VISIBLE);
		// An empty isCollect leaves statu null. "0" keeps the icons from the layout, and only "1"
		// switches both to the red collected icon.
		if (!TextUtils.isEmpty(model.localselection.isCollect)) {
			statu=model.localselection.isCollect;
			if ("1".equals(statu)) {
				collect.setImageDrawable(resource.getDrawable(R.drawable.collect_red2));
				top_view_collect.setImageDrawable(resource.getDrawable(R.drawable.collect_red2));
			}
		}
		// The bottom-bar avatar and the provider avatar further down load the same icon URL, each
		// with its own GlideCircleTransform arguments.
		Glide.with(this).load(model.localselection.icon).diskCacheStrategy((DiskCacheStrategy.ALL)).transform(new GlideCircleTransform(this,2, getResources().getColor(R.color.white))).into(heads1);
		// chargeLogo picks the price wording: "p" is a per-person price with a head limit. "t" is
		// a whole-trip price whose per-person share is price divided by recievePerson, e.g. "600"
		// and "4" give 150.00. Any other value leaves both labels as they were.
		if ("p".equals(model.localselection.chargeLogo)) {
			price.setText("人均单价 ¥"+model.localselection.price+"/人");
			number.setText("最多"+model.localselection.recievePerson+"人");
		}else if ("t".equals(model.localselection.chargeLogo)) {
			// The pattern always shows two decimals and at least one integer digit, so 62.5
			// becomes "62.50" and 0.5 becomes "0.50".
			DecimalFormat decimalFormat=new DecimalFormat("###0.00");
			String danjia=decimalFormat.format(Double.valueOf(model.localselection.price)/Double.valueOf(model.localselection.recievePerson));
			price.setText("全程总价 ¥"+model.localselection.price+"/次");
			number.setText("最多"+model.localselection.recievePerson+"人,人均"+danjia+"元");
		}
		// The counter starts at "1/num" to match the first page of the adapter that showBunner
		// sets.
		num=VerifyUtil.stringToList(model.localselection.covers).size();
		picnumber.setText("1/"+num);
		name.setText(model.localselection.name);
		// Rating text and both star rows are set only when evaluationLevel is non-empty, and the
		// value is parsed as a whole number for the stars.
		if (!TextUtils.isEmpty(model.localselection.evaluationLevel)) {
			pingfen.setText(model.localselection.evaluationLevel);
			comment_grade.setText(model.localselection.evaluationLevel);
			DynamicLoading.setStarData(Integer.parseInt(model.localselection.evaluationLevel), star, this);
			DynamicLoading.setStarData(Integer.parseInt(model.localselection.evaluationLevel), star2, this);
		}
		mileage.setText(model.localselection.distance);
		hour.setText(VerifyUtil.durationToDay(model.localselection.duration));
		Glide.with(this).load(model.localselection.icon).diskCacheStrategy((DiskCacheStrategy.ALL)).transform(new GlideCircleTransform(this)).placeholder(R.drawable.default_head2).into(ddrimg);
		nickname.setText(model.localselection.nickName);
		tag.setText(model.localselection.userTags);
		if (TextUtils.isEmpty(model.localselection.serviceSpecial)) {
			liangdian_layout.setVisibility(View.GONE);
		}else {
			liangdian_layout.setVisibility(View.VISIBLE);
			liangdian.setText(model.localselection.serviceSpecial);
		}
		// At most the first two reviews are shown inline; the total comes from
		// evaluationTotalCount, and the full list opens through comment_layout.
		if (model.localselection.evaluationList.size()==0) {
			estimate_layout.setVisibility(View.GONE);
		}else {
			estimate_layout.setVisibility(View.VISIBLE);
			comment_num.setText(model.localselection.evaluationTotalCount+"条评论");
			Glide.with(this).load(model.localselection.evaluationList.get(0).userInfo.icon).diskCacheStrategy((DiskCacheStrategy.ALL)).transform(new GlideCircleTransform(this)).placeholder(R.drawable.default_head2).into(comment_one_img);
			comment_one_name.setText(model.localselection.evaluationList.get(0).userInfo.nickName);
			comment_one_time.setText(model.localselection.evaluationList.get(0).userEvaluationTime);
			if (!TextUtils.isEmpty(model.localselection.evaluationList.get(0).touristLevel)) {
				DynamicLoading.setStarData(Integer.parseInt(model.localselection.evaluationList.get(0).touristLevel), comment_one_star, this);
			}
			comment_one_text.setText(model.localselection.evaluationList.get(0).userContent);
			// Up to three thumbnails are shown, and with more than three the label gives the
			// total, e.g. five images show three thumbnails plus "共5张".
			if (model.localselection.evaluationList.get(0).userImages.size()>0) {
				comment_one_layout_img.setVisibility(View.VISIBLE);
				Glide.with(this).load(model.localselection.evaluationList.get(0).userImages.get(0)).diskCacheStrategy((DiskCacheStrategy.ALL)).placeholder(R.drawable.default_image).into(comment_one_img1);
				if (model.localselection.evaluationList.get(0).userImages.size()>1) {
					comment_one_img2.setVisibility(View.VISIBLE);
					Glide.with(this).load(model.localselection.evaluationList.get(0).userImages.get(1)).diskCacheStrategy((DiskCacheStrategy.ALL)).placeholder(R.drawable.default_image).into(comment_one_img2);
				}
				if (model.localselection.evaluationList.get(0).userImages.size()>2) {
					comment_one_img3.setVisibility(View.VISIBLE);
					Glide.with(this).load(model.localselection.evaluationList.get(0).userImages.get(2)).diskCacheStrategy((DiskCacheStrategy.ALL)).placeholder(R.drawable.default_image).into(comment_one_img3);
				}
				if (model.localselection.evaluationList.get(0).userImages.size()>3) {
					comment_one_imgnum.setVisibility(View.VISIBLE);
					comment_one_imgnum.setText("共"+model.localselection.evaluationList.get(0).userImages.size()+"张");
				}
			}else {
				comment_one_layout_img.setVisibility(View.GONE);
			}
			// The second review block is filled only when a second entry exists, using the same
			// image rules as the first.
			if (model.localselection.evaluationList.size()>1) {
				comment_two_layout.setVisibility(View.VISIBLE);
				Glide.with(this).load(model.localselection.evaluationList.get(1).userInfo.icon).diskCacheStrategy((DiskCacheStrategy.ALL)).transform(new GlideCircleTransform(this)).placeholder(R.drawable.default_head2).into(comment_two_img);
				comment_two_name.setText(model.localselection.evaluationList.get(1).userInfo.nickName);
				comment_two_time.setText(model.localselection.evaluationList.get(1).userEvaluationTime);
				if (!TextUtils.isEmpty(model.localselection.evaluationList.get(1).touristLevel)) {
					DynamicLoading.setStarData(Integer.parseInt(model.localselection.evaluationList.get(1).touristLevel), comment_two_star, this);
				}
				comment_two_text.setText(model.localselection.evaluationList.get(1).userContent);
				if (model.localselection.evaluationList.get(1).userImages.size()>0) {
					comment_two_layout_img.setVisibility(View.VISIBLE);
					Glide.with(this).load(model.localselection.evaluationList.get(1).userImages.get(0)).diskCacheStrategy((DiskCacheStrategy.ALL)).placeholder(R.drawable.default_image).into(comment_two_img1);
					if (model.localselection.evaluationList.get(1).userImages.size()>1) {
						comment_two_img2.setVisibility(View.VISIBLE);
						Glide.with(this).load(model.localselection.evaluationList.get(1).userImages.get(1)).diskCacheStrategy((DiskCacheStrategy.ALL)).placeholder(R.drawable.default_image).into(comment_two_img2);
					}
					if (model.localselection.evaluationList.get(1).userImages.size()>2) {
						comment_two_img3.setVisibility(View.VISIBLE);
						Glide.with(this).load(model.localselection.evaluationList.get(1).userImages.get(2)).diskCacheStrategy((DiskCacheStrategy.ALL)).placeholder(R.drawable.default_image).into(comment_two_img3);
					}
					if (model.localselection.evaluationList.get(1).userImages.size()>3) {
						comment_two_imgnum.setVisibility(View.VISIBLE);
						comment_two_imgnum.setText("共"+model.localselection.evaluationList.get(1).userImages.size()+"张");
					}
				}
			}
		}
		// Repeats the distance and the converted duration already shown in the header, prefixed by
		// the start time.
		introduce.setText("出发时间："+model.localselection.startTime+"\n全天行程"+model.localselection.distance+"公里　"+VerifyUtil.durationToDay(model.localselection.duration)+"天");
		// Set now but shown only while the route is expanded with down.
		overtime.setText("结　束　回程时间 "+model.localselection.endTime);
		// The car section appears only for a non-empty carPhotos; it shows the first photo with a
		// "1/n" counter, and a tap opens the viewer at that first photo.
		if (!TextUtils.isEmpty(model.localselection.carPhotos)) {
			car_layout.setVisibility(View.VISIBLE);
			Glide.with(this).load(VerifyUtil.stringToList(model.localselection.carPhotos).get(0)).diskCacheStrategy((DiskCacheStrategy.ALL)).placeholder(R.drawable.default_image).into(car_img);
			carpicnumber.setText("1/"+VerifyUtil.stringToList(model.localselection.carPhotos).size());
			car_type.setText(model.localselection.carModel);
			car_level.setText(model.localselection.carLevel);
			car_load.setText("(最多可载"+model.localselection.carLoad+")");
			car_space.setText(model.localselection.luggageSpace);
		}
		cost.setText(model.localselection.feeContain);
		// The "not included" block is hidden entirely when feeUncontain is empty, unlike the
		// "included" text, which is always set.
		if (TextUtils.isEmpty(model.localselection.feeUncontain)) {
			nocost_layout.setVisibility(View.GONE);
		}else {
			nocost_layout.setVisibility(View.VISIBLE);
			nocost.setText(model.localselection.feeUncontain);
		}
		electroman.setText("¥"+model.localselection.timeoutPrice+"/小时");
		theme.setText(model.localselection.topicTags);
		tixing.setText(model.localselection.localNotice);
		showBunner();
		// The route starts collapsed: old rows are cleared and only the first station is added,
		// matching the state where down is visible.
		detail_layout.removeAllViews();
		if (model.localselection.stationList.size()>0) {
			detail_layout.addView(getLayoutStationDataViews(0,model.localselection.stationList.get(0)));
		}
	}
	/**
	 * Builds the adapter once, from the cover list parsed at that moment; later calls only notify
	 * it and do not parse covers again.
	 */
	private void showBunner() {
		if (bannerAdapter==null) {
			bannerAdapter=new TeseBannerAdapter(this,VerifyUtil.stringToList(model.localselection.covers));
			vp.setAdapter(bannerAdapter);
		} else {
			bannerAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * Inflates a fresh route row for one station and fills in its order, name, play time, preview
	 * image and description.
	 */
	private View getLayoutStationDataViews(int position,final STATION station){
		ViewHolderSelection holder=new ViewHolderSelection();
		stationView=LayoutInflater.from(this).inflate(R.layout.route_item, null);
		holder.route_item_num=(TextView) stationView.findViewById(R.id.route_item_num);
		holder.route_item_site=(TextView) stationView.findViewById(R.id.route_item_site);
		holder.route_item_duration=(TextView) stationView.findViewById(R.id.route_item_duration);
		holder.route_item_layout=(FrameLayout) stationView.findViewById(R.id.route_item_layout);
		holder.route_item_image=(ImageView) stationView.findViewById(R.id.route_item_image);
		holder.route_item_imgnumber=(TextView) stationView.findViewById(R.id.route_item_imgnumber);
		holder.route_item_introduce=(TextView) stationView.findViewById(R.id.route_item_introduce);
		holder.route_item_num.setText("第"+station.order+"站");
		holder.route_item_site.setText(station.stationName);
		holder.route_item_duration.setText("游玩时长:"+station.costTime+"小时");
		// The first station image, if any, is shown as the preview. The "1/n" counter is hidden
		// when there is exactly one image.
		if (!VerifyUtil.stringToList(station.images).isEmpty()) {
			Glide.with(this).load(VerifyUtil.stringToList(station.images).get(0)).diskCacheStrategy((DiskCacheStrategy.ALL)).placeholder(R.drawable.default_image_c).into(holder.route_item_image);
		}
		if (VerifyUtil.stringToList(station.images).size()==1) {
			holder.route_item_imgnumber.setVisibility(View.GONE);
		}else {
			holder.route_item_imgnumber.setText("1/"+VerifyUtil.stringToList(station.images).size());
		}
		holder.route_item_introduce.setText(station.description);
		// Tapping the image frame opens the viewer at the first of this station's images, passing
		// the whole list.
		holder.route_item_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(SelectionInDetailActivity.this,VPActivity.class);
				intent.putExtra("position", 0);
				intent.putStringArrayListExtra("mUrlList", VerifyUtil.stringToList(station.images));
				startActivity(intent);
				overridePendingTransition(R.anim.change_in, R.anim.change_out);
			}
		});
		return stationView;
	}
	/**
	 * Plain holder for one route row's views; it is created on each call and not attached to the
	 * view, so it only groups the lookups above.
	 */
	class ViewHolderSelection{
		private TextView route_item_num;
		private TextView route_item_site;
		private TextView route_item_duration;
		private FrameLayout route_item_layout;
		private ImageView route_item_image;
		private TextView route_item_imgnumber;
		private TextView route_item_introduce;
	}
	/**
	 * Handles every view that registered this activity; the top-bar and overlay copies of back,
	 * collect and share share one case each, so both copies act alike.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
		case R.id.selection_back:
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.top_view_collect:
		case R.id.selection_collect:
			// Collecting needs a login. The request carries the opposite of statu as its second
			// argument, and the icons change only when OnMessageResponse sees success.
			if (VerifyUtil.getLoginState(this)) {
				 if ("0".equals(statu)) {
					onclickModel.newFocus("0", "1", "lineService", serviceId);
				} else if ("1".equals(statu)) {
					onclickModel.newFocus("0", "0", "lineService", serviceId);
				}
			}else {
				toLogin();
			}
			break;
		case R.id.top_view_share:
		case R.id.selection_share:
			dialog.shareDialog(rbuModel, "1", model.localselection.localUserId);
			break;
		// Booking checks in order: login first, then userType "U" gets the real-name prompt, then
		// a userId equal to localUserId is refused, and only then does serviceDateType decide
		// between opening the reservation screen directly or fetching dates first.
		case R.id.selection_order:
			if (VerifyUtil.getLoginState(this)) {
				String userType=shared.getString("userType", "");
				if ("U".equals(userType)) {
					dialog.realnameDialog("提示","开启该功能需完成实名认证，是否前往完成实名认证。", "取消","确定");
				}else {
					String userId=shared.getString("userId", "");
					if (userId.equals(model.localselection.localUserId)) {
						ToastView toast=new ToastView(SelectionInDetailActivity.this, "预定失败，无法预定自己");
						toast.setGravity(Gravity.CENTER, 0, 0);  
						toast.show();
					}else{
						if ("1".equals(model.localselection.serviceDateType)) {
							// This direct path passes lineId, while the dates path in
							// OnMessageResponse passes bookDates instead.
							Intent intent=new Intent(SelectionInDetailActivity.this,ReserveSelectionAActivity.class);
							intent.putExtra("lineId", model.localselection.lineId);
							intent.putExtra("localId", model.localselection.localUserId);
							intent.putExtra("localselection", model.localselection);
							startActivity(intent);
							overridePendingTransition(R.anim.change_in, R.anim.change_out);
						}else {
							// Booking continues in OnMessageResponse once the GETBOOKDATES
							// response reports success.
							chooseLocalModel.getBookDates(serviceId,model.localselection.serviceDateType);
						}
					}
				}
			}else {
				toLogin();
			}
			break;
		case R.id.selectiondetail_vp:
			// Opens the full-screen viewer at the banner page last selected.
			toVP(imagePositon, VerifyUtil.stringToList(model.localselection.covers));
			break;
		// Collapses the route back to the first station and hides the end time, mirroring the down
		// case.
		case R.id.selectiondetail_up:
			up.setVisibility(View.GONE);
			down.setVisibility(View.VISIBLE);
			overtime.setVisibility(View.GONE);
			detail_layout.removeAllViews();
			if (model.localselection.stationList.size()>0) {
				detail_layout.addView(getLayoutStationDataViews(0,model.localselection.stationList.get(0)));
			}
			break;
		// Expands the route by rebuilding one row per station in list order and showing the end
		// time.
		case R.id.selectiondetail_down:
			up.setVisibility(View.VISIBLE);
			down.setVisibility(View.GONE);
			overtime.setVisibility(View.VISIBLE);
			detail_layout.removeAllViews();
			if (model.localselection.stationList.size()>0) {
				for (int i = 0; i < model.localselection.stationList.size(); i++) {
					detail_layout.addView(getLayoutStationDataViews(i,model.localselection.stationList.get(i)));
				}
			}		
			break;
		case R.id.selectiondetail_intoddr:
			// Opens the provider's own detail screen, keyed by localUserId.
			Intent intent=new Intent(SelectionInDetailActivity.this,IndigeneDetailActivity.class);
			intent.putExtra("localId", model.localselection.localUserId);
			startActivity(intent);
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.selectiondetail_comment_layout:
			// Passes the full review count and the service id so the review screen can list every
			// review.
			Intent infoIntent = new Intent(this, TeseEstimateActivity.class);
			infoIntent.putExtra("num", model.localselection.evaluationTotalCount);
			infoIntent.putExtra("serviceId", model.localselection.serviceId);
			startActivity(infoIntent);
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		// A review image tap passes the tapped index into that review's own image list, e.g. the
		// third thumbnail of the second review opens index 2 of evaluationList.get(1).userImages.
		case R.id.comment_one_img1:
			toVP(0, model.localselection.evaluationList.get(0).userImages);
			break;
		case R.id.comment_one_img2:
			toVP(1, model.localselection.evaluationList.get(0).userImages);
			break;
		case R.id.comment_one_img3:
			toVP(2, model.localselection.evaluationList.get(0).userImages);
			break;
		case R.id.comment_two_img1:
			toVP(0, model.localselection.evaluationList.get(1).userImages);
			break;
		case R.id.comment_two_img2:
			toVP(1, model.localselection.evaluationList.get(1).userImages);
			break;
		case R.id.comment_two_img3:
			toVP(2, model.localselection.evaluationList.get(1).userImages);
			break;
		case R.id.selectiondetail_car_img:
			toVP(0, VerifyUtil.stringToList(model.localselection.carPhotos));
			break;
		default:
			break;
		}

	}
	/**
	 * Shared launcher for the image viewer: the list goes in as "mUrlList" and the start index as
	 * "position"; the station rows build the same intent inline.
	 */
	private void toVP(int num,ArrayList<String> userImages){
		Intent intent=new Intent(SelectionInDetailActivity.this,VPActivity.class);
		intent.putExtra("position", num);
		intent.putStringArrayListExtra("mUrlList", userImages);
		startActivity(intent);
		overridePendingTransition(R.anim.change_in, R.anim.change_out);
	}
	/**
	 * Shows a centred prompt and opens login with a bottom-slide transition; this screen is not
	 * finished, so it stays underneath.
	 */
	private void toLogin(){
		ToastView toast = new ToastView(SelectionInDetailActivity.this, "请先登录");
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		Intent intent6=new Intent(SelectionInDetailActivity.this,LoginActivity.class);
		startActivity(intent6);
		overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen with the same transition as the back buttons. Other
		// keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
