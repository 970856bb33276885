/*
 * Shows the user's life photos in a paged list and lets them pick new images to upload or mark
 * existing ones for deletion, all through LifePhotoModel. init resets the shared edit state, shows
 * any cached photos and then asks the model for the list. Each successful response in
 * OnMessageResponse either rebinds the adapter or, after an upload or delete, asks for the list
 * again so the count and upload limit follow the server. isEdit and LifePhotoAdapter.photos are
 * static, so they outlive a visit and are cleared on entry. Leaving the screen by either back
 * route returns the model's photoCount with result code 2.
 */
package com.example.qwanapp.activity.edit;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.qwanapp.R;
import com.example.qwanapp.adapter.LifePhotoAdapter;
import com.example.qwanapp.model.LifePhotoModel;
import com.example.qwanapp.pb.BitmapUtil;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.VerifyUtil;
import com.example.qwanapp.photo.Picker;
import com.example.qwanapp.photo.engine.GlideEngine;
import com.example.qwanapp.photo.utils.PicturePickerUtils;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//生活照
public class LifePhotoActivity extends BaseActivity implements View.OnClickListener, BusinessResponse, XListView.IXListViewListener {

    private ImageView top_view_back;
    private TextView top_view_title, top_view_true;

    private XListView xlistView;
    private TextView lifephone_hint;
    private TextView lifephone_upload;
    private static final int REQUEST_CODE = 100;

    private LifePhotoAdapter adapter;
    /**
     * True while in delete mode, when the top button reads 删除 and the upload button is hidden.
     */
    public static boolean isEdit = false;


    /**
     * String forms of the URIs from the last picker result, rebuilt on every pick.
     */
    private ArrayList<String> selectedPicture = new ArrayList<>();
    public static final int REQUEST_CODE_CHOOSE = 1;

    /**
     * URIs from the last picker result, handed back to Picker.resume when the picker reopens and
     * cleared after a successful upload; it stays null until the first pick result arrives.
     */
    private List<Uri> mSelected;
    private LifePhotoModel model;
    /**
     * Compressed image files for the current upload batch, rebuilt on every pick result.
     */
    private ArrayList<File> files = new ArrayList<>();

