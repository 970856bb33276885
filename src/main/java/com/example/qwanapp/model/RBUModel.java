/*
 * Sends four one-shot user actions to the server: unfollowing a publisher's posts, reporting
 * content, blocking a user, and filing an order complaint. Each method reads userId from the
 * "oauth_token" preferences, adds its own arguments plus timeStamp and token from responsePublic,
 * and posts through aq behind a non-cancelable progress dialog. Each callback calls the base
 * callback, returns if no JSON came back, stores code and msg in responsePublic, toasts msg
 * whatever the code, and then notifies listeners via OnMessageResponse. No result data is parsed
 * or kept beyond code and msg.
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RBUModel extends BaseModel {
	
	/**
	 * Holds the code and msg of the latest reply from any of the four calls, so a listener must
	 * read them before another request of this model completes.
	 */
	public PUBLIC responsePublic = new PUBLIC();
	
	private SharedPreferences shared;
	
	public RBUModel(Context context) {
		super(context);
		
		// Source of the "userId" sent by every call; an absent key sends an empty string.
		shared = mContext.getSharedPreferences("oauth_token", mContext.MODE_PRIVATE);
	}
	
	
	/**
	 * 取消对发布人动态的关注
	 */
	public void uninterested(String dynamicId){
		String url = ProtocolConst.UNINTEREST;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				// The base callback runs first, even when jo is null and nothing else follows.
				RBUModel.this.callback(url, jo, status);
				if (jo == null) {
					return;
				}
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					// Both branches toast the server's msg unchanged, so the user sees a message
					// of the same kind on success and failure; listeners tell them apart by
					// res_code.
					if((responsePublic.res_code).equals("1")){
						ToastView toast = new ToastView(mContext, responsePublic.res_msg);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}else{
						ToastView toast = new ToastView(mContext, responsePublic.res_msg);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					RBUModel.this.OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		String userId = shared.getString("userId", "");
		
		Map<String, String> params = new HashMap<String, String>();
		
		params.put("userId", userId);
		params.put("dynamicId", dynamicId);
		// Read straight from the timeStamp and token fields of PUBLIC, not through getTimeStamp()
		// and getToken() as PublishTeseModel does.
		params.put("timeStamp", responsePublic.timeStamp);
		params.put("token", responsePublic.token);
		cb.url(url).type(JSONObject.class).params(params);
		Dialog pd = ShareDialog.dialogProgress(mContext, "请稍后...");
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
	}
	
	/**
	 * 举报动态
	 */
	public void accusation(String targetId,String accusationReason,String accusationType,String accusationDesc){
		String url = ProtocolConst.ACCUSATION;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				RBUModel.this.callback(url, jo, status);
				if (jo == null) {
					return;
				}
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					if((responsePublic.res_code).equals("1")){
						ToastView toast = new ToastView(mContext, responsePublic.res_msg);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}else{
						ToastView toast = new ToastView(mContext, responsePublic.res_msg);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					RBUModel.this.OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		String userId = shared.getString("userId", "");
		
		Map<String, String> params = new HashMap<String, String>();
		
		params.put("userId", userId);
		// All four report arguments are forwarded unchanged under their own names, with no checks
		// here.
		params.put("targetId", targetId);
		params.put("accusationReason", accusationReason);
		params.put("accusationType", accusationType);
		params.put("accusationDesc", accusationDesc);
		params.put("timeStamp", responsePublic.timeStamp);
		params.put("token", responsePublic.token);
		cb.url(url).type(JSONObject.class).params(params);
		Dialog pd = ShareDialog.dialogProgress(mContext, "请稍后...");
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
	}
	
	/**
	 * 给屏蔽人发起拉黑
	 */
	public void black(String blockUserId,String flag){
		String url = ProtocolConst.BLACK;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				RBUModel.this.callback(url, jo, status);
				if (jo == null) {
					return;
				}
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					if((responsePublic.res_code).equals("1")){
						ToastView toast = new ToastView(mContext, responsePublic.res_msg);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}else{
						ToastView toast = new ToastView(mContext, responsePublic.res_msg);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					RBUModel.this.OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		String userId = shared.getString("userId", "");
		
		Map<String, String> params = new HashMap<String, String>();
		
		params.put("userId", userId);
		params.put("blockUserId", blockUserId);
		// flag is forwarded as given, and the callback does not look at it, so every flag value
		// gets the same toast handling.
		params.put("flag", flag);
		params.put("timeStamp", responsePublic.timeStamp);
		params.put("token", responsePublic.token);
		cb.url(url).type(JSONObject.class).params(params);
		Dialog pd = ShareDialog.dialogProgress(mContext, "请稍后...");
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
	}
	
	/**
	 * 投诉报单
	 */
	public void complainReport(String orderId,String complainContent,String description,
			String linkMan,String linkTel){
		String url = ProtocolConst.COMPLAIN;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				RBUModel.this.callback(url, jo, status);
				if (jo == null) {
					return;
				}
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					if((responsePublic.res_code).equals("1")){
						ToastView toast = new ToastView(mContext, responsePublic.res_msg);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}else{
						ToastView toast = new ToastView(mContext, responsePublic.res_msg);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					RBUModel.this.OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		String userId = shared.getString("userId", "");
		
		Map<String, String> params = new HashMap<String, String>();
		
		params.put("userId", userId);
		params.put("orderId", orderId);
		params.put("complainContent", complainContent);
		params.put("description", description);
		params.put("linkMan", linkMan);
		// Contact name and phone are sent as given; the progress text differs from the other
		// calls, but the dialog is just as non-cancelable.
		params.put("linkTel", linkTel);
		params.put("timeStamp", responsePublic.timeStamp);
		params.put("token", responsePublic.token);
		cb.url(url).type(JSONObject.class).params(params);
		Dialog pd = ShareDialog.dialogProgress(mContext, "正在提交...");
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
	}
	
	
}
