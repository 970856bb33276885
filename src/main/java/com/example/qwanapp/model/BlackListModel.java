/*
 * Loads the current user's blacklist in pages of ten and keeps the rows in blacks. blackList
 * fetches page 1 and replaces blacks with its rows. blackListMore works out the next page from how
 * many rows are already held and appends that page's rows. Both methods read userId from the
 * "oauth_token" preferences and take the timestamp and token from responsePublic. Each stores the
 * parsed page in blackList and its totalCount in totalResult before calling OnMessageResponse.
 * Only blackListMore shows a progress dialog, and only it shows a toast for a failure code.
 */
package com.example.qwanapp.model;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;

import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.ShareDialog;
import com.example.qwanapp.protocol.BLACK;
import com.example.qwanapp.protocol.BLACKLIST;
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

public class BlackListModel extends BaseModel {
    public PUBLIC responsePublic = new PUBLIC();
    /**
     * Copied from the totalCount of the latest parsed page, not counted from blacks.
     */
    public String totalResult = "";
    /**
     * Holds only the most recently parsed page, while blacks accumulates rows across pages.
     */
    public BLACKLIST blackList = new BLACKLIST();
    public ArrayList<BLACK> blacks = new ArrayList<BLACK>();
    private SharedPreferences shared;

    public BlackListModel(Context context) {
        super(context);
        // Mode 0 is Context.MODE_PRIVATE; this file is where the logged-in userId is read from.
        shared = context.getSharedPreferences("oauth_token", 0);
    }

    // 黑名单列表
    public void blackList() {
        String url = ProtocolConst.BLACKLIST;
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                BlackListModel.this.callback(url, jo, status);
                try {
                    if (jo == null) {
                        return;
                    }
                    responsePublic.res_code = jo.optString("code");
                    responsePublic.res_msg = jo.optString("msg");
                    if (responsePublic.res_code.equals("1")) {
                        JSONObject dataJSONObject = jo.optJSONObject("data");
                        // Cleared before the data check, so a success reply without data empties
                        // blacks but keeps the previous blackList and totalResult.
                        blacks.clear();
                        if (dataJSONObject != null) {
                            blackList = BLACKLIST.fromJson(dataJSONObject);
                            if (blackList.blackList != null && blackList.blackList.size() > 0) {
                                for (int i = 0; i < blackList.blackList.size(); i++) {
                                    blacks.add(blackList.blackList.get(i));
                                }
                            }
                            totalResult = blackList.totalCount;
                        }
                    }
                    // This method shows no toast for a failure code; the code and message stay in
                    // responsePublic.
                    OnMessageResponse(url, jo, status);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        // The page size of 10 must match the divisor in blackListMore, or its page arithmetic
        // skips or repeats rows.
        String currentPage = "1";
        String showCount = "10";
        // An absent userId is sent as an empty string.
        String userId = shared.getString("userId", "");
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("currentPage", currentPage);
        params.put("showCount", showCount);
        params.put("timeStamp", responsePublic.getTimeStamp());
        params.put("token", responsePublic.getToken());
        cb.url(url).type(JSONObject.class).params(params);
        // Sent without a progress dialog.
        aq.ajax(cb);
    }

    // 加载更多
    public void blackListMore() {
        String url = ProtocolConst.BLACKLIST;
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                BlackListModel.this.callback(url, jo, status);
                try {
                    if (jo == null) {
                        return;
                    }
                    responsePublic.res_code = jo.optString("code");
                    responsePublic.res_msg = jo.optString("msg");
                    if (responsePublic.res_code.equals("1")) {
                        JSONObject dataJSONObject = jo.optJSONObject("data");
                        // Appends without clearing, so rows from earlier pages are kept.
                        if (dataJSONObject != null) {
                            blackList = BLACKLIST.fromJson(dataJSONObject);
                            if (blackList.blackList != null && blackList.blackList.size() > 0) {
                                for (int i = 0; i < blackList.blackList.size(); i++) {
                                    blacks.add(blackList.blackList.get(i));
                                }
                            }
                            totalResult = blackList.totalCount;
                        }
                    } else {
                        ToastView toast = new ToastView(BlackListModel.this.mContext, responsePublic.res_msg + "");
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    OnMessageResponse(url, jo, status);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        // Uses integer division: 20 held rows give 20/10+1 = 3, no rows give 1, and 15 rows give
        // 2, which requests page 2 again.
        String currentPage = (blacks.size() / 10 + 1) + "";
        String showCount = "10";
        String userId = shared.getString("userId", "");
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("currentPage", currentPage);
        params.put("showCount", showCount);
        params.put("timeStamp", responsePublic.getTimeStamp());
        params.put("token", responsePublic.getToken());
        cb.url(url).type(JSONObject.class).params(params);
        Dialog pd = ShareDialog.dialogProgress(BlackListModel.this.mContext, "正在加载...");
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        // The dialog cannot be cancelled by a back press or an outside touch.
        aq.progress(pd).ajax(cb);
    }
}
