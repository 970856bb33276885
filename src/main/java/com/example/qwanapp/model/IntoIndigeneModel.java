/*
 * Asks the server for the user's submission status and, on code "1", copies five status strings
 * from the top level of the response into public fields. The request carries the userId from the
 * oauth_token preferences plus responsePublic's timeStamp and token, behind a progress dialog that
 * cannot be dismissed.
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

public class IntoIndigeneModel extends BaseModel {
	public PUBLIC responsePublic = new PUBLIC();
	private SharedPreferences shared;
	private SharedPreferences.Editor editor;
	
	/**
	 * All five status fields start empty and keep their previous values when the server reports
	 * failure or the body is null.
	 */
	public String completionStatus = "";
	public String localCheckStatus = "";
	public String opinion = "";
	public String submitTime = "";
	public String checkTime = "";

	public IntoIndigeneModel(Context context) {
		super(context);
		shared = context.getSharedPreferences("oauth_token", context.MODE_PRIVATE);
		editor = shared.edit();
	}

	//获取资料提交状态
	public void getData() {
		String url = ProtocolConst.COMPLETEDATA;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				IntoIndigeneModel.this.callback(url, jo, status);
				if (jo == null) {
					return;
				}
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					if (responsePublic.res_code.equals("1")) {
						
						// These values come from the top level of the response, not from a data
						// object; optString gives an empty string for any missing key.
						completionStatus = jo.optString("completionStatus");
						localCheckStatus = jo.optString("localCheckStatus");
						opinion = jo.optString("opinion");
						submitTime = jo.optString("submitTime");
						checkTime = jo.optString("checkTime");
						
					} else {
						ToastView toast = new ToastView(mContext, responsePublic.res_msg);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					// Called after either branch, so listeners check responsePublic.res_code
					// before reading the status fields.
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
}
