/*
 * Holds string codes in small groups, plus one int and a payment app id string. Values repeat
 * across groups: "1" appears under ResponseSucceed, EVERYDAY, USE and RENT, and "5" under both
 * DEFINED and SELECTION_B. A value alone therefore doesn't tell which constant produced it.
 */
package com.example.qwanapp.pb;

public class ErrorCodeConst {
	public final static String DEFINED = "5";
	// 返回的信息
	public final static String ResponseSucceed = "1";
	public final static String ResponseFailure = "2";

	public final static String usernameorpassworderror = "0";
	public final static String SELECTION = "4";
	public final static String SELECTION_B = "5";

	public final static String PAST = "9";// 过期

	public final static String EVERYDAY = "1";
	public final static String SPECIAL = "2";
	public final static String HOLIDAY = "3";

	public final static String WORKDAY = "2";
	public final static String USE = "1";

	public final static String USED = "2";

	public final static String D = "d";
	public final static String H = "h";
	public final static String P = "p";
	public final static String T = "t";
	public final static String MDAYTOFDAY = "4";
	public final static String RENT = "1";
	public final static String TAKE = "3";

	public final static String UNMILITED = "0";
	
	public final static int FACE = 0x004B;
	
	//微信支付的APPID
	public final static String WXPAYID = "YOUR_WX_APP_ID";
	
}
