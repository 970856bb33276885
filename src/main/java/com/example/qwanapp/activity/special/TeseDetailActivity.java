/*
 * Shows the detail page of a single bookable special service, with a photo pager, price, rating,
 * host card, first review, rules and notice, and a bottom bar for collect, consult and book. The
 * whole page is one header view placed inside an XListView that has no rows, so the page scrolls
 * as the list scrolls, and a scroll listener swaps a transparent top bar for a white one. init
 * wires the views and starts one detail request keyed by the serviceId and localUserId passed in
 * the Intent. OnMessageResponse receives the replies of all three models and tells them apart by
 * URL suffix. The detail reply fills the header through setAdapter, and later replies toggle the
 * collect state or close the page. The string field statu holds the collect state as "0" or "1"
 * and is shared by the collect click, its response and the loaded detail.
 */
package com.example.qwanapp.activity.special;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Paint;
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
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.example.qwanapp.R;
import com.example.qwanapp.activity.MyApplication;
import com.example.qwanapp.activity.local.IndigeneDetailActivity;
import com.example.qwanapp.activity.login.LoginActivity;
import com.example.qwanapp.activity.message.ChatActivity;
import com.example.qwanapp.activity.reserve.ReserveSpecialAActivity;
import com.example.qwanapp.adapter.TeseBannerAdapter;
import com.example.qwanapp.core.GlideCircleTransform;
import com.example.qwanapp.model.OnclickModel;
import com.example.qwanapp.model.RBUModel;
import com.example.qwanapp.model.TeseListModel;
import com.example.qwanapp.pb.DynamicLoading;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.PublicCon;
import com.example.qwanapp.pb.ShareDialog;
import com.example.qwanapp.pb.VerifyUtil;
import com.example.qwanapp.view.RoundImageView;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, as the BusinessResponse receiver for all three models, and as
 * the XListView listener, whose refresh and load-more hooks stay empty because both pulls are
 * disabled in init.
 */
public class TeseDetailActivity extends BaseActivity implements View.OnClickListener,BusinessResponse,XListView.IXListViewListener{
	private XListView mlistView;
	private View headView;
	private OnclickModel onclickModel;
	private RBUModel rbuModel;
	private TeseListModel model; //列表数据model
	private ImageView back;
	private String localUserId,serviceId;
	private SharedPreferences shared;
	private ShareDialog dialog;
	private FrameLayout tesedetail_layout;
	private ViewPager vp;
	private TeseBannerAdapter bannerAdapter;
	private TextView tesedetail_picnumber;
	private TextView tesedetail_address;
	private ImageView share;
	private TextView tesedetail_title,tesedetail_tdgz;
	private TextView tesedetail_money,tesedetail_pingfen;
	private LinearLayout tesedetail_star;
	private TextView tesedetail_csjs,tesedetail_fwsj;
	private TextView tesedetail_fwzt,tesedetail_tixing;
	private LinearLayout tesedetail_tixing_layout;
	private RoundImageView tesedetail_ddrimg;
	private TextView tesedetail_nameandsex,tesedetail_age;
	private TextView tesedetail_tt,tesedetail_num;
	private TextView tesedetail_hour,tesedetail_liangdian;
	private LinearLayout tesedetail_liangdian_layout;
	private TextView tesedetail_miaoshu;
	private LinearLayout tesedetail_layout_pl,tesedetail_pl_star;
	private TextView tesedetail_pl_num,tesedetail_pl_text,tesedetail_pl_username;
	private RoundImageView tesedetail_pl_img;
	private TextView tesedetail_pl_time,tesedetail_pl_bottom;
	private LinearLayout tesedetail_intoddr;

	private ImageView tesedetail_image_collect;
	/**
	 * Collect state: "0" means not collected and "1" means collected. Other values make the
	 * collect click do nothing.
	 */
	private String statu;
	private TextView tesedetail_text_sc,tesedetail_text_zixun,tesedetail_text_yuding;
	Resources resource;
	
