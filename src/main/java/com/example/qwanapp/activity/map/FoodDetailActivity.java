/*
 * Shows the details of one business, whose id comes from the "businessId" intent extra, and then
 * lists businesses near it. onCreate inflates a header view, and init puts the detail views in
 * that header above an XListView and asks BusinessModel for the detail. Both network replies come
 * back through OnMessageResponse. The detail reply fills the header via setData and then triggers
 * the nearby-business request, which uses the coordinates it just loaded. The list reply fills the
 * list adapter. A scroll listener swaps between a transparent and a white title bar, and clicks
 * close the screen, share, or open a map.
 */
package com.example.qwanapp.activity.map;

import android.content.Intent;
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

import com.example.qwanapp.R;
import com.example.qwanapp.activity.MyApplication;
import com.example.qwanapp.activity.scenicspot.ScenicSpotMapActivity;
import com.example.qwanapp.adapter.MapBusinessAdapter;
import com.example.qwanapp.adapter.PublicRedBqAdapter;
import com.example.qwanapp.adapter.TeseBannerAdapter;
import com.example.qwanapp.model.BusinessModel;
import com.example.qwanapp.pb.DynamicLoading;
import com.example.qwanapp.pb.MyGridView;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.ShareDialog;
import com.example.qwanapp.pb.VerifyUtil;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;

import org.json.JSONException;
import org.json.JSONObject;

