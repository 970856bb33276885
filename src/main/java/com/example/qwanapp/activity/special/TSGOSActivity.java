/*
 * Lists the user's local experience services through a PublishTeseModel. This activity registers
 * as the model's response listener. onResume asks the model for the list every time the screen
 * comes to the front, and OnMessageResponse routes successful replies by URL suffix. A list reply
 * is shown through setData, and a DELHIDE reply starts a new list fetch. Pull-to-refresh and
 * load-more are switched off, and their callbacks are empty. The top bar's right button opens
 * MinePublishTeseActivity to publish a new service.
 */
package com.example.qwanapp.activity.special;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.adapter.TsGosAdapter;
import com.example.qwanapp.model.PublishTeseModel;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.protocol.SYSTEMSERVICE;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 当地体验服务列表
 */
public class TSGOSActivity extends BaseActivity implements View.OnClickListener,BusinessResponse,XListView.IXListViewListener {

    private TextView top_view_title;
    private TextView top_view_true;
    private ImageView top_view_back;
    private LinearLayout not_layout;

    private XListView xlistView;

    private TsGosAdapter adapter;
    private PublishTeseModel model;

    public ArrayList<SYSTEMSERVICE> serviceContentList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tsgos);
        init();
    }

    private void init(){
        top_view_title = (TextView)findViewById(R.id.top_view_title);
        top_view_title.setText("当地体验");
        top_view_true = (TextView)findViewById(R.id.top_view_true);
        top_view_true.setText("发布服务");
        top_view_true.setOnClickListener(this);
        top_view_true.setVisibility(View.VISIBLE);
        top_view_back = (ImageView)findViewById(R.id.top_view_back);
        top_view_back.setOnClickListener(this);
        not_layout = (LinearLayout)findViewById(R.id.tsgos_not_layout);

        xlistView = (XListView)findViewById(R.id.tsgos_listview);
        // Paging and refresh are disabled. The list has no adapter until the first non-empty
        // result arrives.
        xlistView.setPullLoadEnable(false, false);
        xlistView.setPullRefreshEnable(false);
        xlistView.setRefreshTime();
        xlistView.setXListViewListener(this,1);
        xlistView.setAdapter(null);

        model = new PublishTeseModel(this);
        // Without this registration, the model's replies would never reach OnMessageResponse.
        model.addResponseListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here instead of in onCreate reloads the list whenever the user returns, for
        // example from the publish screen.
        model.dataListServer();
    }

    @Override
    public void onRefresh(int id) {

    }

    @Override
    public void onLoadMore(int id) {

    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        // Only res_code "1" is handled. Any other code leaves the current list and placeholder as
        // they were.
        if ( model.responsePublic.res_code.equals("1")){
            if (url.endsWith(ProtocolConst.MINETESELIST)){
                setData();
            }
            if (url.endsWith(ProtocolConst.DELHIDE)){
                // The reloaded list comes back as a MINETESELIST response and goes through
                // setData.
                model.dataListServer();
            }
        }
    }
    private void setData(){

        // An empty list shows the placeholder; an adapter created earlier is given the empty list
        // so no old rows stay under it.
        if (model.tesedetails.size() == 0) {
            not_layout.setVisibility(View.VISIBLE);
            if (adapter != null) {
                adapter.tesedetails = model.tesedetails;
                adapter.notifyDataSetChanged();
            }
        } else {
            not_layout.setVisibility(View.GONE);
            // The adapter is built once, on the first non-empty result, and receives the model as
            // well. Later results only swap its list and notify it. For example, 3 items create
            // the adapter, and a later 5 items reuse it.
            if (adapter == null) {
                adapter = new TsGosAdapter(this, model.tesedetails, model);
                xlistView.setAdapter(adapter);
            } else {
                adapter.tesedetails = model.tesedetails;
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
            case R.id.top_view_true:
                // Unlike the edit path, no "from" or detail extras are passed, so the publish
                // screen opens without an existing service.
                Intent intent = new Intent(this,MinePublishTeseActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.change_in, R.anim.change_out);
                break;
        }

    }

    /**
     * The back key finishes with the same transition as the back icon and consumes the event.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.change_in, R.anim.change_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
