/*
 * Each of the three actions builds a parameter map from its arguments, the stored userId and the
 * timestamp and token from responsePublic, then sends it with aq.ajax. Every response handler
 * first records code and msg in responsePublic. focus and newFocus only show the server's message,
 * whereas clickAdmire on success also refreshes admireCount and admireList for listeners to read.
 */
package com.example.qwanapp.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;

import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.protocol.ADMIRE;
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

/**
 * Sends follow and admire actions for the user stored under "userId"; each request that receives
 * a response ends by notifying listeners through OnMessageResponse.
 */
public class OnclickModel extends BaseModel{
	/**
	 * Preferences file "oauth_token"; its "userId" entry is sent with every action, as an empty
	 * string when absent.
	 */
	private SharedPreferences shared;
	private SharedPreferences.Editor editor;
	public PUBLIC responsePublic = new PUBLIC();
	/**
	 * Holds the admire list from the latest successful clickAdmire response, replaced as a whole
	 * each time.
	 */
	public ArrayList<ADMIRE> admireList = new ArrayList<ADMIRE>();
	public String admireCount = "";
	public OnclickModel(Context context){
		super(context);
		shared=context.getSharedPreferences("oauth_token", Context.MODE_PRIVATE);
		editor=shared.edit();
	}
	public void focus(String clickType, String click, String localId,String targetUserId){  
		String url = ProtocolConst.FOCUS;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>(){
			@Override
            public void callback(String url,JSONObject jo, AjaxStatus status) {
	       		OnclickModel.this.callback(url, jo, status);
	       		// A null body stops here, so listeners get no OnMessageResponse for it.
	       		if (jo == null) {
	       			return;
	       		}
	       		try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					// Both branches show the same toast, so the server's msg is displayed whatever
					// the code.
					if(responsePublic.res_code.equals("1")){
						ToastView toast = new ToastView(OnclickModel.this.mContext,responsePublic.res_msg);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();												
					} else{
						ToastView toast = new ToastView(OnclickModel.this.mContext,responsePublic.res_msg);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();	
					}
					OnclickModel.this.OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
            }
        };
        String userId = shared.getString("userId", "");
        Map<String, String> params=new HashMap<String, String>();
   		params.put("clickType", clickType);
        params.put("click", click);
        params.put("userId", userId);
        params.put("localId", localId);
        params.put("targetUserId", targetUserId);
		params.put("timeStamp", responsePublic.getTimeStamp());
        params.put("token", responsePublic.getToken());
        cb.url(url).type(JSONObject.class).params(params);
        aq.ajax(cb); 
	}
	
	/**
	 * Same flow as focus but against ProtocolConst.NEWFOCUS, with the target described by
	 * targetType and targetId instead of localId and targetUserId.
	 */
	public void newFocus(String focusType, String sign, String targetType,String targetId){  
		String url = ProtocolConst.NEWFOCUS;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>(){
			@Override
            public void callback(String url,JSONObject jo, AjaxStatus status) {
	       		OnclickModel.this.callback(url, jo, status);
	       		if (jo == null) {
	       			return;
	       		}
	       		try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					// As in focus, the toast appears for success and failure alike.
					if(responsePublic.res_code.equals("1")){
						ToastView toast = new ToastView(OnclickModel.this.mContext,responsePublic.res_msg);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();											
					} else{
						ToastView toast = new ToastView(OnclickModel.this.mContext,responsePublic.res_msg);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();	
					}
					OnclickModel.this.OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
            }
        };
        String userId = shared.getString("userId", "");
        Map<String, String> params=new HashMap<String, String>();
   		params.put("focusType", focusType);
    	params.put("sign", sign);
    	params.put("userId", userId);
    	params.put("targetId", targetId);
    	params.put("targetType", targetType);
		params.put("timeStamp", responsePublic.getTimeStamp());
        params.put("token", responsePublic.getToken());
        cb.url(url).type(JSONObject.class).params(params);
        aq.ajax(cb); 
	}
	
	public void clickAdmire(String click, String travelDynamicId){  
		String url = ProtocolConst.ADMIRE;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>(){
			@Override
            public void callback(String url,JSONObject jo, AjaxStatus status) {
	       		OnclickModel.this.callback(url, jo, status);
	       		if (jo == null) {
	       			return;
	       		}
	       		try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					if(responsePublic.res_code.equals("1")){
						// Stays "" if the success response carries no "admireCount".
						admireCount = jo.optString("admireCount");
						JSONArray serviceJsonArray = jo.optJSONArray("admireList");
						// Cleared before the null check, so a success without "admireList" leaves
						// the list empty.
						admireList.clear();
	  					if(serviceJsonArray!=null&&serviceJsonArray.length()>0){			
	  	     					for(int i=0;i<serviceJsonArray.length();i++){  
	  	     						// A non-object element throws JSONException, which is caught
	  	     						// below, so OnMessageResponse is skipped and the list keeps
	  	     						// only the items added before it.
	  	     						JSONObject serviceJsonObject = serviceJsonArray.getJSONObject(i);
	  	     						ADMIRE subItem = ADMIRE.fromJson(serviceJsonObject);
	  	     						admireList.add(subItem);	
	  	     					}
		     			  }			
					} else{
						ToastView toast = new ToastView(OnclickModel.this.mContext,responsePublic.res_msg);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();	
					}
					// Listeners are notified for both success and error codes once parsing
					// finishes.
					OnclickModel.this.OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
            }
        };
        String userId = shared.getString("userId", "");
        Map<String, String> params=new HashMap<String, String>();
   		params.put("click", click);
        params.put("userId", userId);
        params.put("travelDynamicId", travelDynamicId);
		params.put("timeStamp", responsePublic.getTimeStamp());
        params.put("token", responsePublic.getToken());
        cb.url(url).type(JSONObject.class).params(params);
        aq.ajax(cb); 
	}
}
