/*
 * Backs a list of SELECTION entries. Each row shows a cover image, a name, a grid of topic tags,
 * up to three avatars of the locals attached to the entry, and a count of those locals. Tags are
 * split from the topicTags string and bound through a new PublicRedBqAdapter. Tapping a row opens
 * SelectionDetailActivity with the entry's id.
 */
package com.example.qwanapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.qwanapp.R;
import com.example.qwanapp.activity.selection.SelectionDetailActivity;
import com.example.qwanapp.core.GlideCircleTransform;
import com.example.qwanapp.pb.MyGridView;
import com.example.qwanapp.pb.VerifyUtil;
import com.example.qwanapp.protocol.SELECTION;
import com.example.qwanapp.view.RoundImageView;
import com.braneza.BeeFramework.view.WebImageView;

import java.util.ArrayList;

public class HomeLineAdapter extends BaseAdapter {

    private Context mContext;
    public ArrayList<SELECTION> lineList = new ArrayList<SELECTION>();
    private LayoutInflater mInflater;

    public HomeLineAdapter(Context c, ArrayList<SELECTION> list) {
        lineList = list;
        mContext = c;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return lineList.size();
    }

    @Override
    public Object getItem(int position) {
        return lineList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewTag viewTag;
        if (convertView == null) {
            viewTag = new ItemViewTag();
            convertView = mInflater.inflate(R.layout.home_line_item, parent, false);
            viewTag.home_linetj_head = (WebImageView) convertView.findViewById(R.id.home_linetj_head);
            viewTag.home_linetj_name = (TextView) convertView.findViewById(R.id.home_linetj_name);
            viewTag.home_linetj_bq = (MyGridView) convertView.findViewById(R.id.home_linetj_bq);
            viewTag.home_linetj_heads1 = (RoundImageView) convertView.findViewById(R.id.home_linetj_heads1);
            viewTag.home_linetj_heads2 = (RoundImageView) convertView.findViewById(R.id.home_linetj_heads2);
            viewTag.home_linetj_heads3 = (ImageView) convertView.findViewById(R.id.home_linetj_heads3);
            viewTag.home_linetj_number = (TextView) convertView.findViewById(R.id.home_linetj_number);
            convertView.setTag(viewTag);
        } else {
            viewTag = (ItemViewTag) convertView.getTag();
        }

        final SELECTION line = lineList.get(position);

        Glide.with(mContext)
                .load(line.indexCover)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.default_image)
                .into(viewTag.home_linetj_head);

        viewTag.home_linetj_name.setText(line.name);

        // Tags are rebound only when topicTags is non-empty. VerifyUtil.stringToList turns the
        // string into the list that setBqData wraps in a new adapter.
        if (!TextUtils.isEmpty(line.topicTags)) {
            setBqData(viewTag.home_linetj_bq,
                    VerifyUtil.stringToList(line.topicTags));

        }
        // The avatar slots follow the number of locals. One local shows only the first head, two
        // show the first two, and three or more also make the third view visible. An empty list
        // takes the middle branch, which changes no head view.
        if (line.localList.size() == 1) {
            viewTag.home_linetj_heads1.setVisibility(View.VISIBLE);
            viewTag.home_linetj_heads2.setVisibility(View.GONE);
            viewTag.home_linetj_heads3.setVisibility(View.GONE);

            // Each avatar is cropped by GlideCircleTransform, which is given 2 and the white color
            // resource as well as the context.
            Glide.with(mContext)
                    .load(line.localList.get(0).icon)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(new GlideCircleTransform(mContext, 2, mContext.getResources().getColor(R.color.white)))
                    .into(viewTag.home_linetj_heads1);

        } else if (line.localList.size() == 0) {

        } else {
            viewTag.home_linetj_heads1.setVisibility(View.VISIBLE);
            viewTag.home_linetj_heads2.setVisibility(View.VISIBLE);
            if (line.localList.size() == 2) {
                viewTag.home_linetj_heads3.setVisibility(View.GONE);
            } else {
                // For three or more locals the third view is only made visible; unlike the first
                // two, no image is loaded into it here.
                viewTag.home_linetj_heads3.setVisibility(View.VISIBLE);
            }

            // In this branch there are at least two locals, so localList indexes 0 and 1 both
            // exist and supply the first two icons.
            Glide.with(mContext)
                    .load(line.localList.get(0).icon)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(new GlideCircleTransform(mContext, 2, mContext.getResources().getColor(R.color.white)))
                    .into(viewTag.home_linetj_heads1);

            Glide.with(mContext)
                    .load(line.localList.get(1).icon)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(new GlideCircleTransform(mContext, 2, mContext.getResources().getColor(R.color.white)))
                    .into(viewTag.home_linetj_heads2);
        }

        // The count is the full size of localList, not the number of heads shown. For example, 5
        // locals show three head views and the number 5.
        viewTag.home_linetj_number.setText(line.localList.size() + "位当地人为您服务");

        // The listener is replaced on every bind and captures the final line, so a recycled row
        // opens the entry now at this position. mContext must be an Activity for the transition
        // cast.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(mContext, SelectionDetailActivity.class);
                mIntent.putExtra("id", line.id);
                mContext.startActivity(mIntent);
                ((Activity) mContext).overridePendingTransition(R.anim.change_in, R.anim.change_out);
            }
        });
        return convertView;
    }

    class ItemViewTag {
        private WebImageView home_linetj_head;
        private TextView home_linetj_name;
        private MyGridView home_linetj_bq;
        private RoundImageView home_linetj_heads1;
        private RoundImageView home_linetj_heads2;
        private ImageView home_linetj_heads3;
        private TextView home_linetj_number;
    }

    /**
     * A new PublicRedBqAdapter is built on each bind instead of updating an old one, so the grid
     * shows this row's tags.
     */
    private void setBqData(MyGridView gv, ArrayList<String> navi) {
        PublicRedBqAdapter sAdapter = new PublicRedBqAdapter(mContext, navi);
        gv.setAdapter(sAdapter);
    }
}
