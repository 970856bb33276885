/*
 * Fetches chat-user profiles from the server and keeps the results in public fields and in
 * SharedPreferences. dataServer asks for several users at once by a comma-joined id list and
 * replaces easeusers; getUser asks for one user, keeps its icon and nickname in fields, and writes
 * them to two preference files. Both callbacks store code and msg in responsePublic and treat code
 * "1" as success. Otherwise they show a centered toast with msg, and in both cases they then call
 * OnMessageResponse. Results arrive asynchronously, so the fields only hold new data after that
 * notification.
 */
package com.example.qwanapp.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;
import android.view.Gravity;

import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.protocol.EASEUSER;
import com.example.qwanapp.protocol.PUBLIC;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.model.BaseModel;
import com.braneza.BeeFramework.model.BeeCallback;
import com.braneza.BeeFramework.view.ToastView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EaseModel extends BaseModel {
	
	/**
	 * Shared by both requests: it holds the code and msg of whichever response came last and
	 * supplies the timeStamp and token sent with each request.
	 */
	public PUBLIC responsePublic = new PUBLIC();// 共用的响应部分
	/**
	 * Replaced as a whole on each successful dataServer response.
	 */
	public List<EASEUSER> easeusers = new ArrayList<EASEUSER>();
	// 头像
	public String icon = "";
	// 昵称
	public String nickName = "";
	/**
	 * The "oauth_token" preference file: getUser reads the fallback userId from it and writes icon
	 * and nickName into it.
	 */
	private SharedPreferences shared;
	private Editor editor;
	
	/**
	 * Reopened on each successful getUser response for a preference file named by the returned
	 * user id.
	 */
	private SharedPreferences shared1;
	private Editor editor1;
	Context context;

	public EaseModel(Context context) {
		super(context);
		shared = context.getSharedPreferences("oauth_token", Context.MODE_PRIVATE);
		editor = shared.edit();
		this.context=context;
	}
	public void dataServer(List<String> userIds){
    	String url = ProtocolConst.GETEASEUSERS;
        
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				// The base callback runs before the null check, so it also sees responses that
				// carry no JSON.
				EaseModel.this.callback(url, jo, status);
				if (jo == null) {
					return;
				}
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					if (responsePublic.res_code.equals("1")) {
						JSONArray serviceJsonArray = jo.optJSONArray("data");
						// Cleared only on code "1", so a failed response keeps the previous list;
						// a missing or empty data array leaves it empty.
						easeusers.clear();
						if (serviceJsonArray!=null && serviceJsonArray.length() > 0) {
							for (int i = 0; i < serviceJsonArray.length(); i++) {
								JSONObject serviceJsonObject = serviceJsonArray
										.getJSONObject(i);
								EASEUSER service = EASEUSER
										.fromJson(serviceJsonObject);
								easeusers.add(service);
							}
						}
						
					}else{
						ToastView toast = new ToastView(mContext, ""+responsePublic.res_msg);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					// Reached for both success and error codes, but skipped when a JSONException
					// is thrown while reading an array element.
					OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		};
		String userId = "";
		// Joins ids with commas and no trailing separator, e.g. ["a","b","c"] gives "a,b,c"; an
		// empty list sends an empty string.
		for(int i=0;i<userIds.size();i++){
			if (i==0) {
				userId += userIds.get(i);
			}else{
				userId += ("," + userIds.get(i));
			}
		}
		Map<String,String> params = new HashMap<String, String>();
		params.put("userIds", userId);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
		cb.url(url).type(JSONObject.class).params(params);
				
		aq.ajax(cb);
    }
	
	
	public void getUser(String userId){
    	String url = ProtocolConst.GETUSER;
        
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				EaseModel.this.callback(url, jo, status);
				if (jo == null) {
					return;
				}
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					if (responsePublic.res_code.equals("1")) {
						JSONObject object=jo.optJSONObject("data");
						EASEUSER easeuser=EASEUSER.fromJson(object);
						icon=easeuser.icon;
						nickName=easeuser.nickName;
						editor.putString("icon", icon); // 保存头像
						editor.putString("nickName", nickName); // 保存昵称
						// commit writes synchronously, so the values are on disk before the
						// per-user file below is written.
						editor.commit();
						
						
						// The second file is keyed by the userId in the response, not the
						// requested one, and uses different key names (headimgurl, nickname).
						shared1 = context.getSharedPreferences(easeuser.userId, context.MODE_PRIVATE);
						editor1 = shared1.edit();
						editor1.putString("headimgurl", icon);
						editor1.putString("nickname", nickName);
						editor1.commit();
						
					}else{
						ToastView toast = new ToastView(mContext, responsePublic.res_msg);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		};
		
		String userId1 = "";
		// A null or empty argument means the current user: the id stored under "userId" in the
		// oauth_token file is used, or "" if none is stored.
		if (TextUtils.isEmpty(userId)) {
			userId1 = shared.getString("userId", "");
		}else{
			userId1 = userId;
		}
		
		
		Map<String,String> params = new HashMap<String, String>();
		params.put("userId", userId1);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
		cb.url(url).type(JSONObject.class).params(params);
				
		aq.ajax(cb);
    }

	 
	

	

    
}
