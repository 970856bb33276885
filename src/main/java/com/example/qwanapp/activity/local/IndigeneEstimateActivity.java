/*
 * Lists the comments for one entry, identified by the localId extra, and fetches them page by page
 * through EstimateModel. The num extra gives the total count. It forms the title and caps
 * pull-to-load-more, which keeps calling userEstimateListMoreServer until as many comments are
 * held as num states. Each successful LOCALESTIMATE response rebinds the adapter to
 * model.userEstimates.
 */
package com.example.qwanapp.activity.local;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.adapter.LocalEstimateAdapter;
import com.example.qwanapp.model.EstimateModel;
import com.example.qwanapp.pb.ProtocolConst;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.external.maxwin.view.XListView.IXListViewListener;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;

import org.json.JSONException;
import org.json.JSONObject;

public class IndigeneEstimateActivity extends BaseActivity implements OnClickListener, BusinessResponse, IXListViewListener {
	private ImageView top_view_back;
	private TextView top_view_title;
	private XListView xlistView;
	private LocalEstimateAdapter locanEstimateAdapter;	
	private EstimateModel model;
	String num;
	private String localId;
	Resources resource;
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_estimate);
		Intent intent = getIntent();
		num = intent.getStringExtra("num");
		localId = intent.getStringExtra("localId");
		init();
	}
	
	private void init(){	
		resource = getBaseContext().getResources();
		xlistView = (XListView) findViewById(R.id.estimate_listview);
		xlistView.setPullLoadEnable(true, false);
	    xlistView.setPullRefreshEnable(false);
	    xlistView.setRefreshTime();
	    xlistView.setXListViewListener(this, 1);
	    
	    top_view_back = (ImageView)findViewById(R.id.top_view_back);
	    top_view_back.setOnClickListener(this);
	    top_view_title = (TextView) findViewById(R.id.top_view_title);
	    // The title uses num as passed in; the count is not recomputed from the loaded list.
	    top_view_title.setText(num + "条评论");     
	    
	    model = new EstimateModel(this);
	    model.addResponseListener(this);
	    
	    // The first page is requested once per creation; later pages come only from onLoadMore.
	    model.userEstimateListServer(localId);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// Both indicators are stopped before the result is checked, so a failed request still ends
		// the spinner.
		xlistView.stopRefresh();
		xlistView.stopLoadMore();
		if (model.responsePublic.res_code.equals("1")) {
			if (url.endsWith(ProtocolConst.LOCALESTIMATE)) {
				xlistView.setRefreshTime();
				setAdapter();
			}
		}
	}
	
	public void setAdapter(){		
		String nodata = resource.getString(R.string.no_data);
		// An empty result shows a toast but still falls through to bind the adapter, so an earlier
		// list is replaced.
		if (model.userEstimates.size() == 0) {
			ToastView toast = new ToastView(this, nodata);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		if(locanEstimateAdapter == null){
			locanEstimateAdapter = new LocalEstimateAdapter(this, model.userEstimates);
			xlistView.setAdapter(locanEstimateAdapter);
		}else{
			// The adapter shares the model's list object, so appended pages appear once
			// notifyDataSetChanged runs.
			locanEstimateAdapter.list = model.userEstimates;
			locanEstimateAdapter.notifyDataSetChanged();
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
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRefresh(int id) {
				
	}

	@Override
	public void onLoadMore(int id) {
		// An empty num gives no total to compare against, so loading stops.
		if ("".equals(num)) {
			xlistView.stopLoadMore();
			
		} else {
			// Requests more while fewer comments are held than num; with num "25", holding 10 asks
			// for more, and holding 25 stops.
			if (model.userEstimates.size() < Integer.parseInt(num)) {
				model.userEstimateListMoreServer(localId);
			} else {
				xlistView.stopLoadMore();
			}
		}
	}
}
