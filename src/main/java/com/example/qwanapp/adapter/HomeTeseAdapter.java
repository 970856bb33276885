/*
 * Supplies list rows for a set of TESEDETAIL records, showing at most the first four. Each row's
 * child views are kept in an ItemViewTag attached to the row view, so recycled rows skip the
 * lookups. getView sizes the image frame from the screen width, loads the cover with Glide and
 * fills the text fields. Tapping a row opens TeseDetailActivity with the record's serviceId and
 * userId, which means the Context passed in must be an Activity, or the transition cast throws
 * ClassCastException.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.qwanapp.R;
import com.example.qwanapp.activity.MyApplication;
import com.example.qwanapp.activity.special.TeseDetailActivity;
import com.example.qwanapp.pb.ConversionUtil;
import com.example.qwanapp.protocol.TESEDETAIL;
import com.example.qwanapp.view.CustomRoundAngleImageView;

import java.util.ArrayList;

public class HomeTeseAdapter extends BaseAdapter {
    /**
     * The constructor replaces this empty list with the caller's own list without copying it, so
     * changes the caller makes are seen on the next bind.
     */
    public ArrayList<TESEDETAIL> specialList = new ArrayList<TESEDETAIL>();

    private Context mContext;
    private LayoutInflater mInflater;


    public HomeTeseAdapter(Context context,ArrayList<TESEDETAIL> app_list) {
        this.specialList = app_list;
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Caps the count at four. A list of 7 reports 4, so getView is only asked for positions 0 to
     * 3, while a list of 3 reports 3.
     */
    @Override
    public int getCount() {
        // 最多显示4条
        if (specialList.size()<=4){
            return  specialList.size();
        }
        else {
            return 4;
        }
    }

    @Override
    public Object getItem(int position) {
        // Not capped like getCount; any index the list holds is returned.
        return specialList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ItemViewTag viewTag;
        // Only a fresh row inflates the layout and looks up its views; a recycled convertView
        // brings back its ItemViewTag through getTag.
        if (convertView == null) {
            viewTag = new ItemViewTag();
            convertView = mInflater.inflate(R.layout.home_tese_item, parent, false);
            viewTag.home_tesetj_layout = (FrameLayout) convertView.findViewById(R.id.home_tesetj_layout);
            viewTag.home_tesetj_head = (CustomRoundAngleImageView) convertView.findViewById(R.id.home_tesetj_head);
            viewTag.home_tesetj_name = (TextView) convertView.findViewById(R.id.home_tesetj_name);
            viewTag.home_tesetj_number = (TextView) convertView.findViewById(R.id.home_tesetj_number);
            viewTag.home_tesetj_address = (TextView) convertView.findViewById(R.id.home_tesetj_address);
            viewTag.home_tesetj_money = (TextView) convertView.findViewById(R.id.home_tesetj_money);
            viewTag.home_tesetj_unit = (TextView) convertView.findViewById(R.id.home_tesetj_unit);
            convertView.setTag(viewTag);
        } else {
            viewTag = (ItemViewTag) convertView.getTag();
        }
        final TESEDETAIL tesedetail = specialList.get(position);//当前位置的model

        // Example: on a 1080 px screen where 30 dp converts to 90 px, width is (1080 - 90) / 2 =
        // 495 px. The height is then 495*113/171 = 327 px in integer math, keeping a 171:113
        // shape.
        int width= (MyApplication.screenWidth-ConversionUtil.dp2px(mContext,30))/2;//单项宽度
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, width*113/171);//根据屏幕宽度设置自定义控件的高度
        viewTag.home_tesetj_layout.setLayoutParams(lp);

        // The placeholder replaces whatever cover a recycled row still shows until this record's
        // image is loaded.
        Glide.with(mContext)
                .load(tesedetail.indexCover)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.default_image)
                .into(viewTag.home_tesetj_head);//图片
        viewTag.home_tesetj_name.setText(tesedetail.serviceContent);//服务名
        viewTag.home_tesetj_number.setText(tesedetail.recievePerson);//接待人数
        viewTag.home_tesetj_address.setText(tesedetail.serviceAreaDesc);//服务地区
        // The price is joined to the currency sign as a string, so a null price shows as "¥null".
        viewTag.home_tesetj_money.setText("¥"+tesedetail.price);//价格
        viewTag.home_tesetj_unit.setText(tesedetail.unit);//单位

        // A new listener is set on every bind so the click uses the record at this position, not
        // the one the recycled row showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(mContext, TeseDetailActivity.class);
                it.putExtra("serviceId", tesedetail.serviceId);
                it.putExtra("localUserId",tesedetail.userId);
                mContext.startActivity(it);
                ((Activity) mContext).overridePendingTransition(R.anim.change_in, R.anim.change_out);
            }
        });
        return convertView;
    }

    /**
     * Holds one row's child views so they are looked up once per inflated row.
     */
    class ItemViewTag {
        private FrameLayout home_tesetj_layout;//框体
        private CustomRoundAngleImageView home_tesetj_head;//图片
        private TextView home_tesetj_name;//服务名称
        private TextView home_tesetj_number;//服务人数
        private TextView home_tesetj_address;//地区
        private TextView home_tesetj_money;//价格
        private TextView home_tesetj_unit;//单位
    }
}
