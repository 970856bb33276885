/*
 * Sends identity card images to the server and deletes them again, keeping the server's current
 * image lists in three public fields. idenUpload posts three lists of files and idenDelete posts
 * one imageUrl, and both send the stored userId as localId. On code "1", each callback rebuilds
 * guideCardList, drivingCardList and otherCardList from the matching arrays in the response, so
 * after either call these fields reflect what the server returned. Other codes show msg in a
 * toast, and in both cases OnMessageResponse is called afterwards.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadPhotoModel extends BaseModel {
    //base information
    public PUBLIC responsePublic = new PUBLIC();
    /**
     * Strings read from the response's guideCardList array. On success, either callback rebuilds
     * all three lists together.
     */
    public ArrayList<String> guideCardList = new ArrayList<String>();
    public ArrayList<String> drivingCardList = new ArrayList<String>();
    public ArrayList<String> otherCardList = new ArrayList<String>();

    //init information
    private SharedPreferences shared;
    private SharedPreferences.Editor editor;

    public UploadPhotoModel(Context context) {
        super(context);
        // This is the same preferences file that TeseListModel opens. Each request reads userId
        // from it when the request is built.
        shared = context.getSharedPreferences("oauth_token", Context.MODE_PRIVATE);
        editor = shared.edit();
    }

    /**
     * Each list can hold any number of files. They go into the request as values of an Object map,
     * next to the string fields.
     */
    public void idenUpload(ArrayList<File> guideCard, ArrayList<File> drivingCard, ArrayList<File> otherCard) {
        String url = ProtocolConst.UPLOADIDEN;
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                // The base callback runs before the null check, so it also sees failed requests.
                // When jo is null, the three lists stay as they were.
                UploadPhotoModel.this.callback(url, jo, status);
                if (jo == null) {
                    return;
                }
                try {
                    responsePublic.res_code = jo.optString("code");
                    responsePublic.res_msg = jo.optString("msg");
                    if (responsePublic.res_code.equals("1")) {
                        JSONArray subItemArray1 = jo.optJSONArray("guideCardList");
                        // Each list is cleared even when its array is missing or empty, so a
                        // success response that lacks a key empties that list.
                        guideCardList.clear();
                        if (subItemArray1 != null && subItemArray1.length() > 0) {
                            for (int i = 0; i < subItemArray1.length(); i++) {
                                // optString turns an element that is not a string into its string
                                // form instead of throwing.
                                String subItem = subItemArray1.optString(i);
                                guideCardList.add(subItem);
                            }
                        }

                        JSONArray subItemArray2 = jo.optJSONArray("drivingCardList");
                        drivingCardList.clear();
                        if (subItemArray2 != null && subItemArray2.length() > 0) {
                            for (int i = 0; i < subItemArray2.length(); i++) {
                                String subItem = subItemArray2.optString(i);
                                drivingCardList.add(subItem);
                            }
                        }

                        JSONArray subItemArray3 = jo.optJSONArray("otherCardList");
                        otherCardList.clear();
                        if (subItemArray3 != null && subItemArray3.length() > 0) {
                            for (int i = 0; i < subItemArray3.length(); i++) {
                                String subItem = subItemArray3.optString(i);
                                otherCardList.add(subItem);
                            }
                        }
                    } else {
                        // A failure code only shows msg in a centered toast and leaves all three
                        // lists unchanged.
                        ToastView toast = new ToastView(mContext, "" + responsePublic.res_msg);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }

                    // Reached for both success and failure codes, but only after jo was found to
                    // be non-null.
                    OnMessageResponse(url, jo, status);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        // localId is taken from the stored userId instead of a parameter, so callers pass only the
        // files.
        String userId = shared.getString("userId","");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("localId", userId);
        params.put("guideCard", guideCard);
        params.put("drivingCard", drivingCard);
        params.put("otherCard", otherCard);
        params.put("timeStamp", responsePublic.getTimeStamp());
        params.put("token", responsePublic.getToken());
        cb.url(url).type(JSONObject.class).params(params);

        Dialog pd = ShareDialog.dialogProgress(mContext,
                "\u8bf7\u7a0d\u540e...");
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        // The dialog can't be cancelled and is passed to the request through progress, so the user
        // waits until the upload is answered.
        aq.progress(pd).ajax(cb);
    }

    /**
     * Asks the server to delete one image, given by its imageUrl. The response is handled just
     * like an upload response, and all three lists are replaced.
     */
    public void idenDelete(String imageUrl) {
        String url = ProtocolConst.DELETEIDEN;
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                UploadPhotoModel.this.callback(url, jo, status);
                if (jo == null) {
                    return;
                }
                try {
                    responsePublic.res_code = jo.optString("code");
                    responsePublic.res_msg = jo.optString("msg");
                    if (responsePublic.res_code.equals("1")) {
                        // Same rebuild as in idenUpload. The lists end up as whatever arrays the
                        // server sends back after the delete.
                        JSONArray subItemArray1 = jo.optJSONArray("guideCardList");
                        guideCardList.clear();
                        if (subItemArray1 != null && subItemArray1.length() > 0) {
                            for (int i = 0; i < subItemArray1.length(); i++) {
                                String subItem = subItemArray1.optString(i);
                                guideCardList.add(subItem);
                            }
                        }

                        JSONArray subItemArray2 = jo.optJSONArray("drivingCardList");
                        drivingCardList.clear();
                        if (subItemArray2 != null && subItemArray2.length() > 0) {
                            for (int i = 0; i < subItemArray2.length(); i++) {
                                String subItem = subItemArray2.optString(i);
                                drivingCardList.add(subItem);
                            }
                        }

                        JSONArray subItemArray3 = jo.optJSONArray("otherCardList");
                        otherCardList.clear();
                        if (subItemArray3 != null && subItemArray3.length() > 0) {
                            for (int i = 0; i < subItemArray3.length(); i++) {
                                String subItem = subItemArray3.optString(i);
                                otherCardList.add(subItem);
                            }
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

        // Same source for localId as in idenUpload, so the delete is sent for the user stored in
        // preferences.
        String userId = shared.getString("userId","");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("localId", userId);
        params.put("imageUrl", imageUrl);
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
