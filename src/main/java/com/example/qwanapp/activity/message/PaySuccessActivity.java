/*
 * Shows the payment-success screen for an order. It reads order and party details from the
 * launching Intent and shows the order number in a list header. On first creation it sends two
 * chat text messages through the Hyphenate client to the account in localId. It then asks
 * ScenicSpotModel for a list, and OnMessageResponse fills the XListView through setAdapter once
 * the model reports success for the scenic-spot request. The header's two buttons open a chat
 * with, or the profile page of, localId; back by button or key finishes with a slide animation.
 */
package com.example.qwanapp.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.activity.local.AboutMeActivity;
import com.example.qwanapp.adapter.ScenicSpotAdapter;
import com.example.qwanapp.model.ScenicSpotModel;
import com.example.qwanapp.pb.ProtocolConst;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class PaySuccessActivity extends BaseActivity implements View.OnClickListener, BusinessResponse, XListView.IXListViewListener {

	private ImageView top_view_back;
	private TextView top_view_title;
	private XListView mlistView;
	private ScenicSpotAdapter scenicSpotAdapter;
	public ScenicSpotModel model;
	private View headView;
	private String orderNo;
	private TextView order, liaotian, dongtai;
	private String localNickname, localIcon, localId, orderId, content, userId, userIcon, userNickname;
	private String serviceType;
	/**
	 * True only when there is no saved state; init reads it once to decide whether the two chat
	 * messages are sent.
	 */
	private boolean firstCreate;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paysuccess);
		// Inflated without a parent so init can attach it to the list as a header before any
		// adapter is set.
		headView = LayoutInflater.from(this).inflate(R.layout.activity_paysuccess_head, null);
		firstCreate = savedInstanceState == null;
		init();
	}

	private void init() {
		// 接收数据
		Intent intent = getIntent();
		// Each extra is null when the caller omits it; a null orderNo then shows as "订单编号:null" in
		// the header, because Java string concatenation turns null into "null".
		orderId = intent.getStringExtra("orderId");
		orderNo = intent.getStringExtra("orderNo");
		localId = intent.getStringExtra("localId");
		localIcon = intent.getStringExtra("localIcon");
		localNickname = intent.getStringExtra("localNickname");
		content = intent.getStringExtra("content");
		userId = intent.getStringExtra("userId");
		userIcon = intent.getStringExtra("userIcon");
		userNickname = intent.getStringExtra("userNickname");
		serviceType = intent.getStringExtra("serviceType");
		// 标题
		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_title.setText("支付成功");

		// 返回按钮
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);
		// listView
		mlistView = (XListView) findViewById(R.id.paysuccess_listview);
		mlistView.addHeaderView(headView);
		mlistView.setPullLoadEnable(false, false);
		mlistView.setPullRefreshEnable(false);
		mlistView.setRefreshTime();
		mlistView.setXListViewListener(this, 1);
		// With a null adapter the list shows only the header until the scenic-spot response
		// arrives.
		mlistView.setAdapter(null);

		order = (TextView) headView.findViewById(R.id.paysuccess_order);
		order.setText("订单编号:" + orderNo);
		liaotian = (TextView) headView.findViewById(R.id.paysuccess_liaotian);
		dongtai = (TextView) headView.findViewById(R.id.paysuccess_dongtai);
		liaotian.setOnClickListener(this);
		dongtai.setOnClickListener(this);
		// Sent only on the first creation, so recreating the activity does not send the messages again.
		if (firstCreate) {
			// First message: the plain content text to localId, carrying the sender's avatar and
			// nickname (userIcon, userNickname) as attributes.
			EMMessage message = EMMessage.createTxtSendMessage(content, localId);
			message.setAttribute("headimgurl", userIcon);
			message.setAttribute("nickname", userNickname);
			EMClient.getInstance().chatManager().sendMessage(message);
			// 环信消息（给对方发订单消息）
			message = EMMessage.createTxtSendMessage(content, localId);
			message.setAttribute("records", true);
			message.setAttribute("RECORDS", "records");
			message.setAttribute("fptext", "对方向您预约了一个旅行订单，请及时回复。");
			message.setAttribute("headimgurl", userIcon);
			message.setAttribute("nickname", userNickname);
			message.setAttribute("orderId", orderId);
			message.setAttribute("serviceType", serviceType);
			EMClient.getInstance().chatManager().sendMessage(message);
		}

		model = new ScenicSpotModel(this);
		model.addResponseListener(this);
		// All three arguments are empty strings; the result comes back asynchronously through
		// OnMessageResponse.
		model.scenicSpotListServer("", "", "");
	}

	/**
	 * Left empty; pull-to-refresh and load-more are both switched off in init.
	 */
	@Override
	public void onRefresh(int id) {

	}

	@Override
	public void onLoadMore(int id) {

	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// Both indicators are stopped before the result is checked, so a failed response still
		// ends any running animation.
		mlistView.stopRefresh();
		mlistView.stopLoadMore();
		// Only res_code "1" updates the list; any other code leaves it as it was.
		if (model.responsePublic.res_code.equals("1")) {
			if (url.endsWith(ProtocolConst.SCENICSPOT)) {
				mlistView.setRefreshTime();
				setAdapter();
			}
		}
	}

	/**
	 * The first call creates the adapter; later calls swap in the model's current list reference
	 * and notify, so the list view keeps its adapter.
	 */
	public void setAdapter() {
		if (scenicSpotAdapter == null) {
			scenicSpotAdapter = new ScenicSpotAdapter(this, model.scenicspots);
			mlistView.setAdapter(scenicSpotAdapter);
		} else {
			scenicSpotAdapter.list = model.scenicspots;
			scenicSpotAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			finish();
			this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.paysuccess_liaotian:
			// 跟对方聊天
			Intent intent = new Intent(this, ChatActivity.class);
			// The chat is opened for localId, using localIcon and localNickname for its display.
			intent.putExtra("userId", localId);
			intent.putExtra("headimgurl", localIcon);
			intent.putExtra("nickname", localNickname);
			startActivity(intent);
			PaySuccessActivity.this.overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.paysuccess_dongtai:
			// 查看对方动态
			Intent dtintent = new Intent(this, AboutMeActivity.class);
			dtintent.putExtra("localId", localId);
			startActivity(dtintent);
			PaySuccessActivity.this.overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		default:
			break;
		}

	}

	/**
	 * The back key mirrors the top back button, so both close with the push_left animation; every
	 * other key goes to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			PaySuccessActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
