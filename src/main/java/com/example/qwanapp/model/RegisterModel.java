/*
 * Handles account registration through three independent requests. register creates the account
 * from phone, password and security code. registerEase posts a given userId to the REGISTEREASE
 * endpoint. registerFinish uploads a profile (icon file, nickname, sex, birthday) for the userId
 * stored in preferences. Each request adds responsePublic's timestamp and token, goes through aq
 * behind a non-cancelable progress dialog, and on a non-null response stores code and msg in
 * responsePublic before calling OnMessageResponse. register also keeps the returned userId in a
 * public field, but registerFinish reads preferences instead of that field.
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

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterModel extends BaseModel{
    public PUBLIC responsePublic = new PUBLIC();
    /**
     * Set from the register response; it is "" until then.
     */
    public String userId="";
    private SharedPreferences shared = null;
    private SharedPreferences.Editor editor = null;
    public RegisterModel(Context context) {
        super(context);
        shared=context.getSharedPreferences("oauth_token", Context.MODE_PRIVATE);
        editor=shared.edit();
    }
    public void register(String phone, String password,String code){
        String apiName= ProtocolConst.REGISTER;
        BeeCallback<JSONObject> cp= new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                RegisterModel.this.callback(url,jo,status);
                if (jo == null) {
                    return;
                }
                try {
                    responsePublic.res_code=jo.optString("code");
                    responsePublic.res_msg=jo.optString("msg");
                    // optString returns "" when the key is absent, so a failed registration resets
                    // this field to "".
                    userId=jo.optString("userId");
                    // The toast shows the server msg for success and failure alike; res_code is
                    // left for the caller to check.
                    ToastView toast = new ToastView(mContext, ""+responsePublic.res_msg);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    RegisterModel.this.OnMessageResponse(url, jo, status);
                } catch (JSONException e) {
                }
            }
        };
        // The phone number is sent under the key "account" and the code as "securityCode"; this
        // request carries no userId.
        Map<String,String> data=new HashMap<String,String>();
        data.put("account", phone);
        data.put("password", password);
        data.put("securityCode", code);
        data.put("timeStamp",responsePublic.getTimeStamp());
        data.put("token",responsePublic.getToken());
        cp.url(apiName).type(JSONObject.class).params(data);
        Dialog pd= ShareDialog.dialogProgress(mContext,"请稍后...");
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        aq.progress(pd).ajax(cp);
    }
    /**
     * Takes userId as a parameter rather than reading preferences, so a caller can pass the userId
     * field filled by register.
     */
    public void registerEase(String userId){
        String apiName= ProtocolConst.REGISTEREASE;
        BeeCallback<JSONObject> cp= new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                RegisterModel.this.callback(url,jo,status);
                if (jo == null) {
                    return;
                }
                try {
                    responsePublic.res_code=jo.optString("code");
                    responsePublic.res_msg=jo.optString("msg");
                    // This request shows no toast; its result reaches the caller only through
                    // responsePublic and OnMessageResponse.
                    RegisterModel.this.OnMessageResponse(url, jo, status);
                } catch (JSONException e) {
                }
            }
        };
        Map<String,String> data=new HashMap<String,String>();
        data.put("userId", userId);
        data.put("timeStamp",responsePublic.getTimeStamp());
        data.put("token",responsePublic.getToken());
        cp.url(apiName).type(JSONObject.class).params(data);
        Dialog pd= ShareDialog.dialogProgress(mContext,"请稍后...");
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        aq.progress(pd).ajax(cp);
    }
    public void registerFinish(File file, String nickname,String sex,String birthday){
        String apiName= ProtocolConst.FINISHREG;
        BeeCallback<JSONObject> cp= new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                RegisterModel.this.callback(url,jo,status);
                if (jo == null) {
                    return;
                }
                try {
                    responsePublic.res_code=jo.optString("code");
                    responsePublic.res_msg=jo.optString("msg");
                    ToastView toast = new ToastView(mContext, ""+responsePublic.res_msg);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    RegisterModel.this.OnMessageResponse(url, jo, status);
                } catch (JSONException e) {
                }
            }
        };
        // Reads the stored userId, not the userId field filled by register; with nothing stored
        // this sends "".
        String userId=shared.getString("userId","");
        Map<String,Object> data=new HashMap<String,Object>();
        data.put("timeStamp",responsePublic.getTimeStamp());
        data.put("token",responsePublic.getToken());
        data.put("userId", userId);
        // The File value makes this request a multipart upload under AQuery, with the other
        // entries sent as form fields.
        data.put("icon", file);
        data.put("nickname", nickname);
        // Only the two exact values tested here map to "M" or "F"; any other value, including
        // null, sends no sex key at all.
        if ("男".equals(sex)){
            data.put("sex", "M");
        }else  if ("女".equals(sex)){
            data.put("sex", "F");
        }
        // The birthday string is passed through unchanged, with no format check here.
        data.put("birthday", birthday);
        cp.url(apiName).type(JSONObject.class).params(data);
        // Same non-cancelable dialog as the other requests, but with upload wording, since this
        // request carries a file.
        Dialog pd= ShareDialog.dialogProgress(mContext,"正在上传...");
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        aq.progress(pd).ajax(cp);
    }
}
