/*
 * Shows how far the user has got toward becoming a local host and enables the publish action only
 * at the right stage. Each onResume asks IntoIndigeneModel for completion data and MineModel for
 * user data. Only the first model is registered here as a listener, so OnMessageResponse reacts
 * only to a successful COMPLETEDATA reply. That reply's completionStatus and localCheckStatus
 * choose one of four looks: a red, enabled publish button with no panel; a gray button with an
 * "under review" panel; a gray button with a "rejected" panel and the reviewer's opinion; or a
 * gray button with no panel. The profile row opens LocaleActivity, and the publish button, once
 * enabled, opens MinePublishActivity.
 */
package com.example.qwanapp.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.activity.edit.LocaleActivity;
import com.example.qwanapp.activity.local.MinePublishActivity;
import com.example.qwanapp.model.IntoIndigeneModel;
import com.example.qwanapp.model.MineModel;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.protocol.SYSTEMSERVICE;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Title:成为当地人
 */
public class IntoIndigeneActivity extends BaseActivity implements View.OnClickListener, BusinessResponse {
    private ImageView top_view_back;
    private TextView top_view_title;
    private TextView intoind_perdata;
    private ImageView intoind_publish_pic;
    private TextView intoind_publish_text;
    private TextView intoind_publish;
    private LinearLayout intoind_layout_state;
    private TextView intoind_state;
    private TextView intoind_time;
    private TextView intoind_text;
    private IntoIndigeneModel model;
    private MineModel mineModel;

    /**
     * This list is public, and this class never fills it. It is only passed on to
     * MinePublishActivity as a Serializable extra.
     */
    public ArrayList<SYSTEMSERVICE> serviceContentList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intoindigene);
        init();
    }

    private void init() {
        top_view_back = (ImageView) findViewById(R.id.top_view_back);
        top_view_back.setOnClickListener(this);
        top_view_title = (TextView) findViewById(R.id.top_view_title);
        top_view_title.setText("成为趣玩当地人");

        intoind_perdata = (TextView) findViewById(R.id.intoind_perdata);

        intoind_publish_pic = (ImageView) findViewById(R.id.intoind_publish_pic);
        intoind_publish_text = (TextView) findViewById(R.id.intoind_publish_text);
        intoind_publish = (TextView) findViewById(R.id.intoind_publish);

        intoind_layout_state = (LinearLayout) findViewById(R.id.intoind_layout_state);
        intoind_state = (TextView) findViewById(R.id.intoind_state);
        intoind_time = (TextView) findViewById(R.id.intoind_time);
        intoind_text = (TextView) findViewById(R.id.intoind_text);

        // Only the profile row gets a listener at setup. The publish button gets one only inside
        // OnMessageResponse, so it ignores taps until a qualifying reply arrives.
        intoind_perdata.setOnClickListener(this);

        model = new IntoIndigeneModel(this);
        model.addResponseListener(this);

        mineModel = new MineModel(this);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Fetching in onResume instead of onCreate refreshes the state whenever the user comes
        // back from the profile or publish screens.
        model.getData();
        // This class registers no listener on mineModel, so nothing here handles the reply to this
        // call.
        mineModel.getUserData("localId");

    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {

        // res_code is read before the URL test, so responsePublic must already be set. Both
        // conditions must hold before any view changes.
        if (model.responsePublic.res_code.equals("1") && url.endsWith(ProtocolConst.COMPLETEDATA)) {

            // Under "Y", localCheckStatus picks the look: "0" enables publishing, "1" shows a
            // pending panel with submitTime, and "2" shows a rejected panel with checkTime and the
            // opinion. Any other value leaves the views as an earlier reply left them.
            if ("Y".equals(model.completionStatus)) {
                if ("0".equals(model.localCheckStatus)) {
                    intoind_publish_pic.setImageResource(R.drawable.publish_red);
                    intoind_publish_text.setTextColor(getResources().getColor(R.color.color_gray_3));
                    intoind_publish.setBackgroundResource(R.drawable.red_angular_all);
                    // This is the only place that attaches the publish click handler.
                    intoind_publish.setOnClickListener(this);
                    intoind_layout_state.setVisibility(View.GONE);
                } else if ("1".equals(model.localCheckStatus)) {
                    intoind_publish_pic.setImageResource(R.drawable.publish_gray);
                    intoind_publish_text.setTextColor(getResources().getColor(R.color.color_gray_9));
                    intoind_publish.setBackgroundResource(R.drawable.gray_angular_allb);
                    // The handler is cleared because an earlier reply may have set it. Taps then
                    // do nothing.
                    intoind_publish.setOnClickListener(null);

                    intoind_layout_state.setVisibility(View.VISIBLE);
                    intoind_state.setText("审核中");
                    intoind_time.setText(model.submitTime);
                    intoind_text.setText("平台将在24小时内完成资料申请，请耐心等待。");
                } else if ("2".equals(model.localCheckStatus)) {
                    intoind_publish_pic.setImageResource(R.drawable.publish_gray);
                    intoind_publish_text.setTextColor(getResources().getColor(R.color.color_gray_9));
                    intoind_publish.setBackgroundResource(R.drawable.gray_angular_allb);
                    intoind_publish.setOnClickListener(null);

                    intoind_layout_state.setVisibility(View.VISIBLE);
                    intoind_state.setText("未通过");
                    intoind_time.setText(model.checkTime);
                    intoind_text.setText(model.opinion);
                }
            } else if ("N".equals(model.completionStatus)) {
                intoind_publish_pic.setImageResource(R.drawable.publish_gray);
                intoind_publish_text.setTextColor(getResources().getColor(R.color.color_gray_9));
                intoind_publish.setBackgroundResource(R.drawable.gray_angular_allb);
                intoind_publish.setOnClickListener(null);

                intoind_layout_state.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_view_back:
                this.finish();
                overridePendingTransition(R.anim.change_in, R.anim.change_out);
                break;

            case R.id.intoind_perdata:
                Intent intent1 = new Intent(this, LocaleActivity.class);
                startActivity(intent1);
                overridePendingTransition(R.anim.change_in, R.anim.change_out);
                break;

            case R.id.intoind_publish:
                Intent intent2 = new Intent(this, MinePublishActivity.class);
                intent2.putExtra("from", "IntoIndigeneActivity");
                // An ArrayList resolves to the Serializable overload of putExtra, so its elements
                // must be serializable at runtime.
                intent2.putExtra("serviceContentList", serviceContentList);
                startActivity(intent2);
                overridePendingTransition(R.anim.change_in, R.anim.change_out);
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes with the same transition as the arrow. Other keys go to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            overridePendingTransition(R.anim.change_in, R.anim.change_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
