/*
 * Fetches a paged feed of DYNAMIC items from one of two list endpoints, chosen by the string "0"
 * or "1", and loads one item's detail with its comments. It also posts a user comment. Each
 * request builds its parameters from the stored userId plus the timestamp and token from
 * responsePublic, then sends them with aq. Each callback first passes the response to the base
 * callback, records code and msg in responsePublic, fills the public fields on code "1", and then
 * calls OnMessageResponse so listeners can read those fields. The first page of list "0" is also
 * written to findData.dat, and the constructor reads it back so the list has content before any
 * network reply.
 */
package com.example.qwanapp.model;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;

import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.ShareDialog;
import com.example.qwanapp.protocol.COMMENT;
import com.example.qwanapp.protocol.DYNAMIC;
import com.example.qwanapp.protocol.DYNAMICLIST;
import com.example.qwanapp.protocol.FINDDATA;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every callback writes into the public fields below, so a listener should read them inside
 * OnMessageResponse, after the matching request has finished.
 */
public class FindModel extends BaseModel {

    /**
     * Shared by every request: each response overwrites res_code and res_msg, and each request
     * reads its timestamp and token from here.
     */
    public PUBLIC                   responsePublic = new PUBLIC();
    /**
     * Reassigned on every fileSave call and closed there, so it holds no open stream between
     * calls.
     */
    private PrintStream             ps             = null;
    // 动态列表
    public DYNAMICLIST              dynamicListTJ  = new DYNAMICLIST();
    /**
     * Replaced by each parsed response and so holds only the most recent page, while the
     * travelDynamicList fields below accumulate pages.
     */
    public DYNAMICLIST              dynamicListGZ  = new DYNAMICLIST();
    /**
     * These two lists are what a screen displays: findList refills them from page 1 and
     * findListMore appends to them.
     */
    public ArrayList<DYNAMIC>       travelDynamicListTJ = new ArrayList<DYNAMIC>();
    public ArrayList<DYNAMIC>       travelDynamicListGZ = new ArrayList<DYNAMIC>();
    /**
     * Total counts copied from the latest parsed page. They stay empty until a successful response
     * or the cache supplies one.
     */
    public String                   totalResult_TJ = "";
    public String                   totalResult_GZ = "";
    // 存储FINDDATA单条动态实体类
    public FINDDATA                 finddata       = new FINDDATA();
    // 存储评论列表
    public ArrayList<COMMENT>       commentList    = new ArrayList<COMMENT>();
    /** 是否已关注 **/
    public String                   clickStatusGZ  = "";
    /**
     * Copied from the admireStatus field of a successful findDetail response.
     */
    public String                   clickAdmire    = "";
    /**
     * Set only when a userComment reply has code "1", so a failed post keeps the previous value.
     */
    public String                   commentStatus  = "";
    /**
     * Preferences file "oauth_token". Every request reads userId from it and sends an empty string
     * when the key is absent.
     */
    private SharedPreferences       shared;
    private SharedPreferences.Editor editor;
    /**
     * Package name, used as the subdirectory under rootpath for the cache files.
     */
    String                          pkName;
    public String                   rootpath;

    /**
     * The order matters here: shared, pkName and rootpath must be assigned before
     * readFundDataCache, because that method builds the cache path from them and reads nothing if
     * they are unset.
     */
    public FindModel(Context context) {
        super(context);
        shared = context.getSharedPreferences("oauth_token", Context.MODE_PRIVATE);
        editor = shared.edit();
        pkName = mContext.getPackageName();
        rootpath = ProtocolConst.FILEPATH;
        readFundDataCache();
    }

