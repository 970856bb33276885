/*
 * Displays one user's profile page: a header view with background, round avatar, gallery
 * thumbnails and optional detail rows, above a paged list of that user's dynamic posts, all keyed
 * by the "localId" intent extra. init wires the views and listeners, then asks IndigeneModel for
 * the profile. Replies for the profile, the follow toggle and blocking all come back through
 * OnMessageResponse, which branches on the URL suffix. isLoad marks whether a profile reply
 * answers a load-more request, so the header is filled only on the first reply. statu carries the
 * follow state between the click handler and the reply handler.
 */
package com.example.qwanapp.activity.local;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.qwanapp.R;
import com.example.qwanapp.activity.login.LoginActivity;
import com.example.qwanapp.activity.message.ChatActivity;
import com.example.qwanapp.activity.other.VPActivity;
import com.example.qwanapp.adapter.TravelDynamicAdapter;
import com.example.qwanapp.core.GlideCircleTransform;
import com.example.qwanapp.model.IndigeneModel;
import com.example.qwanapp.model.OnclickModel;
import com.example.qwanapp.model.RBUModel;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.ShareDialog;
import com.example.qwanapp.pb.VerifyUtil;
import com.example.qwanapp.view.RoundImageView;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;
import com.braneza.BeeFramework.view.WebImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as listener on all three models, so every server reply for this page, whatever its
 * model, reaches OnMessageResponse.
 */
