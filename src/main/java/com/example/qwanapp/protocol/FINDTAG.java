package com.example.qwanapp.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class FINDTAG {
	public String id; //编号	是	String	标签Id
	public String name; //标签名称	是	String	标签名称
	public String description; //标签描述	是	String	标签描述
	public String type; //标签类型	是	int	标签类型（1-美食，2-玩乐，0-其他）
	public String createTime; //创建时间	是	String	创建时间
	
	/**
	 * Returns null only for a null argument; missing keys give empty strings.
	 */
	public static FINDTAG fromJson(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        FINDTAG localItem = new FINDTAG();
		localItem.id = json.optString("id");
		localItem.name = json.optString("name");
		localItem.description = json.optString("description");
		// type is kept as text, for example "1", and an absent key gives an empty string that
		// matches no category.
		localItem.type = json.optString("type");
		localItem.createTime = json.optString("createTime");
		return localItem;
	}
}
