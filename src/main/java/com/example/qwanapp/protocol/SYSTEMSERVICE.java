/*
 * Describes one service content item parsed from JSON, with a local selection state and value
 * equality on contentId and contentName. fromJson never sets state, so every parsed item begins at
 * "0".
 */
package com.example.qwanapp.protocol;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务内容（系统提供的或用户自定义的）。state: "0" 未选中, "1" 选中, set locally only.
 * Two entries are equal when contentId and contentName are, so copies passed through Intents
 * count once.
 */
public class SYSTEMSERVICE implements Serializable {
	public String contentId; // 服务内容编号
	public String contentName; // 服务内容名称
	public String state = "0"; // 选中状态

	/**
	 * Returns null for null input; missing keys become empty strings.
	 */
	public static SYSTEMSERVICE fromJson(JSONObject jsonObject) throws JSONException {
		if (jsonObject == null) {
			return null;
		}
		SYSTEMSERVICE localObject = new SYSTEMSERVICE();
		localObject.contentId = jsonObject.optString("contentId");
		localObject.contentName = jsonObject.optString("contentName");
		return localObject;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public void setContentName(String contentName) {
		this.contentName = contentName;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof SYSTEMSERVICE)) {
			return false;
		}
		SYSTEMSERVICE other = (SYSTEMSERVICE) o;
		// state is not compared, so a selected copy and an unselected copy of the same item are
		// equal, and contains() or remove() finds either one.
		return same(contentId, other.contentId) && same(contentName, other.contentName);
	}

	@Override
	public int hashCode() {
		// Hashes the same two fields that equals compares, so equal items land in the same hash
		// bucket.
		return (contentId == null ? 0 : contentId.hashCode()) * 31
				+ (contentName == null ? 0 : contentName.hashCode());
	}

	private static boolean same(String a, String b) {
		// Two nulls count as equal, so items built without an id or a name still compare
		// consistently.
		return a == null ? b == null : a.equals(b);
	}
}
