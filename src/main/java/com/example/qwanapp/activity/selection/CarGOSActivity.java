/*
 * Shows the user's saved cars in an XListView, loaded through PublishSelectionModel, and links to
 * CarInformationAActivity to add a car. Each onResume asks the model for the list;
 * OnMessageResponse passes a LOCALCAR result to setData, and a LOCALCARDELETE result starts a
 * fresh fetch. setData toggles an empty-state layout and either creates the adapter or hands it
 * the model's current list.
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
import com.example.qwanapp.adapter.CarGosAdapter;
import com.example.qwanapp.model.PublishSelectionModel;
import com.example.qwanapp.pb.ProtocolConst;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的车型
 *
 */
public class CarGOSActivity extends BaseActivity implements View.OnClickListener, BusinessResponse,
		XListView.IXListViewListener {

	private TextView top_view_title, top_view_true;
	private ImageView top_view_back;
	private LinearLayout not_layout;
	private XListView xlistView;
	private PublishSelectionModel model;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cargos);
		init();
	}

	private void init() {

		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_title.setText("车辆信息");
		top_view_true = (TextView) findViewById(R.id.top_view_true);
		top_view_true.setText("添加车辆");
		top_view_true.setOnClickListener(this);
		top_view_true.setVisibility(View.VISIBLE);
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);
		not_layout = (LinearLayout) findViewById(R.id.cargos_not_layout);
		xlistView = (XListView) findViewById(R.id.cargos_listview);
		// Both pull gestures are off, so onRefresh and onLoadMore are left empty and data arrives
		// only through the model.
		xlistView.setPullLoadEnable(false, false);
		xlistView.setPullRefreshEnable(false);
		xlistView.setRefreshTime();
		xlistView.setXListViewListener(this, 1);
		xlistView.setAdapter(null);

		model = new PublishSelectionModel(this);
		// Registering here routes the model's results to OnMessageResponse.
		model.addResponseListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetching in onResume, not in init, reloads the list each time the page comes back to the
		// front, for example after returning from the add-car page.
		model.gosCar();
	}

	@Override
	public void onRefresh(int id) {

	}

	@Override
	public void onLoadMore(int id) {

	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// Only responses with res_code "1" are acted on; any other code leaves the list as it is.
		if (model.responsePublic.res_code.equals("1")) {
			if (url.endsWith(ProtocolConst.LOCALCAR)) {
				setData();
			}
			if (url.endsWith(ProtocolConst.LOCALCARDELETE)) {
				// After a delete, the whole list is fetched again, which reaches setData through
				// the LOCALCAR branch.
				model.gosCar();
			}
		}
	}

	private CarGosAdapter adapter;

	private void setData() {
		// With an empty result and an existing adapter, the adapter is handed the empty list so
		// old rows disappear. If no adapter exists yet, only the placeholder is shown.
		if (model.cardetails.size() == 0) {
			not_layout.setVisibility(View.VISIBLE);
			if (adapter != null) {
				adapter.cardetails = model.cardetails;
				adapter.notifyDataSetChanged();
			}
		} else {
			not_layout.setVisibility(View.GONE);
			if (adapter == null) {
				// The adapter is built on the first non-empty result, receives the model as well,
				// and is reused after that.
				adapter = new CarGosAdapter(CarGOSActivity.this, model.cardetails, model);
				xlistView.setAdapter(adapter);
			} else {
				adapter.cardetails = model.cardetails;
				adapter.notifyDataSetChanged();
			}

		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.top_view_back:
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.top_view_true:
			intent = new Intent(CarGOSActivity.this, CarInformationAActivity.class);
			startActivity(intent);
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
