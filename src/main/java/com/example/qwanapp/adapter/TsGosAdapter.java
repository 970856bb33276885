/*
 * Lists the user's TESEDETAIL service entries with content, creation time, "¥" price and unit,
 * plus action buttons whose visibility depends on checkStatus and isHide. The edit button opens
 * MinePublishTeseActivity with from=edit and the entry. The reason button opens
 * ServiceNewInformationActivity with the entry. The show button calls model.deleteAndHide with
 * "show" straight away, while the delete and hide buttons first open orderCloseDialog. That dialog
 * calls the same model method with "delete" or "hide" only when the user confirms. All actions run
 * through the PublishTeseModel passed to the constructor.
 */
package com.example.qwanapp.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.activity.special.MinePublishTeseActivity;
import com.example.qwanapp.activity.special.ServiceNewInformationActivity;
import com.example.qwanapp.model.PublishTeseModel;
import com.example.qwanapp.protocol.TESEDETAIL;

import java.util.ArrayList;

/**
 * 专属服务室-订阅项目
 */

public class TsGosAdapter extends BaseAdapter {
    public ArrayList<TESEDETAIL> tesedetails = new ArrayList<>();
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Holds the most recent confirm dialog; its buttons dismiss it through this field.
     */
    AlertDialog ycDialog;
    AlertDialog scDialog;
    /**
     * Receives every show, hide and delete request made from this list.
     */
    private PublishTeseModel model;

    public TsGosAdapter(Context context, ArrayList<TESEDETAIL> tesedetails, PublishTeseModel model) {
        this.tesedetails = tesedetails;
        mContext = context;
        this.model = model;
        mInflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return tesedetails.size();
    }

