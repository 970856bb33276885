/*
 * Maps one banner JSON object to its id, image address and click-through link; null input yields
 * null and absent keys yield empty strings.
 */
package com.example.qwanapp.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class BANNER 
{
	/**广告宣传图id*/
	public String id;
	
	/**广告宣传图地址*/
	public String image;
	
	/**点击跳转网址*/
	public String linkAddress;


	public static BANNER fromJson(JSONObject json) throws JSONException {
		BANNER bANNER = null;
		if (json == null) {
			return bANNER;
		}

		bANNER = new BANNER();
		bANNER.id = json.optString("id");
		bANNER.image = json.optString("image");
		bANNER.linkAddress = json.optString("linkAddress");
		return bANNER;
	}
}
