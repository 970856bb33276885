/*
 * Lists the user's valid coupons and links to the invite screen. init sets up the XListView with
 * pull-to-refresh off and load-more on, registers this activity as MineCouponModel's listener, and
 * requests the coupon list once. Every reply stops the list's refresh and load-more indicators. A
 * successful MYCOUPON reply binds model.couponList through setAdapter, which creates the adapter
 * on first use and afterwards swaps in the list and notifies it. onRefresh and onLoadMore are
 * empty, so pulling up fetches nothing more.
 */
package com.example.qwanapp.activity.mine;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.activity.other.InviteActivity;
import com.example.qwanapp.adapter.MineCouponAdapter;
import com.example.qwanapp.model.MineCouponModel;
import com.example.qwanapp.pb.ProtocolConst;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Title:我的优惠券
 */
public class MineCouponActivity extends BaseActivity implements View.OnClickListener, BusinessResponse, XListView.IXListViewListener {
    private XListView xlistView;
    Resources resource;
    private MineCouponAdapter mineCouponAdapter;//优惠券适配器
    private MineCouponModel mineCouponModel;
    private ImageView top_view_back;
    private TextView top_view_title;
    private TextView coupon_invite;
    private LinearLayout coupon_nodata;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_minecoupon);
        init();
    }

    private void init() {
        resource = getBaseContext().getResources();
        xlistView = (XListView) findViewById(R.id.coupon_listview);
        xlistView.setPullLoadEnable(true, false);
        xlistView.setPullRefreshEnable(false);
        xlistView.setRefreshTime();
        // The 1 comes back as the id argument of onRefresh and onLoadMore. Both ignore it here.
        xlistView.setXListViewListener(this, 1);
        // The list has no adapter until the first successful reply arrives.
        xlistView.setAdapter(null);

        top_view_back = (ImageView) findViewById(R.id.top_view_back);
        top_view_back.setVisibility(View.VISIBLE);
        top_view_back.setOnClickListener(this);

        top_view_title = (TextView) findViewById(R.id.top_view_title);
        top_view_title.setText("我的优惠券");

        coupon_invite = (TextView) findViewById(R.id.coupon_invite);
        coupon_invite.setOnClickListener(this);

        coupon_nodata = (LinearLayout) findViewById(R.id.coupon_nodata);

        mineCouponModel = new MineCouponModel(this);
        mineCouponModel.addResponseListener(this);
        // The request runs only once, in init. Returning from the invite screen does not reload
        // the coupons.
        mineCouponModel.getValidCouponList();
    }

    //下拉刷新
    @Override
    public void onRefresh(int id) {

    }

    //上拉加载
    @Override
    public void onLoadMore(int id) {
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        // The indicators are stopped before the success check, so they also end on failed or
        // unrelated replies.
        xlistView.stopRefresh();
        xlistView.stopLoadMore();
        if (mineCouponModel.responsePublic.res_code.equals("1") && url.endsWith(ProtocolConst.MYCOUPON)) {
            xlistView.setRefreshTime();
            setAdapter();
        }
    }

    private void setAdapter() {
        // An empty list hides the list view and shows the placeholder. The adapter is still
        // created or updated below.
        if (mineCouponModel.couponList.size() == 0) {
            xlistView.setVisibility(View.GONE);
            coupon_nodata.setVisibility(View.VISIBLE);
        }
        if (mineCouponAdapter == null) {
            mineCouponAdapter = new MineCouponAdapter(this, mineCouponModel.couponList);
            xlistView.setAdapter(mineCouponAdapter);
        } else {
            // The adapter now holds the model's own list object, not a copy, before it is
            // notified.
            mineCouponAdapter.couponList = mineCouponModel.couponList;
            mineCouponAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_view_back:
                this.finish();
                overridePendingTransition(R.anim.change_in, R.anim.change_out);
                break;
            case R.id.coupon_invite:
                Intent intent = new Intent(this, InviteActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.change_in, R.anim.change_out);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            overridePendingTransition(R.anim.change_in, R.anim.change_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
