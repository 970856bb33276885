/*
 * Shows an invite screen with a share picture, an invited-friends count and buttons to share the
 * picture to WeChat friends or Moments. init styles the invite text and sizes the picture frame
 * from the screen width. It then asks InviteModel for the share data. OnMessageResponse loads the
 * returned picture with Glide and shows the count. The share buttons need model.invite.picUrl, so
 * until that reply arrives they show a failure toast instead of sharing. The top-right text opens
 * a custom explanation dialog, and back (button or key) finishes with the change_in/change_out
 * transition.
 */
package com.example.qwanapp.activity.other;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.qwanapp.R;
import com.example.qwanapp.activity.MyApplication;
import com.example.qwanapp.model.InviteModel;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.PublicCon;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteActivity extends BaseActivity implements View.OnClickListener,BusinessResponse{

    private ImageView top_view_back;
    private TextView top_view_title,top_view_true;

    private TextView invite_text,invite_number;
    private LinearLayout invite_image_layout;
    private ImageView invite_image;
    private LinearLayout invite_wx,invite_friends;


    private InviteModel model;

    Resources resource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        init();
    }

    private void init(){
        resource = getBaseContext().getResources();
        top_view_back= (ImageView) findViewById(R.id.top_view_back);
        top_view_back.setVisibility(View.VISIBLE);
        top_view_back.setOnClickListener(this);
        top_view_title= (TextView) findViewById(R.id.top_view_title);
        top_view_title.setText("邀请好友");
        top_view_true= (TextView) findViewById(R.id.top_view_true);
        top_view_true.setText("活动说明");
        top_view_true.setVisibility(View.VISIBLE);
        top_view_true.setOnClickListener(this);

        invite_text= (TextView) findViewById(R.id.invite_text);
        String tex=invite_text.getText().toString();
        // The text is taken from the layout and passed to PublicCon.getTextStyleRrd with a range
        // from just after "得" up to "元". For a text whose "得" sits at index 4 and "元" at index 7,
        // the range is 5 to 7, covering the characters between them.
        invite_text.setText(PublicCon.getTextStyleRrd(tex,tex.indexOf("得")+1,tex.indexOf("元")));

        invite_number= (TextView) findViewById(R.id.invite_number);
        invite_image_layout= (LinearLayout) findViewById(R.id.invite_image_layout);
        invite_image= (ImageView) findViewById(R.id.invite_image);

        // The picture frame is the screen width minus 40 dp, with its height scaled by 814/657
        // using integer math. For example, a frame width of 1000 px gives a height of 1000*814/657
        // = 1238 px. The result is applied to the layout, not to the image itself.
        int width = MyApplication.screenWidth-getPixelsFromDp(40);
        LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(width,width*814/657);
        invite_image_layout.setLayoutParams(lps);


        invite_wx= (LinearLayout) findViewById(R.id.invite_wx);
        invite_wx.setOnClickListener(this);
        invite_friends= (LinearLayout) findViewById(R.id.invite_friends);
        invite_friends.setOnClickListener(this);

        model=new InviteModel(this);
        model.addResponseListener(this);
        // The only request made here; the picture URL and invited count reach the screen solely
        // through its reply in OnMessageResponse.
        model.getValidCouponList();
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        // The URL suffix limits this to the share-picture reply. A failed reply leaves the picture
        // slot and count as laid out, and picUrl as the model holds it.
        if (model.responsePublic.res_code.equals("1")&&url.endsWith(ProtocolConst.GETSHAREPIC)){
            Glide.with(this).load(model.invite.picUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(invite_image);
            invite_number.setText(model.invite.invitedCount);
        }
    }

    /**
     * Kept in a field so the close button's listener can dismiss this exact dialog; each tap on
     * the top-right text builds a new one and overwrites the field.
     */
    AlertDialog explainDialog;
    public void exDialog(){
        explainDialog = new AlertDialog.Builder(this).create();
        // show() comes before the window setup because the attributes and the custom content view
        // are applied to the shown dialog's window. Setting the content view there replaces the
        // standard alert layout with dialog_explain.
        explainDialog.show();
        Window window = explainDialog.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        WindowManager.LayoutParams lp = window.getAttributes();
        // The width is 80% of the stored screen width, for example 1080 px wide gives 864 px. The
        // height wraps the content, and a dim of 0.8 darkens the screen behind strongly.
        lp.width = (int)(MyApplication.screenWidth * 0.8);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.alpha = 1.0f;
        lp.dimAmount=0.8f;
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_explain, null);
        window.setContentView(view);

        TextView explain_close= (TextView) view.findViewById(R.id.explain_close);
        explain_close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                explainDialog.dismiss();
            }
        });
        // Touching outside does not close the dialog; the close text does, and the back key still
        // cancels it because the dialog stays cancelable.
        explainDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.top_view_back:
                finish();
                overridePendingTransition(R.anim.change_in, R.anim.change_out);
                break;
            case R.id.invite_wx:
                // The picture URL is filled only by a successful share-picture reply. While it is
                // empty, a centred toast is shown and break skips the share.
                if (TextUtils.isEmpty(model.invite.picUrl)){
                    ToastView toast=new ToastView(this,"分享图片获取失败");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    break;
                }
                showWxShare();
                break;
            case R.id.invite_friends:
                if (TextUtils.isEmpty(model.invite.picUrl)){
                    ToastView toast=new ToastView(this,"分享图片获取失败");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    break;
                }
                showPyqShare();
                break;
            case R.id.top_view_true:
                exDialog();
                break;
        }
    }

    public void showWxShare() {
        // Shares only the picture, with a title, to WeChat friends through ShareSDK. The share
        // type must be SHARE_IMAGE for setImageUrl to send a network image. Each outcome shows a
        // centred toast for error, success or cancel.
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(Platform.SHARE_IMAGE);//非常重要：一定要设置分享属性
        sp.setTitle("趣玩");
        sp.setImageUrl(model.invite.picUrl);//网络图片rul

        Platform wx = ShareSDK.getPlatform(Wechat.NAME);
        wx.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                ToastView toast=new ToastView(InviteActivity.this,"分享失败");
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                ToastView toast=new ToastView(InviteActivity.this,"分享成功");
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

            @Override
            public void onCancel(Platform platform, int i) {
                ToastView toast=new ToastView(InviteActivity.this,"分享取消");
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
        wx.share(sp);//执行分享
    }

    /**
     * Same flow as showWxShare but sent to WeChat Moments, with a caption text added. The listener
     * gives the same three toasts.
     */
    public void showPyqShare() {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(Platform.SHARE_IMAGE);//非常重要：一定要设置分享属性
        sp.setTitle("趣玩");
        sp.setImageUrl(model.invite.picUrl);//网络图片rul
        sp.setText("“趣玩”一个致力于帮助用户发现并预订国内当地人旅行服务的平台。");	  //微信朋友圈

        Platform wx = ShareSDK.getPlatform(WechatMoments.NAME);
        wx.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                ToastView toast=new ToastView(InviteActivity.this,"分享失败");
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                ToastView toast=new ToastView(InviteActivity.this,"分享成功");
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

            @Override
            public void onCancel(Platform platform, int i) {
                ToastView toast=new ToastView(InviteActivity.this,"分享取消");
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
        wx.share(sp);//执行分享
    }


    /**
     * Converts dp to pixels as size * densityDpi / 160 with integer division. For example, 40 dp
     * on a 480 dpi screen gives 40*480/160 = 120 px.
     */
    private int getPixelsFromDp(int size) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return (size * metrics.densityDpi) / DisplayMetrics.DENSITY_DEFAULT;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen with the same transition as the top back button. Other
        // keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.change_in, R.anim.change_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
