/*
 * Collects a review for one order: free text, up to nine photos from the gallery or camera, and
 * three separate star ratings from 1 to 5, then sends them through OrderDetailModel.userEvaluate.
 * The grid adapter shows allSelectedPicture plus a trailing add tile, and that tile opens a bottom
 * dialog. The dialog checks or requests permissions, then starts the camera or the picker, and
 * onActivityResult writes the chosen URIs back into allSelectedPicture and mSelected. The two
 * lists are updated together so that a position in the grid deletes the same entry from each.
 * Publishing needs non-empty text and at least one picture, and a success response with res_code
 * "1" for the evaluate URL returns result code 2 to the caller and closes the screen.
 */
package com.example.qwanapp.activity.userorder;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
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
import com.example.qwanapp.pb.MyGridView;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.ShareDialog;
import com.example.qwanapp.pb.VerifyUtil;
import com.example.qwanapp.photo.Picker;
import com.example.qwanapp.photo.engine.GlideEngine;
import com.example.qwanapp.photo.utils.PicturePickerUtils;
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
 * Acts as its own click listener for the header, all fifteen star views and the publish button,
 * and as the model's response listener, so all callbacks arrive in this one class.
 */
public class PublishEstimateActivity extends BaseActivity implements BusinessResponse, OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Header views: the title, the text button that publishes the review, and the back arrow.
     */
    private TextView top_view_title;
    private TextView top_view_true;
    private ImageView top_view_back;

    /**
     * Review text input; its trimmed content must be non-empty before anything is sent.
     */
    private ContainsEmojiEditText publish_es_context;
    /**
     * Grid of picked images followed by one add tile, filled by gridAdapter.
     */
    private MyGridView publish_es_gv_img;
    private GridAdapter gridAdapter;

    /**
     * Five stars per rating row, fwnr, fwtd and lxxq; tapping the n-th star of a row sets that
     * row's rating to n and repaints the row.
     */
    private ImageView fwnr_starone;
    private ImageView fwnr_startwo;
    private ImageView fwnr_starthree;
    private ImageView fwnr_starfour;
    private ImageView fwnr_starfive;
    private ImageView fwtd_starone;
    private ImageView fwtd_startwo;
    private ImageView fwtd_starthree;
    private ImageView fwtd_starfour;
    private ImageView fwtd_starfive;
    private ImageView lxxq_starone;
    private ImageView lxxq_startwo;
    private ImageView lxxq_starthree;
    private ImageView lxxq_starfour;
    private ImageView lxxq_starfive;

    /**
     * Current rating of each row, always 1 to 5 because only the star handlers and init assign
     * them; sent to the server as decimal strings.
     */
    int fwnr;
    int fwtd;
    int lxxq;

    /**
     * Sends the review request and reports back through OnMessageResponse once init has registered
     * this activity as a listener.
     */
    private OrderDetailModel model;
    /**
     * Replaced in init by the "orderId" intent extra, which is null when the caller did not supply
     * it.
     */
    private String orderId = "";
    ShareDialog sDialog;

    /**
     * URI strings of the chosen images in grid order; its size sets the grid count and each entry
     * is compressed and uploaded on publish.
     */
    private ArrayList<String> allSelectedPicture = new ArrayList<String>();
    /**
     * Request code that marks a camera capture result in onActivityResult.
     */
    private static final int TAKE_PICTURE = 520;
    /**
     * Compressed image files for the upload, cleared and rebuilt on every publish tap so repeated
     * taps do not pile up duplicates.
     */
    private ArrayList<File> files = new ArrayList<File>();
    /**
     * Scratch list that holds the picker result as strings before de-duplication into
     * allSelectedPicture.
     */
    private ArrayList<String> selectedPicture = new ArrayList<String>();
    /**
     * Absolute path the camera is told to write to; set by getOutputMediaFileUri, and null when
     * its folder cannot be created, in which case the capture result is ignored.
     */
    private String cameraPath = null;

    /**
     * Permission request codes: REQUEST_CODE1 for the camera path, REQUEST_CODE2 for the gallery
     * path; onRequestPermissionsResult branches on them.
     */
    private static final int REQUEST_CODE1 = 100; // 请求码
    private static final int REQUEST_CODE2 = 200; // 请求码

    /**
     * Request code under which the picker returns its selection.
     */
    public static final int REQUEST_CODE_CHOOSE = 1;
    /**
     * Picker selection as Uri objects; handed back to the picker through resume so earlier picks
     * come up already selected, and replaced wholesale by each picker result.
     */
    private List<Uri> mSelected = new ArrayList<>();

    /**
     * The layout must be set before init, because init looks up every view by id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_estimate);
        init();
    }

    /**
     * Reads the order id, sets every rating to 5 so an untouched row submits 5, binds the views
     * and listeners, and creates the model.
     */
    private void init() {
        orderId = getIntent().getStringExtra("orderId");

        fwnr = 5;
        fwtd = 5;
        lxxq = 5;

        // Reuses the shared header layout: sets the title, shows the normally hidden publish text,
        // and wires the back arrow.
        top_view_title = (TextView) findViewById(R.id.top_view_title);
        top_view_title.setText("发表评价");
        top_view_true = (TextView) findViewById(R.id.top_view_true);
        top_view_true.setText("发布");
        top_view_true.setOnClickListener(this);
        top_view_true.setVisibility(View.VISIBLE);
        top_view_back = (ImageView) findViewById(R.id.top_view_back);
        top_view_back.setOnClickListener(this);

        publish_es_context = (ContainsEmojiEditText) findViewById(R.id.publish_es_context);
        publish_es_gv_img = (MyGridView) findViewById(R.id.publish_es_gv_img);
        gridAdapter = new GridAdapter();
        publish_es_gv_img.setAdapter(gridAdapter);

        fwnr_starone = (ImageView) findViewById(R.id.fwnr_starone);
        fwnr_startwo = (ImageView) findViewById(R.id.fwnr_startwo);
        fwnr_starthree = (ImageView) findViewById(R.id.fwnr_starthree);
        fwnr_starfour = (ImageView) findViewById(R.id.fwnr_starfour);
        fwnr_starfive = (ImageView) findViewById(R.id.fwnr_starfive);
        fwtd_starone = (ImageView) findViewById(R.id.fwtd_starone);
        fwtd_startwo = (ImageView) findViewById(R.id.fwtd_startwo);
        fwtd_starthree = (ImageView) findViewById(R.id.fwtd_starthree);
        fwtd_starfour = (ImageView) findViewById(R.id.fwtd_starfour);
        fwtd_starfive = (ImageView) findViewById(R.id.fwtd_starfive);
        lxxq_starone = (ImageView) findViewById(R.id.lxxq_starone);
        lxxq_startwo = (ImageView) findViewById(R.id.lxxq_startwo);
        lxxq_starthree = (ImageView) findViewById(R.id.lxxq_starthree);
        lxxq_starfour = (ImageView) findViewById(R.id.lxxq_starfour);
        lxxq_starfive = (ImageView) findViewById(R.id.lxxq_starfive);

        // All fifteen stars share onClick, which tells them apart by view id.
        fwnr_starone.setOnClickListener(this);
        fwnr_startwo.setOnClickListener(this);
        fwnr_starthree.setOnClickListener(this);
        fwnr_starfour.setOnClickListener(this);
        fwnr_starfive.setOnClickListener(this);
        fwtd_starone.setOnClickListener(this);
        fwtd_startwo.setOnClickListener(this);
        fwtd_starthree.setOnClickListener(this);
        fwtd_starfour.setOnClickListener(this);
        fwtd_starfive.setOnClickListener(this);
        lxxq_starone.setOnClickListener(this);
        lxxq_startwo.setOnClickListener(this);
        lxxq_starthree.setOnClickListener(this);
        lxxq_starfour.setOnClickListener(this);
        lxxq_starfive.setOnClickListener(this);

        // Without addResponseListener the model's answers would never reach OnMessageResponse and
        // the screen would not close after publishing.
        model = new OrderDetailModel(PublishEstimateActivity.this);
        model.addResponseListener(this);
    }

    /**
     * Dispatches on view id; star cases set a rating and repaint its row, and the back and publish
     * cases close the keyboard first.
     */
    @Override
    public void onClick(View v) {
        // Each star case sets the rating to the star's index and paints stars 1..n yellow and the
        // rest gray; for example fwtd_starthree sets fwtd to 3 and leaves stars four and five
        // gray.
        switch (v.getId()){
            case R.id.top_view_back:
                CloseKeyBoard();
                finish();
                overridePendingTransition(R.anim.change_in, R.anim.change_out);
                break;
            case R.id.fwnr_starone:
                fwnr = 1;
                fwnr_starone.setImageResource(R.drawable.mine_yellowstar);
                fwnr_startwo.setImageResource(R.drawable.mine_graystar);
                fwnr_starthree.setImageResource(R.drawable.mine_graystar);
                fwnr_starfour.setImageResource(R.drawable.mine_graystar);
                fwnr_starfive.setImageResource(R.drawable.mine_graystar);
                break;
            case R.id.fwnr_startwo:
                fwnr = 2;
                fwnr_starone.setImageResource(R.drawable.mine_yellowstar);
                fwnr_startwo.setImageResource(R.drawable.mine_yellowstar);
                fwnr_starthree.setImageResource(R.drawable.mine_graystar);
                fwnr_starfour.setImageResource(R.drawable.mine_graystar);
                fwnr_starfive.setImageResource(R.drawable.mine_graystar);
                break;
            case R.id.fwnr_starthree:
                fwnr = 3;
                fwnr_starone.setImageResource(R.drawable.mine_yellowstar);
                fwnr_startwo.setImageResource(R.drawable.mine_yellowstar);
                fwnr_starthree.setImageResource(R.drawable.mine_yellowstar);
                fwnr_starfour.setImageResource(R.drawable.mine_graystar);
                fwnr_starfive.setImageResource(R.drawable.mine_graystar);
                break;
            case R.id.fwnr_starfour:
                fwnr = 4;
                fwnr_starone.setImageResource(R.drawable.mine_yellowstar);
                fwnr_startwo.setImageResource(R.drawable.mine_yellowstar);
                fwnr_starthree.setImageResource(R.drawable.mine_yellowstar);
                fwnr_starfour.setImageResource(R.drawable.mine_yellowstar);
                fwnr_starfive.setImageResource(R.drawable.mine_graystar);
                break;
            case R.id.fwnr_starfive:
                fwnr = 5;
                fwnr_starone.setImageResource(R.drawable.mine_yellowstar);
                fwnr_startwo.setImageResource(R.drawable.mine_yellowstar);
                fwnr_starthree.setImageResource(R.drawable.mine_yellowstar);
                fwnr_starfour.setImageResource(R.drawable.mine_yellowstar);
                fwnr_starfive.setImageResource(R.drawable.mine_yellowstar);
                break;
            case R.id.fwtd_starone:
                fwtd = 1;
                fwtd_starone.setImageResource(R.drawable.mine_yellowstar);
                fwtd_startwo.setImageResource(R.drawable.mine_graystar);
                fwtd_starthree.setImageResource(R.drawable.mine_graystar);
                fwtd_starfour.setImageResource(R.drawable.mine_graystar);
                fwtd_starfive.setImageResource(R.drawable.mine_graystar);
                break;
            case R.id.fwtd_startwo:
                fwtd = 2;
                fwtd_starone.setImageResource(R.drawable.mine_yellowstar);
                fwtd_startwo.setImageResource(R.drawable.mine_yellowstar);
                fwtd_starthree.setImageResource(R.drawable.mine_graystar);
                fwtd_starfour.setImageResource(R.drawable.mine_graystar);
                fwtd_starfive.setImageResource(R.drawable.mine_graystar);
                break;
            case R.id.fwtd_starthree:
                fwtd = 3;
                fwtd_starone.setImageResource(R.drawable.mine_yellowstar);
                fwtd_startwo.setImageResource(R.drawable.mine_yellowstar);
                fwtd_starthree.setImageResource(R.drawable.mine_yellowstar);
                fwtd_starfour.setImageResource(R.drawable.mine_graystar);
                fwtd_starfive.setImageResource(R.drawable.mine_graystar);
                break;
            case R.id.fwtd_starfour:
                fwtd = 4;
                fwtd_starone.setImageResource(R.drawable.mine_yellowstar);
                fwtd_startwo.setImageResource(R.drawable.mine_yellowstar);
                fwtd_starthree.setImageResource(R.drawable.mine_yellowstar);
                fwtd_starfour.setImageResource(R.drawable.mine_yellowstar);
                fwtd_starfive.setImageResource(R.drawable.mine_graystar);
                break;
            case R.id.fwtd_starfive:
                fwtd = 5;
                fwtd_starone.setImageResource(R.drawable.mine_yellowstar);
                fwtd_startwo.setImageResource(R.drawable.mine_yellowstar);
                fwtd_starthree.setImageResource(R.drawable.mine_yellowstar);
                fwtd_starfour.setImageResource(R.drawable.mine_yellowstar);
                fwtd_starfive.setImageResource(R.drawable.mine_yellowstar);
                break;
            case R.id.lxxq_starone:
                lxxq = 1;
                lxxq_starone.setImageResource(R.drawable.mine_yellowstar);
                lxxq_startwo.setImageResource(R.drawable.mine_graystar);
                lxxq_starthree.setImageResource(R.drawable.mine_graystar);
                lxxq_starfour.setImageResource(R.drawable.mine_graystar);
                lxxq_starfive.setImageResource(R.drawable.mine_graystar);
                break;
            case R.id.lxxq_startwo:
                lxxq = 2;
                lxxq_starone.setImageResource(R.drawable.mine_yellowstar);
                lxxq_startwo.setImageResource(R.drawable.mine_yellowstar);
                lxxq_starthree.setImageResource(R.drawable.mine_graystar);
                lxxq_starfour.setImageResource(R.drawable.mine_graystar);
                lxxq_starfive.setImageResource(R.drawable.mine_graystar);
                break;
            case R.id.lxxq_starthree:
                lxxq = 3;
                lxxq_starone.setImageResource(R.drawable.mine_yellowstar);
                lxxq_startwo.setImageResource(R.drawable.mine_yellowstar);
                lxxq_starthree.setImageResource(R.drawable.mine_yellowstar);
                lxxq_starfour.setImageResource(R.drawable.mine_graystar);
                lxxq_starfive.setImageResource(R.drawable.mine_graystar);
                break;
            case R.id.lxxq_starfour:
                lxxq = 4;
                lxxq_starone.setImageResource(R.drawable.mine_yellowstar);
                lxxq_startwo.setImageResource(R.drawable.mine_yellowstar);
                lxxq_starthree.setImageResource(R.drawable.mine_yellowstar);
                lxxq_starfour.setImageResource(R.drawable.mine_yellowstar);
                lxxq_starfive.setImageResource(R.drawable.mine_graystar);
                break;
            case R.id.lxxq_starfive:
                lxxq = 5;
                lxxq_starone.setImageResource(R.drawable.mine_yellowstar);
                lxxq_startwo.setImageResource(R.drawable.mine_yellowstar);
                lxxq_starthree.setImageResource(R.drawable.mine_yellowstar);
                lxxq_starfour.setImageResource(R.drawable.mine_yellowstar);
                lxxq_starfive.setImageResource(R.drawable.mine_yellowstar);
                break;

            // Publish: gathers text and compressed images, checks both, then sends the request;
            // the screen stays open until a success response arrives.
            case R.id.top_view_true:
                CloseKeyBoard();
                String userContent = publish_es_context.getText().toString().trim();
                // Compression runs for every picture before the checks below, so a tap that fails
                // validation has still built the files list.
                files.clear();
                for (int i = 0; i < allSelectedPicture.size(); i++) {
                    // Turns the stored URI string into a file-system path, compresses that image,
                    // and wraps the returned path in a File for the multipart upload.
                    File ifile = new File(BitmapUtil.compressImage(VerifyUtil.getRealFilePath(PublishEstimateActivity.this, Uri.parse(allSelectedPicture.get(i)))));
                    files.add(ifile);
                }
                // Empty or whitespace-only text shows a centred toast, and break leaves the switch
                // without sending.
                if (TextUtils.isEmpty(userContent)){
                    ToastView toast = new ToastView(PublishEstimateActivity.this, "请输入评价内容");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    break;
                }
                // At least one image is required; with none the request is not sent.
                if(files.size() == 0){
                    ToastView toast = new ToastView(PublishEstimateActivity.this, "请上传图片内容");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    break;
                }
                // Ratings travel as strings built by concatenation, so fwnr 4 becomes "4".
                model.userEvaluate(orderId,userContent,files,fwnr+"",fwtd+"",lxxq+"");
                break;
        }
    }

    /**
     * Back key mirrors the header back arrow: hide the keyboard, finish, and play the same exit
     * animation.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 如果是返回键,退出
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            CloseKeyBoard();
            finish();
            overridePendingTransition(R.anim.change_in, R.anim.change_out);
            return true;
        }
        // Other keys go to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only a success code of "1" on a URL ending in the evaluate endpoint closes the screen; every
     * other response is ignored here.
     */
    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        if (model.responsePublic.res_code.equals("1") && url.endsWith(ProtocolConst.USERE)){
            Intent intent = new Intent();
            // Result code 2 with an empty intent tells the starting activity that the review was
            // posted.
            setResult(2, intent);
            finish();
            overridePendingTransition(R.anim.change_in, R.anim.change_out);
        }
    }

    //关闭键盘
    public void CloseKeyBoard(){
        // Dropping focus first keeps the edit text from taking focus back and showing the keyboard
        // again.
        publish_es_context.clearFocus();

        // Hiding by the edit text's window token closes whichever soft keyboard is attached to
        // that window.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(publish_es_context.getWindowToken(), 0);
    }

    /**
     * Converts dp to pixels using the display density.
     */
    public static int Dp2Px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel; for example 10 dp at density
        // 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Caches the image and delete button of a recycled grid cell so findViewById runs only when a
     * cell is first inflated.
     */
    public class ViewHolder {
        public Button btn;
        public ImageView image;
    }

    /**
     * Backs the image grid; positions 0..size-1 are pictures and position size is the add tile.
     */
    class GridAdapter extends BaseAdapter {
        public LayoutInflater layoutInflater;
        public GridAdapter(){
            layoutInflater = LayoutInflater.from(PublishEstimateActivity.this);
        }

        @Override
        public int getCount() {
            // One extra cell beyond the pictures for the add tile, so an empty selection still
            // shows one cell.
            return allSelectedPicture.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself; getItem and getItemId carry no data of their own.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Binds either a picture cell or the add tile; the click handlers capture this bind's
         * position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new cell is inflated and its holder stored as the tag; a recycled cell gets its
            // holder back from the tag.
            if(convertView==null) {
                holder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.childgrid_item, null);

                holder.image = (ImageView) convertView.findViewById(R.id.child_iv);
                holder.btn = (Button) convertView.findViewById(R.id.child_delete);
                holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);

                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            // Fits four square cells per row: screen width minus 15 dp on each side and three 10
            // dp gaps, divided by 4; at 1080 px and density 3 that is (1080 - 90 - 90) / 4 = 225
            // px.
            int width = (MyApplication.screenWidth-Dp2Px(PublishEstimateActivity.this,15*2)-Dp2Px(PublishEstimateActivity.this,10)*3)/4;
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, width);
            holder.image.setLayoutParams(lp);
            // Visibility is reset on every bind because a recycled cell may have been hidden as
            // the add tile.
            holder.image.setVisibility(View.VISIBLE);

            // Last position: the add tile, with no delete button, opening the source choice
            // dialog.
            if(position == allSelectedPicture.size()){
                holder.image.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.find_fbtp));
                holder.btn.setVisibility(View.GONE);
                holder.image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        uploadingDialog();
                    }
                });
                // With nine pictures already chosen the add tile sits at position 9 and is hidden,
                // capping the grid at nine.
                if(position == 9){
                    holder.image.setVisibility(View.GONE);
                }
            }else{
                // Picture cell: the thumbnail is loaded asynchronously with a placeholder while it
                // decodes.
                holder.btn.setVisibility(View.VISIBLE);
                Glide.with(PublishEstimateActivity.this)
                        .load(allSelectedPicture.get(position))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.default_image)
                        .into(holder.image);
                holder.btn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removes the same index from both lists so they stay aligned, then
                        // redraws the grid.
                        allSelectedPicture.remove(position);
                        mSelected.remove(position);
                        notifyDataSetChanged();
                    }
                });

                // Tapping a thumbnail opens the full-screen viewer on the whole list, starting at
                // the tapped index.
                holder.image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent it = new Intent(PublishEstimateActivity.this, VPActivity.class);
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

    //图片
    AlertDialog upDialog;
    /**
     * Bottom dialog offering gallery, camera or cancel; the album and camera choices dismiss it
     * and continue in initPermissions.
     */
    public void uploadingDialog() {
        upDialog = new AlertDialog.Builder(this).create();
        // The window is customised only after show, and its content is replaced with a custom
        // layout instead of builder content.
        upDialog.show();
        Window window = upDialog.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        final LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.alpha = 1.0f; // 透明度
        lp.dimAmount = 0.8f;
        window.setAttributes(lp);
        // Full width, content height and a 0.8 dim with bottom gravity make the dialog sit like a
        // bottom sheet.
        window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置

        View view = LayoutInflater.from(PublishEstimateActivity.this).inflate(R.layout.dialog_uploading, null);
        window.setContentView(view);

        TextView photoalbum = (TextView) view.findViewById(R.id.uploading_photoalbum);
        TextView photograph = (TextView) view.findViewById(R.id.uploading_photograph);
        TextView cancel = (TextView) view.findViewById(R.id.uploading_cancel);

        // Gallery passes false and camera passes true to initPermissions.
        photoalbum.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                upDialog.dismiss();
                initPermissions(false);
            }
        });
        photograph.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                upDialog.dismiss();
                initPermissions(true);
            }
        });
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                upDialog.dismiss();
            }
        });
        // Touches outside do not dismiss it; only a choice, cancel or the back key close it.
        upDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Starts a full-size camera capture into a new public file, provided external storage is
     * mounted and fewer than nine pictures exist.
     */
    protected void goCamare() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // With nine already chosen, the next shot would make ten, so a toast reports the limit
            // instead of opening the camera.
            if (allSelectedPicture.size() + 1 > 9) {
                Toast.makeText(this, getResources().getString(R.string.chose_at_most) + "9" + getResources().getString(R.string.sheet), Toast.LENGTH_SHORT).show();
            } else {
                Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Also sets cameraPath, which onActivityResult reads later; when it returns null
                // the capture result is skipped.
                Uri imageUri = getOutputMediaFileUri();
                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                // Because EXTRA_OUTPUT is set, the image is read from cameraPath and the returned
                // intent data is not used.
                startActivityForResult(openCameraIntent, TAKE_PICTURE);
            }
        } else {
            Toast.makeText(this, "内存卡不存在!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds a file in a "Night" folder under the public Pictures directory and returns its file
     * URI, recording the path in cameraPath.
     */
    @SuppressLint("NewApi")
    protected Uri getOutputMediaFileUri() {
        // The folder is created on first use; if mkdirs fails, cameraPath is cleared and null is
        // returned.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Night");
        Uri fileUri;
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("MyCameraApp", "failed to create directory");
                cameraPath = null;
                return null;
            }
        }
        // Names are IMG_ plus a timestamp to the second, so two shots within the same second get
        // the same name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
        cameraPath = mediaFile.getAbsolutePath();
        fileUri = Uri.fromFile(mediaFile);
        return fileUri;
    }

    /**
     * 动态申请权限
     */
    private void initPermissions(boolean boo) {
        // true means take a photo and needs CAMERA, plus WRITE_EXTERNAL_STORAGE up to Android 9
        // for the public photo file. false means pick from the gallery and needs
        // WRITE_EXTERNAL_STORAGE.
        if (boo) {
            // Storage permission is needed for the camera path only up to API 28; from API 29 on,
            // CAMERA alone is checked.
            boolean needStorage = Build.VERSION.SDK_INT <= Build.VERSION_CODES.P;
            int hasCameraPermission = ContextCompat.checkSelfPermission(PublishEstimateActivity.this,
                    Manifest.permission.CAMERA);
            if (hasCameraPermission == PackageManager.PERMISSION_GRANTED && (!needStorage
                    || ContextCompat.checkSelfPermission(PublishEstimateActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {     //有调起相机权限
                goCamare();
            } else {
                // When the system asks for a rationale, only a toast pointing to settings is shown
                // and no request is made this time.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    Toast.makeText(this, "请在 设置-应用管理 中开启此应用的拍照授权。", Toast.LENGTH_SHORT).show();
                } else {

                    // The permission array depends on needStorage; either form is answered under
                    // REQUEST_CODE1 and checked in full there.
                    ActivityCompat.requestPermissions(this,needStorage
                            ? new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}
                            : new String[]{Manifest.permission.CAMERA},REQUEST_CODE1);
                }
            }
        } else {
            int hasCameraPermission = ContextCompat.checkSelfPermission(PublishEstimateActivity.this,  //查询权限
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasCameraPermission == PackageManager.PERMISSION_GRANTED) {     //有调起SD卡权限
                // Picker is limited to nine images with its own camera entry off, and resume
                // preselects the current mSelected.
                Picker.from(PublishEstimateActivity.this)
                        .count(9)
                        .enableCamera(false)
                        .setEngine(new GlideEngine())
                        .resume(mSelected)
                        .forResult(REQUEST_CODE_CHOOSE);
            } else {

                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(this, "请在 设置-应用管理 中开启此应用的储存授权。", Toast.LENGTH_SHORT).show();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},       //请求权限
                            REQUEST_CODE2);
                }
            }
        }

    }

    /**
     * Continues the request started in initPermissions: on success it opens the camera or the
     * picker, and on denial it shows a toast.
     */
    @Override
    @SuppressLint("Override")
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE1) {//调用相机
            // Every requested permission must be granted. An empty array, as when the request is
            // interrupted, counts as denied.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            if (granted) {
                goCamare();
            } else {
                Toast.makeText(this, "未获得授权！", Toast.LENGTH_SHORT).show();
            }
        }
        if (requestCode == REQUEST_CODE2) {//调用相册
            // The gallery request asks for a single permission, so its first result is the only
            // one to check.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Picker.from(PublishEstimateActivity.this).count(9)
                        .enableCamera(false)
                        .setEngine(new GlideEngine()).resume(mSelected)
                        .forResult(REQUEST_CODE_CHOOSE);
            } else {
                Toast.makeText(this, "未获得授权！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Only RESULT_OK is handled, so a cancelled camera or picker leaves the selection as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == TAKE_PICTURE && cameraPath != null) {
                String uriString = "file://" + cameraPath;
                allSelectedPicture.add(uriString);
                mSelected.add(Uri.parse(uriString));
                // Setting the adapter again forces the grid to rebuild with the new count.
                publish_es_gv_img.setAdapter(gridAdapter);
            }

            if (requestCode == REQUEST_CODE_CHOOSE) {
                // The picker result replaces mSelected wholesale; earlier entries, camera shots
                // included, survive only if the picker returns them.
                mSelected = PicturePickerUtils.obtainResult(data);
                selectedPicture.clear();
                for (Uri u : mSelected) {
                    selectedPicture.add(u.toString());
                }
                // allSelectedPicture is rebuilt from the picker result, so it matches mSelected
                // except where duplicates are dropped below.
                allSelectedPicture.clear();
                for (String str : selectedPicture) {
                    // Skips repeated strings, keeping the first occurrence: [a, b, a] becomes [a,
                    // b].
                    if (!allSelectedPicture.contains(str)) {
                        allSelectedPicture.add(str);
                    }
                }
                publish_es_gv_img.setAdapter(gridAdapter);
            }
        }
    }

}
