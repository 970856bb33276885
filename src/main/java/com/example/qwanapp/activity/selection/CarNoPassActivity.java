/*
 * Shows why a submission was rejected and offers three actions: go back, resubmit in edit mode, or
 * call the number shown. The "title" extra chooses the kind of submission: "趣玩精选" reads a
 * SELECTIONGOSDETAIL and "车辆信息" a CARDETAIL from the "service" extra, and its checkOpinion is
 * displayed. The change button opens SelectionPublishActivity or CarInformationAActivity with
 * from="edit", then closes this screen.
 */
package com.example.qwanapp.activity.selection;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.pb.VerifyUtil;
import com.example.qwanapp.protocol.CARDETAIL;
import com.example.qwanapp.protocol.SELECTIONGOSDETAIL;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;

import org.json.JSONException;
import org.json.JSONObject;

public class CarNoPassActivity extends BaseActivity implements View.OnClickListener, BusinessResponse {

    private ImageView top_view_back;
    private TextView top_view_title;

    private TextView nopass_cause;
    private TextView nopass_return;
    private TextView nopass_change;
    private TextView nopass_callphone;

    private String title;
    /**
     * Passed with the CALL_PHONE request; this class only uses it to make the request.
     */
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1;//判断可否获取打电话权限的标记

    private SELECTIONGOSDETAIL service_selection = new SELECTIONGOSDETAIL();
    private CARDETAIL service_car = new CARDETAIL();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_carnopass);
        init();
    }

    private void init() {
        // Both shows as the page title and chooses the kind of submission.
        title = getIntent().getStringExtra("title");

        top_view_title = (TextView) findViewById(R.id.top_view_title);
        top_view_title.setText(title);

        top_view_back = (ImageView) findViewById(R.id.top_view_back);
        top_view_back.setOnClickListener(this);

        nopass_cause = (TextView) findViewById(R.id.nopass_cause);

        nopass_return = (TextView) findViewById(R.id.nopass_return);
        nopass_return.setOnClickListener(this);

        nopass_change = (TextView) findViewById(R.id.nopass_change);
        nopass_change.setOnClickListener(this);

        nopass_callphone = (TextView) findViewById(R.id.nopass_callphone);
        nopass_callphone.setOnClickListener(this);

        // Any other title leaves the cause text blank and both services at their empty defaults,
        // and the change button then does nothing.
        if ("趣玩精选".equals(title)){
            service_selection=(SELECTIONGOSDETAIL)getIntent().getSerializableExtra("service");
            nopass_cause.setText(service_selection.checkOpinion);
        }else if ("车辆信息".equals(title)){
            service_car=(CARDETAIL)getIntent().getSerializableExtra("service");
            nopass_cause.setText(service_car.checkOpinion);
        }
    }

    /**
     * Required by BusinessResponse; this screen does nothing with responses.
     */
    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {

    }

    public void onClick(View v) {
        switch (v.getId()) {
            // The back arrow and the return button both close the screen with the same animation.
            case R.id.top_view_back:
            case R.id.nopass_return:
                finish();
                this.overridePendingTransition(R.anim.change_in, R.anim.change_out);
                break;
            case R.id.nopass_change:
                if ("趣玩精选".equals(title)){
                    Intent intent = new Intent(this,SelectionPublishActivity.class);
                    intent.putExtra("from","edit");
                    // The publish screen gets only the two ids, not the whole record, unlike the
                    // vehicle branch below.
                    intent.putExtra("lineId",service_selection.lineId);
                    intent.putExtra("serviceId",service_selection.serviceId);
                    startActivity(intent);
                    this.overridePendingTransition(R.anim.change_in, R.anim.change_out);
                    finish();
                }else if ("车辆信息".equals(title)){
                    Intent intent = new Intent(this,CarInformationAActivity.class);
                    intent.putExtra("from","edit");
                    // The whole CARDETAIL goes along so CarInformationAActivity can preview the
                    // stored images and send its id on upload.
                    intent.putExtra("service",service_car);
                    startActivity(intent);
                    this.overridePendingTransition(R.anim.change_in, R.anim.change_out);
                    finish();
                }
                break;
            case R.id.nopass_callphone:
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    // 没有权限，申请权限。
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
                        ToastView toast = new ToastView(CarNoPassActivity.this,
                                "请授权");
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        Intent localIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri localUri = Uri.fromParts("package", getPackageName(), null);
                        localIntent.setData(localUri);
                        startActivity(localIntent);
                    } else {
                        ActivityCompat.requestPermissions(this,new String[] { Manifest.permission.CALL_PHONE },MY_PERMISSIONS_REQUEST_CALL_PHONE);
                        // 申请权限。
                    }
                } else {
                    // The number dialled is the button's displayed text, so the layout text must
                    // be a dialable number.
                    VerifyUtil.CallPhone(nopass_callphone.getText().toString(),this);
                    // 有权限，拨打电话。

                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes with the same animation as the back arrow.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            this.overridePendingTransition(R.anim.change_in, R.anim.change_out);
            return true;
        }
        // Other keys go to the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
