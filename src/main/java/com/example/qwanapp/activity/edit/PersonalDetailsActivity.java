/*
 * Lets the user edit their profile. It reads the cached user through MineModel and keeps each
 * editable value twice: the working copy and the value as loaded, so pressing back can tell
 * whether anything changed. Age, photos, hometown and tags are edited in child screens whose
 * answers come back through onActivityResult, and sex is chosen in an options picker. A new avatar
 * goes through a camera or gallery pick, then a crop, into cameraFile. Save sends everything
 * through PersonalDetailsModel, and the screen closes when the server reports success for the
 * edit-user call.
 */
package com.example.qwanapp.activity.edit;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.qwanapp.R;
import com.example.qwanapp.core.GlideCircleTransform;
import com.example.qwanapp.model.MineModel;
import com.example.qwanapp.model.PersonalDetailsModel;
import com.example.qwanapp.pb.ContainsEmojiEditText;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.ShareDialog;
import com.example.qwanapp.pb.VerifyUtil;
import com.example.qwanapp.protocol.USERTAGS;
import com.example.qwanapp.view.RoundImageView;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人详情编辑页
 */
public class PersonalDetailsActivity extends BaseActivity implements OnClickListener, BusinessResponse, ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Confirmation prompt shown when the user leaves with values that differ from the ones loaded.
     */
    private ShareDialog dialog;

    //头部
    private TextView top_view_title;
    private ImageView top_view_back;
    private TextView top_view_true;

    //上部分
    private PersonalDetailsModel model;
    private RoundImageView psesonal_headimg;
    private LinearLayout psesonal_layout_imgs;
    private TextView psesonal_img_number;
    private ContainsEmojiEditText psesonal_nickname;//昵称
    private LinearLayout psesonal_layout_age;
    private TextView psesonal_age;//生日年龄
    private LinearLayout psesonal_layout_sex;
    private TextView psesonal_sex;//性别(男/女)
    private ContainsEmojiEditText psesonal_job;//职业
    private LinearLayout psesonal_layout_hometown;
    private TextView psesonal_hometown;//家乡
    private LinearLayout psesonal_layout_feature;
    private TextView psesonal_feature;//特征标签
    private String photoCount;//相册
    private MineModel mineModel;//个人信息
    /**
     * The unsuffixed field is the working value and the "2" field keeps the loaded value; the back
     * check compares each pair. icon is replaced by the local file path of a newly picked image,
     * which makes the pair differ.
     */
    private String icon;//头像
    private String icon2;
    private String nickname;//昵称
    private String nickname2;
    private String birthday;//生日
    private String birthday2;
    private String sex;//性别
    private String sex2;
    private String occupation;//职业
    private String occupation2;
    private String description;//简介
    private String language;//语言
    /**
     * The empty default is replaced in init by the cached hometown, so it only matters if the
     * cache value is itself empty.
     */
    private String curCity = "";//现居城市
    private String curCity2 = "";
    /**
     * Area id sent on save; it changes only when the hometown screen returns one.
     */
    private String cityCode = "";//现居城市id
    /**
     * tags is the selected set sent on save and summarised in the feature row; userTags and
     * systemTags are handed to the label screen and replaced by what it returns.
     */
    private ArrayList<USERTAGS> userTags = new ArrayList<>();
    private ArrayList<USERTAGS> systemTags = new ArrayList<>();
    private ArrayList<USERTAGS> tags = new ArrayList<>();
    private ArrayList<USERTAGS> tags2 = new ArrayList<>();

    /**
     * Request code for the camera capture, checked against RESULT_OK in onActivityResult.
     */
    private static final int TAKE_PICTURE = 0x0208;
    /**
     * Used both as the age-screen request code (matched as the literal 100 in onActivityResult)
     * and as the camera permission request code; the two arrive in separate callbacks.
     */
    private static final int REQUEST_CODE1 = 100;
    private static final int REQUEST_CODE2 = 200;
    /**
     * Request code for the gallery pick.
     */
    protected static final int REQUEST_CODE_LOCAL = 3;
    /**
     * Avatar file passed to the save call. It is set after a crop completes, and on SDK below 15
     * also when the camera output file is created.
     */
    protected File cameraFile = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personaldata);
        init();
    }

    /**
     * Loads the cache, copies its values into both working and loaded fields, binds the views,
     * then builds the sex picker. The cache must be read before any mineModel.user field is
     * copied.
     */
    private void init() {
        mineModel = new MineModel(this);
        mineModel.addResponseListener(this);
        // Fills mineModel.user from the local cache; every field read below comes from it.
        mineModel.readMineUserDataCache();

        // Each pair starts from the same value, so an untouched screen passes the back check.
        icon = mineModel.user.icon;
        icon2 = mineModel.user.icon;
        photoCount = mineModel.user.photoCount;
        nickname = mineModel.user.nickname;
        nickname2 = mineModel.user.nickname;
        birthday = mineModel.user.birthday;
        birthday2 = mineModel.user.birthday;
        sex = mineModel.user.sex;
        sex2 = mineModel.user.sex;
        occupation = mineModel.user.occupation;
        occupation2 = mineModel.user.occupation;
        curCity = mineModel.user.hometown;
        curCity2 = mineModel.user.hometown;
        cityCode = mineModel.user.areaId;
        userTags = mineModel.user.userTags;
        systemTags = mineModel.user.systemTags;
        tags = mineModel.user.tags;
        tags2 = mineModel.user.tags;
        language = mineModel.user.language;
        description = mineModel.user.description;

        dialog = new ShareDialog(PersonalDetailsActivity.this);

        top_view_title = (TextView) findViewById(R.id.top_view_title);//标题
        top_view_title.setText("个人信息");
        top_view_back = (ImageView) findViewById(R.id.top_view_back);//返回
        top_view_back.setOnClickListener(this);
        top_view_true = (TextView) findViewById(R.id.top_view_true);//保存
        top_view_true.setVisibility(View.VISIBLE);
        top_view_true.setOnClickListener(this);

        //上部分
        psesonal_headimg = (RoundImageView) findViewById(R.id.psesonal_headimg);//头像
        // Shows the current avatar as a circle, with the default image as placeholder.
        Glide.with(this).load(icon).diskCacheStrategy(DiskCacheStrategy.ALL).transform(new GlideCircleTransform(this)).placeholder(R.drawable.default_image).into(psesonal_headimg);
        psesonal_layout_imgs = (LinearLayout) findViewById(R.id.psesonal_layout_imgs);//照片布局
        psesonal_img_number = (TextView) findViewById(R.id.psesonal_img_number);//照片
        // Photo count shown out of 100, e.g. "12" gives "12/100"; empty shows "0/100".
        if (!TextUtils.isEmpty(photoCount)) {
            psesonal_img_number.setText(photoCount + "/100");
        } else {
            psesonal_img_number.setText("0/100");
        }
        psesonal_nickname = (ContainsEmojiEditText) findViewById(R.id.psesonal_nickname);//昵称
        if (!TextUtils.isEmpty(nickname)) {
            psesonal_nickname.setText(nickname);
        }
        psesonal_layout_age = (LinearLayout) findViewById(R.id.psesonal_layout_age);//年龄布局
        psesonal_age = (TextView) findViewById(R.id.psesonal_age);//年龄
        if (TextUtils.isEmpty(birthday)) {
            psesonal_age.setText("请选择");
        } else {
            // birthday needs at least 8 characters: year at 0–4, month at 4–6, day at 6–8. For
            // "19900215" this calls getAge("1990", "02") and getAstro("02", "15") and shows the
            // age, "岁" and the sign.
            int userAge = VerifyUtil.getAge(birthday.substring(0, 4), birthday.substring(4, 6));
            String userAstro = VerifyUtil.getAstro(birthday.substring(4, 6), birthday.substring(6, 8));
            psesonal_age.setText(userAge + "岁" + " " + userAstro);
        }
        psesonal_layout_sex = (LinearLayout) findViewById(R.id.psesonal_layout_sex);//性别布局
        psesonal_sex = (TextView) findViewById(R.id.psesonal_sex);//性别
        // Only "F" and "M" are mapped; any other non-empty code leaves the text as the layout sets
        // it.
        if (TextUtils.isEmpty(sex)) {
            psesonal_sex.setText("请选择");
        } else if ("F".equals(sex)) {
            psesonal_sex.setText("女");
        } else if ("M".equals(sex)) {
            psesonal_sex.setText("男");
        }
        psesonal_job = (ContainsEmojiEditText) findViewById(R.id.psesonal_job);//职业
        if (!TextUtils.isEmpty(occupation)) {
            psesonal_job.setText(occupation);
        }
        psesonal_layout_hometown = (LinearLayout) findViewById(R.id.psesonal_layout_hometown);//家乡布局
        psesonal_hometown = (TextView) findViewById(R.id.psesonal_hometown);//家乡
        psesonal_hometown = (TextView) findViewById(R.id.psesonal_hometown);//家乡
        if (TextUtils.isEmpty(curCity)) {
            psesonal_hometown.setText("请选择");
        } else {
            psesonal_hometown.setText(curCity);
        }
        psesonal_layout_feature = (LinearLayout) findViewById(R.id.psesonal_layout_feature);//特征布局
        psesonal_feature = (TextView) findViewById(R.id.psesonal_feature);//特征
        // Summary shows at most two tag names plus "..." when there are more: [A, B, C, D] gives
        // "A,B..." and [A] gives "A".
        if (tags != null && tags.size() > 0) {
            String userTag = "";
            for (int i = 0; i < tags.size(); i++) {
                if (i == 0) {
                    userTag = userTag + tags.get(i).userTagName;
                } else if (i == 1) {
                    userTag = userTag + "," + tags.get(i).userTagName;
                } else if (i == 2) {
                    userTag = userTag + "...";
                }
            }
            psesonal_feature.setText(userTag);
        } else {
            psesonal_feature.setText("请选择");
        }

        // All of these route to onClick, which switches on the view id.
        psesonal_headimg.setOnClickListener(this);
        psesonal_layout_imgs.setOnClickListener(this);
        psesonal_layout_age.setOnClickListener(this);
        psesonal_layout_sex.setOnClickListener(this);
        psesonal_layout_hometown.setOnClickListener(this);
        psesonal_layout_feature.setOnClickListener(this);

        // Model that performs the save; its response is what lets OnMessageResponse close the
        // screen.
        model = new PersonalDetailsModel(this);
        model.addResponseListener(this);
        top_view_true.setText("保存");

        // Index 0 is male and index 1 female; setSelectOptions and onOptionsSelect rely on this
        // order.
        sex_list.add("男");
        sex_list.add("女");
        //监听
        sexOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            // Shows the chosen label and turns it back into the "M"/"F" code that save sends.
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                psesonal_sex.setText(sex_list.get(options1));
                if ("男".equals(sex_list.get(options1))) {
                    sex = "M";
                } else if ("女".equals(sex_list.get(options1))) {
                    sex = "F";
                }
            }
        }).setTitleText("选择性别").setContentTextSize(18).setDividerColor(getResources().getColor(R.color.color_line)).setBgColor(Color.WHITE).setTitleBgColor(Color.WHITE).setCancelColor(getResources().getColor(R.color.color_gray_6)).setSubmitColor(Color.RED).setCyclic(false, false, false).build();
        // Only the first picker column is used.
        sexOptions.setNPicker(sex_list, null, null);
        // Preselects female for "F"; any other value, including empty, starts on male.
        if ("F".equals(sex)) {
            sexOptions.setSelectOptions(1);
        } else {
            sexOptions.setSelectOptions(0);
        }
    }

    /**
     * Both models report here, but only the save model's response code is checked. The screen
     * closes when that code is "1" and the URL ends with the edit-user endpoint.
     */
    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        if (model.responsePublic.res_code.equals("1") && url.endsWith(ProtocolConst.EDITUSER)) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Leaving with no changes closes at once; otherwise the discard prompt is shown.
            case R.id.top_view_back://返回
                CloseKeyBoard();
                // Must run before the comparison so that text typed into the boxes is what gets
                // compared.
                readTypedFields();
                // Finishes directly only if icon is non-empty and unchanged and nickname,
                // birthday, sex, occupation and city all equal their loaded values. An empty icon
                // always shows the prompt, and tag or photo changes are not compared.
                if (!TextUtils.isEmpty(icon) && icon.equals(icon2) && TextUtils.equals(nickname, nickname2) && TextUtils.equals(birthday, birthday2) && TextUtils.equals(sex, sex2) && TextUtils.equals(occupation, occupation2) && TextUtils.equals(curCity, curCity2)) {
                    finish();
                } else {
                    dialog.publicDialog("提示", "退出将不保存修改信息，请问是否退出?", "确定", "取消");
                }
                break;
            case R.id.psesonal_headimg://头像
                CloseKeyBoard();
                uploadingDialog();
                break;
            case R.id.psesonal_layout_imgs://照片
                CloseKeyBoard();
                // "see" false opens the photo screen in edit mode as far as its extra goes; its
                // answer returns under request code 500 with a photoCount.
                Intent intent = new Intent(this, LifePhotoActivity.class);
                intent.putExtra("see", false);
                startActivityForResult(intent, 500);
                overridePendingTransition(R.anim.change_in, R.anim.change_out);
                break;
            case R.id.psesonal_layout_age://年龄
                CloseKeyBoard();
                Intent intent2 = new Intent(this, PersonalAgeActivity.class);
                // The current birthday goes out under "da", and the picked one comes back under
                // the same key.
                intent2.putExtra("da", birthday);
                startActivityForResult(intent2, REQUEST_CODE1);
                overridePendingTransition(R.anim.change_in, R.anim.change_out);
                break;
            case R.id.psesonal_layout_sex://性别
                CloseKeyBoard();
                sexOptions.show();
                break;
            case R.id.psesonal_layout_hometown://家乡
                CloseKeyBoard();
                Intent intent3 = new Intent(this, HometownActivity.class);
                // Hometown result returns under 666 with cityCode and curCity.
                startActivityForResult(intent3, 666);
                overridePendingTransition(R.anim.change_in, R.anim.change_out);
                break;
            case R.id.psesonal_layout_feature://特征
                CloseKeyBoard();
                Intent intent4 = new Intent(this, PersonalLabelActivity.class);
                // The label screen receives all three lists and returns them under 800.
                intent4.putExtra("systemTags", systemTags);
                intent4.putExtra("userTags", userTags);
                intent4.putExtra("tags", tags);
                startActivityForResult(intent4, 800);
                overridePendingTransition(R.anim.change_in, R.anim.change_out);
                break;
            case R.id.top_view_true: {//保存
                // Nickname and job are read from the boxes and trimmed; birthday, sex and cityCode
                // come from fields the pickers keep current.
                String cUickname = psesonal_nickname.getText().toString().trim();
                String cBirthday = birthday;
                String cOccupation = psesonal_job.getText().toString().trim();
                String cTags = "";
                // Joins tag ids with commas, e.g. ids 3 and 7 give "3,7"; no tags gives "".
                if (tags != null && tags.size() > 0) {
                    for (int i = 0; i < tags.size(); i++) {
                        if (i == 0) {
                            cTags = cTags + tags.get(i).userTagId;
                        } else {
                            cTags = cTags + "," + tags.get(i).userTagId;
                        }
                    }
                }
                // An empty trimmed nickname stops the save with a centred toast.
                if (TextUtils.isEmpty(cUickname)) {
                    ToastView toast = new ToastView(PersonalDetailsActivity.this, "昵称不能为空");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    /**
                     cameraFile:头像文件
                     nickname:昵称
                     birthday:生日
                     sex：性别
                     occupation:职业
                     cityCode：城市
                     tags:进行逗号（,）分隔
                     */
                    model.postDataServer(cameraFile, cUickname, cBirthday, sex, cOccupation, cityCode, cTags);
                }
            }
            break;
        }
    }

    /** Nickname and job as typed into their boxes, for the leave-without-saving check. */
    private void readTypedFields() {
        // Copies box text only when there was a loaded value or the box has text.
        // TextUtils.equals(null, "") is false, so without this guard a nickname that was never set
        // would count as changed just because its box is empty.
        if (!TextUtils.isEmpty(nickname2) || psesonal_nickname.length() > 0) {
            nickname = psesonal_nickname.getText().toString();
        }
        // The same guard for occupation.
        if (!TextUtils.isEmpty(occupation2) || psesonal_job.length() > 0) {
            occupation = psesonal_job.getText().toString();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Runs the same change check as the back arrow, and returns true so the default back
        // action does not also close the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            CloseKeyBoard();
            readTypedFields();
            if (!TextUtils.isEmpty(icon) && icon.equals(icon2) && TextUtils.equals(nickname, nickname2) && TextUtils.equals(birthday, birthday2) && TextUtils.equals(sex, sex2) && TextUtils.equals(occupation, occupation2) && TextUtils.equals(curCity, curCity2)) {
                finish();
            } else {
                dialog.publicDialog("提示", "退出将不保存修改信息，请问是否退出?", "确定", "取消");
            }
            return true;
        }
        // Back is handled here; other keys go to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Result code 0x0002 carries answers from this app's child screens, and RESULT_OK carries
     * answers from the camera, gallery and crop. Each block reads data without a null check, so
     * those screens must return an Intent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 0x0002) {
            if (requestCode == 100) {
                //选择年龄,返回时赋值
                birthday = data.getStringExtra("da");
                // Same 8-character birthday layout as in init.
                int gtAge = VerifyUtil.getAge(birthday.substring(0, 4), birthday.substring(4, 6));
                String gtAstro = VerifyUtil.getAstro(birthday.substring(4, 6), birthday.substring(6, 8));
                psesonal_age.setText(gtAge + "岁" + " " + gtAstro);
            }
            if (requestCode == 500){
                photoCount = data.getStringExtra("photoCount");
                // An empty photoCount leaves the old label unchanged.
                if (!TextUtils.isEmpty(photoCount)){
                    psesonal_img_number.setText(photoCount + "/100");
                }
            }
            if (requestCode == 800) {
                //选择特征标签
                userTags = (ArrayList<USERTAGS>) data.getSerializableExtra("userTags");
                // The three lists replace the current ones, and the summary is rebuilt with the
                // same two-names-plus-"..." rule as in init.
                systemTags = (ArrayList<USERTAGS>) data.getSerializableExtra("systemTags");
                tags = (ArrayList<USERTAGS>) data.getSerializableExtra("tags");
                if (tags != null && tags.size() > 0) {
                    String userTag = "";
                    for (int i = 0; i < tags.size(); i++) {
                        if (i == 0) {
                            userTag = userTag + tags.get(i).userTagName;
                        } else if (i == 1) {
                            userTag = userTag + "," + tags.get(i).userTagName;
                        } else if (i == 2) {
                            userTag = userTag + "...";
                        }
                    }
                    psesonal_feature.setText(userTag);
                } else {
                    psesonal_feature.setText("请选择");
                }
            }
            if (requestCode == 666) {
                //选择城市
                cityCode = data.getStringExtra("cityCode");
                // An empty city resets the row to the "please choose" text, while cityCode still
                // takes whatever came back.
                curCity = data.getStringExtra("curCity");
                if (TextUtils.isEmpty(curCity)) {
                    psesonal_hometown.setText("请选择");
                } else {
                    psesonal_hometown.setText(curCity);
                }
            }
        }
        if (resultCode == RESULT_OK) {
            // 更换头像
            if (requestCode == TAKE_PICTURE) {
                // imageUri was set by selectPicFromCamera; if it was null because the folder could
                // not be made, the capture is ignored. icon becomes the file path so the back
                // check sees a change, and the crop starts.
                if (this.imageUri != null) {
                    icon = VerifyUtil.getRealFilePath(this, imageUri);
                    System.out.println("---------icon:" + icon);
                    cropImage(imageUri);
                }
            } else if (requestCode == REQUEST_CODE_LOCAL) {
                // 读取相册缩放图片
                if (data != null) {
                    // A gallery result without a data URI is ignored.
                    Uri selectedImage = data.getData();
                    if (selectedImage != null) {
                        icon = VerifyUtil.getRealFilePath(this, selectedImage);
                        cropImage(selectedImage);
                    }
                }
            } else if (requestCode == 608) {
                cameraFile = new File(newPath);
                Glide.with(this).load("file://" + cameraFile.getPath()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).transform(new GlideCircleTransform(this)).into(psesonal_headimg);
            }
        }
    }

    /**
     * 裁减图片
     */
    String newPath = "";

    /**
     * Builds a timestamped target path in the public Pictures folder under "Night", then asks a
     * crop app for a square (7:7) JPEG written to that path, answered under 608. Two crops in the
     * same second get the same file name.
     */
    public void cropImage(Uri uri) {
        String CJtimeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Night");
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("MyCameraApp", "failed to create directory");
            }
        }
        newPath = mediaStorageDir.getPath() + File.separator + "IMG_" + CJtimeStamp + ".jpg";
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // Lets the crop app read and write the passed URI, which matters when it is a FileProvider
        // content URI.
        if (android.os.Build.VERSION.SDK_INT >= 15) {
            //添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 7);//宽高的比例
        intent.putExtra("aspectY", 7);
        intent.putExtra("output", Uri.fromFile(new File(newPath)));
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", true); // no face detection
        try {
            startActivityForResult(intent, 608);
        } catch (ActivityNotFoundException e) {
            // Shown when no installed app handles the crop action; the avatar then stays as it
            // was.
            Toast.makeText(PersonalDetailsActivity.this, "无法裁剪图片！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 上传头像
     */
    AlertDialog upDialog;
    /**
     * Output URI of the last camera request; onActivityResult reads it for TAKE_PICTURE.
     */
    public Uri imageUri = null;

    /**
     * Shows a full-width sheet at the bottom with album, camera and cancel choices. Each choice
     * first dismisses the sheet, and the two picture choices go through the permission check.
     */
    public void uploadingDialog() {
        upDialog = new AlertDialog.Builder(this).create();
        upDialog.show();
        Window window = upDialog.getWindow();
        // Clears the flag that keeps the dialog window apart from the input method.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.alpha = 1.0f;
        lp.dimAmount = 0.8f;
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);
        View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_uploading, null);
        window.setContentView(inflate);
        TextView photoalbum = (TextView) inflate.findViewById(R.id.uploading_photoalbum);
        TextView photograph = (TextView) inflate.findViewById(R.id.uploading_photograph);
        TextView cancel = (TextView) inflate.findViewById(R.id.uploading_cancel);
        // Album choice: only the storage permission is needed.
        photoalbum.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                upDialog.dismiss();
                initPermissions(false);
            }
        });
        // Camera choice: camera, plus storage on older versions.
        photograph.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                upDialog.dismiss();
                initPermissions(true);
            }
        });
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                upDialog.dismiss();
            }
        });
        // Touching outside does not dismiss; the buttons do.
        upDialog.setCanceledOnTouchOutside(false);
    }

    private void initPermissions(boolean isCamera) {
        if (isCamera) {
            // If the user has already denied the permission once, a toast points to the system
            // settings instead of asking again. Otherwise the permission is requested, and the
            // answer arrives in onRequestPermissionsResult. Up to Android 9 the photo and crop
            // files in public storage also need WRITE_EXTERNAL_STORAGE.
            boolean needStorage = Build.VERSION.SDK_INT <= Build.VERSION_CODES.P;
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    || (needStorage && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) { // 已禁止权限,再次申请的时候会提示是否不再提示
                // Only CAMERA is tested for a rationale, even when storage is the missing
                // permission.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    Toast.makeText(this, "请在 设置-应用管理 中开启此应用的拍照授权。", Toast.LENGTH_SHORT).show();
                } else {
                    ActivityCompat.requestPermissions(this, needStorage
                            ? new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}
                            : new String[]{Manifest.permission.CAMERA}, REQUEST_CODE1);
                }
            } else {
                selectPicFromCamera();
            }
        } else {
            // The gallery path asks for WRITE_EXTERNAL_STORAGE on every version; the answer comes
            // back under REQUEST_CODE2.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) { // 已禁止权限,再次申请的时候会提示是否不再提示
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(this, "请在 设置-应用管理 中开启此应用的储存授权。", Toast.LENGTH_SHORT).show();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE2);
                }
            } else {
                selectPicFromLocal();
            }
        }
    }

    /**
     * Requires mounted external storage, creates the output URI and starts the camera under
     * TAKE_PICTURE.
     */
    protected void selectPicFromCamera() {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "内存卡不存在!", Toast.LENGTH_LONG).show();
            return;
        } else {
            Intent openCameraIntent = new Intent();
            if (android.os.Build.VERSION.SDK_INT >= 15) {
                //添加这一句表示对目标应用临时授权该Uri所代表的文件
                openCameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            openCameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            // May be null when the Pictures subfolder cannot be created.
            imageUri = getOutputMediaFileUri();
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(openCameraIntent, TAKE_PICTURE);
        }
    }

    @SuppressLint("NewApi")
    protected Uri getOutputMediaFileUri() {
        Uri Uri = null;
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Night");
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("MyCameraApp", "failed to create directory");
            } else {
                if (android.os.Build.VERSION.SDK_INT >= 15) {
                    Uri = FileProvider.getUriForFile(this, "com.example.qwanapp.fileprovider", new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg"));
                } else {
                    cameraFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
                    Uri = Uri.fromFile(cameraFile);
                }
            }
        } else {
            if (android.os.Build.VERSION.SDK_INT >= 15) {
                Uri = FileProvider.getUriForFile(this, "com.example.qwanapp.fileprovider", new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg"));
            } else {
                cameraFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
                Uri = Uri.fromFile(cameraFile);
            }
        }
        return Uri;
    }

    /**
     * Below SDK 19 it uses a generic content chooser filtered to images; from 19 it picks straight
     * from the MediaStore image collection. Both answer under REQUEST_CODE_LOCAL.
     */
    protected void selectPicFromLocal() {
        Intent intent;
        if (android.os.Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        } else {
            intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, REQUEST_CODE_LOCAL);
    }

    /**
     * Clears focus only from the job box, but hides the keyboard for the whole window through that
     * box's token.
     */
    public void CloseKeyBoard() {
        psesonal_job.clearFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(psesonal_job.getWindowToken(), 0);
    }



    //Android 6.0以上权限回调
    @Override
    @SuppressLint("Override")
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Calls the same chooser the button would have called, but only when every result is
        // GRANTED. An empty grantResults array, which occurs when the request is interrupted,
        // counts as denied.
        if (requestCode == REQUEST_CODE1) {
            // With both camera and storage requested, e.g. [GRANTED, DENIED], the result is false
            // and only the toast is shown.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            if (granted) {
                selectPicFromCamera();
            } else {
                Toast.makeText(PersonalDetailsActivity.this, "未获得授权！", Toast.LENGTH_SHORT).show();
            }
        }
        if (requestCode == REQUEST_CODE2) {
            // One permission is requested on this path, so only the first result is checked.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                selectPicFromLocal();
            } else {
                Toast.makeText(PersonalDetailsActivity.this, "未获得授权！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    //性别
    OptionsPickerView sexOptions;
    /**
     * Filled in init; list positions are the picker indices.
     */
    ArrayList<String> sex_list = new ArrayList<>();
}
