/*
 * Creates orders and drives their payment through four server endpoints: order creation, payment
 * from the account balance, WeChat payment setup and payment-status lookup. Every method builds a
 * parameter map with the timeStamp and token from responsePublic and the userId from the
 * oauth_token preferences. It then sends that map through aq behind a progress dialog the user
 * cannot dismiss. Each callback writes code and msg into responsePublic and, on success, parses
 * the data object into the field that belongs to that request. On failure it toasts msg, and in
 * both cases it then calls OnMessageResponse. The fields are shared across calls, so callers
 * should read them right after the matching notification.
 */
package com.example.qwanapp.model;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;

import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.ShareDialog;
import com.example.qwanapp.protocol.ORDERDETAIL;
import com.example.qwanapp.protocol.PAYSTATUS;
import com.example.qwanapp.protocol.PUBLIC;
import com.example.qwanapp.protocol.WECHATDATA;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.model.BaseModel;
import com.braneza.BeeFramework.model.BeeCallback;
import com.braneza.BeeFramework.view.ToastView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateOrderModel extends BaseModel {
	
	private SharedPreferences shared;
	private SharedPreferences.Editor editor;
	/**
	 * Holds the code and msg of whichever request answered last, so replies to overlapping
	 * requests overwrite each other's status.
	 */
	public PUBLIC responsePublic = new PUBLIC();
	/**
	 * Replaced by both createOrder overloads; it keeps its previous value when a success reply has
	 * no data object.
	 */
	public ORDERDETAIL orderdetail = new ORDERDETAIL();
	/**
	 * Filled only by balancePay; because it is a separate field, a balance payment leaves
	 * orderdetail untouched.
	 */
	public ORDERDETAIL balanceDetail = new ORDERDETAIL();
	/**
	 * Filled by wechatPay from the data object of a successful reply.
	 */
	public WECHATDATA wechatDetail = new WECHATDATA();
	/**
	 * Filled by the payStatus method on success; the field and the method share a name, which Java
	 * allows.
	 */
	public PAYSTATUS payStatus = new PAYSTATUS();
	
	public CreateOrderModel(Context context) {
		super(context);
		// The userId entry of this preferences file is read by every request method at call time.
		shared = context.getSharedPreferences(
				"oauth_token", Context.MODE_PRIVATE);
		editor = shared.edit();
	}
	
	//创建普通订单
	public void createOrder(String orderId, String localId,String serviceId,String mobile, 
			String bookingDate,String startTime,String duration, String serviceTarget, 
			String bookingAreaId, String sayContent, String totalPrice, String address){
		String url = ProtocolConst.CREATEORDER;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				CreateOrderModel.this.callback(url,jo,status);
				if (jo == null) {
					return;
				}
				try {	
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					
					if(responsePublic.res_code.equals("1")){
						JSONObject dataJSONObject = jo.optJSONObject("data");
						// A success reply without a data object keeps the previous orderdetail, so
						// the caller may see an earlier order's details.
						if(dataJSONObject != null){
							orderdetail = ORDERDETAIL.fromJson(dataJSONObject);
						}
					}else{
						ToastView toast = new ToastView(mContext,""+responsePublic.res_msg);
						toast.setGravity(Gravity.CENTER, 0, 0);
						// Any code other than "1", including the empty string from a missing key,
						// shows msg; OnMessageResponse still runs afterwards, so the caller can
						// react to the failure.
						toast.show();
					}
					OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					// A JSONException from the try block is only printed; nothing reaches the
					// caller, and OnMessageResponse may not have completed.
					e.printStackTrace();
				}
			}
		};
		// Read at call time, so a userId stored after construction is still used; a missing entry
		// is sent as an empty string.
		String userId = shared.getString("userId", "");
		Map<String, String> params = new HashMap<String, String>();
		params.put("timeStamp", this.responsePublic.getTimeStamp());
		params.put("token", this.responsePublic.getToken());
		params.put("orderId", orderId);
		params.put("userId", userId);
		// The localId argument is sent under the key localUserId.
		params.put("localUserId", localId);
		params.put("serviceId", serviceId);
		params.put("mobile", mobile);
		params.put("bookingDate", bookingDate);
		params.put("startTime", startTime);
		params.put("duration", duration);
		params.put("serviceTarget", serviceTarget);
		params.put("bookingAreaId", bookingAreaId);
		params.put("sayContent", sayContent);
		params.put("totalPrice", totalPrice);
		params.put("address", address);
		cb.url(url).type(JSONObject.class).params(params);
		// The dialog ignores back presses and outside touches, so the user cannot leave the
		// waiting state until aq ends the request.
		Dialog pd = ShareDialog.dialogProgress(mContext, "请稍后...");
		pd.setCanceledOnTouchOutside(false);
    	pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
	}
	
	
	//创建普通订单
	public void createOrder(String orderId,String localId,String ticketId,String serviceId,String mobile, 
			String bookingDate,String startTime,String duration, String serviceTarget, 
			String bookingAreaId, String sayContent, String totalPrice, String address,String linkMan,String isInsured){
		// Sends the same request to the same endpoint as the shorter overload, adding ticketId,
		// linkMan and isInsured; the reply fills the same orderdetail field.
		String url = ProtocolConst.CREATEORDER;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				CreateOrderModel.this.callback(url,jo,status);
				if (jo == null) {
					return;
				}
				try {	
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					
					if(responsePublic.res_code.equals("1")){
						JSONObject dataJSONObject = jo.optJSONObject("data");
						if(dataJSONObject != null){
							orderdetail = ORDERDETAIL.fromJson(dataJSONObject);
						}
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
		String userId = shared.getString("userId", "");
		Map<String, String> params = new HashMap<String, String>();
		params.put("timeStamp", this.responsePublic.getTimeStamp());
		params.put("token", this.responsePublic.getToken());
		params.put("orderId", orderId);
		params.put("userId", userId);
		params.put("ticketId", ticketId);
		params.put("localUserId", localId);
		params.put("serviceId", serviceId);
		params.put("mobile", mobile);
		params.put("bookingDate", bookingDate);
		params.put("startTime", startTime);
		params.put("duration", duration);
		params.put("serviceTarget", serviceTarget);
		params.put("bookingAreaId", bookingAreaId);
		params.put("sayContent", sayContent);
		params.put("totalPrice", totalPrice);
		params.put("address", address);
		params.put("linkMan", linkMan);
		params.put("isInsured", isInsured);
		cb.url(url).type(JSONObject.class).params(params);
		Dialog pd = ShareDialog.dialogProgress(mContext, "请稍后...");
		pd.setCanceledOnTouchOutside(false);
    	pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
	}
	
	
	//余额支付
	public void balancePay(String orderId){
		// Asks the server to pay orderId from the account balance; only orderId and userId
		// accompany the timeStamp and token.
		String url = ProtocolConst.DOACCOUNTPAY;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				CreateOrderModel.this.callback(url,jo,status);
				if (jo == null) {
					return;
				}
				try {	
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					
					if(responsePublic.res_code.equals("1")){
						JSONObject dataJSONObject = jo.optJSONObject("data");
						if(dataJSONObject != null){
							// Written to balanceDetail rather than orderdetail, so the created
							// order's details remain readable after payment.
							balanceDetail = ORDERDETAIL.fromJson(dataJSONObject);
						}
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
		String userId = shared.getString("userId", "");
		Map<String, String> params = new HashMap<String, String>();
		params.put("timeStamp", this.responsePublic.getTimeStamp());
		params.put("token", this.responsePublic.getToken());
		params.put("orderId", orderId);
		params.put("userId", userId);
		cb.url(url).type(JSONObject.class).params(params);
		Dialog pd = ShareDialog.dialogProgress(mContext, "请稍后...");
		pd.setCanceledOnTouchOutside(false);
    	pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
	}
	
	
	//微信支付
	public void wechatPay(String orderId, String orderNo, String conponId){
		// Requests payment data for orderId and orderNo. payType is always sent as APP, and
		// conponId is passed through as given.
		String url = ProtocolConst.DOWECHATPAY;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				CreateOrderModel.this.callback(url,jo,status);
				if (jo == null) {
					return;
				}
				try {	
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					
					if(responsePublic.res_code.equals("1")){
						JSONObject dataJSONObject = jo.optJSONObject("data");
						if(dataJSONObject != null){
							// The caller reads wechatDetail after OnMessageResponse; a reply
							// without data keeps the previous value.
							wechatDetail = WECHATDATA.fromJson(dataJSONObject);
						}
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
		String userId = shared.getString("userId", "");
		Map<String, String> params = new HashMap<String, String>();
		params.put("timeStamp", this.responsePublic.getTimeStamp());
		params.put("token", this.responsePublic.getToken());
		params.put("userId", userId);
		params.put("orderId", orderId);
		params.put("orderNo", orderNo);
		params.put("conponId", conponId);
		params.put("payType", "APP");
		cb.url(url).type(JSONObject.class).params(params);
		Dialog pd = ShareDialog.dialogProgress(mContext, "请稍后...");
		pd.setCanceledOnTouchOutside(false);
    	pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
	}
	
	
	
	//检查支付状态
	public void payStatus(String paymentPlatform, String outTradeNo){
		// Looks up the state of a payment by platform and outTradeNo; a successful reply replaces
		// the payStatus field.
		String url = ProtocolConst.PAYSTATUS;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				CreateOrderModel.this.callback(url,jo,status);
				if (jo == null) {
					return;
				}
				try {	
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					
					if(responsePublic.res_code.equals("1")){
						JSONObject dataJSONObject = jo.optJSONObject("data");
						if(dataJSONObject != null){
							payStatus = PAYSTATUS.fromJson(dataJSONObject);
						}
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
		String userId = shared.getString("userId", "");
		Map<String, String> params = new HashMap<String, String>();
		params.put("timeStamp", this.responsePublic.getTimeStamp());
		params.put("token", this.responsePublic.getToken());
		params.put("userId", userId);
		params.put("paymentPlatform", paymentPlatform);
		params.put("outTradeNo", outTradeNo);
		cb.url(url).type(JSONObject.class).params(params);
		// The progress text differs from the other methods; the dialog is still set so the user
		// cannot dismiss it.
		Dialog pd = ShareDialog.dialogProgress(mContext, "正在查询支付状态...");
		pd.setCanceledOnTouchOutside(false);
    	pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
	}
	

}
