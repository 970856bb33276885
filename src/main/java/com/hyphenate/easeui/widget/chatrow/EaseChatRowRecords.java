/*
 * Shows a chat row for a records message, with the avatar and text taken from string attributes on
 * the message. The message direction picks the layout and whether record_layout is visible.
 * onSetUpView uses the views that onFindViewById looks up, so it must run after that method.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.qwanapp.R;
import com.example.qwanapp.core.GlideCircleTransform;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.EaseImageView;
import com.hyphenate.exceptions.HyphenateException;

public class EaseChatRowRecords extends EaseChatRow {

    private EaseImageView imageView;
    private TextView tv_name;
    private LinearLayout record_layout;

    public EaseChatRowRecords(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflateView() {
        // A received message gets the received layout, and any other direction gets the sent
        // layout.
        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ? R.layout.ease_row_received_records : R.layout.ease_row_sent_records, this);
    }

    @Override
    protected void onFindViewById() {
        imageView = (EaseImageView) findViewById(R.id.iv_userhead);
        imageView.setShapeType(1);
        tv_name = (TextView) findViewById(R.id.record_text);
        record_layout = (LinearLayout) findViewById(R.id.record_layout);
    }

    @Override
    protected void onViewUpdate(EMMessage msg) {
        // Asks the adapter to refresh every row, not just this one.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onSetUpView() {
        // record_layout is shown only on received rows.
        if(message.direct() == EMMessage.Direct.RECEIVE) {
            record_layout.setVisibility(VISIBLE);
        } else {
            record_layout.setVisibility(GONE);
        }

        try {
            // If either lookup throws, neither the text nor the avatar is set, and the exception
            // is only printed.
            String imageUrl = message.getStringAttribute("headimgurl");
            String text = message.getStringAttribute("fptext");
            tv_name.setText(text);
            // The avatar is cropped to a circle and cached on disk in all forms, with a default
            // head shown while it loads.
            Glide.with(getContext()).load(imageUrl).diskCacheStrategy(DiskCacheStrategy.ALL).transform(new GlideCircleTransform(getContext())).placeholder(R.drawable.default_head2).into(imageView);
        } catch (HyphenateException e) {
            e.printStackTrace();
        }

    }

}
