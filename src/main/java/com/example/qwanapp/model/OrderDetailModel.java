/*
 * Client-side order actions: each public method posts one request to a fixed endpoint and handles
 * the JSON reply in an anonymous BeeCallback. Every request carries the userId from the
 * "oauth_token" preferences (getEstimateDetail takes it from the caller instead), the order id,
 * and a timeStamp and token from responsePublic. Each reply first goes to BaseModel.callback, then
 * writes its code and msg into the shared responsePublic. On code "1" some actions parse "data"
 * into a public field; otherwise msg is toasted. Then OnMessageResponse is called, so callers read
 * the result fields only after that point. A blocking progress dialog covers every request.
 */
package com.example.qwanapp.model;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;

import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.ShareDialog;
import com.example.qwanapp.protocol.ESTIMATE;
import com.example.qwanapp.protocol.ORDERDETAIL;
import com.example.qwanapp.protocol.PUBLIC;
import com.example.qwanapp.protocol.USERREFUND;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.model.BaseModel;
import com.braneza.BeeFramework.model.BeeCallback;
import com.braneza.BeeFramework.view.ToastView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailModel extends BaseModel {

    /**
     * Shared by every request and reply: its timeStamp and token go out with each call, and each
     * reply overwrites res_code and res_msg, so with two calls in flight these hold whichever
     * reply was handled last.
     */
    public PUBLIC responsePublic = new PUBLIC();
    //订单详情
    public ORDERDETAIL jorder = new ORDERDETAIL();
    /**
     * Filled only by closeOrder, and only when its reply has code "1" and a "data" object;
     * otherwise it keeps its previous value, which starts as an empty ORDERDETAIL rather than
     * null.
     */
    public ORDERDETAIL orderdetail = new ORDERDETAIL();
    //用户退款金额
    public USERREFUND userRefundAmount = new USERREFUND();

    // getUserRefundData
    public USERREFUND userrefund = new USERREFUND();
    //取消退款
    public ORDERDETAIL cancel = new ORDERDETAIL();
    //商户拒绝该订单
    public ORDERDETAIL reject = new ORDERDETAIL();
    //订单评价
    public ESTIMATE estimate = new ESTIMATE();
    /**
     * Preference file "oauth_token", read in each request builder except getEstimateDetail to get
     * the userId sent to the server.
     */
    private SharedPreferences shared;
    private SharedPreferences.Editor editor;

    /**
     * Opens the preferences once per model, so a userId saved later is still picked up, because
     * each request reads it again at send time.
     */
    public OrderDetailModel(Context context) {
        super(context);

        // MODE_PRIVATE limits the file to this app; if the file has no "userId", later reads fall
        // back to an empty string and that empty value is sent.
        shared = context.getSharedPreferences("oauth_token",
                context.MODE_PRIVATE);
        editor = shared.edit();
    }

    /*
        获取用户订单详情信息
    */
    public void getUserOrderData(String orderId) {

        // Fetches one order's details; on success the parsed order replaces jorder, which callers
        // should read only after OnMessageResponse has run.
        String url = ProtocolConst.JORDERDETAIL;
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                // The BaseModel handler runs first, before the null check, so it sees failed
                // requests too, with jo null.
                OrderDetailModel.this.callback(url, jo, status);
                // A null body (for example a network failure) stops here, so responsePublic keeps
                // the previous reply's code and msg and OnMessageResponse is not called.
                if (null == jo) return;
                try {
                    // optString gives "" for a missing key, so res_code is never null and the
                    // equals check below cannot throw; a reply with no "code" counts as a failure.
                    responsePublic.res_code = jo.optString("code");
                    responsePublic.res_msg = jo.optString("msg");

                    // Only the string "1" means success; a reply like {"code":"0","msg":"..."}
                    // takes the else branch, toasts msg and leaves jorder unchanged.
                    if (responsePublic.res_code.equals("1")) {

                        // Prints the whole reply to standard output on each successful fetch.
                        System.out.println("-----" + jo.toString());

                        JSONObject dataJSONObject = jo.optJSONObject("data");
                        // A success reply with no "data" object still reaches OnMessageResponse,
                        // but jorder keeps its old contents.
                        if (null != dataJSONObject) {
                            jorder = ORDERDETAIL.fromJson(dataJSONObject);
                        }
                    } else {
                        // Concatenating with "" turns the message into a String for the toast; a
                        // missing msg shows an empty toast.
                        ToastView toast = new ToastView(mContext, "" + responsePublic.res_msg);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    // Called on both branches, so listeners must check responsePublic.res_code
                    // themselves to tell success from failure.
                    OnMessageResponse(url, jo, status);
                } catch (JSONException e) {

                    // Reached only if ORDERDETAIL.fromJson throws; because the throw comes before
                    // OnMessageResponse, listeners get no notice of that reply.
                    e.printStackTrace();
                }
            }
        };

        // Read at send time, so a user who logs in after the model is built is still used.
        String userId = shared.getString("userId", "");
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("orderId", orderId);

        // Uses the getters here, while most other methods read the timeStamp and token fields
        // directly; those fields are the values that go out.
        params.put("timeStamp", responsePublic.getTimeStamp());
        params.put("token", responsePublic.getToken());

        // The callback is set to parse the body as a JSONObject and to carry the form params built
        // above.
        cb.url(url).type(JSONObject.class).params(params);
        // The dialog cannot be dismissed by touching outside or pressing back, so the user waits
        // until the request ends.
        Dialog pd = ShareDialog.dialogProgress(mContext, "请稍后...");
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        // Passing the dialog through aq.progress lets it run for the life of this request; the
        // callback above runs when the reply arrives.
        aq.progress(pd).ajax(cb);

    }

    /*
        (用户)取消订单
    */
    public void closeOrder(String orderId) {

        // Cancels an order for the user; on success with a "data" object the updated order goes
        // into orderdetail.
        String url = ProtocolConst.CLOSEORDER;
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                // Same reply handling as getUserOrderData: BaseModel first, then stop on a null
                // body.
                OrderDetailModel.this.callback(url, jo, status);
                if (null == jo) return;

                try {
                    responsePublic.res_code = jo.optString("code");
                    responsePublic.res_msg = jo.optString("msg");

                    // On code "1" the reply's data replaces orderdetail; any other code toasts msg
                    // and leaves orderdetail unchanged.
                    if (responsePublic.res_code.equals("1")) {
                        JSONObject dataJSONObject = jo.optJSONObject("data");
                        if (null != dataJSONObject) {
                            orderdetail = ORDERDETAIL.fromJson(dataJSONObject);
                        }
                    } else {
                        ToastView toast = new ToastView(mContext, "" + responsePublic.res_msg);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    // Runs after both branches; listeners read orderdetail and
                    // responsePublic.res_code to see the result.
                    OnMessageResponse(url, jo, status);
                } catch (JSONException e) {

                    e.printStackTrace();
                }

            }
        };

        String userId = shared.getString("userId", "");
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("orderId", orderId);

        // Like getUserOrderData, this uses the getters for timeStamp and token.
        params.put("timeStamp", responsePublic.getTimeStamp());
        params.put("token", responsePublic.getToken());

        cb.url(url).type(JSONObject.class).params(params);
        Dialog pd = ShareDialog.dialogProgress(mContext, "请稍后...");
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        aq.progress(pd).ajax(cb);

    }

    /*
        (用户)完成订单
     */
    public void completeOrder(String orderId) {

        // Marks an order complete; the reply is not parsed into any field, so the only result is
        // the code and msg left in responsePublic.
        String url = ProtocolConst.COMPLETEORDER;
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                OrderDetailModel.this.callback(url, jo, status);
                if (null == jo) return;
                try {
                    responsePublic.res_code = jo.optString("code");
                    responsePublic.res_msg = jo.optString("msg");
                    // Both branches show the same toast, so the server's msg is shown whether the
                    // code is "1" or not.
                    if (responsePublic.res_code.equals("1")) {
                        ToastView toast = new ToastView(mContext, "" + responsePublic.res_msg);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else {
                        ToastView toast = new ToastView(mContext, "" + responsePublic.res_msg);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    OnMessageResponse(url, jo, status);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        String userId = shared.getString("userId", "");
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("orderId", orderId);

        // Reads the timeStamp and token fields as they stand, not through the getters used by
        // getUserOrderData and closeOrder.
        params.put("timeStamp", responsePublic.timeStamp);
        params.put("token", responsePublic.token);

        cb.url(url).type(JSONObject.class).params(params);
        Dialog pd = ShareDialog.dialogProgress(mContext, "请稍后...");
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        aq.progress(pd).ajax(cb);
    }

    /*
   (用户)取退款金额
    */
    public void getRefundAmount(String orderId) {

        // Asks for the refund amount of an order; on success the "data" object is parsed into
        // userRefundAmount.
        String url = ProtocolConst.REFUNDAMOUNT;
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                OrderDetailModel.this.callback(url, jo, status);
                if (null == jo) return;
                try {
                    responsePublic.res_code = jo.optString("code");
                    responsePublic.res_msg = jo.optString("msg");
                    // A failure code toasts msg and leaves userRefundAmount with its earlier
                    // value, which starts as an empty USERREFUND.
                    if (responsePublic.res_code.equals("1")) {

                        JSONObject dataJSONObject = jo.optJSONObject("data");
                        if (null != dataJSONObject) {
                            userRefundAmount = USERREFUND.fromJson(dataJSONObject);
                        }
                    } else {
                        ToastView toast = new ToastView(mContext, "" + responsePublic.res_msg);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    // Listeners read userRefundAmount only after this call and only when res_code
                    // is "1".
                    OnMessageResponse(url, jo, status);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        String userId = shared.getString("userId", "");
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("orderId", orderId);

        params.put("timeStamp", responsePublic.timeStamp);
        params.put("token", responsePublic.token);

        cb.url(url).type(JSONObject.class).params(params);
        Dialog pd = ShareDialog.dialogProgress(mContext, "请稍后...");
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        aq.progress(pd).ajax(cb);
    }

    /*
    (用户) 获取退款详情(退款)  order = USERREFUND;
     */
    public void getUserRefundData(String orderId) {

        // Loads refund details for an order into userrefund, a separate field from
        // userRefundAmount though both hold a USERREFUND.
        String url = ProtocolConst.REFUNDDETAIL;

        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                OrderDetailModel.this.callback(url, jo, status);
                if (null == jo) return;
                try {
                    responsePublic.res_code = jo.optString("code");
                    responsePublic.res_msg = jo.optString("msg");

                    // Code "1" with a "data" object replaces userrefund; code "1" without one
                    // leaves it as it was.
                    if (responsePublic.res_code.equals("1")) {


                        JSONObject dataJSONObject = jo.optJSONObject("data");
                        if (null != dataJSONObject) {
                            //解析 data 内的报文
                            userrefund = USERREFUND.fromJson(dataJSONObject);
                        }
                    } else {
                        ToastView toast = new ToastView(mContext, "" + responsePublic.res_msg);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    // Called whether or not userrefund changed, so listeners should check res_code
                    // first.
                    OnMessageResponse(url, jo, status);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        String userId = shared.getString("userId", "");
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("orderId", orderId);

        params.put("timeStamp", responsePublic.timeStamp);
        params.put("token", responsePublic.token);

        cb.url(url).type(JSONObject.class).params(params);

        Dialog pd = ShareDialog.dialogProgress(mContext, "请稍后...");
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        aq.progress(pd).ajax(cb);
    }

    /*
     (用户)取消退款
     param orderId：订单号
      order = ORDERDETAIL
     */
    public void cancelRefund(String orderId) {

        // Withdraws a refund request; on success the returned order goes into cancel, apart from
        // jorder and orderdetail.
        String url = ProtocolConst.CANCELREFUND;
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                OrderDetailModel.this.callback(url, jo, status);
                if (null == jo) return;
                try {
                    responsePublic.res_code = jo.optString("code");
                    responsePublic.res_msg = jo.optString("msg");

                    // Any code other than "1" toasts msg and keeps the previous cancel value.
                    if (responsePublic.res_code.equals("1")) {

                        JSONObject dataJSONObject = jo.optJSONObject("data");
                        if (null != dataJSONObject) {
                            cancel = ORDERDETAIL.fromJson(dataJSONObject);

                        }
                    } else {
                        ToastView toast = new ToastView(mContext, "" + responsePublic.res_msg);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    // Called on both branches; a parse error in fromJson skips this call.
                    OnMessageResponse(url, jo, status);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        String userId = shared.getString("userId", "");
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("orderId", orderId);
        params.put("timeStamp", responsePublic.timeStamp);
        params.put("token", responsePublic.token);


        cb.url(url).type(JSONObject.class).params(params);
        Dialog pd = ShareDialog.dialogProgress(mContext, "请稍后...");
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        aq.progress(pd).ajax(cb);
    }

    /*
    (商户) 拒绝该订单
    order = ORDERDETAIL
    rejectReason：拒绝该订单的原因
     */
    public void rejectOrder(final String orderId, String rejectReason) {

        // Merchant side: rejects an order with a reason; a successful reply with a "data" object
        // fills reject.
        String url = ProtocolConst.REJECTORDER;
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                OrderDetailModel.this.callback(url, jo, status);
                if (null == jo) return;
                try {
                    responsePublic.res_code = jo.optString("code");
                    responsePublic.res_msg = jo.optString("msg");

                    // Same rule as the other parsers: only code "1" with a "data" object changes
                    // reject.
                    if (responsePublic.res_code.equals("1")) {

                        JSONObject dataJSONObject = jo.optJSONObject("data");
                        if (null != dataJSONObject) {
                            reject = ORDERDETAIL.fromJson(dataJSONObject);

                        }
                    } else {
                        ToastView toast = new ToastView(mContext, "" + responsePublic.res_msg);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    OnMessageResponse(url, jo, status);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        String userId = shared.getString("userId", "");
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("orderId", orderId);
        // The reason is sent under the key "refuseReason", not "rejectReason", so the server reads
        // it by that name.
        params.put("refuseReason", rejectReason);
        params.put("timeStamp", responsePublic.timeStamp);
        params.put("token", responsePublic.token);

        cb.url(url).type(JSONObject.class).params(params);
        Dialog pd = ShareDialog.dialogProgress(mContext, "请稍后...");
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        aq.progress(pd).ajax(cb);
    }

    /*
    (商户)接受该订单
       param orderId：订单号
     */
    public void acceptOrder(String orderId) {

        // Merchant side: accepts an order; nothing is parsed, and the outcome is only the code and
        // msg in responsePublic plus a toast.
        String url = ProtocolConst.ACCEPTORDER;
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                OrderDetailModel.this.callback(url, jo, status);
                if (null == jo) return;
                try {
                    responsePublic.res_code = jo.optString("code");
                    responsePublic.res_msg = jo.optString("msg");

                    // Both branches show msg the same way; the code is left in
                    // responsePublic.res_code for listeners.
                    if (responsePublic.res_code.equals("1")) {
                        ToastView toast = new ToastView(mContext, "" + responsePublic.res_msg);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else {
                        ToastView toast = new ToastView(mContext, "" + responsePublic.res_msg);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    OnMessageResponse(url, jo, status);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        String userId = shared.getString("userId", "");
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("orderId", orderId);
        params.put("timeStamp", responsePublic.timeStamp);
        params.put("token", responsePublic.token);

        cb.url(url).type(JSONObject.class).params(params);
        Dialog pd = ShareDialog.dialogProgress(mContext, "请稍后...");
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        aq.progress(pd).ajax(cb);
    }

    /*
   (游客) 游客端评论
   orderId
   localContent 地陪点评（文字）
   localImages[] 地陪点评（图片）
   touristLevel 游客打分
    */
    public void localEvaluate(String orderId, String localContent, ArrayList<File> images, String touristLevel) {

        // Sends a tourist's review with text, a list of image files and a score.
        String url = ProtocolConst.LOCALE;

        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                OrderDetailModel.this.callback(url, jo, status);
                if (null == jo) return;

                try {
                    responsePublic.res_code = jo.optString("code");
                    responsePublic.res_msg = jo.optString("msg");

                    // The reply is not parsed; success and failure both toast the server's msg.
                    if (responsePublic.res_code.equals("1")) {
                        ToastView toast = new ToastView(mContext, "" + responsePublic.res_msg);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();

                    } else {
                        ToastView toast = new ToastView(mContext, "" + responsePublic.res_msg);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    OnMessageResponse(url, jo, status);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        String userId = shared.getString("userId", "");
        // The map holds Object values so the list of image files can go beside the string fields
        // in one request.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("orderId", orderId);
        params.put("localContent", localContent);
        // The files go in as one ArrayList under "localImages"; an empty list still adds the key.
        params.put("localImages", images);
        // The score is passed as a String exactly as the caller gave it; it is not checked here.
        params.put("touristLevel", touristLevel);
        params.put("timeStamp", responsePublic.timeStamp);
        params.put("token", responsePublic.token);

        cb.url(url).type(JSONObject.class).params(params);
        Dialog pd = ShareDialog.dialogProgress(mContext, "请稍后...");
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        aq.progress(pd).ajax(cb);
    }

    /*
      (用户) 用户端评论
      orderId :订单号
      userContent :用户点评（文字）
      userImages[] :用户点评（图片）
      serviceContentLevel :服务内容打分
      serviceAttitudeLevel :服务态度打分
      travelMoodLevel :出行心情打分
       */
    public void userEvaluate(String orderId, String userContent, ArrayList<File> images, String serviceContentLevel,
                             String serviceAttitudeLevel, String travelMoodLevel) {

        // Sends a user's review with text, image files and three separate scores.
        String url = ProtocolConst.USERE;

        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                OrderDetailModel.this.callback(url, jo, status);
                if (null == jo) return;

                try {
                    responsePublic.res_code = jo.optString("code");
                    responsePublic.res_msg = jo.optString("msg");

                    // As in localEvaluate, nothing is parsed and msg is toasted on both branches.
                    if (responsePublic.res_code.equals("1")) {
                        ToastView toast = new ToastView(mContext, "" + responsePublic.res_msg);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();

                    } else {
                        ToastView toast = new ToastView(mContext, "" + responsePublic.res_msg);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    OnMessageResponse(url, jo, status);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        String userId = shared.getString("userId", "");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("orderId", orderId);
        params.put("userContent", userContent);
        // The image list is sent under "userImages", while localEvaluate uses "localImages".
        params.put("userImages", images);
        // The three scores are sent as the caller's strings with no range check here.
        params.put("serviceContentLevel", serviceContentLevel);
        params.put("serviceAttitudeLevel", serviceAttitudeLevel);
        params.put("travelMoodLevel", travelMoodLevel);
        params.put("timeStamp", responsePublic.timeStamp);
        params.put("token", responsePublic.token);

        cb.url(url).type(JSONObject.class).params(params);
        Dialog pd = ShareDialog.dialogProgress(mContext, "请稍后...");
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        aq.progress(pd).ajax(cb);
    }

    /*
     （游客端我的订单）查看评价
     order = ESTIMATE
      */
    public void getEstimateDetail(String userId, String orderId) {

        // Loads the review for an order; on success the "data" object is parsed into estimate.
        String url = ProtocolConst.EVALUATIONDETAIL;
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                OrderDetailModel.this.callback(url, jo, status);
                if (null == jo) return;

                try {
                    responsePublic.res_code = jo.optString("code");
                    responsePublic.res_msg = jo.optString("msg");

                    // Code "1" with a "data" object replaces estimate; otherwise estimate keeps
                    // its earlier value and any failure msg is toasted.
                    if (responsePublic.res_code.equals("1")) {

                        JSONObject dataJSONObject = jo.optJSONObject("data");
                        if (null != dataJSONObject) {
                            estimate = ESTIMATE.fromJson(dataJSONObject);
                        }
                    } else {
                        ToastView toast = new ToastView(mContext, "" + responsePublic.res_msg);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    // Listeners read estimate only after this call and only when res_code is "1".
                    OnMessageResponse(url, jo, status);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        // Unlike every other request here, userId comes from the caller rather than from the
        // preferences, so a review under another user id can be requested.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("orderId", orderId);

        params.put("timeStamp", responsePublic.timeStamp);
        params.put("token", responsePublic.token);

        cb.url(url).type(JSONObject.class).params(params);
        Dialog pd = ShareDialog.dialogProgress(mContext, "请稍后...");
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        // Like every request in this model, it waits behind a dialog that cannot be dismissed
        // until the reply is handled.
        aq.progress(pd).ajax(cb);
    }
}
