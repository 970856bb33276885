/*
 * Holds one wallet transaction read from JSON as ten strings. Payment platform, trade type and
 * result code each come as a raw value plus a separate description field. WALLETLIST builds a list
 * of these from its "feeList" array.
 */
package com.example.qwanapp.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class WALLET {
    //用户id
    public String userId;
    //支付平台
    public String paymentPlatform;
    //支付平台描述
    public String paymentPlatformDesc;
    //交易类型
    public String tradeType;
    //交易类型描述
    public String tradeTypeDesc;
    //状态代码
    public String resultCode;
    //状态描述
    public String resultCodeDesc;
    //签名
    public String sign;
    //金额
    public String amount;
    //交易时间
    public String createTime;

    public static WALLET fromJson(JSONObject jsonObject)
            throws JSONException {
        if (jsonObject == null) {
            return null;
        }

        WALLET localObject = new WALLET();

        localObject.userId = jsonObject.optString("userId");

        localObject.paymentPlatform = jsonObject.optString("paymentPlatform");

        localObject.paymentPlatformDesc = jsonObject
                .optString("paymentPlatformDesc");

        localObject.tradeType = jsonObject.optString("tradeType");

        localObject.tradeTypeDesc = jsonObject.optString("tradeTypeDesc");

        localObject.resultCode = jsonObject.optString("resultCode");

        localObject.resultCodeDesc = jsonObject.optString("resultCodeDesc");

        // sign is stored as the text received, and nothing here computes or verifies it.
        localObject.sign = jsonObject.optString("sign");

        // amount stays text, so "12.50" is kept exactly and callers choose how to parse it.
        localObject.amount = jsonObject.optString("amount");

        localObject.createTime = jsonObject.optString("createTime");

        return localObject;
    }
}
