/*
 * Fetches the tag list for a tag type into findtags and saves a user's chosen tag names for a
 * type. Both calls send the userId from the oauth_token preferences together with responsePublic's
 * timeStamp and token. Each call blocks the screen with a progress dialog that cannot be
 * dismissed. On response, each records code and msg in responsePublic, toasts on failure and ends
 * with OnMessageResponse.
 */
package com.example.qwanapp.model;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;

import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.ShareDialog;
import com.example.qwanapp.protocol.FINDTAG;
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

public class InterestModel extends BaseModel {
	public PUBLIC responsePublic = new PUBLIC();
	/**
	 * Filled only by getFindTag, which appends without clearing, so calling it twice keeps the
	 * first results and adds the second set after them.
	 */
	public ArrayList<FINDTAG> findtags = new ArrayList<FINDTAG>();
	private SharedPreferences shared;

	public InterestModel(Context context) {
		super(context);
		
		shared = context.getSharedPreferences("oauth_token", Context.MODE_PRIVATE);
	}

	
	//获取标签列表
	public void getFindTag(String tagType) {
		String url = ProtocolConst.FINDTAG;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				// A null body returns after the base callback, skipping OnMessageResponse.
				InterestModel.this.callback(url, jo, status);
				if (jo == null) {
					return;
				}
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					if (responsePublic.res_code.equals("1")) {
						
						JSONArray serviceJsonArray = jo.optJSONArray("data");
						if(serviceJsonArray!=null&&serviceJsonArray.length()>0){
							for (int i = 0; i < serviceJsonArray.length(); i++) {
								// getJSONObject throws JSONException if an element is not an
								// object; tags added before it stay in findtags and
								// OnMessageResponse is skipped by the catch.
								JSONObject jsonObject = serviceJsonArray.getJSONObject(i);
								FINDTAG findtag = FINDTAG.fromJson(jsonObject);
								findtags.add(findtag);
							}
						}	
					} else {
						ToastView toast = new ToastView(mContext, ""
								+ responsePublic.res_msg);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					// Reached on both success and server failure; listeners distinguish them
					// through responsePublic.res_code.
					OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		String userId = shared.getString("userId", "");
		Map<String,String> params = new HashMap<String,String>();
        params.put("userId", userId);
        params.put("tagType", tagType);
        params.put("timeStamp", responsePublic.getTimeStamp());
        params.put("token", responsePublic.getToken());
		cb.url(url).type(JSONObject.class).params(params);
		Dialog pd = ShareDialog.dialogProgress(mContext,"请稍后...");
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
	}
	
	//保存用户对应标签
	public void saveTag(String tagNames,String tagType) {
		String url = ProtocolConst.SAVETAG;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				InterestModel.this.callback(url, jo, status);
				if (jo == null) {
					return;
				}
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					if (responsePublic.res_code.equals("1")) {
						// Success shows a fixed text rather than the server's msg, while failure
						// shows msg.
						ToastView toast = new ToastView(mContext,"提交成功");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else {
						ToastView toast = new ToastView(mContext, ""
								+ responsePublic.res_msg);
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
		Map<String,String> params = new HashMap<String,String>();
        params.put("userId", userId);
        params.put("tagType", tagType);
        // tagNames goes to the server as a single string, paired with tagType to say which group
        // of tags it sets.
        params.put("tagNames", tagNames);
        params.put("timeStamp", responsePublic.getTimeStamp());
        params.put("token", responsePublic.getToken());
		cb.url(url).type(JSONObject.class).params(params);
		Dialog pd = ShareDialog.dialogProgress(mContext,"正在提交...");
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
	}
}
