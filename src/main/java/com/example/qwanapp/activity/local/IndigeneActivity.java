/*
 * Lists either local guides or local specialties for the city saved in the quwanCity preferences,
 * using two tabs that share one XListView. The field way decides which adapter is on the list,
 * which requests onRefresh and onLoadMore send, and which replies OnMessageResponse acts on. sort
 * only matters for way 0 and tagId only for way 1. Every tab change and every sort or tag tap asks
 * again for page one. Replies come back through OnMessageResponse to setAdapter, which also
 * switches between the list and the no-data view.
 */
package com.example.qwanapp.activity.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.adapter.IndigeneAdapter;
import com.example.qwanapp.adapter.TeseAdapter;
import com.example.qwanapp.model.IndigeneModel;
import com.example.qwanapp.model.OnclickModel;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.VerifyUtil;
import com.example.qwanapp.protocol.TAG;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Title:当地人
 * 两页："way" 0 当地人列表（可按智能、最热、距离排序），1 当地特色列表（可按专题标签筛选）。
 * 列表都取当前城市（quwanCity 里的 areaId）。
 */
public class IndigeneActivity extends BaseActivity implements OnClickListener, BusinessResponse, XListView.IXListViewListener {

	private static final String SMART = "smart";// 智能排序
	private static final String GRADE = "grade";// 最热排序
	private static final String DISTANCE = "distance";// 距离排序

	private ImageView top_view_back;
	private TextView top_view_title;
	private TextView indigene_tab_local, indigene_tab_tese;
	private LinearLayout indigene_sort_layout;
	private TextView indigene_sort_smart, indigene_sort_grade, indigene_sort_distance;
	private HorizontalScrollView indigene_tag_scroll;
	private LinearLayout indigene_tags;
	private XListView xlistView;
	private LinearLayout indigene_nodata;

	private IndigeneModel model;
	private OnclickModel onclickModel;
	private IndigeneAdapter indigeneAdapter;
	private TeseAdapter teseAdapter;

