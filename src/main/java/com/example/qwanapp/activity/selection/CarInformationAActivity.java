/*
 * Collects the front and back photos of a vehicle licence, each taken with the camera or chosen
 * from the gallery, uploads both through CarModel and, when the server accepts them, opens
 * CarInformationBActivity. A tap on either image area stores the side in station and shows a
 * bottom dialog. After the permission checks, a camera or picker activity is started with a
 * request code that names the side. onActivityResult then stores the returned Uri in takeUri1 or
 * takeUri2 and shows it as a preview. When permission first has to be asked for,
 * onRequestPermissionsResult restarts the picker from station. In "edit" mode the CARDETAIL extra
 * supplies the preview images and its id, and it is passed on after the upload.
 */
package com.example.qwanapp.activity.selection;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.qwanapp.R;
import com.example.qwanapp.model.CarModel;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.VerifyUtil;
import com.example.qwanapp.protocol.CARDETAIL;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;
import com.braneza.BeeFramework.view.WebImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CarInformationAActivity extends BaseActivity implements View.OnClickListener, BusinessResponse, ActivityCompat.OnRequestPermissionsResultCallback {

    private TextView top_view_title;
    private TextView camera_next;
    private ImageView top_view_back;

    private FrameLayout camera_img1_layout;
    private WebImageView camera_img1;
    private FrameLayout camera_img2_layout;
    private WebImageView camera_img2;

    private int station = 0;// 1代表点击左边layout,2代表点击右边layout

    private String from;
    /**
     * Replaced in init by the "service" intent extra; every later read of it is inside an "edit"
     * branch.
     */
    private CARDETAIL service = new CARDETAIL();

    private CarModel model;

    /**
     * Permission request codes: REQUEST_CODE1 marks a camera request and REQUEST_CODE2 a storage
     * request, so onRequestPermissionsResult knows which picker to restart.
     */
    private static final int REQUEST_CODE1 = 100;
    private static final int REQUEST_CODE2 = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_carinformationa);
        init();

    }

    private void init() {
        from=getIntent().getStringExtra("from");
        service = (CARDETAIL) getIntent().getSerializableExtra("service");//从CarInformationActivity传过来的信息
        top_view_title = (TextView) findViewById(R.id.top_view_title);
        top_view_title.setText("车辆信息");

        top_view_back = (ImageView) findViewById(R.id.top_view_back);
        top_view_back.setOnClickListener(this);

        camera_img1_layout = (FrameLayout) findViewById(R.id.camera_img1_layout);
        camera_img1 = (WebImageView) findViewById(R.id.camera_img1);

        camera_img1_layout.setOnClickListener(this);

        camera_img2_layout = (FrameLayout) findViewById(R.id.camera_img2_layout);
        camera_img2 = (WebImageView) findViewById(R.id.camera_img2);

        camera_img2_layout.setOnClickListener(this);

        // Edit mode previews the images already stored on the server; takeUri1 and takeUri2 stay
        // null until the user picks a new photo for that side.
        if ("edit".equals(from)){//再次上传
            Glide.with(this).load(service.carLicenseFront)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image)
                    .into(camera_img1);
            Glide.with(this).load(service.carLicenseBack)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image)
                    .into(camera_img2);
        }
        camera_next = (TextView) findViewById(R.id.camera_next);
        camera_next.setOnClickListener(this);

        // Upload replies reach OnMessageResponse through this listener registration.
        model = new CarModel(this);
        model.addResponseListener(this);
    }


    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_view_back:
                finish();
                this.overridePendingTransition(R.anim.change_in, R.anim.change_out);
                break;

            case R.id.camera_img1_layout:
                // The side is kept here because a permission request answers later in
                // onRequestPermissionsResult, which has no access to the take and request codes
                // passed on below.
                station = 1;
                uploadingDialog(TAKE_PICTURE1, REQUEST_CODE_LOCAL1);
                break;

            case R.id.camera_img2_layout:
                station = 2;
                uploadingDialog(TAKE_PICTURE2, REQUEST_CODE_LOCAL2);
                break;

            case R.id.camera_next: {
                if ("edit".equals(from)){
                    // Edit mode sends the record's id and does not require both new photos; a new
                    // record sends an empty id and is only uploaded once both Uris are set.
                    model.uploadLicense(service.id, VerifyUtil.uri2File(this,takeUri1), VerifyUtil.uri2File(this,takeUri2));

                }else {
                    if (takeUri1 != null && takeUri2 != null) {
                        model.uploadLicense("", VerifyUtil.uri2File(this,takeUri1), VerifyUtil.uri2File(this,takeUri2));
                    } else {
                        ToastView toast = new ToastView(CarInformationAActivity.this, "请拍摄行驶证照片");
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            }
            break;

            default:
                break;
        }
    }

    //选择提示框
    AlertDialog upDialog;
    /**
     * These four request codes must differ from each other, because onActivityResult uses them
     * alone to choose the image (left or right) and the source of the Uri (imageUri for camera,
     * data.getData() for gallery).
     */
    protected static final int REQUEST_CODE_LOCAL1 = 3;
    protected static final int REQUEST_CODE_LOCAL2 = 4;

    private static final int TAKE_PICTURE1 = 520;
    private static final int TAKE_PICTURE2 = 620;
    /**
     * The dialog is shown before its window is changed, then stretched to full width at the bottom
     * with a custom view; take and request are only passed through to initPermissions. Touches
     * outside it do not close it, so its three buttons are the intended ways out.
     */
    public void uploadingDialog(final int take, final int request){
        upDialog = new AlertDialog.Builder(this).create();
        upDialog.show();
        Window window = upDialog.getWindow();
        //非常重要：设置对话框窗口关键代码，解决不能填满屏问题
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; //设置宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; //设置高度
        lp.alpha = 1.0f; //设置本身透明度
        lp.dimAmount = 0.8f; //设置黑暗度
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_uploading, null);
        window.setContentView(view);
        TextView photoalbum = (TextView) view.findViewById(R.id.uploading_photoalbum);
        TextView photograph = (TextView) view.findViewById(R.id.uploading_photograph);
        TextView cancel = (TextView) view.findViewById(R.id.uploading_cancel);

        photoalbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upDialog.dismiss();
                initPermissions(false,take,request);
            }
        });

        photograph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upDialog.dismiss();
                initPermissions(true,take,request);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upDialog.dismiss();
            }
        });
        upDialog.setCanceledOnTouchOutside(false);
    }
    /**
     * "boo" set to true means camera and checks CAMERA, plus WRITE_EXTERNAL_STORAGE up to Android 9
     * for the public photo file; false means gallery and checks WRITE_EXTERNAL_STORAGE. When a request has to be made, the picker is started later in
     * onRequestPermissionsResult, using station, rather than using "take" or "request".
     */
    private void initPermissions(boolean boo, int take, int request) { //动态获取相机权限，继承ActivityCompat.OnRequestPermissionsResultCallback
        if (boo) {
            boolean needStorage = Build.VERSION.SDK_INT <= Build.VERSION_CODES.P;
            // 检查是否有相应的权限，没有则请求权限
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED
                    || (needStorage && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED)) {

                // When a rationale is due, only a hint toast appears: no request is made and the
                // camera is not started, so the user must grant access in settings.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    // 如果用户之前拒绝过此权限，再提示一次准备授权的相关权限
                    Toast.makeText(this, "请在 设置-应用管理 中开启此应用的拍照授权。", Toast.LENGTH_SHORT).show();
                } else {
                    // 申请授权(动态申请权限的对话框)
                    ActivityCompat.requestPermissions(this, needStorage
                            ? new String[] { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE }
                            : new String[] { Manifest.permission.CAMERA }, REQUEST_CODE1);
                }
            } else {
                selectPicFromCamera(take);
            }
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(this, "请在 设置-应用管理 中开启此应用的储存授权。", Toast.LENGTH_SHORT).show();
                } else {
                    ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, REQUEST_CODE2);
                }
            } else {
                selectPicFromLocal(request);
            }
        }

    }

    protected File cameraFile = null;
    protected void selectPicFromCamera(int requestcode) {
        // Cleared first so a failed or skipped capture cannot leave an older file's Uri for
        // onActivityResult to use.
        imageUri = null;
        // 用户确认拍照后，相机跳转到onActivityResult()
        if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            Intent openCameraIntent = new Intent();
            openCameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes the photo to this Uri (EXTRA_OUTPUT), which is why
            // onActivityResult reads imageUri instead of the result intent.
            imageUri = getOutputMediaFileUri();

            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(openCameraIntent, requestcode);
        } else {
            // The literal 1 is Toast.LENGTH_LONG.
            Toast.makeText(this, "内存卡不存在!", 1).show();
        }
    }


    /**
     * Shared between selectPicFromCamera and onActivityResult; it holds the target of the latest
     * capture only.
     */
    public Uri imageUri = null;
    @SuppressLint("NewApi")
    protected Uri getOutputMediaFileUri() {
        // 保存到公共的图片目录
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Night");

        // 创建我们自己的目录
        // Create the storage directory if it does not exist
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // 创建一个媒体文件名
        if (!mediaStorageDir.exists()) {
            // On failure null is returned and cameraFile keeps whatever it held before.
            if (!mediaStorageDir.mkdirs()) {
                Log.d("MyCameraApp", "failed to create directory");
                return null;
            }
        }

        cameraFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_"
                + timeStamp + ".jpg");

        // A file: Uri pointing into the public Pictures/Night directory.
        return Uri.fromFile(cameraFile);

    }

    protected void selectPicFromLocal(int requestcode) {
        Intent intent;
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");

        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }

        startActivityForResult(intent, requestcode);
    }

    /**
     * The photos picked in this session, one per side; they are what the next button uploads.
     */
    private Uri takeUri1 = null;
    private Uri takeUri2 = null;
    // 上传照片传回前掉
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results change nothing, so the previous Uri and preview stay.
        if (resultCode == RESULT_OK) {
            if (requestCode == TAKE_PICTURE1){
                // Checked because getOutputMediaFileUri returns null when the directory cannot be
                // made.
                if (imageUri!=null){
                    takeUri1 = imageUri;
                    Glide.with(this).load(takeUri1)
                            .diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image)
                            .into(camera_img1);
                }
            }else if (requestCode == REQUEST_CODE_LOCAL1) {
                // Gallery results carry the picked image in the intent; a null intent or null Uri
                // leaves the preview as it was, but a null getData() still overwrites takeUri1
                // (same below for takeUri2).
                if (data!=null){
                    takeUri1 = data.getData();
                    if (takeUri1!=null){
                        Glide.with(this).load(takeUri1)
                                .diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image)
                                .into(camera_img1);
                    }
                }
            }else if (requestCode == TAKE_PICTURE2){
                if (imageUri!=null){
                    takeUri2 = imageUri;
                    Glide.with(this).load(takeUri2)
                            .diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image)
                            .into(camera_img2);
                }
            }else if (requestCode == REQUEST_CODE_LOCAL2) {
                if (data!=null) {
                    takeUri2 = data.getData();
                    if (takeUri2!=null) {
                        Glide.with(this).load(takeUri2)
                                .diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image)
                                .into(camera_img2);
                    }
                }
            }
        }
    }

    /**
     * 请求权限后回调的方法
     *
     * @param requestCode
     *            是我们自己定义的权限请求码
     * @param permissions
     *            是我们请求的权限名称数组
     * @param grantResults
     *            是我们允许权限申请的结果数组
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE1) {
            // Granted only when there is at least one result and every result is granted; an empty
            // array, as from an interrupted request, counts as denied. With both CAMERA and
            // storage asked for, [GRANTED, DENIED] gives false.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            if (granted) {
                // station 0, no side tapped yet, starts nothing.
                if (station==1){
                    selectPicFromCamera(TAKE_PICTURE1);
                }else if (station == 2){
                    selectPicFromCamera(TAKE_PICTURE2);
                }
            } else {
                Toast.makeText(CarInformationAActivity.this, "未获得授权！", Toast.LENGTH_SHORT).show();
            }
        }
        if (requestCode == REQUEST_CODE2){
            // Only one permission was requested under REQUEST_CODE2, so the first result decides.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (station == 1){
                    selectPicFromLocal(REQUEST_CODE_LOCAL1);
                }else if (station == 2){
                    selectPicFromLocal(REQUEST_CODE_LOCAL2);
                }
            } else {
                Toast.makeText(CarInformationAActivity.this, "未获得授权！",Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only back acts here, closing with the same animation as the back arrow; other
        // keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            this.overridePendingTransition(R.anim.change_in, R.anim.change_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        // Only a successful ("1") reply to the licence upload acts here; any other URL or code is
        // ignored.
        if ((model.responsePublic.res_code.equals("1"))
                && (url.endsWith(ProtocolConst.UPLOADLICENSE))) {
            Intent inth = new Intent(CarInformationAActivity.this,
                    CarInformationBActivity.class);

            // carimages needs at least two entries; each entry's name becomes the extra key and
            // its path the value read by CarInformationBActivity.
            inth.putExtra(model.carimages.get(0).name,model.carimages.get(0).path);
            inth.putExtra(model.carimages.get(1).name,model.carimages.get(1).path);

            // Edit mode passes the record on so the next screen keeps editing it rather than
            // creating a new one.
            if ("edit".equals(from)){
                inth.putExtra("service",service);
                inth.putExtra("from","edit");//判断回传到CarInformationBActivity
            }
            startActivity(inth);
            this.overridePendingTransition(R.anim.change_in, R.anim.change_out);
            // Finished after starting the next screen, so going back from it skips this one.
            finish();
        }
    }

}
