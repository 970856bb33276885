/*
 * Binds LOCALDETAIL records to list rows with avatar, VIP badge, age and sex, distance, up to
 * three photos or a tag grid, description, and favourite, message and book buttons. The
 * constructor reads the stored location once, so lng and lat keep the values they had when the
 * adapter was built. getView recycles rows through ItemViewTag, fills the views for the current
 * record and attaches listeners that capture that record. The favourite, message and book actions
 * first check login with VerifyUtil and otherwise call toLogin. Favourite changes go through the
 * OnclickModel and also flip the record's isCollected flag in place, so a later rebind shows the
 * new state.
 */
package com.example.qwanapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.qwanapp.R;
import com.example.qwanapp.activity.local.IndigeneDetailActivity;
import com.example.qwanapp.activity.login.LoginActivity;
import com.example.qwanapp.activity.message.ChatActivity;
import com.example.qwanapp.core.GlideCircleTransform;
import com.example.qwanapp.model.OnclickModel;
import com.example.qwanapp.pb.MyGridView;
import com.example.qwanapp.pb.ShareDialog;
import com.example.qwanapp.pb.VerifyUtil;
import com.example.qwanapp.protocol.LOCALDETAIL;
import com.example.qwanapp.view.CustomRoundAngleWebImageView;
import com.example.qwanapp.view.RoundImageView;
import com.braneza.BeeFramework.view.ToastView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class IndigeneAdapter extends BaseAdapter {
    /**
     * Replaced by the constructor's list without copying, so the caller's later changes are seen
     * on rebind.
     */
    public ArrayList<LOCALDETAIL> localList = new ArrayList<LOCALDETAIL>();
    /**
     * Receives favourite toggles. Both calls pass "0" first and an empty string last, with "1" to
     * add and "0" to remove in the second argument.
     */
    private OnclickModel onclickModel;

    private Context mContext;
    private LayoutInflater mInflater;
    private Resources resource;
    /**
     * Read at click time for userType and userId, so these reflect the current login rather than
     * the state at construction.
     */
    private SharedPreferences tokenPreferences;
    private SharedPreferences cityPreferences;
    /**
     * Read once in the constructor. If either is empty, every row's distance is hidden.
     */
    private String lng;
    private String lat;
    /**
     * A single dialog shared by all rows, used for both the real-name prompt and the service
     * picker.
     */
    private ShareDialog dialog;
    /**
     * "###0.00" always prints two decimals and at least one integer digit, so 1.5 becomes "1.50"
     * and 0.234 becomes "0.23".
     */
    DecimalFormat decimalFormat;

    public IndigeneAdapter(Context context, ArrayList<LOCALDETAIL> app_list, OnclickModel onclickModel) {
        this.localList = app_list;
        this.onclickModel = onclickModel;
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        resource = mContext.getResources();
        // Mode 0 is Context.MODE_PRIVATE.
        tokenPreferences = mContext.getSharedPreferences("oauth_token", 0);
        cityPreferences = mContext.getSharedPreferences("quwanCity", 0);//地址数据
        lng = cityPreferences.getString("longitude", "");
        lat = cityPreferences.getString("latitude", "");
        dialog = new ShareDialog(mContext);
        decimalFormat = new DecimalFormat("###0.00");//格式化double小数点后两位
    }

    @Override
    public int getCount() {
        return localList.size();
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
        // A fresh row inflates and caches its views; a recycled row reuses the holder from its
        // tag.
        if (convertView == null) {
            viewTag = new ItemViewTag();
            convertView = mInflater.inflate(R.layout.indigene_item, parent, false);
            viewTag.head = (RoundImageView) convertView.findViewById(R.id.indigene_head);//头像
            viewTag.username = (TextView) convertView.findViewById(R.id.indigene_username);//用户昵称
            viewTag.indigene_vip = (ImageView) convertView.findViewById(R.id.indigene_vip);//VIP图标
            viewTag.age = (TextView) convertView.findViewById(R.id.indigene_age);//年龄
            viewTag.distance = (TextView) convertView.findViewById(R.id.indigene_distance);//距离
            viewTag.img1 = (CustomRoundAngleWebImageView) convertView.findViewById(R.id.indigene_img1);//图片
            viewTag.img2 = (CustomRoundAngleWebImageView) convertView.findViewById(R.id.indigene_img2);//图片
            viewTag.img3 = (CustomRoundAngleWebImageView) convertView.findViewById(R.id.indigene_img3);//图片
            viewTag.context = (TextView) convertView.findViewById(R.id.indigene_context);//描述
            viewTag.tag = (MyGridView) convertView.findViewById(R.id.indigene_tag);//标签
            viewTag.collect = (LinearLayout) convertView.findViewById(R.id.indigene_collect);//收藏
            viewTag.collect_text = (TextView) convertView.findViewById(R.id.indigene_collect_text);//收藏字
            viewTag.send = (LinearLayout) convertView.findViewById(R.id.indigene_send);//私信
            viewTag.order = (LinearLayout) convertView.findViewById(R.id.indigene_order);//预定

            convertView.setTag(viewTag);
        } else {
            viewTag = (ItemViewTag) convertView.getTag();
        }
        // Final so the click listeners below capture this row's record.
        final LOCALDETAIL localdetail = localList.get(position);//当前位置的model
        //设置头像
        Glide.with(mContext)
                .load(localdetail.icon)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(new GlideCircleTransform(mContext))
                .placeholder(R.drawable.default_head2)
                .into(viewTag.head);
        viewTag.username.setText(localdetail.nickName);
        //VIP
        String grade = localdetail.grade;
        // grade must not be null, since equals is called on it. Values "1" to "8" show the
        // matching badge, and anything else hides it so a recycled row does not keep an old badge.
        if (grade.equals("1")) {
            viewTag.indigene_vip.setVisibility(View.VISIBLE);
            viewTag.indigene_vip.setImageResource(R.drawable.v1);
        } else if (grade.equals("2")) {
            viewTag.indigene_vip.setVisibility(View.VISIBLE);
            viewTag.indigene_vip.setImageResource(R.drawable.v2);
        } else if (grade.equals("3")) {
            viewTag.indigene_vip.setVisibility(View.VISIBLE);
            viewTag.indigene_vip.setImageResource(R.drawable.v3);
        } else if (grade.equals("4")) {
            viewTag.indigene_vip.setVisibility(View.VISIBLE);
            viewTag.indigene_vip.setImageResource(R.drawable.v4);
        } else if (grade.equals("5")) {
            viewTag.indigene_vip.setVisibility(View.VISIBLE);
            viewTag.indigene_vip.setImageResource(R.drawable.v5);
        } else if (grade.equals("6")) {
            viewTag.indigene_vip.setVisibility(View.VISIBLE);
            viewTag.indigene_vip.setImageResource(R.drawable.v6);
        } else if (grade.equals("7")) {
            viewTag.indigene_vip.setVisibility(View.VISIBLE);
            viewTag.indigene_vip.setImageResource(R.drawable.v7);
        } else if (grade.equals("8")) {
            viewTag.indigene_vip.setVisibility(View.VISIBLE);
            viewTag.indigene_vip.setImageResource(R.drawable.v8);
        } else {
            viewTag.indigene_vip.setVisibility(View.GONE);
        }
        //年龄
        viewTag.age.setText(localdetail.age + "岁");
        // sex must not be null. Values other than "M" or "F" leave the age background as the
        // recycled row had it.
        if (localdetail.sex.equals("M")) {
            viewTag.age.setBackgroundDrawable(resource.getDrawable(R.drawable.boyandage));
        } else if (localdetail.sex.equals("F")) {
            viewTag.age.setBackgroundDrawable(resource.getDrawable(R.drawable.girlandage));
        }
        //设置距离
        if (!TextUtils.isEmpty(lng) && !TextUtils.isEmpty(lat) && !TextUtils.isEmpty(localdetail.distance)) {
            viewTag.distance.setVisibility(View.VISIBLE);
            // Commas are stripped before parsing, so "12,345" parses as 12345; the text must be
            // numeric after that or parseDouble throws. The value is divided by 1000 and shown in
            // km.
            String newDistance = localdetail.distance.replace(",", "");
            // Worked cases: 8 shows "0.01km", 1000000 shows ">999km", and 2500 becomes 2500/1000 =
            // 2.5, formatted as "2.50km".
            if (Double.parseDouble(newDistance) <= 10) {
                viewTag.distance.setText("0.01km");
            }
            else if (Double.parseDouble(newDistance) >= 999000) {
                viewTag.distance.setText(">999km");
            } else {
                viewTag.distance.setText( decimalFormat.format(Double.parseDouble(newDistance) / 1000) + "km");
            }
        } else {
            viewTag.distance.setVisibility(View.GONE);
        }
        //图片
        if (localdetail.photoList.size() == 0) {
            viewTag.img1.setVisibility(View.GONE);
            viewTag.img2.setVisibility(View.GONE);
            viewTag.img3.setVisibility(View.GONE);
            viewTag.tag.setVisibility(View.VISIBLE);
            // userTags fill the grid only in this branch; when photos exist, the grid is hidden
            // and left unfilled.
            setBqData(viewTag.tag, localdetail.userTags);
        } else {
            viewTag.tag.setVisibility(View.GONE);
            if (localdetail.photoList.size() == 1) {
                Glide.with(mContext)
                        .load(localdetail.photoList.get(0))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.default_image)
                        .into(viewTag.img1);
                viewTag.img1.setVisibility(View.VISIBLE);
                // Unused slots are INVISIBLE rather than GONE, so they still take up their space
                // in the layout.
                viewTag.img2.setVisibility(View.INVISIBLE);
                viewTag.img3.setVisibility(View.INVISIBLE);
            } else if (localdetail.photoList.size() == 2) {
                Glide.with(mContext)
                        .load(localdetail.photoList.get(0))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.default_image)
                        .into(viewTag.img1);
                Glide.with(mContext)
                        .load(localdetail.photoList.get(1))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.default_image)
                        .into(viewTag.img2);
                viewTag.img1.setVisibility(View.VISIBLE);
                viewTag.img2.setVisibility(View.VISIBLE);
                viewTag.img3.setVisibility(View.INVISIBLE);
            } else {
                Glide.with(mContext)
                        .load(localdetail.photoList.get(0))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.default_image)
                        .into(viewTag.img1);
                Glide.with(mContext)
                        .load(localdetail.photoList.get(1))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.default_image)
                        .into(viewTag.img2);
                Glide.with(mContext)
                        .load(localdetail.photoList.get(2))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.default_image)
                        .into(viewTag.img3);
                viewTag.img1.setVisibility(View.VISIBLE);
                viewTag.img2.setVisibility(View.VISIBLE);
                viewTag.img3.setVisibility(View.VISIBLE);
            }
        }
        //描述
        viewTag.context.setText(localdetail.description);

        //收藏
        if (localdetail.isCollected.equals("1")) {
            viewTag.collect_text.setText("已收藏");
            Drawable drawableLeft = resource.getDrawable(R.drawable.collect_red);
            // setCompoundDrawables draws nothing without bounds, so each drawable is first sized
            // to its minimum width and height.
            drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
            viewTag.collect_text.setCompoundDrawables(drawableLeft, null, null, null);
        } else {
            viewTag.collect_text.setText("收藏");
            Drawable drawableLeft = resource.getDrawable(R.drawable.collect_white);
            drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
            viewTag.collect_text.setCompoundDrawables(drawableLeft, null, null, null);
        }
        // Final copy of the holder so the anonymous listener can update this row's label and icon.
        final ItemViewTag tag = viewTag;

        //收藏点击
        viewTag.collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (VerifyUtil.getLoginState(mContext)) {
                    // The click toggles: "0" adds and "1" removes, while any other value does
                    // nothing. The label and icon change right after the focus call.
                    if ("0".equals(localdetail.isCollected)) {
                        onclickModel.focus("0", "1", localdetail.userId, "");
                        tag.collect_text.setText("已收藏");
                        Drawable drawableLeft = resource.getDrawable(R.drawable.collect_red);
                        drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
                        tag.collect_text.setCompoundDrawables(drawableLeft, null, null, null);
                        // Updating the record keeps the new state when this row is recycled and
                        // rebound, since the binding above reads the same field.
                        localdetail.setIsCollected("1");
                    } else if ("1".equals(localdetail.isCollected)) {
                        onclickModel.focus("0", "0", localdetail.userId, "");
                        tag.collect_text.setText("收藏");
                        Drawable drawableLeft = resource.getDrawable(R.drawable.collect_white);
                        drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
                        tag.collect_text.setCompoundDrawables(drawableLeft, null, null, null);
                        localdetail.setIsCollected("0");
                    }
                } else {
                    toLogin();
                }
            }
        });
        //私信点击
        viewTag.send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (VerifyUtil.getLoginState(mContext)) {
                    // ChatActivity receives the other user's id, avatar URL and nickname as
                    // extras.
                    Intent it = new Intent(mContext, ChatActivity.class);
                    it.putExtra("userId", localdetail.userId);
                    it.putExtra("headimgurl", localdetail.icon);
                    it.putExtra("nickname", localdetail.nickName);
                    mContext.startActivity(it);
                    ((Activity) mContext).overridePendingTransition(R.anim.change_in, R.anim.change_out);
                } else {
                    toLogin();
                }
            }
        });
        //预定点击
        viewTag.order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read on each click, so the current userType is used.
                String userType = tokenPreferences.getString("userType", "");
                if (VerifyUtil.getLoginState(mContext)) {
                    // userType "U" gets the real-name prompt instead of booking.
                    if ("U".equals(userType)) {
                        dialog.realnameDialog("提示", "开启该功能需完成实名认证，是否前往完成实名认证。", "取消", "确定");
                    } else {
                        //判断当地人userId和本地userId是否相同
                        String userId = tokenPreferences.getString("userId", "");
                        // Booking oneself is refused with a centred toast.
                        if (userId.equals(localdetail.userId)) {
                            ToastView toast = new ToastView(mContext, "预定失败，无法预定自己");
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        } else {
                            // serviceList must not be null. An empty list shows a toast; otherwise
                            // the service dialog opens with this person's services, id, name, icon
                            // and service city, and true, null, null, 0.0, null, null for the
                            // remaining arguments.
                            if (localdetail.serviceList.size() > 0) {
                                dialog.fuwuDialog(localdetail.serviceList, true, null, null, 0.0, null, null,
                                        localdetail.userId, localdetail.nickName, localdetail.icon, localdetail.serviceCity, localdetail.serviceCityDesc);
                            } else {
                                ToastView toast = new ToastView(mContext, "该当地人暂无服务项目");
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        }
                    }
                } else {
                    toLogin();
                }

            }
        });
        //整条item 点击
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(mContext, IndigeneDetailActivity.class);
                it.putExtra("localId", localdetail.userId);
                mContext.startActivity(it);
                ((Activity) mContext).overridePendingTransition(R.anim.change_in, R.anim.change_out);
            }
        });
        return convertView;
    }

    /**
     * Builds a new PublicRedBqAdapter on each call, replacing any adapter the recycled row's grid
     * had.
     */
    private void setBqData(MyGridView gv, ArrayList<String> biaoqianArray) {
        PublicRedBqAdapter sAdapter = new PublicRedBqAdapter(mContext, biaoqianArray);
        gv.setAdapter(sAdapter);
    }

    /**
     * Shows a centred login toast, then opens LoginActivity with a bottom slide transition. The
     * Context must be an Activity for the cast to succeed.
     */
    private void toLogin() {
        ToastView toast = new ToastView(mContext, "请先登录");
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        // 跳转登录
        Intent intent = new Intent(mContext, LoginActivity.class);
        mContext.startActivity(intent);
        ((Activity) mContext).overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
    }

    /**
     * Holds one row's child views so they are looked up once per inflated row.
     */
    class ItemViewTag {
        private RoundImageView head;//头像
        private TextView username;//用户昵称
        private ImageView indigene_vip;
        private TextView age;//年龄
        private TextView distance;//距离
        private CustomRoundAngleWebImageView img1;//图片
        private CustomRoundAngleWebImageView img2;//图片
        private CustomRoundAngleWebImageView img3;//图片
        private TextView context;//描述
        private MyGridView tag;//标签
        private LinearLayout collect;//收藏
        private TextView collect_text;//收藏字
        private LinearLayout send;//私信
        private LinearLayout order;//预定
    }
}
