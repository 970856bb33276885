/*
 * Shows a place's name and its coordinates from the intent, then runs a single Baidu location fix
 * for the device. The location listener stops the client on its first callback and shows the
 * current address. It also shows the straight-line distance to the place in kilometres, computed
 * by distance(). Any click on a registered view, which here is only the back arrow, closes the
 * screen.
 */
package com.example.qwanapp.activity.scenicspot;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.example.qwanapp.R;
import com.braneza.BeeFramework.activity.BaseActivity;

import java.text.DecimalFormat;

/**
 * 景点/商户位置：标题为地点名（"title"），显示其坐标（"latitude"、"longitude"），
 * 定位后显示当前位置和两地的直线距离。
 */
public class ScenicSpotMapActivity extends BaseActivity implements View.OnClickListener {

	private TextView top_view_title, ssmap_target, ssmap_mine, ssmap_distance;
	private ImageView top_view_back;
	private LocationClient mLocationClient;
	private BDLocationListener mBDLocationListener;
	/**
	 * Target coordinates, parsed once in onCreate and used by distance() as the fixed end point.
	 */
	private double latitude, longitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scenicspot_map);
		String title = getIntent().getStringExtra("title");
		// 调用方已检查两个坐标都不为空
		latitude = Double.parseDouble(getIntent().getStringExtra("latitude"));
		longitude = Double.parseDouble(getIntent().getStringExtra("longitude"));
		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_title.setText(title);
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);
		ssmap_target = (TextView) findViewById(R.id.ssmap_target);
		ssmap_target.setText(title + "\n纬度 " + latitude + "，经度 " + longitude);
		ssmap_mine = (TextView) findViewById(R.id.ssmap_mine);
		ssmap_distance = (TextView) findViewById(R.id.ssmap_distance);

		mLocationClient = new LocationClient(getApplicationContext());
		mBDLocationListener = new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// Stopping on the first callback makes this a one-shot fix.
				mLocationClient.stop();
				// A missing location, or a latitude equal to Double.MIN_VALUE, is treated as a
				// failed fix, and no distance is shown.
				if (location == null || location.getLatitude() == Double.MIN_VALUE) {
					ssmap_mine.setText("定位失败");
					return;
				}
				ssmap_mine.setText("当前位置：" + location.getAddrStr());
				// distance() returns metres. Dividing by 1000 and formatting with two decimals
				// turns 12345.6 m into "12.35".
				ssmap_distance.setText("距您约 " + new DecimalFormat("###0.00").format(distance(location.getLatitude(), location.getLongitude()) / 1000) + "km");
			}
		};
		mLocationClient.registerLocationListener(mBDLocationListener);
		LocationClientOption option = new LocationClientOption();
		// Requests bd09ll coordinates and the street address, which getAddrStr() then supplies in
		// the callback.
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	/** 当前位置到本地点的球面距离（米） **/
	private double distance(double lat, double lng) {
		double dLat = Math.toRadians(latitude - lat);
		double dLng = Math.toRadians(longitude - lng);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	@Override
	public void onClick(View v) {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the listener so the client no longer calls back into this activity's views after
		// it closes.
		mLocationClient.unRegisterLocationListener(mBDLocationListener);
	}
}
