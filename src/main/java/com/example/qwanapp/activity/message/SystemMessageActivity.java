/*
 * Lists system notices from NotifyModel in an XListView that has load-more enabled and
 * pull-to-refresh disabled. init shows any notices the model already holds, then requests data.
 * Each successful OnMessageResponse for the notify URL builds or refreshes the adapter. onLoadMore
 * asks for the next page only while fewer notices are loaded than model.totalResult; otherwise it
 * stops the footer itself.
 */
package com.example.qwanapp.activity.message;

import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.adapter.NotifyAdapter;
import com.example.qwanapp.model.NotifyModel;
import com.example.qwanapp.pb.ProtocolConst;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemMessageActivity extends BaseActivity implements View.OnClickListener, BusinessResponse, XListView.IXListViewListener {

	private ImageView top_view_back;
	private TextView top_view_title;
	private XListView xlistView;
	private NotifyModel model;
	private NotifyAdapter adapter;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.activity_systemmessage);
        init();
    }
	
	private void init() {
		// 返回按钮
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);

		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_title.setText("系统通知");

		// 通知列表
		xlistView = (XListView) findViewById(R.id.sysmessage_listview);
		xlistView.setPullLoadEnable(true, false);
		xlistView.setPullRefreshEnable(false);
		xlistView.setRefreshTime();
		xlistView.setXListViewListener(this, 1);
		xlistView.setAdapter(null);

		model = new NotifyModel(this);
		model.addResponseListener(this);
		// Shows whatever the model already holds before the network request returns.
		if (model.notifies.size() > 0) {
			setAdapter();
		}
		model.dataServer();
	}

	@Override
	public void onRefresh(int id) {
		model.dataServer();
	}

	@Override
	public void onLoadMore(int id) {
		// An empty totalResult means no total is known, so no page is requested. Example: 20
		// loaded with "35" gives a dataMoreServer call, while 35 loaded with "35" ends in
		// stopLoadMore. A non-numeric total makes parseInt throw NumberFormatException.
		if (!"".equals(model.totalResult)) {
			if (model.notifies.size() < Integer.parseInt(model.totalResult)) {
				model.dataMoreServer();
				return;
			}
		}
		// Reached when no further page is requested; without this the footer would keep showing
		// its loading state.
		xlistView.stopLoadMore();
	}

	private void setAdapter() {
		// An empty list only shows a "暂无数据" toast and leaves any existing adapter and its rows
		// untouched.
		if (model.notifies.size() == 0) {
			ToastView toast = new ToastView(this, "暂无数据");
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else if (adapter == null) {
			adapter = new NotifyAdapter(this, model.notifies);
			xlistView.setAdapter(adapter);
		} else {
			// Points the adapter at the model's current list before notifying, in case the model
			// replaced the list object.
			adapter.notifies = model.notifies;
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		xlistView.stopRefresh();
		xlistView.stopLoadMore();
		if (model.responsePublic.res_code.equals("1")) {
			if (url.endsWith(ProtocolConst.NOTIFY)) {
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
			// Closes with the change animation, the same as the back key below.
			SystemMessageActivity.this.overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;

		default:
			break;
		}
		
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            SystemMessageActivity.this.overridePendingTransition(R.anim.change_in, R.anim.change_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
