/*
 * Fetches the signed-in user's coupons from the server and keeps them in couponList, which callers
 * read once OnMessageResponse fires. The request takes the user id from the oauth_token
 * preferences and the timestamp and token from responsePublic, and a blocking progress dialog
 * covers it. The reply's code and message are stored in responsePublic. Code "1" refills the list;
 * any other code shows the server message as a toast.
 */
package com.example.qwanapp.model;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;

import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.ShareDialog;
import com.example.qwanapp.protocol.COUPON;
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

public class MineCouponModel extends BaseModel {

	public PUBLIC  responsePublic = new PUBLIC();
	/**
	 * Emptied and refilled on each successful reply, so it holds the latest result rather than
	 * accumulated pages.
	 */
	public ArrayList<COUPON> couponList = new ArrayList<COUPON>();
	private SharedPreferences shared;
	
	public MineCouponModel(Context context) {
		super(context);
		// Mode 0 is MODE_PRIVATE; the userId sent with the request is read from this store.
		shared = context.getSharedPreferences("oauth_token", 0);
	}
	
	
	/**
	 * 获取优惠券列表
	 */
	 
	public void getValidCouponList(){
		String url = ProtocolConst.MYCOUPON;
    	BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
    		@Override
    		public void callback(String url, JSONObject jo, AjaxStatus status) {
    			// The base callback runs before parsing; a response with no JSON body
    			// stops here.
    			MineCouponModel.this.callback(url, jo, status);
    			if (jo == null) {
    				return;
    			}
    			try {
    				responsePublic.res_code = jo.optString("code");
    				responsePublic.res_msg = jo.optString("msg");			
    				// Only code "1" counts as success; any other code leaves the previous list
    				// untouched.
    				if (responsePublic.res_code.equals("1")) {
    					System.out.println("--我的优惠券-" +  jo.toString());
    					
    					JSONArray subItemArray = jo.optJSONArray("data");    		
                		couponList.clear();			
                		if (subItemArray != null) {
                			for(int i=0; i<subItemArray.length(); i++){
                				JSONObject subItemObject = subItemArray.getJSONObject(i);
                				COUPON subItem = COUPON.fromJson(subItemObject);                    
                				couponList.add(subItem);
                         	}
                		}   
    				}else{
    					ToastView toast = new ToastView(mContext, responsePublic.res_msg + "");
            			toast.setGravity(Gravity.CENTER, 0, 0);
            			toast.show();
            			
    				} 				
    	    		// Listeners are notified for success and failure codes alike. They are not
    	    		// notified when reading an item throws JSONException, because the exception
    	    		// skips this call.
    	    		MineCouponModel.this.OnMessageResponse(url, jo, status);
    			} catch (JSONException e) {	
    				e.printStackTrace();
    			}
    		}
    	};
    			
    	// A missing userId falls back to an empty string, and the request is still sent.
    	String userId = shared.getString("userId", "");
    	
    	Map<String, String> params = new HashMap<String, String>();   
    	params.put("userId", userId);
    	params.put("timeStamp", responsePublic.getTimeStamp());
    	params.put("token", responsePublic.getToken());
    	cb.url(url).type(JSONObject.class).params(params);    	
    	
    	// Neither touching outside the dialog nor the back key dismisses it, so the user waits
    	// until the request completes.
    	Dialog pd = ShareDialog.dialogProgress(mContext, "正在加载...");
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
    	aq.progress(pd).ajax(cb);
	}


}
