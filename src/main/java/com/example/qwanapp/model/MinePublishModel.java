/*
 * Drives the service-publishing screens through five server requests: load the form data, create a
 * service, edit one, list published services and delete one. Each method reads the stored userId
 * from the "oauth_token" preferences and sends it as localId along with a timeStamp and token. It
 * registers a callback that records code and msg in responsePublic. On code "1" the callback fills
 * public fields, or otherwise shows the server message as a centered toast, and then calls
 * OnMessageResponse. Screens read the public fields after that notification. The create, edit,
 * list and delete requests show a progress dialog that the user cannot dismiss.
 */
package com.example.qwanapp.model;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;

import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.ShareDialog;
import com.example.qwanapp.protocol.PUBLIC;
import com.example.qwanapp.protocol.RULE;
import com.example.qwanapp.protocol.SERVICE;
import com.example.qwanapp.protocol.SYSTEMSERVICE;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.model.BaseModel;
import com.braneza.BeeFramework.model.BeeCallback;
import com.braneza.BeeFramework.view.ToastView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MinePublishModel extends BaseModel
{
    /**
     * Last response code and message. Every callback overwrites it, so when requests overlap it
     * reflects whichever finished last.
     */
    public PUBLIC responsePublic = new PUBLIC();
    /**
     * Filled by dataListServer with the system-defined items, the user-defined items and the
     * unsubscribe rules; each list is cleared before it is refilled.
     */
    public ArrayList<SYSTEMSERVICE> systemServiceContentList = new ArrayList<SYSTEMSERVICE>();
    public ArrayList<SYSTEMSERVICE> userServiceContentList = new ArrayList<SYSTEMSERVICE>();
    public ArrayList<RULE> unsubscribeRuleList = new ArrayList<RULE>();
    /**
     * Result fields of publishServer and editServer. A call sets only the fields its response
     * carries, so after an edit, createTime still holds the value from an earlier publish, and
     * after a publish, modifyTime still holds the value from an earlier edit.
     */
    public String serviceId = "";
    public String checkStatus = "";
    public String errorContentList = "";
    public String serviceNumber = "";
    public String createTime = "";
    public String modifyTime = "";
    /**
     * Published services from serverList; serverDelete does not change this list.
     */
    public ArrayList<SERVICE> mServices = new ArrayList<SERVICE>();
    private SharedPreferences shared;
    private SharedPreferences.Editor editor;

    public MinePublishModel(Context context)
    {
        super(context);
        // Only the userId key is read from these preferences.
        shared = context.getSharedPreferences("oauth_token", Context.MODE_PRIVATE);
        editor = shared.edit();
    }

    /**
     * 发布服务-数据加载
     * serviceId:服务标示
     * */
    public void dataListServer(String serviceId) {
        // The serviceId parameter shadows the field of the same name; this method neither reads
        // nor sets the field.
        String url = ProtocolConst.RELEASE;
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                // BaseModel's callback runs before the null check, so it also sees failed
                // requests.
                MinePublishModel.this.callback(url, jo, status);
                if (jo == null) return;
                try {
                    responsePublic.res_code = jo.optString("code");
                    responsePublic.res_msg = jo.optString("msg");

                    if (responsePublic.res_code.equals("1"))
                    {
                        JSONArray serviceJsonArray = jo.optJSONArray("systemServiceContentList");
                        systemServiceContentList.clear();
                        if (serviceJsonArray != null && serviceJsonArray.length() > 0)
                        {
                            for (int i = 0; i < serviceJsonArray.length(); ++i)
                            {
                                // getJSONObject throws JSONException for a non-object entry. The
                                // catch then skips OnMessageResponse and leaves this list partly
                                // filled, while the lists below, not yet cleared, keep their
                                // previous contents.
                                JSONObject serviceJsonObject = serviceJsonArray.getJSONObject(i);
                                SYSTEMSERVICE service = SYSTEMSERVICE.fromJson(serviceJsonObject);
                                systemServiceContentList.add(service);
                            }
                        }

                        JSONArray userJsonArray = jo.optJSONArray("userServiceContentList");
                        userServiceContentList.clear();
                        if (userJsonArray != null && userJsonArray.length() > 0)
                        {
                            for (int i = 0; i < userJsonArray.length(); ++i)
                            {
                                JSONObject serviceJsonObject = userJsonArray.getJSONObject(i);
                                SYSTEMSERVICE service = SYSTEMSERVICE.fromJson(serviceJsonObject);
                                userServiceContentList.add(service);
                            }
                        }

                        JSONArray ruleJsonArray = jo.optJSONArray("unsubscribeRuleList");
                        unsubscribeRuleList.clear();
                        if (ruleJsonArray != null && ruleJsonArray.length() > 0)
                        {
                            for (int i = 0; i < ruleJsonArray.length(); ++i)
                            {
                                JSONObject serviceJsonObject = ruleJsonArray.getJSONObject(i);
                                RULE service = RULE.fromJson(serviceJsonObject);
                                unsubscribeRuleList.add(service);
                            }
                        }
                    } else
                    {
                        ToastView toast = new ToastView(mContext, responsePublic.res_msg+"");
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    // Listeners are notified after both success and server error, and they check
                    // res_code to tell the two apart.
                    OnMessageResponse(url, jo, status);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        String userId = shared.getString("userId","");
        Map<String, String> params = new HashMap<String, String>();
        // The stored userId is sent under the key localId in every request of this class.
        params.put("localId", userId);
        params.put("serviceId", serviceId);
        params.put("timeStamp", responsePublic.getTimeStamp());
        params.put("token", responsePublic.getToken());

        cb.url(url).type(JSONObject.class).params(params);
        aq.ajax(cb);
    }

    /**
     * 发布服务-创建服务
     * */
    public void publishServer(String serviceContent,String price,String startTime,
                              String endTime,String unsubscribeRuleId){
        // No checking of price or times happens here; all five inputs are sent exactly as given.
        String url = ProtocolConst.RELEASESERVICE;
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                MinePublishModel.this.callback(url, jo, status);
                if (jo == null) return;
                try {
                    responsePublic.res_code = jo.optString("code");
                    responsePublic.res_msg = jo.optString("msg");
                    if (responsePublic.res_code.equals("1")) {
                        // The server-assigned id replaces the field, so a caller can pass it to
                        // editServer as sId.
                        serviceId = jo.optString("serviceId");
                        checkStatus = jo.optString("checkStatus");
                        // optString keeps errorContentList as text; if the server sends an array,
                        // its JSON form is stored.
                        errorContentList = jo.optString("errorContentList");
                        serviceNumber = jo.optString("serviceNumber");
                        createTime = jo.optString("createTime");
                    } else {
                        ToastView toast = new ToastView(mContext, responsePublic.res_msg+"");
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    OnMessageResponse(url, jo, status);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        String userId = shared.getString("userId","");
        Map<String, String> params = new HashMap<String, String>();
        params.put("localId", userId);
        params.put("serviceContent", serviceContent);
        params.put("price", price);
        params.put("startTime", startTime);
        params.put("endTime", endTime);
        params.put("unsubscribeRuleId", unsubscribeRuleId);
        params.put("timeStamp", responsePublic.getTimeStamp());
        params.put("token", responsePublic.getToken());

        cb.url(url).type(JSONObject.class).params(params);
        // With both outside-touch and back-key cancelling turned off, the user cannot close the
        // dialog while the request is in flight.
        Dialog pd = ShareDialog.dialogProgress(mContext , "正在发布...");
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        aq.progress(pd).ajax(cb);
    }

    /**
     *发布服务-编辑服务
     *
     * */
    public void editServer(String sId,String serviceContent,String price,String startTime,
                              String endTime,String unsubscribeRuleId){
        // Same inputs as publishServer plus sId, which is sent as serviceId to name the service
        // being changed.
        String url = ProtocolConst.EDITSERVICE;
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                MinePublishModel.this.callback(url, jo, status);
                if (jo == null) return;
                try {
                    responsePublic.res_code = jo.optString("code");
                    responsePublic.res_msg = jo.optString("msg");
                    if (responsePublic.res_code.equals("1")) {
                        serviceId = jo.optString("serviceId");
                        checkStatus = jo.optString("checkStatus");
                        errorContentList = jo.optString("errorContentList");
                        serviceNumber = jo.optString("serviceNumber");
                        // Only modifyTime is set here; createTime is left unchanged.
                        modifyTime = jo.optString("modifyTime");
                    } else {
                        ToastView toast = new ToastView(mContext, responsePublic.res_msg+"");
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    OnMessageResponse(url, jo, status);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        String userId = shared.getString("userId","");
        Map<String, String> params = new HashMap<String, String>();
        params.put("serviceId",sId);
        params.put("localId", userId);
        params.put("serviceContent", serviceContent);
        params.put("price", price);
        params.put("startTime", startTime);
        params.put("endTime", endTime);
        params.put("unsubscribeRuleId", unsubscribeRuleId);
        params.put("timeStamp", responsePublic.getTimeStamp());
        params.put("token", responsePublic.getToken());

        cb.url(url).type(JSONObject.class).params(params);
        Dialog pd = ShareDialog.dialogProgress(mContext, "正在发布...");
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        aq.progress(pd).ajax(cb);
    }

    /**
     * 删除服务--已发布列表
     * */
    public void serverList() {
        // On success mServices is cleared and refilled; on a server error the old list is kept.
        String url = ProtocolConst.SERVICELIST;
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                MinePublishModel.this.callback(url, jo, status);
                if (jo == null) return;
                try {
                    responsePublic.res_code = jo.optString("code");
                    responsePublic.res_msg = jo.optString("msg");

                    if (responsePublic.res_code.equals("1"))
                    {
                        JSONArray userJsonArray = jo.optJSONArray("serviceList");
                        mServices.clear();
                        if (userJsonArray != null && userJsonArray.length() > 0)
                        {
                            for (int i = 0; i < userJsonArray.length(); ++i)
                            {
                                // A non-object entry throws, leaving mServices partly filled and
                                // skipping OnMessageResponse.
                                JSONObject serviceJsonObject = userJsonArray.getJSONObject(i);
                                SERVICE service = SERVICE.fromJson(serviceJsonObject);
                                mServices.add(service);
                            }
                        }
                    } else
                    {
                        ToastView toast = new ToastView(mContext, responsePublic.res_msg+"");
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    OnMessageResponse(url, jo, status);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        String userId = shared.getString("userId","");
        Map<String, String> params = new HashMap<String, String>();
        params.put("localId", userId);
        params.put("timeStamp", responsePublic.getTimeStamp());
        params.put("token", responsePublic.getToken());

        cb.url(url).type(JSONObject.class).params(params);
        Dialog pd = ShareDialog.dialogProgress(mContext , "请稍后...");
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        aq.progress(pd).ajax(cb);
    }

    /**
     * 删除服务--删除服务
     *
     * */
    public void serverDelete(String serviceId){
        // Removes the service on the server only; mServices still contains it until serverList
        // runs again.
        String url = ProtocolConst.SERVICEDELETE;
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                MinePublishModel.this.callback(url, jo, status);
                if (jo == null) return;
                try {
                    responsePublic.res_code = jo.optString("code");
                    responsePublic.res_msg = jo.optString("msg");
                    // Both branches show the server's msg, so listeners must read
                    // responsePublic.res_code to learn whether the delete succeeded.
                    if (responsePublic.res_code.equals("1"))
                    {
                        ToastView toast = new ToastView(mContext, responsePublic.res_msg+"");
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else
                    {
                        ToastView toast = new ToastView(mContext, responsePublic.res_msg+"");
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    OnMessageResponse(url, jo, status);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        String userId = shared.getString("userId","");
        Map<String, String> params = new HashMap<String, String>();
        params.put("localId",userId);
        params.put("serviceId",serviceId);
        params.put("timeStamp", responsePublic.getTimeStamp());
        params.put("token", responsePublic.getToken());

        cb.url(url).type(JSONObject.class).params(params);
        Dialog pd = ShareDialog.dialogProgress(mContext, "正在删除...");
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        aq.progress(pd).ajax(cb);
    }

}
