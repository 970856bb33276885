/*
 * Shows the device's current city through the Baidu location SDK and remembers it in the "city"
 * shared preferences under "location_city". onCreate runs init, which shows the saved city,
 * initializes the map SDK and requests location and phone-state permissions. Only the no-argument
 * onGranted callback then runs inits, which creates the LocationClient and registers the SDK
 * broadcast receiver. onResume and onPause start and stop the client when it exists. Each fix
 * delivered to MyLocationListenner updates the label and the preference and may replace the static
 * lastLocation, whose city a tap on the label reapplies.
 */
package com.example.qwanapp.activity.other;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.example.qwanapp.R;
import com.example.qwanapp.core.PermissionListener;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationActivity extends BaseActivity implements View.OnClickListener, BusinessResponse {
    /**
     * Set to the newest instance in init; the SDK receiver uses it as the Context for its Toast.
     */
    public static LocationActivity instance = null;

    private static final int BAIDU_READ_PHONE_STATE =100;


    private ImageView top_view_back;
    private TextView top_view_title;
    private TextView location_city;//定位城市
    private TextView remen_city;//热门城市

    LocationClient mLocClient;
    public MyLocationListenner myListener = new MyLocationListenner();
    private SharedPreferences.Editor editor;
    private SharedPreferences shared;

    /**
     * Static, so every instance shares it; onPause clears it, so it only holds a fix received
     * since the last resume.
     */
    static BDLocation lastLocation = null;//上一次定位到的位置

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        init();

    }

    private void init() {
        shared = getSharedPreferences("city",MODE_PRIVATE);
        editor = shared.edit();
        // Defaults to "定位中" when nothing is saved yet, so a first launch shows that text until a
        // fix arrives.
        String thisCity = shared.getString("location_city", "定位中");

        instance = this;

        // The SDK is initialized with the application context before inits can create the location
        // client.
        SDKInitializer.initialize(getApplicationContext());

        top_view_back = (ImageView) findViewById(R.id.top_view_back);
        top_view_back.setOnClickListener(this);

        top_view_title = (TextView) findViewById(R.id.top_view_title);
        top_view_title.setText("趣玩城市");

        location_city = (TextView) findViewById(R.id.location_city);

        remen_city = (TextView) findViewById(R.id.remen_city);

        // A saved value of "城市" is shown as "定位中"; any other saved value, including the default,
        // is shown as it is.
        if("城市".equals(thisCity)){
            location_city.setText("定位中");
        }else{
            location_city.setText(thisCity);

        }


        //获取定位权限并初始化百度地图参数
        requestPermission();


    }

    /**
     * Called only from the no-argument onGranted callback, so the client and the receiver exist
     * only after that callback has run.
     */
    private void inits() {
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();

        option.setOpenGps(true);// 打开gps
        option.setCoorType("gcj02"); // 设置坐标类型
        // Asks for a new fix every 30000 ms, so the listener keeps firing about every 30 s while
        // the client runs.
        option.setScanSpan(30000);
        option.setAddrType("all");
        // Address data is requested because the listener reads getCity and getAddrStr from each
        // fix.
        option.setIsNeedAddress(true);
        mLocClient.setLocOption(option);

        //接收 SDK 的 key 验证失败和网络错误广播
        IntentFilter iFilter = new IntentFilter();
        // The receiver compares these exact action strings to decide what to show.
        iFilter.addAction("permission check error");
        iFilter.addAction("network error");
        mBaiduReceiver = new BaiduSDKReceiver();
        registerReceiver(mBaiduReceiver, iFilter);

    }

    @Override
    protected void onPause() {
        // mLocClient stays null until permission is granted, hence the null checks here and in
        // onResume and onDestroy.
        if (mLocClient != null) {
            mLocClient.stop();
        }
        super.onPause();

        // After a pause lastLocation is null, so a tap on the city label does nothing until the
        // next fix arrives.
        lastLocation = null;
    }

    @Override
    protected void onResume() {
        if (mLocClient != null) {
            mLocClient.start();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (mLocClient != null) {
            mLocClient.stop();
        }
        // The receiver is only registered by inits, so it is unregistered only if it was created.
        if (mBaiduReceiver != null)
            unregisterReceiver(mBaiduReceiver);

        super.onDestroy();
    }

    public class MyLocationListenner implements BDLocationListener {
        public void onReceiveLocation(BDLocation location) {
            if (location == null)
                return;

            Log.d("map", "On location change received:" + location);
            Log.d("map", "addr:" + location.getAddrStr());
            // Each fix overwrites the label and the saved city, even when the coordinates haven't
            // changed.
            location_city.setText(location.getCity());
            editor.putString("location_city", location.getCity());
            // commit writes synchronously, so the next launch reads this city in init.
            editor.commit();


            // Coordinates are compared exactly. For a fix at the same latitude and longitude as
            // the last one, the branch only logs and the older lastLocation object is kept. Any
            // other fix replaces it.
            if (lastLocation != null
                    && lastLocation.getLatitude() == location.getLatitude()
                    && lastLocation.getLongitude() == location
                    .getLongitude()) {
                Log.d("map", "same location, skip refresh");
            } else {
                lastLocation = location;
            }

        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }


    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_view_back:
                finish();
                overridePendingTransition(R.anim.change_in, R.anim.change_out);
                break;
            case R.id.location_city:
                // Restores the label from the last fix; with no fix since the last resume the tap
                // changes nothing.
                if (lastLocation != null) {
                    location_city.setText(lastLocation.getCity());
                }
                break;
            default:
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.change_in, R.anim.change_out);
            return true;
        }

        // Other keys go to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    private BaiduSDKReceiver mBaiduReceiver = null;

    public class BaiduSDKReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("permission check error")) {
                // key 验证失败时不提示
            } else if (action.equals("network error")) {
                // The network error text comes from the app's string resources and is shown as a
                // short Toast.
                String net = LocationActivity.this.getResources().getString(R.string.Network_error);
                Toast.makeText(LocationActivity.instance, net, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 请求权限
     */
    private void requestPermission(){
        // Requests coarse and fine location plus phone state together. Only the no-argument
        // onGranted builds the location client and makes the label tappable. The list-taking
        // onGranted variant and onDenied both leave the client uncreated, remove the label's click
        // listener and show "未知".
        requestRunTimePermission(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE}, new PermissionListener() {
            @Override
            public void onGranted() {
                inits();
                location_city.setOnClickListener(LocationActivity.this);
                location_city.setText("定位中");
            }

            @Override
            public void onGranted(List<String> grantedPermission) {
                location_city.setOnClickListener(null);
                location_city.setText("未知");
            }

            @Override
            public void onDenied(List<String> deniedPermission) {
                location_city.setOnClickListener(null);
                location_city.setText("未知");
            }
        });
    }
}