public class AboutMeActivity extends BaseActivity implements View.OnClickListener, BusinessResponse, XListView.IXListViewListener {
    private XListView mlistView;
    private TravelDynamicAdapter adapter;
    private View headView;
    private LinearLayout sendmessage;
    private LinearLayout seeservice;
    private ImageView back;
    private ImageView share;
    /**
     * Id of the profile being shown. It is sent with every request and forwarded to chat, the
     * detail page and the share dialog.
     */
    private String localId;
    /**
     * Handed rbuModel when opened, and this activity handles the reply that model gets for
     * ProtocolConst.BLACK.
     */
    private ShareDialog dialog;
    private RoundImageView pl_img;
    private WebImageView headimg;
    private TextView username;
    private ImageView usersex;
    private TextView userage;
    private TextView number;
    private TextView guanzhu;
    /**
     * Follow state as "0" or "1". Any other value makes the follow button do nothing on click and
     * leaves its label untouched.
     */
    private String statu;
    Resources resource;
    private LinearLayout shenghuozhao2;
    private FrameLayout shenghuozhao1;
    private WebImageView shz_1;
    private WebImageView shz_2;
    private WebImageView shz_3;
    private WebImageView shz_4;
    private TextView shz_number;
    private TextView zhiye;
    private TextView guxiang;
    private TextView yuyan;
    private TextView xingzuo;
    private ImageView top_view_back;
    private TextView top_view_title;
    private ImageView top_view_share;
    /**
     * top_touming and top_white are alternative title bars; the scroll listener keeps exactly one
     * of them visible.
     */
    private FrameLayout top_touming;
    private View top_white;
    private LinearLayout zhiye_layout;
    private LinearLayout guxiang_layout;
    private LinearLayout yuyan_layout;
    private LinearLayout xingzuo_layout;
    /**
     * Gallery URLs rebuilt on each setUserData call; thumbnail slot i always shows entry i, which
     * toVp relies on when passing a position.
     */
    private ArrayList<String> imglist = new ArrayList<>();
    /**
     * True from a load-more request until its profile reply arrives, so that reply only refreshes
     * the list.
     */
    private boolean isLoad = false;
    private IndigeneModel indigeneModel;
    private OnclickModel onclickModel;
    private RBUModel rbuModel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutme);
        // Inflated without a parent because init attaches it as a list header; it must exist
        // before init, which looks up its children.
        headView = LayoutInflater.from(this).inflate(R.layout.activity_aboutme_head, null);
        init();

    }

    private void init() {
        // Default before the server reports isFocus, so a tap on the follow button before that
        // reply sends the follow request.
        statu = "0";
        dialog = new ShareDialog(this);
        localId = getIntent().getStringExtra("localId");
        resource = getBaseContext().getResources();
        mlistView = (XListView) findViewById(R.id.aboutme_listview);
        // Added before any adapter is set, which older ListView versions require for header views.
        mlistView.addHeaderView(headView);
        mlistView.setPullLoadEnable(true, false);
        // Pull-to-refresh is disabled, which is why onRefresh is left empty; only loading more at
        // the bottom is used.
        mlistView.setPullRefreshEnable(false);
        mlistView.setRefreshTime();
        mlistView.setXListViewListener(this, 1);
        mlistView.setAdapter(null);
        top_view_share = (ImageView) findViewById(R.id.top_view_share);
        top_view_share.setVisibility(View.VISIBLE);
        // The shared title bar's share button is shown and given this page's own icon.
        top_view_share.setImageDrawable(resource.getDrawable(R.drawable.black_ddd));
        top_view_title = (TextView) findViewById(R.id.top_view_title);
        top_view_back = (ImageView) findViewById(R.id.top_view_back);
        top_white = findViewById(R.id.top_white);
        top_touming = (FrameLayout) findViewById(R.id.top_touming);

        sendmessage = (LinearLayout) findViewById(R.id.aboutme_sendmessage);
        seeservice = (LinearLayout) findViewById(R.id.aboutme_seeservice);
        back = (ImageView) findViewById(R.id.aboutme_back);
        share = (ImageView) findViewById(R.id.aboutme_share);

        top_view_share.setOnClickListener(this);
        top_view_back.setOnClickListener(this);
        back.setOnClickListener(this);
        share.setOnClickListener(this);
        sendmessage.setOnClickListener(this);
        seeservice.setOnClickListener(this);

        pl_img = (RoundImageView) headView.findViewById(R.id.aboutme_pl_img);
        headimg = (WebImageView) headView.findViewById(R.id.aboutme_headimg);
        username = (TextView) headView.findViewById(R.id.aboutme_username);
        usersex = (ImageView) headView.findViewById(R.id.aboutme_usersex);
        userage = (TextView) headView.findViewById(R.id.aboutme_userage);
        number = (TextView) headView.findViewById(R.id.aboutme_number);
        guanzhu = (TextView) headView.findViewById(R.id.aboutme_guanzhu);
        shenghuozhao2 = (LinearLayout) headView.findViewById(R.id.aboutme_shenghuozhao2);
        shenghuozhao1 = (FrameLayout) headView.findViewById(R.id.aboutme_shenghuozhao1);
        shz_1 = (WebImageView) headView.findViewById(R.id.aboutme_shz_1);
        shz_2 = (WebImageView) headView.findViewById(R.id.aboutme_shz_2);
        shz_3 = (WebImageView) headView.findViewById(R.id.aboutme_shz_3);
        shz_4 = (WebImageView) headView.findViewById(R.id.aboutme_shz_4);
        shz_number = (TextView) headView.findViewById(R.id.aboutme_shz_number);
        zhiye = (TextView) headView.findViewById(R.id.aboutme_zhiye);
        guxiang = (TextView) headView.findViewById(R.id.aboutme_guxiang);
        yuyan = (TextView) headView.findViewById(R.id.aboutme_yuyan);
        xingzuo = (TextView) headView.findViewById(R.id.aboutme_xingzuo);
        zhiye_layout = (LinearLayout) headView.findViewById(R.id.aboutme_zhiye_layout);
        guxiang_layout = (LinearLayout) headView.findViewById(R.id.aboutme_guxiang_layout);
        yuyan_layout = (LinearLayout) headView.findViewById(R.id.aboutme_yuyan_layout);
        xingzuo_layout = (LinearLayout) headView.findViewById(R.id.aboutme_xingzuo_layout);


        guanzhu.setOnClickListener(this);
        shz_1.setOnClickListener(this);
        shz_2.setOnClickListener(this);
        shz_3.setOnClickListener(this);
        shz_4.setOnClickListener(this);
        mlistView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view,
                                             int scrollState) {
                switch (scrollState) {
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // switch the title bar style once the header has scrolled past 200px
                View sview = mlistView.getChildAt(0);
                // No child means the list has not laid out yet, so the bar state is left as is.
                if (sview != null) {
                    // The white bar shows once the header has left the screen or scrolled up more
                    // than 200px. Example: header top at -250 gives 250 > 200, so the white bar
                    // shows; at -120 the transparent bar stays.
                    if (firstVisibleItem >= mlistView.getHeaderViewsCount() || -headView.getTop() > 200) {
                        top_white.setVisibility(View.VISIBLE);
                        top_touming.setVisibility(View.GONE);
                    } else {
                        top_white.setVisibility(View.GONE);
                        top_touming.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // The profile request fires here while the other two models only register, since their
        // requests start from clicks; all replies arrive later through OnMessageResponse.
        indigeneModel = new IndigeneModel(this);
        indigeneModel.addResponseListener(this);
        indigeneModel.dataAboutMeServer(localId);
        onclickModel = new OnclickModel(this);
        onclickModel.addResponseListener(this);
        rbuModel = new RBUModel(this);
        rbuModel.addResponseListener(this);
    }

    @Override
    public void onRefresh(int id) {

    }

    @Override
    public void onLoadMore(int id) {
        // Pages only while fewer posts are held than the server's dynamicCount. Example: count
        // "25" with 10 loaded sets isLoad and requests more; with 25 loaded, or an empty count, it
        // falls through.
        if (!"".equals(indigeneModel.userindex.userInfo.dynamicCount)) {
            if (indigeneModel.userindex.dynamicList.size() < Integer.parseInt(indigeneModel.userindex.userInfo.dynamicCount)){
                isLoad = true;
                indigeneModel.dataAboutMeMoreServer(localId);
                return;
            }

        }
        // Resets the footer when nothing more will be requested, otherwise it would stay in the
        // loading state.
        mlistView.stopLoadMore();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        // Called for every reply so a pending load-more footer is always released, whichever
        // request this reply answers.
        mlistView.stopLoadMore();
        // Profile reply: the first one fills the header and follow button, while load-more replies
        // only refresh the post list.
        if (indigeneModel.responsePublic.res_code.equals("1") && url.endsWith(ProtocolConst.USERINDEX)) {
            if (!isLoad) {
                setUserData();
                // An empty isFocus keeps the previous statu and the button as it was.
                if (!TextUtils.isEmpty(indigeneModel.userindex.userInfo.isFocus)) {
                    statu = indigeneModel.userindex.userInfo.isFocus;
                    if ("0".equals(statu)) {
                        guanzhu.setText("加关注");
                        Drawable drawable = resource.getDrawable(R.drawable.add_white_icon);
                        // setCompoundDrawables draws with the drawable's own bounds, so bounds are
                        // set to its minimum size first or it would not appear.
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        guanzhu.setCompoundDrawables(drawable, null, null, null);
                    } else if ("1".equals(statu)) {
                        guanzhu.setText("已关注");
                        guanzhu.setCompoundDrawables(null, null, null, null);
                    }
                }
                setAdapter();
            } else {
                isLoad = false;
                setAdapter();
            }

        }
        // Follow reply: the request does not return the new state, so statu is flipped locally,
        // "0" becoming "1" and back, and the button is redrawn to match.
        if (onclickModel.responsePublic.res_code.equals("1") && url.endsWith(ProtocolConst.FOCUS)) {
            if ("0".equals(statu)) {
                statu = "1";
                guanzhu.setText("已关注");
                guanzhu.setCompoundDrawables(null, null, null, null);
            } else if ("1".equals(statu)) {
                statu = "0";
                guanzhu.setText("加关注");
                Drawable drawable = resource.getDrawable(R.drawable.add_white_icon);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                guanzhu.setCompoundDrawables(drawable, null, null, null);
            }
        }
        // Block reply: the chat SDK blacklist call runs on a separate thread and its exception is
        // only printed. The page finishes at once without waiting for that thread.
        if (rbuModel.responsePublic.res_code.equals("1")&&url.endsWith(ProtocolConst.BLACK)) {
            new Thread(){
                @Override
                public void run() {
                    try {
                        EMClient.getInstance().contactManager().addUserToBlackList(localId, true);
                    } catch (HyphenateException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
            Intent intent = new Intent();
            // Result code 2 lets the opening screen know this user was blocked.
            setResult(2, intent);
            finish();
            overridePendingTransition(R.anim.change_in, R.anim.change_out);
        }
    }

    /**
     * Copies the profile in indigeneModel.userindex.userInfo into the header views; called only
     * for the first profile reply.
     */
    private void setUserData() {
        // Only userType "L" reveals the service link; nothing here hides it again.
        if ("L".equals(indigeneModel.userindex.userInfo.userType)) {
            seeservice.setVisibility(View.VISIBLE);
        }
        top_view_title.setText(indigeneModel.userindex.userInfo.nickName);
        Glide.with(this).load(indigeneModel.userindex.userInfo.background).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(headimg);
        Glide.with(this).load(indigeneModel.userindex.userInfo.icon).centerCrop().placeholder(R.drawable.default_head2).diskCacheStrategy(DiskCacheStrategy.ALL).transform(new GlideCircleTransform(this, 2, getResources().getColor(R.color.white))).into(pl_img);
        username.setText(indigeneModel.userindex.userInfo.nickName);
        // "F" and "M" pick the matching icon; any other value hides the icon.
        if ("F".equals(indigeneModel.userindex.userInfo.sex)) {
            usersex.setImageDrawable(resource.getDrawable(R.drawable.mine_girl));
        } else if ("M".equals(indigeneModel.userindex.userInfo.sex)) {
            usersex.setImageDrawable(resource.getDrawable(R.drawable.mine_boy));
        } else {
            usersex.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(indigeneModel.userindex.userInfo.age)) {
            userage.setVisibility(View.GONE);
        } else {
            userage.setText(indigeneModel.userindex.userInfo.age + "岁");
        }
        number.setText("趣玩编号:" + indigeneModel.userindex.userInfo.userNo);
        // Cleared first so a repeated call does not append the same URLs twice.
        imglist.clear();
        for (int i = 0; i < VerifyUtil.stringToList(indigeneModel.userindex.userInfo.images).size(); i++) {
            imglist.add(VerifyUtil.stringToList(indigeneModel.userindex.userInfo.images).get(i));
        }
        // With images the thumbnail block replaces the empty-state block. Up to four slots are
        // filled; slots beyond the image count become INVISIBLE, keeping the row spacing.
        if (imglist.size() > 0) {
            shenghuozhao1.setVisibility(View.VISIBLE);
            shenghuozhao2.setVisibility(View.GONE);
            // More than four: the first four load and a total label is shown. Example: 6 URLs fill
            // slots 1 to 4 and the label reads "共6张".
            if (imglist.size() > 4) {
                Glide.with(this).load(imglist.get(0)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(shz_1);
                Glide.with(this).load(imglist.get(1)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(shz_2);
                Glide.with(this).load(imglist.get(2)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(shz_3);
                Glide.with(this).load(imglist.get(3)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(shz_4);
                shz_number.setVisibility(View.VISIBLE);
                shz_number.setText("共" + imglist.size() + "张");

            } else if (imglist.size() == 4) {
                Glide.with(this).load(imglist.get(0)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(shz_1);
                Glide.with(this).load(imglist.get(1)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(shz_2);
                Glide.with(this).load(imglist.get(2)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(shz_3);
                Glide.with(this).load(imglist.get(3)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(shz_4);
                shz_number.setVisibility(View.GONE);
            } else if (imglist.size() == 3) {
                Glide.with(this).load(imglist.get(0)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(shz_1);
                Glide.with(this).load(imglist.get(1)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(shz_2);
                Glide.with(this).load(imglist.get(2)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(shz_3);
                shz_4.setVisibility(View.INVISIBLE);
                shz_number.setVisibility(View.GONE);
            } else if (imglist.size() == 2) {
                Glide.with(this).load(imglist.get(0)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(shz_1);
                Glide.with(this).load(imglist.get(1)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(shz_2);
                shz_3.setVisibility(View.INVISIBLE);
                shz_4.setVisibility(View.INVISIBLE);
                shz_number.setVisibility(View.GONE);
            } else if (imglist.size() == 1) {
                Glide.with(this).load(imglist.get(0)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(shz_1);
                shz_2.setVisibility(View.INVISIBLE);
                shz_3.setVisibility(View.INVISIBLE);
                shz_4.setVisibility(View.INVISIBLE);
                shz_number.setVisibility(View.GONE);
            }
        } else {
            // No images: only the alternative block is shown.
            shenghuozhao1.setVisibility(View.GONE);
            shenghuozhao2.setVisibility(View.VISIBLE);
        }

        // Each of the four detail rows is hidden when its field is empty and shown with the text
        // otherwise.
        if (TextUtils.isEmpty(indigeneModel.userindex.userInfo.occupation)) {
            zhiye_layout.setVisibility(View.GONE);
        } else {
            zhiye_layout.setVisibility(View.VISIBLE);
            zhiye.setText(indigeneModel.userindex.userInfo.occupation);
        }
        if (TextUtils.isEmpty(indigeneModel.userindex.userInfo.hometown)) {
            guxiang_layout.setVisibility(View.GONE);
        } else {
            guxiang_layout.setVisibility(View.VISIBLE);
            guxiang.setText(indigeneModel.userindex.userInfo.hometown);
        }
        if (TextUtils.isEmpty(indigeneModel.userindex.userInfo.language)) {
            yuyan_layout.setVisibility(View.GONE);
        } else {
            yuyan_layout.setVisibility(View.VISIBLE);
            yuyan.setText(indigeneModel.userindex.userInfo.language);
        }
        if (TextUtils.isEmpty(indigeneModel.userindex.userInfo.star)) {
            xingzuo_layout.setVisibility(View.GONE);
        } else {
            xingzuo_layout.setVisibility(View.VISIBLE);
            xingzuo.setText(indigeneModel.userindex.userInfo.star);
        }

    }

    /**
     * The first call creates the adapter. Later calls point the existing adapter at the model's
     * current dynamicList and notify it, since load-more replies may leave a new list there.
     */
    public void setAdapter() {
        if (adapter == null) {
            adapter = new TravelDynamicAdapter(this, indigeneModel.userindex.dynamicList, localId);
            mlistView.setAdapter(adapter);
        } else {
            adapter.list = indigeneModel.userindex.dynamicList;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.aboutme_back:
                finish();
                overridePendingTransition(R.anim.change_in, R.anim.change_out);
                break;
            case R.id.aboutme_share:
                // The header and title-bar share buttons open the same dialog with the same
                // arguments.
                dialog.shareDialog(rbuModel, "1", localId);
                break;
            case R.id.aboutme_sendmessage:
                // Chat needs a login; the peer's id, icon and nickname go along so the chat screen
                // can show them.
                if (VerifyUtil.getLoginState(this)) {
                    Intent intent = new Intent(this, ChatActivity.class);
                    intent.putExtra("userId", localId);
                    intent.putExtra("headimgurl", indigeneModel.userindex.userInfo.icon);
                    intent.putExtra("nickname", indigeneModel.userindex.userInfo.nickName);
                    startActivity(intent);
                    overridePendingTransition(R.anim.change_in, R.anim.change_out);
                } else {
                    toLogin();
                }
                break;
            case R.id.aboutme_seeservice:
                // Opens the detail page for the same localId; reachable only when setUserData made
                // the link visible.
                Intent intent = new Intent(this, IndigeneDetailActivity.class);
                intent.putExtra("localId", localId);
                startActivity(intent);
                overridePendingTransition(R.anim.change_in, R.anim.change_out);
                break;
            case R.id.aboutme_guanzhu:
                if (VerifyUtil.getLoginState(this)) {
                    // Asks for the opposite of statu: "1" as second argument when not following,
                    // "0" when following. statu itself changes only when the FOCUS reply succeeds.
                    if ("0".equals(statu)) {
                        onclickModel.focus("1", "1", "", localId);
                    } else if ("1".equals(statu)) {
                        onclickModel.focus("1", "0", "", localId);
                    }
                } else {
                    toLogin();
                }

                break;
            case R.id.aboutme_shz_1:
                // Slot index matches the imglist index loaded into that thumbnail, so the viewer
                // opens on the tapped image.
                toVp(0);

                break;
            case R.id.aboutme_shz_2:
                toVp(1);
                break;
            case R.id.aboutme_shz_3:
                toVp(2);
                break;
            case R.id.aboutme_shz_4:
                toVp(3);
                break;

            case R.id.top_view_back:
                finish();
                overridePendingTransition(R.anim.change_in, R.anim.change_out);
                break;

            case R.id.top_view_share:
                dialog.shareDialog(rbuModel, "1", localId);
                break;
        }
    }

    /**
     * Passes the whole gallery list plus the start position to the image viewer.
     */
    private void toVp(int i) {
        Intent intent = new Intent(this, VPActivity.class);
        intent.putExtra("position", i);
        intent.putStringArrayListExtra("mUrlList", imglist);
        startActivity(intent);
        overridePendingTransition(R.anim.change_in, R.anim.change_out);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The system back key is routed through the same finish and animation as the on-screen
        // back buttons.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.change_in, R.anim.change_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows a centered toast and opens the login screen sliding up from the bottom; this page
     * stays open underneath.
     */
    private void toLogin() {

        ToastView toast = new ToastView(this, "请先登录");
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.push_buttom_in,
                R.anim.push_buttom_out);
    }
}
