/*
 * Lets a user publish a new service or edit an existing one. init reads any prefilled values from
 * the launching Intent, shows them, and asks MinePublishModel for its data list. The picker rows
 * open ServiceItemActivity, ScheduleDataActivity and UnsubscribeRuleAActivity for a result, and
 * onActivityResult writes each returned choice into the shared fields serviceContentList,
 * time_one_set, time_two_set and the rule id and name. The submit button checks those fields and
 * calls publishServer when serviceId is empty, or editServer otherwise. A successful reply opens
 * ServiceInformationActivity with the same fields, unless from is "IntoIndigeneActivity", and then
 * finishes this screen.
 */
package com.example.qwanapp.activity.local;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.activity.other.UnsubscribeRuleAActivity;
import com.example.qwanapp.activity.reserve.ScheduleDataActivity;
import com.example.qwanapp.model.MinePublishModel;
import com.example.qwanapp.pb.DisplayUtil;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.protocol.SYSTEMSERVICE;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the model's response listener in init, so OnMessageResponse receives the replies
 * to the requests started here.
 */
public class MinePublishActivity extends BaseActivity implements View.OnClickListener, BusinessResponse {
    private TextView top_view_title;
    private ImageView top_view_back;
    private TextView top_view_true;
    private LinearLayout minepublish_content_layout, minepublish_data_layout, minepublish_rule_layout;
    private TextView minepublish_content, minepublish_data, minepublish_rule;
    private EditText minepublish_money;

