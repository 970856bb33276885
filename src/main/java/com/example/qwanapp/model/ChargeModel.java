/*
 * Requests a charge and queries the status of a payment through the server. wechatCharge sends
 * userId, the amount and a fixed payType, and on success replaces wechatDetail with the parsed
 * data. The payStatus method sends the platform and outTradeNo, and on success replaces the
 * payStatus field. Both show a non-cancelable progress dialog, record code and msg in
 * responsePublic, toast msg on failure, and call OnMessageResponse afterwards.
 */
package com.example.qwanapp.model;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;

import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.ShareDialog;
import com.example.qwanapp.protocol.PAYSTATUS;
import com.example.qwanapp.protocol.PUBLIC;
import com.example.qwanapp.protocol.WECHATDATA;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.model.BaseModel;
import com.braneza.BeeFramework.model.BeeCallback;
import com.braneza.BeeFramework.view.ToastView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeModel extends BaseModel {

    public PUBLIC responsePublic = new PUBLIC();
    /**
     * Replaced by a new object on each successful wechatCharge that carries a data object;
     * otherwise the earlier object stays.
     */
    public WECHATDATA wechatDetail = new WECHATDATA();
    /**
     * Shares its name with the payStatus method, which Java allows because fields and methods are
     * looked up separately; it holds the latest parsed status.
     */
    public PAYSTATUS payStatus = new PAYSTATUS();

    private SharedPreferences shared;

    public ChargeModel(Context context) {
        super(context);

        shared = context.getSharedPreferences("oauth_token", Context.MODE_PRIVATE);
    }

    public void wechatCharge(String chargeAmount){

        String url = ProtocolConst.CHARGE;
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                // Base handling runs first; a null body then returns before any field, toast or
                // listener is touched.
                ChargeModel.this.callback(url, jo, status);
                if (jo == null) {
                    return;
                }

                try{

                    responsePublic.res_code = jo.optString("code");
                    responsePublic.res_msg	= jo.optString("msg");

                    if ( responsePublic.res_code.equals("1")){

                        // A success without a data object leaves wechatDetail exactly as the
                        // previous call left it.
                        JSONObject dataJSONObject = jo.optJSONObject("data");

                        if(dataJSONObject != null){
                            wechatDetail = WECHATDATA.fromJson(dataJSONObject);
                        }

                    } else {
                        ToastView toast = new ToastView(mContext, "" + responsePublic.res_msg);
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

        Map<String, String> params = new HashMap<String, String>();

        params.put("timeStamp", responsePublic.getTimeStamp());
        params.put("token", responsePublic.getToken());

        params.put("userId", userId);
        // chargeAmount is passed through as given, with no parsing or range check in this method.
        params.put("chargeAmount", chargeAmount);
        // payType is the same constant on every charge request.
        params.put("payType", "APP");

        cb.url(url).type(JSONObject.class).params(params);

        Dialog pd = ShareDialog.dialogProgress(mContext,"请稍后...");
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        aq.progress(pd).ajax(cb);
    }

    /**
     * Asks the server for the state of one payment; on success the data object becomes the new
     * payStatus field.
     */
    public void payStatus(String paymentPlatform, String outTradeNo){

        String url = ProtocolConst.PAYSTATUS;
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                ChargeModel.this.callback(url, jo, status);
                if (jo == null) {
                    return;
                }

                try{

                    responsePublic.res_code = jo.optString("code");
                    responsePublic.res_msg	= jo.optString("msg");

                    if ( responsePublic.res_code.equals("1")){

                        JSONObject dataJSONObject = jo.optJSONObject("data");

                        if(dataJSONObject != null){
                            // Assigns a fresh object instead of updating the old one, so any
                            // reference taken earlier keeps the old status.
                            payStatus = PAYSTATUS.fromJson(dataJSONObject);
                        }

                    } else {
                        ToastView toast = new ToastView(mContext, "" + responsePublic.res_msg);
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

        Map<String, String> params = new HashMap<String, String>();

        params.put("timeStamp", responsePublic.getTimeStamp());
        params.put("token", responsePublic.getToken());

        params.put("userId", userId);
        params.put("paymentPlatform", paymentPlatform);
        // outTradeNo identifies the payment to query and is sent unchanged.
        params.put("outTradeNo", outTradeNo);

        cb.url(url).type(JSONObject.class).params(params);

        Dialog pd = ShareDialog.dialogProgress(mContext,"正在查询充值状态...");
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        aq.progress(pd).ajax(cb);
    }
}