    // 读取缓存文件中的发现列表
    public void readFundDataCache() {
        // This is the same path that fileSave(result, "findData") writes, so the cache read here
        // is the last saved first page of list "0".
        String path = rootpath + "/" + pkName + "/findData.dat";
        File f1 = new File(path);
        if (f1.exists()) {
            InputStream is;
            try {
                is = new FileInputStream(f1);
                InputStreamReader input = new InputStreamReader(is, "UTF-8");
                BufferedReader bf = new BufferedReader(input);
                // Only the first line is read. fileSave prints the JSON text with no line break,
                // so the whole saved object is on that line. An empty file gives null, which
                // findDataCache ignores.
                findDataCache(bf.readLine());
                // An exception from opening or reading the file is only printed, and the model
                // keeps its empty initial lists.
                bf.close();
                input.close();
                is.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses a saved response of the same shape as a findList reply for list "0". Malformed JSON
     * is caught and printed, which leaves the list as it was before the call.
     */
    public void findDataCache(String result) {
        if (result != null) {
            try {
                JSONObject jo = new JSONObject(result);
                // res_code is overwritten even when the cached code is not "1". optString returns
                // "" for a missing key, so the equals check below cannot hit null.
                this.responsePublic.res_code = jo.optString("code");
                if (responsePublic.res_code.equals("1")) {
                    // 返回正确
                    JSONObject dataJSONObject = jo.optJSONObject("data");
                    // The clear runs before the null check, so a cached code "1" with no data
                    // object empties the list.
                    this.travelDynamicListTJ.clear();
                    if (dataJSONObject != null) {
                        this.dynamicListTJ = DYNAMICLIST.fromJson(dataJSONObject);
                        if (this.dynamicListTJ.dynamicList != null
                                && this.dynamicListTJ.dynamicList.size() > 0) {
                            for (int i = 0; i < this.dynamicListTJ.dynamicList.size(); i++) {
                                this.travelDynamicListTJ.add(this.dynamicListTJ.dynamicList.get(i));
                            }
                        }
                        this.totalResult_TJ = this.dynamicListTJ.totalCount;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes result to rootpath/pkName/name.dat and replaces any earlier content. For example, the
     * name "findData" gives findData.dat, which readFundDataCache reads.
     */
    public void fileSave(String result, String name) {
        String path = rootpath + "/" + pkName;
        File filePath = new File(path);
        if (!filePath.exists()) {
            // The result of mkdirs is not checked. If the directory is still missing,
            // FileOutputStream throws FileNotFoundException, which is only printed.
            filePath.mkdirs();
        }
        File file = new File(filePath + "/" + name + ".dat");
        try {
            FileOutputStream fos = new FileOutputStream(file);
            ps = new PrintStream(fos);
            ps.print(result);// 往文件里写入字符串
            ps.close();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /*
     * 发现列表
     */
    public void findList(final String recommendOrFocus) {
        // Any value other than "0" or "1" leaves url empty, and the callback then updates neither
        // list.
        String url = "";
        if ("0".equals(recommendOrFocus)) {
            url = ProtocolConst.FINDLISTTJ;
        } else if ("1".equals(recommendOrFocus)) {
            url = ProtocolConst.FINDLISTGZ;
        }
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                // The base callback always runs first. A null response, such as a network failure,
                // then returns early, so no field changes and OnMessageResponse is not called.
                FindModel.this.callback(url, jo, status);
                if (jo == null) {
                    return;
                }
                try {
                    responsePublic.res_code = jo.optString("code");
                    responsePublic.res_msg = jo.optString("msg");
                    if (responsePublic.res_code.equals("1")) {
                        // 返回正确
                        JSONObject dataJSONObject = jo.optJSONObject("data");
                        System.out.println("---" + jo.toString());
                        if ("0".equals(recommendOrFocus)) {
                            // 将发现列表第一页返回内容存储到文件
                            fileSave(jo.toString(), "findData");
                            // The list is cleared because findList reloads from page 1. The
                            // earlier pages would otherwise be duplicated.
                            travelDynamicListTJ.clear();
                            if (dataJSONObject != null) {
                                dynamicListTJ = DYNAMICLIST.fromJson(dataJSONObject);
                                if (dynamicListTJ.dynamicList != null
                                        && dynamicListTJ.dynamicList.size() > 0) {
                                    for (int i = 0; i < dynamicListTJ.dynamicList.size(); i++) {
                                        travelDynamicListTJ.add(dynamicListTJ.dynamicList.get(i));
                                    }
                                }
                                totalResult_TJ = dynamicListTJ.totalCount;
                            }
                        } else if ("1".equals(recommendOrFocus)) {
                            travelDynamicListGZ.clear();
                            if (dataJSONObject != null) {
                                dynamicListGZ = DYNAMICLIST.fromJson(dataJSONObject);
                                if (dynamicListGZ.dynamicList != null
                                        && dynamicListGZ.dynamicList.size() > 0) {
                                    for (int i = 0; i < dynamicListGZ.dynamicList.size(); i++) {
                                        travelDynamicListGZ.add(dynamicListGZ.dynamicList.get(i));
                                    }
                                }
                                totalResult_GZ = dynamicListGZ.totalCount;
                            }
                        }
                    }
                    // This runs for every non-null reply, including non-"1" codes. Unlike the
                    // other requests, findList shows no toast on failure, so listeners must check
                    // responsePublic.res_code.
                    OnMessageResponse(url, jo, status);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        // findList always asks for page 1 with 10 items per page. findListMore relies on that size
        // of 10 to compute the next page.
        String currentPage = "1";
        String showCount = "10";
        String userId = shared.getString("userId", "");
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("currentPage", currentPage);
        params.put("showCount", showCount);
        params.put("timeStamp", responsePublic.getTimeStamp());
        params.put("token", responsePublic.getToken());
        // No progress dialog is attached here, so the first-page load runs without blocking the
        // screen.
        cb.url(url).type(JSONObject.class).params(params);
        aq.ajax(cb);
    }

    /*
     * 发现列表加载更多
     */
    public void findListMore(final String recommendOrFocus) {
        String url = "";
        if ("0".equals(recommendOrFocus)) {
            url = ProtocolConst.FINDLISTTJ;
        } else if ("1".equals(recommendOrFocus)) {
            url = ProtocolConst.FINDLISTGZ;
        }
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                FindModel.this.callback(url, jo, status);
                if (jo == null) {
                    return;
                }
                try {
                    responsePublic.res_code = jo.optString("code");
                    responsePublic.res_msg = jo.optString("msg");
                    if (responsePublic.res_code.equals("1")) {
                        // 返回正确
                        JSONObject dataJSONObject = jo.optJSONObject("data");
                        if ("0".equals(recommendOrFocus)) {
                            // There is no clear here: the new page is appended after the items
                            // already loaded.
                            if (dataJSONObject != null) {
                                dynamicListTJ = DYNAMICLIST.fromJson(dataJSONObject);
                                if (dynamicListTJ.dynamicList != null
                                        && dynamicListTJ.dynamicList.size() > 0) {
                                    for (int i = 0; i < dynamicListTJ.dynamicList.size(); i++) {
                                        travelDynamicListTJ.add(dynamicListTJ.dynamicList.get(i));
                                    }
                                }
                                totalResult_TJ = dynamicListTJ.totalCount;
                            }
                        } else if ("1".equals(recommendOrFocus)) {
                            if (dataJSONObject != null) {
                                dynamicListGZ = DYNAMICLIST.fromJson(dataJSONObject);
                                if (dynamicListGZ.dynamicList != null
                                        && dynamicListGZ.dynamicList.size() > 0) {
                                    for (int i = 0; i < dynamicListGZ.dynamicList.size(); i++) {
                                        travelDynamicListGZ.add(dynamicListGZ.dynamicList.get(i));
                                    }
                                }
                                totalResult_GZ = dynamicListGZ.totalCount;
                            }
                        }
                    } else {
                        // On a non-"1" code the server message is shown centred. The "" prefix
                        // makes the text "null" rather than failing if res_msg were null.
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
        String currentPage = "";
        if ("0".equals(recommendOrFocus)) {
            // Integer division happens before the string concatenation. For example, 20 loaded
            // items give 20/10+1 = 3, so page 3 is requested. With 25 items the result is also 3
            // because the remainder is dropped.
            currentPage = travelDynamicListTJ.size() / 10 + 1 + "";
        } else if ("1".equals(recommendOrFocus)) {
            currentPage = travelDynamicListGZ.size() / 10 + 1 + "";
        }
        String showCount = "10";
        String userId = shared.getString("userId", "");
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("currentPage", currentPage);
        params.put("showCount", showCount);
        params.put("timeStamp", responsePublic.getTimeStamp());
        params.put("token", responsePublic.getToken());
        cb.url(url).type(JSONObject.class).params(params);
        // The progress dialog cannot be cancelled by touch or the back key. It is handed to
        // aq.progress so it is tied to this request.
        Dialog pd = ShareDialog.dialogProgress(mContext, "正在加载...");
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        aq.progress(pd).ajax(cb);
    }

    /*
     * 发现详情
     */
    public void findDetail(final String travelDynamicId, final String targetUserId) {
        String url = ProtocolConst.FINDDETAIL;
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                FindModel.this.callback(url, jo, status);
                if (jo == null) {
                    return;
                }
                try {
                    responsePublic.res_code = jo.optString("code");
                    responsePublic.res_msg = jo.optString("msg");
                    if (responsePublic.res_code.equals("1")) {
                        System.out.println(jo.toString());
                        // 主体内容
                        finddata = FINDDATA.fromJson(jo.optJSONObject("travelDynamic"));
                        // 是否已关注
                        clickStatusGZ = jo.optString("clickStatus");
                        // 是否已赞
                        clickAdmire = jo.optString("admireStatus");
                        // 评论列表
                        JSONArray subJsonArray = jo.optJSONArray("commentList");
                        // Cleared so that opening a new item replaces the comments of the previous
                        // item instead of appending to them.
                        commentList.clear();
                        if (subJsonArray != null && subJsonArray.length() > 0) {
                            for (int i = 0; i < subJsonArray.length(); i++) {
                                // getJSONObject throws JSONException if an element is not an
                                // object. The catch below then leaves commentList partly filled
                                // and skips OnMessageResponse.
                                JSONObject subJsonObject = subJsonArray.getJSONObject(i);
                                COMMENT subItem = COMMENT.fromJson(subJsonObject);
                                commentList.add(subItem);
                            }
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
        String currentPage = "1";
        String showCount = "10";
        String userId = shared.getString("userId", "");
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("targetUserId", targetUserId);
        params.put("travelDynamicId", travelDynamicId);
        params.put("currentPage", currentPage);
        params.put("showCount", showCount);
        params.put("timeStamp", responsePublic.getTimeStamp());
        params.put("token", responsePublic.getToken());
        cb.url(url).type(JSONObject.class).params(params);
        Dialog pd = ShareDialog.dialogProgress(mContext, "正在加载...");
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        aq.progress(pd).ajax(cb);
    }

    /*
     * 发现详情评论列表加载更多
     */
    public void findDetailCommentList(final String travelDynamicId) {
        String url = ProtocolConst.FINDDETAIL;
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                FindModel.this.callback(url, jo, status);
                if (jo == null) {
                    return;
                }
                try {
                    responsePublic.res_code = jo.optString("code");
                    responsePublic.res_msg = jo.optString("msg");
                    if (responsePublic.res_code.equals("1")) {
                        // 评论列表
                        JSONArray subJsonArray = jo.optJSONArray("commentList");
                        if (subJsonArray != null && subJsonArray.length() > 0) {
                            for (int i = 0; i < subJsonArray.length(); i++) {
                                JSONObject subJsonObject = subJsonArray.getJSONObject(i);
                                COMMENT subItem = COMMENT.fromJson(subJsonObject);
                                commentList.add(subItem);
                            }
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
        // Example: after findDetail loaded 10 comments, 10/10+1 gives page 2. An empty list
        // requests page 1.
        String currentPage = commentList.size() / 10 + 1 + "";
        String showCount = "10";
        String userId = shared.getString("userId", "");
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("travelDynamicId", travelDynamicId);
        params.put("currentPage", currentPage);
        params.put("showCount", showCount);
        params.put("timeStamp", responsePublic.getTimeStamp());
        params.put("token", responsePublic.getToken());
        cb.url(url).type(JSONObject.class).params(params);
        Dialog pd = ShareDialog.dialogProgress(mContext, "正在加载...");
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        aq.progress(pd).ajax(cb);
    }

    /*
     * 用户留言
     */
    public void userComment(final String commentContent, String travelDynamicId) {
        String url = ProtocolConst.COMMENT;
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                FindModel.this.callback(url, jo, status);
                if (jo == null) {
                    return;
                }
                try {
                    responsePublic.res_code = jo.optString("code");
                    responsePublic.res_msg = jo.optString("msg");
                    if (responsePublic.res_code.equals("1")) {
                        // The new comment is not added to commentList here. A listener has to
                        // reload the comments to show it.
                        commentStatus = jo.optString("commentStatus");
                    } else {
                        ToastView toast = new ToastView(mContext, responsePublic.res_msg);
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
        params.put("commentContent", commentContent);
        params.put("userId", userId);
        params.put("travelDynamicId", travelDynamicId);
        params.put("timeStamp", responsePublic.timeStamp);
        // These lines read the timeStamp and token fields directly, where the other requests call
        // getTimeStamp() and getToken().
        params.put("token", responsePublic.token);
        cb.url(url).type(JSONObject.class).params(params);
        aq.ajax(cb);
    }
}
