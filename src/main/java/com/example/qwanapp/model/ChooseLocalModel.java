/*
 * Loads a list of local entries for a line and booking date, and fetches the bookable dates for a
 * service. chooseLocalData requests a single page and on success copies the parsed localList into
 * chooselocaldetails and the reported count into totalCount. getBookDates keeps the data field as
 * raw text in data. Both run under a non-cancelable progress dialog, record code and msg in
 * responsePublic, toast msg on failure, and then call OnMessageResponse.
 */
package com.example.qwanapp.model;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;

import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.ShareDialog;
import com.example.qwanapp.protocol.CHOOSELOCALDETAIL;
import com.example.qwanapp.protocol.CHOOSELOCALLIST;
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

public class ChooseLocalModel extends BaseModel {

    public PUBLIC responsePublic = new PUBLIC();

    /**
     * Copied from chooselocallist.totalCount on each success that carries data; otherwise the
     * earlier value stays.
     */
    public String totalCount = "";
    public CHOOSELOCALLIST chooselocallist = new CHOOSELOCALLIST();
    /**
     * Always the same ArrayList instance: each load clears and refills it instead of replacing it.
     */
    public ArrayList<CHOOSELOCALDETAIL> chooselocaldetails = new ArrayList<CHOOSELOCALDETAIL>();

    /**
     * Raw text of the data field from getBookDates; optString gives a value's string form, so an
     * object or array arrives as JSON text and a missing key as an empty string.
     */
    public String data = "";

    private SharedPreferences shared;

    public ChooseLocalModel(Context context) {
        super(context);

        shared = context.getSharedPreferences("oauth_token", Context.MODE_PRIVATE);
    }

    public void chooseLocalData(String lineId, String bookDate, String serviceTarget) {

        String url = ProtocolConst.CHOOSELOCAL;


        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                // Base handling runs first, even for a null body, which then returns without
                // touching any field.
                ChooseLocalModel.this.callback(url, jo, status);
                if (jo == null) {
                    return;
                }

                try{

                    responsePublic.res_code = jo.optString("code");
                    responsePublic.res_msg	= jo.optString("msg");

                    if ( responsePublic.res_code.equals("1")){

                        // Prints the whole response to standard output on every success.
                        System.out.println("--挑选当地人-" + jo.toString());

                        JSONObject dataJSONObject = jo.optJSONObject("data");

                        // Cleared before the data check, so a success without data empties the
                        // list while chooselocallist and totalCount keep their old values. For
                        // example, after an earlier load of 5 entries, such a response leaves 0
                        // entries but the old totalCount.
                        chooselocaldetails.clear();

                        if(dataJSONObject != null){

                            chooselocallist = CHOOSELOCALLIST.fromJson(dataJSONObject);

                            // Entries are copied one by one instead of sharing localList, which
                            // keeps chooselocaldetails the same list object across loads.
                            if (chooselocallist.localList != null && chooselocallist.localList.size() > 0) {
                                for (int i = 0; i < chooselocallist.localList.size(); i++){
                                    chooselocaldetails.add(chooselocallist.localList.get(i));
                                }
                            }

                            totalCount = chooselocallist.totalCount;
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

        // One request asks for page 1 with a page size of 1000, so results beyond the first 1000
        // are never fetched by this method.
        String currentPage = "1";
        String showCount = "1000";
        String userId = shared.getString("userId","");

        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("lineId", lineId);
        params.put("bookDate", bookDate);
        params.put("serviceTarget", serviceTarget);
        params.put("currentPage", currentPage);
        params.put("showCount", showCount);

        params.put("timeStamp", responsePublic.getTimeStamp());
        params.put("token", responsePublic.getToken());

        cb.url(url).type(JSONObject.class).params(params);

        Dialog pd = ShareDialog.dialogProgress(mContext,"正在加载...");
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        aq.progress(pd).ajax(cb);

    }

    /**
     * Requests the bookable dates for a service; the request carries serviceId, serviceDateType,
     * timeStamp and token, and no userId.
     */
    public void getBookDates(String serviceId, String serviceDateType){

        String url = ProtocolConst.GETBOOKDATES;
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {

                ChooseLocalModel.this.callback(url, jo, status);
                if (jo == null) {
                    return;
                }

                try{

                    responsePublic.res_code = jo.optString("code");
                    responsePublic.res_msg	= jo.optString("msg");

                    if ( responsePublic.res_code.equals("1")){

                        // Replaced on every success, even with an empty string when the key is
                        // absent; on failure the previous text stays.
                        data = jo.optString("data");

                    } else {
                        ToastView toast = new ToastView(mContext, "" + responsePublic.res_msg);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }

                    OnMessageResponse(url, jo, status);

                }catch(JSONException e) {
                    e.printStackTrace();
                }
            };
        };

        shared.getString("userId","");

        Map<String, String> params = new HashMap<String, String>();
        params.put("serviceId", serviceId);
        params.put("serviceDateType", serviceDateType);

        params.put("timeStamp", responsePublic.getTimeStamp());
        params.put("token", responsePublic.getToken());

        cb.url(url).type(JSONObject.class).params(params);

        Dialog pd = ShareDialog.dialogProgress(mContext,"请稍后...");
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        aq.progress(pd).ajax(cb);
    }
}
