/*
 * Lets the user rate a finished local order with one to five stars, write a text review and attach
 * up to nine pictures, then sends it through OrderDetailModel. Intent extras fill a header about
 * the other party; if that party has already reviewed, the header shows their stars and opens
 * their review on tap. Pictures come from the add tile in GridAdapter, through uploadingDialog and
 * initPermissions, to either the picker or the camera, and onActivityResult puts them into
 * allSelectedPicture, the list the grid shows. Publishing compresses every listed picture into
 * files, checks the text and calls localEvaluate; a successful response ends the screen with
 * result code 2.
 */
package com.example.qwanapp.activity.localorder;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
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
import com.example.qwanapp.activity.other.VPActivity;
import com.example.qwanapp.model.OrderDetailModel;
import com.example.qwanapp.pb.BitmapUtil;
import com.example.qwanapp.pb.ContainsEmojiEditText;
import com.example.qwanapp.pb.DynamicLoading;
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
 * Registers itself as listener for its own views and for the model's responses, so onClick and
 * OnMessageResponse are both entry points driven by the framework.
 */
public class InPublishEstimateActivity extends BaseActivity implements BusinessResponse, View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {
    private String orderId = "";
    private String userId = "";
    private String nickname = "";
    private String sex = "";
    private String birthday = "";
    private String icon = "";
    /**
     * URI strings of the chosen pictures, in grid order; the grid, the preview screen and the
     * upload loop all read this list, so index i means the same picture in each.
     */
    private ArrayList<String> allSelectedPicture = new ArrayList<String>();
    /**
     * Compressed upload files, rebuilt from allSelectedPicture on every publish tap.
     */
    private ArrayList<File> files = new ArrayList<File>();
    /**
     * Scratch list of the picker's result as strings, used only to rebuild allSelectedPicture.
     */
    private ArrayList<String> selectedPicture = new ArrayList<String>();
    private ImageView top_view_back;
    private TextView top_view_title;
    private TextView top_view_true;
    private LinearLayout estimate_intoddr;
    private RoundImageView estimate_ddrimg;
    private TextView estimate_nameandsex;
    private TextView estimate_age;
    /**
     * Star score sent with the review, kept in the range 1 to 5 by the star click handlers; init
     * starts it at 5.
     */
    int ykpf;
    private ImageView ykpf_starone;
    private ImageView ykpf_startwo;
    private ImageView ykpf_starthree;
    private ImageView ykpf_starfour;
    private ImageView ykpf_starfive;
    private ContainsEmojiEditText publish_es_context;
    private MyGridView publish_es_gv_img;//显示选中的图片
    private TextView estimate_chakan;
    private LinearLayout estimate_layout_star;
    private ImageView estimate_right;
    public String isUserEvaluation;
    public String userContent;
    public String userOrderLevel;
    public String userEvaluationTime;
    private GridAdapter gridAdapter;//网格适配器
    private OrderDetailModel model;
    ShareDialog sDialog;
    AlertDialog upDialog;
    /**
     * The request codes below are all different, so onActivityResult and
     * onRequestPermissionsResult can tell the callbacks apart.
     */
    public static final int REQUEST_CODE_CHOOSE = 1;
    private static final int REQUEST_CODE1 = 100;
    private static final int REQUEST_CODE2 = 200;
    private static final int TAKE_PICTURE = 520;
    /**
     * Absolute path of the file the camera was told to write to; set by getOutputMediaFileUri
     * before the camera starts and read back in onActivityResult.
     */
    private String cameraPath = null;
    /**
     * URIs handed back to the picker so it opens with the current selection already ticked.
     */
    private List<Uri> mSelected = new ArrayList<Uri>();
    /**
     * 评价的图片
     */
    public ArrayList<String> userImages = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_publish_estimate_in);
        this.init();
    }

    /**
     * Reads every extra first because the view setup below depends on them, then registers with
     * the model last, before any request can be made.
     */
    private void init() {
        Intent intent = this.getIntent();
        this.orderId = intent.getStringExtra("orderId");
        this.userId = intent.getStringExtra("userId");
        this.nickname = intent.getStringExtra("nickname");
        this.sex = intent.getStringExtra("sex");
        this.birthday = intent.getStringExtra("birthday");
        this.icon = intent.getStringExtra("icon");
        this.userOrderLevel = intent.getStringExtra("userOrderLevel");
        this.userContent = intent.getStringExtra("userContent");
        this.isUserEvaluation = intent.getStringExtra("isUserEvaluation");
        this.userEvaluationTime = intent.getStringExtra("userEvaluationTime");
        // Kept only to be passed on to the other party's review page.
        userImages = intent.getStringArrayListExtra("userImages");
        // Default score of 5 until a star is tapped.
        this.ykpf = 5;

        this.top_view_title = (TextView) this.findViewById(R.id.top_view_title);
        this.top_view_title.setText("发表评价");

        this.top_view_true = (TextView) this.findViewById(R.id.top_view_true);
        this.top_view_true.setText("发布");
        this.top_view_true.setOnClickListener(this);
        this.top_view_true.setVisibility(View.VISIBLE);

        this.top_view_back = (ImageView) this.findViewById(R.id.top_view_back);
        this.top_view_back.setOnClickListener(this);

        this.estimate_intoddr = (LinearLayout) this.findViewById(R.id.estimate_intoddr);
        this.estimate_ddrimg = (RoundImageView) this.findViewById(R.id.estimate_ddrimg);
        this.estimate_nameandsex = (TextView) this.findViewById(R.id.estimate_nameandsex);
        this.estimate_age = (TextView) this.findViewById(R.id.estimate_age);
        this.estimate_layout_star = (LinearLayout) this.findViewById(R.id.estimate_layout_star);

        this.ykpf_starone = (ImageView) findViewById(R.id.ykpf_starone);
        this.ykpf_startwo = (ImageView) findViewById(R.id.ykpf_startwo);
        this.ykpf_starthree = (ImageView) findViewById(R.id.ykpf_starthree);
        this.ykpf_starfour = (ImageView) findViewById(R.id.ykpf_starfour);
        this.ykpf_starfive = (ImageView) findViewById(R.id.ykpf_starfive);
        this.publish_es_context = (ContainsEmojiEditText) findViewById(R.id.publish_es_context);
        this.publish_es_gv_img = (MyGridView) findViewById(R.id.publish_es_gv_img);//显示选中的图片
        this.estimate_chakan = (TextView) findViewById(R.id.estimate_chakan);
        this.estimate_right = (ImageView) findViewById(R.id.estimate_right);
        this.gridAdapter = new GridAdapter();
        // The adapter reads allSelectedPicture directly, so with no pictures it shows just the add
        // tile.
        this.publish_es_gv_img.setAdapter(this.gridAdapter);//初始设置0张

        this.ykpf_starone.setOnClickListener(this);
        this.ykpf_startwo.setOnClickListener(this);
        this.ykpf_starthree.setOnClickListener(this);
        this.ykpf_starfour.setOnClickListener(this);
        this.ykpf_starfive.setOnClickListener(this);

        Glide.with(this).load(icon).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_head2).into(this.estimate_ddrimg);
        this.estimate_nameandsex.setText(nickname);
        // Any sex value other than "M" or "F", including null, leaves the name without an icon.
        if ("M".equals(sex)) {
            Drawable drawable = this.getResources().getDrawable(R.drawable.mine_boy);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            this.estimate_nameandsex.setCompoundDrawables(null, null, drawable, null);
        } else if ("F".equals(sex)) {
            Drawable drawabless = this.getResources().getDrawable(R.drawable.mine_girl);
            drawabless.setBounds(0, 0, drawabless.getMinimumWidth(), drawabless.getMinimumHeight());
            this.estimate_nameandsex.setCompoundDrawables(null, null, drawabless, null);
        }

        if (!TextUtils.isEmpty(birthday)) {
            // Takes the first four characters as year and the next two as month, e.g. "19900512"
            // gives "1990" and "05"; a non-empty birthday shorter than six characters would throw
            // here.
            int userage = VerifyUtil.getAge(birthday.substring(0, 4), birthday.substring(4, 6));
            this.estimate_age.setText(userage + "岁");
        } else {
            this.estimate_age.setVisibility(View.GONE);
        }

        // The other party's review row is active only when they have reviewed ("1") and sent a
        // level; parseInt throws if that level is not a whole number.
        if (!TextUtils.isEmpty(isUserEvaluation) && "1".equals(isUserEvaluation) && !TextUtils.isEmpty(userOrderLevel)) {
            DynamicLoading.setStarData(Integer.parseInt(this.userOrderLevel), estimate_layout_star, this);
            this.estimate_intoddr.setOnClickListener(this);
        } else {
            // Without their review the row does nothing on tap and its hint text and arrow are
            // hidden.
            this.estimate_intoddr.setOnClickListener(null);
            this.estimate_chakan.setVisibility(View.GONE);
            this.estimate_right.setVisibility(View.GONE);
        }

        // The model is created after all views exist, so responses always find the views ready.
        model = new OrderDetailModel(this);
        model.addResponseListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_view_back:
                // Hides the keyboard before finishing so it does not stay on screen over the
                // previous page.
                this.CloseKeyBoard();
                this.finish();
                this.overridePendingTransition(R.anim.change_in, R.anim.change_out);
                break;
            // Passes on all the data it received, including userImages, so the detail page can
            // show the other party's review without loading it again.
            case R.id.estimate_intoddr://跳到对方底下评论内容页

                this.CloseKeyBoard();
                Intent intent = new Intent(this, UserEstimateDetailActivity.class);
                intent.putExtra("orderId", orderId);
                intent.putExtra("userId", userId);
                intent.putExtra("nickname", nickname);
                intent.putExtra("sex", sex);
                intent.putExtra("birthday", birthday);
                intent.putExtra("icon", icon);
                intent.putExtra("userImages", userImages);
                intent.putExtra("userEvaluationTime", userEvaluationTime);
                intent.putExtra("isUserEvaluation", isUserEvaluation);
                intent.putExtra("userContent", userContent);
                intent.putExtra("userOrderLevel", userOrderLevel);
                this.startActivity(intent);
                this.overridePendingTransition(R.anim.change_in, R.anim.change_out);
                break;
            // Each star case sets the score and paints stars up to that one yellow and the rest
            // gray; e.g. tapping the third star gives ykpf 3 and yellow, yellow, yellow, gray,
            // gray.
            case R.id.ykpf_starone:
                ykpf = 1;
                this.ykpf_starone.setImageResource(R.drawable.mine_yellowstar);
                this.ykpf_startwo.setImageResource(R.drawable.mine_graystar);
                this.ykpf_starthree.setImageResource(R.drawable.mine_graystar);
                this.ykpf_starfour.setImageResource(R.drawable.mine_graystar);
                this.ykpf_starfive.setImageResource(R.drawable.mine_graystar);
                break;
            case R.id.ykpf_startwo:
                ykpf = 2;
                this.ykpf_starone.setImageResource(R.drawable.mine_yellowstar);
                this.ykpf_startwo.setImageResource(R.drawable.mine_yellowstar);
                this.ykpf_starthree.setImageResource(R.drawable.mine_graystar);
                this.ykpf_starfour.setImageResource(R.drawable.mine_graystar);
                this.ykpf_starfive.setImageResource(R.drawable.mine_graystar);
                break;
            case R.id.ykpf_starthree:
                ykpf = 3;
                this.ykpf_starone.setImageResource(R.drawable.mine_yellowstar);
                this.ykpf_startwo.setImageResource(R.drawable.mine_yellowstar);
                this.ykpf_starthree.setImageResource(R.drawable.mine_yellowstar);
                this.ykpf_starfour.setImageResource(R.drawable.mine_graystar);
                this.ykpf_starfive.setImageResource(R.drawable.mine_graystar);
                break;
            case R.id.ykpf_starfour:
                ykpf = 4;
                this.ykpf_starone.setImageResource(R.drawable.mine_yellowstar);
                this.ykpf_startwo.setImageResource(R.drawable.mine_yellowstar);
                this.ykpf_starthree.setImageResource(R.drawable.mine_yellowstar);
                this.ykpf_starfour.setImageResource(R.drawable.mine_yellowstar);
                this.ykpf_starfive.setImageResource(R.drawable.mine_graystar);
                break;
            case R.id.ykpf_starfive:
                ykpf = 5;
                this.ykpf_starone.setImageResource(R.drawable.mine_yellowstar);
                this.ykpf_startwo.setImageResource(R.drawable.mine_yellowstar);
                this.ykpf_starthree.setImageResource(R.drawable.mine_yellowstar);
                this.ykpf_starfour.setImageResource(R.drawable.mine_yellowstar);
                this.ykpf_starfive.setImageResource(R.drawable.mine_yellowstar);
                break;
            // Publishing: the file list is cleared first so repeated taps do not add the same
            // pictures twice, then each picture URI is turned into a real path and compressed.
            case R.id.top_view_true://提交评价
                this.CloseKeyBoard();
                this.files.clear();
                for (int i = 0; i < allSelectedPicture.size(); i++) {
                    String path = VerifyUtil.getRealFilePath(this, Uri.parse(this.allSelectedPicture.get(i)));
                    String compressImgPath = BitmapUtil.compressImage(path);
                    File file = new File(compressImgPath);
                    this.files.add(file);
                }

                // Trimmed text is checked, so text made only of spaces is rejected with a centered
                // toast and nothing is sent.
                String publish_es_context = this.publish_es_context.getText().toString().trim();
                if (TextUtils.isEmpty(publish_es_context)) {
                    ToastView toast = new ToastView(this, "请输入评价内容");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                // The score goes out as a string, e.g. 4 becomes "4"; the screen stays open until
                // OnMessageResponse reports success.
                model.localEvaluate(orderId, publish_es_context, files,ykpf+"");
                break;
            default:
                break;
        }
    }

    /**
     * The hardware back key does the same as the back button, and returning true stops the default
     * handling from finishing the activity a second time.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.CloseKeyBoard();
            this.finish();
            this.overridePendingTransition(R.anim.change_in, R.anim.change_out);
            return true;
        }
        // Other keys go to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only a response with res_code "1" whose URL ends with the local-review endpoint closes the
     * screen; any other response leaves the page as it is.
     */
    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        if (model.responsePublic.res_code.equals("1")) {
            if (url.endsWith(ProtocolConst.LOCALE)) {
                Intent intent = new Intent();
                // Result code 2 tells the caller that the review was published.
                this.setResult(2, intent);
                finish();
                overridePendingTransition(R.anim.change_in, R.anim.change_out);
            }
        }
    }

    /**
     * Clears focus first, then hides the soft keyboard using the text field's window token.
     */
    public void CloseKeyBoard() {
        this.publish_es_context.clearFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.publish_es_context
                .getWindowToken(), 0);
    }

    /***
     * 把dp转化为px
     ***/
    public static int Dp2Px(Context context, float dp) {
        // Scales by the screen density and adds 0.5 before the int cast so positive values round
        // to the nearest pixel: with density 3.0, 10 dp gives 30.5, which becomes 30; with density
        // 1.5 it gives 15.5, which becomes 15.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, so the current selection stays.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == TAKE_PICTURE && cameraPath != null) {//拍照的时候  刷新拍照的图片
                String sss = "file://" + cameraPath;
                allSelectedPicture.add(sss);
                mSelected.add(Uri.parse(sss));
                publish_es_gv_img.setAdapter(gridAdapter);
            }
            if (requestCode == REQUEST_CODE_CHOOSE) {
                // Picker result: mSelected is replaced by what the picker returns, and
                // allSelectedPicture is rebuilt only from that result.
                mSelected = PicturePickerUtils.obtainResult(data);
                selectedPicture.clear();
                for (Uri nimeide : mSelected) {
                    selectedPicture.add(nimeide.toString());
                }
                //显示数据数组  去掉重复的
                allSelectedPicture.clear();
                // Keeps the first copy of each URI in order, e.g. ["a", "b", "a"] becomes ["a",
                // "b"].
                for (String n : selectedPicture) {
                    if (!allSelectedPicture.contains(n)) {
                        allSelectedPicture.add(n);
                    }
                }
                publish_es_gv_img.setAdapter(gridAdapter);
            }
        }
    }

    /**
     * Builds a bottom sheet offering album, camera or cancel; it is shown before its window is
     * changed because the dialog window only exists with its default content after show().
     */
    public void uploadingDialog() {
        this.upDialog = new AlertDialog.Builder(this).create();
        this.upDialog.show();

        Window window = this.upDialog.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Full screen width, height of its content, fully opaque, with the page behind dimmed to
        // 0.8.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.alpha = 1f;
        lp.dimAmount = 0.8f;
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);

        View view = LayoutInflater.from(this).inflate(R.layout.dialog_uploading, null);
        window.setContentView(view);

        TextView photoalbum = (TextView) view.findViewById(R.id.uploading_photoalbum);
        TextView photograph = (TextView) view.findViewById(R.id.uploading_photograph);
        TextView cancel = (TextView) view.findViewById(R.id.uploading_cancel);
        // Album: closes the sheet and goes through the storage permission check to the picker.
        photoalbum.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                upDialog.dismiss();
                initPermissions(false);
            }
        });

        // Camera: closes the sheet and goes through the camera permission check to the camera.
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
        // A tap outside does not close the sheet; only its own buttons, or back, do.
        this.upDialog.setCanceledOnTouchOutside(false);
    }


    /**
     * 上传图片的适配器
     */
    class GridAdapter extends BaseAdapter {
        /**
         * Grid of the chosen pictures followed by one add tile; positions 0 to size-1 are
         * pictures, position size is the add tile.
         */
        public LayoutInflater layoutInflater = LayoutInflater.from(InPublishEstimateActivity.this);

        @Override
        public int getCount() {
            // One more than the picture count for the trailing add tile, so an empty list still
            // shows one tile.
            return allSelectedPicture.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int albumId) {
            return albumId;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reuses a recycled cell's holder when one is passed in; otherwise inflates the cell
            // and stores a new holder in its tag.
            ViewHolder viewholder = null;
            if (convertView == null) {
                viewholder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.childgrid_item, null);
                viewholder.image = (ImageView) convertView.findViewById(R.id.child_iv);
                viewholder.btn = (Button) convertView.findViewById(R.id.child_delete);
                viewholder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                convertView.setTag(viewholder);
            } else {
                viewholder = (ViewHolder) convertView.getTag();
            }
            // Four square tiles per row: screen width minus 30 dp of padding and three 10 dp gaps,
            // divided by 4; e.g. 1080 px at density 3 gives (1080 - 90 - 90) / 4 = 225 px.
            int loadWidth = (MyApplication.screenWidth - Dp2Px(InPublishEstimateActivity.this, 30) - (Dp2Px(InPublishEstimateActivity.this, 10) * 3)) / 4;
            RelativeLayout.LayoutParams laheaders = new RelativeLayout.LayoutParams(loadWidth, loadWidth);
            viewholder.image.setLayoutParams(laheaders);
            // Made visible again each time because a recycled cell may have been hidden as a full
            // add tile.
            viewholder.image.setVisibility(View.VISIBLE);
            // The add tile shows the add image, has no delete button and opens the source sheet.
            if (position == allSelectedPicture.size()) {
                viewholder.image.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.find_fbtp));
                viewholder.btn.setVisibility(View.GONE);
                viewholder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        uploadingDialog();
                    }
                });
                // 已选满9张时隐藏添加按钮
                if (position == 9) {
                    // With nine pictures the add tile is at index 9 and is hidden, so no more can
                    // be added from the grid.
                    viewholder.image.setVisibility(View.GONE);
                }
            } else {
                // Picture tiles load their URI through Glide with a placeholder and show a delete
                // button.
                Glide.with(InPublishEstimateActivity.this).load(allSelectedPicture.get(position)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(viewholder.image);
                viewholder.btn.setVisibility(View.VISIBLE);
                viewholder.btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removes the same index from both lists, using the position captured when
                        // this cell was bound, then redraws the grid.
                        allSelectedPicture.remove(position);
                        mSelected.remove(position);
                        notifyDataSetChanged();
                    }
                });
                viewholder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the full-screen preview at this picture, passing the whole list
                        // and marking the source as local files.
                        Intent intent = new Intent(InPublishEstimateActivity.this, VPActivity.class);
                        intent.putExtra("position", position);
                        intent.putExtra("from", "sdcard");
                        intent.putStringArrayListExtra("mUrlList", allSelectedPicture);
                        InPublishEstimateActivity.this.startActivity(intent);
                        InPublishEstimateActivity.this.overridePendingTransition(R.anim.change_in, R.anim.change_out);
                    }
                });
            }
            return convertView;
        }
    }

    /**
     * Holds the image and delete button of one grid cell so getView skips findViewById on reused
     * cells.
     */
    public class ViewHolder {
        public ImageView image;
        public Button btn;
    }

    /**
     * Starts the camera only when external storage is mounted and fewer than nine pictures are
     * chosen; with nine already, it shows the limit toast instead.
     */
    protected void goCamare() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (allSelectedPicture.size() + 1 > 9) {
                Toast.makeText(this, getResources().getString(R.string.chose_at_most) + 9 + getResources().getString(R.string.sheet), Toast.LENGTH_SHORT).show();
            } else {
                Intent myIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Also sets cameraPath, which onActivityResult needs to find the photo.
                Uri uri = getOutputMediaFileUri();
                myIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                // TAKE_PICTURE routes the result to the camera branch of onActivityResult.
                startActivityForResult(myIntent, TAKE_PICTURE);
            }
        } else {
            Toast.makeText(this, "内存卡不存在!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the photo file in a subfolder of the public Pictures directory, creating the folder
     * if needed; if it cannot be created, cameraPath is cleared and null is returned.
     */
    @SuppressLint("NewApi")
    protected Uri getOutputMediaFileUri() {
        File mediaStorageDir = new File(Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Night");
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("MyCameraApp", "failed to create directory");
                cameraPath = null;
                return null;
            }
        }
        // Names the file from the current time down to the second, as IMG_yyyyMMdd_HHmmss.jpg, so
        // two photos in the same second get the same name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator
                + "IMG_" + timeStamp + ".jpg");
        this.cameraPath = mediaFile.getAbsolutePath();
        return Uri.fromFile(mediaFile);
    }

    /**
     * 检查权限
     */
    private void initPermissions(boolean isCamara) {
        // Camera needs CAMERA, plus storage write access on Android 9 and below; if all are
        // granted the camera starts at once.
        if (isCamara) {//检测相机
            // Up to Android 9 the photo in the public Pictures folder also needs
            // WRITE_EXTERNAL_STORAGE.
            boolean needStorage = Build.VERSION.SDK_INT <= Build.VERSION_CODES.P;
            if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(InPublishEstimateActivity.this, Manifest.permission.CAMERA)
                    || (needStorage && PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(InPublishEstimateActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
                // Only the CAMERA rationale is checked: if it should be shown, the user is sent to
                // settings by a toast and no request is made this time.
                if (ActivityCompat.shouldShowRequestPermissionRationale(InPublishEstimateActivity.this, Manifest.permission.CAMERA)) {
                    Toast.makeText(InPublishEstimateActivity.this, "请在 设置-应用管理 中开启此应用的拍照授权。", Toast.LENGTH_SHORT).show();
                } else {
                    // Asks for both permissions on Android 9 and below and only CAMERA above; the
                    // answer arrives in onRequestPermissionsResult with REQUEST_CODE1.
                    ActivityCompat.requestPermissions(InPublishEstimateActivity.this, needStorage
                            ? new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}
                            : new String[]{Manifest.permission.CAMERA}, REQUEST_CODE1);
                }
            } else {
                goCamare();
            }
        } else {//检测SD卡
            // Album needs storage write access on every version; the answer to a request comes
            // back with REQUEST_CODE2.
            if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(InPublishEstimateActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(InPublishEstimateActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(InPublishEstimateActivity.this, "请在 设置-应用管理 中开启此应用的储存授权。", Toast.LENGTH_SHORT).show();
                } else {
                    ActivityCompat.requestPermissions(InPublishEstimateActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE2);
                }
            } else {
                // Opens the picker for up to nine pictures, without its own camera, preselecting
                // mSelected; the result comes back with REQUEST_CODE_CHOOSE.
                Picker.from(InPublishEstimateActivity.this)
                        .count(9)
                        .enableCamera(false)
                        .setEngine(new GlideEngine())
                        .resume(mSelected)
                        .forResult(REQUEST_CODE_CHOOSE);
            }
        }
    }

    //动态配置权限 回调返回
    @Override
    @SuppressLint("Override")
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Camera request: starts only if every requested permission was granted; an empty result,
        // as when the request is interrupted, counts as denied, e.g. [granted, denied] gives
        // false.
        if (requestCode == REQUEST_CODE1) {
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            if (granted) {
                goCamare();
            } else {
                Toast.makeText(InPublishEstimateActivity.this, "未获得授权！", Toast.LENGTH_SHORT).show();
            }
        }
        // Album request: only the first result is checked, since only the storage permission was
        // requested.
        if (requestCode == REQUEST_CODE2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Picker.from(InPublishEstimateActivity.this)
                        .count(9)
                        .enableCamera(false)
                        .setEngine(new GlideEngine())
                        .resume(mSelected)
                        .forResult(REQUEST_CODE_CHOOSE);
            } else {
                Toast.makeText(InPublishEstimateActivity.this, "未获得授权！", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