	/**
	 * 0 is the guide list and 1 is the specialty list. The value is assigned only in selectWay.
	 */
	private int way = 0;
	/**
	 * This is the sort key sent with guide requests. It keeps its value across tab switches.
	 */
	private String sort = SMART;
	/**
	 * It starts empty, which matches the id given to the 全部 chip, so that chip is highlighted
	 * until another tag is tapped.
	 */
	private String tagId = "";
	/**
	 * Read once in init and sent only with specialty requests.
	 */
	private String areaId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_indigene_list);
		init();
	}

	private void init() {
		SharedPreferences shared = getSharedPreferences("quwanCity", Context.MODE_PRIVATE);
		// If the preference is missing, an empty area id is sent as is.
		areaId = shared.getString("areaId", "");

		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);
		top_view_title = (TextView) findViewById(R.id.top_view_title);
		String areaName = shared.getString("areaName", "");
		top_view_title.setText(TextUtils.isEmpty(areaName) ? "当地人" : areaName);

		indigene_tab_local = (TextView) findViewById(R.id.indigene_tab_local);
		indigene_tab_local.setOnClickListener(this);
		indigene_tab_tese = (TextView) findViewById(R.id.indigene_tab_tese);
		indigene_tab_tese.setOnClickListener(this);

		indigene_sort_layout = (LinearLayout) findViewById(R.id.indigene_sort_layout);
		indigene_sort_smart = (TextView) findViewById(R.id.indigene_sort_smart);
		indigene_sort_smart.setOnClickListener(this);
		indigene_sort_grade = (TextView) findViewById(R.id.indigene_sort_grade);
		indigene_sort_grade.setOnClickListener(this);
		indigene_sort_distance = (TextView) findViewById(R.id.indigene_sort_distance);
		indigene_sort_distance.setOnClickListener(this);

		indigene_tag_scroll = (HorizontalScrollView) findViewById(R.id.indigene_tag_scroll);
		indigene_tags = (LinearLayout) findViewById(R.id.indigene_tags);

		xlistView = (XListView) findViewById(R.id.indigene_listview);
		xlistView.setPullLoadEnable(true, false);
		xlistView.setPullRefreshEnable(true);
		xlistView.setRefreshTime();
		xlistView.setXListViewListener(this, 1);
		// There is no adapter yet. The first successful reply creates one in setAdapter.
		xlistView.setAdapter(null);

		indigene_nodata = (LinearLayout) findViewById(R.id.indigene_nodata);

		onclickModel = new OnclickModel(this);
		onclickModel.addResponseListener(this);
		// 构造时已读入当地人列表的缓存
		model = new IndigeneModel(this);
		model.addResponseListener(this);
		// Tags load in the background, and the tag row stays hidden until GETTAGS answers and
		// showTags runs.
		model.getTags();

		// Any value other than 1, including a missing extra, opens the guide tab.
		selectWay(getIntent().getIntExtra("way", 0) == 1 ? 1 : 0);
	}

	private void selectWay(int index) {
		way = index;
		indigene_tab_local.setTextColor(getResources().getColor(way == 0 ? R.color.color_red : R.color.color_gray_6));
		indigene_tab_tese.setTextColor(getResources().getColor(way == 1 ? R.color.color_red : R.color.color_gray_6));
		indigene_sort_layout.setVisibility(way == 0 ? View.VISIBLE : View.GONE);
		// On the specialty tab the row shows only if tags have already arrived. Otherwise showTags
		// reveals it when they do.
		indigene_tag_scroll.setVisibility(way == 1 && model.tags.size() > 0 ? View.VISIBLE : View.GONE);
		if (way == 0) {
			// indigeneAdapter can still be null here, which leaves the list without rows until
			// setAdapter creates it.
			xlistView.setAdapter(indigeneAdapter);
			// Cached guides read by the model constructor go on screen at once, before the refresh
			// below answers.
			if (model.localList.size() != 0) {
				setAdapter();
			}
			showSort();
		} else {
			xlistView.setAdapter(teseAdapter);
		}
		// Every tab selection, including the first one from init, asks again for page one.
		onRefresh(1);
	}

	private void showSort() {
		indigene_sort_smart.setTextColor(getResources().getColor(SMART.equals(sort) ? R.color.color_red : R.color.color_gray_6));
		indigene_sort_grade.setTextColor(getResources().getColor(GRADE.equals(sort) ? R.color.color_red : R.color.color_gray_6));
		indigene_sort_distance.setTextColor(getResources().getColor(DISTANCE.equals(sort) ? R.color.color_red : R.color.color_gray_6));
	}

	/**
	 * 专题标签行：第一个“全部”不限标签，其余来自 getTags。
	 */
	private void showTags() {
		// All chips are rebuilt each time so they get new colours, because addTag compares each id
		// with the current tagId.
		indigene_tags.removeAllViews();
		addTag("", "全部");
		for (TAG tag : model.tags) {
			addTag(tag.id, tag.name);
		}
		indigene_tag_scroll.setVisibility(way == 1 ? View.VISIBLE : View.GONE);
	}

	private void addTag(final String id, String name) {
		TextView tv = new TextView(this);
		tv.setText(name);
		tv.setTextSize(14);
		tv.setPadding(24, 16, 24, 16);
		tv.setTextColor(getResources().getColor(id.equals(tagId) ? R.color.color_red : R.color.color_gray_6));
		tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// For example, tapping 全部 sets tagId to "" and asks for page one of the current
				// city with no tag filter.
				tagId = id;
				showTags();
				model.dataTeseListServer(areaId, tagId, "");
			}
		});
		indigene_tags.addView(tv);
	}

	@Override
	public void onRefresh(int id) {
		if (way == 0) {
			// The guide request carries only the sort key. The specialty request also carries
			// areaId and tagId.
			model.dataListServer("", sort);
		} else {
			model.dataTeseListServer(areaId, tagId, "");
		}
	}

	@Override
	public void onLoadMore(int id) {
		// 已取条数小于总数时才取下一页；总数为空表示还没有返回过
		if (way == 0 && !TextUtils.isEmpty(model.totalCount)
				&& model.localList.size() < Integer.parseInt(model.totalCount)) {
			model.dataListMoreServer("", sort);
		} else if (way == 1 && !TextUtils.isEmpty(model.totalResult_tese)
				&& model.tesedetails.size() < Integer.parseInt(model.totalResult_tese)) {
			model.dataTeseMoreListServer(areaId, tagId, "");
		} else {
			// No request is sent in this case, so the footer is stopped here instead of in
			// OnMessageResponse.
			xlistView.stopLoadMore();
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// Both list endpoints end the pull animations, even on failure. GETTAGS replies leave them
		// alone.
		if (url.endsWith(ProtocolConst.LOCALLIST) || url.endsWith(ProtocolConst.INDEXTESELIST)) {
			xlistView.stopRefresh();
			xlistView.stopLoadMore();
		}
		if (model.responsePublic.res_code.equals("1")) {
			if (url.endsWith(ProtocolConst.GETTAGS)) {
				showTags();
			}
			// A reply for the tab that is no longer showing is not drawn, so a late specialty
			// reply cannot replace the guide rows after a tab switch.
			if ((way == 0 && url.endsWith(ProtocolConst.LOCALLIST))
					|| (way == 1 && url.endsWith(ProtocolConst.INDEXTESELIST))) {
				xlistView.setRefreshTime();
				setAdapter();
			}
		}
	}

	/**
	 * Creates the adapter for the current way on first use. After that it only points the adapter
	 * at the model's list and notifies it.
	 */
	private void setAdapter() {
		int size;
		if (way == 0) {
			size = model.localList.size();
			if (indigeneAdapter == null) {
				indigeneAdapter = new IndigeneAdapter(this, model.localList, onclickModel);
				xlistView.setAdapter(indigeneAdapter);
			} else {
				// Reassigning the list keeps the adapter reading whatever list object the model
				// holds now.
				indigeneAdapter.localList = model.localList;
				indigeneAdapter.notifyDataSetChanged();
			}
		} else {
			size = model.tesedetails.size();
			if (teseAdapter == null) {
				teseAdapter = new TeseAdapter(this, model.tesedetails);
				xlistView.setAdapter(teseAdapter);
			} else {
				teseAdapter.list = model.tesedetails;
				teseAdapter.notifyDataSetChanged();
			}
		}
		// The size is taken from the current way's list. For example, zero specialties shows
		// indigene_nodata even if guides exist.
		if (size == 0) {
			xlistView.setVisibility(View.GONE);
			indigene_nodata.setVisibility(View.VISIBLE);
		} else {
			indigene_nodata.setVisibility(View.GONE);
			xlistView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.indigene_tab_local:
			selectWay(0);
			break;
		case R.id.indigene_tab_tese:
			selectWay(1);
			break;
		case R.id.indigene_sort_smart:
			sort = SMART;
			showSort();
			// Each sort tap recolours the labels and fetches page one with the new key.
			model.dataListServer("", sort);
			break;
		case R.id.indigene_sort_grade:
			sort = GRADE;
			showSort();
			model.dataListServer("", sort);
			break;
		case R.id.indigene_sort_distance:
			// 距离排序需要定位服务和定位权限
			boolean permission = (PackageManager.PERMISSION_GRANTED == getPackageManager().checkPermission(
					"android.permission.ACCESS_COARSE_LOCATION", "com.example.qwanapp"));
			// Location services and the coarse-location permission must both be on. Otherwise sort
			// keeps its previous value and only a toast appears.
			if (VerifyUtil.isLocServiceEnable(this) && permission) {
				sort = DISTANCE;
				showSort();
				model.dataListServer("", sort);
			} else {
				ToastView toast = new ToastView(this, "请先开启定位权限");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The key is consumed so leaving uses the same slide animation as the title-bar arrow.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
