/*
 * Renders service tags as chips, in one of two modes chosen by isTop. Top chips add a tag through
 * ServiceItemActivity's static model on click. Other chips toggle their item in the static
 * ServiceItemActivity.serviceContentList, which is capped at five distinct entries, and switch
 * state between "0" and "1". When status is "1", every chip shows a delete icon that calls
 * deleteTag, and toggling is disabled. Every bind rewrites the caller's counter TextView with the
 * current selected count out of five.
 */
package com.example.qwanapp.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.activity.local.ServiceItemActivity;
import com.example.qwanapp.pb.VerifyUtil;
import com.example.qwanapp.protocol.SYSTEMSERVICE;
import com.braneza.BeeFramework.view.ToastView;

import java.util.ArrayList;

public class ServiceItemAdapter extends BaseAdapter {
    /**
     * Set to the clicked row just before deleteTag is called, so the row index can be read after
     * the call.
     */
    public int deletePosition;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * A view owned by the calling screen; this adapter overwrites its text on every getView.
     */
    TextView lable_number;
    //接收上一个页面传来的值，控制删除图标的显隐，"1"表示显示删除图标
    public String status;
    public boolean isTop;//用来区分服务项目是否是顶部的，顶部的和下边的点击处理方式不一样
    public ArrayList<SYSTEMSERVICE> lableList = new ArrayList<SYSTEMSERVICE>();
    Resources resource;

    public ServiceItemAdapter(Context c, ArrayList<SYSTEMSERVICE> s, String st, TextView number, boolean t) {
        lableList = s;
        mContext = c;
        mInflater = LayoutInflater.from(c);
        resource = c.getResources();
        status = st;
        lable_number = number;
        isTop = t;
    }

    public int getCount() {
        return lableList.size();
    }

    public Object getItem(int position) {
        return lableList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Ignores the recycled view and inflates a new chip each time, so the holder is local and the
     * listeners bind to this fresh view only.
     */
    public View getView(final int position, View view, final ViewGroup parent) {
        final ViewHolder holder = new ViewHolder();
        view = mInflater.inflate(R.layout.biaoqian_ps, null);
        holder.biaoqian_pslable = (TextView) view.findViewById(R.id.biaoqian_pslable);
        holder.biaoqian_delete = (ImageView) view.findViewById(R.id.biaoqian_delete);
        holder.biaoqian_pslable_layout = (FrameLayout) view.findViewById(R.id.biaoqian_pslable_layout);
        holder.biaoqian_pslable.setText(lableList.get(position).contentName);
        // State "0" draws a gray chip and "1" a red one; any other state leaves the layout's
        // default look.
        if ("0".equals(lableList.get(position).getState())) {
            holder.biaoqian_pslable.setTextColor(resource.getColor(R.color.color_gray_9));
            holder.biaoqian_pslable_layout.setBackgroundResource(R.drawable.gray_biaoqian_bg);
        } else if ("1".equals(lableList.get(position).getState())) {
            holder.biaoqian_pslable.setTextColor(resource.getColor(R.color.color_red));
            holder.biaoqian_pslable_layout.setBackgroundResource(R.drawable.red_biaoqian_bg);
        }

        if ("1".equals(status)) {
            holder.biaoqian_delete.setVisibility(View.VISIBLE);
        } else {
            holder.biaoqian_delete.setVisibility(View.GONE);
        }

        // The delete listener is attached even when the icon is hidden; it can only be clicked
        // when status is "1".
        holder.biaoqian_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deletePosition = position;
                ServiceItemActivity.model.deleteTag("3", lableList.get(position).contentId);
            }
        });


        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isTop) {
                    // The name is stored on the activity before addTag is called, so it is already
                    // in place when the model runs.
                    ServiceItemActivity.enter = lableList.get(position).contentName;
                    //顶部项点击时添加标签
                    ServiceItemActivity.model.addTag("3", lableList.get(position).contentName);
                } else {
                    // In delete mode, clicks on non-top chips are ignored.
                    if (!"1".equals(status)) {
                        //点击添加和删除
                        if ("1".equals(lableList.get(position).getState())) {

                            // Removes the entries in the shared selection whose contentId matches
                            // this chip.
                            for (int i = 0; i < ServiceItemActivity.serviceContentList.size(); i++) {
                                if (ServiceItemActivity.serviceContentList.get(i).contentId.equals(lableList.get(position).contentId)) {
                                    ServiceItemActivity.serviceContentList.remove(i);
                                }
                            }
                            // The state is stored on the item so the redraw below, and any later
                            // bind, shows it as unselected.
                            lableList.get(position).setState("0");
                            holder.biaoqian_pslable.setTextColor(resource.getColor(R.color.color_gray_9));
                            holder.biaoqian_pslable_layout.setBackgroundResource(R.drawable.gray_biaoqian_bg);

                            notifyDataSetChanged();
                        } else {
                            // The cap counts distinct entries via getSingle: with five already
                            // chosen, a sixth click shows the toast and changes nothing.
                            if (VerifyUtil.getSingle(ServiceItemActivity.serviceContentList).size() < 5) {
                                ServiceItemActivity.serviceContentList.add(lableList.get(position));

                                lableList.get(position).setState("1");
                                holder.biaoqian_pslable.setTextColor(resource.getColor(R.color.color_red));
                                holder.biaoqian_pslable_layout.setBackgroundResource(R.drawable.gray_biaoqian_bg);

                                notifyDataSetChanged();
                            } else {
                                ToastView toast = new ToastView(mContext, "最多可选5项服务");
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        }
                    }

                }
            }
        });

        // Runs on every bind, including the redraw after each toggle, so the counter follows the
        // shared list.
        lable_number.setText("当前已选" +  VerifyUtil.getSingle(ServiceItemActivity.serviceContentList).size() + "/5");

        return view;
    }

    class ViewHolder {
        private TextView biaoqian_pslable;
        private ImageView biaoqian_delete;
        private FrameLayout biaoqian_pslable_layout;
    }

}
