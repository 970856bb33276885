/*
 * Wraps two requests about applying for a line service: getApplyLine fetches data for a line and
 * service into applyline, and applyLine submits the filled-in application. Both send the current
 * timeStamp, token and stored userId, show a non-cancelable progress dialog, record the reply's
 * code and message in responsePublic, and end with OnMessageResponse so that listeners can react
 * to either outcome.
 */
package com.example.qwanapp.model;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;

import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.ShareDialog;
import com.example.qwanapp.protocol.APPLYLINE;
import com.example.qwanapp.protocol.PUBLIC;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.model.BaseModel;
import com.braneza.BeeFramework.model.BeeCallback;
import com.braneza.BeeFramework.view.ToastView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectionGosModel extends BaseModel {
	
	/**
	 * Holds the code and message of whichever of the two replies came last.
	 */
	public PUBLIC responsePublic = new PUBLIC();
	/**
	 * Replaced only by a successful getApplyLine reply that has a data object, so a failure keeps
	 * the previous value, which starts as an empty APPLYLINE.
	 */
	public APPLYLINE applyline = new APPLYLINE();
	
	private SharedPreferences shared;
	
	public SelectionGosModel(Context context) {
		super(context);
		shared = context.getSharedPreferences("oauth_token", 0);
	}
	
	public void getApplyLine(String lineId,String serviceId){
		// The result reaches applyline only when the callback runs, not when this method returns.
		String url = ProtocolConst.APPLYLINE;
		BeeCallback<JSONObject> responseCallback = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				// The base callback runs before the null check, so a null reply ends here without
				// notifying listeners.
				SelectionGosModel.this.callback(url, jo, status);
				if (jo == null) {
					return;
				}
				
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					
					// optString gives an empty string for a missing code, which counts as failure
					// and shows the message toast.
					if (responsePublic.res_code.equals("1")) {
						System.out.println("----申请线路服务:" + jo.toString());
						JSONObject dataJSONObject = jo.optJSONObject("data");
						
						if (dataJSONObject != null) {
							applyline = APPLYLINE.fromJson(dataJSONObject);
						}
					}else {
						ToastView toast = new ToastView(mContext,
								"" + responsePublic.res_msg);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					// Called on failure too, so listeners should check res_code.
					OnMessageResponse(url, jo, status);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		String userId = shared.getString("userId", "");

		Map<String, String> params = new HashMap<String, String>();
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
		params.put("userId", userId);
		params.put("lineId", lineId);
		params.put("serviceId", serviceId);

		responseCallback.url(url).type(JSONObject.class).params(params);
		Dialog pd = ShareDialog.dialogProgress(mContext, "请稍后...");

		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		aq.progress(pd).ajax(responseCallback);
	}
	
	public void applyLine(String lineId,String serviceId,String carId,
			String recievePerson,String price,String serviceDateType, String customDate,
			String localNotice,String chargeLogo){
		// Every argument is sent as given under its own parameter name, so null or empty values
		// are passed on unchecked.
		String url = ProtocolConst.APPLYLINESERVIE;
		BeeCallback<JSONObject> responseCallback = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				SelectionGosModel.this.callback(url, jo, status);
				if (jo == null) {
					return;
				}
				
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					
					// Both branches show the same server message, so the toast does not tell
					// success from failure; callers read res_code after OnMessageResponse.
					if (responsePublic.res_code.equals("1")) {
						ToastView toast = new ToastView(mContext,
								"" + responsePublic.res_msg);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}else {
						ToastView toast = new ToastView(mContext,
								"" + responsePublic.res_msg);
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

		Map<String, String> params = new HashMap<String, String>();
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
		params.put("userId", userId);
		params.put("lineId", lineId);
		params.put("serviceId", serviceId);
		params.put("carId", carId);
		params.put("recievePerson", recievePerson);
		params.put("price", price);
		params.put("serviceDateType", serviceDateType);
		params.put("customDate", customDate);
		params.put("localNotice", localNotice);
		params.put("chargeLogo", chargeLogo);

		responseCallback.url(url).type(JSONObject.class).params(params);
		// The dialog cannot be dismissed by the user and stays up until AndroidQuery ends the
		// submission.
		Dialog pd = ShareDialog.dialogProgress(mContext, "正在提交...");

		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		aq.progress(pd).ajax(responseCallback);
	}

}
