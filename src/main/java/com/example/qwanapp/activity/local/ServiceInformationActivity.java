/*
 * Shows the result of a publish or edit. init reads every value from the launching Intent, picks
 * the banner, status text and main-button label from checkStatus ("2", "1" or "3"), and fills the
 * detail rows; any other status closes the screen with a toast. The main button acts on its own
 * label set in init: "继续发布" opens an empty MinePublishActivity, and "返回首页" reopens MainActivity
 * with task-clearing flags. The change button reopens MinePublishActivity with every current value
 * and serviceId, so the next submit there edits this service. The support icon dials a fixed
 * number once CALL_PHONE is granted.
 */
package com.example.qwanapp.activity.local;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.activity.MainActivity;
import com.example.qwanapp.protocol.SYSTEMSERVICE;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceInformationActivity extends BaseActivity implements View.OnClickListener, BusinessResponse {
    private TextView top_view_title;
    private ImageView top_view_back, top_view_kefu;
    private LinearLayout topbg;
    private TextView state, text, scope, money, data, rule, number, postdata, passdata;
    private TextView se_continue, change;

    private String serviceId = "";//Id
    private String checkStatus = "";//2为不通过  1为正在审核  3为审核通过
    private String opinion = "";//不通过时原因
    public ArrayList<SYSTEMSERVICE> serviceContentList = new ArrayList<SYSTEMSERVICE>();
    /**
     * Never filled in this class; it is what "继续发布" passes, so the new publish screen starts with
     * no selected contents.
     */
    public ArrayList<SYSTEMSERVICE> serviceContentList11111111 = new ArrayList<SYSTEMSERVICE>();
    private String uMoney = "";
    private String startTime = "";
    private String endTime = "";
    private String unsubscribeRuleName = "";
    private String unsubscribeRuleId = "";
    private String serviceNumber = "";//服务编号
    private String createTime = "";//提交时间
    private String checkTime = "";//审核时间


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_serviceinformation);
        init();
    }

    /**
     * Every value comes from the Intent; no request is made on this screen.
     */
    private void init() {
        Intent intent = getIntent();
        serviceId = intent.getStringExtra("serviceId");
        checkStatus = intent.getStringExtra("checkStatus");
        // Shown as the body text only when the status is a rejection.
        opinion = intent.getStringExtra("opinion");
        serviceContentList = (ArrayList<SYSTEMSERVICE>) intent.getSerializableExtra("serviceContentList");
        uMoney = intent.getStringExtra("money");
        startTime = intent.getStringExtra("startTime");
        endTime = intent.getStringExtra("endTime");
        unsubscribeRuleName = intent.getStringExtra("unsubscribeRuleName");
        unsubscribeRuleId = intent.getStringExtra("unsubscribeRuleId");
        serviceNumber = intent.getStringExtra("serviceNumber");
        createTime = intent.getStringExtra("createTime");//提交时间
        checkTime = intent.getStringExtra("checkTime");//审核时间


        top_view_title = (TextView) findViewById(R.id.top_view_title);
        top_view_title.setText("服务信息");
        top_view_back = (ImageView) findViewById(R.id.top_view_back);
        top_view_back.setOnClickListener(this);
        top_view_kefu = (ImageView) findViewById(R.id.top_view_kefu);
        top_view_kefu.setOnClickListener(this);
        top_view_kefu.setVisibility(View.VISIBLE);

        topbg = (LinearLayout) findViewById(R.id.serviceinformation_topbg);
        state = (TextView) findViewById(R.id.serviceinformation_state);
        text = (TextView) findViewById(R.id.serviceinformation_text);
        se_continue = (TextView) findViewById(R.id.serviceinformation_continue);
        change = (TextView) findViewById(R.id.serviceinformation_change);
        scope = (TextView) findViewById(R.id.serviceinformation_scope);
        money = (TextView) findViewById(R.id.serviceinformation_money);
        data = (TextView) findViewById(R.id.serviceinformation_data);
        rule = (TextView) findViewById(R.id.serviceinformation_rule);
        number = (TextView) findViewById(R.id.serviceinformation_number);
        postdata = (TextView) findViewById(R.id.serviceinformation_postdata);
        passdata = (TextView) findViewById(R.id.serviceinformation_passdata);

        se_continue.setOnClickListener(this);
        change.setOnClickListener(this);

        // The button label set in each branch also decides what onClick later does with that
        // button.
        if ("2".equals(checkStatus)) {//审核不通过
            topbg.setBackgroundResource(R.drawable.dd_defeated);
            state.setText("审核不通过");
            text.setText(opinion);
            se_continue.setText("返回首页");
        } else if ("1".equals(checkStatus)) {//正在审核
            topbg.setBackgroundResource(R.drawable.dd_success);
            state.setText("发布成功，信息正在审核中");
            text.setText("服务信息将在1个工作日内审核完成。");
            se_continue.setText("继续发布");
        } else if ("3".equals(checkStatus)) {//审核通过
            topbg.setBackgroundResource(R.drawable.refund_success);
            state.setText("审核成功");
            text.setText("该条服务内容已通过审核，游客将可查看并预约该项服务。");
            se_continue.setText("继续发布");
        } else {
            // For a missing or unknown status the activity is finished and a toast shown; the rest
            // of init still fills the views before it closes.
            finish();
            ToastView toast = new ToastView(ServiceInformationActivity.this, "获取状态失败");
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

        String title = "";//服务范围  title
        // Unlike the publish screen's short label, every content name is listed here: A, B, C
        // gives "A,B,C".
        for (int i = 0; i < serviceContentList.size(); i++) {
            if (i == 0) {
                title = title + serviceContentList.get(i).contentName;
            } else {
                title = title + "," + serviceContentList.get(i).contentName;
            }
        }
        scope.setText(title);

        // The price is shown as received, after the yuan sign, with no formatting applied.
        money.setText("¥" + uMoney);
        data.setText(startTime + "-" + endTime);//服务时间段
        rule.setText(unsubscribeRuleName);//退订规则

        number.setText("信息编号：" + serviceNumber);
        postdata.setText("提交时间：" + createTime);
        // The review-time row keeps its layout text when no checkTime was passed.
        if (!TextUtils.isEmpty(checkTime)) {
            passdata.setText("审核时间：" + checkTime);
        }

    }


    /**
     * Left empty: this screen makes no requests and so has no replies to handle.
     */
    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_view_back://返回
                finish();
                overridePendingTransition(R.anim.change_in, R.anim.change_out);
                break;

            case R.id.serviceinformation_continue://继续
                // Compares against the exact label strings set in init, so changing a label in one
                // place and not the other stops this button from acting.
                if ("继续发布".equals(se_continue.getText().toString())) {
                    Intent intent = new Intent(this, MinePublishActivity.class);
                    // This screen is not finished here, so going back from the new publish screen
                    // returns to it.
                    intent.putExtra("serviceContentList", serviceContentList11111111);
                    startActivity(intent);
                    overridePendingTransition(R.anim.change_in, R.anim.change_out);//动画
                } else if ("返回首页".equals(se_continue.getText().toString())) {
                    // Reopens the main screen with the task-clearing flags and closes this one.
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.change_in, R.anim.change_out);//动画
                }

                break;

            case R.id.serviceinformation_change://修改
                // Passing serviceId makes MinePublishActivity edit instead of publish; this screen
                // finishes so only the edit screen remains.
                Intent intent = new Intent(this, MinePublishActivity.class);
                intent.putExtra("serviceId", serviceId);
                intent.putExtra("serviceContentList", serviceContentList);
                intent.putExtra("money", uMoney);
                intent.putExtra("startTime", startTime);
                intent.putExtra("endTime", endTime);
                intent.putExtra("serviceNumber", serviceNumber);
                intent.putExtra("unsubscribeRuleName", unsubscribeRuleName);
                intent.putExtra("unsubscribeRuleId", unsubscribeRuleId);
                startActivity(intent);
                overridePendingTransition(R.anim.change_in, R.anim.change_out);//动画
                finish();
                break;

            case R.id.top_view_kefu://客服电话
                //权限检查
                if (ContextCompat.checkSelfPermission(ServiceInformationActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {//检查是否有权限授权
                    // If the user has declined before, a toast asks for the grant and the app's
                    // system settings page opens instead of asking again.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.CALL_PHONE)) {
                        ToastView toast = new ToastView(this, "请授权");
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        Intent mIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);//跳转到系统设置权限页面
                        Uri uri = android.net.Uri.fromParts("package", getPackageName(), null);
                        mIntent.setData(uri);
                        startActivity(mIntent);
                    } else {
                        // Otherwise the system dialog is shown with request code 1. The call is
                        // only placed from this handler on a later tap, once permission is already
                        // granted.
                        ActivityCompat.requestPermissions(ServiceInformationActivity.this, new String[]{
                                Manifest.permission.CALL_PHONE}, 1);//弹框
                    }
                } else {//有权限
                    CallPhone("400-000-0000");//拨打电话
                }

                break;
            default:
                break;
        }
    }


    /**
     * Same value as the literal request code passed to requestPermissions in onClick.
     */
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1;//拨打电话请求码

    //拨打电话
    private void CallPhone(String number) {
        // An empty number only shows a toast and starts nothing.
        if (TextUtils.isEmpty(number)) {
            ToastView toast = new ToastView(this, "号码不能为空");
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            //启动系统自带的拨打电话应用
            Intent intent = new Intent();
            // ACTION_CALL places the call directly instead of opening the dialer, which is why
            // CALL_PHONE is checked before this is reached.
            intent.setAction(Intent.ACTION_CALL);
            android.net.Uri data = android.net.Uri.parse("tel:" + number);//"tel:”为拨打电话格式
            intent.setData(data);
            startActivity(intent);
        }
    }


    //键盘监听
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the screen with the same animation as the title-bar back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.change_in, R.anim.change_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
