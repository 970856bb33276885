/*
 * Rotates broadcast messages through a banner while counting down. In each 8000 ms slice of
 * remaining time it shows one message's text and circular icon, then hides the banner. When the
 * countdown ends it asks HomeModel for the next page of events, as long as the page counter is
 * within the page count derived from totalResult_event.
 */
package com.example.qwanapp.pb;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.example.qwanapp.R;
import com.example.qwanapp.core.GlideCircleTransform;
import com.example.qwanapp.model.HomeModel;
import com.example.qwanapp.protocol.BROADCASTDETAIL;
import com.example.qwanapp.view.RoundImageView;

import java.util.ArrayList;

public class MsgTimeCount extends CountDownTimer {
    public TextView textView;
    public RoundImageView img;
    public LinearLayout layout;
    public ArrayList<BROADCASTDETAIL> msgList = new ArrayList<>();
    public Context context;
    /**
     * Next page to request; it rises by one after each request that onFinish makes.
     */
    public int page = 2;
    public HomeModel homeModel;
    public String totalResult_event ;

    public MsgTimeCount(long millisInFuture, long countDownInterval, RoundImageView img, LinearLayout layout, TextView tv, ArrayList<BROADCASTDETAIL> list, Context context, HomeModel homeModel, String totalResult_event) {
        super(millisInFuture, countDownInterval);
        textView = tv;
        msgList = list;
        this.img = img;
        this.layout = layout;
        this.context = context;
        this.homeModel = homeModel;
        this.totalResult_event = totalResult_event;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        /**
         * 1、按剩余时间倒序显示,每8000ms一条
         * 2、第一条数据取最后一条数据
         */
        if (millisUntilFinished % 8000 > 7000 && millisUntilFinished % 8000 < 8000) {
            textView.setText(msgList.get((int) (millisUntilFinished / 8000)).eventMsg);
            // Without a context the text still updates, but the icon and banner do not.
            if (context != null) {
                Glide.with(context).load(msgList.get((int) (millisUntilFinished / 8000)).icon)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .transform(new BitmapTransformation[]{new GlideCircleTransform(context, 2, context.getResources().getColor(R.color.home_message_red))})
                        .into(img);
                layout.setVisibility(View.VISIBLE);
                layout.setAnimation(AnimationUtils.makeInAnimation(context, true));
            }
        }

        // Hides the banner when the remainder is in (4000, 5000]; for example, 20500 ms left gives
        // 4500.
        if (millisUntilFinished % 8000 > 4000 && millisUntilFinished % 8000 <= 5000) {
            if (context != null) {
                layout.setVisibility(View.GONE);
                layout.setAnimation(AnimationUtils.makeOutAnimation(context, false));
            }
        }
    }

    @Override
    public void onFinish() {
        layout.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(totalResult_event)) {
            // This check runs once per finish. For example, a total of 35 gives 4 pages, so pages 2
            // to 4 are requested in turn; a partial last page counts as a page.
            if (page <= (Integer.parseInt(totalResult_event) + 9) / 10) {
                homeModel.getEvent(page);
                page++;
            }
        }
    }
}
