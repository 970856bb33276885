/*
 * Locates the device once with the Baidu location client and stores the coordinates in the
 * quwanCity preferences. It then fills three distance-ordered lists (scenic spots, businesses,
 * locals) that share one XListView. onCreate wires the views and the three models and starts the
 * client. onReceiveLocation stops the client, builds one adapter per tab over the models' lists
 * and sends the first request for every tab. Replies only notify the matching adapter, and
 * updateLoadMore decides from the visible tab's item count and total whether paging is allowed.
 */
package com.example.qwanapp.activity.map;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.example.qwanapp.R;
import com.example.qwanapp.adapter.MapBusinessAdapter;
import com.example.qwanapp.adapter.MapLocalAdapter;
import com.example.qwanapp.adapter.MapScenicAdapter;
import com.example.qwanapp.model.BusinessModel;
import com.example.qwanapp.model.IndigeneModel;
import com.example.qwanapp.model.ScenicSpotModel;
import com.example.qwanapp.pb.ProtocolConst;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地图：定位后按当前位置列出附近的景点、美食商户和当地人（按距离），三个标签切换。
 */
public class MapActivity extends BaseActivity implements View.OnClickListener, BusinessResponse, XListView.IXListViewListener {

	private TextView top_view_title, map_location;
	private ImageView top_view_back;
	/**
	 * Indexed by tab: 0 scenic, 1 business, 2 local, matching the ids handled in onClick.
	 */
	private TextView[] tabs = new TextView[3];
	private XListView mlistView;
	/**
	 * Every entry stays null until the first location fix, so selectTab and OnMessageResponse must
	 * allow null entries.
	 */
	private BaseAdapter[] adapters = new BaseAdapter[3];
	/**
	 * Current tab index; selectTab, updateLoadMore and onLoadMore all branch on it.
	 */
	private int tab = 0;
	private ScenicSpotModel scenicModel;
	private BusinessModel businessModel;
	private IndigeneModel indigeneModel;
	private LocationClient mLocationClient;
	private BDLocationListener mBDLocationListener;
	private SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_title.setText("地图");
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);
		map_location = (TextView) findViewById(R.id.map_location);
		tabs[0] = (TextView) findViewById(R.id.map_tab_scenic);
		tabs[1] = (TextView) findViewById(R.id.map_tab_business);
		tabs[2] = (TextView) findViewById(R.id.map_tab_local);
		for (TextView t : tabs) {
			t.setOnClickListener(this);
		}
		mlistView = (XListView) findViewById(R.id.map_listview);
		// Both pull gestures start off; updateLoadMore switches paging on once a total is known.
		mlistView.setPullRefreshEnable(false);
		mlistView.setPullLoadEnable(false, false);
		mlistView.setXListViewListener(this, 1);
		editor = getSharedPreferences("quwanCity", MODE_PRIVATE).edit();

		scenicModel = new ScenicSpotModel(this);
		scenicModel.addResponseListener(this);
		businessModel = new BusinessModel(this);
		businessModel.addResponseListener(this);
		indigeneModel = new IndigeneModel(this);
		indigeneModel.addResponseListener(this);

		mLocationClient = new LocationClient(getApplicationContext());
		mBDLocationListener = new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// Ignores empty results and any callback that arrives after the client was
				// stopped, so only one fix runs the loading below.
				if (location == null || !mLocationClient.isStarted()) {
					return;
				}
				// Stopped before anything else so that a later fix cannot rebuild the adapters and
				// send the requests again.
				mLocationClient.stop();
				// 坐标存入 quwanCity，列表请求和适配器的距离都从这里读
				editor.putString("latitude", location.getLatitude() + "");
				editor.putString("longitude", location.getLongitude() + "");
				editor.commit();
				map_location.setText(TextUtils.isEmpty(location.getAddrStr()) ? "定位失败" : "当前位置：" + location.getAddrStr());
				// The adapters are built over the lists the models hold at this moment, and
				// OnMessageResponse only notifies them rather than rebuilding them.
				adapters[0] = new MapScenicAdapter(MapActivity.this, scenicModel.scenics);
				adapters[1] = new MapBusinessAdapter(MapActivity.this, businessModel.businesses, true);
				adapters[2] = new MapLocalAdapter(MapActivity.this, indigeneModel.localList);
				// Re-applies the current tab now that its adapter exists; tab may no longer be 0
				// if a tab was tapped before the fix.
				selectTab(tab);
				// All three lists are requested at once, so switching tabs later sends no new
				// request.
				scenicModel.getMapScenicList();
				businessModel.getMapBusinessList();
				indigeneModel.dataListServer("", "distance");
			}
		};
		mLocationClient.registerLocationListener(mBDLocationListener);
		LocationClientOption option = new LocationClientOption();
		// bd09ll asks for Baidu's latitude/longitude coordinate system; the address is needed for
		// the map_location label.
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	/**
	 * Records the tab, highlights its label and shows its adapter; before the first fix the
	 * adapter is null and only the colours change.
	 */
	private void selectTab(int index) {
		tab = index;
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setTextColor(Color.parseColor(i == tab ? "#F0453A" : "#333333"));
		}
		if (adapters[tab] != null) {
			mlistView.setAdapter(adapters[tab]);
			updateLoadMore();
		}
	}

	/** 当前标签还有未加载的条目时才允许加载更多 **/
	private void updateLoadMore() {
		// Example: a total of "25" with 20 items loaded enables load-more; with 25 loaded, or with
		// an empty total before any reply, it is disabled.
		String total = tab == 0 ? scenicModel.totalCount : tab == 1 ? businessModel.totalCount : indigeneModel.totalCount;
		int size = tab == 0 ? scenicModel.scenics.size() : tab == 1 ? businessModel.businesses.size() : indigeneModel.localList.size();
		mlistView.setPullLoadEnable(!TextUtils.isEmpty(total) && size < Integer.parseInt(total), false);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// Stops the footer spinner for any reply, including a reply for a tab that is not showing.
		mlistView.stopLoadMore();
		if (url.endsWith(ProtocolConst.MAPSCENIC) && adapters[0] != null) {
			adapters[0].notifyDataSetChanged();
		} else if (url.endsWith(ProtocolConst.MAPBUSINESS) && adapters[1] != null) {
			adapters[1].notifyDataSetChanged();
		} else if (url.endsWith(ProtocolConst.LOCALLIST) && adapters[2] != null) {
			adapters[2].notifyDataSetChanged();
		}
		// Recomputed for the visible tab, whichever list the reply was for.
		updateLoadMore();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.map_tab_scenic:
			selectTab(0);
			break;
		case R.id.map_tab_business:
			selectTab(1);
			break;
		case R.id.map_tab_local:
			selectTab(2);
			break;
		}
	}

	@Override
	public void onRefresh(int id) {
		// 下拉刷新已关闭（setPullRefreshEnable(false)），不会回调
	}

	@Override
	public void onLoadMore(int id) {
		// Only the visible tab pages; the other tabs keep whatever they have already loaded.
		if (tab == 0) {
			scenicModel.getMapScenicMoreList();
		} else if (tab == 1) {
			businessModel.getMapBusinessMoreList();
		} else {
			indigeneModel.dataListMoreServer("", "distance");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the listener is detached here; the client itself is stopped inside the callback.
		mLocationClient.unRegisterLocationListener(mBDLocationListener);
	}
}
