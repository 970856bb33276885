/*
 * Shows one line's details, fetched by the "id" extra, in a header inside an XListView, and lets
 * the user collect, share, order, browse cover images and expand the station list. init wires the
 * views and starts the SelectionModel request; OnMessageResponse matches each reply by URL suffix
 * and either fills the page through setData or flips the collect state. The list and the bottom
 * bar stay hidden until that detail reply arrives. Shared fields link the handlers: statu holds
 * the collect flag, and imagePositon and num feed the picture counter and the image viewer.
 */
package com.example.qwanapp.activity.selection;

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
import com.example.qwanapp.activity.login.LoginActivity;
import com.example.qwanapp.activity.other.VPActivity;
import com.example.qwanapp.activity.reserve.ReserveSelectionAActivity;
import com.example.qwanapp.adapter.TeseBannerAdapter;
import com.example.qwanapp.core.GlideCircleTransform;
import com.example.qwanapp.model.OnclickModel;
import com.example.qwanapp.model.RBUModel;
import com.example.qwanapp.model.SelectionModel;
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

import org.json.JSONException;
import org.json.JSONObject;

public class SelectionDetailActivity extends BaseActivity implements View.OnClickListener, BusinessResponse, XListView.IXListViewListener {
	private View headView;
	/**
	 * Holds the station row inflated most recently; each call to getLayoutStationDataViews
	 * replaces it.
	 */
	private View stationView;
	private RBUModel rbuModel;
	private ShareDialog dialog;
	private OnclickModel onclickModel;
	private SelectionModel model;
	private XListView mlistView;
	private ViewPager vp;
	private TeseBannerAdapter bannerAdapter;
	private View top_white;
	private FrameLayout top_touming;// 透明
	private ImageView top_view_back;
	private ImageView top_view_collect;
	private ImageView top_view_share;
	private TextView top_view_title;
	private ImageView back;
	private ImageView collect;
	private ImageView share;
	/**
	 * Holds the server's "0"/"1" flag. It stays null until a detail reply carries a non-empty
	 * isCollect, and while it is null the collect buttons send nothing.
	 */
	private String statu;// 是否收藏
	private RoundImageView heads1;
	private RoundImageView heads2;
	private ImageView heads3;
	private TextView number;
	private TextView order;
	private TextView picnumber;
	private TextView name;
	private TextView mileage;
	private TextView hour;
	private LinearLayout liangdian_layout;
	private TextView liangdian;
	private TextView introduce;
	private TextView overtime;
	private LinearLayout detail_layout;
	private TextView up;
	private TextView down;
	private TextView cost;
	private LinearLayout nocost_layout;
	private TextView nocost;
	private TextView electroman;
	private TextView theme;
	private FrameLayout vplayout;
	Resources resource;
	private SharedPreferences shared;
	/**
	 * Zero-based index of the banner page on screen; the banner click passes it to VPActivity as
	 * the start position.
	 */
	private int imagePositon;
	/**
	 * Number of cover images, used as the denominator of the "n/num" counter.
	 */
	private int num;
	private String lineId;
	private LinearLayout bottomView;// 底部试图，下单

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_selection_detail);
		// The header is inflated before init because init finds most detail views through headView
		// and adds it to the list.
		headView = LayoutInflater.from(SelectionDetailActivity.this).inflate(R.layout.activity_selection_head, null);
		init();
	}

	private void init() {
		lineId = this.getIntent().getStringExtra("id");
		resource = getResources();
		dialog = new ShareDialog(SelectionDetailActivity.this);
		// These are the same preferences onClick reads "userType" from when the order button is
		// pressed.
		shared = getSharedPreferences("oauth_token", 0);
		mlistView = (XListView) this.findViewById(R.id.selection_detail_listview);
		mlistView.addHeaderView(headView);
		// The list only serves as a scrolling container for the header, so pulling is off and the
		// adapter is null. It stays GONE until setData runs.
		mlistView.setPullLoadEnable(false, false);
		mlistView.setPullRefreshEnable(false);
		mlistView.setRefreshTime();
		mlistView.setXListViewListener(this, 1);
		mlistView.setAdapter(null);
		mlistView.setVisibility(View.GONE);
		top_view_share = (ImageView) findViewById(R.id.top_view_share);
		top_view_share.setVisibility(View.VISIBLE);
		top_view_share.setOnClickListener(this);
		top_view_collect = (ImageView) findViewById(R.id.top_view_collect);
		top_view_collect.setVisibility(View.VISIBLE);
		top_view_collect.setOnClickListener(this);
		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_title.setText("线路详情");
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);
		top_white = findViewById(R.id.top_white);
		top_touming = (FrameLayout) findViewById(R.id.top_touming);
		back = (ImageView) findViewById(R.id.selection_back);
		back.setOnClickListener(this);
		collect = (ImageView) findViewById(R.id.selection_collect);
		collect.setOnClickListener(this);
		share = (ImageView) findViewById(R.id.selection_share);
		share.setOnClickListener(this);
		bottomView = (LinearLayout) findViewById(R.id.bottomView);
		bottomView.setVisibility(View.GONE);
		heads1 = (RoundImageView) findViewById(R.id.selection_heads1);
		heads2 = (RoundImageView) findViewById(R.id.selection_heads2);
		heads3 = (ImageView) findViewById(R.id.selection_heads3);
		// The second and third avatars stay hidden until setData finds at least two or three local
		// guides.
		heads2.setVisibility(View.GONE);
		heads3.setVisibility(View.GONE);
		number = (TextView) findViewById(R.id.selection_number);
		order = (TextView) findViewById(R.id.selection_order);
		order.setOnClickListener(this);
		picnumber = (TextView) headView.findViewById(R.id.selectiondetail_picnumber);
		name = (TextView) headView.findViewById(R.id.selectiondetail_name);
		mileage = (TextView) headView.findViewById(R.id.selectiondetail_mileage);
		hour = (TextView) headView.findViewById(R.id.selectiondetail_hour);
		liangdian_layout = (LinearLayout) headView.findViewById(R.id.selectiondetail_liangdian_layout);
		liangdian = (TextView) headView.findViewById(R.id.selectiondetail_liangdian);
		introduce = (TextView) headView.findViewById(R.id.selectiondetail_introduce);
		detail_layout = (LinearLayout) headView.findViewById(R.id.selectiondetail_layout);
		overtime = (TextView) headView.findViewById(R.id.selectiondetail_overtime);
		// The page starts collapsed: only the first station, no end time, and the "down" control
		// to expand.
		overtime.setVisibility(View.GONE);
		up = (TextView) headView.findViewById(R.id.selectiondetail_up);
		up.setVisibility(View.GONE);
		down = (TextView) headView.findViewById(R.id.selectiondetail_down);
		cost = (TextView) headView.findViewById(R.id.selectiondetail_cost);
		nocost_layout = (LinearLayout) headView.findViewById(R.id.selectiondetail_nocost_layout);
		nocost = (TextView) headView.findViewById(R.id.selectiondetail_nocost);
		electroman = (TextView) headView.findViewById(R.id.selectiondetail_electroman);
		theme = (TextView) headView.findViewById(R.id.selectiondetail_theme);
		up.setOnClickListener(this);
		down.setOnClickListener(this);
		vplayout = (FrameLayout) headView.findViewById(R.id.selectiondetail_vplayout);
		vp = (ViewPager) headView.findViewById(R.id.selectiondetail_vp);
		// The banner box is screen width wide and two thirds as tall; for example, a width of 1080
		// gives 1080*42/63 = 720.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(MyApplication.screenWidth, MyApplication.screenWidth * 42 / 63);
		vplayout.setLayoutParams(lp);
		vp.setOnClickListener(this);
		vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The counter is one-based: the third page with 5 covers reads "3/5".
				imagePositon = vp.getCurrentItem();
				picnumber.setText(imagePositon + 1 + "/" + num);
			}

			@Override
			public void onPageScrolled(int position, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		mlistView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView listView, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The header's negative top offset is how far the page has scrolled; once it is
				// no longer among the visible items, it counts as scrolled past.
				View sview = mlistView.getChildAt(0);
				if (sview != null) {
					int top = -headView.getTop();
					// The threshold is in pixels. For example, a header whose top is at -250 gives
					// top = 250 > 200, so the opaque white bar replaces the transparent one.
					if (firstVisibleItem >= mlistView.getHeaderViewsCount() || top > 200) {
						top_white.setVisibility(View.VISIBLE);
						top_touming.setVisibility(View.GONE);
					} else {
						top_white.setVisibility(View.GONE);
						top_touming.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		// All three models report to this activity. Only the detail request starts here; rbuModel
		// is handed to the share dialog and onclickModel sends collect toggles.
		rbuModel = new RBUModel(this);
		rbuModel.addResponseListener(this);
		onclickModel = new OnclickModel(this);
		onclickModel.addResponseListener(this);
		model = new SelectionModel(SelectionDetailActivity.this);
		model.addResponseListener(this);
		model.dataDetailServer(lineId);
	}

	@Override
	public void onRefresh(int id) {
	}

	@Override
	public void onLoadMore(int id) {
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// Each block checks its own model's result code and the URL suffix, so a reply only takes
		// effect when its endpoint matches.
		if (model.responsePublic.res_code.equals("1")) {
			if (url.endsWith(ProtocolConst.SELECTIONDETAIL)) {
				setData();
			}
		}
		if (onclickModel.responsePublic.res_code.equals("1")) {
			if (url.endsWith(ProtocolConst.NEWFOCUS)) {
				// The icons flip only after the server confirms. The top bar uses a black outline
				// for "not collected" because its background is white, while the overlay button
				// over the banner uses a white one.
				if ("0".equals(statu)) {
					statu = "1";
					top_view_collect.setImageDrawable(resource.getDrawable(R.drawable.collect_red2));
					collect.setImageDrawable(resource.getDrawable(R.drawable.collect_red2));
				} else if ("1".equals(statu)) {
					statu = "0";
					top_view_collect.setImageDrawable(resource.getDrawable(R.drawable.collect_black2));
					collect.setImageDrawable(resource.getDrawable(R.drawable.collect_white2));
				}
			}
		}
	}

	/**
	 * Reveals the list and the order bar, then copies the loaded selection into the header views
	 * and rebuilds the station area in its collapsed form.
	 */
	private void setData() {
		mlistView.setVisibility(View.VISIBLE);
		bottomView.setVisibility(View.VISIBLE);
		// 是否收藏 0：未收藏 1：已收藏
		if (!TextUtils.isEmpty(model.selection.isCollect)) {
			// An empty isCollect leaves statu as it was, so the icons keep their layout defaults.
			statu = model.selection.isCollect;
			if ("1".equals(statu)) {
				collect.setImageDrawable(resource.getDrawable(R.drawable.collect_red2));
				top_view_collect.setImageDrawable(resource.getDrawable(R.drawable.collect_red2));
			}
		}
		// At most two avatar photos are loaded, each cropped to a circle with a 2-unit white
		// border. A third guide only reveals the static heads3 image.
		if (model.selection.localList.size() > 0) {
			Glide.with(this).load(model.selection.localList.get(0).icon)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.transform(new GlideCircleTransform(this, 2, getResources().getColor(R.color.white)))
					.into(heads1);
		}
		if (model.selection.localList.size() >= 2) {
			heads2.setVisibility(View.VISIBLE);
			Glide.with(this).load(model.selection.localList.get(1).icon)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.transform(new GlideCircleTransform(this, 2, getResources().getColor(R.color.white)))
					.into(heads2);
		}
		if (model.selection.localList.size() >= 3) {
			heads3.setVisibility(View.VISIBLE);
		}
		number.setText(model.selection.localList.size() + "位当地人为您服务");
		// The covers string is split by VerifyUtil.stringToList; the counter starts at "1/num"
		// because the pager opens on its first page.
		num = VerifyUtil.stringToList(model.selection.covers).size();
		picnumber.setText("1/" + num);
		name.setText(model.selection.name);
		mileage.setText(model.selection.distance);
		hour.setText(VerifyUtil.durationToDay(model.selection.duration));
		if (TextUtils.isEmpty(model.selection.serviceSpecial)) {
			liangdian_layout.setVisibility(View.GONE);
		} else {
			liangdian_layout.setVisibility(View.VISIBLE);
			liangdian.setText(model.selection.serviceSpecial);
		}
		// Builds two lines, departure time then distance and day count, from the same duration
		// conversion used for hour.
		introduce.setText("出发时间：" + model.selection.startTime + "\n全天行程" + model.selection.distance + "公里　"
				+ VerifyUtil.durationToDay(model.selection.duration) + "天");
		overtime.setText("结　束　回程时间 " + model.selection.endTime);
		cost.setText(model.selection.feeContain);
		if (TextUtils.isEmpty(model.selection.feeUncontain)) {
			nocost_layout.setVisibility(View.GONE);
		} else {
			nocost_layout.setVisibility(View.VISIBLE);
			nocost.setText(model.selection.feeUncontain);
		}
		electroman.setText("¥" + model.selection.timeoutPrice + "/小时");
		theme.setText(model.selection.topicTags);
		showBunner();
		// Clearing first keeps a repeated detail reply from stacking duplicate station rows.
		detail_layout.removeAllViews();
		if (model.selection.stationList.size() > 0) {
			detail_layout.addView(getLayoutStationDataViews(0, model.selection.stationList.get(0)));
		}
	}

	/**
	 * The adapter is built once from the covers list parsed at that time; later calls only notify
	 * it and pass no new list.
	 */
	private void showBunner() {
		if (bannerAdapter == null) {
			bannerAdapter = new TeseBannerAdapter(this, VerifyUtil.stringToList(model.selection.covers));
			vp.setAdapter(bannerAdapter);
		} else {
			bannerAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Inflates a new route_item row for the given station, fills it, and makes its image area open
	 * the station's images in VPActivity from the first one.
	 */
	private View getLayoutStationDataViews(int position, final STATION station) {
		ViewHolderSelection holder = new ViewHolderSelection();
		stationView = LayoutInflater.from(SelectionDetailActivity.this).inflate(R.layout.route_item, null);
		holder.route_item_num = (TextView) stationView.findViewById(R.id.route_item_num);
		holder.route_item_site = (TextView) stationView.findViewById(R.id.route_item_site);
		holder.route_item_duration = (TextView) stationView.findViewById(R.id.route_item_duration);
		holder.route_item_layout = (FrameLayout) stationView.findViewById(R.id.route_item_layout);
		holder.route_item_image = (ImageView) stationView.findViewById(R.id.route_item_image);
		holder.route_item_imgnumber = (TextView) stationView.findViewById(R.id.route_item_imgnumber);
		holder.route_item_introduce = (TextView) stationView.findViewById(R.id.route_item_introduce);
		holder.route_item_num.setText("第" + station.order + "站");
		holder.route_item_site.setText(station.stationName);
		holder.route_item_duration.setText("游玩时长:" + station.costTime + "小时");
		// 站点封面图
		if (!VerifyUtil.stringToList(station.images).isEmpty()) {
			Glide.with(this).load(VerifyUtil.stringToList(station.images).get(0))
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.placeholder(R.drawable.default_image_c)
					.into(holder.route_item_image);
		}
		// The image counter is hidden for exactly one image; otherwise it shows the first of the
		// total, e.g. 4 images give "1/4".
		if (VerifyUtil.stringToList(station.images).size() == 1) {
			holder.route_item_imgnumber.setVisibility(View.GONE);
		} else {
			holder.route_item_imgnumber.setText("1/" + VerifyUtil.stringToList(station.images).size());
		}
		holder.route_item_introduce.setText(station.description);
		holder.route_item_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SelectionDetailActivity.this, VPActivity.class);
				intent.putExtra("position", 0);// position不能超过图片的数量
				intent.putStringArrayListExtra("mUrlList", VerifyUtil.stringToList(station.images));
				startActivity(intent);
				overridePendingTransition(R.anim.change_in, R.anim.change_out);
			}
		});
		return stationView;
	}

	/**
	 * Groups a station row's views while it is filled. The holder is not kept as a tag, and each
	 * call builds a new one.
	 */
	class ViewHolderSelection {
		private TextView route_item_num;// 站点数
		private TextView route_item_site;// 站点名
		private TextView route_item_duration;// 游玩时长
		private FrameLayout route_item_layout;// 图片轮播
		private ImageView route_item_image;// 轮播图
		private TextView route_item_imgnumber;// 轮播图号
		private TextView route_item_introduce;// 站点介绍
	}

	@Override
	public void onClick(View v) {
		// Each action is reached from both the white top bar and the transparent overlay, so
		// paired ids share a case.
		switch (v.getId()) {
		case R.id.top_view_back:
		case R.id.selection_back:
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.top_view_collect:
		case R.id.selection_collect:
			// The request asks for the opposite of statu ("0" sends "1", "1" sends "0"). The icon
			// changes later, in OnMessageResponse, once the request succeeds.
			if (VerifyUtil.getLoginState(SelectionDetailActivity.this)) {
				if ("0".equals(statu)) {
					onclickModel.newFocus("0", "1", "lineTemplate", lineId);
				} else if ("1".equals(statu)) {
					onclickModel.newFocus("0", "0", "lineTemplate", lineId);
				}
			} else {
				toLogin();
			}
			break;
		case R.id.top_view_share:
		case R.id.selection_share:
			dialog.shareDialog(rbuModel, "0", "");
			break;
		case R.id.selection_order:
			if (VerifyUtil.getLoginState(SelectionDetailActivity.this)) {
				// A stored userType of "U" gets the real-name verification dialog instead of the
				// order screen; any other or missing value goes on to ordering.
				String userType = shared.getString("userType", "");
				if ("U".equals(userType)) {
					dialog.realnameDialog("提示", "开启该功能需完成实名认证，是否前往完成实名认证。", "取消", "确定");
				} else {
					Intent intent = new Intent(SelectionDetailActivity.this, ReserveSelectionAActivity.class);
					intent.putExtra("lineId", lineId);
					startActivity(intent);
					overridePendingTransition(R.anim.change_in, R.anim.change_out);
				}
			} else {
				toLogin();
			}
			break;
		// Opens the full-screen viewer on the banner page currently shown, with the same covers
		// list.
		case R.id.selectiondetail_vp:
			Intent intent = new Intent(SelectionDetailActivity.this, VPActivity.class);
			intent.putExtra("position", imagePositon);// position不能超过图片的数量
			intent.putStringArrayListExtra("mUrlList", VerifyUtil.stringToList(model.selection.covers));
			SelectionDetailActivity.this.startActivity(intent);
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.selectiondetail_up:
			// Collapse: only the first station again, the end time hidden, and "down" offered to
			// expand.
			up.setVisibility(View.GONE);
			down.setVisibility(View.VISIBLE);
			overtime.setVisibility(View.GONE);
			detail_layout.removeAllViews();
			if (model.selection.stationList.size() > 0) {
				detail_layout.addView(getLayoutStationDataViews(0, model.selection.stationList.get(0)));
			}
			break;
		case R.id.selectiondetail_down:
			// Expand: one row per station in list order, plus the end time and the "up" control to
			// collapse.
			up.setVisibility(View.VISIBLE);
			down.setVisibility(View.GONE);
			overtime.setVisibility(View.VISIBLE);
			detail_layout.removeAllViews();
			if (model.selection.stationList.size() > 0) {
				for (int i = 0; i < model.selection.stationList.size(); i++) {
					detail_layout.addView(getLayoutStationDataViews(i, model.selection.stationList.get(i)));
				}
			}
			break;
		}
	}

	/**
	 * Shows a centred "please log in" toast, then opens the login screen with a slide-from-bottom
	 * animation.
	 */
	private void toLogin() {
		ToastView toast = new ToastView(SelectionDetailActivity.this, "请先登录");
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		Intent intent = new Intent(SelectionDetailActivity.this, LoginActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen with the same animation as the back buttons, and the event is
		// reported as consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
