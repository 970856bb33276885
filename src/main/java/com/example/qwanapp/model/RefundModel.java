/*
 * Sends a refund request for one order with amount, reason, description, certificate files and a
 * deleteUrls string, tagged with the stored userId and responsePublic's timestamp and token. The
 * params map is typed Map<String,Object> so the File list can travel alongside the strings. For
 * any non-null response the server's msg is shown as a centered toast. OnMessageResponse then runs
 * with responsePublic already updated.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RefundModel extends BaseModel {
    public PUBLIC responsePublic = new PUBLIC();
    private SharedPreferences shared = null;
    private SharedPreferences.Editor editor = null;

    public RefundModel(Context context) {
        super(context);
        shared=context.getSharedPreferences("oauth_token", Context.MODE_PRIVATE);
        editor=shared.edit();
    }

    public void refund(String orderId, String refundFee, String reason, String description, ArrayList<File> certificates, String deleteUrls){
        String apiName= ProtocolConst.REFUND;
        BeeCallback<JSONObject> cp= new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                RefundModel.this.callback(url,jo,status);
                // With a null body nothing is shown and OnMessageResponse is not called.
                if (jo == null) {
                    return;
                }
                try {
                    responsePublic.res_code=jo.optString("code");
                    responsePublic.res_msg=jo.optString("msg");
                    // Code "1" and any other code both show the server msg the same way; res_code
                    // stays on responsePublic for the caller to branch on after OnMessageResponse.
                    if (responsePublic.res_code.equals("1")){
                        ToastView toast = new ToastView(mContext, ""+responsePublic.res_msg);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();

                    }else {
                        ToastView toast = new ToastView(mContext, ""+responsePublic.res_msg);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    RefundModel.this.OnMessageResponse(url, jo, status);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        // Yields "" when no userId has been saved; the request is still sent with that empty
        // value.
        String userId=shared.getString("userId","");
        Map<String,Object> data=new HashMap<String,Object>();
        data.put("userId",userId);
        data.put("refundFee", refundFee);
        data.put("reason", reason);
        data.put("description", description);
        // The File list is sent under the key "certificats" exactly as spelled; the request body
        // is built from these key names.
        data.put("certificats", certificates);
        data.put("orderId", orderId);
        data.put("deleteUrls",deleteUrls);
        data.put("timeStamp",responsePublic.getTimeStamp());
        data.put("token",responsePublic.getToken());
        cp.url(apiName).type(JSONObject.class).params(data);
        // The dialog cannot be dismissed by the back key or an outside touch, and aq.progress
        // shows it for the duration of the ajax call.
        Dialog pd= ShareDialog.dialogProgress(mContext,"请稍后...");
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        aq.progress(pd).ajax(cp);
    }
}
