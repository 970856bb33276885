/*
 * Lists the user's refund and after-sales orders in a pull-to-refresh, load-more list backed by a
 * JOrderModel in mode 4. init shows any orders the model already holds in orders5, then asks the
 * server for the first page. Refresh, load-more and a cancellation result from a child screen all
 * go back to the model. OnMessageResponse redraws the list from orders5 after each reply.
 */
package com.example.qwanapp.activity.userorder;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.adapter.JourneyOrderAdapter;
import com.example.qwanapp.model.JOrderModel;
import com.example.qwanapp.pb.ProtocolConst;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class RefundActivity extends BaseActivity implements OnClickListener, BusinessResponse, XListView.IXListViewListener{
	private ImageView top_view_back;
	private TextView top_view_title;
	private XListView xlistView;
	private LinearLayout refund_nodata;
	private JOrderModel model;
	private JourneyOrderAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refund);
		init();
	}

	private void init() {
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);
		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_title.setText("退款/售后");
		xlistView = (XListView) findViewById(R.id.refund_listview);
		xlistView.setPullLoadEnable(true, false);
		xlistView.setPullRefreshEnable(true);
		xlistView.setRefreshTime();
		xlistView.setDividerHeight(10);
		xlistView.setXListViewListener(this, 1);
		xlistView.setAdapter(null);

		refund_nodata = (LinearLayout) findViewById(R.id.refund_nodata);
		model = new JOrderModel(this,4);
		model.addResponseListener(this);
		// Orders already in orders5 when the model is created are shown at once, before the first
		// server reply.
		if(model.orders5.size()!=0){
			adapter = new JourneyOrderAdapter(this, model.orders5,null);
			xlistView.setAdapter(adapter);
		}
		model.dataServer("4");
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads only when a child started with request code 100 returns 2, the code
		// OrderRefundDetailActivity sets after a successful cancellation.
		if(resultCode == 2&&requestCode==100){
			model.dataServer("4");
		}
	}

	@Override
	public void onRefresh(int id) {
		model.dataServer("4");
	}

	@Override
	public void onLoadMore(int id) {
		// Fetches another page only while fewer orders are loaded than the server's totalResult5.
		// For example, 10 of 23 loads more, while 23 of 23 only stops the footer. An empty total
		// also only stops it.
		if(!"".equals(model.totalResult5)){
			if(model.orders5.size() < Integer.parseInt(model.totalResult5)){
				model.dataMoreServer("4");
				return;
			}
		}
		xlistView.stopLoadMore();
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		if(model.responsePublic.res_code.equals("1")){
			// Both spinners stop on every order reply. Then the empty view and the list swap
			// visibility by whether orders5 is empty. The adapter is created on the first reply;
			// after that it is only pointed at orders5 and notified.
			if(url.endsWith(ProtocolConst.USERORDER)){
				xlistView.stopRefresh();
				xlistView.stopLoadMore();
				xlistView.setRefreshTime();
				if(model.orders5.size()!=0){
					refund_nodata.setVisibility(View.GONE);
					xlistView.setVisibility(View.VISIBLE);
				}else{
					refund_nodata.setVisibility(View.VISIBLE);
					xlistView.setVisibility(View.GONE);
				}
				if(adapter == null){
					adapter = new JourneyOrderAdapter(this, model.orders5,null);
					xlistView.setAdapter(adapter);
				}else {
					adapter.datasource = model.orders5;
					adapter.notifyDataSetChanged();
				}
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

		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back ends the screen with the same animation as the title-bar button.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
