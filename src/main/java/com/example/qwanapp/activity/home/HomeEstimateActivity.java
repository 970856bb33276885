/*
 * Shows the home screen's list of estimate entries in an XListView, filled from EstimateModel.
 * init builds the views, registers this activity as the model's response listener and then calls
 * esServer. A reply whose url ends with ProtocolConst.ESTIMATE reaches OnMessageResponse, which
 * rebinds the list through setAdapter. setAdapter creates the adapter on first use and afterwards
 * swaps in the model's current list, so one adapter instance serves every reply. The back arrow
 * and the hardware back key both close the screen with the same slide animation.
 */
package com.example.qwanapp.activity.home;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.adapter.EstimateAdapter;
import com.example.qwanapp.model.EstimateModel;
import com.example.qwanapp.pb.ProtocolConst;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页暖心评价
 */
public class HomeEstimateActivity extends BaseActivity implements OnClickListener,BusinessResponse,XListView.IXListViewListener{

	private XListView xlistView;
	private ImageView top_view_back;
	private TextView top_view_title;
	private EstimateModel estimateModel;
	private EstimateAdapter estimateAdapter;
	
	Resources resource;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_estimate);
		init();
	}
	
	private void init() {
		resource = this.getBaseContext().getResources();
		xlistView = (XListView) findViewById(R.id.estimate_listview);
		xlistView.setPullLoadEnable(true, false);
		xlistView.setPullRefreshEnable(false);
		xlistView.setRefreshTime();
		xlistView.setXListViewListener(this, 1);
		xlistView.setAdapter(null);
		
		top_view_back=(ImageView) findViewById(R.id.top_view_back);
		top_view_back.setVisibility(View.VISIBLE);
		top_view_back.setOnClickListener(this);
		top_view_title=(TextView) findViewById(R.id.top_view_title);
		top_view_title.setText("暖心评价");
		
		// The listener is added before esServer is called, so OnMessageResponse is already
		// registered when the request is made.
		estimateModel = new EstimateModel(this);
		estimateModel.addResponseListener(this);

		// If the model already holds entries when it is constructed, they are shown at once
		// instead of waiting for the server reply.
		if (estimateModel.home_es_list.size() != 0) {
			setAdapter();
		}
		
		estimateModel.esServer();
		
	}
	
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {

		// The loading indicators are stopped before the result check, so the list leaves its
		// loading state even when res_code is not "1" or the url is for another request.
		xlistView.stopRefresh();
		xlistView.stopLoadMore();

		if (estimateModel.responsePublic.res_code.equals("1")) {
			if (url.endsWith(ProtocolConst.ESTIMATE)) {
				xlistView.setRefreshTime();
				setAdapter();
	   	   }
		}
		
	}
	
	public void setAdapter() {
		
		String nodata=resource.getString(R.string.no_data); 
		// An empty result still reaches the binding below, so any old rows are replaced by the
		// empty list and the toast is the only feedback.
		if (estimateModel.home_es_list.size() == 0) {
			ToastView toast = new ToastView(this, nodata);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		if (estimateAdapter == null) {
			estimateAdapter = new EstimateAdapter(this, estimateModel.home_es_list,1);
			xlistView.setAdapter(estimateAdapter);
		} else {
			estimateAdapter.list = estimateModel.home_es_list;
			estimateAdapter.notifyDataSetChanged();
		}
	}


	
	@Override
	public void onRefresh(int id) {
		
		
	}

	@Override
	public void onLoadMore(int id) {
		
		
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
			
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the default handling does not also run after
		// finish and the slide-left exit animation is kept.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
