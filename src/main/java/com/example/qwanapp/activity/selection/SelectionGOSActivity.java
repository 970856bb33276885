/*
 * Lists the user's published selection services. The fetch runs in onResume, so the list reloads
 * on every return to this screen, including after the "申请" button opens SelectionChooseActivity.
 * Replies are matched by URL suffix: a list reply fills the adapter or shows the empty
 * placeholder, and a successful delete starts a new fetch.
 */
package com.example.qwanapp.activity.selection;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.adapter.SelectionGosAdapter;
import com.example.qwanapp.model.PublishSelectionModel;
import com.example.qwanapp.pb.ProtocolConst;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectionGOSActivity extends BaseActivity implements View.OnClickListener, BusinessResponse, XListView.IXListViewListener {
	private PublishSelectionModel model;
	private XListView xlistView;
	private SelectionGosAdapter adapter;
	private LinearLayout not_layout;
	private TextView top_view_true;// 申请
	private ImageView top_view_back;
	private TextView top_view_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_selectiongos);
		init();
	}

	private void init() {
		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_title.setText("趣玩精选");
		top_view_true = (TextView) findViewById(R.id.top_view_true);
		top_view_true.setText("申请");
		top_view_true.setOnClickListener(this);
		top_view_true.setVisibility(View.VISIBLE);
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);
		not_layout = (LinearLayout) findViewById(R.id.selectiongos_not_layout);
		xlistView = (XListView) findViewById(R.id.selectiongos_listview);
		xlistView.setPullLoadEnable(false, false);
		xlistView.setPullRefreshEnable(false);
		xlistView.setRefreshTime();
		xlistView.setXListViewListener(this, 1);
		xlistView.setAdapter(null);
		model = new PublishSelectionModel(SelectionGOSActivity.this);
		model.addResponseListener(this);
	}

	@Override
	protected void onResume() {
		// onResume also runs after onCreate, so this also makes the first fetch; init must already
		// have created model.
		super.onResume();
		model.gosSelection();
	}

	@Override
	public void onRefresh(int id) {
	}

	@Override
	public void onLoadMore(int id) {
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		if (model.responsePublic.res_code.equals("1")) {
			if (url.endsWith(ProtocolConst.SELECTIONGOS)) {
				setData();
			}
			if (url.endsWith(ProtocolConst.SELECTIONDELETE)) {// 删除精选服务列表
				// Reloading after a delete makes the rows and the placeholder match what the
				// server now returns.
				model.gosSelection();
			}
		}
	}

	private void setData() {
		// An empty list shows the placeholder and empties any existing adapter, so rows from
		// before a delete do not remain.
		if (model.selectiongoslist.serviceList.size() == 0) {
			not_layout.setVisibility(View.VISIBLE);
			if (adapter != null) {
				adapter.serviceList = model.selectiongoslist.serviceList;
				adapter.notifyDataSetChanged();
			}
		} else {
			not_layout.setVisibility(View.GONE);
			// The adapter is created on the first non-empty result and receives the model too.
			// Later results replace its list in place.
			if (adapter == null) {
				adapter = new SelectionGosAdapter(SelectionGOSActivity.this, model.selectiongoslist.serviceList, model);
				xlistView.setAdapter(adapter);
			} else {
				adapter.serviceList = model.selectiongoslist.serviceList;
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.top_view_true:
			Intent intent = new Intent(SelectionGOSActivity.this, SelectionChooseActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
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
