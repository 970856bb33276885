/*
 * Sends the current user's profile edits and travel posts to the server and reports the outcome.
 * Each public method builds a parameter map from its arguments, the userId stored in the
 * "oauth_token" preferences, and a timeStamp and token from responsePublic. It then posts the map
 * through aq behind a non-cancelable progress dialog. The anonymous callback runs the base-class
 * callback first, records the reply's code and msg in the shared responsePublic, shows a centred
 * toast where needed and then forwards the reply to OnMessageResponse. Because responsePublic is
 * one object per model, a later reply overwrites the code and msg of an earlier one.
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

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息
 */
public class PersonalDetailsModel extends BaseModel {

    /**
     * Holds the code and msg of the latest reply and supplies the timeStamp and token for every
     * request; all three methods read and write this same instance.
     */
    public PUBLIC responsePublic = new PUBLIC();
    
    /**
     * Opened on the "oauth_token" preferences file; only its "userId" entry is read in this class.
     */
    private SharedPreferences shared;
    private SharedPreferences.Editor editor;

	public PersonalDetailsModel(Context context) {
		super(context);
        shared = context.getSharedPreferences("oauth_token", Context.MODE_PRIVATE);
        editor = shared.edit();
	}
	
	/*
	 * 修改用户信息 
	 */
    public void postDataServer(File icon, String nickname, String birthday, String sex, String occupation, String areaId, String tags) {
        String url = ProtocolConst.EDITUSER;
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                // The base-class callback runs before the null check, so it also sees requests
                // that came back with no body.
                PersonalDetailsModel.this.callback(url, jo, status);
                // With no body there is nothing to parse, so responsePublic keeps its previous
                // code and msg and OnMessageResponse is not called.
                if (jo == null) {
                    return;
                }
                try {
                    // optString yields an empty string for a missing key, so res_code is never
                    // null and the equals check below cannot throw; a missing msg gives an empty
                    // toast.
                    responsePublic.res_code = jo.optString("code");
                    responsePublic.res_msg = jo.optString("msg");
                    // Both branches show the server's msg in a centred toast, so the user sees the
                    // reply text whether or not code is "1".
                    if (responsePublic.res_code.equals("1")) {
                        ToastView toast = new ToastView(mContext, ""+responsePublic.res_msg);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }else{
                        ToastView toast = new ToastView(mContext, ""+responsePublic.res_msg);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    // Listeners are told about the reply only after responsePublic has been
                    // updated, so they can read res_code to tell success from failure.
                    PersonalDetailsModel.this.OnMessageResponse(url, jo, status);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        };
        // Falls back to an empty string when no user id has been saved, and that empty value is
        // still sent.
        String userId = (shared.getString("userId", ""));
        // Values are typed as Object so the File icon can sit in the same map as the string
        // fields.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("icon", icon);
        params.put("nickname", nickname);
        params.put("birthday", birthday);
        params.put("sex", sex);
        params.put("occupation", occupation);
        params.put("areaId", areaId);
        params.put("tags", tags);
        params.put("timeStamp", responsePublic.getTimeStamp());
        params.put("token", responsePublic.getToken());
        cb.url(url).type(JSONObject.class).params(params);
        // Neither the back key nor a touch outside can close the dialog, so the user stays on the
        // screen while the request that receives it through aq.progress is running.
        Dialog pd = ShareDialog.dialogProgress(mContext, "正在提交...");
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        aq.progress(pd).ajax(cb);
    }
    
	/*
	 * 完善个人资料
	 */
    public void postDataServer(File icon, String nickname, String birthday, String sex, String occupation, String areaId, String tags,String language,String description,String serviceCity) {
        String url = ProtocolConst.EDITUSER;
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                PersonalDetailsModel.this.callback(url, jo, status);
                if (jo == null) {
                    return;
                }
                try {
                    responsePublic.res_code = jo.optString("code");
                    responsePublic.res_msg = jo.optString("msg");
                    if (responsePublic.res_code.equals("1")) {
                        ToastView toast = new ToastView(mContext, ""+responsePublic.res_msg);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }else{
                        ToastView toast = new ToastView(mContext, ""+responsePublic.res_msg);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    PersonalDetailsModel.this.OnMessageResponse(url, jo, status);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        };
        String userId = (shared.getString("userId", ""));
        Map<String, Object> params = new HashMap<String, Object>();
        // In this overload the stored user id goes out under the key localId, while the shorter
        // overload sends it as userId.
        params.put("localId", userId);
        params.put("icon", icon);
        params.put("nickname", nickname);
        params.put("birthday", birthday);
        params.put("sex", sex);
        params.put("occupation", occupation);
        params.put("areaId", areaId);
        params.put("serviceCity", serviceCity);
        params.put("tags", tags);
        params.put("language", language);
        params.put("description", description);
        params.put("timeStamp", responsePublic.getTimeStamp());
        params.put("token", responsePublic.getToken());
        cb.url(url).type(JSONObject.class).params(params);
        Dialog pd = ShareDialog.dialogProgress(mContext, "正在提交...");
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        aq.progress(pd).ajax(cb);
    }
    
    /**
     * Publishes or edits a travel post: the image files, text, area, tags and a deleteUrls string
     * go to the PUBLISHDYNAMIC endpoint together with the user id.
     */
    public void publishServer(String travelDynamicId, String travelContent, String areaId, ArrayList<File> files, String deleteUrls, String newTags,String themeTag) {
        String url = ProtocolConst.PUBLISHDYNAMIC;
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                PersonalDetailsModel.this.callback(url, jo, status);
                if (jo == null) {
                    return;
                }
                try {
                    responsePublic.res_code = jo.optString("code");
                    responsePublic.res_msg = jo.optString("msg");
                    // Only a failure is toasted here; on code "1" nothing is shown, and any
                    // feedback is left to the OnMessageResponse listeners.
                    if (!responsePublic.res_code.equals("1")) {
                    	 ToastView toast = new ToastView(mContext, ""+responsePublic.res_msg);
                         toast.setGravity(Gravity.CENTER, 0, 0);
                         toast.show();
                    }
                    PersonalDetailsModel.this.OnMessageResponse(url, jo, status);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        };
        String userId = (shared.getString("userId", ""));
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("timeStamp", responsePublic.getTimeStamp());
        params.put("token", responsePublic.getToken());
        params.put("userId", userId);
        params.put("travelDynamicId", travelDynamicId);
        // The whole ArrayList of files is put under the single key images.
        params.put("images", files);
        params.put("travelContent", travelContent);
        params.put("deleteUrls", deleteUrls);
        params.put("areaId", areaId);
        
        params.put("newTags", newTags);
        // The themeTag argument is sent under the plural key themeTags.
        params.put("themeTags",themeTag);
        
        cb.url(url).type(JSONObject.class).params(params);
        Dialog pd = ShareDialog.dialogProgress(mContext, "正在提交...");
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        aq.progress(pd).ajax(cb);
    }
}
