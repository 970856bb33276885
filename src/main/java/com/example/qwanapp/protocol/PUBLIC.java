/*
 * Carries reply status and request signing values. The constructor sets timeStamp before token
 * because token is hashed from timeStamp. In the other order, md5 would receive a null stamp and
 * fail on getBytes. Calling getToken alone re-hashes the stamp already held.
 */
package com.example.qwanapp.protocol;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 公共部分：每个接口返回的 code、msg，以及每个请求带上的时间戳和 token。
 * timeStamp 为当前毫秒数的字符串，token 为 timeStamp 的 MD5（32 位小写十六进制）。
 * 新建时两者即已算好，所以直接读 timeStamp、token 字段的请求也带着有效值；
 * getTimeStamp() 取新的时间戳，getToken() 按当前 timeStamp 计算。
 */
public class PUBLIC {
	public String res_code = ""; // 返回码，"1" 为成功
	public String res_msg = ""; // 返回信息
	public String timeStamp; // 时间戳
	public String token; // 由时间戳算出的 token

	public PUBLIC() {
		getTimeStamp();
		getToken();
	}

	/**
	 * 取当前时间戳（毫秒）
	 */
	public String getTimeStamp() {
		timeStamp = String.valueOf(System.currentTimeMillis());
		return timeStamp;
	}

	/**
	 * 按当前 timeStamp 计算 token
	 */
	public String getToken() {
		token = md5(timeStamp);
		return token;
	}

	private static String md5(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Masking to 0..255 makes each byte print as exactly two hex digits: byte -1
				// becomes "ff" and 10 becomes "0a". The 16 digest bytes therefore give 32
				// characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
