/*
 * Lists user comments from UserMessageModel in an XListView that has load-more enabled and
 * pull-to-refresh disabled. init shows any comments the model already holds, then requests the
 * list. Each successful OnMessageResponse for the user-message URL builds or refreshes the adapter
 * through setAdapter. onLoadMore requests another page only while fewer comments are loaded than
 * model.totalResult; otherwise it stops the footer.
 */
package com.example.qwanapp.activity.message;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.adapter.UserMessageAdapter;
import com.example.qwanapp.model.UserMessageModel;
import com.example.qwanapp.pb.ProtocolConst;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;

import org.json.JSONException;
import org.json.JSONObject;

public class UserMessageActivity extends BaseActivity implements View.OnClickListener, BusinessResponse, XListView.IXListViewListener {

	private ImageView top_view_back;
	private TextView top_view_title;
	private XListView xlistView;
	private UserMessageModel model;
	private UserMessageAdapter adapter;
	Resources resource;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_usermessage);
		init();
	}

	private void init() {
		// Kept so setAdapter can read the no_data string for its toast.
		resource = getBaseContext().getResources();
		// 返回按钮
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);

		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_title.setText("用户评论");

		// 评论列表
		xlistView = (XListView) findViewById(R.id.usermessage_listview);
		xlistView.setPullLoadEnable(true, false);
		xlistView.setPullRefreshEnable(false);
		xlistView.setRefreshTime();
		xlistView.setXListViewListener(this, 1);
		xlistView.setAdapter(null);

		model = new UserMessageModel(this);
		model.addResponseListener(this);
		// Shows whatever the model already holds before the network request returns.
		if (model.uMessage_list.size() > 0) {
			setAdapter();
		}
		model.dataListServer();
	}

	private void setAdapter() {
		String nodata = resource.getString(R.string.no_data);
		// The empty-list toast does not end the method: the adapter is still created or refreshed,
		// so an empty result replaces rows shown earlier.
		if (model.uMessage_list.size() == 0) {
			ToastView toast = new ToastView(this, nodata);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		if (adapter == null) {
			adapter = new UserMessageAdapter(this, model.uMessage_list);
			xlistView.setAdapter(adapter);
		} else {
			adapter.list = model.uMessage_list;
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Left empty; pull-to-refresh is switched off in init.
	 */
	@Override
	public void onRefresh(int id) {

	}

	@Override
	public void onLoadMore(int id) {
		// Same paging rule as the notice list. Example: 10 loaded with totalResult "10" ends in
		// stopLoadMore, while "25" calls dataListMoreServer. A non-numeric total makes parseInt
		// throw.
		if (!"".equals(model.totalResult)) {
			if (model.uMessage_list.size() < Integer.parseInt(model.totalResult)) {
				model.dataListMoreServer();
				return;
			}
		}
		xlistView.stopLoadMore();
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// Both indicators are stopped before the result is checked, so a failed response still
		// ends a running load-more.
		xlistView.stopRefresh();
		xlistView.stopLoadMore();
		if (model.responsePublic.res_code.equals("1")) {
			if (url.endsWith(ProtocolConst.USERMESSAGE)) {
				xlistView.setRefreshTime();
				setAdapter();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			finish();
			// Closes with the push_left animation, the same as the back key below.
			UserMessageActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;

		default:
			break;
		}

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key mirrors the top back button; every other key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			UserMessageActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
