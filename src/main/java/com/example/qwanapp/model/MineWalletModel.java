/*
 * Wraps the wallet HTTP calls: paged fee records, account details, bank card binding, withdrawal
 * and withdrawal status. Each parsed reply is kept in a public field for screens to read. Every
 * request builds a BeeCallback and posts a parameter map through aq. That map holds userId from
 * the oauth_token preferences, plus timeStamp and token taken from responsePublic. Each reply goes
 * to the base callback first, then code and msg are copied into responsePublic; code "1" stores
 * the parsed data, and any other code shows msg in a centered toast. OnMessageResponse runs last
 * in both cases, so listeners read fields that are already updated.
 */
package com.example.qwanapp.model;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;

import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.ShareDialog;
import com.example.qwanapp.protocol.ACCOUNT;
import com.example.qwanapp.protocol.PUBLIC;
import com.example.qwanapp.protocol.WALLET;
import com.example.qwanapp.protocol.WALLETLIST;
import com.example.qwanapp.protocol.WITHDRAW;
import com.example.qwanapp.protocol.WITHDRAWSTATUS;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.model.BaseModel;
import com.braneza.BeeFramework.model.BeeCallback;
import com.braneza.BeeFramework.view.ToastView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MineWalletModel extends BaseModel {

    /**
     * Shared by every callback, it holds the code and msg of the most recent reply, whichever
     * request produced it, and also supplies the timeStamp and token sent with each request.
     */
    public PUBLIC responsePublic = new PUBLIC();
    /**
     * totalResult1, totalResult2 and totalResult3 hold totalCount from the latest successful page
     * for the all, withdraw and charge conditions; a reply without a data object leaves them
     * unchanged.
     */
    public String totalResult1 = "";
    public String totalResult2 = "";
    public String totalResult3 = "";
    /**
     * Replaced by every parsed fee-list page whatever its condition, so it reflects only the
     * latest page; the three lists below hold the records gathered per condition.
     */
    public WALLETLIST walletlist = new WALLETLIST();
    public ArrayList<WALLET> wallets1 = new ArrayList<WALLET>(); // 全部
    public ArrayList<WALLET> wallets2 = new ArrayList<WALLET>(); // 提现
    public ArrayList<WALLET> wallets3= new ArrayList<WALLET>(); // 充值
    /**
     * account, draw and drawStatus are each replaced as a whole when their request returns code
     * "1" with a data object, and keep their earlier value otherwise.
     */
    public ACCOUNT account = new ACCOUNT();
    public WITHDRAW draw = new WITHDRAW();
    public WITHDRAWSTATUS drawStatus = new WITHDRAWSTATUS();

    /**
     * Opened in the constructor; all six requests read userId from it, and an empty string is sent
     * when no userId has been stored.
     */
    private SharedPreferences shared;

    public MineWalletModel(Context context) {
        super(context);
        shared = context.getSharedPreferences("oauth_token", Context.MODE_PRIVATE);
    }

    // 获取记录
    public void getFeeList(final String condition) {
        // Loads the first page for condition; only all, withdraw and charge fill a list, and any
        // other value still sends the request and reaches OnMessageResponse without storing
        // records.
        String url = ProtocolConst.FEELIST;
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                // Runs the base model's handling before the body is parsed; a null jo (for
                // example on a network failure) stops here.
                MineWalletModel.this.callback(url, jo, status);
                if (jo == null) return;
                try {
                    // optString returns an empty string for a missing key, so a reply without code
                    // goes to the toast branch instead of throwing.
                    responsePublic.res_code = jo.optString("code");
                    responsePublic.res_msg = jo.optString("msg");
                    if (responsePublic.res_code.equals("1")) {
                        if("all".equals(condition)){
                            JSONObject dataJSONObject = jo.optJSONObject("data");
                            // The list is cleared before the data check, so a successful reply
                            // with no data object leaves wallets1 empty while totalResult1 keeps
                            // its old value.
                            wallets1.clear();
                            if (dataJSONObject != null){
                                walletlist = WALLETLIST.fromJson(dataJSONObject);
                                // An empty or missing feeList adds nothing, but totalResult1 is
                                // still copied from the page.
                                if (walletlist.feeList != null && walletlist.feeList.size() > 0){
                                    for (int i=0; i<walletlist.feeList.size(); ++i){
                                        wallets1.add(walletlist.feeList.get(i));
                                    }
                                }
                                totalResult1 = walletlist.totalCount;
                            }
                        }else if("withdraw".equals(condition)){
                            JSONObject dataJSONObject = jo.optJSONObject("data");
                            wallets2.clear();
                            if (dataJSONObject != null){
                                walletlist = WALLETLIST.fromJson(dataJSONObject);
                                if (walletlist.feeList != null && walletlist.feeList.size() > 0){
                                    for (int i=0; i< walletlist.feeList.size(); ++i){
                                        wallets2.add(walletlist.feeList.get(i));
                                    }
                                }
                                totalResult2 = walletlist.totalCount;
                            }
                        }else if("charge".equals(condition)){
                            JSONObject dataJSONObject = jo.optJSONObject("data");
                            wallets3.clear();
                            if (dataJSONObject != null){
                                walletlist = WALLETLIST.fromJson(dataJSONObject);
                                if (walletlist.feeList != null && walletlist.feeList.size() > 0){
                                    for (int i=0; i< walletlist.feeList.size(); ++i){
                                        wallets3.add(walletlist.feeList.get(i));
                                    }
                                }
                                totalResult3 = walletlist.totalCount;
                            }
                        }
                    }else{
                        // On failure nothing stored is changed; only the server's msg is shown,
                        // centered on screen.
                        ToastView toast = new ToastView(mContext, "" + responsePublic.res_msg);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    // Reached on both success and failure, so listeners tell them apart by
                    // responsePublic.res_code.
                    MineWalletModel.this.OnMessageResponse(url, jo, status);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        String userId = shared.getString("userId", "");
        // Always page 1 with 10 rows; getFeeListMore derives later page numbers from the same size
        // of 10, so the two values must change together.
        String currentPage = "1";
        String showCount = "10";

        Map<String, String> params = new HashMap<String, String>();

        params.put("userId", userId);
        params.put("currentPage", currentPage);
        params.put("showCount", showCount);
        params.put("condition", condition);
        params.put("timeStamp", responsePublic.getTimeStamp());
        params.put("token", responsePublic.getToken());

        cb.url(url).type(JSONObject.class).params(params);
        // No progress dialog is attached here, unlike the other five requests, so the call runs
        // without blocking the screen.
        aq.ajax(cb);
    }

    // 加载更多
    public void getFeeListMore(final String condition){
        // Fetches the next page and appends it to the matching list without clearing, so records
        // build up across calls until getFeeList resets them.
        String url = ProtocolConst.FEELIST;
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                MineWalletModel.this.callback(url, jo, status);
                if (jo == null) return;
                try {
                responsePublic.res_code = jo.optString("code");
                responsePublic.res_msg = jo.optString("msg");
                    if (responsePublic.res_code.equals("1")) {
                        if("all".equals(condition)){
                            JSONObject dataJSONObject = jo.optJSONObject("data");
                            // Unlike getFeeList, a reply without a data object leaves the list
                            // exactly as it was.
                            if (dataJSONObject != null){
                                walletlist = WALLETLIST.fromJson(dataJSONObject);
                                if (walletlist.feeList != null && walletlist.feeList.size() > 0){
                                    for (int i=0; i<walletlist.feeList.size(); ++i){
                                        wallets1.add(walletlist.feeList.get(i));
                                    }
                                }
                                totalResult1 = walletlist.totalCount;
                            }
                        }else if("withdraw".equals(condition)){
                            JSONObject dataJSONObject = jo.optJSONObject("data");
                            if (dataJSONObject != null){
                                walletlist = WALLETLIST.fromJson(dataJSONObject);
                                if (walletlist.feeList != null && walletlist.feeList.size() > 0){
                                    for (int i=0; i< walletlist.feeList.size(); ++i){
                                        wallets2.add(walletlist.feeList.get(i));
                                    }
                                }
                                totalResult2 = walletlist.totalCount;
                            }
                        }else if("charge".equals(condition)){
                            JSONObject dataJSONObject = jo.optJSONObject("data");
                            if (dataJSONObject != null){
                                walletlist = WALLETLIST.fromJson(dataJSONObject);
                                if (walletlist.feeList != null && walletlist.feeList.size() > 0){
                                    for (int i=0; i< walletlist.feeList.size(); ++i){
                                        wallets3.add(walletlist.feeList.get(i));
                                    }
                                }
                                totalResult3 = walletlist.totalCount;
                            }
                        }
                    }else{
                        ToastView toast = new ToastView(mContext, "" + responsePublic.res_msg);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    MineWalletModel.this.OnMessageResponse(url, jo, status);
                } catch (JSONException e) {
                    e.printStackTrace();
            }
        }};

        String userId = shared.getString("userId", "");
        String currentPage = "1";
        String showCount = "10";
        // The page number is one more than the number of full pages held, using integer division:
        // with 20 records in wallets1 it is 20/10+1 = 3, and with 0 records it is 1; an unknown
        // condition keeps page 1.
        if("all".equals(condition)){
            currentPage = ""+(wallets1.size() / 10 +1);
        }else if("charge".equals(condition)){
            // charge pages come from wallets3 and withdraw pages from wallets2, matching the lists
            // the callback appends to.
            currentPage = ""+(wallets3.size() / 10 +1);
        }else  if("withdraw".equals(condition)){
            currentPage = ""+(wallets2.size() / 10 +1);
        }


        Map<String, String> params = new HashMap<String, String>();

        params.put("userId", userId);
        params.put("currentPage", currentPage);
        params.put("showCount", showCount);
        params.put("condition", condition);
        params.put("timeStamp", responsePublic.getTimeStamp());
        params.put("token", responsePublic.getToken());

        cb.url(url).type(JSONObject.class).params(params);

        // The dialog cannot be dismissed by touch or the back key; aq shows it while the request
        // runs and closes it when the request finishes.
        Dialog pd = ShareDialog.dialogProgress(mContext, "正在加载...");
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        aq.progress(pd).ajax(cb);
    }

    // 获取账户信息
    public void getAccountInfo(){
        // Fetches account details for the stored userId; on success with data, account is
        // replaced, and on failure it keeps its previous value while the msg is toasted.
        String url = ProtocolConst.ACCOUNTINFO;
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                MineWalletModel.this.callback(url, jo, status);
                if (jo == null) return;
                try {
                    responsePublic.res_code = jo.optString("code");
                    responsePublic.res_msg = jo.optString("msg");
                    if (responsePublic.res_code.equals("1")) {
                        JSONObject dataJSONObject = jo.optJSONObject("data");
                        if (dataJSONObject != null){
                            // The reply's data object is parsed whole by ACCOUNT.fromJson; a parse
                            // failure goes to the catch below and skips OnMessageResponse.
                            account = ACCOUNT.fromJson(dataJSONObject);
                        }
                    }else{
                        ToastView toast = new ToastView(mContext, "" + responsePublic.res_msg);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    MineWalletModel.this.OnMessageResponse(url, jo, status);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        String userId = shared.getString("userId", "");

        Map<String, String> params = new HashMap<String, String>();

        params.put("timeStamp", responsePublic.getTimeStamp());
        params.put("token", responsePublic.getToken());
        params.put("userId", userId);

        cb.url(url).type(JSONObject.class).params(params);
        Dialog pd = ShareDialog.dialogProgress(mContext, "请稍后...");
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        aq.progress(pd).ajax(cb);
    }

    // 绑定银行卡
    public void bandBank(String card){
        // Sends card as bankCard; the reply's msg is toasted whether or not code is "1", and only
        // responsePublic is updated, so listeners check res_code for the outcome.
        String url = ProtocolConst.BANDCARD;
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                MineWalletModel.this.callback(url, jo, status);
                if (jo == null) return;
                try {
                    responsePublic.res_code = jo.optString("code");
                    responsePublic.res_msg = jo.optString("msg");
                    if (responsePublic.res_code.equals("1")) {
                        // Both branches show the same toast, so the text alone does not tell the
                        // user which outcome occurred.
                        ToastView toast = new ToastView(mContext, "" + responsePublic.res_msg);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();                    }else{
                        ToastView toast = new ToastView(mContext, "" + responsePublic.res_msg);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    MineWalletModel.this.OnMessageResponse(url, jo, status);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        String userId = shared.getString("userId", "");

        Map<String, String> params = new HashMap<String, String>();

        params.put("timeStamp", responsePublic.getTimeStamp());
        params.put("token", responsePublic.getToken());
        params.put("userId", userId);
        params.put("bankCard", card);

        cb.url(url).type(JSONObject.class).params(params);
        Dialog pd = ShareDialog.dialogProgress(mContext, "请稍后...");
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        aq.progress(pd).ajax(cb);
    }

    // 提现
    public void withdraw(String withdrawFee, String bankCard, String bankCode){
        // The three arguments are sent as given, with withdrawFee passed as a string; no check is
        // made on them before the request.
        String url = ProtocolConst.WITHDRAW;
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                MineWalletModel.this.callback(url, jo, status);
                if (jo == null) return;
                try {
                    responsePublic.res_code = jo.optString("code");
                    responsePublic.res_msg = jo.optString("msg");
                    if (responsePublic.res_code.equals("1")) {
                        JSONObject dataJSONObject = jo.optJSONObject("data");
                        if (dataJSONObject != null){
                            // draw is only replaced on code "1" with data, so after a failed call
                            // it still holds the earlier withdrawal, and callers should read
                            // res_code before trusting it.
                            draw = WITHDRAW.fromJson(dataJSONObject);
                        }
                    }else{
                        ToastView toast = new ToastView(mContext, "" + responsePublic.res_msg);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    MineWalletModel.this.OnMessageResponse(url, jo, status);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        String userId = shared.getString("userId", "");

        Map<String, String> params = new HashMap<String, String>();

        params.put("timeStamp", responsePublic.getTimeStamp());
        params.put("token", responsePublic.getToken());
        params.put("userId", userId);
        params.put("withdrawFee", withdrawFee);
        params.put("bankCard", bankCard);
        params.put("bankCode", bankCode);

        cb.url(url).type(JSONObject.class).params(params);
        Dialog pd = ShareDialog.dialogProgress(mContext, "请稍后...");
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        aq.progress(pd).ajax(cb);
    }

    // 提现状态
    public void withdrawStatus(String outTradeNo){
        // Queries the status of one withdrawal identified by outTradeNo, sent together with the
        // stored userId and the shared timeStamp and token.
        String url = ProtocolConst.WITHDRAWSTATUS;
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                MineWalletModel.this.callback(url, jo, status);
                if (jo == null) return;
                try {
                    responsePublic.res_code = jo.optString("code");
                    responsePublic.res_msg = jo.optString("msg");
                    if (responsePublic.res_code.equals("1")) {
                        JSONObject dataJSONObject = jo.optJSONObject("data");
                        if (dataJSONObject != null){
                            // drawStatus is overwritten on each successful query, so it always
                            // describes the last outTradeNo asked about rather than one kept per
                            // trade.
                            drawStatus = WITHDRAWSTATUS.fromJson(dataJSONObject);
                        }
                    }else{
                        ToastView toast = new ToastView(mContext, "" + responsePublic.res_msg);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    MineWalletModel.this.OnMessageResponse(url, jo, status);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        String userId = shared.getString("userId", "");

        Map<String, String> params = new HashMap<String, String>();

        params.put("timeStamp", responsePublic.getTimeStamp());
        params.put("token", responsePublic.getToken());
        params.put("userId", userId);
        params.put("outTradeNo", outTradeNo);

        cb.url(url).type(JSONObject.class).params(params);
        // The same blocking dialog as the other requests keeps the user from starting another
        // action until the status reply arrives.
        Dialog pd = ShareDialog.dialogProgress(mContext, "请稍后...");
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        aq.progress(pd).ajax(cb);
    }
}