	private FrameLayout top_touming;//透明顶部
	private View top_white;//白色顶部
	private ImageView top_view_back;
	private TextView top_view_title;
	private ImageView top_view_share;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tesedetail);
        // The header is inflated before init runs, because init looks up most of the page widgets
        // inside headView. It has no parent, so it can be attached as a list header.
        headView = LayoutInflater.from(this).inflate(R.layout.activity_tesedetail_head, null);
        init();
	}
	private void init(){
		// Starts as "0", so a collect tap made before the detail arrives sends a collect request.
		statu = "0";
		resource = getResources();
		dialog = new ShareDialog(this);
		// This store is read later for "userType" and "userId" when booking. Both default to "" if
		// they are absent.
		shared = getSharedPreferences("oauth_token", Context.MODE_PRIVATE);
		Intent intent = getIntent();
		// Both extras are used as the request keys and are passed on to the host page, the share
		// dialog and the booking screen. Either may be null if the caller left it out.
		serviceId = intent.getStringExtra("serviceId");
		localUserId = intent.getStringExtra("localUserId");
		
		mlistView = (XListView) findViewById(R.id.tesedetail_listview);
		// The header is added before setAdapter. ListView then wraps the null adapter, so the list
		// shows only this header, which holds the entire page content.
		mlistView.addHeaderView(headView);
		// Paging and refresh are switched off, which is why onRefresh and onLoadMore have nothing
		// to do.
		mlistView.setPullLoadEnable(false,false);
		mlistView.setPullRefreshEnable(false);
		mlistView.setRefreshTime();
		mlistView.setXListViewListener(this,1);
		mlistView.setAdapter(null);
		
		
		top_view_share = (ImageView) findViewById(R.id.top_view_share);
		top_view_share.setVisibility(View.VISIBLE);
		// The top-bar share icon opens the same share dialog as tesedetail_share (see onClick).
		top_view_share.setOnClickListener(this);
		top_view_share.setImageDrawable(resource.getDrawable(R.drawable.black_ddd));
		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);
		top_white = findViewById(R.id.top_white);
		top_touming = (FrameLayout) findViewById(R.id.top_touming);
		
		back = (ImageView) findViewById(R.id.tesedetail_back);
		back.setOnClickListener(this);
		share = (ImageView) findViewById(R.id.tesedetail_share);
		share.setOnClickListener(this);
		tesedetail_layout = (FrameLayout) headView.findViewById(R.id.tesedetail_layout);
		vp = (ViewPager) headView.findViewById(R.id.vp);
		// The banner is full width with a 63:42 (3:2) height. Multiplying before dividing keeps
		// integer precision: 1080 * 42 / 63 = 720, whereas 42 / 63 alone would be 0.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(MyApplication.screenWidth,MyApplication.screenWidth*42/63);
		tesedetail_layout.setLayoutParams(lp);
		vp.setOnClickListener(this);
		tesedetail_address = (TextView) headView.findViewById(R.id.tesedetail_address);
		tesedetail_picnumber = (TextView) headView.findViewById(R.id.tesedetail_picnumber);
		tesedetail_title = (TextView) headView.findViewById(R.id.tesedetail_title);
		tesedetail_money = (TextView) headView.findViewById(R.id.tesedetail_money);
		tesedetail_pingfen = (TextView) headView.findViewById(R.id.tesedetail_pingfen);
		tesedetail_star = (LinearLayout) headView.findViewById(R.id.tesedetail_star);
		tesedetail_intoddr = (LinearLayout) headView.findViewById(R.id.tesedetail_intoddr);
		tesedetail_ddrimg = (RoundImageView) headView.findViewById(R.id.tesedetail_ddrimg);
		tesedetail_nameandsex = (TextView) headView.findViewById(R.id.tesedetail_nameandsex);
		tesedetail_age = (TextView) headView.findViewById(R.id.tesedetail_age);
		tesedetail_tt = (TextView) headView.findViewById(R.id.tesedetail_tt);
		tesedetail_num = (TextView) headView.findViewById(R.id.tesedetail_num);
		tesedetail_hour = (TextView) headView.findViewById(R.id.tesedetail_hour);
		tesedetail_liangdian = (TextView) headView.findViewById(R.id.tesedetail_liangdian);
		tesedetail_liangdian_layout = (LinearLayout) headView.findViewById(R.id.tesedetail_liangdian_layout);
		tesedetail_miaoshu = (TextView) headView.findViewById(R.id.tesedetail_miaoshu);
		
		tesedetail_layout_pl = (LinearLayout) headView.findViewById(R.id.tesedetail_layout_pl);
		tesedetail_pl_num = (TextView) headView.findViewById(R.id.tesedetail_pl_num);
		tesedetail_pl_star = (LinearLayout) headView.findViewById(R.id.tesedetail_pl_star);
		tesedetail_pl_text = (TextView) headView.findViewById(R.id.tesedetail_pl_text);
		tesedetail_pl_img = (RoundImageView) headView.findViewById(R.id.tesedetail_pl_img);
		tesedetail_pl_username = (TextView) headView.findViewById(R.id.tesedetail_pl_username);
		tesedetail_pl_time = (TextView) headView.findViewById(R.id.tesedetail_pl_time);
		tesedetail_pl_bottom = (TextView) headView.findViewById(R.id.tesedetail_pl_bottom);
		
		tesedetail_tdgz = (TextView) headView.findViewById(R.id.tesedetail_tdgz);
		// The underline marks the unsubscribe-rule text as tappable; tapping it opens the rule
		// dialog in onClick.
		tesedetail_tdgz.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
		tesedetail_csjs = (TextView) headView.findViewById(R.id.tesedetail_csjs);
		tesedetail_fwsj = (TextView) headView.findViewById(R.id.tesedetail_fwsj);
		tesedetail_fwzt = (TextView) headView.findViewById(R.id.tesedetail_fwzt);
		tesedetail_tixing = (TextView) headView.findViewById(R.id.tesedetail_tixing);
		tesedetail_tixing_layout = (LinearLayout) headView.findViewById(R.id.tesedetail_tixing_layout);
		
		tesedetail_image_collect = (ImageView) findViewById(R.id.tesedetail_image_collect);
		tesedetail_text_sc = (TextView) findViewById(R.id.tesedetail_text_sc);
		tesedetail_text_zixun = (TextView) findViewById(R.id.tesedetail_text_zixun);
		tesedetail_text_yuding = (TextView) findViewById(R.id.tesedetail_text_yuding);
		tesedetail_intoddr.setOnClickListener(this);
		tesedetail_pl_bottom.setOnClickListener(this);
		tesedetail_tdgz.setOnClickListener(this);
		tesedetail_image_collect.setOnClickListener(this);
		tesedetail_text_zixun.setOnClickListener(this);
		tesedetail_text_yuding.setOnClickListener(this);
		
		mlistView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
				switch (arg1) {
				case SCROLL_STATE_FLING:// 滑动时候
					break;
				case SCROLL_STATE_IDLE:
					break;
				case SCROLL_STATE_TOUCH_SCROLL:// touch
					break;
				default:
					break;
				}
			}	
			@Override
			public void onScroll(AbsListView view, int arg1, int arg2,int arg3) {
					// 滚出200像素后切换为白色顶部
					View sview = mlistView.getChildAt(0);
					// getChildAt(0) is null before the list has laid out any child, so the bars
					// are left as they are until then.
					if(sview != null){
					// The header's top goes negative as it scrolls up. Once it has moved more than
					// 200 px past the top, or is no longer among the visible items, the white bar
					// replaces the transparent one.
					if(arg1>=mlistView.getHeaderViewsCount()||-headView.getTop()>200){
						top_white.setVisibility(View.VISIBLE);
						top_touming.setVisibility(View.GONE);
					}else{
						top_white.setVisibility(View.GONE);
						top_touming.setVisibility(View.VISIBLE);
					}
					}
			}
		});
		
		
		onclickModel = new OnclickModel(this);
		onclickModel.addResponseListener(this);
		rbuModel = new RBUModel(this);
		rbuModel.addResponseListener(this);
		model = new TeseListModel(this);
		model.addResponseListener(this);
		model.dataDetailServer(localUserId,serviceId);
	}
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)throws JSONException {
		// Each branch checks both that model's result code and the URL suffix, so a reply from one
		// request cannot trigger another branch's handling.
		if(model.responsePublic.res_code.equals("1")&&url.endsWith(ProtocolConst.LOCALTESEDETAIL)){
			setAdapter();
		}
		if(onclickModel.responsePublic.res_code.equals("1")&&url.endsWith(ProtocolConst.NEWFOCUS)){
			// The state flips only after the server confirms the change, and it mirrors the value
			// sent in onClick: "0" sends "1", and a success turns the star red and sets statu to
			// "1".
			if("0".equals(statu)){
				statu = "1";
				tesedetail_image_collect.setImageDrawable(resource.getDrawable(R.drawable.star_red));
				tesedetail_text_sc.setText("已收藏");
			}else if("1".equals(statu)){
				statu = "0";
				tesedetail_image_collect.setImageDrawable(resource.getDrawable(R.drawable.star_gray));
				tesedetail_text_sc.setText("收藏");
			}
		}
		if(rbuModel.responsePublic.res_code.equals("1")&&url.endsWith(ProtocolConst.BLACK)){
			// addUserToBlackList is a blocking chat-SDK call that throws HyphenateException, so it
			// runs on its own thread. Any failure is only printed.
			new Thread() {  
	            @Override  
	            public void run() {  
	                try {  
	                	EMClient.getInstance().contactManager().addUserToBlackList(localUserId, true);
	                } catch (HyphenateException e) {  
	                    e.printStackTrace();  
	                }  
	            }  
	        }.start();
			// The page closes right away and does not wait for the chat blacklist thread. The only
			// rbuModel use shown here is handing it to the share dialog.
			finish();
			overridePendingTransition(R.anim.change_in,R.anim.change_out);
		}
	}
	private void setAdapter() {
		// The counter starts at the first image. N comes from the image count, so 5 images show
		// "1/5".
		tesedetail_picnumber.setText("1/"+model.tesedetail.serviceImages.size());
		vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override  
			public void onPageSelected(int arg0) {
				// Pages are zero-based, so the third of five pages shows "3/5".
				int positon = vp.getCurrentItem();
				tesedetail_picnumber.setText((positon+1)+"/"+model.tesedetail.serviceImages.size());
			}
			@Override  
			public void onPageScrolled(int arg0, float arg1, int arg2) { 
			}
			@Override  
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// The pager adapter must exist before the count text is meaningful; showBunner creates it
		// on the first load.
		showBunner();
		tesedetail_address.setText(model.tesedetail.serviceAreaDesc);
		top_view_title.setText(model.tesedetail.serviceContent);
		tesedetail_title.setText(model.tesedetail.serviceContent);
		String money="¥"+model.tesedetail.price+model.tesedetail.unit;
		// Only the part before the first "元" gets the special style. For price "200" and unit
		// "元/次", the text "¥200元/次" has "元" at index 4, so "¥200" is styled.
		tesedetail_money.setText(PublicCon.getTextStyleRrd(money, 0, money.indexOf("元")));
		tesedetail_pingfen.setText(model.tesedetail.evaluationLevel);
		if(!TextUtils.isEmpty(model.tesedetail.evaluationLevel)){
			// evaluationLevel is expected to be a whole number here, since Integer.parseInt
			// rejects values such as "4.5". An empty value leaves the stars unset.
			DynamicLoading.setStarData(Integer.parseInt(model.tesedetail.evaluationLevel),tesedetail_star,this);
		}
		Glide.with(this).load(model.tesedetail.icon).diskCacheStrategy(DiskCacheStrategy.ALL).transform(new BitmapTransformation[]{new GlideCircleTransform(this)}).placeholder(R.drawable.default_head2).into(tesedetail_ddrimg);
		//头像
		tesedetail_nameandsex.setText(model.tesedetail.nickName);
		String biaoqian = "";
		// At most the first three tags are joined with commas. ["a","b","c","d"] gives "a,b,c",
		// and an empty list leaves the text empty.
		for(int i = 0;i<model.tesedetail.userTags.size();i++){
			if(i==0){
				biaoqian = biaoqian + model.tesedetail.userTags.get(i);
			}else if(i<3){
				biaoqian = biaoqian +","+ model.tesedetail.userTags.get(i);
			}
		}
		tesedetail_tt.setText(biaoqian);
		tesedetail_num.setText(model.tesedetail.recievePerson);//服务人数
		tesedetail_hour.setText(model.tesedetail.serviceDuration); //服务时长
		if(!TextUtils.isEmpty(model.tesedetail.serviceSpecial)){
			tesedetail_liangdian.setText(model.tesedetail.serviceSpecial);
			tesedetail_liangdian_layout.setVisibility(View.VISIBLE);
		}else{
			tesedetail_liangdian_layout.setVisibility(View.GONE);
		}/***是否有亮点***/
		tesedetail_miaoshu.setText(model.tesedetail.serviceDescription);
		// Only the first review is previewed, but the count texts use evaluationCount from the
		// server, not the size of the list. With no reviews the whole block is hidden.
		if(model.tesedetail.evaluationList.size()>0){
			tesedetail_layout_pl.setVisibility(View.VISIBLE);
			tesedetail_pl_num.setText(model.tesedetail.evaluationCount+"条评论");	
			tesedetail_pl_bottom.setText("查看"+model.tesedetail.evaluationCount+"条评论");
			if(!TextUtils.isEmpty(model.tesedetail.evaluationLevel)){
				DynamicLoading.setStarData(Integer.parseInt(model.tesedetail.evaluationLevel),tesedetail_pl_star,this);
			}//评分不为空
			tesedetail_pl_text.setText(model.tesedetail.evaluationList.get(0).userContent);
			Glide.with(this).load(model.tesedetail.evaluationList.get(0).userInfo.icon).diskCacheStrategy(DiskCacheStrategy.ALL).transform(new BitmapTransformation[]{new GlideCircleTransform(this)}).placeholder(R.drawable.default_head2).into(tesedetail_pl_img);
			//头像
			tesedetail_pl_username.setText(model.tesedetail.evaluationList.get(0).userInfo.nickName);//用户名
			tesedetail_pl_time.setText(model.tesedetail.evaluationList.get(0).userEvaluationTime);//评论时间
		}else{
			tesedetail_layout_pl.setVisibility(View.GONE);
		}
		tesedetail_tdgz.setText(model.tesedetail.unSubRuleName);
		tesedetail_csjs.setText(model.tesedetail.timeoutPrice+"/小时");
		tesedetail_fwsj.setText(model.tesedetail.startTime+"-"+model.tesedetail.endTime);
		String zhuti = "";
		// All topic tags are joined with commas, with no limit, unlike the three-tag cap on user
		// tags.
		for(int i = 0;i<model.tesedetail.topicTags.size();i++){
			if(i==0){
				zhuti = zhuti + model.tesedetail.topicTags.get(i).name;
			}else{
				zhuti = zhuti +","+ model.tesedetail.topicTags.get(i).name;
			}
		}
		tesedetail_fwzt.setText(zhuti);
		if(!TextUtils.isEmpty(model.tesedetail.localNotice)){
			tesedetail_tixing.setText(model.tesedetail.localNotice);
			tesedetail_tixing_layout.setVisibility(View.VISIBLE);
		}else{
			tesedetail_tixing_layout.setVisibility(View.GONE);
		}
		// The server value replaces the local state only when it is non-empty; otherwise statu
		// stays "0" from init. A value other than "0" or "1" is stored but leaves the icon
		// unchanged.
		if(!TextUtils.isEmpty(model.tesedetail.isCollect)){
			statu = model.tesedetail.isCollect;
			if("0".equals(statu)){
				tesedetail_image_collect.setImageDrawable(resource.getDrawable(R.drawable.star_gray));
				tesedetail_text_sc.setText("收藏");
			}else if("1".equals(statu)){
				tesedetail_image_collect.setImageDrawable(resource.getDrawable(R.drawable.star_red));
				tesedetail_text_sc.setText("已收藏");
			}
		}
	}

    /**
     * The adapter is built once from the image list; later calls only ask the existing adapter to
     * redraw.
     */
    private void showBunner(){
		if (bannerAdapter == null) {
			bannerAdapter = new TeseBannerAdapter(this, model.tesedetail.serviceImages);
			vp.setAdapter(bannerAdapter);
		} else {
			bannerAdapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onRefresh(int id) {
	}

	@Override
	public void onLoadMore(int id) {
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back://顶部返回
			finish();
			overridePendingTransition(R.anim.change_in,R.anim.change_out);
			break;
		case R.id.tesedetail_back://返回
			finish();
			overridePendingTransition(R.anim.change_in,R.anim.change_out);
			break;
		case R.id.tesedetail_share://分享
			dialog.shareDialog(rbuModel, "1", localUserId);
			break;
		case R.id.tesedetail_image_collect://收藏
			// Not-logged-in users are sent to login instead. For logged-in users the request
			// carries the target state ("1" to collect, "0" to cancel), and the icon changes only
			// when the NEWFOCUS reply succeeds.
			if(VerifyUtil.getLoginState(this)){
				if("0".equals(statu)){
					onclickModel.newFocus("0", "1", "special", serviceId);
				}else if("1".equals(statu)){
					onclickModel.newFocus("0", "0", "special", serviceId);
				}
			}else{
				toLogin();
			}
			break;
		case R.id.tesedetail_text_zixun://咨询
			if(VerifyUtil.getLoginState(this)){
				// The chat is opened with the host's id, avatar and nickname from the loaded
				// detail, not with the localUserId extra.
				Intent intent = new Intent(this,ChatActivity.class);
				intent.putExtra("userId", model.tesedetail.userId);
				intent.putExtra("headimgurl", model.tesedetail.icon);
				intent.putExtra("nickname", model.tesedetail.nickName);
				startActivity(intent);
				overridePendingTransition(R.anim.change_in,R.anim.change_out);
			}else{
				toLogin();
			}
			break;
		case R.id.tesedetail_text_yuding://预订
			// userType is read before the login check and defaults to "", so only a stored "U"
			// triggers the real-name prompt.
			String userType = shared.getString("userType", "");
			if(VerifyUtil.getLoginState(this)){
				if("U".equals(userType)){
					dialog.realnameDialog("提示","开启该功能需完成实名认证，是否前往完成实名认证。","取消","确定");
				}else{
					String userId = shared.getString("userId", "");
					// A host cannot book their own service. The comparison uses the stored userId,
					// which is "" when absent, against the localUserId extra.
					if (userId.equals(localUserId)) {
						ToastView toast = new ToastView(this, "预定失败，无法预定自己");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						return;
					}
					// The booking screen gets the service and host data from the loaded detail.
					// The service id and host id come from this page's Intent extras.
					Intent intent = new Intent(this,ReserveSpecialAActivity.class);
					intent.putExtra("serviceId", serviceId);
					intent.putExtra("chargeLogo", model.tesedetail.chargeLogo);
					intent.putExtra("serviceName", model.tesedetail.serviceContent);
					intent.putExtra("cover", model.tesedetail.cover);
					intent.putExtra("localId", localUserId);
					intent.putExtra("localName", model.tesedetail.nickName);
					intent.putExtra("localIcon", model.tesedetail.icon);
					intent.putExtra("servicePrice", model.tesedetail.price);
					intent.putExtra("ruleContent", model.tesedetail.unSubRuleContent);
					intent.putExtra("serviceCity", model.tesedetail.serviceCity);
					intent.putExtra("serviceCityDesc",model.tesedetail.serviceCityDesc);
					intent.putExtra("serviceDuration", model.tesedetail.serviceDuration);
					intent.putExtra("startTime",model.tesedetail.startTime);
					
					startActivity(intent);
					overridePendingTransition(R.anim.change_in,R.anim.change_out);
				}
			}else{
				toLogin();
			}
			break;
		case R.id.tesedetail_intoddr://进入达人详情
			// Opens the host profile using the localUserId extra, so this works even before the
			// detail has loaded.
			Intent intent = new Intent(this,IndigeneDetailActivity.class);
			intent.putExtra("localId", localUserId);
			startActivity(intent);
			overridePendingTransition(R.anim.change_in,R.anim.change_out);
			break;
		case R.id.tesedetail_pl_bottom://进入评论列表
			// The review list is keyed by the serviceId returned in the detail, not by the Intent
			// extra, and gets the total count for display.
			Intent intent1 = new Intent(this,TeseEstimateActivity.class);
			intent1.putExtra("num", model.tesedetail.evaluationCount);
			intent1.putExtra("serviceId", model.tesedetail.serviceId);
			startActivity(intent1);
			overridePendingTransition(R.anim.change_in,R.anim.change_out);
			break;
		case R.id.tesedetail_tdgz://退订规则
			dialog.tuidingDialog(model.tesedetail.unSubRuleName, model.tesedetail.unSubRuleContent);
			break;
		case R.id.top_view_share://顶部分享
			dialog.shareDialog(rbuModel, "1", localUserId);
			break;
		default:
			break;
		}
	}
	/**
	 * Shows a centred "please log in" toast and opens the login screen with a bottom slide,
	 * instead of the side transition used elsewhere. The current page stays open underneath.
	 */
	private void toLogin(){
		ToastView toast = new ToastView(this, "请先登录");
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		Intent intent = new Intent(this,LoginActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_buttom_in,R.anim.push_buttom_out);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen with the same transition as the back buttons. Other
		// keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.change_in,R.anim.change_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
