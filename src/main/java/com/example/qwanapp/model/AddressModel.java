/*
 * Fetches one level of the address hierarchy from the server and keeps the results in four public
 * lists, one per level. getAreaList sends the level and the parent areaId together with the
 * timestamp and token from responsePublic, and shows a progress dialog the user cannot dismiss.
 * The anonymous callback parses the reply. On code "1", each of provinceList, cityList, areaList
 * and streetList that the reply carries as a non-empty array replaces its list. On any other code
 * the server message appears as a centred toast. The lists are filled before OnMessageResponse
 * runs.
 */
package com.example.qwanapp.model;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;

import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.ShareDialog;
import com.example.qwanapp.protocol.CITYLIST;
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

public class AddressModel extends BaseModel {
    /**
     * Holds the code and message of the latest reply, and also supplies the timestamp and token
     * sent with each request.
     */
    public PUBLIC responsePublic = new PUBLIC();
    /**
     * A list is replaced only when the reply has a non-empty array under its key, so a reply
     * carrying only cityList leaves provinceList as it was.
     */
    public ArrayList<CITYLIST> provinceList = new ArrayList<CITYLIST>();
    public ArrayList<CITYLIST> cityList = new ArrayList<CITYLIST>();
    public ArrayList<CITYLIST> areaList = new ArrayList<CITYLIST>();
    public ArrayList<CITYLIST> streetList = new ArrayList<CITYLIST>();

    public AddressModel(Context context) {
        super(context);
    }

    // 获得省市区
    public void getAreaList(String level, String areaId) {
        String url = ProtocolConst.GETAREA;
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                // Runs before the null check, so the base callback also sees requests that
                // returned no JSON.
                AddressModel.this.callback(url, jo, status);
                if (jo == null) {
                    return;
                }
                try {
                    responsePublic.res_code = jo.optString("code");
                    responsePublic.res_msg = jo.optString("msg");
                    // optString gives "" for a missing code, so a reply without one takes the
                    // toast branch.
                    if (responsePublic.res_code.equals("1")) {
                        JSONArray dataJsonArray = jo.optJSONArray("provinceList");
                        if (dataJsonArray != null && dataJsonArray.length() > 0) {
                            // Clearing comes after the emptiness check, so an empty array never
                            // wipes earlier entries.
                            provinceList.clear();
                            for (int i = 0; i < dataJsonArray.length(); i++) {
                                // getJSONObject throws on a non-object element, which ends parsing
                                // and leaves this list holding only the elements before it.
                                JSONObject dataJsonObject = dataJsonArray.getJSONObject(i);
                                CITYLIST data = CITYLIST.fromJson(dataJsonObject);
                                provinceList.add(data);
                            }
                        }

                        JSONArray dataJsonArray1 = jo.optJSONArray("cityList");
                        if (dataJsonArray1 != null && dataJsonArray1.length() > 0) {
                            cityList.clear();
                            for (int i = 0; i < dataJsonArray1.length(); i++) {
                                JSONObject dataJsonObject = dataJsonArray1.getJSONObject(i);
                                CITYLIST data = CITYLIST.fromJson(dataJsonObject);
                                cityList.add(data);
                            }
                        }

                        JSONArray dataJsonArray2 = jo.optJSONArray("areaList");
                        if (dataJsonArray2 != null && dataJsonArray2.length() > 0) {
                            areaList.clear();
                            for (int i = 0; i < dataJsonArray2.length(); i++) {
                                JSONObject dataJsonObject = dataJsonArray2.getJSONObject(i);
                                CITYLIST data = CITYLIST.fromJson(dataJsonObject);
                                areaList.add(data);
                            }
                        }

                        JSONArray dataJsonArray3 = jo.optJSONArray("streetList");
                        if (dataJsonArray3 != null && dataJsonArray3.length() > 0) {
                            streetList.clear();
                            for (int i = 0; i < dataJsonArray3.length(); i++) {
                                JSONObject dataJsonObject = dataJsonArray3.getJSONObject(i);
                                CITYLIST data = CITYLIST.fromJson(dataJsonObject);
                                streetList.add(data);
                            }
                        }
                    } else {
                        // msg is read with optString, so a reply without one shows an empty toast.
                        ToastView toast = new ToastView(mContext, responsePublic.res_msg + "");
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    // Reached for both success and failure codes, but not when jo is null or a
                    // JSONException was thrown.
                    OnMessageResponse(url, jo, status);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        Map<String, String> params = new HashMap<String, String>();
        params.put("timeStamp", responsePublic.getTimeStamp());
        params.put("token", responsePublic.getToken());
        params.put("areaId", areaId);
        params.put("level", level);
        cb.url(url).type(JSONObject.class).params(params);
        // Both cancel flags are off, so neither a back press nor an outside touch closes the
        // dialog while the request runs.
        Dialog pd = ShareDialog.dialogProgress(mContext, "正在加载...");
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        aq.progress(pd).ajax(cb);
    }
}
