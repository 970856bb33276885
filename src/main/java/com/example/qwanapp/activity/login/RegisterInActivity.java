/*
 * Registration profile screen that collects an avatar, a nickname, a sex and a birthday, then
 * sends them through RegisterModel.registerFinish. The avatar path runs from a bottom dialog,
 * through runtime permission checks, to the camera or the gallery, and then to the system crop
 * activity. The cropped file becomes cameraFile and is previewed in reg_img. Server answers arrive
 * in OnMessageResponse: a successful finish call triggers a user fetch from EaseModel, and a
 * successful fetch pushes the nickname to EMClient and closes the screen. The back button, skip
 * and the hardware back key only close the screen.
 */
package com.example.qwanapp.activity.login;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.qwanapp.R;
import com.example.qwanapp.core.GlideCircleTransform;
import com.example.qwanapp.model.EaseModel;
import com.example.qwanapp.model.RegisterModel;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.VerifyUtil;
import com.example.qwanapp.view.RoundImageView;
import com.external.androidquery.callback.AjaxStatus;
import com.hyphenate.chat.EMClient;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, model response listener and permission-result callback, so every
 * handler shares the fields below.
 */
public class RegisterInActivity extends BaseActivity implements View.OnClickListener, BusinessResponse, ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Request code for the camera capture; a successful result leads to cropping imageUri.
     */
    private static final int TAKE_PICTURE = 520;// 拍照

    /**
     * Sends the finishing registration request; its responsePublic.res_code is read in
     * OnMessageResponse.
     */
    private RegisterModel registerModel;
    /**
     * Fetches the user after registration; its nickName is pushed to EMClient once the fetch
     * succeeds.
     */
    private EaseModel easeModel;
    private ImageView top_view_back;
    private TextView top_view_title;
    private TextView top_view_true;
    private RoundImageView reg_img;
    private EditText reg_nickname;
    private TextView reg_sex;
    private TextView reg_date;
    private Button finish;
    private String from;

    /**
     * Permission request codes, matched in onRequestPermissionsResult: REQUEST_CODE1 for the
     * camera path, REQUEST_CODE2 for the gallery path.
     */
    private static final int REQUEST_CODE1 = 100;
    private static final int REQUEST_CODE2 = 200;
    AlertDialog upDialog;
    protected static final int REQUEST_CODE_CAMERA = 2;// 相机
    /**
     * Request code for the gallery pick; the returned content URI is passed to cropImage.
     */
    protected static final int REQUEST_CODE_LOCAL = 3;// 相册
    /**
     * Avatar file passed to registerFinish; null until set. Below Android N, getOutputMediaFileUri
     * points it at the capture file, and a successful crop replaces it with the file at newPath.
     */
    protected File cameraFile = null;
    /**
     * Output URI handed to the camera. It is null if the picture folder could not be created, and
     * in that case a camera result is not cropped.
     */
    public Uri imageUri = null;
    /**
     * Absolute path of the crop output; set by cropImage before the crop activity starts and read
     * back when request 608 returns.
     */
    String newPath;
    ArrayList<String> sex_list = new ArrayList<>();
    OptionsPickerView sexOptions;
    /**
     * Last confirmed birthday text, built by the date picker's select listener and shown in
     * reg_date.
     */
    String ddString;
    /**
     * Data for the cascading birthday picker. options1Item_list holds the years, so index i is
     * year 1900 + i. options2Item_list.get(i) holds that year's month strings, and
     * options3Item_list.get(i).get(m) holds the day strings of month index m. The three lists must
     * stay index-aligned, because the select listener indexes them with the same positions.
     */
    ArrayList<String> options1Item_list = new ArrayList<>();
    /**
     * Scratch lists reused while building the picker data; each loop pass assigns a new instance
     * before filling it, so no two entries share a list.
     */
    ArrayList<String> options2Item;
    ArrayList<String> options3Item;
    ArrayList<ArrayList<String>> options2Item_list = new ArrayList<>();
    ArrayList<ArrayList<String>> options3Item_listq;
    ArrayList<ArrayList<ArrayList<String>>> options3Item_list = new ArrayList<ArrayList<ArrayList<String>>>();
    OptionsPickerView pvOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registerin);
        // init looks up every view by id, so it must run after setContentView.
        init();
    }

    private void init() {
        from = getIntent().getStringExtra("from");
        top_view_title = (TextView) this.findViewById(R.id.top_view_title);
        top_view_title.setText("注册");
        top_view_back = (ImageView) this.findViewById(R.id.top_view_back);
        top_view_back.setOnClickListener(this);
        top_view_true = (TextView) this.findViewById(R.id.top_view_true);
        top_view_true.setVisibility(View.VISIBLE);
        top_view_true.setOnClickListener(this);
        top_view_true.setText("跳过");
        reg_img = (RoundImageView) this.findViewById(R.id.reg_img);
        reg_img.setOnClickListener(this);
        // 字数限制
        reg_nickname = (EditText) this.findViewById(R.id.reg_nickname);
        // Longer input is cut at 20 characters, so the nickname passed to registerFinish never
        // exceeds that length.
        reg_nickname.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        reg_sex = (TextView) this.findViewById(R.id.reg_sex);
        reg_sex.setOnClickListener(this);
        reg_date = (TextView) this.findViewById(R.id.reg_date);
        reg_date.setOnClickListener(this);
        finish = (Button) this.findViewById(R.id.finish);
        finish.setOnClickListener(this);
        //性别选择器
        sex_list.add("男");
        sex_list.add("女");
        // options1 indexes sex_list, so 0 selects 男 and 1 selects 女.
        sexOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                reg_sex.setText(sex_list.get(options1));
            }
        })
                .setTitleText("选择性别")
                .setContentTextSize(18)
                .setDividerColor(getResources().getColor(R.color.color_line))
                .setBgColor(Color.WHITE)
                .setTitleBgColor(Color.WHITE)
                .setCancelColor(getResources().getColor(R.color.color_gray_6))
                .setSubmitColor(Color.RED)
                .setCyclic(false, false, false)
                .build();
        // A single, unlinked column; the null second and third lists leave those columns unused.
        sexOptions.setNPicker(sex_list, null, null);
        // Preselects the first entry.
        sexOptions.setSelectOptions(0);
        //时间选择器
        //当前时间
        Calendar rightNow = Calendar.getInstance();
        // month is 1-based here (Calendar.MONTH is 0-based), so "j <= month" below lists the
        // months up to and including the current one.
        Integer year, month, day;
        year = rightNow.get(Calendar.YEAR);
        month = rightNow.get(Calendar.MONTH) + 1;
        day = rightNow.get(Calendar.DAY_OF_MONTH);
        //一级
        for (int i = 1900; i <= year; i++) {
            // Years run from 1900 up to and including the current year, so the last index is
            // always the current year.
            options1Item_list.add(i + "");
        }
        //二级
        for (int i = 1900; i <= year; i++) {
            options2Item = new ArrayList<>();
            // In the current year only months up to the current one are offered, so even in
            // January the last year has a month column entry.
            if (i == year) {
                for (int j = 1; j <= month; j++) {
                    // Months below 10 get a leading zero, so 3 becomes "03" and every month string
                    // has two digits.
                    if (j < 10) {
                        options2Item.add("0" + j);
                    } else
                        options2Item.add(j + "");
                }
            } else {
                for (int j = 1; j <= 12; j++) {
                    if (j < 10) {
                        options2Item.add("0" + j);
                    } else
                        options2Item.add(j + "");
                }
            }
            options2Item_list.add(options2Item);
        }
        //三级
        for (int i = 1900; i <= year; i++) {
            options3Item_listq = new ArrayList<>();
            // Earlier years get day lists for all 12 months. The current year stops at the current
            // month, matching the month column built above.
            if (i == year) {
                for (int j = 1; j <= month; j++) {
                    //注意！此处要重新定义！
                    options3Item = new ArrayList<>();
                    // Day counts: 31 for months 1, 3, 5, 7, 8, 10 and 12, and 30 for months 4, 6,
                    // 9 and 11. Month 2 gets 29 when VerifyUtil.isRunnian is true for that year,
                    // otherwise 28. Days use the same zero padding as months.
                    if (j == 1 || j == 3 || j == 5 || j == 7 || j == 8 || j == 10 || j == 12) {
                        for (int k = 1; k <= 31; k++) {
                            if (k < 10) {
                                options3Item.add("0" + k);
                            } else
                                options3Item.add(k + "");
                        }
                    } else if (j == 4 || j == 6 || j == 9 || j == 11) {
                        for (int k = 1; k <= 30; k++) {
                            if (k < 10) {
                                options3Item.add("0" + k);
                            } else
                                options3Item.add(k + "");
                        }
                    } else if (j == 2) {
                        if (VerifyUtil.isRunnian(i)) {
                            for (int k = 1; k <= 29; k++) {
                                if (k < 10) {
                                    options3Item.add("0" + k);
                                } else
                                    options3Item.add(k + "");
                            }
                        } else
                            for (int k = 1; k <= 28; k++) {
                                if (k < 10) {
                                    options3Item.add("0" + k);
                                } else
                                    options3Item.add(k + "");
                            }
                    }
                    // One day list is added per month, so options3Item_listq.get(m) pairs with the
                    // month string at index m of the same year.
                    options3Item_listq.add(options3Item);
                }
            } else {
                for (int j = 1; j <= 12; j++) {
                    //注意！此处要重新定义！
                    options3Item = new ArrayList<>();
                    if (j == 1 || j == 3 || j == 5 || j == 7 || j == 8 || j == 10 || j == 12) {
                        for (int k = 1; k <= 31; k++) {
                            if (k < 10) {
                                options3Item.add("0" + k);
                            } else
                                options3Item.add(k + "");
                        }
                    } else if (j == 4 || j == 6 || j == 9 || j == 11) {
                        for (int k = 1; k <= 30; k++) {
                            if (k < 10) {
                                options3Item.add("0" + k);
                            } else
                                options3Item.add(k + "");
                        }
                    } else if (j == 2) {
                        if (VerifyUtil.isRunnian(i)) {
                            for (int k = 1; k <= 29; k++) {
                                if (k < 10) {
                                    options3Item.add("0" + k);
                                } else
                                    options3Item.add(k + "");
                            }
                        } else
                            for (int k = 1; k <= 28; k++) {
                                if (k < 10) {
                                    options3Item.add("0" + k);
                                } else
                                    options3Item.add(k + "");
                            }
                    }
                    options3Item_listq.add(options3Item);
                }
            }

            // One entry is appended per year, which keeps options3Item_list index-aligned with
            // options1Item_list.
            options3Item_list.add(options3Item_listq);
        }
        pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                ddString = options1Item_list.get(options1) + "年" + options2Item_list.get(options1).get(option2) + "月" + options3Item_list.get(options1).get(option2).get(options3) + "日";
                reg_date.setText(ddString);
            }
        })
                .setTitleText("选择出生日期")
                .setContentTextSize(18)
                .setDividerColor(getResources().getColor(R.color.color_line))
                .setBgColor(Color.WHITE)
                .setTitleBgColor(Color.WHITE)
                .setLabels("年", "月", "日")
                .setCancelColor(getResources().getColor(R.color.color_gray_6))
                .setSubmitColor(Color.RED)
                .build();
        // setPicker links the columns, so the month and day columns follow the selected year and
        // month.
        pvOptions.setPicker(options1Item_list, options2Item_list, options3Item_list);
        // Opens on the last year, which is the current one, at its first month and first day.
        pvOptions.setSelectOptions(options1Item_list.size() - 1, 0, 0);
        registerModel = new RegisterModel(this);
        // Both models report to OnMessageResponse, so that one method handles the answers to both
        // requests.
        registerModel.addResponseListener(this);
        easeModel = new EaseModel(this);
        easeModel.addResponseListener(this);
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        // Both checks run for every response. Each model's res_code of "1" marks success, and the
        // URL suffix tells which request answered.
        if (registerModel.responsePublic.res_code.equals("1")) {
            if (url.endsWith(ProtocolConst.FINISHREG)) {
                CloseKeyBoard();
                // A successful FINISHREG is followed by a user fetch, whose answer comes back
                // through this same method.
                easeModel.getUser("");
            }
        }
        if (easeModel.responsePublic.res_code.equals("1")) {
            if (url.endsWith(ProtocolConst.GETUSER)) {
                // The nickname update runs on a new thread, and the screen closes without waiting
                // for it to finish.
                new Thread() {
                    public void run() {
                        EMClient.getInstance().updateCurrentUserNick(easeModel.nickName);
                    }
                }.start();
                finish();
                overridePendingTransition(R.anim.change_in, R.anim.change_out);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_view_back:
                CloseKeyBoard();
                finish();
                overridePendingTransition(R.anim.change_in, R.anim.change_out);
                break;
            // Skip closes the screen exactly like back, without submitting anything.
            case R.id.top_view_true:
                CloseKeyBoard();
                finish();
                overridePendingTransition(R.anim.change_in, R.anim.change_out);
                break;
            case R.id.reg_img:
                CloseKeyBoard();
                uploadingDialog();
                break;
            case R.id.reg_sex:
                CloseKeyBoard();
                sexOptions.show();
                break;
            case R.id.reg_date:
                pvOptions.show();
                break;
            case R.id.finish:
                CloseKeyBoard();
                String nickname = reg_nickname.getText().toString();
                String sex = reg_sex.getText().toString();
                String birthday;
                // An empty birthday is sent as ""; otherwise the displayed text goes through
                // VerifyUtil.filterChinese first.
                if (TextUtils.isEmpty(reg_date.getText().toString())) {
                    birthday = "";
                } else {
                    birthday = VerifyUtil.filterChinese(reg_date.getText().toString());
                }
                // cameraFile is null unless an avatar was captured or cropped. The server's answer
                // arrives in OnMessageResponse.
                registerModel.registerFinish(cameraFile, nickname, sex, birthday);
                break;
            default:
                break;
        }
    }

    protected void selectPicFromCamera() {
        // Stops with a toast when external storage is not mounted, since the capture file is kept
        // there.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(RegisterInActivity.this, "内存卡不存在!", Toast.LENGTH_LONG).show();
            return;
        }
        Intent openCameraIntent = new Intent();
        // From Android N the output is a FileProvider content URI, so the camera app is granted
        // read access to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            openCameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        openCameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        // 指定照片保存路径（SD卡）
        imageUri = getOutputMediaFileUri();
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(openCameraIntent, TAKE_PICTURE);
    }

    //拍照后图片并保存
    @SuppressLint("NewApi")
    protected Uri getOutputMediaFileUri() {
        // Photos go to a "Night" folder under the public Pictures directory. Each is named IMG_
        // plus a timestamp to the second in yyyyMMdd_HHmmss form, then .jpg.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Night");
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        Uri outputMediaFileUri = null;
        // If the folder is missing and cannot be created, only a log line is written and null is
        // returned.
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            Log.d("MyCameraApp", "failed to create directory");
        } else {
            // Android N and later get a content URI from the FileProvider authority, and
            // cameraFile is left as it was. Older versions use a plain file URI and record the
            // file in cameraFile.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                outputMediaFileUri = FileProvider.getUriForFile(RegisterInActivity.this, "com.example.qwanapp.fileprovider",
                        new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg"));
            } else {
                cameraFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
                outputMediaFileUri = Uri.fromFile(cameraFile);
            }
        }
        return outputMediaFileUri;
    }

    protected void selectPicFromLocal() {
        Intent intent;
        // Below API 19 any image content is requested by MIME type; newer versions pick directly
        // from the external images collection.
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");

        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, REQUEST_CODE_LOCAL);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == RESULT_OK) {
            if (requestCode == TAKE_PICTURE) {
                if (imageUri != null) {
                    cropImage(imageUri);
                }
            }
            if (requestCode == REQUEST_CODE_LOCAL) {
                if (data != null) {
                    Uri selectedImage = data.getData();
                    if (selectedImage != null) {
                        cropImage(selectedImage);
                    }
                }

            }
            // 608 is the crop request started by cropImage. The file at newPath becomes the avatar
            // file and is shown as a circle through Glide.
            if (requestCode == 608) {
                cameraFile = new File(newPath);
                Glide
                        .with(this)
                        .load("file://" + cameraFile.getPath())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.default_image)
                        .transform(new GlideCircleTransform(this))
                        .into(reg_img);
            }
        }
    }

    // 系统返回键监听
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key gets the same close and animation as the back button; returning
        // true consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            CloseKeyBoard();
            finish();
            overridePendingTransition(R.anim.change_in, R.anim.change_out);
            return true;
        }
        // Other keys go to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    // 关闭键盘
    public void CloseKeyBoard() {
        reg_nickname.clearFocus();
        // 关闭键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(reg_nickname.getWindowToken(), 0);
    }

    //裁剪
    public void cropImage(Uri uri) {
        //更换路径
        String CJtimeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // Each crop writes a new timestamped file in the same Night folder. A failed folder
        // creation is only logged, and the crop still starts.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Night");
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            Log.d("MyCameraApp", "failed to create directory");
        }
        newPath = (mediaStorageDir.getPath() + File.separator + "IMG_" + CJtimeStamp + ".jpg");

        // If no app handles this crop action, a toast is shown and no result comes back.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // From Android N the source may be a content URI, so the cropping app is granted read and
        // write access.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        intent.putExtra("crop", "true");
        // Equal aspect values request a square crop.
        intent.putExtra("aspectX", 7);
        intent.putExtra("aspectY", 7);
        // The crop output is a plain file URI to newPath, which becomes cameraFile when request
        // 608 succeeds.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(newPath)));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        try {
            startActivityForResult(intent, 608);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(RegisterInActivity.this, "无法裁剪图片！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Bottom sheet offering the gallery, the camera or cancel; the first two dismiss it and go
     * through initPermissions.
     */
    public void uploadingDialog() {
        upDialog = new AlertDialog.Builder(this).create();
        // The dialog is shown first; its window is then widened to full width, moved to the bottom
        // and given the inflated layout.
        upDialog.show();
        Window window = upDialog.getWindow();
        // Clearing this flag lets views placed in the dialog window interact with the soft
        // keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.alpha = 1f;
        lp.dimAmount = 0.8f;
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(
                R.layout.dialog_uploading, null);
        window.setContentView(view); // 设置显示的内容
        TextView photoalbum = (TextView) view.findViewById(R.id.uploading_photoalbum);
        TextView photograph = (TextView) view.findViewById(R.id.uploading_photograph);
        TextView cancel = (TextView) view.findViewById(R.id.uploading_cancel);
        photoalbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upDialog.dismiss();
                initPermissions(false);
            }
        });
        photograph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upDialog.dismiss();
                initPermissions(true);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upDialog.dismiss();
            }
        });
        // Touches outside the sheet do not dismiss it.
        upDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 动态获取权限，Android 6.0 新特性，一些保护权限，除了要在AndroidManifest中声明权限，还要使用如下代码动态获取
     */
    private void initPermissions(boolean isCamera) {
        // Camera needs CAMERA, plus WRITE_EXTERNAL_STORAGE up to Android 9 for the public photo
        // file; gallery needs WRITE_EXTERNAL_STORAGE, which also implies read.
        // After an earlier denial only a hint is shown and no new request is made.
        if (isCamera) {
            boolean needStorage = Build.VERSION.SDK_INT <= Build.VERSION_CODES.P;
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED
                    || (needStorage && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED)) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    // 如果之前权限被拒绝过，则需要给用户提示需要此权限
                    Toast.makeText(this, "请在 设置-应用管理 中开启此应用的拍照授权。", Toast.LENGTH_SHORT).show();
                } else {
                    ActivityCompat.requestPermissions(this, needStorage
                                    ? new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}
                                    : new String[]{Manifest.permission.CAMERA},
                            REQUEST_CODE1);
                }
            } else {
                selectPicFromCamera();
            }
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(this, "请在 设置-应用管理 中开启此应用的储存授权。", Toast.LENGTH_SHORT).show();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_CODE2);
                }
            } else {
                selectPicFromLocal();
            }
        }

    }

    @Override
    @SuppressLint("Override")
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The camera path proceeds only when every requested permission is granted. An empty
        // result counts as denied, and [GRANTED, DENIED] also gives false.
        if (requestCode == REQUEST_CODE1) {
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            if (granted) {
                selectPicFromCamera();
            } else {
                Toast.makeText(RegisterInActivity.this, "未获得授权！", Toast.LENGTH_SHORT).show();
            }
        }
        if (requestCode == REQUEST_CODE2) {
            // The gallery path requests a single permission, so only the first result is checked.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                selectPicFromLocal();
            } else {
                Toast.makeText(RegisterInActivity.this, "未获得授权！", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
