/*
 * Shows a grid of square images from IMGLIST entries; tapping one opens VPActivity with the tapped
 * position and the full URL list. The constructor copies each entry's url into urlList once, so
 * urlList matches mUrlList only as it was at construction. getView must get a GridView as its
 * parent, since it casts the parent to read the column count used to size each cell.
 */
package com.example.qwanapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.qwanapp.R;
import com.example.qwanapp.activity.MyApplication;
import com.example.qwanapp.activity.other.VPActivity;
import com.example.qwanapp.protocol.IMGLIST;
import com.braneza.BeeFramework.view.WebImageView;

import java.util.ArrayList;

public class IndigeneGywAdapter extends BaseAdapter {
    public ArrayList<IMGLIST> mUrlList = new ArrayList<IMGLIST>();
    public ArrayList<String> urlList = new ArrayList<String>();

    private Context mContext;
    private LayoutInflater mInflater;


    public IndigeneGywAdapter(Context context, ArrayList<IMGLIST> murlList) {
        this.mUrlList = murlList;
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        // Builds a flat string list in the same order as the entries, so it can go into the Intent
        // as a string array list extra.
        for (int i = 0; i < murlList.size(); i++) {
            urlList.add(murlList.get(i).url);
        }
    }

    @Override
    public int getCount() {
        return mUrlList.size();
    }

    @Override
    public Object getItem(int position) {
        return mUrlList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so the layout root's XML size does not apply; the size is
            // set in code below.
            convertView = mInflater.inflate(R.layout.activity_indigenedetail_gyw, null);
            holder.mImg = (WebImageView) convertView.findViewById(R.id.indigenedetail_gyw_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        GridView mgv = (GridView) parent;
        int numColumns = mgv.getNumColumns();
        // Each cell is screenWidth / numColumns square in integer math, so 1080 / 3 = 360 px, and
        // a width of 1081 also gives 360.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(MyApplication.screenWidth / numColumns, MyApplication.screenWidth / numColumns);
        holder.mImg.setLayoutParams(lp);//inflate不能设置图片长宽，代码设置

        Glide.with(mContext)
                .load(mUrlList.get(position).url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.default_image)
                .into(holder.mImg);//图片

        // Reset on every bind so the captured position matches this cell, not the one a recycled
        // view showed before.
        holder.mImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(mContext, VPActivity.class);
                it.putExtra("position", position);
                it.putStringArrayListExtra("mUrlList", urlList);
                mContext.startActivity(it);
                ((Activity) mContext).overridePendingTransition(R.anim.change_in, R.anim.change_out);
            }
        });


        return convertView;
    }

    class ViewHolder {
        private WebImageView mImg;//图片
    }
}
