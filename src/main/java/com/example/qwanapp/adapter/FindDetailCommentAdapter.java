/*
 * Binds a list of COMMENT objects to list rows, one comment per row, showing the commenter's
 * avatar, nickname, content and release time. The constructor keeps the caller's list by reference
 * rather than copying it. getView reuses rows through an ItemViewTag stored on each inflated view.
 */
package com.example.qwanapp.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.qwanapp.R;
import com.example.qwanapp.core.GlideCircleTransform;
import com.example.qwanapp.protocol.COMMENT;
import com.example.qwanapp.view.RoundImageView;

import java.util.ArrayList;

public class FindDetailCommentAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * This is public and is the same list object the caller passed in. getCount and getView read
     * it on every call, so changes to it appear after the adapter is notified.
     */
    public ArrayList<COMMENT> commentList = new ArrayList<COMMENT>();
    private LayoutInflater mInflater;
    Resources resource;

    public FindDetailCommentAdapter(Context c,ArrayList<COMMENT> comment) {
        commentList = comment;
        mContext = c;
        mInflater = LayoutInflater.from(mContext);
        resource = c.getResources();
    }

    @Override
    public int getCount() {
        return commentList.size();
    }

    @Override
    public Object getItem(int position) {
        return commentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not stay stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewTag viewTag;
        // A null convertView means no recycled row is available. The row is inflated and its four
        // child views are cached in a tag, so later reuses skip findViewById.
        if (convertView == null) {
            viewTag = new ItemViewTag();
            convertView = mInflater.inflate(
                    R.layout.activity_finddetail_list, null);
            viewTag.find_list_img = (RoundImageView) convertView
                    .findViewById(R.id.find_list_img);
            viewTag.find_list_name = (TextView) convertView
                    .findViewById(R.id.find_list_name);
            viewTag.find_list_text = (TextView) convertView
                    .findViewById(R.id.find_list_text);
            viewTag.find_list_time = (TextView) convertView
                    .findViewById(R.id.find_list_time);
            convertView.setTag(viewTag);
        } else {
            viewTag = (ItemViewTag) convertView.getTag();
        }
        final COMMENT find = commentList.get(position);

        // The avatar loads asynchronously and is cropped by GlideCircleTransform, with the
        // placeholder shown until it arrives. Calling into() on a reused ImageView replaces any
        // earlier Glide request for that view.
        Glide.with(mContext)
                .load(find.commentIcon)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(new GlideCircleTransform(mContext))
                .placeholder(R.drawable.default_image)
                .into(viewTag.find_list_img);

        viewTag.find_list_name.setText(find.commentNickname);
        viewTag.find_list_text.setText(find.commentContent);
        viewTag.find_list_time.setText(find.commentReleaseTime);

        return convertView;
    }

    class ItemViewTag {
        private RoundImageView find_list_img;
        private TextView find_list_name;
        private TextView find_list_text;
        private TextView find_list_time;

    }
}
