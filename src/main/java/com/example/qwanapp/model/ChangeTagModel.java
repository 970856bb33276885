/*
 * Sends add and delete requests, each built from a type plus either a content name or a string of
 * content ids. Both methods send userId, the timeStamp and token from responsePublic, and their
 * own values, all under a non-cancelable progress dialog. Their callbacks record code and msg in
 * responsePublic, show msg in a centered toast whatever the code, and then call OnMessageResponse.
 * Only a successful addTag also stores the returned contentId.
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

public class ChangeTagModel extends BaseModel {

    public PUBLIC responsePublic = new PUBLIC();
    /**
     * Set from the top-level contentId of a successful addTag response; a failure keeps the
     * previous value, and a success without the key gives an empty string.
     */
    public String contentId = "";

    private SharedPreferences shared;

    private SharedPreferences.Editor editor;

    public ChangeTagModel(Context context) {
        super(context);

        shared = context.getSharedPreferences("oauth_token", Context.MODE_PRIVATE);
        editor = shared.edit();
    }

    public void addTag(String type, String userContentName){

        String url = ProtocolConst.ADDTAG;
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {

                // Base handling runs before the null check, so it sees failed requests too; a null
                // body skips the toast and OnMessageResponse.
                ChangeTagModel.this.callback(url, jo, status);
                if (jo == null) {
                    return;
                }

                try{

                    responsePublic.res_code = jo.optString("code");
                    responsePublic.res_msg	= jo.optString("msg");

                    // Both branches show the server's msg, so the user gets feedback either way;
                    // the branch only decides whether contentId is updated.
                    if ( responsePublic.res_code.equals("1")){

                        contentId = jo.optString("contentId");

                        ToastView toast = new ToastView(mContext, responsePublic.res_msg);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();

                    } else {

                        ToastView toast = new ToastView(mContext, responsePublic.res_msg);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();

                    }

                    OnMessageResponse(url, jo, status);

                }catch(JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        String userId = shared.getString("userId","");

        // A String-only map fits because every value sent here is text.
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("type", type);
        params.put("userContentName", userContentName);

        params.put("timeStamp", responsePublic.getTimeStamp());
        params.put("token", responsePublic.getToken());

        cb.url(url).type(JSONObject.class).params(params);

        Dialog pd = ShareDialog.dialogProgress(mContext,"正在添加...");
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        aq.progress(pd).ajax(cb);
    }

    /**
     * Sends userContentIds as a single string; apart from responsePublic, the callback changes no
     * field.
     */
    public void deleteTag(String type, String userContentIds){

        String url = ProtocolConst.DELETETAG;
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {

                ChangeTagModel.this.callback(url, jo, status);
                if (jo == null) {
                    return;
                }

                try{

                    responsePublic.res_code = jo.optString("code");
                    responsePublic.res_msg	= jo.optString("msg");

                    if ( responsePublic.res_code.equals("1")){

                        ToastView toast = new ToastView(mContext, responsePublic.res_msg);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();

                    } else {

                        ToastView toast = new ToastView(mContext, responsePublic.res_msg);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();

                    }

                    // Called for both success and failure codes, so listeners must read
                    // responsePublic.res_code to tell them apart.
                    OnMessageResponse(url, jo, status);

                }catch(JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        String userId = shared.getString("userId","");

        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("type", type);
        params.put("userContentIds", userContentIds);

        params.put("timeStamp", responsePublic.getTimeStamp());
        params.put("token", responsePublic.getToken());

        cb.url(url).type(JSONObject.class).params(params);

        Dialog pd = ShareDialog.dialogProgress(mContext,"正在删除...");
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        aq.progress(pd).ajax(cb);

    }
}
