/*
 * Fetches discovery data from the server and keeps the parsed results in public fields for the
 * caller to read. Each request method builds a parameter map from the stored userId and the
 * timeStamp/token values of responsePublic, sends it through aq, and handles the reply in an
 * anonymous callback. Every callback writes the reply's code and msg into responsePublic. It fills
 * a list only when code is "1", otherwise shows msg in a centred toast, and then calls
 * OnMessageResponse. The two theme-list methods share dynamics: the first-page call replaces its
 * contents, and the load-more call appends to it and derives the next page number from its size.
 */
package com.example.qwanapp.model;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;

import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.ShareDialog;
import com.example.qwanapp.protocol.DYNAMIC;
import com.example.qwanapp.protocol.DYNAMICLIST;
import com.example.qwanapp.protocol.DYNAMICTAG;
import com.example.qwanapp.protocol.PUBLIC;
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

public class FindNewModel extends BaseModel {
    /**
     * Holds the code and msg of whichever reply was handled last, and supplies the timeStamp and
     * token sent with every request.
     */
    public PUBLIC responsePublic = new PUBLIC();
    /**
     * Recommended tags from getRecommendThemeTagList; the whole list is replaced on each
     * successful reply.
     */
    public ArrayList<DYNAMICTAG> tagList = new ArrayList<DYNAMICTAG>();
    /**
     * totalCount of the last theme page parsed; it keeps its old value when a successful reply
     * carries no data object.
     */
    public String totalResult_themeid = "";
    /**
     * Replaced by each parsed page, so it only ever reflects the newest page rather than
     * everything loaded.
     */
    public DYNAMICLIST dynamicList = new DYNAMICLIST();
    /**
     * Items accumulated across pages for the current theme; getDynamicListByThemeId clears it and
     * getDynamicListByThemeIdMore appends to it.
     */
    public ArrayList<DYNAMIC> dynamics = new ArrayList<DYNAMIC>();
    /**
     * All tags from getAllThemeTagList, held separately from tagList so both lists can be kept at
     * once.
     */
    public ArrayList<DYNAMICTAG> tagAllList = new ArrayList<DYNAMICTAG>();

    /**
     * Mode 0 is private mode; this class only reads the stored userId from it.
     */
    private SharedPreferences shared;

    public FindNewModel(Context context) {
        super(context);
        shared = context.getSharedPreferences("oauth_token", 0);
    }

    /* 发现 : 推荐专题标签列表 */
    public void getRecommendThemeTagList() {
        String url = ProtocolConst.TAGLIST;
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject jo,
                                         AjaxStatus status) {
                        // The base-class callback runs before the null check, so it also sees
                        // failed requests where jo is null. After that, a null reply stops here
                        // with no toast and no OnMessageResponse.
                        FindNewModel.this.callback(url, jo, status);
                        if (jo == null) return;

                        try {

                            // optString returns "" for a missing key, so res_code is never null. A
                            // reply without a code falls into the error branch and shows msg, or
                            // "" if msg is absent too.
                            responsePublic.res_code = jo.optString("code");
                            responsePublic.res_msg = jo.optString("msg");
                            if (responsePublic.res_code.equals("1")) {

                                // Cleared only on success, so an error reply leaves the previous
                                // tags in place.
                                tagList.clear();
                                JSONObject subItemObject = null;
                                JSONArray subItemArray = jo.optJSONArray("data");

                                if (subItemArray != null) {
                                    for (int i = 0; i < subItemArray.length(); i++) {
                                        // getJSONObject throws if an element is not an object. The
                                        // catch then skips OnMessageResponse and leaves tagList
                                        // holding only the elements before it.
                                        subItemObject = subItemArray.getJSONObject(i);
                                        DYNAMICTAG subItem = DYNAMICTAG.fromJson(subItemObject);
                                        tagList.add(subItem);
                                    }
                                }
                            } else {
                                // ----------提示错误信息---------
                                ToastView toast = new ToastView(mContext, responsePublic.res_msg + "");
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }

                            // Reached on both success and error codes, after the fields have been
                            // updated.
                            OnMessageResponse(url, jo, status);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }

        ;

        // Falls back to "" when no userId has been stored, and that empty value is still sent.
        String userId = shared.getString("userId", "");

        Map<String, String> params = new HashMap<String, String>();
        params.put("timeStamp", responsePublic.getTimeStamp());
        params.put("token", responsePublic.getToken());
        params.put("userId", userId);

        // The callback gets its url and params only once the map is complete; aq.ajax then sends
        // the request and calls callback when the reply arrives.
        cb.url(url).type(JSONObject.class).params(params);

        aq.ajax(cb);
    }


