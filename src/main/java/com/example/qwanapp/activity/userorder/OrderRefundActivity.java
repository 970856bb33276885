package com.example.qwanapp.activity.userorder;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.qwanapp.R;
import com.example.qwanapp.activity.MyApplication;
import com.example.qwanapp.activity.local.IndigeneDetailActivity;
import com.example.qwanapp.activity.other.VPActivity;
import com.example.qwanapp.core.GlideCircleTransform;
import com.example.qwanapp.model.RefundModel;
import com.example.qwanapp.pb.BitmapUtil;
import com.example.qwanapp.pb.ContainsEmojiEditText;
import com.example.qwanapp.pb.MyGridView;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.ShareDialog;
import com.example.qwanapp.pb.VerifyUtil;
import com.example.qwanapp.photo.Picker;
import com.example.qwanapp.photo.engine.GlideEngine;
import com.example.qwanapp.photo.utils.PicturePickerUtils;
import com.example.qwanapp.view.RoundImageView;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 退款申请
 *
 */
public class OrderRefundActivity extends BaseActivity implements View.OnClickListener, BusinessResponse, ActivityCompat.OnRequestPermissionsResultCallback {
    private RoundImageView ddrimg;
    private TextView nameandsex, age, item;
    private ImageView top_view_back;
    private TextView top_view_title;
    private LinearLayout cause, intoddr;
    private ContainsEmojiEditText context;
    private TextView cause_text;
    private ShareDialog dialog;
    private GridAdapter gridAdapter;
    private TextView refund_money, submit;
    private TextView order_money, rule;
    // 退款商户所需传的参数
    String refundAmount; // 退款金额
    String orderAmount; // 订单总金额
    String serviceContent; // 服务内容
    String orderId; // 订单编号
    String orderStatus; // 订单状态

    String causeAbout; // 退款原因
    String description; // 退款说明
    String icon; // 头像地址
    String nickname; // 昵称
    String sex; // 性别
    String birthday; // 出生年月日
    String ruleA; // 退订规则名称
    String unSubRuleContent; // 退订规则说明
    String localId; // 当地人id
    private MyGridView refund_gv;//九宫格
    /**
     * Sends the refund request; it is created at the end of init with this activity registered as
     * its listener, so submit relies on init having run.
     */
    RefundModel model;
    AlertDialog causeDialog, upDialog;
    /**
     * REQUEST_CODE1 and REQUEST_CODE2 tag the camera and storage permission requests,
     * REQUEST_CODE_CHOOSE the picker result and TAKE_PICTURE the camera capture;
     * onRequestPermissionsResult and onActivityResult branch on them.
     */
    private static final int REQUEST_CODE1 = 100;
    private static final int REQUEST_CODE2 = 200;
    public static final int REQUEST_CODE_CHOOSE = 1;
    private static final int TAKE_PICTURE = 520;

    /**
     * Picker URIs as strings, rebuilt from mSelected on every picker result and then merged into
     * allSelectedPicture.
     */
    private ArrayList<String> selectedPicture = new ArrayList<>();
    /**
     * The list the grid shows and submit uploads: server pictures first, then locally added ones,
     * at most six in total.
     */
    private ArrayList<String> allSelectedPicture = new ArrayList<>();
    /**
     * Upload files for the request, cleared and rebuilt on every submit so repeated taps do not
     * pile up duplicates.
     */
    private ArrayList<File> files = new ArrayList<>();
    /**
     * URIs of the locally chosen pictures; passed to the picker through resume so earlier choices
     * stay ticked, and replaced by the picker's result.
     */
    private List<Uri> mSelected = new ArrayList<>();
    /**
     * Set by getOutputMediaFileUri just before the camera starts and read back in
     * onActivityResult; cameraPath is null when the folder could not be created.
     */
    protected File cameraFile = null;
    private String cameraPath = null;

