/*
 * Loads and edits the current user's route templates, applied routes and car records, keeping the
 * parsed results in public fields for the screens that use this model. Each method posts a
 * parameter map with the userId from the "oauth_token" preferences and a timeStamp and token from
 * responsePublic. The two template methods also send the areaId from the "quwanCity" preferences.
 * Every callback runs the base-class callback, stores the reply's code and msg in responsePublic,
 * parses the data only when code is "1" and toasts the msg otherwise, then calls OnMessageResponse
 * so listeners read the updated fields. chooseSelection resets the template list and
 * chooseSelectionMore appends to it, so the first must run before the second for the page numbers
 * to line up.
 */
package com.example.qwanapp.model;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;

import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.ShareDialog;
import com.example.qwanapp.protocol.CARDETAIL;
import com.example.qwanapp.protocol.PUBLIC;
import com.example.qwanapp.protocol.SELECTION;
import com.example.qwanapp.protocol.SELECTIONGOSLIST;
import com.example.qwanapp.protocol.SELECTIONLIST;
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

public class PublishSelectionModel extends BaseModel {

    /**
     * Shared by all six requests: it holds the latest reply's code and msg and supplies the
     * timeStamp and token.
     */
    public PUBLIC responsePublic = new PUBLIC();
    /**
     * Total template count from the latest successful template page; it stays "" until such a page
     * arrives.
     */
    public String totalCount = "";
    /**
     * The last parsed template page, replaced on each successful template reply whose data is
     * present.
     */
    public SELECTIONLIST selectionList = new SELECTIONLIST();
    /**
     * Templates accumulated across pages: chooseSelection empties it, chooseSelectionMore appends
     * to it, and its size sets the next page number.
     */
    public ArrayList<SELECTION> selections = new ArrayList<SELECTION>();
    /**
     * Applied routes from the latest gosSelection reply that carried data.
     */
    public SELECTIONGOSLIST selectiongoslist = new SELECTIONGOSLIST();
    /**
     * Car records, rebuilt by gosCar on each successful reply.
     */
    public ArrayList<CARDETAIL> cardetails = new ArrayList<CARDETAIL>();
    private SharedPreferences shared;
    private SharedPreferences shared_city;

	public PublishSelectionModel(Context context) {
		super(context);
        shared = context.getSharedPreferences("oauth_token", Context.MODE_PRIVATE);
        // A separate preferences file; only the areaId used by the template requests is read from
        // it.
        shared_city = context.getSharedPreferences("quwanCity", Context.MODE_PRIVATE);
	}
	
	//精选线路选择模板
    public void chooseSelection() {
        String url = ProtocolConst.SELECTIONCHOOSE;
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                // Runs before the null check, so the base class also sees requests that returned
                // no body.
                PublishSelectionModel.this.callback(url, jo, status);
                // With no body nothing is parsed and OnMessageResponse is skipped, so listeners
                // are not told.
                if (jo == null) {
                    return;
                }
                try {
                	responsePublic.res_code = jo.optString("code");
                    responsePublic.res_msg = jo.optString("msg");
                    if (responsePublic.res_code.equals("1")) {
                    	// Prints the full reply to standard output on success.
                    	System.out.println("--精选线路选择-" + jo.toString());
                    	JSONObject dataJSONObject = jo.optJSONObject("data");
                    	// The list is cleared on success even when data is absent, so a successful
                    	// reply without data leaves zero templates; on failure the previous list
                    	// is kept.
                    	selections.clear();
                        if (dataJSONObject != null) {
                        	selectionList = SELECTIONLIST.fromJson(dataJSONObject);
                            // A null or empty lineTemplateList adds nothing, yet totalCount below
                            // is still taken from the page.
                            if ((selectionList.lineTemplateList != null)&&(selectionList.lineTemplateList.size() > 0)) {
                            	for (int i = 0; i < selectionList.lineTemplateList.size(); i++) {
                            		selections.add(selectionList.lineTemplateList.get(i));
                                }
                            }
                            totalCount = selectionList.totalCount;
                        }
                     }else{
                    	 ToastView toast = new ToastView(mContext, ""+responsePublic.res_msg);
                         toast.setGravity(Gravity.CENTER, 0, 0);
                         toast.show();
                    }
                    // Listeners are notified after the fields are updated, in both the success and
                    // the failure case.
                    PublishSelectionModel.this.OnMessageResponse(url, jo, status);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        };
        // The first request is fixed at page 1 with 10 rows; chooseSelectionMore derives later
        // page numbers from this same page size of 10.
        String currentPage = "1";
    	String showCount = "10";
    	String userId = (shared.getString("userId", ""));
    	String areaId = (shared_city.getString("areaId", ""));

    	Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("areaId", areaId);
        params.put("currentPage", currentPage);
        params.put("showCount", showCount);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
        cb.url(url).type(JSONObject.class).params(params);
        // Unlike the load-more request, this one runs without a progress dialog.
        aq.ajax(cb);
    }
	
