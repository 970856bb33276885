/*
 * Shows the user's favourites in four categories (locals, lines, local services, specials) in one
 * XListView backed by MineCollectModel. Switching category swaps in that category's adapter, which
 * may not exist yet, and refreshes the category. Each reply is matched to the visible category by
 * its URL before setAdapter builds or updates the adapter and toggles the empty-state layout.
 * Load-more compares the category's list size with its total string from the model.
 */
package com.example.qwanapp.activity.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.adapter.CollectLocalAdapter;
import com.example.qwanapp.adapter.CollectSelectionAdapter;
import com.example.qwanapp.adapter.SelectionAdapter;
import com.example.qwanapp.adapter.TeseAdapter;
import com.example.qwanapp.model.MineCollectModel;
import com.example.qwanapp.pb.ProtocolConst;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Title:我的收藏
 * 四个分类：当地人、精选线路、当地服务、特色，共用一个列表，切换分类时换适配器并重新请求该分类。
 */
public class MineCollectActivity extends BaseActivity implements OnClickListener, BusinessResponse, XListView.IXListViewListener {

	/**
	 * These indices are also positions in tabs, and every branch below uses them to pick the
	 * adapter, request and list.
	 */
	private static final int TAB_LOCAL = 0;// 当地人
	private static final int TAB_LINE = 1;// 精选线路
	private static final int TAB_SERVICE = 2;// 当地服务
	private static final int TAB_TESE = 3;// 特色

	private ImageView top_view_back;
	private TextView top_view_title;
	private TextView[] tabs = new TextView[4];
	private XListView xlistView;
	private LinearLayout collect_nodata;

	private MineCollectModel model;
	/**
	 * Each adapter is created by setAdapter on its category's first successful reply and reused
	 * after that.
	 */
	private CollectLocalAdapter localAdapter;
	private SelectionAdapter lineAdapter;
	private CollectSelectionAdapter serviceAdapter;
	private TeseAdapter teseAdapter;

