/*
 * Shows a pull-to-refresh list of the current user's orders of the kind requested as "4", with an
 * empty-state panel when there are none. init wires the views, creates IOrderModel with this
 * activity as its response listener, shows any orders the model already holds, then asks for the
 * first page. Pull-down asks for the first page again, while pull-up asks for the next page only
 * while fewer orders are loaded than the server total. Each reply comes back through
 * OnMessageResponse, which stops both spinners and, on success, rebinds the shared orders5 list.
 */
package com.example.qwanapp.activity.localorder;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.adapter.IndigeneOrderAdapter;
import com.example.qwanapp.model.IOrderModel;
import com.example.qwanapp.pb.ProtocolConst;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class InRefundActivity extends BaseActivity implements View.OnClickListener, BusinessResponse, XListView.IXListViewListener {

	private ImageView top_view_back;
	private TextView top_view_title;
	private IndigeneOrderAdapter adapter;
	private XListView xlistView;
	private LinearLayout inrefund_nodata;
	private IOrderModel model;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_inrefund);

		init();
	}

	private void init() {
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);

		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_title.setText("退款/售后");

		xlistView = (XListView) findViewById(R.id.inrefund_listview);
		xlistView.setPullLoadEnable(true, false);
		xlistView.setPullRefreshEnable(true);
		xlistView.setRefreshTime();
		xlistView.setXListViewListener(this, 1);
		xlistView.setAdapter(null);

		inrefund_nodata = (LinearLayout) findViewById(R.id.inrefund_nodata);

		model = new IOrderModel(this, 4);// 在退款订单
		model.addResponseListener(this);

		// The list starts with a null adapter and gets one here only when the model already holds
		// orders; otherwise the first successful reply attaches it.
		if (model.orders5.size() != 0) {
			adapter = new IndigeneOrderAdapter(this, model.orders5, null);
			xlistView.setAdapter(adapter);
		}
		// Uses the same kind "4" as the constructor, and the reply handler reads its result from
		// orders5.
		model.dataServer("4");
	}

	@Override
	public void onRefresh(int id) {
		model.dataServer("4");
	}

	@Override
	public void onLoadMore(int id) {
		// An empty total means no count is known yet, so loading stops; for example, 10 loaded of
		// "25" fetches more, while 25 of "25" just stops the footer spinner.
		if (!"".equals(model.totalResult5) && (model.orders5.size() < Integer.parseInt(model.totalResult5))) {
			model.dataMoreServer("4");
		} else {
			xlistView.stopLoadMore();
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// Only a successful user-order reply updates the list; the pull spinners are stopped on
		// every reply.
		xlistView.stopRefresh();
		xlistView.stopLoadMore();
		if (model.responsePublic.res_code.equals("1") && url.endsWith(ProtocolConst.USERORDER)) {

			xlistView.setRefreshTime();
			if (model.orders5.size() != 0) {
				inrefund_nodata.setVisibility(View.GONE);
				xlistView.setVisibility(View.VISIBLE);
			} else {
				inrefund_nodata.setVisibility(View.VISIBLE);
				xlistView.setVisibility(View.GONE);
			}

			// One adapter is kept for the activity's life: it is created on first need, and later
			// replies only repoint its datasource at orders5 and notify.
			if (adapter == null) {
				adapter = new IndigeneOrderAdapter(this, model.orders5, null);
				xlistView.setAdapter(adapter);
			} else {
				adapter.datasource = model.orders5;
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			this.finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;

		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key so it matches the title-bar back button, finishing with the same
		// transition.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