	//精选线路选择模板加载更多
    public void chooseSelectionMore() {
        String url = ProtocolConst.SELECTIONCHOOSE;
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                PublishSelectionModel.this.callback(url, jo, status);
                if (jo == null) {
                    return;
                }
                try {
                	responsePublic.res_code = jo.optString("code");
                    responsePublic.res_msg = jo.optString("msg");
                    if (responsePublic.res_code.equals("1")) {
                    	JSONObject dataJSONObject = jo.optJSONObject("data");
                        if (dataJSONObject != null) {
                        	// selectionList is replaced by the new page while selections keeps the
                        	// earlier rows, so selectionList only ever holds the most recent page.
                        	selectionList = SELECTIONLIST.fromJson(dataJSONObject);
                            if ((selectionList.lineTemplateList != null)&&(selectionList.lineTemplateList.size() > 0)) {
                            	for (int i = 0; i < selectionList.lineTemplateList.size(); i++) {
                            		selections.add(selectionList.lineTemplateList.get(i));
                                }
                            }
                            totalCount = selectionList.totalCount;
                        }
                     }else{
                    	 ToastView toast = new ToastView(mContext, ""+responsePublic.res_msg);
                         toast.setGravity(Gravity.CENTER, 0, 0);
                         toast.show();
                    }
                    PublishSelectionModel.this.OnMessageResponse(url, jo, status);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        };
        // Integer division of the rows already held by the page size gives the next page: with 20
        // templates, 20 / 10 + 1 = 3, and with 0 it is page 1. The string concatenation runs after
        // the arithmetic, giving "3".
        String currentPage = selections.size() / 10 + 1+"";
    	String showCount = "10";
    	String userId = (shared.getString("userId", ""));
    	String areaId = (shared_city.getString("areaId", ""));

    	Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("areaId", areaId);
        params.put("currentPage", currentPage);
        params.put("showCount", showCount);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
        cb.url(url).type(JSONObject.class).params(params);
        // The non-cancelable dialog is passed to aq.progress, so neither the back key nor an
        // outside touch can close it while the page loads.
        Dialog pd = ShareDialog.dialogProgress(mContext, "正在加载...");
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        aq.progress(pd).ajax(cb);
    }
    
	//精选线路已申请列表
    public void gosSelection() {
        // Fetches the applied-route list in one request of up to 100 rows, with no area filter and
        // no later pages.
        String url = ProtocolConst.SELECTIONGOS;
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                PublishSelectionModel.this.callback(url, jo, status);
                if (jo == null) {
                    return;
                }
                try {
                	responsePublic.res_code = jo.optString("code");
                    responsePublic.res_msg = jo.optString("msg");
                    if (responsePublic.res_code.equals("1")) {
                    	System.out.println("--精选线路已申请列表-" + jo.toString());
                    	JSONObject dataJSONObject = jo.optJSONObject("data");
                        if (dataJSONObject != null) {
                        	// Replaced only when data is present; otherwise the previous list
                        	// remains.
                        	selectiongoslist = SELECTIONGOSLIST.fromJson(dataJSONObject);
                        }
                     }else{
                    	 ToastView toast = new ToastView(mContext, ""+responsePublic.res_msg);
                         toast.setGravity(Gravity.CENTER, 0, 0);
                         toast.show();
                    }
                    PublishSelectionModel.this.OnMessageResponse(url, jo, status);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        };
        String currentPage = "1";
    	String showCount = "100";
    	String userId = (shared.getString("userId", ""));

    	Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
        params.put("currentPage", currentPage);
        params.put("showCount", showCount);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
        cb.url(url).type(JSONObject.class).params(params);
        aq.ajax(cb);
    }
    
