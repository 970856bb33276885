/*
 * Asks the server to delete one of the user's travel dynamics by its id, signing the request with
 * the stored userId and with responsePublic's timestamp and token. A reply with code "1" gives no
 * feedback here; any other code shows the server message as a toast. Either way, listeners get
 * OnMessageResponse and read the outcome from responsePublic.
 */
package com.example.qwanapp.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;

import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.protocol.PUBLIC;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.model.BaseModel;
import com.braneza.BeeFramework.model.BeeCallback;
import com.braneza.BeeFramework.view.ToastView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFeedModel extends BaseModel {

	public PUBLIC responsePublic = new PUBLIC();
	private SharedPreferences shared;
	
	public MineFeedModel(Context context) {
		super(context);
		shared = context.getSharedPreferences("oauth_token", 0);
	}
	
	public void delete(String travelDynamicId) {
		
		String url = ProtocolConst.DELETEDYNAMIC;
    	BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
    		@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
    			MineFeedModel.this.callback(url, jo, status);
    			if (jo == null) {
    				return;
    			}
    			try {
    				responsePublic.res_code = jo.optString("code");
    				responsePublic.res_msg = jo.optString("msg");			
    				if (!responsePublic.res_code.equals("1")) {
    					ToastView toast = new ToastView(mContext, responsePublic.res_msg + "");
    	    			toast.setGravity(Gravity.CENTER, 0, 0);
    	    			toast.show();
    				} 			
    				MineFeedModel.this.OnMessageResponse(url, jo, status);
    			} catch (JSONException e) {	
    				e.printStackTrace();
    			}			
    		}
    	};		
    	// An absent userId is sent as an empty string.
    	String userId = shared.getString("userId", "");
    	Map<String, String> params = new HashMap<String, String>();
    	
    	params.put("userId", userId);
    	params.put("travelDynamicId", travelDynamicId);
    	// Reads the timeStamp and token fields directly, while the other models call getTimeStamp
    	// and getToken.
    	params.put("timeStamp", responsePublic.timeStamp);
    	params.put("token", responsePublic.token);
    	
    	cb.url(url).type(JSONObject.class).params(params);
    	// No progress dialog is attached, so the deletion runs without blocking the screen.
    	aq.ajax(cb);	
	}
}
