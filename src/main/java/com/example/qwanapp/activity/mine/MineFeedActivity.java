/*
 * Shows the signed-in user's own posts and lets them publish new ones. init reads userId from the
 * "oauth_token" preferences, sets up the list with load-more only, and registers this activity on
 * both IndigeneModel and MineFeedModel. onResume, onRefresh and a successful DELETEDYNAMIC reply
 * each reload the posts through dataAboutMeServer. A successful USERINDEX reply then rebinds the
 * list through setAdapter. Load-more asks for more only while fewer posts are loaded than the
 * count in userInfo. The publish button opens PublishActivity unless the stored userType is "U",
 * in which case a real-name verification dialog appears instead.
 */
package com.example.qwanapp.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.activity.find.PublishActivity;
import com.example.qwanapp.adapter.MineFeedAdapter;
import com.example.qwanapp.model.IndigeneModel;
import com.example.qwanapp.model.MineFeedModel;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.ShareDialog;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Title:我的动态
 */

public class MineFeedActivity extends BaseActivity implements View.OnClickListener, BusinessResponse, XListView.IXListViewListener {

    private ImageView top_view_back;
    private TextView top_view_title;
    private TextView top_view_true;
    private XListView xlistView;
    Resources resource;
    private LinearLayout minefeed_not_layout;
    private IndigeneModel indigeneModel;//本地人首页
    private MineFeedModel model;
    private MineFeedAdapter adapter;
    private SharedPreferences.Editor editor;
    private SharedPreferences shared;
    /**
     * userId is read once, in init. If nothing is stored it stays "" and is still sent with every
     * request.
     */
    String userId = "";
    private ShareDialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_minefeed);
        init();
    }

    private void init() {
        resource = getBaseContext().getResources();
        shared = getSharedPreferences("oauth_token",
                Context.MODE_PRIVATE);
        editor = shared.edit();
        userId = shared.getString("userId", "");
        // This dialog is used only for the real-name verification prompt on publish.
        dialog=new ShareDialog(this);
        top_view_back = (ImageView) findViewById(R.id.top_view_back);
        top_view_back.setOnClickListener(this);

        top_view_title = (TextView) findViewById(R.id.top_view_title);
        top_view_title.setText("我的动态");

        top_view_true = (TextView) findViewById(R.id.top_view_true);
        top_view_true.setText("发布");
        top_view_true.setVisibility(View.VISIBLE);
        top_view_true.setOnClickListener(this);

        xlistView = (XListView) findViewById(R.id.minefeed_listview);
        xlistView.setPullLoadEnable(true, false);
        xlistView.setPullRefreshEnable(false);
        xlistView.setRefreshTime();
        xlistView.setXListViewListener(this, 1);
        xlistView.setAdapter(null);

        minefeed_not_layout = (LinearLayout) findViewById(R.id.minefeed_not_layout);

        indigeneModel = new IndigeneModel(this);
        indigeneModel.addResponseListener(this);

        model = new MineFeedModel(this);
        // Both models report to this activity, so OnMessageResponse tells their replies apart by
        // URL.
        model.addResponseListener(this);


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading in onResume makes a post created in PublishActivity appear when the user comes
        // back.
        indigeneModel.dataAboutMeServer(userId);

    }

    private void setAdapter() {
        String nodata = resource.getString(R.string.no_data);
        // An empty list shows a toast and the no-data layout. The adapter is not created in this
        // branch, only updated if it already exists.
        if (indigeneModel.userindex.dynamicList.size() == 0) {
            ToastView toast = new ToastView(this, nodata);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            minefeed_not_layout.setVisibility(View.VISIBLE);
            if (adapter != null) {
                adapter.mFeedList = indigeneModel.userindex.dynamicList;
                adapter.notifyDataSetChanged();
            }
        } else {
            minefeed_not_layout.setVisibility(View.GONE);
            if (adapter == null) {
                // The adapter gets the same MineFeedModel whose DELETEDYNAMIC reply, handled here,
                // triggers a reload.
                adapter = new MineFeedAdapter(this, indigeneModel.userindex.dynamicList, model);
                xlistView.setAdapter(adapter);
            } else {
                adapter.mFeedList = indigeneModel.userindex.dynamicList;
                adapter.notifyDataSetChanged();
            }
        }
    }

    //下拉刷新
    @Override
    public void onRefresh(int id) {
        indigeneModel.dataAboutMeServer(userId);

    }

    //上拉加载
    @Override
    public void onLoadMore(int id) {
        // For example, with dynamicCount "25" and 20 posts loaded, more are requested; with 25
        // loaded, only the spinner stops. An empty count skips parseInt, but a count that is not
        // numeric throws NumberFormatException.
        if (!"".equals(indigeneModel.userindex.userInfo.dynamicCount) && indigeneModel.userindex.dynamicList.size() < Integer
                .parseInt(indigeneModel.userindex.userInfo.dynamicCount)) {
            indigeneModel.dataAboutMeMoreServer(userId);
        } else {
            // Without this call the load-more footer would keep spinning when there is nothing to
            // fetch.
            xlistView.stopLoadMore();
        }
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
            throws JSONException {
        // The indicators are stopped first, so they end on every reply, including failures.
        xlistView.stopRefresh();
        xlistView.stopLoadMore();

        if (indigeneModel.responsePublic.res_code.equals("1") && url.endsWith(ProtocolConst.USERINDEX)) {
            xlistView.setRefreshTime();
            setAdapter();

        }
        // This check is not an else branch, so every reply is tested against both models, each
        // through its own responsePublic.
        if (model.responsePublic.res_code.equals("1") && url.endsWith(ProtocolConst.DELETEDYNAMIC)) {
            indigeneModel.dataAboutMeServer(userId);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_view_back:
                this.finish();
                overridePendingTransition(R.anim.change_in, R.anim.change_out);
                break;
            case R.id.top_view_true:
                //判断是否实名认证通过
                String userType=shared.getString("userType", "");
                // Only "U" brings up the prompt. Any other value, including "" when nothing is
                // stored, goes straight to PublishActivity.
                if("U".equals(userType)){
                    dialog.realnameDialog("提示","开启该功能需完成实名认证，是否前往完成实名认证。","取消","确定");
                }else{
                    Intent intent=new Intent(this,PublishActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.change_in, R.anim.change_out);
                }
                break;
            default:
                break;
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes with the usual transition. Other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            overridePendingTransition(R.anim.change_in, R.anim.change_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