    private MinePublishModel model;
    int startItemTwo = 8;
    int startItemThree;
    int endItemTwo = 8;
    int endItemThree;
    /**
     * Empty until a rule is passed in or chosen; submit refuses to go on while it stays empty.
     */
    public String unsubscribeRuleId = "";
    public String unsubscribeRuleName = "";
    public ArrayList<SYSTEMSERVICE> serviceContentList = new ArrayList<>();
    String enterMoney;
    /**
     * Kept as text exactly as the schedule picker returns them. The picker-launch code expects a
     * two-digit hour at positions 0-1 and minutes from position 3.
     */
    String time_one_set, time_two_set;//开始时间  结束时间
    /**
     * Null or empty means a new publication; any other value makes submit edit that service, and
     * it is also sent to dataListServer.
     */
    public String serviceId = "";
    /**
     * Forwarded to the result screen only after an edit; after a new publication the model's
     * number is used instead.
     */
    public String serviceNumber = "";//服务信息编号
    /**
     * When it equals "IntoIndigeneActivity", a successful submit only closes this screen and does
     * not open ServiceInformationActivity.
     */
    private String from="";//返回时进入的页面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_minepublish);
        init();
    }

    /**
     * Reads the extras, binds the views, fills them from the extras, then starts the data request;
     * the fill steps need the views found first.
     */
    private void init() {
        Intent intent = getIntent();
        serviceNumber = intent.getStringExtra("serviceNumber");
        serviceId = intent.getStringExtra("serviceId");
        // The passed list replaces the default one, and size() is called on it below, so the
        // launching screen must supply this extra.
        serviceContentList = (ArrayList<SYSTEMSERVICE>) intent.getSerializableExtra("serviceContentList");
        // String extras that are absent come back null, and the isEmpty checks below then leave
        // the matching field and view unchanged.
        String gMoney = intent.getStringExtra("money");
        String gStartTime = intent.getStringExtra("startTime");
        String gEndTime = intent.getStringExtra("endTime");
        String gUnsubscribeRuleName = intent.getStringExtra("unsubscribeRuleName");
        String gUnsubscribeRuleId = intent.getStringExtra("unsubscribeRuleId");
        from= intent.getStringExtra("from");

        top_view_title = (TextView) findViewById(R.id.top_view_title);
        top_view_title.setText("发布服务");
        top_view_back = (ImageView) findViewById(R.id.top_view_back);
        top_view_back.setOnClickListener(this);
        top_view_true = (TextView) findViewById(R.id.top_view_true);
        top_view_true.setVisibility(View.VISIBLE);
        top_view_true.setOnClickListener(this);
        top_view_true.setText("提交");

        minepublish_content_layout = (LinearLayout) findViewById(R.id.minepublish_content_layout);
        minepublish_content = (TextView) findViewById(R.id.minepublish_content);
        minepublish_money = (EditText) findViewById(R.id.minepublish_money);
        DisplayUtil.setPricePoint(minepublish_money);//控制输入框只能输入 金额
        minepublish_data_layout = (LinearLayout) findViewById(R.id.minepublish_data_layout);
        minepublish_data = (TextView) findViewById(R.id.minepublish_data);
        minepublish_rule_layout = (LinearLayout) findViewById(R.id.minepublish_rule_layout);
        minepublish_rule = (TextView) findViewById(R.id.minepublish_rule);

        // Shows at most two content names: the first, then ",second", then "..." when a third
        // exists; later items add nothing. For names A, B, C, D the label is "A,B...". An empty
        // list leaves the layout text.
        if (serviceContentList.size() > 0) {
            String serviceLable = "";
            for (int i = 0; i < serviceContentList.size(); i++) {
                if (i == 0) {
                    serviceLable = serviceLable + serviceContentList.get(i).contentName;
                } else if (i == 1) {
                    serviceLable = serviceLable + "," + serviceContentList.get(i).contentName;
                } else if (i == 2) {
                    serviceLable = serviceLable + "...";
                }
            }
            minepublish_content.setText(serviceLable);
        }

        if (!TextUtils.isEmpty(gMoney)) {
            minepublish_money.setText(gMoney);
        }

        // The range is only taken when both ends are present, so a half-filled range leaves both
        // fields null.
        if (!TextUtils.isEmpty(gStartTime) && !TextUtils.isEmpty(gEndTime)) {
            time_one_set = gStartTime;
            time_two_set = gEndTime;
            minepublish_data.setText(time_one_set + "-" + time_two_set);
        }

        if (!TextUtils.isEmpty(gUnsubscribeRuleName)) {
            unsubscribeRuleName = gUnsubscribeRuleName;
            minepublish_rule.setText(unsubscribeRuleName);
        }

        // The rule id is copied separately from its name, so either can arrive without the other.
        if (!TextUtils.isEmpty(gUnsubscribeRuleId)) {
            unsubscribeRuleId = gUnsubscribeRuleId;
        }

        model = new MinePublishModel(this);
        model.addResponseListener(this);
        model.dataListServer(serviceId);

    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        // Replies whose res_code is not "1" are ignored, so a failed request leaves the screen as
        // it is and shows no message.
        if (model.responsePublic.res_code.equals("1")) {
            // The three picker rows get their click listeners only here, so tapping them does
            // nothing until a successful reply whose URL ends with RELEASE arrives.
            if (url.endsWith(ProtocolConst.RELEASE)) {
                minepublish_content_layout.setOnClickListener(this);
                minepublish_data_layout.setOnClickListener(this);
                minepublish_rule_layout.setOnClickListener(this);
            }

            // For a new publication, the service id, number and create time come from the model,
            // since this screen had none.
            if (url.endsWith(ProtocolConst.RELEASESERVICE)) {
                // Even when the info screen is skipped, the transition and finish below still run.
                if (!"IntoIndigeneActivity".equals(from)){
                    Intent intent = new Intent(this, ServiceInformationActivity.class);//服务信息
                    intent.putExtra("serviceId", model.serviceId);
                    intent.putExtra("checkStatus", model.checkStatus);
                    intent.putExtra("errorContentList", model.errorContentList);//若不通过的话需要的原因
                    intent.putExtra("serviceContentList", serviceContentList);
                    // enterMoney holds the trimmed price read at the last submit, so the info
                    // screen shows what was sent.
                    intent.putExtra("money", enterMoney);
                    intent.putExtra("startTime", time_one_set);
                    intent.putExtra("endTime", time_two_set);
                    intent.putExtra("unsubscribeRuleName", unsubscribeRuleName);
                    intent.putExtra("unsubscribeRuleId", unsubscribeRuleId);
                    intent.putExtra("serviceNumber", model.serviceNumber);
                    intent.putExtra("createTime", model.createTime);//提交时间
                    startActivity(intent);
                }
                overridePendingTransition(R.anim.change_in, R.anim.change_out);//动画
                finish();
            }

            // Same hand-off as for a publication, except the number is this screen's own
            // serviceNumber and the time shown as the submit time is model.modifyTime.
            if (url.endsWith(ProtocolConst.EDITSERVICE)) {
                if (!"IntoIndigeneActivity".equals(from)){
                    Intent intent = new Intent(this, ServiceInformationActivity.class);//服务信息
                    intent.putExtra("serviceId", model.serviceId);
                    intent.putExtra("checkStatus", model.checkStatus);
                    intent.putExtra("errorContentList", model.errorContentList);//若不通过的话需要的原因
                    intent.putExtra("serviceContentList", serviceContentList);
                    intent.putExtra("money", enterMoney);
                    intent.putExtra("startTime", time_one_set);
                    intent.putExtra("endTime", time_two_set);
                    intent.putExtra("unsubscribeRuleName", unsubscribeRuleName);
                    intent.putExtra("unsubscribeRuleId", unsubscribeRuleId);
                    intent.putExtra("serviceNumber", serviceNumber);
                    intent.putExtra("createTime", model.modifyTime);
                    startActivity(intent);
                }
                overridePendingTransition(R.anim.change_in, R.anim.change_out);//动画
                finish();
            }
        }
    }

    /**
     * Each picker is started for a result with its own request code, which onActivityResult uses
     * to tell the answers apart: 100 for contents, 200 for the rule, 400 for the times.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_view_back://返回
                CloseKeyBoard();
                finish();
                overridePendingTransition(R.anim.change_in, R.anim.change_out);
                break;

            case R.id.minepublish_content_layout://服务内容
                Intent intent = new Intent(this, ServiceItemActivity.class);//选择服务内容  三级
                // The model's two lists are filled by the reply to the data request; the row is
                // only clickable after that reply, and both lists are replaced again by what the
                // picker returns.
                intent.putExtra("systemServiceContentList", model.systemServiceContentList);//系统三级列表
                intent.putExtra("userServiceContentList", model.userServiceContentList);//用户三级列表
                intent.putExtra("serviceContentList", serviceContentList);//选中列表集合
                startActivityForResult(intent, 100);
                overridePendingTransition(R.anim.change_in, R.anim.change_out);//动画
                break;

            case R.id.minepublish_data_layout://发布时间段
                Intent intent1 = new Intent(this, ScheduleDataActivity.class);//选时间
                // Turns the stored times back into numbers for the picker, e.g. "08:30" gives hour
                // 8 and minute 30. Without a stored time no numbers are sent.
                if (!TextUtils.isEmpty(time_one_set)) {
                    intent1.putExtra("startItemTwo", Integer.parseInt(time_one_set.substring(0, 2)));
                    intent1.putExtra("startItemThree", Integer.parseInt(time_one_set.substring(3)));
                }
                if (!TextUtils.isEmpty(time_two_set)) {
                    intent1.putExtra("endItemTwo", Integer.parseInt(time_two_set.substring(0, 2)));
                    intent1.putExtra("endItemThree", Integer.parseInt(time_two_set.substring(3)));
                }
                intent1.putExtra("time_one_set", time_one_set);
                intent1.putExtra("time_two_set", time_two_set);
                startActivityForResult(intent1, 400);
                overridePendingTransition(R.anim.change_in, R.anim.change_out);//动画
                break;

            case R.id.minepublish_rule_layout://退订规则
                Intent intent2 = new Intent(this, UnsubscribeRuleAActivity.class);
                // Passing the current id lets the rule screen mark the chosen rule.
                intent2.putExtra("rules", model.unsubscribeRuleList);
                intent2.putExtra("unsubscribeRuleId", unsubscribeRuleId);//用来赋值规则ID，判断点击选中
                startActivityForResult(intent2, 200);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);//动画
                break;

            case R.id.top_view_true://提交
                CloseKeyBoard();
                // Trimmed, so a price made only of spaces counts as empty in the checks below.
                enterMoney = minepublish_money.getText().toString().trim();

                String serviceLable = "";
                // Unlike the display label, every selected content id is sent, joined by commas:
                // ids 3, 7, 9 give "3,7,9".
                for (int i = 0; i < serviceContentList.size(); i++) {
                    if (i == 0) {
                        serviceLable = serviceLable + serviceContentList.get(i).contentId;
                    } else {
                        serviceLable = serviceLable + "," + serviceContentList.get(i).contentId;
                    }
                }
                // The checks run in screen order, and only the first failing one shows a toast.
                // Nothing is sent until all of them pass.
                if (TextUtils.isEmpty(serviceLable)) {
                    ToastView toast = new ToastView(this, "请选择服务项目");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else if (TextUtils.isEmpty(enterMoney)) {
                    ToastView toast = new ToastView(this, "请输入您的定价");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else if (TextUtils.isEmpty(time_one_set)) {
                    ToastView toast = new ToastView(this, "请选择开始时间");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else if (TextUtils.isEmpty(time_two_set)) {
                    ToastView toast = new ToastView(this, "请选择结束时间");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else if (TextUtils.isEmpty(unsubscribeRuleId)) {
                    ToastView toast = new ToastView(this, "请选择退订规则");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    // A serviceId that is null also counts as empty here, so a screen opened
                    // without that extra always publishes.
                    if (TextUtils.isEmpty(serviceId)) {//发布
                        model.publishServer(serviceLable, enterMoney, time_one_set, time_two_set, unsubscribeRuleId);
                    } else {//编辑修改
                        model.editServer(serviceId, serviceLable, enterMoney, time_one_set, time_two_set, unsubscribeRuleId);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 2 is handled; any other result leaves the current choices unchanged.
        // The request code then tells which picker answered.
        switch (resultCode) {
            case 2:
                if (requestCode == 400) {
                    startItemTwo = data.getIntExtra("startItemTwo", 0);
                    startItemThree = data.getIntExtra("startItemThree", 0);
                    endItemTwo = data.getIntExtra("endItemTwo", 0);
                    endItemThree = data.getIntExtra("endItemThree", 0);
                    // These strings are what submit sends and what the picker-launch code parses
                    // back into numbers.
                    time_one_set = data.getStringExtra("time_one_set");
                    time_two_set = data.getStringExtra("time_two_set");

                    minepublish_data.setText(time_one_set + "-" + time_two_set);
                }
                if (requestCode == 200) {
                    unsubscribeRuleId = data.getStringExtra("unsubscribeRuleId");
                    unsubscribeRuleName = data.getStringExtra("unsubscribeRuleName");
                    // An empty returned name shows the placeholder, while the returned id is
                    // stored as it is.
                    if (TextUtils.isEmpty(unsubscribeRuleName)) {
                        minepublish_rule.setText("请选择");
                    } else {
                        minepublish_rule.setText(unsubscribeRuleName);
                    }
                }
                if (requestCode == 100) {

                    // The picker returns the selection and both lists, so the next time it opens
                    // it receives these updated lists.
                    serviceContentList = (ArrayList<SYSTEMSERVICE>) data.getSerializableExtra("serviceContentList");
                    model.systemServiceContentList = (ArrayList<SYSTEMSERVICE>) data.getSerializableExtra("systemServiceContentList");
                    model.userServiceContentList = (ArrayList<SYSTEMSERVICE>) data.getSerializableExtra("userServiceContentList");

                    // Same two-names-and-ellipsis label as in init; an empty selection leaves the
                    // previous label on screen.
                    if (serviceContentList.size() > 0) {
                        String serviceLable = "";
                        for (int i = 0; i < serviceContentList.size(); i++) {
                            if (i == 0) {
                                serviceLable = serviceLable + serviceContentList.get(i).contentName;
                            } else if (i == 1) {
                                serviceLable = serviceLable + "," + serviceContentList.get(i).contentName;
                            } else if (i == 2) {
                                serviceLable = serviceLable + "...";
                            }
                        }
                        minepublish_content.setText(serviceLable);
                    }
                }
                break;
            default:
                break;
        }
    }

    //键盘监听
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key behaves like the title-bar back button and hides the keyboard before
        // closing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            CloseKeyBoard();
            finish();
            overridePendingTransition(R.anim.change_in, R.anim.change_out);
            return true;
        }
        // Other keys go to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    // 关闭键盘
    public void CloseKeyBoard() {
        // Focus is cleared first, then the soft keyboard is hidden using the window token of the
        // money field, the only editable field on this screen.
        minepublish_money.clearFocus();//关闭键盘
        //获取InputMethodManager，隐藏软键盘
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(minepublish_money.getWindowToken(), 0);
    }
}