    //删除精选线路
    public void deleteSelection(String lineId) {
        // Deletes one route by lineId; the local lists are not touched, so a caller has to reload
        // them to see the change.
        String url = ProtocolConst.SELECTIONDELETE;
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                PublishSelectionModel.this.callback(url, jo, status);
                if (jo == null) {
                    return;
                }
                try {
                	responsePublic.res_code = jo.optString("code");
                    responsePublic.res_msg = jo.optString("msg");
                    if (responsePublic.res_code.equals("1")) {
                    	// On success a fixed message is shown instead of the server's msg.
                    	ToastView toast = new ToastView(mContext, "删除成功");
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                     }else{
                    	 ToastView toast = new ToastView(mContext, ""+responsePublic.res_msg);
                         toast.setGravity(Gravity.CENTER, 0, 0);
                         toast.show();
                    }
                    PublishSelectionModel.this.OnMessageResponse(url, jo, status);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        };
        String userId = (shared.getString("userId", ""));

    	Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("lineId", lineId);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
        cb.url(url).type(JSONObject.class).params(params);
        Dialog pd = ShareDialog.dialogProgress(mContext, "正在加载...");
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        aq.progress(pd).ajax(cb);
    }
    
    
	//本车信息列表
    public void gosCar() {
        // Fetches the user's car records as page 1 with up to 100 rows.
        String url = ProtocolConst.LOCALCAR;
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                PublishSelectionModel.this.callback(url, jo, status);
                if (jo == null) {
                    return;
                }
                try {
                	responsePublic.res_code = jo.optString("code");
                    responsePublic.res_msg = jo.optString("msg");
                    if (responsePublic.res_code.equals("1")) {
                    	System.out.println("--车辆信息列表-" + jo.toString());
                    	JSONArray subItemArray = jo.optJSONArray("data");
                    	// Cleared on every successful reply, so a null data array leaves an empty
                    	// list.
                    	cardetails.clear();
                         if (subItemArray != null) {
                        	 for (int i = 0; i < subItemArray.length(); i++) {
                                 // getJSONObject throws JSONException when an element is not an
                                 // object; the catch below then ends the callback with the records
                                 // parsed so far and without calling OnMessageResponse.
                                 JSONObject subItemObject = subItemArray.getJSONObject(i);
                                 CARDETAIL cardetail = CARDETAIL.fromJson(subItemObject);
                                 cardetails.add(cardetail);
                             }
                         }
                     }else{
                    	 ToastView toast = new ToastView(mContext, ""+responsePublic.res_msg);
                         toast.setGravity(Gravity.CENTER, 0, 0);
                         toast.show();
                    }
                    PublishSelectionModel.this.OnMessageResponse(url, jo, status);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        };
        String currentPage = "1";
    	String showCount = "100";
    	String userId = (shared.getString("userId", ""));

    	Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
        params.put("currentPage", currentPage);
        params.put("showCount", showCount);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
        cb.url(url).type(JSONObject.class).params(params);
        aq.ajax(cb);
    }
    
    
  //删除车辆信息
    public void deleteCar(String carId) {
        // Deletes one car by carId; cardetails is left as it is until gosCar runs again.
        String url = ProtocolConst.LOCALCARDELETE;
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                PublishSelectionModel.this.callback(url, jo, status);
                if (jo == null) {
                    return;
                }
                try {
                	responsePublic.res_code = jo.optString("code");
                    responsePublic.res_msg = jo.optString("msg");
                    if (responsePublic.res_code.equals("1")) {
                    	// Success shows a fixed message, while failure shows the server's msg.
                    	ToastView toast = new ToastView(mContext, "删除成功");
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                     }else{
                    	 ToastView toast = new ToastView(mContext, ""+responsePublic.res_msg);
                         toast.setGravity(Gravity.CENTER, 0, 0);
                         toast.show();
                    }
                    PublishSelectionModel.this.OnMessageResponse(url, jo, status);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        };
        String userId = (shared.getString("userId", ""));

    	Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("carId", carId);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
        cb.url(url).type(JSONObject.class).params(params);
        Dialog pd = ShareDialog.dialogProgress(mContext, "正在加载...");
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        aq.progress(pd).ajax(cb);
    }
}
