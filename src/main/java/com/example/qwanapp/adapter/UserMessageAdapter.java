/*
 * Binds USERMESSAGE entries to rows with a circular avatar loaded through Glide, the sender's
 * nickname and the release time. Each row also shows the message content, or a like icon in its
 * place when the content is empty. The list is kept by reference, so callers change it and then
 * notify the adapter. Rows have no click handling here.
 */
package com.example.qwanapp.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.example.qwanapp.R;
import com.example.qwanapp.core.GlideCircleTransform;
import com.example.qwanapp.protocol.USERMESSAGE;
import com.example.qwanapp.view.RoundImageView;

import java.util.List;

/**
 * 消息页面中listview的适配器
 */

public class UserMessageAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * The caller's list itself, read by getCount, getItem and getView.
     */
    public List<USERMESSAGE> list;
    Resources resource;

    public UserMessageAdapter(Context context, List<USERMESSAGE> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
        resource = context.getResources();
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses convertView with its holder, so every field below is set on each bind to overwrite
     * what a recycled row showed.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewTag viewTag;
        if (convertView == null) {
            viewTag = new ItemViewTag();
            convertView = inflater.inflate(R.layout.usermessage_item, null);
            viewTag.pinglun_img = (RoundImageView) convertView.findViewById(R.id.pinglun_img);
            viewTag.pinglun_title = (TextView) convertView.findViewById(R.id.pinglun_title);
            viewTag.pinglun_context = (TextView) convertView.findViewById(R.id.pinglun_context);
            viewTag.pinglun_time = (TextView) convertView.findViewById(R.id.pinglun_time);
            viewTag.pinglun_like = (ImageView) convertView.findViewById(R.id.pinglun_like);
            convertView.setTag(viewTag);
        } else {
            viewTag = (ItemViewTag) convertView.getTag();
        }
        // Glide caches both source and transformed images on disk, crops the avatar to a circle
        // and shows default_head2 while loading; into replaces any earlier load still pending on a
        // recycled image view.
        final USERMESSAGE usermessage = list.get(position);
        // 头像地址icon
        Glide.with(context)
                .load(usermessage.icon)
                .diskCacheStrategy(DiskCacheStrategy.ALL).transform(new BitmapTransformation[]{new GlideCircleTransform(context)})
                .placeholder(R.drawable.default_head2)
                .into(viewTag.pinglun_img);

        //  昵称
        viewTag.pinglun_title.setText(usermessage.nickname);
        // An empty content marks a like, so the like icon shows; pinglun_context is cleared so a
        // recycled row does not keep old text.
        if (TextUtils.isEmpty(usermessage.content)) {
            viewTag.pinglun_like.setVisibility(View.VISIBLE);
            viewTag.pinglun_context.setText("");
        }else{
            viewTag.pinglun_like.setVisibility(View.GONE);
            viewTag.pinglun_context.setText(usermessage.content);
        }

        // Release time is shown as the string from the message, without formatting.
        viewTag.pinglun_time.setText(usermessage.releaseTime);
        return convertView;
    }


    /**
     * Holder for the avatar, nickname, content, time and like icon views.
     */
    class ItemViewTag {
        private RoundImageView pinglun_img;//用户头像
        private TextView pinglun_title, pinglun_context, pinglun_time;
        private ImageView pinglun_like;
    }
}
