/*
 * Keeps five order lists, one per filter tab chosen by an index from 0 to 4, each with its own
 * total count. The lists are filled from the server or from a per-tab file cache. The constructor
 * restores one tab from its .dat file. dataServer fetches page one, replaces that tab's list and
 * rewrites its cache file with the raw reply, while dataMoreServer appends the next page and
 * leaves the cache alone. Every path parses through ORDERLIST.fromJson and applies data only when
 * the reply code is "1".
 */
package com.example.qwanapp.model;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;

import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.ShareDialog;
import com.example.qwanapp.protocol.ORDERDETAIL;
import com.example.qwanapp.protocol.ORDERLIST;
import com.example.qwanapp.protocol.PUBLIC;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.model.BaseModel;
import com.braneza.BeeFramework.model.BeeCallback;
import com.braneza.BeeFramework.view.ToastView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tab index maps to the members by position: idx 0 uses orders1, totalResult1 and
 * localOrder1Data.dat, up to idx 4, which uses orders5, totalResult5 and localOrder5Data.dat.
 */
public class IOrderModel extends BaseModel {

    /**
     * Holds the code and message of the latest reply from any tab, and supplies the timeStamp and
     * token sent with each request.
     */
    public PUBLIC responsePublic = new PUBLIC();
    /**
     * Replaced by each fileSave call and closed there once the text is written.
     */
    private PrintStream ps = null;
    /**
     * Total order count reported for each tab, copied from order.totalCount; it stays "" until a
     * code "1" reply with a data object arrives for that tab.
     */
    public String totalResult1 = "";
    public String totalResult2 = "";
    public String totalResult3 = "";
    public String totalResult4 = "";
    public String totalResult5 = "";
    /**
     * Overwritten by every successful parse for any tab, so it reflects only the most recent
     * response; each tab's rows are copied out into its own ordersN list.
     */
    public ORDERLIST order = new ORDERLIST();
    /**
     * Rows per tab. Page-one loads and cache reads replace a list, while dataMoreServer appends to
     * it.
     */
    public ArrayList<ORDERDETAIL> orders1 = new ArrayList<ORDERDETAIL>();
    public ArrayList<ORDERDETAIL> orders2 = new ArrayList<ORDERDETAIL>();
    public ArrayList<ORDERDETAIL> orders3 = new ArrayList<ORDERDETAIL>();
    public ArrayList<ORDERDETAIL> orders4 = new ArrayList<ORDERDETAIL>();
    public ArrayList<ORDERDETAIL> orders5 = new ArrayList<ORDERDETAIL>();

    //偏好存储类
    private SharedPreferences shared;
    private SharedPreferences.Editor editor;
    /**
     * Used as a subfolder under rootpath, so cache files live in rootpath/pkName/.
     */
    String pkName;
    public String rootpath;

    /**
     * idx picks which tab's cache file is read; the read runs on the calling thread before the
     * constructor returns, so that tab's list can be filled before any request.
     */
    public IOrderModel(Context context, int idx) {
        super(context);
        // The userId sent with every order request is read from this preferences file.
        shared = context.getSharedPreferences("oauth_token", Context.MODE_PRIVATE);
        editor = shared.edit();
        pkName = mContext.getPackageName();
        rootpath = ProtocolConst.FILEPATH;

        //首次加载，检测本地是否有缓存数据，有则读取
        readlocalOrderDataCache(idx);
    }

