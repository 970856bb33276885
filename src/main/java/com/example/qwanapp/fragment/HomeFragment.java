/*
 * Builds a home screen: a header with a banner carousel, a rotating broadcast ticker, recommended
 * locals shown three at a time, up to three lines, specialties, up to five scenic spots and review
 * avatars, above a pull-to-refresh list of locals sortable three ways. HomeModel.homeServer fills
 * the header through the INDEX reply, which then asks for the event feed; the EVENT reply starts a
 * MsgTimeCount ticker. IndigeneModel.dataListServer fills the list through the LOCALLIST reply,
 * which also highlights the active sort in two mirrored sort bars. When location is allowed, the
 * first Baidu fix stores coordinates and then loads the list; otherwise the list loads at once.
 */
package com.example.qwanapp.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.qwanapp.R;
import com.example.qwanapp.activity.MyApplication;
import com.example.qwanapp.activity.home.HomeEstimateActivity;
import com.example.qwanapp.activity.home.NoobActivity;
import com.example.qwanapp.activity.home.QuwanCityActivity;
import com.example.qwanapp.activity.local.IndigeneActivity;
import com.example.qwanapp.activity.map.MapActivity;
import com.example.qwanapp.activity.scenicspot.ScenicSpotActivity;
import com.example.qwanapp.activity.scenicspot.ScenicSpotDetailActivity;
import com.example.qwanapp.activity.selection.SelectionActivity;
import com.example.qwanapp.activity.selection.SelectionDetailActivity;
import com.example.qwanapp.adapter.HomeBannerAdapter;
import com.example.qwanapp.adapter.HomeDdrAdapter;
import com.example.qwanapp.adapter.HomeTeseAdapter;
import com.example.qwanapp.adapter.IndigeneAdapter;
import com.example.qwanapp.adapter.PublicRedBqAdapter;
import com.example.qwanapp.component.Utility;
import com.example.qwanapp.core.GlideCircleTransform;
import com.example.qwanapp.model.HomeModel;
import com.example.qwanapp.model.IndigeneModel;
import com.example.qwanapp.model.OnclickModel;
import com.example.qwanapp.pb.ConversionUtil;
import com.example.qwanapp.pb.DynamicLoading;
import com.example.qwanapp.pb.MsgTimeCount;
import com.example.qwanapp.pb.MyGridView;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.UpdateManager;
import com.example.qwanapp.pb.VerifyUtil;
import com.example.qwanapp.protocol.HOMEMEILI;
import com.example.qwanapp.protocol.HOMESSTOP;
import com.example.qwanapp.protocol.SELECTION;
import com.example.qwanapp.view.CustomRoundAngleImageView;
import com.example.qwanapp.view.RoundImageView;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.external.maxwin.view.XListView.IXListViewListener;
import com.braneza.BeeFramework.fragment.BaseFragment;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment implements BusinessResponse,
		OnClickListener, IXListViewListener {
	/**
	 * Source of header data (banners, recommended locals, lines, specialties, scenic spots,
	 * reviews, broadcasts); its responsePublic.res_code gates the INDEX and EVENT branches of
	 * OnMessageResponse.
	 */
	private HomeModel homeModel;
	/**
	 * Banner pager adapter; null means the dots and pager must be rebuilt by showBunner, which is
	 * why onResume clears it before a city change reload.
	 */
	private HomeBannerAdapter adapter;
	private FrameLayout fl_ads;
	/** 文本消息 **/
	private TextView home_message;
	/** 文本消息头像 **/
	private RoundImageView hemo_message_img;
	/** 文本消息布局 **/
	private LinearLayout home_message_layout;
	/**
	 * Broadcast ticker; at most one runs, since the EVENT branch and onDestroy cancel it before
	 * replacing or dropping it.
	 */
	private MsgTimeCount time;
	/** 城市位置 **/
	private TextView home_city, top_view_city;
	/** 点评头像布局以及点评头像 **/
	private LinearLayout hemo_pj_layout;
	/**
	 * Up to three review avatars, filled in list order by setHosData.
	 */
	private RoundImageView hemo_pj_img_one, hemo_pj_img_two, hemo_pj_img_three;
	private ImageView home_noob;
	// 点点点
	private ImageView[] vp_dian;
	/**
	 * Dot strip under the banner; its on-screen top also decides when the top city bar appears
	 * while scrolling.
	 */
	private LinearLayout vp_ly;
	/** 当地人推荐 **/
	private HomeDdrAdapter homeDdrAdapter;
	private LinearLayout line_layout;
	/** 换一换 **/
	private LinearLayout home_changeddr;
	/**
	 * Grid showing one group of up to three recommended locals at a time, paged by setLocalData.
	 */
	private MyGridView home_ddr_gv;
	private HomeTeseAdapter homeTeseAdapter; // 特色推荐
	// 推荐精选
	private LinearLayout home_jxall;
	/**
	 * Main list: headView and footView wrap the locals rows, and listener id 1 routes pull-down to
	 * onRefresh and pull-up to onLoadMore.
	 */
	private XListView mlistView;
	// 特色推荐
	private MyGridView home_tese_gv;
	private LinearLayout home_tsall;
	// 精选bottom
	private LinearLayout bottom_layout;
	// 备忘录景点列表
	private LinearLayout hos_biyou_layout;
	private LinearLayout home_byall;
	// 推荐线路
	private LinearLayout home_intoline;
	// 线路拼接
	private View convertLineView;
	// 景点备忘拼接
	private View convertByView;
	/**
	 * Loads the locals list page by page; localList and totalCount drive the adapter and
	 * onLoadMore.
	 */
	private IndigeneModel indigeneModel;
	private IndigeneAdapter indigeneAdapter;
	private OnclickModel onclickModel;
	private LinearLayout home_intoddr, home_intotese, home_intomap;
	/**
	 * Preferences file "quwanCity" holds areaId, areaName and the last latitude/longitude written
	 * by the location listener.
	 */
	private SharedPreferences shared;
	private Editor editor;
	// header
	private View mainView, headView, footView;
	/**
	 * top_white is the city bar pinned over the list; head_top_white is its copy inside the
	 * header, and both open the city picker.
	 */
	private LinearLayout top_white, head_top_white;
	// sort
	private LinearLayout main_sort, head_sort;
	private TextView main_sort_default, main_sort_heat, main_sort_distance,
			head_sort_default, head_sort_heat, head_sort_distance;
	private ImageView main_sort_linedefault, main_sort_lineheat,
			main_sort_linedistance, head_sort_linedefault, head_sort_lineheat,
			head_sort_linedistance;
	/**
	 * These three values are sent as the sort key to dataListServer and compared in
	 * OnMessageResponse to pick which tab to highlight.
	 */
	private static final String SMART = "smart";// 智能排序
	private static final String GRADE = "grade";// 最热排序
	private static final String DISTANCE = "distance";// 距离排序
	/**
	 * Index of the next group of three recommended locals; setLocalData advances it and wraps it
	 * to 0.
	 */
	private int change = 0;
	Activity mActivity;
	/**
	 * Guards the banner timer so showBunner posts the first tick only once until onDestroy resets
	 * it.
	 */
	boolean isShow = false;
	/**
	 * Banner auto-advance interval in milliseconds.
	 */
	private int times = 5000;
	private Handler mHandler = new Handler();
	/**
	 * Current sort key; kept across refreshes, load-more and location updates so every request
	 * uses the same order.
	 */
	private String rightId = SMART;
	/**
	 * Set only by the pinned sort bar clicks; setAdapter then scrolls the list back to the rows
	 * and clears it.
	 */
	private boolean isClick = false;
	// 左上角
	int[] location_top = new int[2];
	/**
	 * Reused buffers for getLocationOnScreen in onScroll, so scrolling allocates no arrays.
	 */
	int[] location_sort = new int[2];
	/** 地区ID **/
	private String areaId = "";
	/** 地区名称 **/
	private String areaName = "";
	// 判断是否刷新定位
	private boolean isLocation = false;
	// 定位
	private LocationClient mLocationClient;
	private BDLocationListener mBDLocationListener;
	private double latitude, longitude;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The header and footer are inflated separately because init adds them to the XListView
		// rather than to mainView.
		mainView = inflater.inflate(R.layout.fragment_home, null);
		headView = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_home_newhead, null);
		footView = LayoutInflater.from(getActivity()).inflate(
				R.layout.bottom_view, null);
		// init needs mainView, headView and footView all inflated before it looks up views.
		init();
		Utility.setActionBar(getActivity());
		return mainView;
	}

	private void init() {
		// 获取sharedPreferences对象
		shared = getActivity().getSharedPreferences("quwanCity", Context.MODE_PRIVATE);
		editor = shared.edit();
		areaId = shared.getString("areaId", "");
		areaName = shared.getString("areaName", "");
		top_white = (LinearLayout) mainView.findViewById(R.id.top_white);
		top_white.setOnClickListener(this);
		top_view_city = (TextView) mainView.findViewById(R.id.top_view_city);
		head_top_white = (LinearLayout) headView
				.findViewById(R.id.head_top_white);
		head_top_white.setOnClickListener(this);
		mlistView = (XListView) mainView.findViewById(R.id.home_listview);
		// Header and footer must be added before setAdapter, which is why an adapter of null is
		// set here and the real one comes later in setAdapter.
		mlistView.addHeaderView(headView);
		mlistView.addFooterView(footView);
		mlistView.setDividerHeight(0);
		// Pull-up loading is on from the start; onLoadMore stops it when all rows are loaded.
		mlistView.setPullLoadEnable(true, false);
		mlistView.setRefreshTime();
		mlistView.setXListViewListener(this, 1);
		mlistView.setAdapter(null);
		bottom_layout = (LinearLayout) footView.findViewById(R.id.bottom_layout);
		home_message = (TextView) headView.findViewById(R.id.home_message);
		hemo_message_img = (RoundImageView) headView.findViewById(R.id.hemo_message_img);
		home_message_layout = (LinearLayout) headView.findViewById(R.id.home_message_layout);
		home_city = (TextView) headView.findViewById(R.id.home_city);
		hemo_pj_layout = (LinearLayout) headView.findViewById(R.id.hemo_pj_layout);
		hemo_pj_layout.setOnClickListener(this);
		home_changeddr = (LinearLayout) headView.findViewById(R.id.home_recommend_ddr);
		home_changeddr.setOnClickListener(this);
		home_ddr_gv = (MyGridView) headView.findViewById(R.id.home_ddr_gv);
		home_noob = (ImageView) headView.findViewById(R.id.home_noob);
		home_noob.setOnClickListener(this);
		home_jxall = (LinearLayout) headView.findViewById(R.id.home_recommend_line);
		home_jxall.setOnClickListener(this);
		line_layout = (LinearLayout) headView.findViewById(R.id.line_layout);
		home_tsall = (LinearLayout) headView.findViewById(R.id.home_recommend_tese);
		home_tsall.setOnClickListener(this);
		home_tese_gv = (MyGridView) headView.findViewById(R.id.home_tese_gv);
		home_byall = (LinearLayout) headView.findViewById(R.id.home_byall);
		home_byall.setOnClickListener(this);
		hemo_pj_img_one = (RoundImageView) headView.findViewById(R.id.hemo_pj_img_one);
		hemo_pj_img_two = (RoundImageView) headView.findViewById(R.id.hemo_pj_img_two);
		hemo_pj_img_three = (RoundImageView) headView.findViewById(R.id.hemo_pj_img_three);
		hos_biyou_layout = (LinearLayout) headView.findViewById(R.id.hos_biyou_layout);
		home_intoddr = (LinearLayout) headView.findViewById(R.id.home_intoddr);
		home_intoddr.setOnClickListener(this);
		home_intotese = (LinearLayout) headView.findViewById(R.id.home_intotese);
		home_intotese.setOnClickListener(this);
		home_intoline = (LinearLayout) headView.findViewById(R.id.home_intoline);
		home_intoline.setOnClickListener(this);
		home_intomap = (LinearLayout) headView.findViewById(R.id.home_intomap);
		home_intomap.setOnClickListener(this);
		// 设置排序
		main_sort = (LinearLayout) mainView.findViewById(R.id.main_sort);
		main_sort_default = (TextView) mainView.findViewById(R.id.main_sort_default);
		main_sort_heat = (TextView) mainView.findViewById(R.id.main_sort_heat);
		main_sort_distance = (TextView) mainView.findViewById(R.id.main_sort_distance);
		main_sort_linedefault = (ImageView) mainView.findViewById(R.id.main_sort_linedefault);
		main_sort_lineheat = (ImageView) mainView.findViewById(R.id.main_sort_lineheat);
		main_sort_linedistance = (ImageView) mainView.findViewById(R.id.main_sort_linedistance);
		main_sort_default.setOnClickListener(this);
		main_sort_heat.setOnClickListener(this);
		main_sort_distance.setOnClickListener(this);
		head_sort = (LinearLayout) headView.findViewById(R.id.head_sort);
		head_sort_default = (TextView) headView.findViewById(R.id.head_sort_default);
		head_sort_heat = (TextView) headView.findViewById(R.id.head_sort_heat);
		head_sort_distance = (TextView) headView.findViewById(R.id.head_sort_distance);
		head_sort_linedefault = (ImageView) headView.findViewById(R.id.head_sort_linedefault);
		head_sort_lineheat = (ImageView) headView.findViewById(R.id.head_sort_lineheat);
		head_sort_linedistance = (ImageView) headView.findViewById(R.id.head_sort_linedistance);
		head_sort_default.setOnClickListener(this);
		head_sort_heat.setOnClickListener(this);
		head_sort_distance.setOnClickListener(this);
		// ads
		fl_ads = (FrameLayout) headView.findViewById(R.id.fl_ads);
		// Banner height keeps a 37:28 width-to-height ratio; for a 1080 px wide screen the height
		// is 1080*28/37 = 817 px.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				MyApplication.screenWidth, MyApplication.screenWidth * 28 / 37);
		fl_ads.setLayoutParams(lp);
		vp = (ViewPager) headView.findViewById(R.id.vp);
		vp.setOnClickListener(this);
		vp.addOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				if (vp_dian != null) {
					int positon = vp.getCurrentItem();
					for (int i = 0; i < vp_dian.length; i++) {
						if (positon == i) {
							vp_dian[i].setImageResource(R.drawable.vp_selected);
						} else {
							vp_dian[i].setImageResource(R.drawable.vp_default);
						}
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		vp_ly = (LinearLayout) headView.findViewById(R.id.vp_ly);
		mlistView.setOnScrollListener(new OnScrollListener() {
			// 滑动状态改变的时候会调用
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_FLING:// 滑动之后，手指松开了
					break;
				case OnScrollListener.SCROLL_STATE_IDLE:// 空闲状态
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:// 触摸状态
					break;

				}
			}

			// 滑动listView的时候会调用
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Shows the pinned city bar once the dot strip's top is above 120 px on screen,
				// and hides it otherwise.
				vp_ly.getLocationOnScreen(location_top);
				int x = location_top[0];
				int y = location_top[1];
				if (y < 120) {
					top_white.setVisibility(View.VISIBLE);
				} else {
					top_white.setVisibility(View.GONE);
				}
				// Shows the pinned sort bar once the header sort bar's top passes above 50 px, so
				// one of the two is in view; visibility is only changed when it differs.
				head_sort.getLocationOnScreen(location_sort);
				int x2 = location_sort[0];
				int y2 = location_sort[1];
				if (y2 < 50) {
					if (main_sort.getVisibility() == View.GONE) {
						main_sort.setVisibility(View.VISIBLE);
					}
				} else {
					if (main_sort.getVisibility() == View.VISIBLE) {
						main_sort.setVisibility(View.GONE);
					}
				}
			}
		});
		home_city.setText(areaName);
		top_view_city.setText(areaName);
		// 当地人
		onclickModel = new OnclickModel(getContext());
		onclickModel.addResponseListener(this);
		indigeneModel = new IndigeneModel(getContext());
		indigeneModel.addResponseListener(this);
		// The permission check names the app package explicitly rather than reading it from the
		// context.
		boolean permission = (PackageManager.PERMISSION_GRANTED == getActivity()
				.getPackageManager().checkPermission(
						"android.permission.ACCESS_COARSE_LOCATION",
						"com.example.qwanapp"));
		// 可以获取经纬度
		if (VerifyUtil.isLocServiceEnable(getActivity()) && permission) {
			mLocationClient = new LocationClient(getContext()
					.getApplicationContext());
			mBDLocationListener = new MyBDLocationListener();
			mLocationClient.registerLocationListener(mBDLocationListener);
			getLocation();
		} else {
			// 不可以获取经纬度
			indigeneModel.dataListServer("", rightId);
		}
		homeModel = new HomeModel(getContext());
		homeModel.addResponseListener(this);
		// Shows header data already held by the model at once, before the network reply replaces
		// it.
		if (homeModel.homedata.bannerList.size() != 0) {
			showBunner();
			setHosData();
		}
		// areaId may be empty when no city was chosen yet; the reply lands in OnMessageResponse
		// under ProtocolConst.INDEX.
		homeModel.homeServer(areaId);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		mlistView.stopRefresh();
		mlistView.stopLoadMore();
		if (homeModel.responsePublic.res_code.equals("1")) {
			if (url.endsWith(ProtocolConst.INDEX)) {
				mlistView.setRefreshTime();
				// A fresh index restarts the recommended-locals rotation from the first group of
				// three.
				change = 0;
				showBunner();
				setHosData();
				// An update check runs after each successful index load, including
				// pull-to-refresh.
				new UpdateManager(getActivity(), true);
				// The broadcast feed is fetched only after the index succeeds. Its reply is
				// handled in the EVENT branch below; the ticker then asks for page 2 next.
				if (time != null) time.page = 2;
				homeModel.getEvent(1);
			}
			if (url.endsWith(ProtocolConst.EVENT)) {
				if (homeModel.broadcastdetails.size() > 0) {
					// Cancels any running ticker before creating one, so two tickers never update
					// the same message views. The new ticker goes on from the old one's next page.
					int page = time != null ? time.page : 2;
					if (time != null) {
						time.cancel();
						time = null;
					}
					// Total run time is eight seconds per broadcast with a one-second tick; three
					// broadcasts give 24000 ms.
					time = new MsgTimeCount(homeModel.broadcastdetails.size()
							* 8000, 1000,
							hemo_message_img, home_message_layout,
							home_message, homeModel.broadcastdetails,
							getActivity(), homeModel,
							homeModel.totalResult_event);
					time.page = page;
					time.start();
				}

			}
		}
		if (indigeneModel.responsePublic.res_code.equals("1")) {
			// Each sort branch bolds and underlines the chosen tab in both the pinned and the
			// header bar and resets the other two, so the two bars always match.
			if (url.endsWith(ProtocolConst.LOCALLIST)) {
				// An unrecognised rightId changes no tab and does not refresh the adapter.
				if (rightId.equals(SMART)) {
					main_sort_default.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
					head_sort_default.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
					main_sort_linedefault.setVisibility(View.VISIBLE);
					head_sort_linedefault.setVisibility(View.VISIBLE);
					main_sort_heat.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
					head_sort_heat.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
					main_sort_lineheat.setVisibility(View.INVISIBLE);
					head_sort_lineheat.setVisibility(View.INVISIBLE);
					main_sort_distance.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
					head_sort_distance.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
					main_sort_linedistance.setVisibility(View.INVISIBLE);
					head_sort_linedistance.setVisibility(View.INVISIBLE);
					setAdapter();
				} else if (rightId.equals(GRADE)) {

					main_sort_default.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
					head_sort_default.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
					main_sort_linedefault.setVisibility(View.INVISIBLE);
					head_sort_linedefault.setVisibility(View.INVISIBLE);
					main_sort_heat.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
					head_sort_heat.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
					main_sort_lineheat.setVisibility(View.VISIBLE);
					head_sort_lineheat.setVisibility(View.VISIBLE);
					main_sort_distance.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
					head_sort_distance.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
					main_sort_linedistance.setVisibility(View.INVISIBLE);
					head_sort_linedistance.setVisibility(View.INVISIBLE);
					setAdapter();
				} else if (rightId.equals(DISTANCE)) {
					main_sort_default.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
					head_sort_default.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
					main_sort_linedefault.setVisibility(View.INVISIBLE);
					head_sort_linedefault.setVisibility(View.INVISIBLE);
					main_sort_heat.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
					head_sort_heat.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
					main_sort_lineheat.setVisibility(View.INVISIBLE);
					head_sort_lineheat.setVisibility(View.INVISIBLE);
					main_sort_distance.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
					head_sort_distance.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
					main_sort_linedistance.setVisibility(View.VISIBLE);
					head_sort_linedistance.setVisibility(View.VISIBLE);
					setAdapter();
				}
			}
		}
	}

	/**
	 * Creates the locals adapter on the first list reply and afterwards swaps in the model's
	 * current list and notifies, keeping one adapter on the list.
	 */
	private void setAdapter() {
		if (indigeneAdapter == null) {
			indigeneAdapter = new IndigeneAdapter(getActivity(),
					indigeneModel.localList,onclickModel);
			mlistView.setAdapter(indigeneAdapter);
		} else {
			indigeneAdapter.localList = indigeneModel.localList;
			indigeneAdapter.notifyDataSetChanged();
		}
		if (isClick) {
			// After a tap in the pinned sort bar, jumps to list position 2 and then scrolls by the
			// status bar height plus 93 dp, so the sorted rows are shown in place of the header
			// top.
			mlistView.setSelection(2);
			isClick = false;
			mlistView.smoothScrollBy(
					-(VerifyUtil.getStatusBarHeight(getActivity()) + ConversionUtil
							.dp2px(getActivity(), 93)), 0);
		}
	}

	private void setLocalData() {
		// An empty list empties the grid. A change above size/3 skips the update, without
		// resetting.
		if (homeModel.homedata.recommendLocalList.size() != 0
				&& change <= (homeModel.homedata.recommendLocalList.size() / 3)) {
			// Takes items change*3 to change*3+2, skipping indexes past the end, so the last group
			// may hold one or two items.
			ArrayList<HOMEMEILI> localList = new ArrayList<HOMEMEILI>();
			for (int i = 0; i < 3; i++) {
				if (change * 3 + i < homeModel.homedata.recommendLocalList
						.size()) {
					localList
							.add(homeModel.homedata.recommendLocalList.get(change
									* 3 + i));
				}
			}
			if (homeDdrAdapter == null) {
				homeDdrAdapter = new HomeDdrAdapter(getActivity(), localList);
				home_ddr_gv.setAdapter(homeDdrAdapter);
			} else {
				homeDdrAdapter.localList = localList;
				homeDdrAdapter.notifyDataSetChanged();
			}
			// Wrap rules, traced: with 7 items, change runs 0 (items 0-2), 1 (3-5), 2 (item 6),
			// then 3 > 7/3 resets it to 0; with 6 items, after the second group change is 2 = 6/3
			// and 6%3 == 0 resets it, so no empty group is shown.
			change++;
			if (homeModel.homedata.recommendLocalList.size() % 3 == 0
					&& homeModel.homedata.recommendLocalList.size() / 3 == change) {
				change = 0;
			}
			if (change > (homeModel.homedata.recommendLocalList.size() / 3)) {
				change = 0;
			}
		} else if (homeModel.homedata.recommendLocalList.size() == 0 && homeDdrAdapter != null) {
			homeDdrAdapter.localList = new ArrayList<HOMEMEILI>();
			homeDdrAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Refreshes every header section from homeModel.homedata; called after each INDEX reply and
	 * once in init from cached data.
	 */
	public void setHosData() {
		// 当地人推荐
		setLocalData();
		// 推荐线路
		line_layout.removeAllViews();
		if (homeModel.homedata.lineList.size() > 0) {
			for (int i = 0; i < homeModel.homedata.lineList.size(); i++) {
				// Only the first three lines are shown.
				if (i < 3) {
					line_layout.addView(getLayoutLineDataViews(i,
							homeModel.homedata.lineList.get(i)));
				}
			}
		}
		// 推荐特色
		if (homeTeseAdapter == null) {
			homeTeseAdapter = new HomeTeseAdapter(getActivity(),
					homeModel.homedata.specialList);
			home_tese_gv.setAdapter(homeTeseAdapter);
		} else {
			homeTeseAdapter.specialList = homeModel.homedata.specialList;
			homeTeseAdapter.notifyDataSetChanged();
		}
		hos_biyou_layout.removeAllViews();
		// 备忘录
		if (homeModel.homedata.scenicList.size() > 0) {
			for (int i = 0; i < homeModel.homedata.scenicList.size(); i++) {
				// Only the first five scenic spots are shown.
				if (i < 5) {
					hos_biyou_layout.addView(getLayoutBYDataViews(i,
							homeModel.homedata.scenicList.get(i)));
				}
			}
		}
		// 温馨评价
		for (int i = 0; i < homeModel.homedata.warmEvaluationList.size(); i++) {
			if (i == 0) {
				Glide.with(getActivity())
						.load(homeModel.homedata.warmEvaluationList.get(i).userInfo.icon)
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.transform(new GlideCircleTransform(getActivity()))
						.placeholder(R.drawable.default_head2)
						.into(hemo_pj_img_one);
				hemo_pj_img_one.setVisibility(View.VISIBLE);
			}
			if (i == 1) {
				Glide.with(getActivity())
						.load(homeModel.homedata.warmEvaluationList.get(i).userInfo.icon)
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.transform(new GlideCircleTransform(getActivity()))
						.placeholder(R.drawable.default_head2)
						.into(hemo_pj_img_two);
				hemo_pj_img_two.setVisibility(View.VISIBLE);
			}
			if (i == 2) {
				Glide.with(getActivity())
						.load(homeModel.homedata.warmEvaluationList.get(i).userInfo.icon)
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.transform(new GlideCircleTransform(getActivity()))
						.placeholder(R.drawable.default_head2)
						.into(hemo_pj_img_three);
				hemo_pj_img_three.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Clears adapters and the rotation index so a later view starts fresh, detaches the location
	 * listener, stops the ticker and removes pending banner ticks so none run after destruction.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		indigeneAdapter = null;
		adapter = null;
		homeTeseAdapter = null;
		homeDdrAdapter = null;
		change = 0;
		if (mLocationClient != null) {
			mLocationClient.unRegisterLocationListener(mBDLocationListener);
		}
		if (time != null) {
			time.cancel();
			time = null;
		}
		mHandler.removeCallbacks(r);
		isShow = false;
	}

	@Override
	public void onDestroyView() {
		// Drops the grid adapter with the view so setLocalData builds a new one for the next grid.
		homeDdrAdapter = null;
		super.onDestroyView();
	}

	/** 线路推荐 **/
	private View getLayoutLineDataViews(int position, final SELECTION line) {
		ViewHolderSelection selection = new ViewHolderSelection();
		convertLineView = LayoutInflater.from(getActivity()).inflate(
				R.layout.home_line_item, null);
		selection.home_linetj_head = (CustomRoundAngleImageView) convertLineView
				.findViewById(R.id.home_linetj_head);
		selection.home_linetj_subject = (TextView) convertLineView
				.findViewById(R.id.home_linetj_subject);
		selection.home_linetj_name = (TextView) convertLineView
				.findViewById(R.id.home_linetj_name);
		selection.home_linetj_bq = (MyGridView) convertLineView
				.findViewById(R.id.home_linetj_bq);
		selection.home_linetj_heads1 = (RoundImageView) convertLineView
				.findViewById(R.id.home_linetj_heads1);
		selection.home_linetj_heads2 = (RoundImageView) convertLineView
				.findViewById(R.id.home_linetj_heads2);
		selection.home_linetj_heads3 = (ImageView) convertLineView
				.findViewById(R.id.home_linetj_heads3);
		selection.home_linetj_number = (TextView) convertLineView
				.findViewById(R.id.home_linetj_number);
		Glide.with(getActivity()).load(line.indexCover)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.default_image)
				.into(selection.home_linetj_head);
		// An empty lineTag hides the subject label.
		if (TextUtils.isEmpty(line.lineTag)) {
			selection.home_linetj_subject.setVisibility(View.GONE);
		} else {
			selection.home_linetj_subject.setVisibility(View.VISIBLE);
			selection.home_linetj_subject.setText(line.lineTag);
		}
		selection.home_linetj_name.setText(line.name);
		MyGridView gv = selection.home_linetj_bq;
		if (!TextUtils.isEmpty(line.topicTags)) {
			ArrayList<String> tags = VerifyUtil.stringToList(line.topicTags);
			// At most three topic tags are shown; a line with no tags leaves the tag grid without
			// an adapter.
			if (tags.size() > 3) {
				ArrayList<String> newTags = new ArrayList<String>();
				for (int i = 0; i < 3; i++) {
					newTags.add(tags.get(i));
				}
				setBqData(gv, newTags);
			} else {
				setBqData(gv, tags);
			}

		}
		// Avatars follow the number of locals: one shows only the first, two show the first two,
		// three or more also show the third image, which gets no picture loaded here; zero leaves
		// all three as inflated.
		if (line.localList.size() == 1) {
			selection.home_linetj_heads1.setVisibility(View.VISIBLE);
			selection.home_linetj_heads2.setVisibility(View.GONE);
			selection.home_linetj_heads3.setVisibility(View.GONE);
			Glide.with(getActivity())
					.load(line.localList.get(0).icon)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.transform(
							new GlideCircleTransform(getActivity(), 2,
									getActivity().getResources().getColor(
											R.color.white)))
					.into(selection.home_linetj_heads1);

		} else if (line.localList.size() != 0) {
			selection.home_linetj_heads1.setVisibility(View.VISIBLE);
			selection.home_linetj_heads2.setVisibility(View.VISIBLE);
			if (line.localList.size() == 2) {
				selection.home_linetj_heads3.setVisibility(View.GONE);
			} else {
				selection.home_linetj_heads3.setVisibility(View.VISIBLE);
			}

			Glide.with(getActivity())
					.load(line.localList.get(0).icon)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.transform(
							new GlideCircleTransform(getActivity(), 2,
									getActivity().getResources().getColor(
											R.color.white)))
					.into(selection.home_linetj_heads1);
			Glide.with(getActivity())
					.load(line.localList.get(1).icon)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.transform(
							new GlideCircleTransform(getActivity(), 2,
									getActivity().getResources().getColor(
											R.color.white)))
					.into(selection.home_linetj_heads2);
		}
		// The count text uses the full number of locals, not only the two shown as avatars.
		selection.home_linetj_number.setText(line.localList.size() + "位当地人为您服务");
		convertLineView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(),
						SelectionDetailActivity.class);
				// The detail screen gets the line id under the extra "id".
				intent.putExtra("id", line.id);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(
						R.anim.change_in,
						R.anim.change_out);
			}
		});
		return convertLineView;
	}

	/** 标签数据填充 **/
	private void setBqData(MyGridView gv, ArrayList<String> navi) {
		PublicRedBqAdapter sAdapter = new PublicRedBqAdapter(getActivity(),
				navi);
		gv.setAdapter(sAdapter);
	}

	/** 景点数据填充 **/
	private View getLayoutBYDataViews(int position, final HOMESSTOP tuijian) {
		ViewHolderBiyou biyou = new ViewHolderBiyou();
		convertByView = LayoutInflater.from(getActivity()).inflate(
				R.layout.hs_biyou_home, null);
		biyou.biyou_pic = (CustomRoundAngleImageView) convertByView
				.findViewById(R.id.home_biyou_pic);
		biyou.biyou_pic_layout = (LinearLayout) convertByView
				.findViewById(R.id.home_biyou_pic_layout);
		biyou.biyou_name = (TextView) convertByView
				.findViewById(R.id.home_biyou_name);
		biyou.biyou_layout_star = (LinearLayout) convertByView
				.findViewById(R.id.home_layout_star);
		biyou.biyou_js = (TextView) convertByView
				.findViewById(R.id.home_biyou_js);
		// Picture box is three quarters of the screen wide with a 63:42 ratio; a 1080 px screen
		// gives 810 by 540 px.
		int width = MyApplication.screenWidth * 3 / 4;
		LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(width,
				width * 42 / 63);
		biyou.biyou_pic_layout.setLayoutParams(lps);
		Glide.with(getActivity()).load(tuijian.indexCover)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.default_image_cc)
				.into(biyou.biyou_pic);
		biyou.biyou_name.setText(tuijian.name);
		biyou.biyou_js.setText(tuijian.comments);
		// The star row is filled only when level is present, parsed as an integer count.
		if (!TextUtils.isEmpty(tuijian.level)) {
			DynamicLoading.setStarData(Integer.parseInt(tuijian.level),
					biyou.biyou_layout_star, getActivity());
		}
		convertByView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(),
						ScenicSpotDetailActivity.class);
				// The detail screen gets the spot id under "scenicSpotId".
				intent.putExtra("scenicSpotId", tuijian.id);
				startActivity(intent);
				getActivity().overridePendingTransition(
						R.anim.change_in,
						R.anim.change_out);
			}
		});
		return convertByView;
	}

	/**
	 * Holds the views of one line card only while getLayoutLineDataViews fills it; it is not
	 * stored on the view.
	 */
	class ViewHolderSelection {
		private CustomRoundAngleImageView home_linetj_head;
		private TextView home_linetj_subject;
		private TextView home_linetj_name;
		private MyGridView home_linetj_bq;
		private RoundImageView home_linetj_heads1;
		private RoundImageView home_linetj_heads2;
		private ImageView home_linetj_heads3;
		private TextView home_linetj_number;
	}

	/**
	 * Holds the views of one scenic spot card while getLayoutBYDataViews fills it.
	 */
	class ViewHolderBiyou {
		private TextView biyou_js;
		private CustomRoundAngleImageView biyou_pic;
		private LinearLayout biyou_pic_layout;
		private TextView biyou_name;
		private LinearLayout biyou_layout_star;
	}

	/************************ banner *********************************/
	private ViewPager vp;
	/**
	 * Auto-advances the banner: moves to the next page, wrapping from the last to 0 (with four
	 * banners, page 3 goes to 0), updates the dots, and reposts itself every times ms until
	 * onDestroy removes it.
	 */
	private Runnable r = new Runnable() {
		@Override
		public void run() {
			int currentItem = vp.getCurrentItem();
			// When bannerList is null the chain stops, since no further tick is posted.
			if (homeModel.homedata.bannerList != null) {
				if (currentItem == homeModel.homedata.bannerList.size() - 1) {
					currentItem = 0;
				} else {
					currentItem++;
				}
				int positon = currentItem;
				for (int i = 0; i < vp_dian.length; i++) {
					if (positon == i) {
						vp_dian[i].setImageResource(R.drawable.vp_selected);
					} else {
						vp_dian[i].setImageResource(R.drawable.vp_default);
					}
				}
				vp.setCurrentItem(currentItem);
				mHandler.postDelayed(r, times);
			}
		}
	};

	/**
	 * On the first call after a reset, builds the pager adapter and one dot per banner, marks the
	 * first dot selected and starts the timer once; later calls only notify the existing adapter.
	 */
	private void showBunner() {
		if (adapter == null) {
			vp_ly.removeAllViews();
			adapter = new HomeBannerAdapter(getActivity(),
					homeModel.homedata.bannerList);
			vp.setAdapter(adapter);
			vp_dian = new ImageView[homeModel.homedata.bannerList.size()];
			LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lps.setMargins(5, 0, 5, 0);
			for (int i = 0; i < homeModel.homedata.bannerList.size(); i++) {
				// Dots are created with mActivity, which onAttach sets before onCreateView runs.
				ImageView view1 = new ImageView(mActivity);
				view1.setImageResource(R.drawable.vp_default);
				view1.setLayoutParams(lps);
				vp_dian[i] = view1;
				vp_ly.addView(vp_dian[i]);
			}
			if (homeModel.homedata.bannerList.size() > 0) {
				vp_dian[0].setImageResource(R.drawable.vp_selected);
			}
			if (!isShow) {
				isShow = true;
				// 开始轮播
				mHandler.postDelayed(r, times);
			}
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
	}

	/**
	 * Runs the city reload only after returning from the city picker opened in onClick.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (isLocation) {
			isLocation = false;
			// Picks up the city from preferences and requests both the header and the list again
			// for it.
			areaId = shared.getString("areaId", "");
			areaName = shared.getString("areaName", "");
			home_city.setText(areaName);
			top_view_city.setText(areaName);
			adapter = null; //网络请求成功才能执行showbunner方法，因此在请求之前一定要清空adapter
			homeModel.homeServer(areaId);
			indigeneModel.dataListServer("", rightId);
		}
	}

	@Override
	public void onRefresh(int id) {
		// Pull-down reloads both the header and the list with the current city and sort.
		homeModel.homeServer(areaId);
		indigeneModel.dataListServer("", rightId);
	}

	@Override
	public void onLoadMore(int id) {
		// Loads another page while fewer rows are held than totalCount; an empty totalCount means
		// no count is known and loading stops. For example, 10 of 25 rows loaded asks for more.
		if (!"".equals(indigeneModel.totalCount)
				&& indigeneModel.localList.size() < Integer
						.parseInt(indigeneModel.totalCount)) {
			indigeneModel.dataListMoreServer("", rightId);
		} else {
			mlistView.stopLoadMore();
		}

	}

	@Override
	public void onClick(View v) {
		// Pinned sort tabs set isClick and then fall through into the matching header tab case, so
		// both share the request code.
		switch (v.getId()) {
		case R.id.top_white:
		case R.id.head_top_white:
			// Marks that onResume must reload for the newly picked city.
			isLocation = true;
			Intent intent = new Intent(getActivity(), QuwanCityActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(
					R.anim.change_in,
					R.anim.change_out);
			break;
		case R.id.main_sort_default:
			isClick = true;
		case R.id.head_sort_default:
			rightId = SMART;
			indigeneModel.dataListServer("", rightId);
			break;
		case R.id.main_sort_heat:
			isClick = true;
		case R.id.head_sort_heat:
			rightId = GRADE;
			indigeneModel.dataListServer("", rightId);
			break;
		case R.id.main_sort_distance:
			isClick = true;
		case R.id.head_sort_distance:
			boolean permission = (PackageManager.PERMISSION_GRANTED == getActivity()
					.getPackageManager().checkPermission(
							"android.permission.ACCESS_COARSE_LOCATION",
							"com.example.qwanapp"));
			// Distance sort needs both location service and coarse location permission; otherwise
			// rightId keeps its old value and a toast asks for permission.
			if (VerifyUtil.isLocServiceEnable(getActivity()) && permission) {
				rightId = DISTANCE;
				indigeneModel.dataListServer("", rightId);
			} else {
				// Cleared so a later list reply does not scroll the list for a request that was
				// never sent.
				isClick = false;
				ToastView toast = new ToastView(getActivity(), "请先开启定位权限");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			break;
		case R.id.home_intoddr:
			Intent intentdd = new Intent(getActivity(), IndigeneActivity.class);
			// The "way" extra selects what IndigeneActivity shows: 0 here, 1 for specialties.
			intentdd.putExtra("way", 0);
			startActivity(intentdd);
			getActivity().overridePendingTransition(
					R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		case R.id.home_intotese:
		case R.id.home_recommend_tese:
			Intent inteslineb = new Intent(getActivity(), IndigeneActivity.class);
			inteslineb.putExtra("way", 1);
			startActivity(inteslineb);
			getActivity().overridePendingTransition(
					R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		case R.id.home_intoline:
		case R.id.home_recommend_line:
			Intent intentlineb = new Intent(getActivity(), SelectionActivity.class);
			startActivity(intentlineb);
			getActivity().overridePendingTransition(
					R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		case R.id.home_intomap:
			Intent intentMap = new Intent(getActivity(), MapActivity.class);
			startActivity(intentMap);
			getActivity().overridePendingTransition(
					R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		case R.id.home_recommend_ddr:
			// Shows the next group of three recommended locals, wrapping as setLocalData rules
			// allow.
			setLocalData();
			break;
		case R.id.hemo_pj_layout:
			Intent intentpj = new Intent(getActivity(), HomeEstimateActivity.class);
			startActivity(intentpj);
			getActivity().overridePendingTransition(
					R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		case R.id.home_noob:
			Intent intentnoob = new Intent(getActivity(), NoobActivity.class);
			startActivity(intentnoob);
			getActivity().overridePendingTransition(
					R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		case R.id.home_byall:
			Intent intentscenicspot = new Intent(getActivity(), ScenicSpotActivity.class);
			startActivity(intentscenicspot);
			getActivity().overridePendingTransition(
					R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		}
	}

	// 获取经纬度
	public void getLocation() {
		LocationClientOption option = new LocationClientOption();
		// 高精度
		option.setLocationMode(LocationMode.Hight_Accuracy);
		// 打开GPS
		option.setOpenGps(true);
		// 设置地址信息，仅设置为BD09LL有效
		option.setAddrType("all");
		option.setCoorType("bd09ll");
		// 设定回调时间间隔
		option.setScanSpan(5000);
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(true);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	/**
	 * On the first non-null fix, stores the coordinates as strings in preferences, stops the
	 * client and loads the list and the model's location update; isStarted guards against running
	 * these twice after stop.
	 */
	private class MyBDLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				editor.putString("latitude", latitude + "");
				editor.putString("longitude", longitude + "");
				editor.commit();
				if (mLocationClient.isStarted()) {
					mLocationClient.stop();
					indigeneModel.dataListServer("", rightId);
					homeModel.updateLocation();
				}
			}
		}
	}
}
