/*
 * Loads a paged list of records for one localId into tdList, five records per page. dataListServer
 * fetches page 1 and replaces the list, and dataListMoreServer works out the next page from the
 * list size and appends to it. Both callbacks pass the response to the base class and store code
 * and msg in responsePublic. They parse the travelDynamicList array only when code is "1", and
 * then they call OnMessageResponse.
 */
package com.example.qwanapp.model;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;

import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.ShareDialog;
import com.example.qwanapp.protocol.PUBLIC;
import com.example.qwanapp.protocol.TRAVELDYNAMIC;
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

public class TravelDynamicModel extends BaseModel {
    // 基础信息
    public PUBLIC responsePublic  = new PUBLIC();
    public ArrayList<TRAVELDYNAMIC> tdList = new ArrayList<TRAVELDYNAMIC>();
    /**
     * Copied from the top-level totalResult field of every successful response, whether the array
     * was present or not. optString gives an empty string when the field is absent.
     */
    public String totalResult = "";

    public TravelDynamicModel(Context context){super(context);}

    /**
     * Unlike dataListMoreServer, this runs without a progress dialog, so the first load does not
     * block the screen.
     */
    public void dataListServer(String localId){
        String url = ProtocolConst.ABOUTLOCALLIST;
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                // Called before the null check, so the base class also sees failed requests. When
                // jo is null, tdList is left alone and OnMessageResponse is skipped.
                TravelDynamicModel.this.callback(url, jo, status);
                if (jo == null) return;
                try {
                    responsePublic.res_code = jo.optString("code");
                    responsePublic.res_msg = jo.optString("msg");
                    if (responsePublic.res_code.equals("1")) {
                        JSONArray serviceJsonArray = jo.optJSONArray("travelDynamicList");
                        // Cleared before parsing, so a success response without the array leaves
                        // tdList empty.
                        tdList.clear();
                        if (serviceJsonArray != null && serviceJsonArray.length() > 0) {
                            for (int i = 0; i < serviceJsonArray.length(); i++) {
                                // getJSONObject throws JSONException for an element that is not an
                                // object. The catch then ends the loop, keeps the items added so
                                // far and skips OnMessageResponse.
                                JSONObject serviceJsonObject = serviceJsonArray.getJSONObject(i);
                                TRAVELDYNAMIC service = TRAVELDYNAMIC.fromJson(serviceJsonObject);
                                tdList.add(service);
                            }
                        }
                        totalResult = jo.optString("totalResult");
                    } else {
                        // A failure code only shows msg in a centered toast and leaves tdList
                        // unchanged.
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
        String currentPage = "1";
        String showCount = "5";
        Map<String, String> params = new HashMap<String, String>();
        params.put("localId", localId);
        params.put("currentPage", currentPage);
        params.put("showCount", showCount);
        params.put("timeStamp", responsePublic.getTimeStamp());
        params.put("token", responsePublic.getToken());
        cb.url(url).type(JSONObject.class).params(params);

        aq.ajax(cb);
    }

    /**
     * Appends the next page to tdList without clearing it.
     */
    public void dataListMoreServer(String localId){
        String url = ProtocolConst.ABOUTLOCALLIST;
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                TravelDynamicModel.this.callback(url, jo, status);
                if (jo == null) return;
                try {
                    responsePublic.res_code = jo.optString("code");
                    responsePublic.res_msg = jo.optString("msg");
                    if (responsePublic.res_code.equals("1")) {
                        JSONArray serviceJsonArray = jo.optJSONArray("travelDynamicList");
                        if (serviceJsonArray != null && serviceJsonArray.length() > 0) {
                            for (int i = 0; i < serviceJsonArray.length(); i++) {
                                JSONObject serviceJsonObject = serviceJsonArray.getJSONObject(i);
                                TRAVELDYNAMIC service = TRAVELDYNAMIC.fromJson(serviceJsonObject);
                                tdList.add(service);
                            }
                        }
                        totalResult = jo.optString("totalResult");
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
        // Uses integer division on the current size. For example, 5 items gives 5/5+1 = 2, 10
        // gives 3, and 7 gives 7/5+1 = 2.
        String currentPage = (tdList.size()/5+1)+"";
        String showCount = "5";
        Map<String, String> params = new HashMap<String, String>();
        params.put("localId", localId);
        params.put("currentPage", currentPage);
        params.put("showCount", showCount);
        params.put("timeStamp", responsePublic.getTimeStamp());
        params.put("token", responsePublic.getToken());
        cb.url(url).type(JSONObject.class).params(params);

        Dialog pd = ShareDialog.dialogProgress(mContext,
                "\u8bf7\u7a0d\u540e...");
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        // The dialog is passed to this request through progress, and it can't be cancelled, so the
        // user has to wait for the response.
        aq.progress(pd).ajax(cb);
    }
}
