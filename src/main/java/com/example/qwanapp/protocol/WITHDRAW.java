/*
 * Reads a withdrawal record from a JSON object into six string fields: bankCard, bankCode, userId,
 * resultCode, outTradeNo and withdrawFee. Null input yields null.
 */
package com.example.qwanapp.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class WITHDRAW {
    // 银行卡
    public String bankCard;
    //银行卡代码
    public String bankCode;
    //用户id
    public String userId;
    //状态代码
    public String resultCode;
    //商户订单号
    public String outTradeNo;
    /**
     * Read from the "withdrawFee" key and, like the other fields, an empty string when that key is
     * missing.
     */
    public String withdrawFee;

    public static WITHDRAW fromJson(JSONObject jsonObject)
            throws JSONException {
        if (jsonObject == null) {
            return null;
        }

        WITHDRAW localObject = new WITHDRAW();

        localObject.bankCard = jsonObject.optString("bankCard");

        localObject.bankCode = jsonObject.optString("bankCode");

        localObject.userId = jsonObject.optString("userId");

        localObject.resultCode = jsonObject.optString("resultCode");

        localObject.outTradeNo = jsonObject.optString("outTradeNo");

        localObject.withdrawFee = jsonObject.optString("withdrawFee");

        return localObject;
    }
}
