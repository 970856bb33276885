/*
 * Shows one local user's specialty items and selected routes in a single XListView, switching
 * between two adapters by the tab field. Specialties are requested in init. Routes are requested
 * the first time the second tab opens. Each reply creates its adapter once, and setAdapter
 * attaches it only if its tab is the one showing. shown records which adapter is attached, so
 * setAdapter can choose between attaching and notifying. localUserId from the Intent goes with
 * every request.
 */
package com.example.qwanapp.activity.local;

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
import com.example.qwanapp.adapter.SelectionLocalAdapter;
import com.example.qwanapp.adapter.TeseLocalAdapter;
import com.example.qwanapp.model.SelectionModel;
import com.example.qwanapp.model.TeseListModel;
import com.example.qwanapp.pb.ProtocolConst;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.external.maxwin.view.XListView.IXListViewListener;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Title:本地风情（某个当地人的特色服务与精选线路）
 * IndigeneDetailActivity 在该当地人既有特色又有线路时打开，带 "localUserId"；
 * 上方两个标签切换同一个列表：特色（TeseListModel）与精选（SelectionModel），各自分页。
 */
public class TeseAndSelectionActivity extends BaseActivity implements OnClickListener, BusinessResponse, IXListViewListener {

	private ImageView top_view_back;
	private TextView top_view_title;
	private TextView tab_tese, tab_selection;
	private XListView xlistView;
	private LinearLayout nodata;

