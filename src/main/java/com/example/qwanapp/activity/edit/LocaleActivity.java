/*
 * Lets the user choose a service city from a grid that QuwanCityModel loads, and stores that
 * choice. The previous choice is read from the "servicelocale" preferences under "areaId" and
 * passed to LocaleAdapter, whose serviceCity field then tracks the current selection. Tapping next
 * saves that value, opens PersonalDetailsBActivity with it and finishes. Back only closes the
 * screen and saves nothing.
 */
package com.example.qwanapp.activity.edit;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.adapter.LocaleAdapter;
import com.example.qwanapp.model.QuwanCityModel;
import com.example.qwanapp.pb.MyGridView;
import com.example.qwanapp.pb.ProtocolConst;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;

import org.json.JSONException;
import org.json.JSONObject;

//服务地区
public class LocaleActivity extends BaseActivity implements View.OnClickListener, BusinessResponse {

    private ImageView top_view_back;
    private TextView top_view_title;

    private MyGridView locale_gridview;
    private TextView locale_next;

    private LocaleAdapter adapter;
    private QuwanCityModel model;

    /**
     * The "servicelocale" preferences; the editor is made once in init and committed only when
     * next is tapped.
     */
    private SharedPreferences shared;
    private SharedPreferences.Editor editor;

    /**
     * The areaId saved earlier, or an empty string if none was saved; it is used only to seed the
     * adapter's selection.
     */
    private String serviceCity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locale);
        init();
    }

    private void init() {
        shared = getSharedPreferences("servicelocale", Activity.MODE_PRIVATE);
        editor = shared.edit();
        serviceCity = shared.getString("areaId", "");
        top_view_back = (ImageView) findViewById(R.id.top_view_back);
        top_view_back.setOnClickListener(this);
        top_view_title = (TextView) findViewById(R.id.top_view_title);
        top_view_title.setText("服务地区");

        locale_gridview = (MyGridView) findViewById(R.id.locale_gridview);
        locale_next = (TextView) findViewById(R.id.locale_next);
        locale_next.setOnClickListener(this);
        model = new QuwanCityModel(this);
        model.addResponseListener(this);
        // Cities already held by the model are shown at once, and the request that follows
        // refreshes them.
        if (model.quwancity.cityList.size()!=0){
            setAdapter();
        }
        model.cityListServer();
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        // The grid is rebound only for a successful QUWANCITY response.
        if (model.responsePublic.res_code.equals("1")) {
            if (url.endsWith(ProtocolConst.QUWANCITY)) {
                setAdapter();
            }
        }
    }

    /**
     * The adapter is created once with the saved city. Later calls only replace cityList, so the
     * user's current selection in the adapter survives a refresh.
     */
    private void setAdapter(){
        if (adapter == null) {
            adapter = new LocaleAdapter(this, model.quwancity.cityList,serviceCity);
            locale_gridview.setAdapter(adapter);
        }else{
            adapter.cityList = model.quwancity.cityList;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_view_back:
                finish();
                overridePendingTransition(R.anim.change_in,
                        R.anim.change_out);
                break;
            case R.id.locale_next:
                // The adapter is null until the city list has arrived, and an empty serviceCity
                // means no city is selected; either case blocks leaving.
                if (adapter == null || TextUtils.isEmpty(adapter.serviceCity)){
                    ToastView toast = new ToastView(this, "请选择服务城市");
                    toast.setGravity(Gravity.CENTER_HORIZONTAL
                            | Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                    return;
                }
                editor.putString("areaId",adapter.serviceCity);
                // commit writes synchronously, so the choice is stored before the next screen
                // starts.
                editor.commit();
                Intent intent = new Intent(LocaleActivity.this,PersonalDetailsBActivity.class);
                // The "from" extra names LocaleActivity as the caller, and "areaId" carries the
                // same value that was just saved.
                intent.putExtra("from","LocaleActivity");
                intent.putExtra("areaId",adapter.serviceCity);
                startActivity(intent);
                overridePendingTransition(R.anim.change_in,
                        R.anim.change_out);
                finish();
                break;
        }
    }

    //按键响应
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key does the same as the top back button: it finishes without saving and
        // consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.change_in,
                    R.anim.change_out);
                    return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
