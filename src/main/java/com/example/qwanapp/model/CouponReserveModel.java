/*
 * Fetches the coupons that apply to an order for the stored user and keeps them in couponList.
 * getValidCouponList sends order and service details plus the userId read from the oauth_token
 * preferences, behind a progress dialog. The callback records code and msg, rebuilds couponList
 * from the data array on success or toasts msg otherwise, then calls OnMessageResponse so the
 * caller can read the list.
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

public class CouponReserveModel extends BaseModel {
	private SharedPreferences shared;
	public PUBLIC responsePublic = new PUBLIC();
	/**
	 * Cleared and refilled only on a successful reply; failures and null replies leave the
	 * previous coupons in place.
	 */
	public ArrayList<COUPON> couponList = new ArrayList<COUPON>();
	
	public CouponReserveModel(Context context) {
		super(context);
		shared = context.getSharedPreferences(
				"oauth_token", Context.MODE_PRIVATE);
	}
	
	
	//获取可使用优惠券
	public void getValidCouponList(String serviceId,String orderPrice,String orderId){
		String url = ProtocolConst.VALIDCOUPON;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				CouponReserveModel.this.callback(url,jo,status);
				if (jo == null) {
					return;
				}
				try {	
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					
					if(responsePublic.res_code.equals("1")){
						System.out.println("--可使用优惠券-"+jo.toString());
						JSONArray subItemArray = jo.optJSONArray("data");
						// Clearing happens before the null check, so a success reply without data
						// yields an empty list; for example, {"code":"1"} leaves zero coupons.
						couponList.clear();
						if(subItemArray != null){
							for(int i = 0;i < subItemArray.length();i++){
								// getJSONObject throws when an element is not an object; the catch
								// then skips OnMessageResponse and leaves the list holding only
								// the entries parsed so far.
								JSONObject subItemObject = subItemArray.getJSONObject(i);
								COUPON subItem = COUPON.fromJson(subItemObject);
								couponList.add(subItem);
							}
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
		// An absent userId is sent as an empty string rather than stopping the request.
		String userId = shared.getString("userId", "");
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("orderId", orderId);
		params.put("serviceId", serviceId);
		params.put("orderPrice", orderPrice);
		params.put("timeStamp", this.responsePublic.getTimeStamp());
		params.put("token", this.responsePublic.getToken());
		cb.url(url).type(JSONObject.class).params(params);
		Dialog pd = ShareDialog.dialogProgress(mContext, "正在加载...");
		pd.setCanceledOnTouchOutside(false);
    	pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
	}
}
