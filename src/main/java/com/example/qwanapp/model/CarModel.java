/*
 * Sends car-related requests and keeps their parsed results in public fields for the screen that
 * owns this model. Each request method reads the stored userId, builds a parameter map that
 * includes a timeStamp and token from responsePublic, and hands a BeeCallback to aq. Each callback
 * passes the raw result to the base class first. It then records code and msg in the shared
 * responsePublic, fills a result list when code is "1" or shows msg in a centered toast otherwise,
 * and finally calls OnMessageResponse. Because all three callbacks write the same responsePublic,
 * its code and msg always reflect whichever response arrived last.
 */
package com.example.qwanapp.model;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;

import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.ShareDialog;
import com.example.qwanapp.protocol.CARIMAGE;
import com.example.qwanapp.protocol.CARLEVEL;
import com.example.qwanapp.protocol.PUBLIC;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.model.BaseModel;
import com.braneza.BeeFramework.model.BeeCallback;
import com.braneza.BeeFramework.view.ToastView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarModel extends BaseModel {

    /**
     * Every response callback here overwrites this object, and every request also reads its
     * timeStamp and token from it, so read it right after the response you care about.
     */
    public PUBLIC responsePublic = new PUBLIC();

    /**
     * Filled by uploadLicense. Each successful call replaces the list, so entries 0 and 1 are the
     * images of the latest upload.
     */
    public ArrayList<CARIMAGE> carimages = new ArrayList<CARIMAGE>();
    /**
     * Filled by getCarLevel, which appends parsed entries after whatever the list already holds
     * because it never clears it.
     */
    public ArrayList<CARLEVEL> carlevels = new ArrayList<CARLEVEL>();

    /**
     * Only read in this class: each request takes userId from it, falling back to an empty string
     * when none has been stored.
     */
    private SharedPreferences shared;

    public CarModel(Context context) {
        super(context);

        shared = context.getSharedPreferences("oauth_token", Context.MODE_PRIVATE);
    }

    /**
     * Uploads the front and back license image files for the given car; on a "1" code the
     * response's data array replaces the contents of carimages.
     */
    public void uploadLicense(String carId, File carLicenseFront, File carLicenseBack) {

        String url = ProtocolConst.UPLOADLICENSE;

        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {

                // Base-class handling runs before the null check, so it also sees failed requests;
                // a null body stops here, leaving every field and listener untouched.
                CarModel.this.callback(url, jo, status);
                if (jo == null) {
                    return;
                }

                try{

                    responsePublic.res_code = jo.optString("code");
                    responsePublic.res_msg	= jo.optString("msg");

                    // Only the exact string "1" counts as success; optString gives an empty string
                    // for a missing code, which falls into the toast branch.
                    if ( responsePublic.res_code.equals("1")){

                        JSONArray serviceJsonArray = jo.optJSONArray("data");

                        // Clearing happens only inside the success branch, so a failed upload
                        // keeps the previous images, while a success with no data array leaves the
                        // list empty.
                        carimages.clear();
                        if(serviceJsonArray != null && serviceJsonArray.length() > 0){
                            for (int i = 0; i < serviceJsonArray.length(); i++) {
                                // getJSONObject throws when an element is not an object: with
                                // three elements where the second is a plain string, carimages
                                // ends with one entry and the catch skips OnMessageResponse.
                                JSONObject serviceJsonObject = serviceJsonArray.getJSONObject(i);
                                CARIMAGE service = CARIMAGE.fromJson(serviceJsonObject);
                                carimages.add(service);
                            }
                        }

                    } else {
                        ToastView toast = new ToastView(mContext, "" + responsePublic.res_msg);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }

                    // Listeners are notified for failure codes as well as success, but not when
                    // parsing throws.
                    OnMessageResponse(url, jo, status);

                }catch(JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        String userId = shared.getString("userId","");

        // Object values are needed because the two license entries are File objects rather than
        // strings.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("carId", carId);
        params.put("carLicenseFront", carLicenseFront);
        params.put("carLicenseBack", carLicenseBack);
        params.put("userId", userId);

        params.put("timeStamp", responsePublic.getTimeStamp());
        params.put("token", responsePublic.getToken());

        cb.url(url).type(JSONObject.class).params(params);

        // The dialog is tied to the request through aq.progress and made non-cancelable, so
        // neither an outside touch nor back press can dismiss it while the upload runs.
        Dialog pd = ShareDialog.dialogProgress(mContext,"正在加载...");
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        aq.progress(pd).ajax(cb);

    }

    /**
     * Submits a car's details with new photo files. Here the license front and back are strings
     * rather than files, and deleteUrls travels as one string. A success only shows a confirmation
     * toast; nothing is parsed into fields.
     */
    public void addCar(String carId, String carLicenseFront, String carLicenseBack, ArrayList<File> carPhotos, File carCheckPhoto, String plateNumber, String carOwner, String carModel, String carLevel, String carLoad, String luggageSpace, String deleteUrls) {

        String url = ProtocolConst.ADDCAR;

        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {

                CarModel.this.callback(url, jo, status);
                if (jo == null) {
                    return;
                }

                try{

                    responsePublic.res_code = jo.optString("code");
                    responsePublic.res_msg	= jo.optString("msg");

                    if ( responsePublic.res_code.equals("1")){

                        ToastView toast = new ToastView(mContext, "上传成功");
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();

                    } else {
                        ToastView toast = new ToastView(mContext, "" + responsePublic.res_msg);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }

                    OnMessageResponse(url, jo, status);

                }catch(JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        String userId = shared.getString("userId","");

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("carId", carId);
        params.put("carLicenseFront", carLicenseFront);
        params.put("carLicenseBack", carLicenseBack);
        // carPhotos is a list of File objects and carCheckPhoto a single File, mixed with plain
        // strings in the same map.
        params.put("carPhotos", carPhotos);
        params.put("carCheckPhoto", carCheckPhoto);
        params.put("plateNumber", plateNumber);
        params.put("carOwner", carOwner);
        params.put("carModel", carModel);
        params.put("carLevel", carLevel);
        params.put("carLoad", carLoad);
        params.put("luggageSpace", luggageSpace);
        params.put("deleteUrls", deleteUrls);
        params.put("userId", userId);

        params.put("timeStamp", responsePublic.getTimeStamp());
        params.put("token", responsePublic.getToken());

        cb.url(url).type(JSONObject.class).params(params);

        Dialog pd = ShareDialog.dialogProgress(mContext,"正在加载...");
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        aq.progress(pd).ajax(cb);

    }

    /**
     * Fetches the car level list; no progress dialog is attached, so the screen stays usable while
     * the request runs.
     */
    public void getCarLevel (){

        String url = ProtocolConst.CARLEVEL;

        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {

                CarModel.this.callback(url, jo, status);
                if (jo == null) {
                    return;
                }

                try{

                    responsePublic.res_code = jo.optString("code");
                    responsePublic.res_msg	= jo.optString("msg");

                    if ( responsePublic.res_code.equals("1")){

                        JSONArray serviceJsonArray = jo.optJSONArray("data");

                        // A missing or empty data array adds nothing, yet the code still reaches
                        // OnMessageResponse as a success.
                        if(serviceJsonArray != null && serviceJsonArray.length() > 0){
                            for (int i = 0; i < serviceJsonArray.length(); i++) {
                                JSONObject serviceJsonObject = serviceJsonArray.getJSONObject(i);
                                CARLEVEL service = CARLEVEL.fromJson(serviceJsonObject);
                                carlevels.add(service);
                            }
                        }

                    } else {
                        ToastView toast = new ToastView(mContext, "" + responsePublic.res_msg);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }

                    OnMessageResponse(url, jo, status);

                }catch(JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        String userId = shared.getString("userId","");

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);

        params.put("timeStamp", responsePublic.getTimeStamp());
        params.put("token", responsePublic.getToken());

        cb.url(url).type(JSONObject.class).params(params);

        aq.ajax(cb);

    }

}