	private TeseListModel teseModel;
	private SelectionModel selectionModel;
	private TeseLocalAdapter teseAdapter;
	private SelectionLocalAdapter selectionAdapter;
	private String localUserId;
	/** 当前标签：0 特色，1 精选 */
	private int tab = 0;
	/** 列表上现在放的适配器 */
	private BaseAdapter shown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tese_and_selection);
		init();
	}

	private void init() {
		localUserId = getIntent().getStringExtra("localUserId");

		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);
		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_title.setText("本地风情");

		tab_tese = (TextView) findViewById(R.id.teseandselection_tab_tese);
		tab_selection = (TextView) findViewById(R.id.teseandselection_tab_selection);
		tab_tese.setOnClickListener(this);
		tab_selection.setOnClickListener(this);

		xlistView = (XListView) findViewById(R.id.teseandselection_listview);
		xlistView.setPullLoadEnable(true, false);
		xlistView.setPullRefreshEnable(true);
		xlistView.setDividerHeight(15);
		xlistView.setRefreshTime();
		xlistView.setXListViewListener(this, 1);
		xlistView.setAdapter(null);
		nodata = (LinearLayout) findViewById(R.id.teseandselection_nodata);

		teseModel = new TeseListModel(this);
		teseModel.addResponseListener(this);
		selectionModel = new SelectionModel(this);
		selectionModel.addResponseListener(this);

		// setTab(0) runs before any reply, so its setAdapter returns early on the null
		// teseAdapter. The list fills when the request below answers.
		setTab(0);
		teseModel.dataListServer(localUserId);
	}

	/** 切换标签：字色标出当前标签，列表换成该标签的数据；精选第一次切过去时才去取 */
	private void setTab(int t) {
		tab = t;
		tab_tese.setTextColor(getResources().getColor(t == 0 ? R.color.color_red : R.color.color_gray_6));
		tab_selection.setTextColor(getResources().getColor(t == 1 ? R.color.color_red : R.color.color_gray_6));
		// selectionAdapter stays null until the first successful SELECTIONLOCAL reply. So this
		// branch runs on the first visit to the tab, and again after a failed fetch.
		if (t == 1 && selectionAdapter == null) {
			// shown is cleared together with the list, so setAdapter treats the route adapter as
			// new when it arrives and attaches it.
			shown = null;
			xlistView.setAdapter(null);
			// While routes load, an empty list is shown rather than the no-data view.
			nodata.setVisibility(View.GONE);
			xlistView.setVisibility(View.VISIBLE);
			selectionModel.localSelectionDataServer(localUserId);
		} else {
			// For the specialty tab, or for routes already fetched, the existing data is shown
			// without a new request. For example, switching back to 特色 re-attaches teseAdapter.
			setAdapter();
		}
	}

	@Override
	public void onRefresh(int id) {
		if (tab == 0) {
			teseModel.dataListServer(localUserId);
		} else {
			selectionModel.localSelectionDataServer(localUserId);
		}
	}

	@Override
	public void onLoadMore(int id) {
		// 已取条数小于总数时才取下一页；总数为空表示还没有返回过
		if (tab == 0) {
			// For example, 10 loaded against "25" asks for the next page and returns, leaving the
			// footer running. 10 against "10" falls through to stopLoadMore.
			if (!TextUtils.isEmpty(teseModel.totalResult) && teseModel.tesedetails.size() < Integer.parseInt(teseModel.totalResult)) {
				teseModel.dataMoreListServer(localUserId);
				return;
			}
		} else {
			if (!TextUtils.isEmpty(selectionModel.totalCount_local) && selectionModel.localselections.size() < Integer.parseInt(selectionModel.totalCount_local)) {
				selectionModel.localSelectionDataMoreServer(localUserId);
				return;
			}
		}
		// This is reached only when no request was sent, because the branches that send one return
		// first.
		xlistView.stopLoadMore();
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// Every reply ends both pull animations, including failures and replies for the hidden
		// tab.
		xlistView.stopRefresh();
		xlistView.stopLoadMore();
		if (url.endsWith(ProtocolConst.LOCALTESELIST) && teseModel.responsePublic.res_code.equals("1")) {
			xlistView.setRefreshTime();
			// The adapter is built on the first success even while the other tab is showing, so a
			// later tab switch only has to attach it.
			if (teseAdapter == null) {
				teseAdapter = new TeseLocalAdapter(this, teseModel.tesedetails);
			}
			// A reply for the hidden tab only updates that tab's data. It is drawn when setTab
			// selects that tab.
			if (tab == 0) {
				setAdapter();
			}
		}
		if (url.endsWith(ProtocolConst.SELECTIONLOCAL) && selectionModel.responsePublic.res_code.equals("1")) {
			xlistView.setRefreshTime();
			if (selectionAdapter == null) {
				selectionAdapter = new SelectionLocalAdapter(this, selectionModel.localselections);
			}
			if (tab == 1) {
				setAdapter();
			}
		}
	}

	/** 把当前标签的适配器放到列表上；没有数据时显示空页 */
	private void setAdapter() {
		int size;
		BaseAdapter adapter;
		if (tab == 0) {
			if (teseAdapter == null) {
				return;
			}
			// The adapter is pointed at the model's current list every time, so it reads whatever
			// list the model holds after a refresh or load-more.
			teseAdapter.list = teseModel.tesedetails;
			adapter = teseAdapter;
			size = teseModel.tesedetails.size();
		} else {
			if (selectionAdapter == null) {
				return;
			}
			selectionAdapter.list = selectionModel.localselections;
			adapter = selectionAdapter;
			size = selectionModel.localselections.size();
		}
		// The list's adapter is replaced only when the tab's adapter differs from the one
		// attached. Refreshes on the same tab just notify.
		if (shown != adapter) {
			shown = adapter;
			xlistView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		// Each tab is judged by its own list. For example, a user with routes but no specialties
		// sees the no-data view only on 特色.
		if (size == 0) {
			xlistView.setVisibility(View.GONE);
			nodata.setVisibility(View.VISIBLE);
		} else {
			nodata.setVisibility(View.GONE);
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
		case R.id.teseandselection_tab_tese:
			// Tapping the tab already selected does nothing, so it neither fetches nor resets the
			// list.
			if (tab != 0) {
				setTab(0);
			}
			break;
		case R.id.teseandselection_tab_selection:
			if (tab != 1) {
				setTab(1);
			}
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
