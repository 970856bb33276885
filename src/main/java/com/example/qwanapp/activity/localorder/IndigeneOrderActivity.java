/*
 * Shows the current user's received orders in four status tabs. The tabs share one XListView and
 * one IndigeneOrderAdapter, whose datasource is swapped to the chosen tab's list. IOrderModel
 * keeps a separate list and total for each tab, and currentList and currentTotal map tab to them.
 * Every tab change, pull refresh and return to this screen asks again for page one of the current
 * tab. The adapter shares orderDetailModel, so replies to its requests also arrive in
 * OnMessageResponse here.
 */
package com.example.qwanapp.activity.localorder;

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
import com.example.qwanapp.adapter.IndigeneOrderAdapter;
import com.example.qwanapp.model.IOrderModel;
import com.example.qwanapp.model.OrderDetailModel;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.protocol.ORDERDETAIL;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Title:当地人的订单
 * 按状态分四类：0 全部、1 待受理、2 进行中、3 待评价（退款订单在 InRefundActivity）。
 * 进入时 "way" 选中对应分类（MineIndigeneActivity 传 1、2、3），行点开 InOrderDetailActivity；
 * 待评价行的“评价”取到评价数据后打开 InPublishEstimateActivity（同 InOrderDetailActivity）。
 */
public class IndigeneOrderActivity extends BaseActivity implements OnClickListener, BusinessResponse, XListView.IXListViewListener {

	private ImageView top_view_back;
	private TextView top_view_title;
	private TextView[] tabs = new TextView[4];
	private XListView xlistView;
	private LinearLayout iorder_nodata;

