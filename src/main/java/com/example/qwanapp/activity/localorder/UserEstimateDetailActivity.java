/*
 * Shows one order review without editing it. init reads the reviewer's icon, nickname, rating,
 * review time, text and image URLs from the launching Intent and binds them to the views. It lays
 * out up to three image thumbnails, and adds a total-count label when there are more than three.
 * Tapping a thumbnail passes the full URL list and the tapped index to VPActivity. The header back
 * button and the hardware back key both finish the screen with the same change_in/change_out
 * transition that is used when opening the image viewer.
 */
package com.example.qwanapp.activity.localorder;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.qwanapp.R;
import com.example.qwanapp.activity.other.VPActivity;
import com.example.qwanapp.core.GlideCircleTransform;
import com.example.qwanapp.pb.DynamicLoading;
import com.example.qwanapp.view.RoundImageView;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.view.WebImageView;

import java.util.ArrayList;

/**
 * 用户订单详情 评价部分的内容
 */
public class UserEstimateDetailActivity extends BaseActivity implements View.OnClickListener{
    private TextView top_view_title;
    private ImageView top_view_back;

    private RoundImageView estimate_img;
    private TextView estimate_name;
    private LinearLayout estimate_one_star;
    private TextView estimate_time;
    private TextView estimate_text;

    private FrameLayout estimate_layout_img;
    private WebImageView estimate_img1;
    private WebImageView estimate_img2;
    private WebImageView estimate_img3;
    private TextView estimate_imgnum;

