/*
 * Requests merchant data from two endpoints and keeps the parsed results in public fields.
 * getMapBusinessList fetches page 1 of ten merchants for the stored city and location and replaces
 * businesses. getMapBusinessMoreList derives the next page from businesses.size() and appends to
 * it. getBusinessList calls the same list endpoint with caller-given coordinates, a businessId and
 * a page size of 3, and also replaces businesses, so it overwrites what the map methods loaded.
 * getBusinessDetail fills business from a separate endpoint. Each callback writes the reply code
 * and message to responsePublic, toasts the message on failure, then calls OnMessageResponse.
 */
package com.example.qwanapp.model;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;

import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.ShareDialog;
import com.example.qwanapp.protocol.BUSINESS;
import com.example.qwanapp.protocol.BUSINESSLIST;
import com.example.qwanapp.protocol.PUBLIC;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.model.BaseModel;
import com.braneza.BeeFramework.model.BeeCallback;
import com.braneza.BeeFramework.view.ToastView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessModel extends BaseModel {
    public PUBLIC responsePublic = new PUBLIC();
    /**
     * Taken from the latest parsed page's totalCount; the list methods share it.
     */
    public String totalCount = "";
    /**
     * Only the most recent page; businesses is the running list across pages.
     */
    public BUSINESSLIST businesslist = new BUSINESSLIST();
    /**
     * Shared by all three list methods: getMapBusinessList and getBusinessList replace it, and
     * getMapBusinessMoreList appends to it.
     */
    public ArrayList<BUSINESS> businesses = new ArrayList<BUSINESS>();
    /**
     * Replaced only when a detail reply has code "1" and a data object.
     */
    public BUSINESS business = new BUSINESS();
    private SharedPreferences shared;
    /**
     * Reads the "quwanCity" preferences, which supply the areaId, longitude and latitude strings
     * used by the map list methods.
     */
    private SharedPreferences shared1;

    public BusinessModel(Context context) {
        super(context);
        shared = context.getSharedPreferences("oauth_token", 0);
        // Mode 0 is Context.MODE_PRIVATE for both preference files.
        shared1 = context.getSharedPreferences("quwanCity", 0);
    }

    // 地图页面商户列表
    public void getMapBusinessList() {
        String url = ProtocolConst.MAPBUSINESS;
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                BusinessModel.this.callback(url, jo, status);
                if (jo == null) {
                    return;
                }
                try {
                    responsePublic.res_code = jo.optString("code");
                    responsePublic.res_msg = jo.optString("msg");
                    if (responsePublic.res_code.equals("1")) {
                        JSONObject dataJSONObject = jo.optJSONObject("data");
                        // Cleared before the data check, so a success reply without data leaves
                        // businesses empty while totalCount keeps its old value.
                        businesses.clear();
                        if (dataJSONObject != null) {
                            businesslist = BUSINESSLIST.fromJson(dataJSONObject);
                            // A null or empty businessList adds nothing but still updates
                            // totalCount.
                            if (businesslist.businessList != null && businesslist.businessList.size() > 0) {
                                for (int i = 0; i < businesslist.businessList.size(); i++) {
                                    businesses.add(businesslist.businessList.get(i));
                                }
                            }
                            totalCount = businesslist.totalCount;
                        }
                    } else {
                        ToastView toast = new ToastView(BusinessModel.this.mContext, responsePublic.res_msg + "");
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    OnMessageResponse(url, jo, status);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        // Page size 10 must match the divisor in getMapBusinessMoreList.
        String currentPage = "1";
        String showCount = "10";
        // Sent as serviceCity; an absent value goes out as an empty string.
        String areaId = shared1.getString("areaId", "");
        String longitude = shared1.getString("longitude", "");
        String latitude = shared1.getString("latitude", "");
        // 定位失败时坐标为 Double.MIN_VALUE，不上传
        if ("4.9E-324".equals(longitude) || "4.9E-324".equals(latitude)) {
            longitude = "";
            latitude = "";
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("serviceCity", areaId);
        params.put("lng", longitude);
        params.put("lat", latitude);
        params.put("currentPage", currentPage);
        params.put("showCount", showCount);
        params.put("timeStamp", responsePublic.getTimeStamp());
        params.put("token", responsePublic.getToken());
        cb.url(url).type(JSONObject.class).params(params);
        Dialog pd = ShareDialog.dialogProgress(mContext, "正在加载...");
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        // Neither a back press nor an outside touch closes the dialog.
        aq.progress(pd).ajax(cb);
    }

    // 加载更多
    public void getMapBusinessMoreList() {
        String url = ProtocolConst.MAPBUSINESS;
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                BusinessModel.this.callback(url, jo, status);
                if (jo == null) {
                    return;
                }
                try {
                    responsePublic.res_code = jo.optString("code");
                    responsePublic.res_msg = jo.optString("msg");
                    if (responsePublic.res_code.equals("1")) {
                        JSONObject dataJSONObject = jo.optJSONObject("data");
                        // No clear here, so each reply's merchants are added after those already
                        // held.
                        if (dataJSONObject != null) {
                            businesslist = BUSINESSLIST.fromJson(dataJSONObject);
                            if (businesslist.businessList != null && businesslist.businessList.size() > 0) {
                                for (int i = 0; i < businesslist.businessList.size(); i++) {
                                    businesses.add(businesslist.businessList.get(i));
                                }
                            }
                            totalCount = businesslist.totalCount;
                        }
                    } else {
                        ToastView toast = new ToastView(BusinessModel.this.mContext, responsePublic.res_msg + "");
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    OnMessageResponse(url, jo, status);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        // Integer division: 30 held merchants give 30/10+1 = 4. After getBusinessList has left 3
        // merchants, it gives 3/10+1 = 1.
        String currentPage = (businesses.size() / 10 + 1) + "";
        String showCount = "10";
        String areaId = shared1.getString("areaId", "");
        String longitude = shared1.getString("longitude", "");
        String latitude = shared1.getString("latitude", "");
        // Same Double.MIN_VALUE check as in getMapBusinessList; if either coordinate matches, both
        // are sent empty.
        if ("4.9E-324".equals(longitude) || "4.9E-324".equals(latitude)) {
            longitude = "";
            latitude = "";
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("serviceCity", areaId);
        params.put("lng", longitude);
        params.put("lat", latitude);
        params.put("currentPage", currentPage);
        params.put("showCount", showCount);
        params.put("timeStamp", responsePublic.getTimeStamp());
        params.put("token", responsePublic.getToken());
        cb.url(url).type(JSONObject.class).params(params);
        Dialog pd = ShareDialog.dialogProgress(BusinessModel.this.mContext, "正在加载...");
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        aq.progress(pd).ajax(cb);
    }

    // 商户详情
    public void getBusinessDetail(String businessId) {
        // Uses a separate detail endpoint and leaves businesses, businesslist and totalCount
        // untouched.
        String url = ProtocolConst.BUSINESSDETAIL;
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                BusinessModel.this.callback(url, jo, status);
                if (jo == null) {
                    return;
                }
                try {
                    responsePublic.res_code = jo.optString("code");
                    responsePublic.res_msg = jo.optString("msg");
                    if (responsePublic.res_code.equals("1")) {
                        JSONObject dataJSONObject = jo.optJSONObject("data");
                        if (dataJSONObject != null) {
                            // Without a data object, business keeps the previous merchant's
                            // details.
                            business = BUSINESS.fromJson(dataJSONObject);
                        }
                    } else {
                        ToastView toast = new ToastView(mContext, responsePublic.res_msg + "");
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    OnMessageResponse(url, jo, status);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        Map<String, String> params = new HashMap<String, String>();
        // A null businessId is put in the map as is; this method applies no check of its own.
        params.put("businessId", businessId);
        params.put("timeStamp", responsePublic.getTimeStamp());
        params.put("token", responsePublic.getToken());
        cb.url(url).type(JSONObject.class).params(params);
        Dialog pd = ShareDialog.dialogProgress(mContext, "正在加载...");
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        aq.progress(pd).ajax(cb);
    }

    // 商户列表
    public void getBusinessList(String lng, String lat, String businessId) {
        // Same endpoint as the map list but with a page size of 3, and it replaces the shared
        // businesses list.
        String url = ProtocolConst.MAPBUSINESS;
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                BusinessModel.this.callback(url, jo, status);
                if (jo == null) {
                    return;
                }
                try {
                    responsePublic.res_code = jo.optString("code");
                    responsePublic.res_msg = jo.optString("msg");
                    if (responsePublic.res_code.equals("1")) {
                        // Writes the whole reply to standard output on every successful call.
                        System.out.println("========" + jo.toString());
                        JSONObject dataJSONObject = jo.optJSONObject("data");
                        // Cleared before the data check, so a success reply without data leaves
                        // businesses empty.
                        businesses.clear();
                        if (dataJSONObject != null) {
                            businesslist = BUSINESSLIST.fromJson(dataJSONObject);
                            if (businesslist.businessList != null && businesslist.businessList.size() > 0) {
                                for (int i = 0; i < businesslist.businessList.size(); i++) {
                                    businesses.add(businesslist.businessList.get(i));
                                }
                            }
                            totalCount = businesslist.totalCount;
                        }
                    } else {
                        ToastView toast = new ToastView(BusinessModel.this.mContext, responsePublic.res_msg + "");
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
        // Only three merchants per call.
        String showCount = "3";
        String areaId = shared1.getString("areaId", "");
        // The coordinates come from the caller instead of preferences, but the same
        // Double.MIN_VALUE string check blanks both if either matches.
        if ("4.9E-324".equals(lng) || "4.9E-324".equals(lat)) {
            lng = "";
            lat = "";
        }
        Map<String, String> params = new HashMap<String, String>();
        // Sent with the location and city filters in the same request as the list parameters.
        params.put("businessId", businessId);
        params.put("serviceCity", areaId);
        params.put("lng", lng);
        params.put("lat", lat);
        params.put("currentPage", currentPage);
        params.put("showCount", showCount);
        params.put("timeStamp", responsePublic.getTimeStamp());
        params.put("token", responsePublic.getToken());
        cb.url(url).type(JSONObject.class).params(params);
        // Sent without a progress dialog, unlike the map list methods.
        aq.ajax(cb);
    }
}
