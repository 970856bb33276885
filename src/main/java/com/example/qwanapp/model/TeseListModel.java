/*
 * Fetches records from two server endpoints and keeps the results in public fields, which the
 * caller reads after a response arrives. dataListServer loads the first page of ten rows into
 * tesedetails, dataMoreListServer appends the next page to that same list, and dataDetailServer
 * fills tesedetail for one serviceId. Each callback passes the raw response to the base class,
 * stores code and msg in responsePublic, changes state only when code is "1", and then calls
 * OnMessageResponse. Requests are asynchronous, so each field keeps its old value until the
 * matching callback has run.
 */
package com.example.qwanapp.model;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;

import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.ShareDialog;
import com.example.qwanapp.protocol.PUBLIC;
import com.example.qwanapp.protocol.TESEDETAIL;
import com.example.qwanapp.protocol.TESELIST;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.model.BaseModel;
import com.braneza.BeeFramework.model.BeeCallback;
import com.braneza.BeeFramework.view.ToastView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TeseListModel extends BaseModel{
    // 基础信息
    public PUBLIC responsePublic  = new PUBLIC();
    /**
     * Copied from the parsed list's totalCount and kept as a String. It keeps its last value when
     * a success response has no data object.
     */
    public String totalResult = "";
    /**
     * Holds only the latest page as parsed and is replaced on every successful list response. The
     * rows gathered across pages are kept in tesedetails.
     */
    public TESELIST teselist = new TESELIST();
    /**
     * Rows loaded so far across all pages. Its size also sets the page number that
     * dataMoreListServer asks for.
     */
    public ArrayList<TESEDETAIL> tesedetails = new ArrayList<TESEDETAIL>();
    public TESEDETAIL tesedetail = new TESEDETAIL();

    // 初始化信息
    private SharedPreferences shared;

    public TeseListModel(Context context){
        super(context);
        // Opened here so that dataDetailServer can read the stored userId when it builds its
        // request.
        shared = context.getSharedPreferences("oauth_token", Context.MODE_PRIVATE);
    }

    /**
     * Asks for page 1 with ten rows per page. On success it replaces the contents of tesedetails,
     * so this is the call for a first load or a refresh.
     */
    public void dataListServer(String localUserId){
        String url = ProtocolConst.LOCALTESELIST;
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                // The base callback runs before the null check, so it also sees failed requests.
                // When jo is null, nothing else in this model changes and OnMessageResponse is not
                // called.
                TeseListModel.this.callback(url, jo, status);
                if (jo == null) return;
                try {
                    // optString returns an empty string for a missing key, so the equals check
                    // below never gets null, and a missing code counts as a failure.
                    responsePublic.res_code = jo.optString("code");
                    responsePublic.res_msg = jo.optString("msg");
                    if (responsePublic.res_code.equals("1")) {
                        JSONObject dataJSONObject = jo.optJSONObject("data");
                        // This is cleared before the data null check. A success response without a
                        // data object therefore leaves the list empty, while teselist and
                        // totalResult keep their old values.
                        tesedetails.clear();
                        if(dataJSONObject!=null){
                            teselist = TESELIST.fromJson(dataJSONObject);
                            if(teselist.tesedetails!=null && teselist.tesedetails.size()>0){
                                for(int i=0;i<teselist.tesedetails.size();i++){
                                    tesedetails.add(teselist.tesedetails.get(i));
                                }
                            }
                            totalResult = teselist.totalCount;
                        }
                    } else {
                        // Any code other than "1" only shows the server's msg in a centered toast
                        // and leaves the cached fields as they were.
                        ToastView toast = new ToastView(mContext, "" + responsePublic.res_msg);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }

                    // Reached for both success and failure codes. It is skipped if a JSONException
                    // is thrown while parsing.
                    OnMessageResponse(url, jo, status);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        String currentPage = "1";
        String showCount = "10";
        Map<String, String> params = new HashMap<String, String>();
        params.put("localUserId", localUserId);
        params.put("currentPage", currentPage);
        params.put("showCount", showCount);
        params.put("timeStamp", responsePublic.getTimeStamp());
        params.put("token", responsePublic.getToken());
        cb.url(url).type(JSONObject.class).params(params);

        Dialog pd = ShareDialog.dialogProgress(mContext,
                "\u8bf7\u7a0d\u540e...");
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        // The dialog is passed to this request through progress. Because it can't be cancelled,
        // tapping outside it or pressing back does not close it.
        aq.progress(pd).ajax(cb);
    }

    /**
     * Loads the next page and appends it without clearing, so earlier pages stay in tesedetails in
     * their order.
     */
    public void dataMoreListServer(String localUserId){
        String url = ProtocolConst.LOCALTESELIST;
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                TeseListModel.this.callback(url, jo, status);
                if (jo == null) return;
                try {
                    responsePublic.res_code = jo.optString("code");
                    responsePublic.res_msg = jo.optString("msg");
                    if (responsePublic.res_code.equals("1")) {
                        JSONObject dataJSONObject = jo.optJSONObject("data");
                        if(dataJSONObject!=null){
                            teselist = TESELIST.fromJson(dataJSONObject);
                            if(teselist.tesedetails!=null && teselist.tesedetails.size()>0){
                                for(int i=0;i<teselist.tesedetails.size();i++){
                                    tesedetails.add(teselist.tesedetails.get(i));
                                }
                            }
                            totalResult = teselist.totalCount;
                        }
                    } else {
                        ToastView toast = new ToastView(mContext, "" + responsePublic.res_msg);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }

                    OnMessageResponse(url, jo, status);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        // Computed from the rows already held, using integer division. For example, 10 rows gives
        // 10/10+1 = 2, 20 rows gives 3, and 15 rows gives 15/10+1 = 2.
        String currentPage = (tesedetails.size()/10+1)+"";
        String showCount = "10";
        Map<String, String> params = new HashMap<String, String>();
        params.put("localUserId", localUserId);
        params.put("currentPage", currentPage);
        params.put("showCount", showCount);
        params.put("timeStamp", responsePublic.getTimeStamp());
        params.put("token", responsePublic.getToken());
        cb.url(url).type(JSONObject.class).params(params);

        Dialog pd = ShareDialog.dialogProgress(mContext,
                "\u6b63\u5728\u52a0\u8f7d...");
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        aq.progress(pd).ajax(cb);
    }

    /**
     * Loads one record chosen by serviceId into tesedetail and leaves the list fields untouched.
     */
    public void dataDetailServer(String localUserId, String serviceId){
        String url = ProtocolConst.LOCALTESEDETAIL;
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                TeseListModel.this.callback(url, jo, status);
                if (jo == null) return;
                try {
                    responsePublic.res_code = jo.optString("code");
                    responsePublic.res_msg = jo.optString("msg");
                    if (responsePublic.res_code.equals("1")) {
                        JSONObject dataJSONObject = jo.optJSONObject("data");
                        if(dataJSONObject!=null){
                            tesedetail = TESEDETAIL.fromJson(dataJSONObject);
                        }
                    } else {
                        ToastView toast = new ToastView(mContext, "" + responsePublic.res_msg);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }

                    OnMessageResponse(url, jo, status);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        // currentUserId comes from the stored userId and falls back to the default when none is
        // saved. It is sent together with the localUserId that was passed in.
        String userId = shared.getString("userId","");
        Map<String, String> params = new HashMap<String, String>();
        params.put("localUserId", localUserId);
        params.put("serviceId", serviceId);
        params.put("currentUserId", userId);
        params.put("timeStamp", responsePublic.getTimeStamp());
        params.put("token", responsePublic.getToken());
        cb.url(url).type(JSONObject.class).params(params);

        Dialog pd = ShareDialog.dialogProgress(mContext,
                "\u8bf7\u7a0d\u540e...");
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        aq.progress(pd).ajax(cb);
    }
}
