/*
 * Fetches data from GETSHAREPIC and, on code "1", replaces invite with the data object parsed by
 * INVITE.fromJson. The request carries the userId from the oauth_token preferences and
 * responsePublic's timeStamp and token, behind a loading dialog that cannot be dismissed. Failures
 * toast the server's msg, and both outcomes end with OnMessageResponse.
 */
package com.example.qwanapp.model;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;

import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.ShareDialog;
import com.example.qwanapp.protocol.INVITE;
import com.example.qwanapp.protocol.PUBLIC;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.model.BaseModel;
import com.braneza.BeeFramework.model.BeeCallback;
import com.braneza.BeeFramework.view.ToastView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteModel extends BaseModel {
	public PUBLIC responsePublic = new PUBLIC();
	/**
	 * Starts as an empty INVITE and is replaced only when a successful response includes a data
	 * object.
	 */
	public INVITE invite = new INVITE();
	private SharedPreferences shared;

	public InviteModel(Context context) {
		super(context);
		
		shared = context.getSharedPreferences("oauth_token", Context.MODE_PRIVATE);
	}

	
	//邀请好友
	public void getValidCouponList() {
		String url = ProtocolConst.GETSHAREPIC;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				InviteModel.this.callback(url, jo, status);
				// A null body stops after the base callback, so listeners get no OnMessageResponse
				// for it.
				if (jo == null) {
					return;
				}
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					if (responsePublic.res_code.equals("1")) {
						System.out.println("--邀请好友-"+jo.toString());
						JSONObject dataJSONObject = jo.optJSONObject("data");
						
						if(dataJSONObject!=null){
							invite = INVITE.fromJson(dataJSONObject);
						}
					} else {
						ToastView toast = new ToastView(mContext, ""
								+ responsePublic.res_msg);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					// Runs for server failures too, so listeners must check
					// responsePublic.res_code before reading invite.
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
		Dialog pd = ShareDialog.dialogProgress(mContext,"正在加载...");
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
	}
}
