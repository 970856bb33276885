/*
 * Shows the user's saved list of insured people and lets them add a new one. init wires the header
 * and the list, registers this activity as the model's response listener and asks for the list.
 * OnMessageResponse then fills the list through setAdapter once the server reports success. The
 * add action opens AddInsuranceActivity for a result, and onActivityResult requests the list
 * again, so the reply comes back through the same response path. The model is the shared state:
 * after each reply the activity reads its response code and its list.
 */
package com.example.qwanapp.activity.mine;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.activity.edit.AddInsuranceActivity;
import com.example.qwanapp.adapter.InsuranceAdapter;
import com.example.qwanapp.model.InsuranceModel;
import com.example.qwanapp.pb.ProtocolConst;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 常用投保人
 * 
 */
public class MineInsuranceActivity extends BaseActivity implements
		View.OnClickListener, BusinessResponse, XListView.IXListViewListener {

	private TextView top_view_title, top_view_true;
	private ImageView top_view_back;
	private Resources resource;
	private InsuranceModel model;
	private XListView xlistView;
	private InsuranceAdapter insuranceAdapter;
	private LinearLayout mineinsurance_not_layout;// 无数据的布局

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mineinsurance);
		init();
	}

	private void init() {
		resource = this.getBaseContext().getResources();
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);
		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_title.setText("常用投保人");
		top_view_true = (TextView) findViewById(R.id.top_view_true);
		top_view_true.setText("添加");
		top_view_true.setVisibility(View.VISIBLE);
		top_view_true.setOnClickListener(this);
		xlistView = (XListView) findViewById(R.id.mineinsurance_listview);
		xlistView.setPullLoadEnable(false, false);
		xlistView.setPullRefreshEnable(false);
		xlistView.setRefreshTime();
		xlistView.setXListViewListener(this, 1);
		// There is no adapter until the first successful reply, so the list stays blank while the
		// first request is in flight.
		xlistView.setAdapter(null);
		mineinsurance_not_layout = (LinearLayout) findViewById(R.id.mineinsurance_not_layout);
		model = new InsuranceModel(this);
		// The listener is registered before the request below so that the reply has somewhere to
		// arrive.
		model.addResponseListener(this);
		model.getUserInsuredList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			this.finish();
			// The slide transition is overridden after finish; the back key handler below uses the
			// same pair.
			this.overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.top_view_true:// 添加
			Intent intent = new Intent(MineInsuranceActivity.this,
					AddInsuranceActivity.class);
			// Request code 200 is the value onActivityResult checks before it reloads the list.
			startActivityForResult(intent, 200);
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
		// Other keys go to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		// Both spinners are stopped on every reply, successful or not, so a failed request does
		// not leave the list looking busy.
		xlistView.stopRefresh();
		xlistView.stopLoadMore();
		// Only res_code "1" changes the screen; any other code keeps whatever list is already
		// shown.
		if (model.responsePublic.res_code.equals("1")) {
			if (url.endsWith(ProtocolConst.INSUREDLIST)) {
				xlistView.setRefreshTime();
				setAdapter();
			}
		}
	}

	private void setAdapter() {
		// With no entries the list is hidden and the placeholder is shown; with one or more
		// entries it is the other way round.
		if (model.insuredList.size() == 0) {
			xlistView.setVisibility(View.GONE);
			mineinsurance_not_layout.setVisibility(View.VISIBLE);
		} else {
			xlistView.setVisibility(View.VISIBLE);
			mineinsurance_not_layout.setVisibility(View.GONE);
		}
		// The first successful reply creates the adapter. Later replies hand the existing adapter
		// the model's current list and redraw it.
		if (insuranceAdapter == null) {
			insuranceAdapter = new InsuranceAdapter(this, model.insuredList);
			xlistView.setAdapter(insuranceAdapter);
		} else {
			insuranceAdapter.insuredList = model.insuredList;
			insuranceAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onRefresh(int id) {

	}

	@Override
	public void onLoadMore(int id) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The list is reloaded only when request code 200 from onClick comes back with result code
		// 2; any other pair leaves the list as it is.
		if (resultCode == 2) {
			if (requestCode == 200) {
				model.getUserInsuredList();
			}
		}
	}
}
