/*
 * Converts between a JSON object and an image entry holding the "img" and "url" strings, in both
 * directions, with plain accessors for the two fields.
 */
package com.example.qwanapp.protocol;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IMGLIST {
	
	public String img;
	public String url;
	
	/**
	 * Returns null for a null object. Each absent key becomes an empty string rather than null.
	 */
	public static IMGLIST fromJson(JSONObject jsonObject) throws JSONException
    {
        if (jsonObject == null) {
            return null;
        }
        
        IMGLIST localItem = new IMGLIST();
        localItem.img = jsonObject.optString("img");
        localItem.url = jsonObject.optString("url");
        
        return localItem;
    }
	
	/**
	 * 生成json串
	 */
	public JSONObject toJson() throws JSONException
    {
        // A field left null is not written, because put with a null value removes the key; reading
        // the result back through fromJson then gives an empty string for it.
        JSONObject localItemObject = new JSONObject();
        JSONArray localItemArray = new JSONArray();
        
        localItemObject.put("img", img);
		localItemObject.put("url", url);
        
        return localItemObject;
    }

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String toString() {
		return "IMGLIST [img=" + img + ", url=" + url + "]";
	}

}
