/*
 * Loads the signed-in account's profile, either from the server or from a local cache file, into
 * public fields that screens read after a response. getUserData posts the stored id under the key
 * chosen by type, and on code "1" writes the raw JSON through fileSave to mineUserData.dat or
 * mineLocalData.dat, parses it, copies profile fields into shared preferences and pushes the
 * nickname to the chat client. readMineUserDataCache and readMineLocalDataCache read those same
 * files back and hand the single line to the matching parser, so a screen can show cached data
 * before the request returns. Both server and cache paths overwrite the same user, typeCount and
 * card-list fields.
 */
package com.example.qwanapp.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;

import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.protocol.PUBLIC;
import com.example.qwanapp.protocol.USER;
import com.external.androidquery.callback.AjaxStatus;
import com.hyphenate.chat.EMClient;
import com.braneza.BeeFramework.model.BaseModel;
import com.braneza.BeeFramework.model.BeeCallback;
import com.braneza.BeeFramework.view.ToastView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineModel extends BaseModel
{
    /**
     * Holds the code and msg of the most recent response or cache parse, and supplies the
     * timeStamp and token sent with each request.
     */
    public PUBLIC responsePublic = new PUBLIC();
    /**
     * Set by each fileSave call and closed there after one write.
     */
    private PrintStream ps = null;
    /**
     * Replaced, not merged, on every successful parse, whether the data came from the server or
     * from a cache file.
     */
    public USER user = new USER();
    public String typeCount = "";
    /**
     * The three card lists are filled only from local-type data; each parse clears them first, so
     * a missing array leaves a list empty rather than stale.
     */
    public ArrayList<String> guideCardList = new ArrayList<String>();
    public ArrayList<String> drivingCardList = new ArrayList<String>();
    public ArrayList<String> otherCardList = new ArrayList<String>();
    Context context;
    /**
     * The "oauth_token" preferences: read for userId, and written with profile fields after a
     * successful getUserData.
     */
    private SharedPreferences shared;
    private SharedPreferences.Editor editor;
    /**
     * Preferences file named after the user id, opened again on each successful getUserData.
     */
    private SharedPreferences shared1;
    private SharedPreferences.Editor editor1;
    String pkName;
    /**
     * Base directory for the cache files, which live under rootpath/packageName/.
     */
    public String rootpath;

    public MineModel(Context context)
    {
        super(context);
        this.context = context;
        shared = context.getSharedPreferences("oauth_token", Context.MODE_PRIVATE);
        editor = shared.edit();
        // The package name forms the middle path segment, matching the directory that fileSave
        // creates.
        pkName = mContext.getPackageName();
        rootpath = ProtocolConst.FILEPATH;
    }

    public void readMineUserDataCache(){
        // Same path fileSave uses for the name "mineUserData", so this reads what the last
        // successful userId-type request stored.
        String path = rootpath+"/"+pkName+"/mineUserData.dat";
        File file = new File(path);
        String result = "";
        if(file.exists()){
            try
            {
                FileInputStream is = new FileInputStream(file);
                InputStreamReader input = new InputStreamReader(is, "UTF-8");
                BufferedReader bf = new BufferedReader(input);
                // Only the first line is read; fileSave writes JSONObject.toString(), which has no
                // line breaks, so one line holds the whole response. An empty file yields null,
                // which the parser ignores.
                result = bf.readLine();
                mineUserDataCache(result);
                bf.close();
                input.close();
                is.close();
            } catch (FileNotFoundException e)
            {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses a cached userId-type response. When code is not "1" the previous user is kept;
     * malformed JSON is caught and logged, leaving the fields as they were.
     */
    public void mineUserDataCache(String result){
        if(result!=null) {
            try {
                JSONObject jo = new JSONObject(result);
                responsePublic.res_code = jo.optString("code");
                if (responsePublic.res_code.equals("1")) {
                    user = USER.fromJson(jo.optJSONObject("user"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void readMineLocalDataCache(){
        // Pairs with fileSave(..., "mineLocalData") in the localId branch of getUserData.
        String path = rootpath+"/"+pkName+"/mineLocalData.dat";
        File file = new File(path);
        String result = "";
        if(file.exists()){
            try
            {
                FileInputStream is = new FileInputStream(file);
                InputStreamReader input = new InputStreamReader(is, "UTF-8");
                BufferedReader bf = new BufferedReader(input);
                result = bf.readLine();
                mineLocalDataCache(result);
                bf.close();
                input.close();
                is.close();
            } catch (FileNotFoundException e)
            {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Mirrors the localId branch of getUserData, so a cached response and a live one leave the
     * same field state; the two must change together if the response format changes.
     */
    public void mineLocalDataCache(String result){
        if(result!=null) {
            try {
                JSONObject jo = new JSONObject(result);
                responsePublic.res_code = jo.optString("code");
                if (responsePublic.res_code.equals("1")) {
                    // For this type the profile sits under "local", not "user".
                    user = USER.fromJson(jo.optJSONObject("local"));
                    typeCount = jo.optString("typeCount");
                    JSONArray subItemArray2 = jo.optJSONArray("guideCardList");
                    guideCardList.clear();
                    // A null or empty array skips the loop, and the list has already been cleared.
                    if (subItemArray2 != null && subItemArray2.length() > 0) {
                        for (int i = 0; i < subItemArray2.length(); i++) {
                            String subItem = subItemArray2.optString(i);
                            guideCardList.add(subItem);
                        }
                    }
                    JSONArray subItemArray3 = jo.optJSONArray("drivingCardList");
                    drivingCardList.clear();
                    if (subItemArray3 != null && subItemArray3.length() > 0) {
                        for (int i = 0; i < subItemArray3.length(); i++) {
                            String subItem = subItemArray3.optString(i);
                            drivingCardList.add(subItem);
                        }
                    }
                    JSONArray subItemArray4 = jo.optJSONArray("otherCardList");
                    otherCardList.clear();
                    if (subItemArray4 != null && subItemArray4.length() > 0) {
                        for (int i = 0; i < subItemArray4.length(); i++) {
                            String subItem = subItemArray4.optString(i);
                            otherCardList.add(subItem);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 文件存储
    public void fileSave(String result,String name) {
        // mkdirs creates rootpath and the package folder together if either is missing, so the
        // first save works when no cache exists yet.
        String path = rootpath+"/"+pkName;
        File filePath = new File(path);
        if (!filePath.exists()) {
            filePath.mkdirs();
        }
        // For example, name "mineLocalData" gives rootpath/pkg/mineLocalData.dat. FileOutputStream
        // truncates the file, so each save replaces the previous cache.
        File file = new File(filePath+"/"+name+".dat");
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(file);
            ps = new PrintStream(fos);
            ps.print(result);
            ps.close();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * userId:供求者标示
     * localId:供应商标示
     * */
    public void getUserData(final String type) {
        // type selects both the request key and the response shape. "userId" sends the stored id
        // as userId and reads "user"; "localId" sends the same id as localId and reads "local"
        // plus the card data. Any other type sends neither key, and on success neither branch
        // parses, yet the preference writes below still run with the current user.
        final String userId = shared.getString("userId", "");
        String url = ProtocolConst.USERDATA;
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                // BaseModel's own callback runs before the null check, so it also sees failed
                // requests.
                MineModel.this.callback(url, jo, status);
                // A null body returns here without a toast and without OnMessageResponse.
                if (jo == null) {
                    return;
                }
                try {
                    responsePublic.res_code = jo.optString("code");
                    responsePublic.res_msg = jo.optString("msg");
                    if (responsePublic.res_code.equals("1")) {
                        if ("userId".equals(type))
                        {
                            // The raw response is cached before parsing so that
                            // readMineUserDataCache can replay it later.
                            fileSave(jo.toString(), "mineUserData");
                            user = USER.fromJson(jo.optJSONObject("user"));
                        } else if ("localId".equals(type))
                        {
                            fileSave(jo.toString(), "mineLocalData");
                            user = USER.fromJson(jo.optJSONObject("local"));
                            typeCount = jo.optString("typeCount");
                            JSONArray subItemArray2 = jo.optJSONArray("guideCardList");
                            guideCardList.clear();
                            if (subItemArray2 != null && subItemArray2.length() > 0) {
                                for (int i = 0; i < subItemArray2.length(); i++) {
                                    String subItem = subItemArray2.optString(i);
                                    guideCardList.add(subItem);
                                }
                            }
                            JSONArray subItemArray3 = jo.optJSONArray("drivingCardList");
                            drivingCardList.clear();
                            if (subItemArray3 != null && subItemArray3.length() > 0) {
                                for (int i = 0; i < subItemArray3.length(); i++) {
                                    String subItem = subItemArray3.optString(i);
                                    drivingCardList.add(subItem);
                                }
                            }
                            JSONArray subItemArray4 = jo.optJSONArray("otherCardList");
                            otherCardList.clear();
                            if (subItemArray4 != null && subItemArray4.length() > 0) {
                                for (int i = 0; i < subItemArray4.length(); i++) {
                                    String subItem = subItemArray4.optString(i);
                                    otherCardList.add(subItem);
                                }
                            }
                        }
                        // Runs for both types after parsing; commit writes synchronously.
                        editor.putString("userType", user.userType);
                        editor.putString("icon", user.icon);
                        editor.putString("nickname", user.nickname);
                        editor.putString("serviceCity",user.serviceCity);
                        editor.putString("serviceCityDesc", user.serviceCityDesc);
                        editor.commit();

                        // A second store, keyed by the user id, keeps the avatar under headimgurl
                        // and the nickname for that account.
                        shared1 = context.getSharedPreferences(userId, Context.MODE_PRIVATE);
                        editor1 = shared1.edit();
                        editor1.putString("headimgurl", user.icon);
                        editor1.putString("nickname", user.nickname);
                        editor1.commit();

                        // The nickname update runs on its own thread so the callback does not wait
                        // on the chat client call.
                        new Thread() {
                            @Override
                            public void run() {
                                EMClient.getInstance().updateCurrentUserNick(user.nickname);
                            }
                        }.start();

                    } else {
                        ToastView toast = new ToastView(mContext, "" + responsePublic.res_msg);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    // Listeners are notified after a server error as well as after success; only a
                    // null body or a JSONException skips this.
                    OnMessageResponse(url, jo, status);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        Map<String, String> params = new HashMap<String, String>();
        if ("userId".equals(type)){
            params.put("userId", userId);
        }else if ("localId".equals(type)) {
            params.put("localId", userId);
        }
        // timeStamp and token come from the PUBLIC instance held in responsePublic.
        params.put("timeStamp", responsePublic.getTimeStamp());
        params.put("token", responsePublic.getToken());

        cb.url(url).type(JSONObject.class).params(params);
        aq.ajax(cb);
    }
}
