/*
 * Shows the user's blacklist in a pull-to-refresh list and lets entries be removed. BlackListModel
 * loads the first page in init, loads more pages on pull-up and reloads on pull-down. RBUModel is
 * handed to the adapter, and both models report to OnMessageResponse, which tells their replies
 * apart by URL suffix. A successful list reply fills or refreshes the adapter. A successful BLACK
 * reply also removes the adapter's blackId from the Hyphenate chat blacklist on a background
 * thread and reloads the list.
 */
package com.example.qwanapp.activity.other;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.adapter.BlackListAdapter;
import com.example.qwanapp.model.BlackListModel;
import com.example.qwanapp.model.RBUModel;
import com.example.qwanapp.pb.ProtocolConst;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class BlackListActivity extends BaseActivity implements View.OnClickListener,BusinessResponse,XListView.IXListViewListener {

    private ImageView top_view_back;
    private TextView top_view_title;
    private XListView xlistView;
    private BlackListModel model;
    private BlackListAdapter adapter;

    private RBUModel rbuModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blacklist);
        init();
    }

    private void init(){
        top_view_back= (ImageView) findViewById(R.id.top_view_back);
        top_view_back.setOnClickListener(this);
        top_view_title= (TextView) findViewById(R.id.top_view_title);
        top_view_title.setText("黑名单");

        xlistView= (XListView) findViewById(R.id.black_listview);
        // Refresh and load-more are both enabled. The adapter starts as null, so the list stays
        // empty until the first successful BLACKLIST reply reaches setAdapter.
        xlistView.setPullLoadEnable(true,false);
        xlistView.setPullRefreshEnable(true);
        xlistView.setRefreshTime();
        xlistView.setXListViewListener(this,1);
        xlistView.setAdapter(null);
        rbuModel=new RBUModel(this);
        rbuModel.addResponseListener(this);
        model=new BlackListModel(this);
        model.addResponseListener(this);
        model.blackList();
    }

    @Override
    public void onRefresh(int id) {
        model.blackList();
    }

    @Override
    public void onLoadMore(int id) {
        // More is requested only while the loaded count is below the server total. For example,
        // with totalResult "25" and 20 entries loaded, another page is fetched. At 25 loaded, or
        // when the total is still empty, the footer is just stopped so it does not keep spinning.
        if (!"".equals(model.totalResult)&&model.blacks.size()<Integer.parseInt(model.totalResult)){
            model.blackListMore();
        } else {
            xlistView.stopLoadMore();
        }
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        // Both indicators stop on every reply, failed or not, so an error never leaves the header
        // or footer spinning.
        xlistView.stopRefresh();
        xlistView.stopLoadMore();
        if (model.responsePublic.res_code.equals("1")&&url.endsWith(ProtocolConst.BLACKLIST)){
            xlistView.setRefreshTime();
            setAdapter();
        }
        // Each check reads the response code of its own model, so a reply from one model is not
        // judged by the other's result.
        if (rbuModel.responsePublic.res_code.equals("1")&&url.endsWith(ProtocolConst.BLACK)){
            // Once the server confirms the removal, the same user is also taken off the chat SDK's
            // blacklist. That call can block and throws HyphenateException, so it runs off the UI
            // thread and failures are only printed.
            new Thread(){
                public void run() {
                    try {
                        EMClient.getInstance().contactManager().removeUserFromBlackList(adapter.blackId); //移除黑名单
                    } catch (HyphenateException e) {
                        e.printStackTrace();
                    }
                };
            }.start();
            // Reloading right away refetches the list from the server, so the removed entry drops
            // out without waiting for the chat SDK call.
            model.blackList();
        }
    }

    public void setAdapter(){
        // The adapter is created once with rbuModel so its rows can issue removal requests. Later
        // replies only swap its datasource and notify, instead of replacing the adapter.
        if (adapter==null){
            adapter=new BlackListAdapter(this,model.blacks,rbuModel);
            xlistView.setAdapter(adapter);
        }else{
            adapter.datasource=model.blacks;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.top_view_back:
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
