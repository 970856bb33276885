/*
 * Backs a home-tab list of HOMEMEILI entries and shows at most three of them. Each row has an
 * avatar, a nickname, a service city and a description. Tapping a row opens IndigeneDetailActivity
 * for that entry's localId. Rows are recycled through ItemViewTag.
 */
package com.example.qwanapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.qwanapp.R;
import com.example.qwanapp.activity.local.IndigeneDetailActivity;
import com.example.qwanapp.protocol.HOMEMEILI;
import com.braneza.BeeFramework.view.WebImageView;

import java.util.ArrayList;

/*
 * tab首页的Adapter
 */
public class HomeDdrAdapter extends BaseAdapter {

    private Context mContext;
    public ArrayList<HOMEMEILI> localList = new ArrayList<HOMEMEILI>();
    private LayoutInflater mInflater;

    public HomeDdrAdapter(Context c, ArrayList<HOMEMEILI> list) {
        localList = list;
        mContext = c;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // The row count is capped at three: 5 items give 3 rows and 2 items give 2. Items after
        // the third are never shown, although getItem still accepts any index in the list.
        return localList.size() <= 3 ? localList.size() : 3;
    }

    @Override
    public Object getItem(int position) {
        return localList.get(position);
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
            // Inflating against parent with attachToRoot false applies the parent's layout params
            // without adding the view; the list adds the row itself.
            convertView = mInflater.inflate(R.layout.home_ddr_item, parent, false);
            viewTag.home_ddrtj_layout = (FrameLayout) convertView.findViewById(R.id.home_ddrtj_layout);
            viewTag.home_ddrtj_head = (WebImageView) convertView.findViewById(R.id.home_ddrtj_head);
            viewTag.home_ddrtj_name = (TextView) convertView.findViewById(R.id.home_ddrtj_name);
            viewTag.home_ddrtj_address = (TextView) convertView.findViewById(R.id.home_ddrtj_address);
            viewTag.home_ddrtj_signa = (TextView) convertView.findViewById(R.id.home_ddrtj_signa);

            convertView.setTag(viewTag);
        } else {
            viewTag = (ItemViewTag) convertView.getTag();
        }

        final HOMEMEILI localdetail = localList.get(position);

        // The avatar loads asynchronously, and the placeholder covers the view until the icon
        // arrives.
        Glide.with(mContext)
                .load(localdetail.icon)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.default_image)
                .into(viewTag.home_ddrtj_head);

        viewTag.home_ddrtj_name.setText(localdetail.nickname);
        viewTag.home_ddrtj_address.setText(localdetail.serviceCityDesc);
        viewTag.home_ddrtj_signa.setText(localdetail.localDescription);
        // A new listener is set on every bind, so a recycled row opens the entry now at this
        // position. localdetail is final so the listener can capture it.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(mContext,
                        IndigeneDetailActivity.class);
                mIntent.putExtra("localId", localdetail.localId);
                // mContext is cast to Activity for the transition, so this adapter must be built
                // with an Activity context.
                mContext.startActivity(mIntent);
                ((Activity) mContext).overridePendingTransition(R.anim.change_in,
                        R.anim.change_out);
            }
        });
        return convertView;
    }

    class ItemViewTag {
        private FrameLayout home_ddrtj_layout;
        private WebImageView home_ddrtj_head;
        private TextView home_ddrtj_name;
        private TextView home_ddrtj_address;
        private TextView home_ddrtj_signa;

    }
}
