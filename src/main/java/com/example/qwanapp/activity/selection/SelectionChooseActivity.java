/*
 * Shows the list from PublishSelectionModel with load-more but no pull-to-refresh, and a top-right
 * button that opens AboutSelectionActivity. The first page is requested in onResume, so the list
 * is reloaded each time the screen returns to view. Later pages come through onLoadMore while
 * fewer items than totalCount are loaded. A successful reply goes through setData, which toggles
 * an empty placeholder and the no-more footer and redraws the list.
 */
package com.example.qwanapp.activity.selection;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.adapter.SelectionChooseAdapter;
import com.example.qwanapp.model.PublishSelectionModel;
import com.example.qwanapp.pb.ProtocolConst;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectionChooseActivity extends BaseActivity implements View.OnClickListener, BusinessResponse, XListView.IXListViewListener {

	private TextView top_view_title;
	private ImageView top_view_back;
	private TextView top_view_true;
	private LinearLayout not_layout;
	private XListView xlistView;
	private PublishSelectionModel model;
	private SelectionChooseAdapter adapter;
	private View footView;
	private LinearLayout bottom_layout;//无更多数据提示语
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selection_choose);
		footView = LayoutInflater.from(this).inflate(R.layout.bottom_view, null);
		init();
	}
	
	private void init() {
		top_view_title = (TextView)findViewById(R.id.top_view_title);
		top_view_title.setText("趣玩精选");
		top_view_true = (TextView) findViewById(R.id.top_view_true);
		top_view_true.setText("说明");
		top_view_true.setOnClickListener(this);
		top_view_true.setVisibility(View.VISIBLE);
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);
		not_layout = (LinearLayout)findViewById(R.id.selection_choose_not_layout);
		xlistView = (XListView)findViewById(R.id.selection_choose_listview);
		xlistView.setPullLoadEnable(true,false);
		// Pull-to-refresh is off; the list is reloaded in onResume instead.
		xlistView.setPullRefreshEnable(false);
		xlistView.addFooterView(footView);
		xlistView.setRefreshTime();
		xlistView.setXListViewListener(this, 1);
		xlistView.setAdapter(null);
		bottom_layout = (LinearLayout)footView.findViewById(R.id.bottom_layout);
		   
		model = new PublishSelectionModel(this);
		model.addResponseListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The request runs on every resume, not only the first, so the list reflects changes made
		// on screens opened from here.
		model.chooseSelection();
	}
	
	@Override
	public void onRefresh(int id) {
		model.chooseSelection();
	}

	@Override
	public void onLoadMore(int id) {
		// More is requested only when totalCount is known and items remain: 10 of 25 loads more.
		// When everything is loaded, or totalCount is empty, only the footer spinner is stopped.
		if (!"".equals(model.totalCount)) {
			if (model.selections.size() < Integer.parseInt(model.totalCount)) {
				model.chooseSelectionMore();
				return;
			}
		}
		xlistView.stopLoadMore();
	}
	
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		// Only the load-more indicator is stopped, because refresh is disabled. A failed reply
		// leaves the list as it was.
		xlistView.stopLoadMore();
		if (model.responsePublic.res_code.equals("1") && url.endsWith(ProtocolConst.SELECTIONCHOOSE)) {
			setData();
		} 
	}

	private void setData(){
		// The footer needs every item loaded and more than five of them: 6 of 6 shows it, while 6
		// of 9 or 4 of 4 hides it.
		if(model.selections.size() == Integer.valueOf(model.totalCount) && model.selections.size() > 5)
		{
			bottom_layout.setVisibility(View.VISIBLE);
		}else {
			bottom_layout.setVisibility(View.GONE);
		}
		// On an empty result the placeholder is shown and any existing adapter is refreshed with
		// the empty list.
		if (model.selections.size() == 0) {
			not_layout.setVisibility(View.VISIBLE);
			if (adapter != null) {
				adapter.selections = model.selections;
				adapter.notifyDataSetChanged();
			}
		} else {
			not_layout.setVisibility(View.GONE);
			// A single adapter is created on the first non-empty reply. Later replies swap its
			// list and notify it.
			if(adapter == null)
			{
				adapter = new SelectionChooseAdapter(SelectionChooseActivity.this, model.selections);
				xlistView.setAdapter(adapter);
			}
			else
			{
				adapter.selections = model.selections;
				adapter.notifyDataSetChanged();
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
		// The top-right button opens AboutSelectionActivity with the same transition used
		// elsewhere on this screen.
		case R.id.top_view_true:
			Intent intent = new Intent(this,AboutSelectionActivity.class);
			startActivity(intent);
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
		// Back has its effect here; other keys go to the default handling.
		return super.onKeyDown(keyCode, event);
	}

}