    /**
     * Holds the "from" extra; the value "OrderRefundDetailActivity" switches the screen to editing
     * an existing request.
     */
    String from = "";
    private ArrayList<String> getMyPicture = new ArrayList<>(); //记录传进来的照片
    /**
     * Comma-separated server URLs the user removed, sent with the request so the server can drop
     * them.
     */
    private String deleteUrls = "";//删除的网络图片地址

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_orderrefund);
        init();
    }

    /**
     * Reads every extra first, then binds the views, fills only the views whose value is
     * non-empty, and creates the model last.
     */
    private void init() {
        dialog = new ShareDialog(this);
        Intent intent = getIntent();
        from = intent.getStringExtra("from");
        refundAmount = intent.getStringExtra("refundAmount");
        orderAmount = intent.getStringExtra("orderAmount");
        serviceContent = intent.getStringExtra("serviceContent");
        orderId = intent.getStringExtra("orderId");
        orderStatus = intent.getStringExtra("orderStatus");
        causeAbout = intent.getStringExtra("cause");
        description = intent.getStringExtra("description");
        icon = intent.getStringExtra("icon");
        nickname = intent.getStringExtra("nickname");
        sex = intent.getStringExtra("sex");
        birthday = intent.getStringExtra("birthday");
        localId = intent.getStringExtra("localId");
        ruleA = intent.getStringExtra("unSubRuleName");
        unSubRuleContent = intent.getStringExtra("unSubRuleContent");
        top_view_title = (TextView) findViewById(R.id.top_view_title);
        top_view_title.setText("退款申请");
        top_view_back = (ImageView) findViewById(R.id.top_view_back);
        top_view_back.setOnClickListener(this);
        intoddr = (LinearLayout) findViewById(R.id.order_refund_intoddr);
        ddrimg = (RoundImageView) findViewById(R.id.order_refund_ddrimg);
        nameandsex = (TextView) findViewById(R.id.order_refund_nameandsex);
        age = (TextView) findViewById(R.id.order_refund_age);
        item = (TextView) findViewById(R.id.order_refund_item);
        cause = (LinearLayout) findViewById(R.id.order_refund_cause);
        cause_text = (TextView) findViewById(R.id.order_refund_cause_text);
        refund_money = (TextView) findViewById(R.id.order_refund_money);
        order_money = (TextView) findViewById(R.id.order_money);
        rule = (TextView) findViewById(R.id.order_rule);
        // Underlines the rule name so it reads as a link; tapping it opens the rule dialog through
        // onClick.
        rule.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
        context = (ContainsEmojiEditText) findViewById(R.id.order_refund_context);
        refund_gv = (MyGridView) findViewById(R.id.order_refund_gv);
        gridAdapter = new GridAdapter();
        refund_gv.setAdapter(gridAdapter);
        submit = (TextView) findViewById(R.id.order_refund_submit);

        cause.setOnClickListener(this);
        rule.setOnClickListener(this);
        submit.setOnClickListener(this);

        // The avatar is loaded only when a URL was passed, with a circular crop and a default head
        // image while loading.
        if (!TextUtils.isEmpty(icon)) {//头像
            Glide.with(this)
                    .load(icon)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(new GlideCircleTransform(this))
                    .placeholder(R.drawable.default_head2)
                    .into(ddrimg);
        }
        if (!TextUtils.isEmpty(nickname)) {//姓名
            nameandsex.setText(nickname);
        }
        if (!TextUtils.isEmpty(sex)) {//性别
            // Only "M" and "F" add a gender icon to the right of the name; any other value leaves
            // the name without one. setBounds is needed because setCompoundDrawables draws with
            // the drawable's own bounds.
            if ("M".equals(sex)) {
                Drawable drawable = getResources().getDrawable(R.drawable.mine_boy);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                nameandsex.setCompoundDrawables(null, null, drawable, null);

            } else if ("F".equals(sex)) {
                Drawable drawable = getResources().getDrawable(R.drawable.mine_girl);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                nameandsex.setCompoundDrawables(null, null, drawable, null);
            }
        }
        if (!TextUtils.isEmpty(birthday)) {//年龄
            if (!TextUtils.isEmpty(birthday)) {
                // Expects the birthday to start with yyyyMM and be at least six characters long:
                // "19900512" passes year "1990" and month "05" to VerifyUtil.getAge.
                int userage = VerifyUtil.getAge(birthday.substring(0, 4), birthday.substring(4, 6));
                age.setText(userage + "岁");
            } else {
                age.setVisibility(View.GONE);
            }
        }
        if (!TextUtils.isEmpty(causeAbout)) {//原因
            cause_text.setText(causeAbout);
        }
        if (!TextUtils.isEmpty(description)) {//说明
            context.setText(description);
        }
        if (!TextUtils.isEmpty(refundAmount)) {//退款金额
            // The amount is shown as received, e.g. "100" becomes "¥100元"; it is not editable and
            // is sent unchanged on submit.
            refund_money.setText("¥" + refundAmount + "元");
        }
        if (!TextUtils.isEmpty(orderAmount)) {//订单金额
            // The text ends with "按" so that it reads on into the underlined rule name shown after
            // it.
            order_money.setText("订单金额¥" + orderAmount + "元;按");
        }
        if (!TextUtils.isEmpty(serviceContent)) {//服务项目
            item.setText("服务项目：" + serviceContent);
        }
        if (!TextUtils.isEmpty(ruleA)) {//退订规则
            rule.setText(ruleA);
        }
        //如果从自己的详情界面跳转过来，需要获取数据
        if ("OrderRefundDetailActivity".equals(from)) {
            allSelectedPicture = intent.getStringArrayListExtra("imageList");
            for (int i = 0; i < allSelectedPicture.size(); i++) {
                getMyPicture.add(allSelectedPicture.get(i));
            }
        }
        // Registering this activity routes the model's replies into OnMessageResponse.
        model = new RefundModel(this);
        model.addResponseListener(this);
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        // res_code "1" marks success. On success for the refund URL, result code 2 is set unless
        // the screen was opened from OrderRefundDetailActivity, then the screen closes. On any
        // other code the refund reply also closes the screen, but without a result. Replies for
        // other URLs are ignored.
        if (model.responsePublic.res_code.equals("1")) {//成功
            if (url.endsWith(ProtocolConst.REFUND)) {//退款申请
                if (!"OrderRefundDetailActivity".equals(from)) {
                    Intent intent = new Intent();
                    setResult(2, intent);
                }
                finish();
                overridePendingTransition(R.anim.change_in, R.anim.change_out);
            }
        } else if (url.endsWith(ProtocolConst.REFUND)) {
            finish();
            overridePendingTransition(R.anim.change_in, R.anim.change_out);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_view_back://返回
                // The keyboard is hidden before finishing so it does not stay over the previous
                // screen.
                CloseKeyBoard();
                finish();
                overridePendingTransition(R.anim.change_in, R.anim.change_out);
                break;
            case R.id.order_refund_intoddr://进入当地人详情
                Intent intent = new Intent(OrderRefundActivity.this, IndigeneDetailActivity.class);
                intent.putExtra("localId", localId);
                startActivity(intent);
                overridePendingTransition(R.anim.change_in, R.anim.change_out);
                break;
            case R.id.order_refund_cause://退款原因
                // The order status decides which reason options the dialog offers.
                refundCauseDialog(orderStatus);
                break;
            case R.id.order_rule://退订规则
                dialog.tuidingDialog(ruleA, unSubRuleContent);
                break;
            case R.id.order_refund_submit://提交
                // The reason is read from the label, which still shows the placeholder "请选择" until
                // an option is picked in refundCauseDialog.
                String cause = cause_text.getText().toString();
                String description = context.getText().toString().trim();

                CloseKeyBoard();
                files.clear();
                for (int i = 0; i < allSelectedPicture.size(); i++) {
                    if (!allSelectedPicture.get(i).contains("http://")) {
                        if (allSelectedPicture.get(i).contains("file://")) {
                            String mPath = allSelectedPicture.get(i);
                            mPath = mPath.substring(7, mPath.length());
                            File ifile = new File(BitmapUtil.compressImage(mPath));
                            files.add(ifile);
                        } else {
                            File ifile = new File(BitmapUtil.compressImage(VerifyUtil.getRealFilePath(this, Uri.parse(allSelectedPicture.get(i)))));
                            files.add(ifile);
                        }
                    }
                }
                // The reason check runs after the files are prepared; when it fails, a centred
                // toast is shown and nothing is sent.
                if ("请选择".equals(cause)) {
                    ToastView toast = new ToastView(this, "请选择退款原因");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    break;
                }
                // Sends the order id, the amount passed in by the caller, the chosen reason, the
                // trimmed description, the new files and the removed server URLs.
                model.refund(orderId, refundAmount, cause, description, files, deleteUrls);
                break;
        }
    }

    /**
     * Reads the DATA column of the first row for the URI. It assumes the resolver returns a cursor
     * with at least one row; the cursor is closed in finally even if reading throws.
     */
    public static String getRealPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 退款原因对话框
     */
    public void refundCauseDialog(String orderStatus) {
        // 利用自定义Dialog实现对话框
        causeDialog = new AlertDialog.Builder(this).create();
        // show() comes before the window setup because the AlertDialog builds its own content when
        // first shown; the custom view set afterwards replaces it.
        causeDialog.show();
        Window window = causeDialog.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        WindowManager.LayoutParams lp = window.getAttributes();
        final float alphaValue = 1.0f;
        final float dimAmount = 0.8f;
        // Full width, content height, pinned to the bottom, with the screen behind dimmed to 0.8.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.alpha = alphaValue;
        lp.dimAmount = dimAmount;
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);

        LayoutInflater flater = LayoutInflater.from(OrderRefundActivity.this);
        View view = flater.inflate(R.layout.dialog_refundcause, null);

        window.setContentView(view);

        TextView refundcause_one = (TextView) view.findViewById(R.id.refundcause_one);
        TextView refundcause_two = (TextView) view.findViewById(R.id.refundcause_two);
        TextView refundcause_three = (TextView) view.findViewById(R.id.refundcause_three);
        TextView refundcause_four = (TextView) view.findViewById(R.id.refundcause_four);
        TextView refundcause_five = (TextView) view.findViewById(R.id.refundcause_five);
        TextView refundcause_six = (TextView) view.findViewById(R.id.refundcause_six);
        LinearLayout refundcause_layout = (LinearLayout) view.findViewById(R.id.refundcause_layout);
        TextView refundcause_other = (TextView) view.findViewById(R.id.refundcause_other);
        TextView cancel = (TextView) view.findViewById(R.id.refundcause_cancel);

        // For status "1" the extra reasons inside refundcause_layout are hidden and the first
        // option reads "多拍/拍错/不想要"; every other status shows them and reads "多拍/拍错/不喜欢".
        if ("1".equals(orderStatus)) {
            refundcause_layout.setVisibility(View.GONE);
            refundcause_one.setText("多拍/拍错/不想要");
        } else {
            refundcause_layout.setVisibility(View.VISIBLE);
            refundcause_one.setText("多拍/拍错/不喜欢");
        }
        // Each option copies its own label into cause_text, which is the value submit sends, and
        // closes the dialog.
        refundcause_one.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cause_text.setText(refundcause_one.getText().toString());
                causeDialog.dismiss();
            }
        });
        refundcause_two.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cause_text.setText(refundcause_two.getText().toString());
                causeDialog.dismiss();
            }
        });
        refundcause_three.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cause_text.setText(refundcause_three.getText().toString());
                causeDialog.dismiss();
            }
        });
        refundcause_four.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cause_text.setText(refundcause_four.getText().toString());
                causeDialog.dismiss();
            }
        });
        refundcause_five.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cause_text.setText(refundcause_five.getText().toString());
                causeDialog.dismiss();
            }
        });
        refundcause_six.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cause_text.setText(refundcause_six.getText().toString());
                causeDialog.dismiss();
            }
        });
        refundcause_other.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cause_text.setText(refundcause_other.getText().toString());
                causeDialog.dismiss();
            }
        });
        // Cancel closes the dialog and leaves any earlier reason in place.
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                causeDialog.dismiss();
            }
        });
        // Touching outside does nothing, so the dialog closes only through an option or cancel.
        causeDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 捕获返回事件
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            CloseKeyBoard();
            finish();
            overridePendingTransition(R.anim.change_in, R.anim.change_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Clears focus from the description field, then hides the keyboard using that field's window
     * token.
     */
    public void CloseKeyBoard() {
        context.clearFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);

        // 隐藏软键盘
        imm.hideSoftInputFromWindow(context.getWindowToken(),
                0);
    }

    /**
     * 根据手机密度将dp转为像素单位
     */
    public static int Dp2Px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 10dp at density 2.75 gives 27.5
        // + 0.5 = 28.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == TAKE_PICTURE && cameraPath != null) {
                String imagePath = "file://" + cameraPath;
                allSelectedPicture.add(imagePath);
                mSelected.add(Uri.parse(imagePath));
                refund_gv.setAdapter(gridAdapter);//当点击后返回的时候刷新数据
            }
            if (requestCode == REQUEST_CODE_CHOOSE) {
                // The picker returns the full local selection, because the previous one was passed
                // in through resume. The list is rebuilt with server pictures first and picker
                // items after, skipping duplicates: getMyPicture [A, B] plus picker [u1, u2] gives
                // [A, B, u1, u2].
                mSelected = PicturePickerUtils.obtainResult(data);
                selectedPicture.clear();
                for (Uri u : mSelected) {
                    selectedPicture.add(u.toString());
                }
                allSelectedPicture.clear();
                for (int i = 0; i < getMyPicture.size(); i++) {
                    if (!allSelectedPicture.contains(getMyPicture.get(i))) {
                        allSelectedPicture.add(getMyPicture.get(i));
                    }
                }
                for (String str : selectedPicture) {
                    if (!allSelectedPicture.contains(str)) {
                        allSelectedPicture.add(str);
                    }
                }
                refund_gv.setAdapter(gridAdapter);//当点击后返回的时候刷新数据
            }
        }
    }

    /**
     * 调用图库或者相机对话框
     */
    public void uploadingDialog() {
        // 利用自定义Dialog实现对话框
        upDialog = new AlertDialog.Builder(this).create();
        upDialog.show();
        Window window = upDialog.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        WindowManager.LayoutParams lp = window.getAttributes();
        final float alphaValue = 1.0f;
        final float dimAmount = 0.8f;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.alpha = alphaValue;
        lp.dimAmount = dimAmount;
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);

        LayoutInflater flater = LayoutInflater.from(this);
        View view = flater.inflate(R.layout.dialog_uploading, null);

        window.setContentView(view);

        TextView photoalbum = (TextView) view.findViewById(R.id.uploading_photoalbum);
        TextView photograph = (TextView) view.findViewById(R.id.uploading_photograph);
        TextView cancel = (TextView) view.findViewById(R.id.uploading_cancel);
        photoalbum.setOnClickListener(new View.OnClickListener() {//从相册选择

            @Override
            public void onClick(View v) {
                upDialog.dismiss();
                // The dialog is dismissed before the permission check, so a denied request leaves
                // only a toast.
                initPermissions(false);
            }
        });
        photograph.setOnClickListener(new View.OnClickListener() {//快速拍照

            @Override
            public void onClick(View v) {
                upDialog.dismiss();
                initPermissions(true);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {//取消

            @Override
            public void onClick(View v) {
                upDialog.dismiss();
            }
        });
        upDialog.setCanceledOnTouchOutside(false);
    }

    protected void goCamare() {
        // The camera needs mounted external storage, because the photo is written to the public
        // Pictures folder.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {//检查sd卡
            // Blocks a seventh picture: with six already in the list, 6 + 1 > 6 shows the "at most
            // 6" toast.
            if ((allSelectedPicture.size() + 1) > 6) {
                Toast.makeText(this, getResources().getString(R.string.chose_at_most) + "6" + getResources().getString(R.string.sheet), Toast.LENGTH_SHORT).show();
                return;
            }
            Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri imageUri = getOutputMediaFileUri();
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(openCameraIntent, TAKE_PICTURE);
        } else {
            Toast.makeText(this, "内存卡不存在!", Toast.LENGTH_LONG).show();
        }
    }

    @SuppressLint("NewApi")
    protected Uri getOutputMediaFileUri() {
        //获取外部储存目录
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Night");
        //创建一个文件夹
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("MyCameraApp", "failed to create directory");
                cameraPath = null;
                return null;
            }
        }
        // 照片的命名，目标文件夹下，以当前时间数字串为名称，即可确保每张照片名称不相同。
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String mImageName = "IMG_" + timeStamp + ".jpg";
        cameraFile = new File(mediaStorageDir.getPath() + File.separator + mImageName);
        cameraPath = cameraFile.getAbsolutePath();
        return Uri.fromFile(cameraFile);
    }

    //调用权限管理方法
    private void initPermissions(boolean isCamera) {
        // The camera path needs CAMERA and, on Android 9 and lower, also WRITE_EXTERNAL_STORAGE.
        // If both are held, the camera starts at once; otherwise the grant arrives in
        // onRequestPermissionsResult.
        if (isCamera) {//相机权限检查
            // 检查该权限是否已经获取
            int i = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            // Up to Android 9 the photo in the public Pictures folder also needs
            // WRITE_EXTERNAL_STORAGE.
            boolean needStorage = Build.VERSION.SDK_INT <= Build.VERSION_CODES.P;
            // 权限是否已经 授权 GRANTED---授权 DINIED---拒绝
            if (i != PackageManager.PERMISSION_GRANTED || (needStorage
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                // 如果没有授予该权限，就去提示用户请求
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    // When a rationale is due, the code only shows a toast pointing to settings
                    // and does not ask again.
                    Toast.makeText(this, "请在 设置-应用管理 中开启此应用的拍照授权。", Toast.LENGTH_SHORT).show();
                } else {
                    // 请求获取相机权限
                    ActivityCompat.requestPermissions(this, needStorage
                            ? new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}
                            : new String[]{Manifest.permission.CAMERA}, REQUEST_CODE1);
                }
            } else {
                goCamare();
            }
        } else {//储存权限检查
            // The album path needs only WRITE_EXTERNAL_STORAGE; a fresh grant is handled under
            // REQUEST_CODE2.
            int i = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (i != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(this, "请在 设置-应用管理 中开启此应用的储存授权。", Toast.LENGTH_SHORT).show();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE2);
                }
            } else {
                // Only server pictures reduce the picker's limit, because local ones come back
                // through resume: two server pictures give count(4).
                int number = 0;
                for (int j = 0; j < allSelectedPicture.size(); j++) {
                    if (allSelectedPicture.get(j).contains("http://")) {
                        number += 1;
                    }
                }
                Picker.from(this)
                        .count(6 - number)
                        .enableCamera(false)
                        .setEngine(new GlideEngine())
                        .resume(mSelected)
                        .forResult(REQUEST_CODE_CHOOSE);
            }
        }
    }

    @SuppressLint("Override")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Every requested permission must be granted; an empty result array, as from an
        // interrupted request, counts as denied.
        if (requestCode == REQUEST_CODE1) {
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            if (granted) {
                goCamare();
                // 获取到相机权限，执行操作
            } else {
                Toast.makeText(this, "未获得授权！", Toast.LENGTH_SHORT).show();
            }
        }
        if (requestCode == REQUEST_CODE2) {
            // Only the first result is checked, since this request asks for storage alone; it then
            // opens the picker the same way as initPermissions.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                int number = 0;
                for (int j = 0; j < allSelectedPicture.size(); j++) {
                    if (allSelectedPicture.get(j).contains("http://")) {
                        number += 1;
                    }
                }
                Picker.from(this)
                        .count(6 - number)
                        .enableCamera(false)
                        .setEngine(new GlideEngine())
                        .resume(mSelected)
                        .forResult(REQUEST_CODE_CHOOSE);
                // 获取到储存权限，执行操作
            } else {
                Toast.makeText(this, "未获得授权！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shows one cell per picture plus a trailing add tile, so getCount is always at least one.
     */
    class GridAdapter extends BaseAdapter {
        public LayoutInflater layoutInflater;

        public GridAdapter() {
            layoutInflater = LayoutInflater.from(OrderRefundActivity.this);

        }

        @Override
        public int getCount() {
            return allSelectedPicture.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled through the holder; listeners and visibility are set again on
            // every bind because a reused row keeps its old state.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.childgrid_item, null);
                holder.image = (ImageView) convertView.findViewById(R.id.child_iv);
                holder.btn = (Button) convertView.findViewById(R.id.child_delete);

                holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Four columns inside a 30dp margin with three 10dp gaps: a 1080px screen at density 3
            // gives (1080 - 90 - 90) / 4 = 225px squares.
            int width = (MyApplication.screenWidth - Dp2Px(OrderRefundActivity.this, 30) - Dp2Px(OrderRefundActivity.this, 10) * 3) / 4;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width);
            holder.image.setLayoutParams(params);
            // Visibility is reset because a recycled row may have been the hidden add tile.
            holder.image.setVisibility(View.VISIBLE);

            if (position == allSelectedPicture.size()) {
                holder.image.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.find_fbtp));
                holder.btn.setVisibility(View.GONE);
                holder.image.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 打开对话框
                        uploadingDialog();

                    }
                });
                // With six pictures the add tile sits at position 6 and is hidden, which caps the
                // grid at six.
                if (position == 6) {
                    holder.image.setVisibility(View.GONE);
                }
            } else {
                holder.btn.setVisibility(View.VISIBLE);
                Glide.with(OrderRefundActivity.this).load(allSelectedPicture.get(position))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.default_image).into(holder.image);
                holder.btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removed server URLs are joined as "u1" and then "u1,u2", and taken out
                        // of getMyPicture so a picker result does not bring them back.
                        if (allSelectedPicture.get(position).contains("http://")) {
                            if (TextUtils.isEmpty(deleteUrls)) {
                                deleteUrls += allSelectedPicture.get(position);
                            } else {
                                deleteUrls += "," + allSelectedPicture.get(position);
                            }
                            getMyPicture.remove(allSelectedPicture.get(position));
                        }
                        // For a local picture, the mSelected index is the position minus the
                        // remaining server pictures, which assumes local pictures follow server
                        // ones in mSelected order. For example, deleting u2 from [A, B, u1, u2]
                        // removes mSelected index 3 - 2 = 1.
                        String removed = allSelectedPicture.remove(position);
                        if (!removed.contains("http://")) {
                            mSelected.remove(position - getMyPicture.size());
                        }
                        notifyDataSetChanged();
                    }
                });
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the full-screen viewer at the tapped position with the whole list,
                        // marked "sdcard".
                        Intent it = new Intent(OrderRefundActivity.this, VPActivity.class);
                        it.putExtra("position", position);
                        it.putExtra("from", "sdcard");
                        it.putStringArrayListExtra("mUrlList", allSelectedPicture);
                        startActivity(it);
                        overridePendingTransition(R.anim.change_in, R.anim.change_out);
                    }
                });
            }
            return convertView;
        }
    }

    /**
     * Caches the thumbnail and delete button of a grid row so getView skips findViewById when a
     * row is recycled.
     */
    public class ViewHolder {
        public ImageView image;
        public Button btn;
    }
}