    /* 根据专题ID请求动态列表 */
    public void getDynamicListByThemeId(String themeId) {
        String url = ProtocolConst.THEMELIST;
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject jo,
                                         AjaxStatus status) {
                        FindNewModel.this.callback(url, jo, status);
                        if (jo == null) return;

                        try {

                            responsePublic.res_code = jo.optString("code");
                            responsePublic.res_msg = jo.optString("msg");
                            if (responsePublic.res_code.equals("1")) {
                                JSONObject dataJSONObject = jo.optJSONObject("data");
                                // Cleared before the data check, so a successful reply without a
                                // data object empties dynamics while dynamicList and
                                // totalResult_themeid keep their previous values.
                                dynamics.clear();
                                if (dataJSONObject != null) {
                                    dynamicList = DYNAMICLIST.fromJson(dataJSONObject);
                                    if (dynamicList.dynamicList != null
                                            && dynamicList.dynamicList.size() > 0) {
                                        // Items are copied one by one into dynamics, which
                                        // persists across pages, while dynamicList is reassigned
                                        // on every reply.
                                        for (int i = 0; i < dynamicList.dynamicList
                                                .size(); i++) {
                                            dynamics.add(dynamicList.dynamicList.get(i));
                                        }
                                    }
                                    totalResult_themeid = dynamicList.totalCount;
                                }

                            } else {
                                // ----------提示错误信息---------
                                ToastView toast = new ToastView(mContext, responsePublic.res_msg + "");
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

        // Always requests page 1 with 10 items per page; the load-more method's page arithmetic
        // assumes this same size of 10.
        String currentPage = 1 + "";
        String showCount = 10 + "";
        String userId = shared.getString("userId", "");

        Map<String, String> params = new HashMap<String, String>();
        params.put("currentPage", currentPage);
        params.put("showCount", showCount);
        params.put("themeId", themeId);
        params.put("userId", userId);
        params.put("timeStamp", responsePublic.getTimeStamp());
        params.put("token", responsePublic.getToken());

        cb.url(url).type(JSONObject.class).params(params);

        aq.ajax(cb);
    }


    /* 根据专题ID请求动态列表（加载更多） */
    public void getDynamicListByThemeIdMore(String themeId) {
        String url = ProtocolConst.THEMELIST;
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject jo,
                                         AjaxStatus status) {
                        FindNewModel.this.callback(url, jo, status);
                        if (jo == null) return;

                        try {

                            responsePublic.res_code = jo.optString("code");
                            responsePublic.res_msg = jo.optString("msg");
                            if (responsePublic.res_code.equals("1")) {

                                JSONObject dataJSONObject = jo.optJSONObject("data");
                                // Unlike the first-page request there is no clear here, so new
                                // items are appended after those already held.
                                if (dataJSONObject != null) {
                                    dynamicList = DYNAMICLIST.fromJson(dataJSONObject);
                                    if (dynamicList.dynamicList != null
                                            && dynamicList.dynamicList.size() > 0) {
                                        for (int i = 0; i < dynamicList.dynamicList
                                                .size(); i++) {
                                            dynamics.add(dynamicList.dynamicList.get(i));
                                        }
                                    }
                                    totalResult_themeid = dynamicList.totalCount;
                                }
                            } else {
                                // ----------提示错误信息---------
                                ToastView toast = new ToastView(mContext, responsePublic.res_msg + "");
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

        // The next page comes from the number of items held, using integer division. 10 items give
        // 10/10+1 = page 2, 20 give page 3, and 15 give 15/10+1 = page 2 again.
        String currentPage = (dynamics.size() / 10 + 1) + "";
        String showCount = 10 + "";
        String userId = shared.getString("userId", "");

        Map<String, String> params = new HashMap<String, String>();
        params.put("currentPage", currentPage);
        params.put("showCount", showCount);
        params.put("themeId", themeId);
        params.put("userId", userId);
        params.put("timeStamp", responsePublic.getTimeStamp());
        params.put("token", responsePublic.getToken());

        cb.url(url).type(JSONObject.class).params(params);
        // The dialog cannot be dismissed by an outside touch or the back key, so it stays until aq
        // ends the request. In this class only the load-more call shows progress.
        Dialog pd = ShareDialog.dialogProgress(mContext, "正在加载...");
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        aq.progress(pd).ajax(cb);
    }

    /*请求所有专题标签*/
    public void getAllThemeTagList() {
        String url = ProtocolConst.TAGALLLIST;
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo,
                                 AjaxStatus status) {
                FindNewModel.this.callback(url, jo, status);
                if (jo == null) return;

                try {

                    responsePublic.res_code = jo.optString("code");
                    responsePublic.res_msg = jo.optString("msg");
                    if (responsePublic.res_code.equals("1")) {

                        tagAllList.clear();
                        JSONObject subItemObject = null;
                        JSONArray subItemArray = jo.optJSONArray("data");

                        if (subItemArray != null) {
                            for (int i = 0; i < subItemArray.length(); i++) {
                                subItemObject = subItemArray.getJSONObject(i);
                                DYNAMICTAG subItem = DYNAMICTAG.fromJson(subItemObject);
                                tagAllList.add(subItem);
                            }
                        }
                    } else {
                        // ----------提示错误信息---------
                        ToastView toast = new ToastView(mContext, responsePublic.res_msg + "");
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


        // Unlike the other requests, this one sends no userId, only timeStamp and token.
        Map<String, String> params = new HashMap<String, String>();
        params.put("timeStamp", responsePublic.getTimeStamp());
        params.put("token", responsePublic.getToken());

        cb.url(url).type(JSONObject.class).params(params);

        aq.ajax(cb);
    }
}