public class FoodDetailActivity extends BaseActivity implements View.OnClickListener,BusinessResponse,XListView.IXListViewListener{
	private FrameLayout fooddetail_layout,top_touming;
	private LinearLayout fooddetail_opendate_layout,fooddetail_way_layout,fooddetail_time_layout,fooddetail_price_layout,
	                     fooddetail_phone_layout,fooddetail_map,fooddetail_layout_star;
	private TextView fooddetail_picnumber,fooddetail_name, fooddetail_opendate, fooddetail_way, fooddetail_time, fooddetail_price
	,fooddetail_phone, fooddetail_address, fooddetail_dianping;
	private ImageView back,share;
	private ViewPager vp;
	private MyGridView fooddetail_gv_bq;
	/**
	 * Shared state: the model's business field is filled by the detail request and read by setData
	 * and onClick, and its businesses field holds the nearby list.
	 */
	private BusinessModel businessModel;
	/**
	 * Null if the extra is missing; it is passed to both requests as is.
	 */
	private String businessId;
	/**
	 * Built on the first showBunner call and reused afterwards.
	 */
	private TeseBannerAdapter bannerAdapter;
	private XListView mlistView;
	/**
	 * Created lazily when the first nearby-business reply arrives.
	 */
	private MapBusinessAdapter mapBusinessAdapter;
	private ShareDialog dialog;
	private View headView;
	private TextView top_view_title;//标题
	private ImageView top_view_share,top_view_back;
	/**
	 * top_white and top_touming are two title bars, and the scroll listener keeps exactly one of
	 * them visible.
	 */
	private View top_white;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fooddetail);
		// Must be inflated before init, because init adds it as the list header and looks up all
		// detail views inside it.
		headView=LayoutInflater.from(this).inflate(R.layout.activity_fooddetail_head, null);
		init();
	}
	private void init() {
		dialog=new ShareDialog(this);
		businessId=getIntent().getStringExtra("businessId");
		mlistView=(XListView) findViewById(R.id.fooddetail_listview);
		// The header is added and a null adapter is set, so the header can show before the
		// nearby-business adapter exists.
		mlistView.addHeaderView(headView);
		// Both pull gestures are turned off, so the listener registered with tag 1 gets no refresh
		// or load-more calls from the user.
		mlistView.setPullLoadEnable(false, false);
		mlistView.setPullRefreshEnable(false);
		mlistView.setRefreshTime();
		mlistView.setXListViewListener(this, 1);
		mlistView.setAdapter(null);
		top_view_share=(ImageView) findViewById(R.id.top_view_share);
		top_view_share.setVisibility(View.VISIBLE);
		top_view_title=(TextView) findViewById(R.id.top_view_title);
		top_view_back=(ImageView) findViewById(R.id.top_view_back);
		top_white=findViewById(R.id.top_white);
		top_touming=(FrameLayout) findViewById(R.id.top_touming);
		back=(ImageView) findViewById(R.id.fooddetail_back);
		share=(ImageView) findViewById(R.id.fooddetail_share);
		top_view_share.setOnClickListener(this);
		top_view_back.setOnClickListener(this);
		back.setOnClickListener(this);
		share.setOnClickListener(this);
		//图片
		fooddetail_layout=(FrameLayout) headView.findViewById(R.id.fooddetail_layout);
		vp=(ViewPager) headView.findViewById(R.id.vp);
		// The banner height is width*42/63, a 2:3 ratio. Multiplying first keeps integer
		// precision: width 1080 gives 45360/63 = 720.
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(MyApplication.screenWidth, MyApplication.screenWidth*42/63);
		fooddetail_layout.setLayoutParams(lp);
		fooddetail_picnumber=(TextView) headView.findViewById(R.id.fooddetail_picnumber);
		//名称
		fooddetail_name=(TextView) headView.findViewById(R.id.fooddetail_name);
		//开放日
		fooddetail_opendate_layout=(LinearLayout) headView.findViewById(R.id.fooddetail_opendate_layout);
		fooddetail_opendate=(TextView) headView.findViewById(R.id.fooddetail_opendate);
		//路线
		fooddetail_way_layout=(LinearLayout) headView.findViewById(R.id.fooddetail_way_layout);
		fooddetail_way=(TextView) headView.findViewById(R.id.fooddetail_way);
		//耗时
		fooddetail_time_layout=(LinearLayout) headView.findViewById(R.id.fooddetail_time_layout);
		fooddetail_time=(TextView) headView.findViewById(R.id.fooddetail_time);
		//人均费用
		fooddetail_price_layout=(LinearLayout) headView.findViewById(R.id.fooddetail_price_layout);
		fooddetail_price=(TextView) headView.findViewById(R.id.fooddetail_price);
		//咨询电话
		fooddetail_phone_layout=(LinearLayout) headView.findViewById(R.id.fooddetail_phone_layout);
		fooddetail_phone=(TextView) headView.findViewById(R.id.fooddetail_phone);
		//地点
		fooddetail_map=(LinearLayout) headView.findViewById(R.id.fooddetail_map);
		fooddetail_address=(TextView) headView.findViewById(R.id.fooddetail_address);
		//star   dianping
		fooddetail_layout_star=(LinearLayout) headView.findViewById(R.id.fooddetail_layout_star);
		fooddetail_dianping=(TextView) headView.findViewById(R.id.fooddetail_dianping);
		fooddetail_gv_bq=(MyGridView) headView.findViewById(R.id.fooddetail_gv_bq);
		fooddetail_map.setOnClickListener(this);

		// Only onScroll does work; the scroll-state cases are all empty.
		mlistView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch(scrollState)
				{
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
				// The header's negative top is how far it has moved above the list's top edge. Once
				// it is no longer among the visible items, it counts as scrolled past.
				View sview = mlistView.getChildAt(0);
	            // The list has no child views before layout, so there is nothing to measure yet.
	            if (sview != null) {
					// 头部滚出 200px 后切换为白色标题栏
					if(firstVisibleItem>=mlistView.getHeaderViewsCount()||-headView.getTop()>200)
					{
						top_white.setVisibility(View.VISIBLE);
						top_touming.setVisibility(View.GONE);
					}
					else{
						top_white.setVisibility(View.GONE);
						top_touming.setVisibility(View.VISIBLE);
					}
					
				 }
				
			}
		});
		
		// The listener is registered before the request is sent, so the reply reaches
		// OnMessageResponse.
		businessModel=new BusinessModel(this);
		businessModel.addResponseListener(this);
		businessModel.getBusinessDetail(businessId);
	}
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		// Only res_code "1" is handled; any other code leaves the screen as it is. Each branch
		// then picks the reply by the URL suffix.
		if(businessModel.responsePublic.res_code.equals("1")){
			if(url.endsWith(ProtocolConst.BUSINESSDETAIL)){
				setData();
				//商家列表获取周边商品接口
				businessModel.getBusinessList(businessModel.business.lng, businessModel.business.lat,businessId);
			}
			
			if(url.endsWith(ProtocolConst.MAPBUSINESS))
			{
				// The first reply replaces the null adapter, and later replies swap the list and
				// notify.
				if (mapBusinessAdapter == null ){
					mapBusinessAdapter = new MapBusinessAdapter(this, businessModel.businesses,false);
					mlistView.setAdapter(mapBusinessAdapter);
				}else{
					mapBusinessAdapter.businesses = businessModel.businesses;
					mapBusinessAdapter.notifyDataSetChanged();
				}
				
			}
		
		}
		
	}
	private void setData() {
		top_view_title.setText(businessModel.business.name);
		// The counter starts at "1/N", where N is the size of the list parsed from the images
		// string; for example, 5 images show "1/5".
		fooddetail_picnumber.setText("1/"+VerifyUtil.stringToList(businessModel.business.images).size());
		vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				// The page index is zero-based, so it is shifted by one: the third page, index 2,
				// shows "3/5".
				int positon = vp.getCurrentItem();
				fooddetail_picnumber.setText((positon+1) + "/"
						+ VerifyUtil.stringToList(businessModel.business.images).size());
			}

		});
		
		showBunner();
		//名称
		fooddetail_name.setText(businessModel.business.name);
		//开放日
		if(TextUtils.isEmpty(businessModel.business.openTime))
		{
			fooddetail_opendate_layout.setVisibility(View.GONE);
		}
		else{
			fooddetail_opendate.setText(businessModel.business.openTime);
		}
		//路线
		if(TextUtils.isEmpty(businessModel.business.traffic))
		{
			fooddetail_way_layout.setVisibility(View.GONE);
		}
		else{
			fooddetail_way.setText(businessModel.business.traffic);
		}
		//耗时
		if(TextUtils.isEmpty(businessModel.business.costTime))
		{
			fooddetail_time_layout.setVisibility(View.GONE);
		}
		else{
			fooddetail_time.setText(businessModel.business.costTime+"小时");
		}
		//人均费用
		if(TextUtils.isEmpty(businessModel.business.personCost))
		{
			fooddetail_price_layout.setVisibility(View.GONE);
		}
		else{
			fooddetail_price.setText(businessModel.business.personCost+"元/人");
		}
		//咨询电话
		if(TextUtils.isEmpty(businessModel.business.mobile))
		{
			fooddetail_phone_layout.setVisibility(View.GONE);
		}
		else{
			fooddetail_phone.setText(businessModel.business.mobile);
		}
		//地点
		 fooddetail_address.setText(businessModel.business.address);
		//star
		 if(!TextUtils.isEmpty(businessModel.business.level))
		 {
			 // The level must be a decimal integer string; anything else makes Integer.parseInt
			 // throw a NumberFormatException here.
			 DynamicLoading.setStarData(Integer.parseInt(businessModel.business.level), fooddetail_layout_star, this);
		 }
		 //点评
		 fooddetail_dianping.setText(businessModel.business.comments);
		 // The tag grid gets an adapter only when tags are present; otherwise it stays empty.
		 if(!TextUtils.isEmpty(businessModel.business.tags))
		 {
			  PublicRedBqAdapter sAdapter=new PublicRedBqAdapter(this, VerifyUtil.stringToList(businessModel.business.tags));
		 fooddetail_gv_bq.setAdapter(sAdapter);
		 }
		
	}
	private void showBunner() {
		// Later calls only notify the adapter, which keeps the image list it was built with.
		if (bannerAdapter == null ){
			bannerAdapter = new TeseBannerAdapter(this, VerifyUtil.stringToList(businessModel.business.images));
			vp.setAdapter(bannerAdapter);
		}else{
			bannerAdapter.notifyDataSetChanged();
		}
		
	}
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		  // Both on-screen back buttons finish with the same animation as the hardware back key.
		  case R.id.top_view_back:
			FoodDetailActivity.this.finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		  case R.id.fooddetail_map:
			  // Both coordinates are required; if either is missing, a centered toast appears
			  // instead of the map.
			  if(TextUtils.isEmpty(businessModel.business.lng)||TextUtils.isEmpty(businessModel.business.lat))
				{
					ToastView toast = new ToastView(this, "获取信息失败!");
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				else{
					 // The map screen gets the name and the raw latitude and longitude strings as
					 // extras.
					 Intent intent = new Intent(this, ScenicSpotMapActivity.class);
				     intent.putExtra("title",businessModel.business.name);
					 intent.putExtra("latitude", businessModel.business.lat);
					 intent.putExtra("longitude", businessModel.business.lng);
					 startActivity(intent);
					 overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}
				 break;
		  case R.id.fooddetail_back:
			   FoodDetailActivity.this.finish();
				overridePendingTransition(R.anim.change_in, R.anim.change_out);
			   break;
		  case R.id.fooddetail_share:
			  // Both share buttons open the same dialog with the same arguments.
			  dialog.shareDialog(null,"0","");
				 break;
		  case R.id.top_view_share:
			  dialog.shareDialog(null,"0","");
			  break;
		}
	
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // The back key is consumed by returning true, after the same finish and animation as the
	    // back buttons.
	    switch(keyCode) {  
		case KeyEvent.KEYCODE_BACK:  
			FoodDetailActivity.this.finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			return true;
			}
			// Other keys go to the default handling.
			return super.onKeyDown(keyCode, event);
			}
	/**
	 * Required by the XListView listener; both pull gestures are disabled in init.
	 */
	@Override
	public void onRefresh(int tag) {
		
	}
	@Override
	public void onLoadMore(int tag) {
		
	}

}