	private IOrderModel model;
	private OrderDetailModel orderDetailModel;
	private IndigeneOrderAdapter adapter;
	private int tab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_indigene_order);
		init();
	}

	private void init() {
		tab = getIntent().getIntExtra("way", 0);
		// An out-of-range extra such as 5 or -1 falls back to the 全部 tab before the model is built
		// with it.
		if (tab < 0 || tab > 3) {
			tab = 0;
		}

		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);
		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_title.setText("我的接单");

		tabs[0] = (TextView) findViewById(R.id.iorder_tab_all);
		tabs[1] = (TextView) findViewById(R.id.iorder_tab_accept);
		tabs[2] = (TextView) findViewById(R.id.iorder_tab_ordering);
		tabs[3] = (TextView) findViewById(R.id.iorder_tab_evaluate);
		// All four tabs use the same onClick, which maps each view id to its index.
		for (TextView t : tabs) {
			t.setOnClickListener(this);
		}

		xlistView = (XListView) findViewById(R.id.iorder_listview);
		xlistView.setPullLoadEnable(true, false);
		xlistView.setPullRefreshEnable(true);
		xlistView.setRefreshTime();
		xlistView.setDividerHeight(10);
		xlistView.setXListViewListener(this, 1);
		xlistView.setAdapter(null);

		iorder_nodata = (LinearLayout) findViewById(R.id.iorder_nodata);

		// 模型构造时读入该分类的缓存，先显示缓存再请求
		model = new IOrderModel(this, tab);
		model.addResponseListener(this);
		// 行内“评价”按钮先取评价数据，回复到了再进入评价页
		orderDetailModel = new OrderDetailModel(this);
		orderDetailModel.addResponseListener(this);

		// Cached rows for the starting tab are drawn before selectTab sends its request.
		if (currentList().size() != 0) {
			setAdapter();
		}
		selectTab(tab);
	}

	private void selectTab(int index) {
		tab = index;
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setTextColor(getResources().getColor(i == index ? R.color.color_red : R.color.color_gray_6));
		}
		// Before the first successful reply the adapter is null. In that case only the request
		// below runs, and setAdapter builds the adapter later.
		if (adapter != null) {
			// The rows switch at once to the new tab's cached list, and the request below then
			// replaces them.
			adapter.datasource = currentList();
			adapter.notifyDataSetChanged();
		}
		// The tab index is sent as the status code, for example tab 2 sends "2".
		model.dataServer("" + tab);
	}

	private ArrayList<ORDERDETAIL> currentList() {
		// Tab n reads orders(n+1), and any other value reads orders1. currentTotal uses the same
		// mapping, so a list and its total always match.
		switch (tab) {
		case 1:
			return model.orders2;
		case 2:
			return model.orders3;
		case 3:
			return model.orders4;
		default:
			return model.orders1;
		}
	}

	private String currentTotal() {
		switch (tab) {
		case 1:
			return model.totalResult2;
		case 2:
			return model.totalResult3;
		case 3:
			return model.totalResult4;
		default:
			return model.totalResult1;
		}
	}

	@Override
	public void onRefresh(int id) {
		model.dataServer("" + tab);
	}

	@Override
	public void onLoadMore(int id) {
		// 总数为空表示还没有返回过，不再请求
		if (!TextUtils.isEmpty(currentTotal()) && currentList().size() < Integer.parseInt(currentTotal())) {
			model.dataMoreServer("" + tab);
		} else {
			xlistView.stopLoadMore();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// 从订单详情（接单、拒单）或评价页（请求码 100）回来时订单状态可能已变，刷新当前分类
		model.dataServer("" + tab);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// Only list replies stop the pull animations. The evaluation request is not tied to them.
		if (url.endsWith(ProtocolConst.USERORDER)) {
			xlistView.stopRefresh();
			xlistView.stopLoadMore();
			// A failed reply leaves the rows already shown as they were.
			if (model.responsePublic.res_code.equals("1")) {
				xlistView.setRefreshTime();
				setAdapter();
			}
		}
		// This is checked on its own because the reply comes from orderDetailModel, which has its
		// own responsePublic.
		if (orderDetailModel.responsePublic.res_code.equals("1") && url.endsWith(ProtocolConst.EVALUATIONDETAIL)) {
			Intent intent = new Intent(this, InPublishEstimateActivity.class);
			intent.putExtra("orderId", orderDetailModel.estimate.orderId);
			intent.putExtra("userId", orderDetailModel.estimate.userInfo.userId);
			intent.putExtra("nickname", orderDetailModel.estimate.userInfo.nickName);
			intent.putExtra("sex", orderDetailModel.estimate.userInfo.sex);
			intent.putExtra("birthday", orderDetailModel.estimate.userInfo.birthday);
			intent.putExtra("icon", orderDetailModel.estimate.userInfo.icon);
			intent.putExtra("userImages", orderDetailModel.estimate.userImages);
			intent.putExtra("userEvaluationTime", orderDetailModel.estimate.userEvaluationTime);
			intent.putExtra("isUserEvaluation", orderDetailModel.estimate.isUserEvaluation);
			intent.putExtra("userContent", orderDetailModel.estimate.userContent);
			intent.putExtra("userOrderLevel", orderDetailModel.estimate.userOrderLevel);
			// This class has no onActivityResult. Coming back runs onRestart, which refreshes the
			// current tab.
			startActivityForResult(intent, 100);
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
		}
	}

	private void setAdapter() {
		ArrayList<ORDERDETAIL> list = currentList();
		// An empty list for the current tab swaps the list for iorder_nodata. For example, no
		// orders waiting for evaluation shows it only on that tab.
		if (list.size() != 0) {
			iorder_nodata.setVisibility(View.GONE);
			xlistView.setVisibility(View.VISIBLE);
		} else {
			iorder_nodata.setVisibility(View.VISIBLE);
			xlistView.setVisibility(View.GONE);
		}
		if (adapter == null) {
			// The adapter gets orderDetailModel so its rows can start the evaluation fetch whose
			// reply is handled above.
			adapter = new IndigeneOrderAdapter(this, list, orderDetailModel);
			xlistView.setAdapter(adapter);
		} else {
			// Only the datasource changes, so switching tabs reuses the one adapter already
			// attached to the list.
			adapter.datasource = list;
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
		case R.id.iorder_tab_all:
			selectTab(0);
			break;
		case R.id.iorder_tab_accept:
			selectTab(1);
			break;
		case R.id.iorder_tab_ordering:
			selectTab(2);
			break;
		case R.id.iorder_tab_evaluate:
			selectTab(3);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The key is consumed so leaving uses the same fade animation as the title-bar arrow.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