    /**
     * The most images one pick may return; setAdapter recomputes it from photoCount so the total
     * stays within 100.
     */
    private int canUploadNumber = 9;
    /**
     * Read from the "see" extra; it only decides whether the hint text is shown.
     */
    private boolean see = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lifephoto);
        init();
    }


    private void init() {
        isEdit = false;
        // Clears photo ids marked on an earlier visit, so they cannot be sent in this screen's
        // delete request.
        LifePhotoAdapter.photos.clear();
        see = getIntent().getBooleanExtra("see",false);
        top_view_title = (TextView) findViewById(R.id.top_view_title);
        top_view_title.setText("生活照");
        top_view_back = (ImageView) findViewById(R.id.top_view_back);
        top_view_back.setOnClickListener(this);
        top_view_true = (TextView) findViewById(R.id.top_view_true);
        top_view_true.setVisibility(View.VISIBLE);
        top_view_true.setOnClickListener(this);
        top_view_true.setText("编辑");
        lifephone_hint = (TextView) findViewById(R.id.lifephone_hint);
        lifephone_upload = (TextView) findViewById(R.id.lifephone_upload);
        lifephone_upload.setOnClickListener(this);
        xlistView = (XListView) findViewById(R.id.lifephone_listview);
        //加载更多
        xlistView.setPullLoadEnable(true, false);
        xlistView.setPullRefreshEnable(false);
        xlistView.setRefreshTime();
        xlistView.setXListViewListener(this, 1);
        // The list starts without an adapter; setAdapter creates one once there is data.
        xlistView.setAdapter(null);
        if(see){
            lifephone_hint.setVisibility(View.VISIBLE);
        }else{
            lifephone_hint.setVisibility(View.GONE);
        }
        model = new LifePhotoModel(this);
        model.addResponseListener(this);
        // Cached photos are shown at once, and the request on the next line refreshes them.
        if (model.photoList.size() > 0) {
            setAdapter();
        }
        model.photoList();

    }

    //设置adapter
    private void setAdapter() {
       // Each pick allows 9 images until fewer than 9 slots remain under the 100 cap: photoCount
       // "40" gives 9, "95" gives 100-95 = 5, and "100" gives 0, which onClick rejects.
       // Integer.valueOf throws if photoCount is not numeric.
       if(Integer.valueOf(model.photoCount)<92){
           canUploadNumber = 9;
       }else if(Integer.valueOf(model.photoCount)>=92){
           canUploadNumber = 100 - Integer.valueOf(model.photoCount);
       }
        // The adapter is built once; later calls only swap in the model's list and redraw.
        if (adapter == null) {
            adapter = new LifePhotoAdapter(LifePhotoActivity.this, model.photoList);
            xlistView.setAdapter(adapter);
        } else {
            adapter.photolists = model.photoList;
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        // Both list indicators stop on every response, including failures.
        xlistView.stopRefresh();
        xlistView.stopLoadMore();
        // Only res_code "1" is handled; a failed request leaves the list as it was.
        if (model.responsePublic.res_code.equals("1")) {
            if (url.endsWith(ProtocolConst.GETPHOTO)) {
                xlistView.setRefreshTime();
                setAdapter();
            }

            if (url.endsWith(ProtocolConst.UPLOADPHOTO)) {
                // Dropping the uploaded batch means the next picker opens empty, and reloading the
                // list updates photoCount and canUploadNumber.
                mSelected.clear();
                model.photoList();
            }


            if (url.endsWith(ProtocolConst.DELETEPHOTO)) {
                model.photoList();
            }
        }
    }

    //按键响应
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key does the same as the top back button: it returns photoCount with result
        // code 2 and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("photoCount",model.photoCount);
            setResult(2,intent);
            finish();
            overridePendingTransition(R.anim.push_left_in,
                    R.anim.push_left_out);
                    return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_view_back:
                Intent intent = new Intent();
                intent.putExtra("photoCount",model.photoCount);
                setResult(2,intent);
                finish();
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
                break;
            case R.id.lifephone_upload:
                // Zero or less means 100 photos are already stored.
                if(canUploadNumber<=0){
                    ToastView toast = new ToastView(this, "可上传图片数最多100张");
                    toast.setGravity(Gravity.CENTER_HORIZONTAL
                            | Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                    return;
                }
                initPermissions();
                break;
            //编辑
            case R.id.top_view_true:
                // A second tap in edit mode joins the marked ids with commas, for example a, b, c
                // becomes "a,b,c", and sends one delete request. The marks are cleared at once,
                // and the list reloads when the DELETEPHOTO response arrives.
                if (isEdit) {
                    if (adapter.photos.size() > 0) {
                        String deleteString = "";
                        for (int i = 0; i < adapter.photos.size(); i++) {
                            if (i == 0) {
                                deleteString += adapter.photos.get(i);
                            } else {
                                deleteString += "," + adapter.photos.get(i);
                            }
                        }
                        model.photoDelete(deleteString);
                        adapter.photos.clear();
                    }
                    //编辑状态
                    top_view_true.setText("编辑");
                    lifephone_upload.setVisibility(View.VISIBLE);
                    isEdit = false;
                    // The adapter can still be null if edit mode is toggled before the first list
                    // response.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    //非编辑状态
                    top_view_true.setText("删除");
                    lifephone_upload.setVisibility(View.GONE);
                    isEdit = true;
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    @Override
    public void onRefresh(int id) {

    }

    //加载更多
    @Override
    public void onLoadMore(int id) {
        // More pages load only outside edit mode and while fewer photos are loaded than
        // albumCount, for example 20 loaded of "30". An empty albumCount stops paging, and a
        // non-numeric one makes parseInt throw.
        if (!isEdit && !"".equals(model.albumCount) && model.photoList.size() < Integer.parseInt(model.albumCount)) {
            model.photoListMore();
        } else {
            xlistView.stopLoadMore();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result from the picker started with REQUEST_CODE_CHOOSE is handled.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CHOOSE) {
            mSelected = PicturePickerUtils.obtainResult(data);
            selectedPicture.clear();
            for (Uri u : mSelected) {
                selectedPicture.add(u.toString());
            }
            files.clear();
            for(int i=0;i<selectedPicture.size();i++){
                // A URI that cannot be resolved to a file path is skipped, so files can hold fewer
                // entries than were picked. Each resolved image is replaced by the path that
                // BitmapUtil.compressImage returns.
                String rPath = getRealPathFromUri(this,Uri.parse(selectedPicture.get(i)));
                if (rPath != null) {
                    File ifile = new File(BitmapUtil.compressImage(rPath));
                    files.add(ifile);
                }
            }
            // The upload request is sent even when no path could be resolved and files is empty.
            model.photoUpload(files);
        }
    }

    /**
     * Delegates to VerifyUtil.getRealFilePath; the caller treats a null result as an unusable URI.
     */
    public static String getRealPathFromUri(Context context, Uri contentUri) {
        return VerifyUtil.getRealFilePath(context, contentUri);
    }

    /**
     * Without storage permission, the method either shows a toast pointing to the settings, when a
     * rationale should be shown, or requests the permission with REQUEST_CODE. The picker opens on
     * a tap only when the permission is already granted.
     */
    private void initPermissions() {
        int permissionCheck0 = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck0 != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(this, "请在 设置-应用管理 中开启此应用的储存授权。", Toast.LENGTH_SHORT).show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, REQUEST_CODE);
            }
        } else {
            // The picker allows at most canUploadNumber images, has the camera off, uses Glide for
            // thumbnails, starts from mSelected and reports back to onActivityResult with
            // REQUEST_CODE_CHOOSE.
            Picker.from(this)
                    .count(canUploadNumber)
                    .enableCamera(false)
                    .setEngine(new GlideEngine())
                    .resume(mSelected)
                    .forResult(REQUEST_CODE_CHOOSE);


        }
    }
}
