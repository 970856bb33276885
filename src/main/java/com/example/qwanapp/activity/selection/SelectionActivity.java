/*
 * Shows a paged list from SelectionModel, with pull-to-refresh and load-more. init wires the list
 * and requests the first page. Refresh asks for that page again, and load-more asks for the next
 * page while fewer items are loaded than totalCount. Every model reply stops both list indicators,
 * and a successful reply has setAdapter redraw the list from model.selections.
 */
package com.example.qwanapp.activity.selection;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.adapter.SelectionAdapter;
import com.example.qwanapp.model.SelectionModel;
import com.example.qwanapp.pb.ProtocolConst;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 趣玩精选
 */
public class SelectionActivity extends BaseActivity implements View.OnClickListener, BusinessResponse, XListView.IXListViewListener {

	private TextView top_view_title;
	private ImageView top_view_back;
	private XListView xlistView;
	private SelectionModel model;
	private SelectionAdapter adapter;
	private View footView;
	private LinearLayout bottom_layout;//无更多数据提示语
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectionlist);
		// The footer is inflated before init, so init can add it to the list and find its
		// bottom_layout.
		footView = LayoutInflater.from(this).inflate(R.layout.bottom_view, null);
		init();
	}
	
	/**
	 * 初始化
	 */
	private void init() {
		resource = getBaseContext().getResources();
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);
		top_view_title = (TextView)findViewById(R.id.top_view_title);
		top_view_title.setText("趣玩精选");
		xlistView = (XListView)findViewById(R.id.selection_listview);
		xlistView.setPullLoadEnable(true,false);
		xlistView.setPullRefreshEnable(true);
		xlistView.addFooterView(footView);
		xlistView.setRefreshTime();
		xlistView.setXListViewListener(this, 1);
		xlistView.setAdapter(null);
		bottom_layout = (LinearLayout)footView.findViewById(R.id.bottom_layout);
		model = new SelectionModel(this);
		model.addResponseListener(this);
		// Whatever the model already holds when it is built is shown at once, before the server
		// reply replaces it.
		if (model.selections.size() > 0) {
			setAdapter();
		}
		model.dataListServer();
	}
	
	@Override
	public void onRefresh(int id) {
		model.dataListServer();
	}

	@Override
	public void onLoadMore(int id) {
		// More is requested only when totalCount is known and items remain: 10 loaded of 25
		// fetches the next page. At 25 of 25, or with an empty totalCount, only the footer spinner
		// is stopped.
		if (!"".equals(model.totalCount)) {
			if (model.selections.size() < Integer.parseInt(model.totalCount)) {
				model.dataListMoreServer();
				return;
			}
		}
		xlistView.stopLoadMore();
	}
	
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		// Both indicators stop on every reply, failures included, so neither is left running.
		xlistView.stopRefresh();
		xlistView.stopLoadMore();
		if (model.responsePublic.res_code.equals("1") && url.endsWith(ProtocolConst.SELECTION)) {
			xlistView.setRefreshTime();
			setAdapter();
		} 
	}
	
	Resources resource;
	public void setAdapter() {
		String nodata = resource.getString(R.string.no_data);
		if(model.selections.size() == 0)
		{
			ToastView toast = new ToastView(SelectionActivity.this, nodata);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		// The no-more-data footer shows only when everything is loaded and there are more than
		// five items. 8 of 8 shows it; 5 of 5 or 8 of 20 hides it.
		if(model.selections.size() == Integer.valueOf(model.totalCount) && model.selections.size() > 5)
		{
			bottom_layout.setVisibility(View.VISIBLE);
		}else {
			bottom_layout.setVisibility(View.GONE);
		}
		// A single adapter is kept. Later replies swap its list and notify it.
		if(adapter == null)
		{
			adapter = new SelectionAdapter(SelectionActivity.this, model.selections);
			xlistView.setAdapter(adapter);
		}
		else
		{
			adapter.list = model.selections;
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
		default:
			break;
		}
	}
	
	/**
	 * 监听返回键
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back ends the screen with the same transition as the back arrow.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			return true;
		}
		// Other keys go to the default handling.
		return super.onKeyDown(keyCode, event);
	}
	
}