	private int tab = TAB_LOCAL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_collect);
		init();
	}

	private void init() {
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);
		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_title.setText("我的收藏");

		tabs[TAB_LOCAL] = (TextView) findViewById(R.id.collect_tab_local);
		tabs[TAB_LINE] = (TextView) findViewById(R.id.collect_tab_line);
		tabs[TAB_SERVICE] = (TextView) findViewById(R.id.collect_tab_service);
		tabs[TAB_TESE] = (TextView) findViewById(R.id.collect_tab_tese);
		for (TextView t : tabs) {
			t.setOnClickListener(this);
		}

		xlistView = (XListView) findViewById(R.id.collect_listview);
		xlistView.setPullLoadEnable(true, false);
		xlistView.setPullRefreshEnable(true);
		xlistView.setRefreshTime();
		xlistView.setXListViewListener(this, 1);
		// Starts with no adapter; setAdapter attaches one once data exists.
		xlistView.setAdapter(null);

		collect_nodata = (LinearLayout) findViewById(R.id.collect_nodata);

		model = new MineCollectModel(this);
		model.addResponseListener(this);

		// 模型构造时已读入当地人收藏的缓存，先显示缓存再请求
		if (model.collect_list.size() != 0) {
			setAdapter();
		}
		// Selecting the first tab also sends its first request through onRefresh.
		selectTab(TAB_LOCAL);
	}

	private void selectTab(int index) {
		tab = index;
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setTextColor(getResources().getColor(i == index ? R.color.color_red : R.color.color_gray_6));
		}
		// 换成该分类的适配器（可能还没有），数据回来后再显示
		xlistView.setAdapter(adapterOf(index));
		// Every switch reloads from the server, even for a category that is already loaded; the
		// argument is the list id passed to setXListViewListener.
		onRefresh(1);
	}

	/**
	 * Any index other than 0 to 2 falls back to the specials adapter.
	 */
	private BaseAdapter adapterOf(int index) {
		switch (index) {
		case TAB_LOCAL:
			return localAdapter;
		case TAB_LINE:
			return lineAdapter;
		case TAB_SERVICE:
			return serviceAdapter;
		default:
			return teseAdapter;
		}
	}

	/**
	 * Reloads the first page of the current category only.
	 */
	@Override
	public void onRefresh(int id) {
		if (tab == TAB_LOCAL) {
			model.dataListServer();
		} else if (tab == TAB_LINE) {
			model.collectLineData();
		} else if (tab == TAB_SERVICE) {
			model.dataSelectionListServer();
		} else {
			model.dataTeseListServer();
		}
	}

	@Override
	public void onLoadMore(int id) {
		// 已取条数小于总数时才取下一页；总数为空表示还没有返回过
		boolean more = false;
		if (tab == TAB_LOCAL) {
			more = hasMore(model.collect_list.size(), model.totalResult);
			if (more) {
				model.dataListMoreServer();
			}
		} else if (tab == TAB_LINE) {
			more = hasMore(model.selections.size(), model.totalCount);
			if (more) {
				model.collectLineMoreData();
			}
		} else if (tab == TAB_SERVICE) {
			more = hasMore(model.collectselections.size(), model.totalResult_selection);
			if (more) {
				model.dataSelectionListMoreServer();
			}
		} else {
			more = hasMore(model.tesedetails.size(), model.totalResult_tese);
			if (more) {
				model.dataTeseListMoreServer();
			}
		}
		// With nothing to fetch no reply will come, so the footer spinner has to be stopped here.
		if (!more) {
			xlistView.stopLoadMore();
		}
	}

	/**
	 * Example: size 10 with total "30" gives true; size 30 with total "30", or an empty total,
	 * gives false.
	 */
	private boolean hasMore(int size, String total) {
		return !TextUtils.isEmpty(total) && size < Integer.parseInt(total);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// Both indicators stop for any reply, whatever its category or result code.
		xlistView.stopRefresh();
		xlistView.stopLoadMore();
		if (model.responsePublic.res_code.equals("1")) {
			// 只刷新当前分类的回复；切走后才回来的旧回复只更新模型里的数据
			if ((tab == TAB_LOCAL && url.endsWith(ProtocolConst.COLLECT))
					|| (tab == TAB_LINE && url.endsWith(ProtocolConst.SELECTIONCOLLECT))
					|| (tab == TAB_SERVICE && url.endsWith(ProtocolConst.SELECTIONLOCALCOLLECT))
					|| (tab == TAB_TESE && url.endsWith(ProtocolConst.COLLECTTESE))) {
				xlistView.setRefreshTime();
				setAdapter();
			}
		}
	}

	/**
	 * Works on the current tab. The first time, it creates and attaches the adapter. After that it
	 * points the existing adapter at the model's current list before notifying it, so a list
	 * object replaced in the model is still shown.
	 */
	private void setAdapter() {
		int size;
		if (tab == TAB_LOCAL) {
			size = model.collect_list.size();
			if (localAdapter == null) {
				localAdapter = new CollectLocalAdapter(this, model.collect_list);
				// Attaching here matters when the tab was selected before this adapter existed,
				// because selectTab then set a null adapter.
				xlistView.setAdapter(localAdapter);
			} else {
				localAdapter.localList = model.collect_list;
				localAdapter.notifyDataSetChanged();
			}
		} else if (tab == TAB_LINE) {
			size = model.selections.size();
			if (lineAdapter == null) {
				lineAdapter = new SelectionAdapter(this, model.selections);
				xlistView.setAdapter(lineAdapter);
			} else {
				lineAdapter.list = model.selections;
				lineAdapter.notifyDataSetChanged();
			}
		} else if (tab == TAB_SERVICE) {
			size = model.collectselections.size();
			if (serviceAdapter == null) {
				serviceAdapter = new CollectSelectionAdapter(this, model.collectselections);
				xlistView.setAdapter(serviceAdapter);
			} else {
				serviceAdapter.list = model.collectselections;
				serviceAdapter.notifyDataSetChanged();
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
		// 空列表显示无数据布局
		if (size == 0) {
			xlistView.setVisibility(View.GONE);
			collect_nodata.setVisibility(View.VISIBLE);
		} else {
			collect_nodata.setVisibility(View.GONE);
			xlistView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.collect_tab_local:
			selectTab(TAB_LOCAL);
			break;
		case R.id.collect_tab_line:
			selectTab(TAB_LINE);
			break;
		case R.id.collect_tab_service:
			selectTab(TAB_SERVICE);
			break;
		case R.id.collect_tab_tese:
			selectTab(TAB_TESE);
			break;
		default:
			break;
		}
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
