/*
 * Submits a real-name check (name and ID card number) for the userId stored in the "oauth_token"
 * preferences, along with the timestamp and token from responsePublic. The request goes through aq
 * behind a progress dialog the user cannot dismiss. On a non-null response the callback fills
 * responsePublic and success, and also realname on success, before it calls OnMessageResponse, so
 * those public fields are already set at that point.
 */
package com.example.qwanapp.model;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;

import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.ShareDialog;
import com.example.qwanapp.protocol.PUBLIC;
import com.example.qwanapp.protocol.REALNAME;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.model.BaseModel;
import com.braneza.BeeFramework.model.BeeCallback;
import com.braneza.BeeFramework.view.ToastView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameModel extends BaseModel {
    public PUBLIC responsePublic = new PUBLIC();
    /**
     * Replaced only when a response reports success; otherwise it keeps the value from an earlier
     * call or the empty initial object.
     */
    public REALNAME realname=new REALNAME();
    /**
     * The raw "success" string from the last non-null response; a null response leaves it
     * unchanged.
     */
    public String success="";
    private SharedPreferences shared = null;
    private SharedPreferences.Editor editor = null;

    public RealNameModel(Context context) {
        super(context);
        // RefundModel and RegisterModel open the same preferences file; the editor made here is
        // reused by the response callback.
        shared=context.getSharedPreferences("oauth_token", Context.MODE_PRIVATE);
        editor=shared.edit();
    }

    public void toRealName(final String realName, String idcard){
        String apiName=ProtocolConst.REALNAME;
        BeeCallback<JSONObject> cp= new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                RealNameModel.this.callback(url,jo,status);
                // A null body stops here after the base callback, so no field changes, no toast
                // appears and OnMessageResponse is skipped.
                if (jo == null) {
                    return;
                }
                try {
                    responsePublic.res_code=jo.optString("code");
                    responsePublic.res_msg=jo.optString("msg");
                    success=jo.optString("success");
                    // Only the exact string "true" counts as success; a missing key gives "" from
                    // optString and leads to the error toast.
                    if (success.equals("true")){
                        realname = REALNAME.fromJson(jo.optJSONObject("data"));
                        // Stores user type "C" and the submitted name; commit writes
                        // synchronously, so later reads of this preferences file see both values.
                        editor.putString("userType","C");
                        editor.putString("realName",realName);
                        editor.commit();
                    }else{
                        ToastView toast = new ToastView(mContext, responsePublic.res_msg);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    RealNameModel.this.OnMessageResponse(url, jo, status);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        String userId=shared.getString("userId","");
        Map<String,String> data=new HashMap<String,String>();
        data.put("userId",userId);
        data.put("realName", realName);
        data.put("idcard", idcard);
        data.put("timeStamp",responsePublic.getTimeStamp());
        data.put("token",responsePublic.getToken());
        cp.url(apiName).type(JSONObject.class).params(data);
        Dialog pd= ShareDialog.dialogProgress(mContext,"请稍后...");
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        aq.progress(pd).ajax(cp);
    }
}
