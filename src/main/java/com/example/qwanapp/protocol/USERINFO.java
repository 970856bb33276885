/*
 * Maps a JSON object to a USERINFO made only of string fields, with no nested objects or lists. A
 * missing key gives an empty string, and null input gives null. The class is Serializable, and
 * USERREFUND embeds it in its own serializable form.
 */
package com.example.qwanapp.protocol;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class USERINFO implements Serializable {
	// 用户id
	public String userId;
	// 昵称
	public String nickName;
	// 头像
	public String icon;
	// 用户类型
	public String userType;
	// 性别
	public String sex;
	// 年龄
	public String age;
	// 账户余额
	public String balance;
	// 生日
	public String birthday;
	// 动态背景
	public String background;
	// 号码
	public String userNo;
	// 相册
	public String images;
	// 相册张数
	public String imageCount;
	// 关注数
	public String focusCount;
	// 是否关注
	public String isFocus;
	// 职业
	public String occupation;
	// 家乡
	public String hometown;
	// 语言技能
	public String language;
	// 星级
	public String star;
	// 动态
	public String dynamicCount;

	public static USERINFO fromJson(JSONObject jsonObject) throws JSONException {
		if (jsonObject == null) {
			return null;
		}

		USERINFO localObject = new USERINFO();

		localObject.userId = jsonObject.optString("userId");

		localObject.nickName = jsonObject.optString("nickName");

		localObject.icon = jsonObject.optString("icon");

		localObject.userType = jsonObject.optString("userType");

		localObject.sex = jsonObject.optString("sex");

		// Numeric values such as age, balance or star arrive in their text form, so 4.5 becomes
		// "4.5" and callers must parse before any arithmetic.
		localObject.age = jsonObject.optString("age");

		localObject.balance = jsonObject.optString("balance");

		localObject.birthday = jsonObject.optString("birthday");

		localObject.background = jsonObject.optString("background");

		localObject.userNo = jsonObject.optString("userNo");

		localObject.images = jsonObject.optString("images");

		localObject.imageCount = jsonObject.optString("imageCount");

		localObject.focusCount = jsonObject.optString("focusCount");

		// isFocus keeps the raw text the server sends, and no boolean conversion is applied, so a
		// JSON true becomes "true".
		localObject.isFocus = jsonObject.optString("isFocus");

		localObject.occupation = jsonObject.optString("occupation");

		localObject.hometown = jsonObject.optString("hometown");

		localObject.language = jsonObject.optString("language");

		localObject.star = jsonObject.optString("star");

		localObject.dynamicCount = jsonObject.optString("dynamicCount");

		return localObject;
	}
}
