/*
 * Renders one card per LOCALSELECTION with a cover image, name, price, unit, guest count, topic
 * tags and star rating; tapping a card opens SelectionInDetailActivity with its serviceId. The
 * cover frame is sized from the app's stored screen width, the cover and tags come from
 * comma-style strings split by VerifyUtil.stringToList, and every row gets a fresh tag adapter.
 * Views are recycled through a ViewHolder, so each bind resets every field it uses.
 */
package com.example.qwanapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.qwanapp.R;
import com.example.qwanapp.activity.MyApplication;
import com.example.qwanapp.activity.selection.SelectionInDetailActivity;
import com.example.qwanapp.pb.DynamicLoading;
import com.example.qwanapp.pb.MyGridView;
import com.example.qwanapp.pb.PublicCon;
import com.example.qwanapp.pb.VerifyUtil;
import com.example.qwanapp.protocol.LOCALSELECTION;
import com.braneza.BeeFramework.view.WebImageView;

import java.util.ArrayList;

public class SelectionLocalAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    public Handler parentHandler;
    /**
     * The caller's list itself, not a copy; changes need notifyDataSetChanged to appear.
     */
    public ArrayList<LOCALSELECTION> list;

    public SelectionLocalAdapter(Context context, ArrayList<LOCALSELECTION> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            // The layout is shared with other lists; the address and divider it contains are
            // hidden on every bind below.
            view = inflater.inflate(R.layout.tese_local_item, null);
            holder.tsitem_pic_layout = (FrameLayout) view.findViewById(R.id.tsitem_pic_layout);
            holder.tsitem_pic = (WebImageView) view.findViewById(R.id.tsitem_pic);
            holder.tsitem_address = (TextView) view.findViewById(R.id.tsitem_address);
            holder.tsitem_name = (TextView) view.findViewById(R.id.tsitem_name);
            holder.tsitem_money = (TextView) view.findViewById(R.id.tsitem_money);
            holder.tsitem_number = (TextView) view.findViewById(R.id.tsitem_number);
            holder.tsitem_chargeLogo = (TextView) view.findViewById(R.id.tsitem_chargeLogo);
            holder.tsitem_star = (LinearLayout) view.findViewById(R.id.tsitem_star);
            holder.tsitem_biaoqian = (MyGridView) view.findViewById(R.id.tsitem_biaoqian);
            holder.tsitem_line = view.findViewById(R.id.tsitem_line);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final LOCALSELECTION localselection = list.get(position);

        // Height keeps a 750:382 ratio of the full screen width; integer maths, so 1080 wide gives
        // 1080 * 382 / 750 = 550 pixels.
        LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(MyApplication.screenWidth, MyApplication.screenWidth * 382 / 750);
        holder.tsitem_pic_layout.setLayoutParams(lps);

        // Loads only the first cover from the split covers string, cached on disk in all forms,
        // with the default image shown until it arrives.
        Glide.with(context).load(VerifyUtil.stringToList(localselection.covers).get(0)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image_c).into(holder.tsitem_pic);
        holder.tsitem_address.setVisibility(View.GONE);
        holder.tsitem_line.setVisibility(View.GONE);
        holder.tsitem_name.setText(localselection.name);
        holder.tsitem_money.setText("¥" + localselection.price);
        holder.tsitem_chargeLogo.setText(localselection.unit);

        // If recievePerson is empty, the text is cleared so a recycled row shows no count.
        if(!TextUtils.isEmpty(localselection.recievePerson) ){
            String mm = "可接待" + localselection.recievePerson + "人" ;
            // The range runs from index 3, just after the three leading characters, to the first
            // 人; for a count of 12, mm has 人 at index 5, so 3 to 5 brackets "12".
            holder.tsitem_number.setText(PublicCon.getTextStyleRrd(mm, 3 ,mm.indexOf("人")));
        } else {
            holder.tsitem_number.setText("");
        }

        // A new tag adapter is built on every bind, so a recycled grid never shows the old row's
        // tags.
        setBqData(holder.tsitem_biaoqian,VerifyUtil.stringToList(localselection.topicTags));

        if(!TextUtils.isEmpty(localselection.evaluationLevel)){
            // evaluationLevel must be an integer string or parseInt throws; when it is empty the
            // stars are hidden.
            holder.tsitem_star.setVisibility(View.VISIBLE);
            DynamicLoading.setStarData(Integer.parseInt(localselection.evaluationLevel),holder.tsitem_star,context);
        } else {
            // INVISIBLE rather than GONE keeps the star area's space, so rows with and without
            // ratings line up.
            holder.tsitem_star.setVisibility(View.INVISIBLE);
        }


        // Reassigned on each bind so the click opens the detail of the row currently shown.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //点击跳转到详情页面
                Intent intent = new Intent(context, SelectionInDetailActivity.class);
                intent.putExtra("serviceId", localselection.serviceId);
                // Started from the adapter's context; the transition call then needs that context
                // to be an Activity.
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.change_in,
                        R.anim.change_out);
            }
        });


        return view;
    }

    /**
     * Binds one tag grid to a new PublicRedBqAdapter over the given strings.
     */
    private void setBqData(MyGridView gv, ArrayList<String> navi){
        PublicRedBqAdapter sAdapter = new PublicRedBqAdapter(context,navi);
        gv.setAdapter(sAdapter);
    }


    class ViewHolder {
        private FrameLayout tsitem_pic_layout;
        private WebImageView tsitem_pic;

        private TextView
                tsitem_address, tsitem_name, tsitem_money, tsitem_number, tsitem_chargeLogo;
        private LinearLayout  tsitem_star;
        private MyGridView tsitem_biaoqian;
        private View tsitem_line;
    }

}
