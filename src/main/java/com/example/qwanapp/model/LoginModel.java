/*
 * Logs a user in; on success it deletes the app's per-user cache files, stores the returned
 * identity in the oauth_token preferences and registers the userId as a JPush alias. The login
 * callback drives this flow. The alias callback and the handler form a retry loop that registers
 * the alias again 60 seconds after a timeout result, and the loop repeats as long as that code
 * keeps coming back.
 */
package com.example.qwanapp.model;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.example.qwanapp.core.DeleteCache;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.ShareDialog;
import com.example.qwanapp.protocol.PUBLIC;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.model.BaseModel;
import com.braneza.BeeFramework.model.BeeCallback;
import com.braneza.BeeFramework.view.ToastView;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginModel extends BaseModel {
	/**
	 * Holds the last response's code and message and supplies timeStamp and token for the request.
	 */
	public PUBLIC responsePublic = new PUBLIC(); //公共部分

	private SharedPreferences shared;
	private Context context;
	private SharedPreferences.Editor editor;
	/**
	 * Empty until a successful login sets it from the response; the same value goes into
	 * preferences for other models to read.
	 */
	public String userId = ""; 
	
	public LoginModel(Context context) {
		super(context);
		shared = context.getSharedPreferences("oauth_token", 0);
		this.context = context;
		editor = shared.edit();
	}
	
	/**
	 * 登录
	 */
	public void login(String loginWay, String username, String password) {
		String url = ProtocolConst.LOGIN;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				// BaseModel is told first, even for a null response; on null nothing else runs and
				// listeners get no OnMessageResponse.
				LoginModel.this.callback(url, jo, status);
				if (jo == null) {
					return;
				}
				try {				
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");

					if (responsePublic.res_code.equals("1")) {
						
						// Rebuilds the same rootpath/pkName directory that models such as
						// LifePhotoModel write their .dat caches into, so that data cached for the
						// previous account is removed.
						String pkName = context.getPackageName().toString();
						String rootpath = ProtocolConst.FILEPATH; 
						
						// 清除本地数据缓存
						DeleteCache.deleteFile(rootpath +"/"+pkName+"/mineUserData.dat");
						DeleteCache.deleteFile(rootpath +"/"+pkName+"/mineLocalData.dat");
						
						DeleteCache.deleteFile(rootpath +"/"+pkName+"/userOrder1Data.dat");
						DeleteCache.deleteFile(rootpath +"/"+pkName+"/userOrder2Data.dat");
						DeleteCache.deleteFile(rootpath +"/"+pkName+"/userOrder3Data.dat");
						DeleteCache.deleteFile(rootpath +"/"+pkName+"/userOrder4Data.dat");
						DeleteCache.deleteFile(rootpath +"/"+pkName+"/userOrder5Data.dat");
						
						DeleteCache.deleteFile(rootpath +"/"+pkName+"/localOrder1Data.dat");
						DeleteCache.deleteFile(rootpath +"/"+pkName+"/localOrder2Data.dat");
						DeleteCache.deleteFile(rootpath +"/"+pkName+"/localOrder3Data.dat");
						DeleteCache.deleteFile(rootpath +"/"+pkName+"/localOrder4Data.dat");
						DeleteCache.deleteFile(rootpath +"/"+pkName+"/localOrder5Data.dat");
						
						DeleteCache.deleteFile(rootpath +"/"+pkName+"/photoData.dat"); //相片列表缓存
						DeleteCache.deleteFile(rootpath +"/"+pkName+"/mineCollectData.dat");
						DeleteCache.deleteFile(rootpath +"/"+pkName+"/mineFeedData.dat");
						DeleteCache.deleteFile(rootpath +"/"+pkName+"/mineHomeData.dat");
						DeleteCache.deleteFile(rootpath +"/"+pkName+"/mineData.dat");
						
						DeleteCache.deleteFile(rootpath +"/"+pkName+"/userMessageData.dat");
						DeleteCache.deleteFile(rootpath +"/"+pkName+"/notifyData.dat");
						
						// Each field uses optString, so a missing key stores an empty string
						// instead of failing.
						userId = jo.optString("userId");
						String account = jo.optString("account");
						String userType = jo.optString("userType");
						String realName = jo.optString("realName");
						editor.putString("userId", userId);
						editor.putString("realName", realName);
						editor.putString("account", account);
						editor.putString("userType", userType);
						// commit writes synchronously, so userId is already in preferences when
						// OnMessageResponse notifies listeners, and models built afterwards can
						// read it.
						editor.commit();
						
						//jpush 
						JPushInterface.setAliasAndTags(mContext, userId, null, mAliasCallback);
						
					} else {
						ToastView toast = new ToastView(mContext, responsePublic.res_msg);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					LoginModel.this.OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("loginWay",loginWay); //登录方式  0 : 密码登录 1 : 验证码登录
		params.put("account", username); //用户名
		// A loginWay other than 0 or 1 sends neither password nor securityCode.
		if ("0".equals(loginWay)) {
			params.put("password", password); //密码
		} else if ("1".equals(loginWay)) {
			params.put("securityCode", password); //验证码
		}
		params.put("timeStamp", responsePublic.getTimeStamp()); //时间戳
		params.put("token", responsePublic.getToken()); //token
		
		cb.url(url).type(JSONObject.class).params(params);
		Dialog pd = ShareDialog.dialogProgress(mContext, "正在登录...");
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
	}
	
	//for jpush
	private static final int MSG_SET_ALIAS = 1001;
	/**
	 * Code 0 ends the flow; code 6002 schedules a retry through mHandler with the alias as the
	 * message object; any other code only builds a log string. mHandler is declared after this
	 * field but is read only when gotResult runs, after construction.
	 */
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs ;
			switch (code) {
			case 0:
				break;
			case 6002:
				// 超时，60 秒后重试
				mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
				break;
			default:
				logs = "Failed with errorCode = " + code;
			}
		}
	};
	/**
	 * Created without a Looper argument, so it runs on the thread that built the model; it passes
	 * the alias from msg.obj and the same callback to setAliasAndTags, so each further timeout
	 * schedules another retry.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_ALIAS:
				JPushInterface.setAliasAndTags(mContext, (String) msg.obj, null, mAliasCallback);
				break;
			default:
				break;
			}
		}
	};
}
