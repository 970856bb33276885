/*
 * One ListView and one adapter show two levels in turn, with level telling which is on screen. A
 * province tap requests that province's cities. OnMessageResponse then swaps the adapter to the
 * city or province list, depending on whether the reply contains cityList. Back from cities
 * returns to provinces without a new request; back from provinces closes the screen.
 */
package com.example.qwanapp.activity.edit;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.model.AddressModel;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.protocol.CITYLIST;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择家乡：先列省份，点省份再列该省的城市，点城市即返回。
 * PersonalDetailsActivity、PersonalDetailsBActivity 以请求码 666 打开；
 * 以结果码 2 带回 "cityCode"（城市 areaId）与 "curCity"（城市名）。
 */
public class HometownActivity extends BaseActivity implements View.OnClickListener, BusinessResponse {

	private ImageView top_view_back;
	private TextView top_view_title;
	private ListView hometown_listview;

	private AddressModel model;
	private AreaAdapter adapter;
	/** 当前列表：0 省份，1 城市 */
	private int level = 0;
	/**
	 * Saved on the province tap so the title can show it when the city reply arrives.
	 */
	private String provinceName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hometown);
		init();
	}

	private void init() {
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);
		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_title.setText("选择家乡");

		hometown_listview = (ListView) findViewById(R.id.hometown_listview);
		adapter = new AreaAdapter();
		hometown_listview.setAdapter(adapter);
		hometown_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// adapter.list is whichever level is on screen, so position indexes the list the
				// user sees.
				CITYLIST area = adapter.list.get(position);
				if (level == 0) {
					// 点省份：取该省的城市
					provinceName = area.name;
					// A first argument of "1" with the province's areaId asks for its cities. "0"
					// with an empty id, sent at startup, asks for provinces.
					model.getAreaList("1", area.areaId);
				} else {
					Intent intent = new Intent();
					intent.putExtra("cityCode", area.areaId);
					intent.putExtra("curCity", area.name);
					setResult(2, intent);
					finish();
					overridePendingTransition(R.anim.change_in, R.anim.change_out);
				}
			}
		});

		model = new AddressModel(this);
		model.addResponseListener(this);
		// This startup request fills the province list; until its reply arrives, the adapter's own
		// empty list shows nothing.
		model.getAreaList("0", "");
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		if (model.responsePublic.res_code.equals("1") && url.endsWith(ProtocolConst.GETAREA)) {
			// The reply's shape picks the level: a cityList key means cities, and its absence
			// means provinces.
			JSONArray cities = jo.optJSONArray("cityList");
			if (cities != null) {
				// 模型在回来的列表为空时保留旧数据，这里按这次的回答来
				if (cities.length() == 0) {
					model.cityList.clear();
				}
				level = 1;
				top_view_title.setText(provinceName);
				// The adapter shares the model's lists rather than copying them, so whatever the
				// model parsed is what gets shown.
				adapter.list = model.cityList;
			} else {
				level = 0;
				top_view_title.setText("选择家乡");
				adapter.list = model.provinceList;
			}
			adapter.notifyDataSetChanged();
			// Scrolls to the top so a new list does not open at the old scroll offset.
			hometown_listview.setSelection(0);
		}
	}

	/** 回到省份列表 */
	private void backToProvince() {
		level = 0;
		top_view_title.setText("选择家乡");
		// No request is needed, because the province list from the startup reply is still held by
		// the model.
		adapter.list = model.provinceList;
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			if (level == 1) {
				backToProvince();
			} else {
				finish();
				overridePendingTransition(R.anim.change_in, R.anim.change_out);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (level == 1) {
				backToProvince();
			} else {
				finish();
				overridePendingTransition(R.anim.change_in, R.anim.change_out);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 地区列表（行是 address_item，只用名字） */
	class AreaAdapter extends BaseAdapter {
		ArrayList<CITYLIST> list = new ArrayList<CITYLIST>();

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(HometownActivity.this).inflate(R.layout.address_item, null);
				// The mark is hidden once, when a row is created; recycled rows come only from
				// this adapter, so it stays hidden.
				convertView.findViewById(R.id.addressGou).setVisibility(View.GONE);
			}
			((TextView) convertView.findViewById(R.id.addressName)).setText(list.get(position).name);
			return convertView;
		}
	}
}