    private String orderId = "";
    // 得到评价的相关的数据的信息
    private String userId = "";
    private String nickname = "";
    private String sex = "";
    private String birthday = "";
    private String icon = "";
    public String userOrderLevel;
    public String userContent;
    public String isUserEvaluation;
    public String userEvaluationTime;
    /**
     * Starts as an empty list, but init replaces it with the "userImages" extra. The thumbnail
     * layout and the viewer both read that replaced list.
     */
    public ArrayList<String> userImages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_estimatedetail);
        init();
    }

    /**
     * Every value comes from Intent extras, so the screen has nothing to show until its caller
     * fills them in. Nothing is fetched from the network here apart from the image loads.
     */
    private void init(){

        // 先从外界拿到订单的id和本用户的id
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

        this.userImages = intent.getStringArrayListExtra("userImages");

        // 页头布局
        top_view_title = (TextView) findViewById(R.id.top_view_title);
        top_view_title.setText("评价内容");
        top_view_back = (ImageView) findViewById(R.id.top_view_back);
        top_view_back.setOnClickListener(this);
        // 得到评价的控件
        estimate_img = (RoundImageView) findViewById(R.id.estimate_one_img);
        estimate_name = (TextView) findViewById(R.id.estimate_one_name);
        estimate_one_star = (LinearLayout) findViewById(R.id.estimate_one_star);
        estimate_time = (TextView) findViewById(R.id.estimate_one_time);
        estimate_text = (TextView) findViewById(R.id.estimate_one_text);
        estimate_layout_img = (FrameLayout) findViewById(R.id.estimate_one_layout_img);
        estimate_img1 = (WebImageView) findViewById(R.id.estimate_one_img1);
        estimate_img2 = (WebImageView) findViewById(R.id.estimate_one_img2);
        estimate_img3 = (WebImageView) findViewById(R.id.estimate_one_img3);
        estimate_imgnum = (TextView) findViewById(R.id.estimate_one_imgnum);
        // 图片的点击事件监听
        estimate_img1.setOnClickListener(this);
        estimate_img2.setOnClickListener(this);
        estimate_img3.setOnClickListener(this);

        // The avatar is cropped to a circle by GlideCircleTransform, and default_head2 is shown
        // while the icon URL loads.
        Glide.with(this).load(icon).diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(new GlideCircleTransform(this))
                .placeholder(R.drawable.default_head2).into(estimate_img);
        // The stars below are drawn only when isUserEvaluation is exactly "1" and userOrderLevel
        // is non-empty. Otherwise estimate_one_star keeps whatever the layout defines. The level
        // string is parsed to an int and handed to DynamicLoading.setStarData along with the
        // container.
        estimate_name.setText(nickname);
        // 判断评论的逻辑
        if (!TextUtils.isEmpty(isUserEvaluation) && "1".equals(isUserEvaluation)){
            // 如果已经评论
            if (!TextUtils.isEmpty(userOrderLevel)){
                // 得到评论的星级
                DynamicLoading.setStarData(Integer.parseInt(userOrderLevel),estimate_one_star,this);
            }
        }
        // A missing extra comes back as null, and TextView shows null text as empty.
        estimate_time.setText(userEvaluationTime);
        estimate_text.setText(userContent);
        // 图片逻辑
        if (userImages.size()>0){
            // 有图片
            estimate_layout_img.setVisibility(View.VISIBLE);//显示出来
            // Only the first three URLs get thumbnails. For example, with 5 images, indices 0, 1
            // and 2 are loaded and the label reads "共5张". Images 3 and 4 are reachable only
            // through the viewer, which receives the whole list. Only img2 and img3 have their
            // visibility set in these branches; img1 keeps its layout visibility.
            if (userImages.size()>3){
                // 得到下标为0,1,2 的图片
                Glide.with(this).load(userImages.get(0)).diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.default_image).into(estimate_img1);
                Glide.with(this).load(userImages.get(1)).diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.default_image).into(estimate_img2);
                Glide.with(this).load(userImages.get(2)).diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.default_image).into(estimate_img3);
                estimate_img2.setVisibility(View.VISIBLE);//显示出来
                estimate_img3.setVisibility(View.VISIBLE);//显示出来
                estimate_imgnum.setVisibility(View.VISIBLE);//显示出来
                estimate_imgnum.setText("共"+userImages.size()+"张");
            }else if (userImages.size()==3){
                // 得到下标为0,1,2 的图片
                Glide.with(this).load(userImages.get(0)).diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.default_image).into(estimate_img1);
                Glide.with(this).load(userImages.get(1)).diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.default_image).into(estimate_img2);
                Glide.with(this).load(userImages.get(2)).diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.default_image).into(estimate_img3);
                estimate_img2.setVisibility(View.VISIBLE);//显示出来
                estimate_img3.setVisibility(View.VISIBLE);//显示出来
                // With exactly three images every one has a thumbnail, so the count label is
                // hidden.
                estimate_imgnum.setVisibility(View.GONE);
            }else if (userImages.size()==2){
                // 得到下标为0,1的图片
                Glide.with(this).load(userImages.get(0)).diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.default_image).into(estimate_img1);
                Glide.with(this).load(userImages.get(1)).diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.default_image).into(estimate_img2);
                estimate_img2.setVisibility(View.VISIBLE);//显示出来
                // INVISIBLE rather than GONE keeps the empty slot's space, so the filled
                // thumbnails keep their positions in the FrameLayout.
                estimate_img3.setVisibility(View.INVISIBLE);
                estimate_imgnum.setVisibility(View.GONE);
            }else if (userImages.size()==1){
                // 得到下标为0的图片
                Glide.with(this).load(userImages.get(0)).diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.default_image).into(estimate_img1);
                // With one image, only img1 shows content. The other two slots are blanked but
                // still hold their space.
                estimate_img2.setVisibility(View.INVISIBLE);
                estimate_img3.setVisibility(View.INVISIBLE);
                estimate_imgnum.setVisibility(View.GONE);
            }
        }else {
            // 没图片
            estimate_layout_img.setVisibility(View.GONE);//隐藏
        }

    }



    @Override
    public void onClick(View v) {
        // The three thumbnail ids map to list indices 0, 1 and 2. Thumbnails set INVISIBLE, or
        // hidden with the GONE container, receive no taps. So an index is only sent when a
        // thumbnail for it was laid out.
        switch (v.getId()){
            case R.id.top_view_back:
                // 返回
                finish();
                // The transition is set right after finish so that it is the one used for this
                // screen's exit.
                this.overridePendingTransition(R.anim.change_in, R.anim.change_out);
                break;
            // 放大查看图片
            case R.id.estimate_one_img1:
                // 0
                toVP(0,this.userImages);
                break;
            case R.id.estimate_one_img2:
                // 1
                toVP(1,this.userImages);
                break;
            case R.id.estimate_one_img3:
                // 2
                toVP(2,this.userImages);
                break;
        }
    }

    /**
     * 到 VPActivty
     * @param position
     * @param mUrlList
     */
    private void toVP(int position,ArrayList<String> mUrlList){
        // The viewer gets the tapped index under "position" and the full URL list under
        // "mUrlList". For example, tapping img2 with 5 images sends position 1 and all 5 URLs.
        Intent it = new Intent(this, VPActivity.class);// 到这个查看大图的界面，这里必须是一个activity，就是继承自activity
        it.putExtra("position",position);
        it.putStringArrayListExtra("mUrlList",mUrlList);// 传输的是一个URL列表
        this.startActivity(it);
        this.overridePendingTransition(R.anim.change_in, R.anim.change_out);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back does the same as the header back button. Returning true consumes the key, so the
        // default back handling doesn't finish the activity a second time.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回按键

            finish();
            this.overridePendingTransition(R.anim.change_in, R.anim.change_out);

            return true;
        }

        // Other keys go to the default handling.
        return super.onKeyDown(keyCode, event);
    }



}
