/*
 * Edits the signed-in user's profile. It loads cached user data from MineModel, shows each value
 * in a labelled row, sends each row to a sub-screen or picker, and submits the checked values
 * through PersonalDetailsModel. init copies every cached field twice: once into working fields
 * that edits change, and once into fields ending in 2 that stay fixed, so leaving the screen can
 * tell whether anything changed. Sub-screens reply through onActivityResult with result code 2.
 * The avatar goes from gallery or camera into a system crop, which leaves cameraFile holding the
 * cropped image sent on submit. A successful edit response reloads user data and closes the
 * screen.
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
import com.example.qwanapp.activity.mine.AboutMineActivity;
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
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also takes runtime permission results, which gate the camera and gallery avatar paths.
 */
public class PersonalDetailsBActivity extends BaseActivity implements View.OnClickListener, BusinessResponse,ActivityCompat.OnRequestPermissionsResultCallback {
    private ImageView top_view_back;
    private TextView top_view_title,top_view_true;
    private RoundImageView psesonal_headimg;
    private LinearLayout psesonal_layout_imgs,psesonal_layout_age,psesonal_layout_sex,psesonal_layout_hometown,psesonal_layout_feature;
    private TextView psesonal_img_number,psesonal_age,psesonal_hometown,psesonal_feature;
    private ContainsEmojiEditText psesonal_nickname,psesonal_job;
    private TextView psesonal_sex;
    private LinearLayout psesonal_layout_paperimgs,psesonal_layout_language,psesonal_layout_abme,psesonal_layout_region;
    private   TextView psesonal_paperimg_number,psesonal_language,psesonal_abme,psesonal_region;
    /**
     * mineModel supplies the cached user, the certificate lists and the certificate count, and
     * reloads user data after a save; model posts the edit to the server.
     */
    private MineModel mineModel;
    private PersonalDetailsModel model;
    private ShareDialog dialog;
    /**
     * Both values come from the launching intent. areaId is only passed through to the submit
     * call. from picks the button and title text and the photo screen's see flag.
     */
    private String areaId="",from="";
    /**
     * The fields ending in 2 are set once in init and never changed again; they are the baseline
     * for the leave-without-saving check.
     */
    private String language="",language2="";  private String description="",description2="";
    private String nickname, nickname2, birthday, birthday2, sex, sex2, occupation, occupation2, icon, icon2,photoCount;
    private ArrayList<String> guideCardList = new ArrayList<String>();
    private ArrayList<String> drivingCardList = new ArrayList<String>();
    private ArrayList<String> otherCardList = new ArrayList<String>();
    /**
     * Number of certificate types, shown as the count out of 3.
     */
    private String typeCount;
    private ArrayList<USERTAGS> userTags=new ArrayList<USERTAGS>();
    private ArrayList<USERTAGS> systemTags=new ArrayList<USERTAGS>();
    private ArrayList<USERTAGS> tags=new ArrayList<USERTAGS>();
    private ArrayList<USERTAGS> tags2=new ArrayList<USERTAGS>();
    /**
     * Parts of language split on commas; used only to build the shortened label.
     */
    private List<String>  languageResult = new ArrayList<String>();
    /**
     * curCity is the name shown, while cityCode is what gets submitted and what the hometown check
     * tests.
     */
    private String curCity="",curCity2="";
    private String cityCode="";
    protected File cameraFile = null;// 拍照后的图片文件，在内存卡中
    /**
     * Path of the crop output, set in cropImage and turned into cameraFile when the crop returns
     * with request code 608.
     */
    private String newPath="";
    /**
     * Bottom dialog that offers album, camera or cancel for the avatar.
     */
    AlertDialog upDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personaldata);
        init();
    }
    /**
     * The cache reads must run first, because every field below is copied from mineModel.user and
     * from the certificate data on mineModel.
     */
    private void init() {
        mineModel = new MineModel(this);
        mineModel.addResponseListener(this);
        mineModel.readMineLocalDataCache();
        // When the local cache has no language, the user data cache is read as well, before any
        // field is copied.
        if (TextUtils.isEmpty(mineModel.user.language)) {
            mineModel.readMineUserDataCache();
        }

        from = getIntent().getStringExtra("from");
        areaId = getIntent().getStringExtra("areaId");

        icon2   = mineModel.user.icon;
        nickname2     = mineModel.user.nickname;
        birthday2     = mineModel.user.birthday;
        sex2          = mineModel.user.sex;
        occupation2   = mineModel.user.occupation;
        // tags2 and tags start as the same list object; later picks replace tags with a new list
        // and leave tags2 as it was.
        tags2   = mineModel.user.tags;
        language2   = mineModel.user.language;
        curCity2   = mineModel.user.hometown;
        description2   = mineModel.user.description;

        icon  = mineModel.user.icon;
        photoCount  = mineModel.user.photoCount;
        nickname=mineModel.user.nickname;
        birthday=mineModel.user.birthday;
        sex = mineModel.user.sex;
        occupation = mineModel.user.occupation;
        userTags=mineModel.user.userTags;
        systemTags=mineModel.user.systemTags;
        tags = mineModel.user.tags;
        language   = mineModel.user.language;
        curCity  = mineModel.user.hometown;
        cityCode  = mineModel.user.areaId;
        if (!TextUtils.isEmpty(language)){
            // Example: "a,b,c" gives [a, b, c]. Arrays.asList returns a fixed-size list, which is
            // fine here because the list is only read.
            languageResult   = Arrays.asList(language.split("\\,"));
        }
        description   = mineModel.user.description;
        typeCount=mineModel.typeCount;
        guideCardList=mineModel.guideCardList;
        drivingCardList=mineModel.drivingCardList;
        otherCardList=mineModel.otherCardList;

        dialog = new ShareDialog(this);

        top_view_title = (TextView) findViewById(R.id.top_view_title);
        top_view_back = (ImageView) findViewById(R.id.top_view_back);
        top_view_back.setOnClickListener(this);


        top_view_true = (TextView) findViewById(R.id.top_view_true);
        top_view_true.setVisibility(View.VISIBLE);
        top_view_true.setOnClickListener(this);


        psesonal_headimg = (RoundImageView)findViewById(R.id.psesonal_headimg);
        // Shows the cached icon as a circle and uses the default image until it loads or when icon
        // is empty.
        Glide.with(PersonalDetailsBActivity.this).load(icon)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(new GlideCircleTransform(PersonalDetailsBActivity.this)).placeholder(R.drawable.default_image).into(psesonal_headimg);


        psesonal_layout_imgs = (LinearLayout)findViewById(R.id.psesonal_layout_imgs);
        psesonal_img_number = (TextView)findViewById(R.id.psesonal_img_number);
        // Shown as count out of 100, with 0/100 when no count is cached.
        if (!TextUtils.isEmpty(photoCount)){
            psesonal_img_number.setText(photoCount+"/100");
        }else{
            psesonal_img_number.setText("0/100");
        }

        psesonal_nickname = (ContainsEmojiEditText) findViewById(R.id.psesonal_nickname);
        if (!TextUtils.isEmpty(nickname)){
            psesonal_nickname.setText(nickname);
        }

        psesonal_layout_age = (LinearLayout)findViewById(R.id.psesonal_layout_age);
        psesonal_age = (TextView)findViewById(R.id.psesonal_age);
        if(TextUtils.isEmpty(birthday)){
            psesonal_age.setText("请选择");
        }else{
            // birthday is read as yyyyMMdd, so it must be at least 8 characters. Example:
            // "19900515" gives getAge("1990","05") and getAstro("05","15").
            int userAge=  VerifyUtil.getAge(birthday.substring(0,4),birthday.substring(4,6));
            String userAstro=  VerifyUtil.getAstro(birthday.substring(4,6), birthday.substring(6,8));
            psesonal_age.setText(userAge+"岁 "+userAstro);
        }

        psesonal_layout_sex = (LinearLayout)findViewById(R.id.psesonal_layout_sex);
        psesonal_sex = (TextView)findViewById(R.id.psesonal_sex);
        // A value other than F or M leaves whatever text the layout already shows.
        if(TextUtils.isEmpty(sex)){
            psesonal_sex.setText("请选择");
        }else if ("F".equals(sex)) {
            psesonal_sex.setText("女");
        } else if("M".equals(sex)) {
            psesonal_sex.setText("男");
        }

        psesonal_job = (ContainsEmojiEditText) findViewById(R.id.psesonal_job);
        if (!TextUtils.isEmpty(occupation)){
            psesonal_job.setText(occupation);
        }

        psesonal_layout_hometown = (LinearLayout)findViewById(R.id.psesonal_layout_hometown);
        psesonal_hometown = (TextView)findViewById(R.id.psesonal_hometown);
        if (TextUtils.isEmpty(curCity)){
            psesonal_hometown.setText("请选择");
        }else{
            psesonal_hometown.setText(curCity);
        }

        //个人特色
        psesonal_layout_feature = (LinearLayout)findViewById(R.id.psesonal_layout_feature);
        psesonal_feature = (TextView)findViewById(R.id.psesonal_feature);
        // Shows at most the first two tag names, and a third or later tag adds "..." once.
        // Example: [a,b,c,d] gives "a,b...". Loop steps past index 2 add nothing.
        if ((tags!=null)&&(tags.size()>0)){//个人标签
            String userTag="";
            for (int i=0;i<tags.size();i++){
                if (i==0){
                    userTag=userTag+tags.get(i).userTagName;
                }else if (i==1){
                    userTag=userTag+","+tags.get(i).userTagName;
                }else if (i==2){
                    userTag=userTag+"...";
                }
            }
            psesonal_feature.setText(userTag);
        }else{
            psesonal_feature.setText("请选择");
        }


        psesonal_headimg.setOnClickListener(this);
        psesonal_layout_imgs.setOnClickListener(this);
        psesonal_layout_age.setOnClickListener(this);
        psesonal_layout_sex.setOnClickListener(this);
        psesonal_layout_hometown.setOnClickListener(this);
        psesonal_layout_feature.setOnClickListener(this);

        psesonal_layout_paperimgs = (LinearLayout)findViewById(R.id.psesonal_layout_paperimgs);
        psesonal_layout_language = (LinearLayout)findViewById(R.id.psesonal_layout_language);
        psesonal_layout_abme = (LinearLayout)findViewById(R.id.psesonal_layout_abme);
        psesonal_layout_region = (LinearLayout)findViewById(R.id.psesonal_layout_region);

        psesonal_paperimg_number = (TextView)findViewById(R.id.psesonal_paperimg_number);
        if (!TextUtils.isEmpty(typeCount)){
            psesonal_paperimg_number.setText(typeCount+"/3");
        }else{
            psesonal_paperimg_number.setText("0/3");
        }

        psesonal_language = (TextView)findViewById(R.id.psesonal_language);
        if (TextUtils.isEmpty(language)) {
            psesonal_language.setText("请选择");
        }else{
            String userLanguage="";
            // Same shortening as the tag label. Example: "x,y,z" shows as "x,y...".
            for (int i=0;i<languageResult.size();i++){
                if (i==0){
                    userLanguage=userLanguage+languageResult.get(i);
                }else if (i==1){
                    userLanguage=userLanguage+","+languageResult.get(i);
                }else if (i==2){
                    userLanguage=userLanguage+"...";
                }
            }
            psesonal_language.setText(userLanguage);
        }

        psesonal_abme = (TextView)findViewById(R.id.psesonal_abme);
        if (TextUtils.isEmpty(description)) {
            psesonal_abme.setText("点击填写");
        }else{
            psesonal_abme.setText(description);
        }

        psesonal_region = (TextView)findViewById(R.id.psesonal_region);


        psesonal_layout_paperimgs.setOnClickListener(this);
        psesonal_layout_language.setOnClickListener(this);
        psesonal_layout_abme.setOnClickListener(this);
        psesonal_layout_region.setOnClickListener(this);

        model = new PersonalDetailsModel(PersonalDetailsBActivity.this);
        model.addResponseListener(this);


        // Region row is hidden; the certificate, language and about-me rows are shown.
        psesonal_layout_paperimgs.setVisibility(View.VISIBLE);
        psesonal_layout_language.setVisibility(View.VISIBLE);
        psesonal_layout_abme.setVisibility(View.VISIBLE);
        psesonal_layout_region.setVisibility(View.GONE);

        // Coming from LocaleActivity changes only the button and title text here, and the see flag
        // sent to the photo screen.
        if ("LocaleActivity".equals(from)){
            top_view_true.setText("提交");
            top_view_title.setText("完善资料");
        }else{
            top_view_true.setText("保存");
            top_view_title.setText("个人信息");
        }

        // The picker index follows this order: 0 maps to M and 1 maps to F.
        sex_list.add("男");
        sex_list.add("女");
        // A pick sets sex and its label at once, but nothing is saved until submit.
        sexOptions = new OptionsPickerBuilder(PersonalDetailsBActivity.this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                psesonal_sex.setText(sex_list.get(options1));
                if ("男".equals(sex_list.get(options1))) {
                    sex = "M";
                } else if ("女".equals(sex_list.get(options1))) {
                    sex = "F";
                }
            }
        }).setTitleText("选择性别").setContentTextSize(18)
                .setDividerColor(getResources().getColor(R.color.color_line)).setBgColor(Color.WHITE).
                        setTitleBgColor(Color.WHITE).setCancelColor(getResources().getColor(R.color.color_gray_6)).
                        setSubmitColor(
                                Color.RED).setCyclic(false, false, false).build();
        sexOptions.setNPicker(sex_list, null, null);

        // Preselects the current value; a null or M sex starts on index 0.
        if ("F".equals(sex)) {
            sexOptions.setSelectOptions(1);
        } else {
            sexOptions.setSelectOptions(0);
        }
    }

    /**
     * Both models report here, but the check always reads model.responsePublic. It acts only for
     * the edit URL with code "1": it asks mineModel for fresh user data and closes the screen.
     */
    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        if ((model.responsePublic.res_code.equals("1"))&& url.endsWith(ProtocolConst.EDITUSER)) {
            mineModel.getUserData("localId");
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_view_back:
                // The keyboard is closed and typed text is read in before the compare, so unsaved
                // edits in the two text boxes are counted.
                CloseKeyBoard();
                readTypedFields();
                // The leave-without-saving check covers only icon, nickname, birthday, sex,
                // occupation, hometown, description and language, with nickname and job as typed
                // into the boxes. Tags, photos and certificates are not compared.
                if ((TextUtils.equals(icon, icon2)) && (TextUtils.equals(nickname, nickname2)) && (TextUtils.equals(birthday, birthday2)) &&
                        (TextUtils.equals(sex, sex2)) && (TextUtils.equals(occupation, occupation2))   &&(TextUtils.equals(curCity, curCity2))&&
                        (TextUtils.equals(description, description2))&&(TextUtils.equals(language, language2))) {
                    finish();
                }else {
                    // On any difference the screen stays open and ShareDialog is given a title, a
                    // message and two button labels.
                    dialog.publicDialog("提示", "退出将不保存修改信息，请问是否退出?","确定", "取消");
                }
                break;
            case R.id.psesonal_headimg://头像
                CloseKeyBoard();
                uploadingDialog();
                break;
            case R.id.psesonal_layout_imgs:
                CloseKeyBoard();
                Intent  intent  = new Intent(PersonalDetailsBActivity.this,LifePhotoActivity.class);
                // see is true only when the screen was opened from LocaleActivity.
                if("LocaleActivity".equals(from)) {
                    intent.putExtra("see",true);
                }else{
                    intent.putExtra("see",false);
                }
                // Each sub-screen has its own request code (100, 200, 300, 400, 500, 666, 800),
                // and replies arrive with result code 2.
                startActivityForResult(intent, 500);
                overridePendingTransition(R.anim.change_in, R.anim.change_out);
                break;
            case R.id.psesonal_layout_paperimgs:
                CloseKeyBoard();
                Intent  intent2  = new Intent(PersonalDetailsBActivity.this,IdenPhotoActivity.class);
                // The current certificate lists go out, and the lists that come back replace them.
                intent2.putExtra("guideCardList",guideCardList);
                intent2.putExtra("drivingCardList",drivingCardList);
                intent2.putExtra("otherCardList",otherCardList);
                startActivityForResult(intent2, 200);
                overridePendingTransition(R.anim.change_in, R.anim.change_out);
                break;
            case R.id.psesonal_layout_age:
                CloseKeyBoard();
                Intent  intent1  = new Intent(PersonalDetailsBActivity.this,PersonalAgeActivity.class);
                // "da" carries the current birthday, and the new one comes back under the same
                // key.
                intent1.putExtra("da",birthday);
                startActivityForResult(intent1, 100);
                overridePendingTransition(R.anim.change_in, R.anim.change_out);
                break;
            case R.id.psesonal_layout_sex://性别
                CloseKeyBoard();
                sexOptions.show();
                break;
            case R.id.psesonal_layout_hometown://故乡
                CloseKeyBoard();
                Intent  intent3  = new Intent(PersonalDetailsBActivity.this,HometownActivity.class);
                // The hometown screen returns both cityCode and curCity.
                startActivityForResult(intent3, 666);
                overridePendingTransition(R.anim.change_in,R.anim.change_out);
                break;
            case R.id.psesonal_layout_feature://个人特色
                CloseKeyBoard();
                Intent  intent4  = new Intent(PersonalDetailsBActivity.this,PersonalLabelActivity.class);
                // All three tag lists go out so the label screen starts from the current choice,
                // and all three are replaced on return.
                intent4.putExtra("systemTags",systemTags);
                intent4.putExtra("userTags",userTags);
                intent4.putExtra("tags",tags);
                startActivityForResult(intent4, 800);
                overridePendingTransition(R.anim.change_in, R.anim.change_out);
                break;
            case R.id.psesonal_layout_language://语言
                CloseKeyBoard();
                Intent  intent5  = new Intent(PersonalDetailsBActivity.this,LanguageActivity.class);
                intent5.putExtra("language",language);
                startActivityForResult(intent5, 400);
                overridePendingTransition(R.anim.change_in, R.anim.change_out);
                break;
            case R.id.psesonal_layout_abme://关于我
                CloseKeyBoard();
                Intent  intent6  = new Intent(PersonalDetailsBActivity.this,AboutMineActivity.class);
                intent6.putExtra("description",description);
                startActivityForResult(intent6, 300);
                overridePendingTransition(R.anim.change_in, R.anim.change_out);
                break;
            case R.id.top_view_true:
                // Nickname and job are read straight from the boxes and trimmed, so a name of
                // spaces only fails the empty check.
                String cUickname = psesonal_nickname.getText().toString().trim();
                String cBirthday = birthday;
                String cOccupation = psesonal_job.getText().toString().trim();
                // Tag ids are joined with commas. Example: ids 4, 7 and 9 give "4,7,9". With no
                // tags cTags stays empty and fails its check.
                String cTags="";
                if ((tags!=null)&&(tags.size()>0)) {//个人标签
                    for (int i=0;i<tags.size();i++){
                        if (i==0){
                            cTags=cTags+tags.get(i).userTagId;
                        }else{
                            cTags=cTags+","+tags.get(i).userTagId;
                        }
                    }
                }
                // Checks run in this order; the first failure shows a centered toast and nothing
                // is sent.
                if (TextUtils.isEmpty(cUickname)) {
                    ToastView toast = new ToastView(PersonalDetailsBActivity.this, "昵称不能为空");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }else if (TextUtils.isEmpty(cBirthday)) {
                    ToastView toast = new ToastView(PersonalDetailsBActivity.this, "请填写星座年龄");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }else if((TextUtils.isEmpty(photoCount))||(Integer.valueOf(photoCount)<5)){
                    ToastView toast = new ToastView(PersonalDetailsBActivity.this, "请上传至少5张生活照");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }else if (TextUtils.isEmpty(sex)) {
                    ToastView toast = new ToastView(PersonalDetailsBActivity.this, "请选择性别");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }else if (TextUtils.isEmpty(cOccupation)) {
                    ToastView toast = new ToastView(PersonalDetailsBActivity.this, "请填写您的职业");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else if (TextUtils.isEmpty(cityCode)) {
                    ToastView toast = new ToastView(PersonalDetailsBActivity.this, "请选择故乡");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else if(TextUtils.isEmpty(cTags)){
                    ToastView toast = new ToastView(PersonalDetailsBActivity.this, "请选择个人特色");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }else if (TextUtils.isEmpty(language)) {
                    ToastView toast = new ToastView(PersonalDetailsBActivity.this, "请选择语言种类");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }else if (TextUtils.isEmpty(description)) {
                    ToastView toast = new ToastView(PersonalDetailsBActivity.this, "请填写关于您的个人介绍");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }else {
                    // cameraFile is the cropped avatar when a crop has finished; it can also be
                    // the capture file set on older Android versions, or null if no new picture
                    // was taken. The reply reaches OnMessageResponse.
                    model.postDataServer(cameraFile, cUickname,cBirthday,sex,cOccupation,cityCode,cTags, language, description,areaId);
                }
                break;

            default:
                break;
        }
    }

    /** Nickname and job as typed into their boxes, for the leave-without-saving check. */
    private void readTypedFields() {
        // The box text is taken only when there was a cached value or the box has text. This keeps
        // a null original equal to an untouched empty box, which would otherwise count as ""
        // against null.
        if (!TextUtils.isEmpty(nickname2) || psesonal_nickname.length() > 0) {
            nickname = psesonal_nickname.getText().toString();
        }
        if (!TextUtils.isEmpty(occupation2) || psesonal_job.length() > 0) {
            occupation = psesonal_job.getText().toString();
        }
    }

    /**
     * 手机返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key runs the same compare as the back button and returns true, so the
        // default handling never closes the screen here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            CloseKeyBoard();
            readTypedFields();
            if ((TextUtils.equals(icon, icon2)) && (TextUtils.equals(nickname, nickname2)) && (TextUtils.equals(birthday, birthday2)) &&
                    (TextUtils.equals(sex, sex2)) && (TextUtils.equals(occupation, occupation2))   &&(TextUtils.equals(curCity, curCity2))&&
                    (TextUtils.equals(description, description2))&&(TextUtils.equals(language, language2))) {
                finish();
            } else {
                dialog.publicDialog("提示", "退出将不保存修改信息，请问是否退出?",
                        "确定", "取消");
            }
            return true;
        }
        // Other keys go to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Filled once in init, then read by the picker and its listener.
     */
    ArrayList<String> sex_list = new ArrayList<String>();
    OptionsPickerView sexOptions;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only child screens reply with 2, and their data is taken as non-null. Camera, gallery
        // and crop replies use RESULT_OK below.
        if (resultCode == 2) {
            if (requestCode == 100) {
                birthday = data.getStringExtra("da");
                // Same yyyyMMdd parsing as in init; the returned string must be at least 8
                // characters.
                int gtAge=  VerifyUtil.getAge(birthday.substring(0,4),birthday.substring(4,6));
                String gtAstro=  VerifyUtil.getAstro(birthday.substring(4,6), birthday.substring(6,8));
                psesonal_age.setText(gtAge+"岁 "+gtAstro);
            }
            if (requestCode == 200) {
                // Missing count becomes 0. Only the label changes; the typeCount field keeps its
                // cached value.
                int typeCounts = data.getIntExtra("typeCount", 0);
                psesonal_paperimg_number.setText(typeCounts+"/3");

                guideCardList = data.getStringArrayListExtra("guideCardList");
                drivingCardList = data.getStringArrayListExtra("drivingCardList");
                otherCardList = data.getStringArrayListExtra("otherCardList");
            }
            if (requestCode == 300) {
                // description is stored even when empty, but the label changes only for non-empty
                // text, so the old text stays on screen.
                description = data.getStringExtra("description");
                if (!TextUtils.isEmpty(description)) {
                    psesonal_abme.setText(description);
                }
            }
            if (requestCode == 400) {
                language = data.getStringExtra("language");
                if (!TextUtils.isEmpty(language)){
                    // Shortened the same way as in init, or reset to the prompt when no language
                    // comes back.
                    languageResult   = Arrays.asList(language.split("\\,"));
                    String userLanguage="";
                    for (int i=0;i< languageResult.size();i++){
                        if (i==0){
                            userLanguage=userLanguage+ languageResult.get(i);
                        }else if (i==1){
                            userLanguage=userLanguage+","+ languageResult.get(i);
                        }else if (i==2){
                            userLanguage=userLanguage+"...";
                        }
                    }
                    psesonal_language.setText(userLanguage);
                }else{
                    psesonal_language.setText("请选择");
                }
            }
            if (requestCode == 500) {
                // An empty count leaves the old label but still replaces photoCount, which submit
                // checks.
                photoCount = data.getStringExtra("photoCount");
                if (!TextUtils.isEmpty(photoCount)) {
                    psesonal_img_number.setText(photoCount+"/100");
                }
            }
            if (requestCode == 800) {//个人标签
                // All three tag lists are replaced from serializable extras; the casts assume the
                // sub-screen put ArrayLists of USERTAGS.
                userTags = (ArrayList<USERTAGS>) data.getSerializableExtra("userTags");
                systemTags = (ArrayList<USERTAGS>) data.getSerializableExtra("systemTags");
                tags = (ArrayList<USERTAGS>) data.getSerializableExtra("tags");
                if ((tags!=null)&&(tags.size()>0)){
                    //个人标签
                    String userTag="";
                    for (int i=0;i<tags.size();i++){
                        if (i==0){
                            userTag=userTag+tags.get(i).userTagName;
                        }else if (i==1){
                            userTag=userTag+","+tags.get(i).userTagName;
                        }else if (i==2){
                            userTag=userTag+"...";
                        }
                    }
                    psesonal_feature.setText(userTag);
                }else{
                    psesonal_feature.setText("请选择");
                }
            }
            if (requestCode == 666) {//故乡
                // cityCode is stored as returned; an empty curCity resets the label to the prompt.
                cityCode = data.getStringExtra("cityCode");
                curCity = data.getStringExtra("curCity");
                if(TextUtils.isEmpty(curCity)){
                    psesonal_hometown.setText("请选择");
                }else {
                    psesonal_hometown.setText(curCity);
                }
            }
        }
        if(resultCode ==  RESULT_OK){
            // icon is set to the picture's file path before cropping, so the back check counts the
            // avatar as changed even if the crop is cancelled.
            if(requestCode == TAKE_PICTURE){
                if (imageUri != null) {
                    icon = VerifyUtil.getRealFilePath(this, imageUri);
                    cropImage(imageUri);
                }
            }else if(requestCode == REQUEST_CODE_LOCAL){
                if(data!=null){
                    Uri selectedImage = data.getData();
                    if (selectedImage != null) {
                        icon = VerifyUtil.getRealFilePath(this, selectedImage);
                        cropImage(selectedImage);
                    }
                }
            }else if(requestCode == 608){
                // A finished crop makes newPath the upload file and shows it as a circle; submit
                // sends this file.
                cameraFile = new File(newPath);
                Glide.with(this)
                        .load("file://" + cameraFile.getPath())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.default_image)
                        .transform(new GlideCircleTransform(this))
                        .into(psesonal_headimg);
            }
        }
    }

    /**
     * Starts a square crop of the given image and writes the result to a new timestamped JPEG
     * under Pictures/Night. The result comes back through onActivityResult with request code 608.
     */
    public void cropImage(Uri uri) {
        /*****************切图*********************/
        String  CJtimeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Night");
        if (! mediaStorageDir.exists()){
            // A failed directory creation is only logged, and the crop still starts with that
            // path.
            if (! mediaStorageDir.mkdirs()){
                Log.d("MyCameraApp", "failed to create directory");
            }
        }
        newPath=mediaStorageDir.getPath() + File.separator+ "IMG_"+ CJtimeStamp + ".jpg";
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android N on, the crop app gets read and write access to the URI it is given.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        intent.putExtra("crop", "true");
        // Equal aspect values give a square crop.
        intent.putExtra("aspectX", 7);
        intent.putExtra("aspectY", 7);
        // The crop app writes its result to newPath; onActivityResult reads it from there, not
        // from the returned data.
        intent.putExtra("output", Uri.fromFile(new File(newPath)));
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", true);
        try {
            startActivityForResult(intent, 608);
        } catch (ActivityNotFoundException e) {
            // Without a crop app only this toast shows; newPath is already set but cameraFile
            // keeps its old value.
            Toast.makeText(PersonalDetailsBActivity.this, "无法裁剪图片！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a full-width dialog at the bottom. Album leads to initPermissions(false) and camera
     * to initPermissions(true), each closing the dialog first. Touches outside do not close it.
     */
    public void uploadingDialog() {
        upDialog = new AlertDialog.Builder(this).create();
        upDialog.show();
        // The window is set up only after show(), once the dialog exists on screen; the custom
        // layout then replaces its content.
        Window window = upDialog.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // 获取界面填充后得到的对象
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;//宽高可设置具体大小
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.alpha = 1.0f;//1.0为完全不透明
        lp.dimAmount = 0.8f;//黑暗度
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_uploading, null);
        window.setContentView(view);
        TextView photoalbum = (TextView) view.findViewById(R.id.uploading_photoalbum);
        TextView photograph= (TextView) view.findViewById(R.id.uploading_photograph);
        TextView cancel = (TextView) view.findViewById(R.id.uploading_cancel);

        photoalbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                upDialog.dismiss();
                initPermissions(false);
            }
        });
        photograph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                upDialog.dismiss();
                initPermissions(true);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                upDialog.dismiss();
            }
        });
        upDialog.setCanceledOnTouchOutside(false);
    }
    /**
     * TAKE_PICTURE and REQUEST_CODE_LOCAL tag activity results. REQUEST_CODE1 and REQUEST_CODE2
     * tag permission results, which arrive through onRequestPermissionsResult, so they don't clash
     * with the 100 and 200 activity codes.
     */
    private static final int TAKE_PICTURE = 520;
    protected static final int REQUEST_CODE_LOCAL = 3;
    /**
     * Set in selectPicFromCamera and read when the camera returns with TAKE_PICTURE.
     */
    public Uri imageUri=null;
    private static final int REQUEST_CODE1 = 100;
    private static final int REQUEST_CODE2 = 200;
    /**
     * Camera needs CAMERA permission, plus WRITE_EXTERNAL_STORAGE up to Android 9 for the public
     * photo and crop files, and the gallery needs WRITE_EXTERNAL_STORAGE. If a rationale should be
     * shown, only a toast pointing to settings appears and no request is made.
     */
    private void initPermissions(boolean isCamera) {
        if (isCamera) {
            // Version P is API 28, so storage is asked for only up to Android 9.
            boolean needStorage = Build.VERSION.SDK_INT <= Build.VERSION_CODES.P;
            if (ContextCompat.checkSelfPermission(PersonalDetailsBActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    || (needStorage && ContextCompat.checkSelfPermission(PersonalDetailsBActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                // Only the camera permission is checked for a rationale, even when storage is the
                // one missing.
                if (ActivityCompat.shouldShowRequestPermissionRationale(PersonalDetailsBActivity.this, Manifest.permission.CAMERA)) {
                    Toast.makeText(PersonalDetailsBActivity.this, "请在 设置-应用管理 中开启此应用的拍照授权。", Toast.LENGTH_SHORT).show();
                } else {
                    ActivityCompat.requestPermissions(PersonalDetailsBActivity.this, needStorage
                            ? new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}
                            : new String[]{Manifest.permission.CAMERA}, REQUEST_CODE1);
                }
            } else {
                // Every needed permission is already granted, so the camera starts at once.
                selectPicFromCamera();
            }
        } else {
            if (ContextCompat.checkSelfPermission(PersonalDetailsBActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(PersonalDetailsBActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(PersonalDetailsBActivity.this, "请在 设置-应用管理 中开启此应用的储存授权。", Toast.LENGTH_SHORT).show();
                } else {
                    ActivityCompat.requestPermissions(PersonalDetailsBActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE2);
                }
            } else {
                selectPicFromLocal();
            }
        }
    }

    /**
     * 拍照选择头像
     */
    protected void selectPicFromCamera() {
        // External storage must be mounted, because the capture file lives in the public pictures
        // folder.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "内存卡不存在!",
                    Toast.LENGTH_LONG).show();
            return;
        }
        Intent openCameraIntent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 添加这一句表示对目标应用临时授权该Uri所代表的文件
            openCameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        openCameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        // This can be null when the pictures folder cannot be created.
        imageUri = getOutputMediaFileUri();
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(openCameraIntent, TAKE_PICTURE);
    }

    @SuppressLint("NewApi")
     protected Uri getOutputMediaFileUri() {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Night");
        String    timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        Uri uri=null;
        if (! mediaStorageDir.exists()){
            if (! mediaStorageDir.mkdirs()){
                Log.d("MyCameraApp", "failed to create directory");
                return null;
            }
        }
        // From Android N on, the camera gets a FileProvider content URI, whose authority has to
        // match a provider declared by the app. cameraFile is left as it was on this path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(
                    this,
                    "com.example.qwanapp.fileprovider",
                    new File(mediaStorageDir.getPath() + File.separator+ "IMG_"+ timeStamp + ".jpg")
            );
        }else{
            // Below N a plain file URI is used and cameraFile points at the capture. If the crop
            // never returns, submit still has this file.
            cameraFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
            uri = Uri.fromFile(cameraFile);
        }
        return uri;
    }


    /**
     * 从图库获取图片
     */
    protected void selectPicFromLocal() {
        Intent intent;
        // Below API 19 a generic image chooser is used, and a media-store pick otherwise; both
        // reply with request code 3 and data.getData().
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");

        } else {
            intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        }
        startActivityForResult(intent, REQUEST_CODE_LOCAL);
    }


    /**
     *关闭键盘事件
     */
    public void CloseKeyBoard() {
        // Focus is cleared only on the job box; its window token serves for the whole screen when
        // hiding the keyboard.
        psesonal_job.clearFocus();
        // 隐藏软键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(psesonal_job.getWindowToken(), 0);
    }



    @SuppressLint("Override")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE1) {
            // Every result must be granted, and an empty result array counts as denied. Example:
            // [GRANTED, DENIED] gives false.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            if (granted) {
                selectPicFromCamera();
            } else {
                Toast.makeText(PersonalDetailsBActivity.this, "未获得授权！", Toast.LENGTH_SHORT).show();
            }
        }
        if (requestCode == REQUEST_CODE2) {
            // Only one permission was requested here, so only the first result is checked.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                selectPicFromLocal();
            } else {
                Toast.makeText(PersonalDetailsBActivity.this, "未获得授权！", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
