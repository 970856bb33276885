/*
 * Wraps four insured-person server calls: creating one, listing a user's insured people, listing
 * those attached to an order, and attaching insured people to an order. Each public method builds
 * a parameter map from its arguments, the userId stored in the oauth_token preferences, and the
 * timeStamp and token from responsePublic. It then posts the request through aq behind a progress
 * dialog the user cannot dismiss. Each response goes to an anonymous BeeCallback that records code
 * and msg in responsePublic, stores parsed data in the public fields, toasts on failure and then
 * notifies listeners through OnMessageResponse. Both list calls refill the same insuredList.
 */
package com.example.qwanapp.model;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;

import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.ShareDialog;
import com.example.qwanapp.protocol.INSUREDDETAIL;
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

public class InsuranceModel extends BaseModel {
	/**
	 * Holds the code and msg of the latest response from any of the four calls, so listeners
	 * should read it inside OnMessageResponse before another request overwrites it.
	 */
	public PUBLIC responsePublic = new PUBLIC();
	/**
	 * Replaced only by a successful createInsured whose response carries a data object; otherwise
	 * it keeps its previous value.
	 */
	public INSUREDDETAIL insureddetail = new INSUREDDETAIL();
	/**
	 * Shared result of getUserInsuredList and getOrderDetailInsuredList; whichever of their
	 * responses is handled last decides its contents.
	 */
	public ArrayList<INSUREDDETAIL> insuredList = new ArrayList<INSUREDDETAIL>();
	private SharedPreferences shared; 

	public InsuranceModel(Context context) {
		super(context);
		
		// The same preferences file supplies the userId for every request built below.
		shared = context.getSharedPreferences("oauth_token", Context.MODE_PRIVATE);
	}
	
	//创建被保险人
	public void createInsured(String insuredId,String name,String idcard,String sex,String birthday) {
		String url = ProtocolConst.INSUREDCREATE;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				// The base callback runs first, even for a null body; after that a null body
				// returns early, so OnMessageResponse is never reached for it.
				InsuranceModel.this.callback(url, jo, status);
				if (jo == null) {
					return;
				}
				try {
					// optString yields an empty string for a missing key, so the equals check
					// below cannot throw; only code "1" counts as success.
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					if (responsePublic.res_code.equals("1")) {
						JSONObject dataJSONObject = jo.optJSONObject("data");
						if(dataJSONObject!=null){
							// Any JSONException raised in this block jumps to the catch below,
							// skipping the toast and OnMessageResponse.
							insureddetail = INSUREDDETAIL.fromJson(dataJSONObject);
						}
						ToastView toast = new ToastView(mContext,"添加成功");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else {
						ToastView toast = new ToastView(mContext, ""
								+ responsePublic.res_msg);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					// Called after both success and server failure, so listeners must read
					// responsePublic.res_code to tell them apart.
					OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		String userId = shared.getString("userId", "");
		Map<String,String> params = new HashMap<String,String>();
        params.put("insuredId", insuredId);
        params.put("userId", userId);
        params.put("name", name);
        params.put("idcard", idcard);
        params.put("sex", sex);
        params.put("birthday", birthday);
        params.put("timeStamp", responsePublic.getTimeStamp());
        params.put("token", responsePublic.getToken());
		cb.url(url).type(JSONObject.class).params(params);
		// The dialog is neither cancelable nor dismissed by outside touches, so the screen stays
		// blocked until aq finishes the request.
		Dialog pd = ShareDialog.dialogProgress(mContext,"请稍后...");
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
	}
	
	//获取个人被保人列表
	public void getUserInsuredList() {
		String url = ProtocolConst.INSUREDLIST;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				InsuranceModel.this.callback(url, jo, status);
				if (jo == null) {
					return;
				}
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					if (responsePublic.res_code.equals("1")) {
						
						// Clearing happens before parsing, so a missing data array leaves the list
						// empty. If getJSONObject throws partway, the list keeps only the entries
						// added so far: a three-item array whose second element is not an object
						// leaves one entry.
						insuredList.clear();
						
						JSONArray subItemArray = jo.optJSONArray("data");
						if(subItemArray!=null){
							for (int i = 0; i < subItemArray.length(); i++) {
								JSONObject subItemObject = subItemArray.getJSONObject(i);
								INSUREDDETAIL subItem = INSUREDDETAIL.fromJson(subItemObject);
								insuredList.add(subItem);
							}
						}
					} else {
						ToastView toast = new ToastView(mContext, ""
								+ responsePublic.res_msg);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		String userId = shared.getString("userId", "");
		Map<String,String> params = new HashMap<String,String>();
        params.put("userId", userId);
        params.put("timeStamp", responsePublic.getTimeStamp());
        params.put("token", responsePublic.getToken());
		cb.url(url).type(JSONObject.class).params(params);
		Dialog pd = ShareDialog.dialogProgress(mContext,"请稍后...");
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
	}
	
	//获取订单下被保人
	public void getOrderDetailInsuredList(String orderId) {
		String url = ProtocolConst.ORDERINSUREDLIST;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				InsuranceModel.this.callback(url, jo, status);
				if (jo == null) {
					return;
				}
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					if (responsePublic.res_code.equals("1")) {
						
						// Same clear-then-fill order as getUserInsuredList and on the same list,
						// so an order's insured people replace whatever that call loaded.
						insuredList.clear();
						
						JSONArray subItemArray = jo.optJSONArray("data");
						if(subItemArray!=null){
							for (int i = 0; i < subItemArray.length(); i++) {
								JSONObject subItemObject = subItemArray.getJSONObject(i);
								INSUREDDETAIL subItem = INSUREDDETAIL.fromJson(subItemObject);
								insuredList.add(subItem);
							}
						}
					} else {
						ToastView toast = new ToastView(mContext, ""
								+ responsePublic.res_msg);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		String userId = shared.getString("userId", "");
		Map<String,String> params = new HashMap<String,String>();
        params.put("userId", userId);
        // orderId selects which order's insured people the server returns; the userId is sent
        // alongside it.
        params.put("orderId", orderId);
        params.put("timeStamp", responsePublic.getTimeStamp());
        params.put("token", responsePublic.getToken());
		cb.url(url).type(JSONObject.class).params(params);
		Dialog pd = ShareDialog.dialogProgress(mContext,"请稍后...");
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
	}
	
	//添加被保人
	public void addInsured(String orderId,String insuredIds) {
		String url = ProtocolConst.ADDINSURED;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				InsuranceModel.this.callback(url, jo, status);
				if (jo == null) {
					return;
				}
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					// Both outcomes toast the server's msg text, unlike createInsured, which shows
					// a fixed text on success.
					if (responsePublic.res_code.equals("1")) {
						ToastView toast = new ToastView(mContext,
								"" + responsePublic.res_msg);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else {
						ToastView toast = new ToastView(mContext, ""
								+ responsePublic.res_msg);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		String userId = shared.getString("userId", "");
		Map<String,String> params = new HashMap<String,String>();
        params.put("userId", userId);
        params.put("orderId", orderId);
        // insuredIds is passed to the server unchanged as one string.
        params.put("insuredIds", insuredIds);
        params.put("timeStamp", responsePublic.getTimeStamp());
        params.put("token", responsePublic.getToken());
		cb.url(url).type(JSONObject.class).params(params);
		Dialog pd = ShareDialog.dialogProgress(mContext,"请稍后...");
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
	}
}
