/*
 * Maps one account JSON object into an ACCOUNT with public string fields: balance, frozen amount,
 * bank card details, holder name and a nested user record. fromJson holds all the logic. It copies
 * each scalar key with optString, so a missing key leaves an empty string rather than null. The
 * user record is handed to USERINFO.fromJson.
 */
package com.example.qwanapp.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class ACCOUNT 
{
	/**账户ID*/
	public String accountId;
	
	/**帐户金额*/
	public String balance;
	
	/**冻结金额*/
	public String lockBalance;
	
	/**银行卡号*/
	public String bankCard;
	
	/**银行卡开户城市*/
	public String bankCardCity;
	
	/**银行卡类型*/
	public String bankCardType;
	
	/**开户银行名称*/
	public String bankName;
	
	/**开户银行代号*/
	public String bankCode;
	
	/**开户银行简称*/
	public String bankAbbreviation;
	
	/**开户银行图标*/
	public String bankLogo;
	
	/**户主姓名*/
	public String name;
	
	/**用户信息*/
	public USERINFO userInfo;


	/**
	 * Returns null for a null argument, so callers must check before reading fields.
	 */
	public static ACCOUNT fromJson(JSONObject json) throws JSONException {
		ACCOUNT acCOUNT = null;
		if (json == null) {
			return acCOUNT;
		}

		acCOUNT = new ACCOUNT();
		acCOUNT.accountId = json.optString("accountId");
		acCOUNT.balance = json.optString("balance");
		acCOUNT.lockBalance = json.optString("lockBalance");
		acCOUNT.bankCard = json.optString("bankCard");
		acCOUNT.bankCardCity = json.optString("bankCardCity");
		acCOUNT.bankCardType = json.optString("bankCardType");
		acCOUNT.bankName = json.optString("bankName");
		acCOUNT.bankCode = json.optString("bankCode");
		acCOUNT.bankAbbreviation = json.optString("bankAbbreviation");
		acCOUNT.bankLogo = json.optString("bankLogo");
		acCOUNT.name = json.optString("name");
		// optJSONObject passes USERINFO.fromJson a null when the userInfo key is absent or is not
		// an object.
		acCOUNT.userInfo = USERINFO.fromJson(json.optJSONObject("userInfo"));
		return acCOUNT;
	}
}
