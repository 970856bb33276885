/*
 * Renders one list row per SELECTIONGOSDETAIL with its content, publish time, price and unit, plus
 * edit, view-reason and delete buttons whose visibility follows the item's checkStatus. Edit opens
 * SelectionPublishActivity in edit mode with the row's lineId and serviceId. View-reason opens
 * CarNoPassActivity with the whole item. Delete first shows a custom confirmation dialog, and only
 * its confirm button calls the model's deleteSelection with the lineId. The context is cast to
 * Activity in every click handler, so it must be one.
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
import com.example.qwanapp.activity.selection.CarNoPassActivity;
import com.example.qwanapp.activity.selection.SelectionPublishActivity;
import com.example.qwanapp.model.PublishSelectionModel;
import com.example.qwanapp.protocol.SELECTIONGOSDETAIL;

import java.util.ArrayList;

public class SelectionGosAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Replaced by the constructor with the caller's list, so the caller's later edits show here
     * after notifyDataSetChanged.
     */
    public ArrayList<SELECTIONGOSDETAIL> serviceList = new ArrayList<SELECTIONGOSDETAIL>();
    private PublishSelectionModel model;
    /**
     * Holds only the most recently opened delete dialog; each delete click overwrites it, and both
     * dialog buttons dismiss whatever it holds when clicked.
     */
    AlertDialog scDialog;

    public SelectionGosAdapter(Context c, ArrayList<SELECTIONGOSDETAIL> s, PublishSelectionModel m) {
        serviceList = s;
        mContext = c;
        model = m;
        mInflater = LayoutInflater.from(c);
    }

    public int getCount() {
        return serviceList.size();
    }

    public Object getItem(int position) {
        return serviceList.get(position);
    }

    public long getItemId(int position) {
        // The row position doubles as the id, so ids change when rows are inserted or removed.
        return position;
    }

    /**
     * Inflates and caches child views in an ItemViewTag only for new rows; a recycled view reuses
     * its tag, so every field below must be reset on each bind.
     */
    public View getView(int position, View view, ViewGroup parent) {
        ItemViewTag viewTag;
        if (view == null) {
            viewTag = new ItemViewTag();
            view = mInflater.inflate(R.layout.selectiongos_item, null);
            viewTag.selectiongos_item_title = (TextView) view.findViewById(R.id.selectiongos_item_title);
            viewTag.selectiongos_item_money = (TextView) view.findViewById(R.id.selectiongos_item_money);
            viewTag.selectiongos_item_moneystyle = (TextView) view.findViewById(R.id.selectiongos_item_moneystyle);
            viewTag.selectiongos_item_time = (TextView) view.findViewById(R.id.selectiongos_item_time);
            viewTag.selectiongos_ckyy = (TextView) view.findViewById(R.id.selectiongos_ckyy);
            viewTag.selectiongos_bj = (TextView) view.findViewById(R.id.selectiongos_bj);
            viewTag.selectiongos_sc = (TextView) view.findViewById(R.id.selectiongos_sc);
            viewTag.selectiongos_item_img = (ImageView) view.findViewById(R.id.selectiongos_item_img);
            view.setTag(viewTag);
        } else {
            viewTag = (ItemViewTag) view.getTag();
        }
        // Final so the click listeners capture this row's item; the listeners are reassigned on
        // each bind, so a recycled view never acts on the row it showed before.
        final SELECTIONGOSDETAIL service = serviceList.get(position);
        viewTag.selectiongos_item_title.setText(service.serviceContent);
        viewTag.selectiongos_item_time.setText("发布时间：" + service.createTime);
        viewTag.selectiongos_item_money.setText("¥" + service.price);
        viewTag.selectiongos_item_moneystyle.setText(service.unit);

        viewTag.selectiongos_bj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到发布精选页面,编辑状态下的页面
                Intent intent = new Intent(mContext, SelectionPublishActivity.class);
                // The "edit" marker and both ids are all the publish screen receives from here.
                intent.putExtra("from", "edit");
                intent.putExtra("lineId", service.lineId);
                intent.putExtra("serviceId", service.serviceId);
                ((Activity) mContext).startActivity(intent);
                ((Activity) mContext).overridePendingTransition(R.anim.change_in,
                        R.anim.change_out);
            }
        });

        viewTag.selectiongos_ckyy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CarNoPassActivity.class);
                intent.putExtra("title", "趣玩精选");
                // Unlike the edit path, the whole row object goes into the intent rather than just
                // its ids.
                intent.putExtra("service", service);
                ((Activity) mContext).startActivity(intent);
                ((Activity) mContext).overridePendingTransition(R.anim.change_in,
                        R.anim.change_out);
            }
        });

        viewTag.selectiongos_sc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion is keyed by lineId; the message text is what the dialog body shows.
                orderCloseDialog(service.lineId, "信息删除后将无法找回，请确认是否删除?");
            }
        });

        // Status "1" and "2" both show a badge with different images, and only "2" shows the
        // view-reason button; "3" hides the badge. Any other value changes no visibility, so the
        // row keeps what the layout or a previous bind set.
        if ("1".equals(service.checkStatus)) {
            viewTag.selectiongos_item_img.setVisibility(View.VISIBLE);
            viewTag.selectiongos_item_img.setImageResource(R.drawable.ts_shenhezhong);
            viewTag.selectiongos_ckyy.setVisibility(View.GONE);
            viewTag.selectiongos_bj.setVisibility(View.VISIBLE);
            viewTag.selectiongos_sc.setVisibility(View.VISIBLE);
        } else if ("2".equals(service.checkStatus)) {
            viewTag.selectiongos_item_img.setVisibility(View.VISIBLE);
            viewTag.selectiongos_item_img.setImageResource(R.drawable.ts_weitongguo);
            viewTag.selectiongos_ckyy.setVisibility(View.VISIBLE);
            viewTag.selectiongos_bj.setVisibility(View.VISIBLE);
            viewTag.selectiongos_sc.setVisibility(View.VISIBLE);
        } else if ("3".equals(service.checkStatus)) {
            viewTag.selectiongos_ckyy.setVisibility(View.GONE);
            viewTag.selectiongos_bj.setVisibility(View.VISIBLE);
            viewTag.selectiongos_sc.setVisibility(View.VISIBLE);
            viewTag.selectiongos_item_img.setVisibility(View.GONE);
        }

        return view;
    }

    class ItemViewTag {
        private TextView selectiongos_item_title, selectiongos_item_money, selectiongos_item_moneystyle, selectiongos_item_time,
                selectiongos_ckyy, selectiongos_bj, selectiongos_sc;
        private ImageView selectiongos_item_img;
    }

    public void orderCloseDialog(final String lineId, String content) {
        // An empty AlertDialog is built and shown first; its window is then restyled and given a
        // custom layout, which replaces the default dialog content.
        scDialog = new AlertDialog.Builder(mContext).create();
        scDialog.show();
        Window window = scDialog.getWindow();
        // Clearing this flag lets the dialog window interact with the soft keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        lp.alpha = 1.0f; // 透明度
        lp.dimAmount = 0.8f;//调整灰暗度
        // Attributes are applied after show(), once the dialog window exists, so the full width
        // and 0.8 dim take effect.
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_layout, null);
        scDialog.getWindow().setContentView(view);

        TextView dialog_title = (TextView) view.findViewById(R.id.dialog_title);
        TextView dialog_message = (TextView) view.findViewById(R.id.dialog_message);
        // The left button confirms and the right one cancels; the ids do not match the labels set
        // below.
        TextView left = (TextView) view.findViewById(R.id.yes);
        TextView right = (TextView) view.findViewById(R.id.no);

        dialog_title.setText("提示");
        dialog_message.setText(content);
        left.setText("确认");
        right.setText("取消");
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the delete request, so the list's reaction to the
                // deletion is left to the model.
                scDialog.dismiss();
                model.deleteSelection(lineId);
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scDialog.dismiss();
            }
        });
        // Touches outside the dialog do not close it, so the user must choose a button or press
        // back.
        scDialog.setCanceledOnTouchOutside(false);
    }

}