    public Object getItem(int position) {
        return tesedetails.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses convertView and its holder; every listener below is set again per bind so that it
     * acts on this position's service.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewTag viewTag;
        if (convertView == null) {
            viewTag = new ItemViewTag();
            convertView = mInflater.inflate(R.layout.tsgos_item, null);
            viewTag.tsgos_item_title = (TextView) convertView.findViewById(R.id.tsgos_item_title);
            viewTag.tsgos_item_money = (TextView) convertView.findViewById(R.id.tsgos_item_money);
            viewTag.tsgos_item_moneystyle = (TextView) convertView.findViewById(R.id.tsgos_item_moneystyle);
            viewTag.tsgos_item_time = (TextView) convertView.findViewById(R.id.tsgos_item_time);
            viewTag.tsgos_ckyy = (TextView) convertView.findViewById(R.id.tsgos_ckyy);
            viewTag.tsgos_bj = (TextView) convertView.findViewById(R.id.tsgos_bj);
            viewTag.tsgos_xs = (TextView) convertView.findViewById(R.id.tsgos_xs);
            viewTag.tsgos_yc = (TextView) convertView.findViewById(R.id.tsgos_yc);
            viewTag.tsgos_sc = (TextView) convertView.findViewById(R.id.tsgos_sc);
            viewTag.tsgos_item_img = (ImageView) convertView.findViewById(R.id.tsgos_item_img);
            convertView.setTag(viewTag);
        } else {
            viewTag = (ItemViewTag) convertView.getTag();
        }
        final TESEDETAIL service = tesedetails.get(position);
        viewTag.tsgos_item_title.setText(service.serviceContent);
        viewTag.tsgos_item_time.setText("发布时间："+service.createTime);
        viewTag.tsgos_item_money.setText("¥"+service.price);
        viewTag.tsgos_item_moneystyle.setText(service.unit);

        viewTag.tsgos_bj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MinePublishTeseActivity.class);
                intent.putExtra("from", "edit");
                // Passing the entry as an extra requires TESEDETAIL to be Serializable or
                // Parcelable, so the receiving activity gets its own instance.
                intent.putExtra("tesedetail", service);
                ((Activity) mContext).startActivity(intent);
            }
        });

        viewTag.tsgos_ckyy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ServiceNewInformationActivity.class);
                intent.putExtra("tesedetail", service);
                ((Activity) mContext).startActivity(intent);
            }
        });

        viewTag.tsgos_sc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The service id fills the dialog's orderId parameter; "delete" is the sign
                // forwarded to the model after confirmation.
                orderCloseDialog(service.serviceId,"信息删除后将无法找回，请确认是否删除?","delete");
            }
        });

        viewTag.tsgos_yc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderCloseDialog(service.serviceId,"信息隐藏后将不对外展示，请确认是否隐藏?","hide");
            }
        });

        viewTag.tsgos_xs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Showing again needs no confirmation, unlike hide and delete.
                model.deleteAndHide(service.serviceId, "show");
            }
        });
        /*
        1待审核，2未通过，3已通过
        1已隐藏
         */
        if ("1".equals(service.checkStatus)) {
            // checkStatus "1" (pending) shows the in-review badge with only edit and delete. "2"
            // (rejected) adds the view-reason button. "3" (approved) with isHide "1" shows the
            // hidden badge and the show button; otherwise it shows the hide button and no badge.
            viewTag.tsgos_item_img.setVisibility(View.VISIBLE);
            viewTag.tsgos_item_img.setImageResource(R.drawable.ts_shenhezhong);
            viewTag.tsgos_ckyy.setVisibility(View.GONE);
            viewTag.tsgos_xs.setVisibility(View.GONE);
            viewTag.tsgos_yc.setVisibility(View.GONE);
            viewTag.tsgos_bj.setVisibility(View.VISIBLE);
            viewTag.tsgos_sc.setVisibility(View.VISIBLE);
        } else if ("2".equals(service.checkStatus)) {
            viewTag.tsgos_item_img.setVisibility(View.VISIBLE);
            viewTag.tsgos_item_img.setImageResource(R.drawable.ts_weitongguo);
            viewTag.tsgos_ckyy.setVisibility(View.VISIBLE);
            viewTag.tsgos_xs.setVisibility(View.GONE);
            viewTag.tsgos_yc.setVisibility(View.GONE);
            viewTag.tsgos_bj.setVisibility(View.VISIBLE);
            viewTag.tsgos_sc.setVisibility(View.VISIBLE);
        } else if ("3".equals(service.checkStatus)) {
            if ("1".equals(service.isHide)) {
                viewTag.tsgos_item_img.setVisibility(View.VISIBLE);
                viewTag.tsgos_item_img.setImageResource(R.drawable.ts_yincangzhong);
                viewTag.tsgos_ckyy.setVisibility(View.GONE);
                viewTag.tsgos_xs.setVisibility(View.VISIBLE);
                viewTag.tsgos_yc.setVisibility(View.GONE);
                viewTag.tsgos_bj.setVisibility(View.VISIBLE);
                viewTag.tsgos_sc.setVisibility(View.VISIBLE);
            } else {
                viewTag.tsgos_ckyy.setVisibility(View.GONE);
                viewTag.tsgos_xs.setVisibility(View.GONE);
                viewTag.tsgos_yc.setVisibility(View.VISIBLE);
                viewTag.tsgos_bj.setVisibility(View.VISIBLE);
                viewTag.tsgos_sc.setVisibility(View.VISIBLE);
                viewTag.tsgos_item_img.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Builds a confirm dialog whose confirm button dismisses it and calls
     * model.deleteAndHide(orderId, sign). show runs before the window is changed because the
     * AlertDialog sets up its own content while it is first shown; setContentView afterwards
     * replaces that content with dialog_layout.
     */
    public void orderCloseDialog(final String orderId, String content, final String sign){
        ycDialog = new AlertDialog.Builder(mContext).create();
        ycDialog.show();
        Window window = ycDialog.getWindow();
        // AlertDialog sets FLAG_ALT_FOCUSABLE_IM when it has no input views; clearing it lets the
        // soft keyboard work with the replaced content.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;   //设置宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.alpha = 1.0f;    //设置本身透明度
        lp.dimAmount = 0.8f;      //设置黑暗度
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_layout, null);
        window.setContentView(view);
        TextView dialog_title = (TextView) view.findViewById(R.id.dialog_title);
        TextView dialog_message = (TextView)view.findViewById(R.id.dialog_message);
        // The yes view is the confirm button and the no view cancels, so the confirm action sits
        // on the left.
        TextView left = (TextView) view.findViewById(R.id.yes);
        TextView right = (TextView) view.findViewById(R.id.no);
        dialog_title.setText("提示");
        dialog_message.setText(content);

        left.setText("确认");
        right.setText("取消");
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ycDialog.dismiss();
                // orderId and sign are captured from this call, so each dialog acts only on the
                // entry that opened it.
                model.deleteAndHide(orderId, sign);
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ycDialog.dismiss();
            }
        });
        // Only touches outside are ignored; the back key can still cancel the dialog without
        // calling the model.
        ycDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Holder with the row's text views, action buttons and status badge.
     */
    class ItemViewTag {
        private TextView tsgos_item_title, tsgos_item_money, tsgos_item_moneystyle, tsgos_item_time, tsgos_ckyy, tsgos_bj, tsgos_xs, tsgos_yc, tsgos_sc;
        private ImageView tsgos_item_img;
    }
}
