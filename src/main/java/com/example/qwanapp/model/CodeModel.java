/*
 * Requests a security code for a phone account from one of two server endpoints and keeps the
 * result on the instance. Each method builds a parameter map, attaches a progress dialog and sends
 * the request through aq. The shared callback logic first hands the raw result to the base class.
 * It then records code and msg in responsePublic, stores securityCode in phone_code on success or
 * toasts msg otherwise, and finally calls OnMessageResponse. Callers read phone_code and
 * responsePublic after that notification.
 */
package com.example.qwanapp.model;

import android.app.Dialog;
import android.content.Context;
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

public class CodeModel extends BaseModel {

	/**
	 * Overwritten by every reply to either request, so it reflects only the latest one; its
	 * getters also supply the timeStamp and token sent with each request.
	 */
	public PUBLIC responsePublic = new PUBLIC();
	/**
	 * Set only when code is "1"; a failed or null reply leaves the previous value in place, so an
	 * older code survives a failed retry.
	 */
	public String phone_code = "";
	
	public CodeModel(Context context) {
		super(context);
	}
	
	//获取注册验证码
	public void getRegisterCode(String phone){
		String url = ProtocolConst.GETREGCODE;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				CodeModel.this.callback(url,jo,status);
				// A null body ends handling right after the base callback, so OnMessageResponse is
				// not called and no field changes.
				if (jo == null) {
					return;
				}
				try {	
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					
					// optString yields an empty string for a missing code, so such a reply takes
					// the toast branch.
					if(responsePublic.res_code.equals("1")){
						phone_code = jo.optString("securityCode");
					}else{
						ToastView toast = new ToastView(mContext,""+responsePublic.res_msg);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		Map<String, String> params = new HashMap<String, String>();
		params.put("account", phone);
		params.put("timeStamp", this.responsePublic.getTimeStamp());
		params.put("token", this.responsePublic.getToken());
		cb.url(url).type(JSONObject.class).params(params);
		// The dialog ignores back presses and outside touches, so it stays up until aq ends the
		// request.
		Dialog pd = ShareDialog.dialogProgress(mContext, "正在获取...");
		pd.setCanceledOnTouchOutside(false);
    	pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
	}
	
	
	//获取登录验证码
	public void getLoginCode(String phone, String sw){
		String url = ProtocolConst.GETLOGCODE;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				CodeModel.this.callback(url,jo,status);
				if (jo == null) {
					return;
				}
				try {	
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					
					if(responsePublic.res_code.equals("1")){
						phone_code = jo.optString("securityCode");
					}else{
						ToastView toast = new ToastView(mContext,""+responsePublic.res_msg);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		Map<String, String> params = new HashMap<String, String>();
		params.put("account", phone);
		// Passed through unchanged as switch; apart from the endpoint, it is the only difference
		// from the register request.
		params.put("switch", sw);
		params.put("timeStamp", this.responsePublic.getTimeStamp());
		params.put("token", this.responsePublic.getToken());
		cb.url(url).type(JSONObject.class).params(params);
		Dialog pd = ShareDialog.dialogProgress(mContext, "正在获取...");
		pd.setCanceledOnTouchOutside(false);
    	pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
	}
	
}
