/*
 * Fetches version information from the server and keeps it in version. download sends only the
 * timeStamp and token. The callback stores code and msg, parses data into version when code is
 * "1", toasts msg only when code is "0", and then calls OnMessageResponse.
 */
package com.example.qwanapp.model;

import android.content.Context;
import android.view.Gravity;

import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.protocol.PUBLIC;
import com.example.qwanapp.protocol.VERSION;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.model.BaseModel;
import com.braneza.BeeFramework.model.BeeCallback;
import com.braneza.BeeFramework.view.ToastView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadModel extends BaseModel {
	
	public PUBLIC responsePublic = new PUBLIC();
	public VERSION version = new VERSION();
	
	public DownloadModel(Context context) {
		super(context);
	}
	
	
	//获取版本信息
	public void download(){
		String url = ProtocolConst.DOWNLOAD;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				DownloadModel.this.callback(url,jo,status);
				// A null body skips OnMessageResponse, so the caller gets no notification beyond
				// the base callback.
				if (jo == null) {
					return;
				}
				try {	
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					
					if(responsePublic.res_code.equals("1")){
						JSONObject dataJSONObject = jo.optJSONObject("data");
						if(dataJSONObject != null){
							version = VERSION.fromJson(dataJSONObject);
						}
					}else if(responsePublic.res_code.equals("0")){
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
		params.put("timeStamp", this.responsePublic.getTimeStamp());
		params.put("token", this.responsePublic.getToken());
		cb.url(url).type(JSONObject.class).params(params);
		// Sent without aq.progress, so no dialog appears and the screen stays usable while the
		// request runs.
		aq.ajax(cb);
	}
	
}
