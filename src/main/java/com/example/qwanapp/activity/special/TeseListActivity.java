/*
 * Lists one local user's services, taken from the "localUserId" extra, in a pull-to-refresh
 * XListView backed by TeseListModel. init and onRefresh request the first batch; onLoadMore asks
 * for more only while fewer items than model.totalResult are held. Every reply stops both
 * spinners, and a successful LOCALTESELIST reply swaps in the model's list or shows the empty
 * view.
 */
package com.example.qwanapp.activity.special;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.adapter.TeseLocalAdapter;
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
 * Title:本地风情（某个当地人的特色列表）
 * IndigeneDetailActivity 在该当地人只有特色、没有线路时打开，带 "localUserId"。
 */
public class TeseListActivity extends BaseActivity implements OnClickListener, BusinessResponse, IXListViewListener {

	private ImageView top_view_back;
	private TextView top_view_title;
	private XListView xlistView;
	private LinearLayout tese_nodata;
	private TeseListModel model;
	private TeseLocalAdapter adapter;
	private String localUserId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_teselist);
		init();
	}

	private void init() {
		localUserId = getIntent().getStringExtra("localUserId");

		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);
		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_title.setText("本地风情");

		xlistView = (XListView) findViewById(R.id.localtese_listview);
		xlistView.setPullLoadEnable(true, false);
		xlistView.setPullRefreshEnable(true);
		// Sets a 15 px gap between the service cards.
		xlistView.setDividerHeight(15);
		xlistView.setRefreshTime();
		// The id 1 comes back in the refresh and load-more callbacks, which do not use it.
		xlistView.setXListViewListener(this, 1);
		xlistView.setAdapter(null);

		tese_nodata = (LinearLayout) findViewById(R.id.localtese_nodata);

		model = new TeseListModel(this);
		model.addResponseListener(this);
		model.dataListServer(localUserId);
	}

	@Override
	public void onRefresh(int id) {
		model.dataListServer(localUserId);
	}

	@Override
	public void onLoadMore(int id) {
		// 已取条数小于总数时才取下一页；总数为空表示还没有返回过
		if (!TextUtils.isEmpty(model.totalResult) && model.tesedetails.size() < Integer.parseInt(model.totalResult)) {
			model.dataMoreListServer(localUserId);
		} else {
			// Stops the spinner at once when there is nothing more to fetch.
			xlistView.stopLoadMore();
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// Both spinners stop on any reply, including failures and other URLs.
		xlistView.stopRefresh();
		xlistView.stopLoadMore();
		if (model.responsePublic.res_code.equals("1") && url.endsWith(ProtocolConst.LOCALTESELIST)) {
			xlistView.setRefreshTime();
			setAdapter();
		}
	}

	private void setAdapter() {
		// With an empty list the list view is hidden and the empty view is shown in its place.
		if (model.tesedetails.size() == 0) {
			xlistView.setVisibility(View.GONE);
			tese_nodata.setVisibility(View.VISIBLE);
		} else {
			tese_nodata.setVisibility(View.GONE);
			xlistView.setVisibility(View.VISIBLE);
		}
		// The adapter is created on the first reply; later replies reuse it with the model's
		// current list.
		if (adapter == null) {
			adapter = new TeseLocalAdapter(this, model.tesedetails);
			xlistView.setAdapter(adapter);
		} else {
			adapter.list = model.tesedetails;
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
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
