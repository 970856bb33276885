/*
 * Parses a topic tag from JSON and gives it value equality on id and tagName, so lists of tags can
 * be searched and deduplicated by content rather than by object identity.
 */
package com.example.qwanapp.protocol;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态话题标签。自定义的新话题 id 为 "-1"。
 * Two tags are equal when id and tagName are, so a tag read again from the server or passed
 * through an Intent is still found by contains().
 */
public class DYNAMICTAG implements Serializable {
	public String id; // 话题编号
	public String tagName; // 话题名称
	public String usage; // 使用次数（热度）

	/**
	 * Returns null for null input; missing keys become empty strings.
	 */
	public static DYNAMICTAG fromJson(JSONObject jsonObject) throws JSONException {
		if (jsonObject == null) {
			return null;
		}
		DYNAMICTAG localObject = new DYNAMICTAG();
		localObject.id = jsonObject.optString("id");
		localObject.tagName = jsonObject.optString("tagName");
		localObject.usage = jsonObject.optString("usage");
		return localObject;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof DYNAMICTAG)) {
			return false;
		}
		DYNAMICTAG other = (DYNAMICTAG) o;
		// usage is not compared, so the same topic with a different heat count still matches, and
		// a custom topic with id "-1" matches another "-1" of the same name.
		return same(id, other.id) && same(tagName, other.tagName);
	}

	@Override
	public int hashCode() {
		// Built from the same two fields as equals, so equal tags hash alike in sets and maps.
		return (id == null ? 0 : id.hashCode()) * 31 + (tagName == null ? 0 : tagName.hashCode());
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
