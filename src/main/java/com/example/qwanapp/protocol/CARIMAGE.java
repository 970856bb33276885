/*
 * Holds a vehicle's name and image path, read from JSON by fromJson; it is Serializable, so
 * instances can travel through Java serialization.
 */
package com.example.qwanapp.protocol;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CARIMAGE implements Serializable
{
	/**车辆名称*/
	public String name;
	
	/**车辆图片地址*/
	public String path;


	public static CARIMAGE fromJson(JSONObject json) throws JSONException {
		CARIMAGE cARIMAGE = null;
		if (json == null) {
			return cARIMAGE;
		}

		cARIMAGE = new CARIMAGE();
		cARIMAGE.name = json.optString("name");
		cARIMAGE.path = json.optString("path");
		return cARIMAGE;
	}
}