    //首次加载，读取本地缓存数据
    public void readlocalOrderDataCache(int idx) {

        // Only idx 0 to 4 choose a path, and the file number is idx plus one: idx 2 reads
        // rootpath/pkName/localOrder3Data.dat, which is the name fileSave writes for tab "2".
        String strPath = null;
        if (idx == 0) {
            strPath = rootpath + "/" + pkName + "/localOrder1Data.dat";
        } else if (idx == 1) {
            strPath = rootpath + "/" + pkName + "/localOrder2Data.dat";
        } else if (idx == 2) {
            strPath = rootpath + "/" + pkName + "/localOrder3Data.dat";
        } else if (idx == 3) {
            strPath = rootpath + "/" + pkName + "/localOrder4Data.dat";
        } else if (idx == 4) {
            strPath = rootpath + "/" + pkName + "/localOrder5Data.dat";
        }
        File file = new File(strPath);
        // A missing file means nothing was cached yet, so the lists keep their empty defaults.
        if (file.exists()) {
            FileInputStream is;
            InputStreamReader input;
            BufferedReader bf;
            try {
                is = new FileInputStream(file);
                input = new InputStreamReader(is, "UTF-8");
                bf = new BufferedReader(input);
                // One readLine is enough because fileSave stores JSONObject.toString(), which is
                // compact JSON on one line; an empty file yields null, which localOrdeDataCache
                // ignores.
                String result = bf.readLine();
                // idx is turned into a string so the parser can match the same "0" to "4" keys
                // used by the network methods.
                localOrdeDataCache(result, idx + "");
                bf.close();
                input.close();
                is.close();
            } catch (FileNotFoundException e) {
                // Read errors are only logged, and the tab stays as it was.
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    //首次加载，读取本地缓存数据
    public void localOrdeDataCache(String result, String idx) {

        // Applies the success branch of dataServer without saving or showing a toast. Only code
        // "1" is applied, and an idx outside "0" to "4" leaves every list untouched.
        if (result != null) {
            try {
                // Malformed cache text throws here and is caught below, so a corrupt file leaves
                // the list unchanged.
                JSONObject jo = new JSONObject(result);
                this.responsePublic.res_code = jo.optString("code");
                // optString returns "" for a missing code, so equals never sees null and such a
                // cache is skipped.
                if (responsePublic.res_code.equals("1")) {
                    if ("0".equals(idx)) {
                        JSONObject dataJSONObject = jo.optJSONObject("data");
                        // The list is cleared before the data check, so a cached reply with code
                        // "1" but no data object empties the tab while totalResult1 keeps its old
                        // value.
                        orders1.clear();
                        if (dataJSONObject != null) {
                            // Overwrites the shared order field; its rows are then copied into
                            // this tab's list.
                            order = ORDERLIST.fromJson(dataJSONObject);

                            if (order.orderList != null && order.orderList.size() > 0) {
                                for (int i = 0; i < order.orderList.size(); i++) {
                                    orders1.add(order.orderList.get(i));
                                }
                            }

                            totalResult1 = order.totalCount;
                        }
                    } else if ("1".equals(idx)) {
                        // Same steps as idx "0", here aimed at orders2 and totalResult2; the
                        // branches for "2" to "4" follow the same pattern for orders3 to orders5.
                        JSONObject dataJSONObject = jo.optJSONObject("data");
                        orders2.clear();
                        if (dataJSONObject != null) {
                            order = ORDERLIST.fromJson(dataJSONObject);

                            if (order.orderList != null && order.orderList.size() > 0) {
                                for (int i = 0; i < order.orderList.size(); i++) {
                                    orders2.add(order.orderList.get(i));
                                }
                            }

                            totalResult2 = order.totalCount;
                        }
                    } else if ("2".equals(idx)) {
                        JSONObject dataJSONObject = jo.optJSONObject("data");
                        orders3.clear();
                        if (dataJSONObject != null) {
                            order = ORDERLIST.fromJson(dataJSONObject);

                            if (order.orderList != null && order.orderList.size() > 0) {
                                for (int i = 0; i < order.orderList.size(); i++) {
                                    orders3.add(order.orderList.get(i));
                                }
                            }

                            totalResult3 = order.totalCount;
                        }
                    } else if ("3".equals(idx)) {
                        JSONObject dataJSONObject = jo.optJSONObject("data");
                        orders4.clear();
                        if (dataJSONObject != null) {
                            order = ORDERLIST.fromJson(dataJSONObject);

                            if (order.orderList != null && order.orderList.size() > 0) {
                                for (int i = 0; i < order.orderList.size(); i++) {
                                    orders4.add(order.orderList.get(i));
                                }
                            }

                            totalResult4 = order.totalCount;
                        }
                    } else if ("4".equals(idx)) {
                        JSONObject dataJSONObject = jo.optJSONObject("data");
                        orders5.clear();
                        if (dataJSONObject != null) {
                            order = ORDERLIST.fromJson(dataJSONObject);

                            if (order.orderList != null && order.orderList.size() > 0) {
                                for (int i = 0; i < order.orderList.size(); i++) {
                                    orders5.add(order.orderList.get(i));
                                }
                            }

                            totalResult5 = order.totalCount;
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception, including one from ORDERLIST.fromJson, is logged and swallowed,
                // so a bad cache does not propagate out of the constructor.
                e.printStackTrace();
            }
        }
    }


    //文件存储
    public void fileSave(String writestr, String fileName) {

        // mkdirs creates rootpath/pkName and any missing parents on first use; its result is not
        // checked, so a failure shows up as FileNotFoundException below.
        String strPath = rootpath + "/" + pkName;
        File filePath = new File(strPath);
        if (!filePath.exists()) {
            filePath.mkdirs();
        }

        // fileName gets a .dat suffix, so "localOrder1Data" becomes localOrder1Data.dat, the name
        // readlocalOrderDataCache opens. FileOutputStream truncates the file, so each save
        // replaces the previous cache.
        File file = new File(filePath + "/" + fileName + ".dat");
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(file);
            ps = new PrintStream(fos);
            ps.print(writestr);
            ps.close();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    //加载第一页
    public void dataServer(final String idx) {

        // Page one for one tab: the reply replaces the tab's list and is also saved as that tab's
        // cache file.
        String url = ProtocolConst.USERORDER;
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                // BaseModel's callback runs first, before any parsing, whatever the reply.
                IOrderModel.this.callback(url, jo, status);
                try {
                    // A null body skips all parsing but is still passed to OnMessageResponse, so
                    // the response is reported even when nothing was received.
                    if (jo == null) {
                        IOrderModel.this.OnMessageResponse(url, jo, status);
                        return;
                    }
                    responsePublic.res_code = jo.optString("code");
                    responsePublic.res_msg = jo.optString("msg");
                    if (responsePublic.res_code.equals("1")) {
                        if ("0".equals(idx)) {
                            //文件保存
                            fileSave(jo.toString(), "localOrder1Data");

                            JSONObject dataJSONObject = jo.optJSONObject("data");
                            // Clearing first makes a refresh replace the list instead of extending
                            // it.
                            orders1.clear();
                            if (dataJSONObject != null) {
                                order = ORDERLIST.fromJson(dataJSONObject);

                                if (order.orderList != null && order.orderList.size() > 0) {
                                    for (int i = 0; i < order.orderList.size(); i++) {
                                        orders1.add(order.orderList.get(i));
                                    }
                                }

                                totalResult1 = order.totalCount;
                            }
                        } else if ("1".equals(idx)) {
                            // idx "1" to "4" repeat the same steps with the matching file, list
                            // and total; the file number is always idx plus one.
                            fileSave(jo.toString(), "localOrder2Data");

                            JSONObject dataJSONObject = jo.optJSONObject("data");
                            orders2.clear();
                            if (dataJSONObject != null) {
                                order = ORDERLIST.fromJson(dataJSONObject);

                                if (order.orderList != null && order.orderList.size() > 0) {
                                    for (int i = 0; i < order.orderList.size(); i++) {
                                        orders2.add(order.orderList.get(i));
                                    }
                                }

                                totalResult2 = order.totalCount;
                            }
                        } else if ("2".equals(idx)) {
                            fileSave(jo.toString(), "localOrder3Data");

                            JSONObject dataJSONObject = jo.optJSONObject("data");
                            orders3.clear();
                            if (dataJSONObject != null) {
                                order = ORDERLIST.fromJson(dataJSONObject);

                                if (order.orderList != null && order.orderList.size() > 0) {
                                    for (int i = 0; i < order.orderList.size(); i++) {
                                        orders3.add(order.orderList.get(i));
                                    }
                                }

                                totalResult3 = order.totalCount;
                            }
                        } else if ("3".equals(idx)) {
                            fileSave(jo.toString(), "localOrder4Data");

                            JSONObject dataJSONObject = jo.optJSONObject("data");
                            orders4.clear();
                            if (dataJSONObject != null) {
                                order = ORDERLIST.fromJson(dataJSONObject);

                                if (order.orderList != null && order.orderList.size() > 0) {
                                    for (int i = 0; i < order.orderList.size(); i++) {
                                        orders4.add(order.orderList.get(i));
                                    }
                                }

                                totalResult4 = order.totalCount;
                            }
                        } else if ("4".equals(idx)) {
                            fileSave(jo.toString(), "localOrder5Data");

                            JSONObject dataJSONObject = jo.optJSONObject("data");
                            orders5.clear();
                            if (dataJSONObject != null) {
                                order = ORDERLIST.fromJson(dataJSONObject);

                                if (order.orderList != null && order.orderList.size() > 0) {
                                    for (int i = 0; i < order.orderList.size(); i++) {
                                        orders5.add(order.orderList.get(i));
                                    }
                                }

                                totalResult5 = order.totalCount;
                            }
                        }
                    } else {
                        // Any code other than "1" shows the server message in a centered toast and
                        // changes no list or cache file.
                        ToastView toast = new ToastView(mContext, responsePublic.res_msg + "");
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    // Reached after both success and error codes, so listeners hear about every
                    // non-null reply.
                    IOrderModel.this.OnMessageResponse(url, jo, status);
                } catch (JSONException e) {
                    // A JSONException ends handling early, so OnMessageResponse is not called for
                    // that reply.
                    e.printStackTrace();
                }
            }
        };

        // userId falls back to "" when none is stored, and the request is still sent.
        String userId = shared.getString("userId", "");//用户id
        // Page one with ten rows; dataMoreServer relies on the same page size of ten to work out
        // its next page.
        String currentPage = "1";//当前页
        String showCount = "10";//列表个数

        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("currentPage", currentPage);
        params.put("showCount", showCount);
        // Maps idx to the server's filter condition; an idx outside "0" to "4" sends no condition
        // at all.
        if ("0".equals(idx)) {
            params.put("condition", "local_all");//全部
        } else if ("1".equals(idx)) {
            params.put("condition", "local_accept");//待受理
        } else if ("2".equals(idx)) {
            params.put("condition", "local_ordering");
        } else if ("3".equals(idx)) {
            params.put("condition", "local_evaluate");//待评价
        } else if ("4".equals(idx)) {
            params.put("condition", "local_refund");//退款
        }
        // timeStamp and token are produced by PUBLIC and sent with each request.
        params.put("timeStamp", responsePublic.getTimeStamp());
        params.put("token", responsePublic.getToken());
        cb.url(url).type(JSONObject.class).params(params);
        // The request is asynchronous: dataServer returns at once, and the callback above runs
        // when the reply arrives.
        aq.ajax(cb);
    }


    //加载下一页
    public void dataMoreServer(final String idx) {

        // Next page for one tab: rows are appended and the total is refreshed, but the cache file
        // is not rewritten, so it keeps only page one.
        String url = ProtocolConst.USERORDER;
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                // As in dataServer, BaseModel's callback runs before any parsing, and a null body
                // goes straight to OnMessageResponse.
                IOrderModel.this.callback(url, jo, status);
                try {
                    if (jo == null) {
                        IOrderModel.this.OnMessageResponse(url, jo, status);
                        return;
                    }
                    responsePublic.res_code = jo.optString("code");
                    responsePublic.res_msg = jo.optString("msg");
                    if (responsePublic.res_code.equals("1")) {
                        // Unlike dataServer there is no clear here, so each page extends the rows
                        // already loaded.
                        if ("0".equals(idx)) {
                            JSONObject dataJSONObject = jo.optJSONObject("data");
                            if (dataJSONObject != null) {
                                order = ORDERLIST.fromJson(dataJSONObject);

                                if (order.orderList != null && order.orderList.size() > 0) {
                                    for (int i = 0; i < order.orderList.size(); i++) {
                                        orders1.add(order.orderList.get(i));
                                    }
                                }

                                // The total is replaced, not summed, because the server reports
                                // the full count with every page.
                                totalResult1 = order.totalCount;
                            }
                        } else if ("1".equals(idx)) {
                            // Branches "1" to "4" append to orders2 to orders5 and refresh
                            // totalResult2 to totalResult5 in the same way.
                            JSONObject dataJSONObject = jo.optJSONObject("data");
                            if (dataJSONObject != null) {
                                order = ORDERLIST.fromJson(dataJSONObject);

                                if (order.orderList != null && order.orderList.size() > 0) {
                                    for (int i = 0; i < order.orderList.size(); i++) {
                                        orders2.add(order.orderList.get(i));
                                    }
                                }

                                totalResult2 = order.totalCount;
                            }
                        } else if ("2".equals(idx)) {
                            JSONObject dataJSONObject = jo.optJSONObject("data");
                            if (dataJSONObject != null) {
                                order = ORDERLIST.fromJson(dataJSONObject);

                                if (order.orderList != null && order.orderList.size() > 0) {
                                    for (int i = 0; i < order.orderList.size(); i++) {
                                        orders3.add(order.orderList.get(i));
                                    }
                                }

                                totalResult3 = order.totalCount;
                            }
                        } else if ("3".equals(idx)) {
                            JSONObject dataJSONObject = jo.optJSONObject("data");
                            if (dataJSONObject != null) {
                                order = ORDERLIST.fromJson(dataJSONObject);

                                if (order.orderList != null && order.orderList.size() > 0) {
                                    for (int i = 0; i < order.orderList.size(); i++) {
                                        orders4.add(order.orderList.get(i));
                                    }
                                }

                                totalResult4 = order.totalCount;
                            }
                        } else if ("4".equals(idx)) {
                            JSONObject dataJSONObject = jo.optJSONObject("data");
                            if (dataJSONObject != null) {
                                order = ORDERLIST.fromJson(dataJSONObject);

                                if (order.orderList != null && order.orderList.size() > 0) {
                                    for (int i = 0; i < order.orderList.size(); i++) {
                                        orders5.add(order.orderList.get(i));
                                    }
                                }

                                totalResult5 = order.totalCount;
                            }
                        }
                    } else {
                        // On a non-"1" code the server message is shown and the list keeps the
                        // pages it already has.
                        ToastView toast = new ToastView(mContext, responsePublic.res_msg + "");
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    IOrderModel.this.OnMessageResponse(url, jo, status);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        // This must match the divisor of ten below, or the page number drifts from what the server
        // returns.
        String showCount = "10";
        // Stays "" if idx is outside "0" to "4".
        String currentPage = "";
        String userId = shared.getString("userId", "");//用户id
        if ("0".equals(idx)) {
            // The next page number assumes the list holds whole pages of ten: 20 rows give 20/10+1
            // = 3, and an empty list gives page 1.
            currentPage = (orders1.size() / 10 + 1) + "";
        } else if ("1".equals(idx)) {
            currentPage = (orders2.size() / 10 + 1) + "";
        } else if ("2".equals(idx)) {
            currentPage = (orders3.size() / 10 + 1) + "";
        } else if ("3".equals(idx)) {
            currentPage = (orders4.size() / 10 + 1) + "";
        } else if ("4".equals(idx)) {
            currentPage = (orders5.size() / 10 + 1) + "";
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("currentPage", currentPage);
        params.put("showCount", showCount);
        params.put("userId", userId);
        // Same idx-to-condition mapping as in dataServer, so the appended page comes from the same
        // filter as page one.
        if ("0".equals(idx)) {
            params.put("condition", "local_all");//全部
        } else if ("1".equals(idx)) {
            params.put("condition", "local_accept");//待受理
        } else if ("2".equals(idx)) {
            params.put("condition", "local_ordering");
        } else if ("3".equals(idx)) {
            params.put("condition", "local_evaluate");//待评价
        } else if ("4".equals(idx)) {
            params.put("condition", "local_refund");//退款
        }
        params.put("timeStamp", responsePublic.getTimeStamp());
        params.put("token", responsePublic.getToken());
        cb.url(url).type(JSONObject.class).params(params);
        // The dialog cannot be closed by touching outside it or by pressing back, and aq.progress
        // ties it to this request, so it shows while the call runs and is dismissed when the reply
        // arrives.
        Dialog pd = ShareDialog.dialogProgress(mContext, "正在加载...");
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        aq.progress(pd).ajax(cb);
    }
}
