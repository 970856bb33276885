/*
 * Lists the evaluations of one service in a pull-to-refresh XListView backed by EstimateModel.
 * init asks for the first batch, onRefresh reloads it, and onLoadMore fetches more only while
 * fewer items than model.totalResult are held. Every reply stops both spinners; a successful
 * TESEEVALUATION reply updates the title count and shows either the list or the empty view.
 */
package com.example.qwanapp.activity.special;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.adapter.TeseEstimateAdapter;
import com.example.qwanapp.model.EstimateModel;
import com.example.qwanapp.pb.ProtocolConst;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.external.maxwin.view.XListView.IXListViewListener;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 特色服务/精选线路的暖心评价列表
 * TeseDetailActivity、SelectionInDetailActivity 打开，带 "num"（评论数）与 "serviceId"。
 */
public class TeseEstimateActivity extends BaseActivity implements OnClickListener, BusinessResponse, IXListViewListener {
	private ImageView top_view_back;
	private TextView top_view_title;
	private XListView xlistView;
	private LinearLayout estimate_nodata;
	private TeseEstimateAdapter adapter;
	private EstimateModel model;
	/**
	 * The count shown in the title until the server's total arrives; it defaults to "0" when
	 * missing.
	 */
	private String num;
	private String serviceId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tese_estimate);
		Intent intent = getIntent();
		num = intent.getStringExtra("num");
		serviceId = intent.getStringExtra("serviceId");
		init();
	}

	private void init() {
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);
		top_view_title = (TextView) findViewById(R.id.top_view_title);
		if (TextUtils.isEmpty(num)) {
			num = "0";
		}
		top_view_title.setText(num + "条评论");

		xlistView = (XListView) findViewById(R.id.tese_estimate_listview);
		xlistView.setPullLoadEnable(true, false);
		xlistView.setPullRefreshEnable(true);
		xlistView.setRefreshTime();
		// The id 1 comes back in onRefresh and onLoadMore, which do not use it.
		xlistView.setXListViewListener(this, 1);
		xlistView.setAdapter(null);
		estimate_nodata = (LinearLayout) findViewById(R.id.tese_estimate_nodata);

		model = new EstimateModel(this);
		model.addResponseListener(this);
		model.teseEstimateListServer(serviceId);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// Both spinners stop on any reply, including failures and other URLs.
		xlistView.stopRefresh();
		xlistView.stopLoadMore();
		if (model.responsePublic.res_code.equals("1") && url.endsWith(ProtocolConst.TESEEVALUATION)) {
			xlistView.setRefreshTime();
			// 标题跟随服务器返回的评论总数
			if (!TextUtils.isEmpty(model.totalResult)) {
				top_view_title.setText(model.totalResult + "条评论");
			}
			setAdapter();
		}
	}

	private void setAdapter() {
		// With no evaluations the list is hidden and the empty view is shown instead.
		if (model.evaluationList.size() == 0) {
			xlistView.setVisibility(View.GONE);
			estimate_nodata.setVisibility(View.VISIBLE);
		} else {
			estimate_nodata.setVisibility(View.GONE);
			xlistView.setVisibility(View.VISIBLE);
		}
		// The adapter is created once; later replies only swap its list reference and notify it.
		if (adapter == null) {
			adapter = new TeseEstimateAdapter(this, model.evaluationList);
			xlistView.setAdapter(adapter);
		} else {
			adapter.list = model.evaluationList;
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onRefresh(int id) {
		model.teseEstimateListServer(serviceId);
	}

	@Override
	public void onLoadMore(int id) {
		// 已取条数小于总数时才取下一页；总数为空表示还没有返回过
		if (!TextUtils.isEmpty(model.totalResult) && model.evaluationList.size() < Integer.parseInt(model.totalResult)) {
			model.teseEstimateListMoreServer(serviceId);
		} else {
			// Without this, the load-more spinner would keep running when nothing is requested.
			xlistView.stopLoadMore();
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
