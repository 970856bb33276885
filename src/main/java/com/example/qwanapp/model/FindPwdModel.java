/*
 * Sends password-recovery, password-change and feedback requests and reports the server's reply to
 * the user. Each method fills a parameter map with its arguments plus the timeStamp and token of
 * responsePublic, shows a non-cancelable progress dialog through aq, and sends the request. Its
 * callback stores the reply's code and msg in responsePublic before calling OnMessageResponse. The
 * methods differ in when they show msg as a toast and in whether they send the stored userId.
 */
package com.example.qwanapp.model;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;

import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.ShareDialog;
import com.example.qwanapp.protocol.PUBLIC;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.model.BaseModel;
import com.braneza.BeeFramework.model.BeeCallback;
import com.braneza.BeeFramework.view.ToastView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/************************
 *  密码及意见反馈相关协议
 ************************/
public class FindPwdModel extends BaseModel {
    /**
     * Shared by all three requests, so code and msg describe only the most recently handled reply.
     */
    public PUBLIC responsePublic = new PUBLIC();

    private SharedPreferences shared;
    private SharedPreferences.Editor editor;

    public FindPwdModel(Context context) {
        super(context);
        // Mode 0 is private mode; the change-password and feedback requests read userId from here.
        shared = context.getSharedPreferences("oauth_token", 0);
        editor = shared.edit();
    }



    /* 用户找回登录密码 */
    public void findPwd(String account, String securityCode, String nPassword) {
        String url = ProtocolConst.FUNDPWD;
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo,
                                 AjaxStatus status) {
                // The base-class callback runs first, so it sees failed requests too; a null reply
                // then ends handling with no toast and no OnMessageResponse.
                FindPwdModel.this.callback(url, jo, status);
                if (jo == null) {
                    return;
                }

                try {
                    // optString gives "" for a missing key, so the equals check below cannot hit
                    // null.
                    responsePublic.res_code = jo.optString("code");
                    responsePublic.res_msg = jo.optString("msg");
                    // The toast shows only when code is "1"; an error reply reaches
                    // OnMessageResponse without any message being shown here.
                    if (responsePublic.res_code.equals("1")) {
                        ToastView toast = new ToastView(mContext, responsePublic.res_msg);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }

                    OnMessageResponse(url, jo, status);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        ;

        Map<String, String> params = new HashMap<String, String>();
        // No userId is sent with this request; the user is identified only by account and
        // securityCode.
        params.put("account", account);
        params.put("securityCode", securityCode);
        params.put("nPassword", nPassword);
        params.put("timeStamp", responsePublic.getTimeStamp());
        params.put("token", responsePublic.getToken());

        cb.url(url).type(JSONObject.class).params(params);

        // setCancelable(false) blocks the back key and setCanceledOnTouchOutside(false) blocks
        // outside taps, so the dialog stays until aq ends the request.
        Dialog pd = ShareDialog.dialogProgress(mContext, "请稍后...");
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        aq.progress(pd).ajax(cb);
    }

    /* 用户修改密码 */
    public void ChangePwd(String oPassword, String nPassword, String confirmPassword) {
        String url = ProtocolConst.MODIFYPWD;
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo,
                                 AjaxStatus status) {
                FindPwdModel.this.callback(url, jo, status);
                if (jo == null) {
                    return;
                }
                try {
                    responsePublic.res_code = jo.optString("code");
                    responsePublic.res_msg = jo.optString("msg");
                    // Shown for every code, so the server's msg reports both success and failure
                    // of the change.
                    ToastView toast = new ToastView(mContext, responsePublic.res_msg);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    OnMessageResponse(url, jo, status);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        ;
        // Falls back to "" when no userId is stored, and that empty value is still sent.
        String userId = shared.getString("userId", "");

        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("oPassword", oPassword);
        params.put("nPassword", nPassword);
        // confirmPassword goes to the server as given; nothing here compares it with nPassword.
        params.put("confirmPassword", confirmPassword);
        params.put("timeStamp", responsePublic.getTimeStamp());
        params.put("token", responsePublic.getToken());

        cb.url(url).type(JSONObject.class).params(params);

        Dialog pd = ShareDialog.dialogProgress(mContext, "正在提交...");
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        aq.progress(pd).ajax(cb);
    }


    /* 意见反馈 */
    public void userOpinion(String content, String contact) {
        String url = ProtocolConst.USEROPINION;
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo,
                                 AjaxStatus status) {
                FindPwdModel.this.callback(url, jo, status);
                if (jo == null) {
                    return;
                }
                try {
                    // Writes the full raw reply to standard output before any field is read.
                    System.out.println("--意见反馈-" + jo.toString());
                    responsePublic.res_code = jo.optString("code");
                    responsePublic.res_msg = jo.optString("msg");
                    // As in ChangePwd, msg is shown as a toast whatever the code is.
                    ToastView toast = new ToastView(mContext, responsePublic.res_msg);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    OnMessageResponse(url, jo, status);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        ;
        String userId = shared.getString("userId", "");

        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("content", content);
        params.put("contact", contact);
        params.put("timeStamp", responsePublic.getTimeStamp());
        params.put("token", responsePublic.getToken());

        cb.url(url).type(JSONObject.class).params(params);

        Dialog pd = ShareDialog.dialogProgress(mContext, "正在提交...");
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        aq.progress(pd).ajax(cb);
    }
}
