/*
 * Shows a paged list of selections for the user id passed in the launching intent, loaded through
 * SelectionModel. init wires up the list, registers this activity as the model's response listener
 * and sends the first request, and onLoadMore asks for later pages. Each server reply arrives in
 * OnMessageResponse, which stops the list's loading indicators and, for a successful reply to the
 * SELECTIONLOCAL call, redraws the list from the model's localselections. The title-bar back
 * button and the hardware back key both close the screen with the same transition.
 */
package com.example.qwanapp.activity.selection;

import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.adapter.SelectionLocalAdapter;
import com.example.qwanapp.model.SelectionModel;
import com.example.qwanapp.pb.ProtocolConst;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.external.maxwin.view.XListView.IXListViewListener;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *精选列表
 */
public class SelectionListActivity extends BaseActivity implements OnClickListener, BusinessResponse, IXListViewListener{
	private ImageView top_view_back;
	private TextView top_view_title;
	private XListView xlistView;
	private SelectionModel model;
	private SelectionLocalAdapter adapter;
	private String localUserId;
	/**
	 * Inflated without a parent in onCreate, before init reads bottom_layout from it, and added to
	 * the list only once every record has been loaded.
	 */
	private View footView;
	private LinearLayout bottom_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teselist);
		footView = LayoutInflater.from(SelectionListActivity.this).inflate(R.layout.bottom_view,
				null);
		init();
	}
	private void init() {
		localUserId = getIntent().getStringExtra("localUserId");
		
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);
		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_title.setText("趣玩精选");
		
		
		xlistView = (XListView) findViewById(R.id.tese_listview);
		xlistView.setPullLoadEnable(true, false);
		xlistView.setPullRefreshEnable(false);
		xlistView.setDividerHeight(15);
		xlistView.setRefreshTime();
		xlistView.setXListViewListener(this,1);
		xlistView.setAdapter(null);
		
		bottom_layout = (LinearLayout) footView.findViewById(R.id.bottom_layout);

		model = new SelectionModel(this);
		model.addResponseListener(this);
		
		model.localSelectionDataServer(localUserId);
	}
	@Override
	public void onRefresh(int id) {
		model.localSelectionDataServer(localUserId);
	}
	@Override
	public void onLoadMore(int id) {
		// More is requested only while a known total is larger than the number of rows held, e.g.
		// a total of "12" with 10 loaded fetches again, while 12 of 12 just stops the load-more
		// spinner.
		if (!("").equals(model.totalCount_local) && model.localselections.size() < Integer.parseInt(model.totalCount_local)) {
			model.localSelectionDataMoreServer(localUserId);
		} else {
			xlistView.stopLoadMore();
		}
	}
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException{
		// Both indicators stop on every reply, including failed ones and replies for other URLs,
		// so the list does not stay in a loading state after an error.
		xlistView.stopRefresh();
		xlistView.stopLoadMore();
		if (model.responsePublic.res_code.equals("1")
				&& url.endsWith(ProtocolConst.SELECTIONLOCAL)){
			xlistView.setRefreshTime();
			setAdapter();	
		}
	}
	public void setAdapter(){
		if(model.localselections.size() == 0){
			ToastView toast = new ToastView(this, "暂无数据");
			toast.setGravity(Gravity.CENTER,0,0);
			toast.show();
		}
		// The end-of-list footer appears only when all rows are loaded and there are more than
		// five, e.g. 8 of 8 shows it, 4 of 4 hides it.
		if (model.localselections.size() == Integer.valueOf(model.totalCount_local).intValue()
				&& model.localselections.size() > 5) {
			xlistView.addFooterView(footView);
			bottom_layout.setVisibility(View.VISIBLE);
		}else {
			bottom_layout.setVisibility(View.GONE);
		}

		// The adapter is built only once, and later replies point it at the model's current list
		// and refresh it in place.
		if (adapter == null) {
			adapter = new SelectionLocalAdapter(SelectionListActivity.this, model.localselections);
			xlistView.setAdapter(adapter);
		}else {
			adapter.list = model.localselections;
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			this.finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(KeyEvent.KEYCODE_BACK == keyCode){
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			return true;
		}
		// Other keys go to the default handling.
		return super.onKeyDown(keyCode, event);
	}
}
