/*
 * Lists the user's collected featured routes, with pull-to-refresh and paged loading. init sets up
 * the list and asks the model for the first data. onRefresh repeats that request, and onLoadMore
 * asks for more only while fewer items are held than the server's reported total. Every reply
 * arrives in OnMessageResponse, which stops the spinners and, on success for the collection URL,
 * rebinds model.selections through setAdapter. The model holds both the list and totalCount, which
 * paging and display read.
 */
package com.example.qwanapp.activity.mine;

import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.adapter.MineSelectionAdapter;
import com.example.qwanapp.model.MineCollectModel;
import com.example.qwanapp.pb.ProtocolConst;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 精选线路收藏
 * 
 */
public class MineSelectionActivity extends BaseActivity implements
		View.OnClickListener, BusinessResponse, XListView.IXListViewListener {

	private TextView top_view_title;
	private ImageView top_view_back;
	private MineCollectModel model;
	private MineSelectionAdapter adapter;
	private XListView xlistView;
	private LinearLayout selection_nodata;// 无数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectionlist);
		init();
	}

	private void init() {
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);
		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_title.setText("精选线路");
		selection_nodata = (LinearLayout) findViewById(R.id.selection_nodata);
		xlistView = (XListView) findViewById(R.id.selection_listview);
		xlistView.setPullLoadEnable(true, false);
		xlistView.setPullRefreshEnable(true);
		xlistView.setRefreshTime();
		xlistView.setDividerHeight(10);
		xlistView.setXListViewListener(this, 1);
		xlistView.setAdapter(null);
		model = new MineCollectModel(this);
		model.addResponseListener(this);
		model.collectLineData();
	}

	@Override
	public void onRefresh(int id) {
		// A refresh re-requests the data, and the reply replaces the shown list through
		// setAdapter.
		model.collectLineData();
	}

	@Override
	public void onLoadMore(int id) {
		// An empty totalCount is treated as "nothing more to load". The toast shows and the footer
		// spinner is stopped here, because no request is sent whose reply would stop it.
		if ("".equals(model.totalCount)) {
			ToastView toast = new ToastView(MineSelectionActivity.this,
					"这是我的全部了");
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			xlistView.stopLoadMore();
		} else {
			// Example: with 10 items held and totalCount "25", the next page is requested; with 25
			// held and "25", the end-of-list toast shows instead.
			if (model.selections.size() < Integer
					.parseInt(model.totalCount)) {
				model.collectLineMoreData();
			} else {
				ToastView toast = new ToastView(MineSelectionActivity.this,
						"这是我的全部了");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				xlistView.stopLoadMore();
			}
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		// Both spinners are stopped before any check, so refresh and load-more end even when the
		// reply fails.
		xlistView.stopRefresh();
		xlistView.stopLoadMore();
		// Only res_code "1" for the collection URL rebinds the list; anything else leaves the
		// current items in place.
		if (model.responsePublic.res_code.equals("1")) {
			if (url.endsWith(ProtocolConst.SELECTIONCOLLECT)) {
				xlistView.setRefreshTime();
				setAdapter();
			}
		}
	}

	// 适配
	public void setAdapter() {
		String nodata = "暂无数据";
		// An empty result both shows a toast and reveals the no-data layout; the list's own
		// visibility is not changed here.
		if (model.selections.size() == 0) {
			ToastView toast = new ToastView(MineSelectionActivity.this, nodata);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			selection_nodata.setVisibility(View.VISIBLE);
		} else {
			selection_nodata.setVisibility(View.GONE);
		}
		// The adapter is built on the first success and then reused: its list reference is swapped
		// for the model's and it redraws.
		if (adapter == null) {
			adapter = new MineSelectionAdapter(MineSelectionActivity.this,
					model.selections);
			xlistView.setAdapter(adapter);
		} else {
			adapter.list = model.selections;
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			this.finish();
			this.overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			this.overridePendingTransition(R.anim.change_in, R.anim.change_out);
			return true;
		}
		// Acts on back; other keys go to the default handling.
		return super.onKeyDown(keyCode, event);
	}
}
