/*
 * Shows the details of one submitted service, taken from the TESEDETAIL passed under the
 * "tesedetail" extra, and lets the user act on it. onCreate calls init, which reads that object
 * once and fills every label; the same object is later handed to MinePublishTeseActivity for
 * editing. onClick dispatches on the view id: go back, return to MainActivity, edit, or phone
 * customer service after a CALL_PHONE permission check. The edit screen is started with request
 * code 100, and onActivityResult closes this screen when it comes back with result code 2.
 * OnMessageResponse has an empty body, so this screen makes no use of server responses.
 */
package com.example.qwanapp.activity.special;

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
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.activity.MainActivity;
import com.example.qwanapp.protocol.TESEDETAIL;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务信息详情
 */
public class ServiceNewInformationActivity extends BaseActivity implements View.OnClickListener, BusinessResponse{

    private ImageView top_view_back;
    private ImageView top_view_kefu;
    private TextView top_view_title;
    private TextView text;
    private TextView se_continue;
    private TextView change;
    private TextView scope;//范围
    private TextView money;//费用
    private TextView moneystyle;//计费方式
    private TextView data;//服务时间
    private TextView rule;//退款规则
    private TextView number;//编号
    private TextView postdata;//提交时间
    private TextView passdata;//审核时间

    /**
     * The instance created here is replaced in init by the object from the intent. The labels and
     * the edit screen therefore both use the caller's data.
     */
    private TESEDETAIL tesedetail = new TESEDETAIL();

    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_servicenewinformation);
        init();
    }

    private void init(){
        // The caller must supply a TESEDETAIL under this key. Every setText below and the edit
        // action read from it.
        tesedetail = (TESEDETAIL) getIntent().getSerializableExtra("tesedetail");
        top_view_title = (TextView)findViewById(R.id.top_view_title);
        top_view_title.setText("服务信息");
        top_view_back = (ImageView)findViewById(R.id.top_view_back);
        top_view_back.setOnClickListener(this);
        top_view_kefu = (ImageView)findViewById(R.id.top_view_kefu);
        top_view_kefu.setOnClickListener(this);
        top_view_kefu.setVisibility(View.VISIBLE);
        text = (TextView)findViewById(R.id.information_text);
        se_continue = (TextView)findViewById(R.id.information_continue);
        change = (TextView)findViewById(R.id.information_change);
        scope = (TextView)findViewById(R.id.information_scope);
        money = (TextView)findViewById(R.id.information_money);
        moneystyle = (TextView)findViewById(R.id.information_moneystyle);
        data = (TextView)findViewById(R.id.information_data);
        rule = (TextView)findViewById(R.id.information_rule);
        number = (TextView)findViewById(R.id.information_number);
        postdata = (TextView)findViewById(R.id.information_postdata);
        passdata = (TextView)findViewById(R.id.information_passdata);
        se_continue.setOnClickListener(this);
        change.setOnClickListener(this);

        text.setText(tesedetail.checkOpinion);
        scope.setText(tesedetail.serviceContent);
        money.setText(tesedetail.price);
        moneystyle.setText(tesedetail.unit);
        // The start and end times are joined with a dash, so "08:00" and "18:00" show as
        // "08:00-18:00". Because this is string concatenation, a null field appears as the text
        // "null".
        data.setText(tesedetail.startTime + "-" + tesedetail.endTime);
        rule.setText(tesedetail.unSubRuleName);
        number.setText("信息编号:" + tesedetail.serviceNo);
        postdata.setText("提交时间:" + tesedetail.createTime);
        passdata.setText("审核时间:" + tesedetail.checkTime);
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
            case R.id.information_continue:
                // The flags clear activities above MainActivity so the user lands on the main
                // screen. This screen is then finished so it does not remain behind.
                Intent i = new Intent(this,MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
                overridePendingTransition(R.anim.change_in, R.anim.change_out);
                break;
            case R.id.information_change:
                // The "from" = "edit" extra and the current detail open the publish screen in edit
                // mode. Request code 100 must match the check in onActivityResult.
                Intent intent = new Intent(this,MinePublishTeseActivity.class);
                intent.putExtra("from",  "edit");
                intent.putExtra("tesedetail",tesedetail);
                startActivityForResult(intent,100);
                overridePendingTransition(R.anim.change_in, R.anim.change_out);
                break;
            case R.id.top_view_kefu:
                // If the permission is already granted, the call is made at once. If it is not, a
                // toast is shown and the app's settings page is opened when Android says a
                // rationale is due (the user has refused before); otherwise the system permission
                // dialog is requested with code 1.
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.CALL_PHONE)) {
                        ToastView toast = new ToastView(this,"请授权");
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        Intent mintent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // A "package" URI built from this app's package name selects this app's
                        // own details page in Settings.
                        Uri muri = Uri.fromParts("package", getPackageName(), null);
                        mintent.setData(muri);
                        startActivity(mintent);

                    } else {
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.CALL_PHONE},
                                MY_PERMISSIONS_REQUEST_CALL_PHONE);

                    }
                }else {
                    CallPhone("400-000-0000");
                }

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode,resultCode,data);
        // Only result code 2 from the edit request closes this screen. This skips details that are
        // now out of date, and any other result keeps it open.
        if (resultCode == 2 && requestCode == 100){
            finish();
            overridePendingTransition(R.anim.change_in, R.anim.change_out);
        }
    }
    /**
     * An empty or null number only shows a toast. Otherwise ACTION_CALL with a "tel:" URI, such as
     * "tel:" + number, dials straight away; that needs CALL_PHONE, which is why onClick reaches
     * this method only in the granted branch.
     */
    private  void  CallPhone(String number){
        if(TextUtils.isEmpty(number)){
            ToastView toast = new ToastView(this,"号码不能为空");
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }else{
            Intent intent = new Intent();
            intent.setAction("android.intent.action.CALL");
            Uri data = Uri.parse("tel:" + number);
            intent.setData(data);
            startActivity(intent);
        }

    }

    /**
     * The back key does what the back icon does: finish with the same transition. Returning true
     * consumes the event so the default back handling does not also run.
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
