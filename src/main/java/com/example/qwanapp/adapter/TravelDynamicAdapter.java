/*
 * Binds DYNAMIC posts to rows showing release time, content followed by its tags in red, area
 * name, a photo grid and like and comment counts. The like label toggles the like through
 * OnclickModel.clickAdmire when the user is logged in, then updates the row and the item in place.
 * If the user is not logged in, toLogin runs instead. Tapping a row opens FindDetailActivity for
 * that post. Both paths cast the context to Activity, so the adapter must be built with an
 * Activity.
 */
package com.example.qwanapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.activity.find.FindDetailActivity;
import com.example.qwanapp.activity.login.LoginActivity;
import com.example.qwanapp.model.OnclickModel;
import com.example.qwanapp.pb.MyGridView;
import com.example.qwanapp.pb.VerifyUtil;
import com.example.qwanapp.protocol.DYNAMIC;
import com.braneza.BeeFramework.view.ToastView;

import java.util.ArrayList;

public class TravelDynamicAdapter extends BaseAdapter {
    public Handler parentHandler;
    private Context context;
    private LayoutInflater inflater;
    private OnclickModel onclickModel;
    public ArrayList<DYNAMIC> list = new ArrayList<DYNAMIC>();
    public String localId;
    /**
     * Supplies the like drawables, which are chosen per row from isAdmire.
     */
    Resources resource;

    public TravelDynamicAdapter(Context context, ArrayList<DYNAMIC> list, String lid) {
        this.context = context;
        this.list = list;
        this.localId = lid;
        inflater = LayoutInflater.from(context);
        resource = context.getResources();
        // One OnclickModel per adapter sends all like and unlike requests from its rows.
        onclickModel = new OnclickModel(context);
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    public int getItemViewType(int position) {
        return 1;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewTag viewTag;
        if (convertView == null) {
            viewTag = new ItemViewTag();
            //动态加载类型的填充视图
            convertView = inflater.inflate(R.layout.activity_aboutme_item, null);

            viewTag.dynamic_time = (TextView) convertView.findViewById(R.id.aboutme_dynamic_time);
            viewTag.dynamic_content = (TextView) convertView.findViewById(R.id.aboutme_dynamic_content);
            viewTag.dynamic_layout_pic = (LinearLayout) convertView.findViewById(R.id.aboutme_dynamic_layout_pic);
            viewTag.dynamic_gv_pic = (MyGridView) convertView.findViewById(R.id.aboutme_dynamic_gv_pic);
            viewTag.dynamic_address = (TextView) convertView.findViewById(R.id.aboutme_dynamic_address);
            viewTag.dynamic_pv = (TextView) convertView.findViewById(R.id.aboutme_dynamic_pv);
            viewTag.dynamic_comment = (TextView) convertView.findViewById(R.id.aboutme_dynamic_comment);

            convertView.setTag(viewTag);
        } else {
            viewTag = (ItemViewTag) convertView.getTag();
        }
        final DYNAMIC traveldynamic = list.get(position);
        //分享时间
        viewTag.dynamic_time.setText(traveldynamic.releaseTime);

        //内容
        viewTag.dynamic_content.setText(traveldynamic.content);

        viewTag.dynamic_time.setText(traveldynamic.releaseTime);
        //标签
        String bqstr = "";
        // Each entry from VerifyUtil.stringToList gets a "#" prefix and the entries are joined
        // with no separator, e.g. entries a and b give "#a#b"; with no tags bqstr stays empty.
        if (!TextUtils.isEmpty(traveldynamic.tags)) {
            ArrayList<String> tgs = VerifyUtil.stringToList(traveldynamic.tags);
            for (int i = 0; i < tgs.size(); i++) {
                bqstr += "#" + tgs.get(i);
            }
        }
        String content = traveldynamic.content + bqstr;
        SpannableString spannableString = new SpannableString(content);
        // The span runs from the end of the content to the end of the string, so only the appended
        // tags are red; with no tags start equals end and nothing is colored.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff3333")), traveldynamic.content.length(), content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Replaces the plain content text set earlier with the colored version.
        viewTag.dynamic_content.setText(spannableString);

        viewTag.dynamic_address.setText(traveldynamic.areaName);
        // The photo count sets the grid columns: one photo gives 1 column, two or four give 2
        // (four shows as 2x2), and any other count gives 3, e.g. five photos give 3 columns.
        if (!TextUtils.isEmpty(traveldynamic.photos)) {
            if (VerifyUtil.stringToList(traveldynamic.photos).size() == 1) {
                viewTag.dynamic_gv_pic.setNumColumns(1);
            } else if (VerifyUtil.stringToList(traveldynamic.photos).size() == 2 ||
                    VerifyUtil.stringToList(traveldynamic.photos).size() == 4) {
                viewTag.dynamic_gv_pic.setNumColumns(2);
            } else {
                viewTag.dynamic_gv_pic.setNumColumns(3);
            }
            viewTag.dynamic_layout_pic.setVisibility(View.VISIBLE);
            // A new ImageAdapter is built on each bind from the parsed photo list.
            ImageAdapter imageAdapter = new ImageAdapter(context, VerifyUtil.stringToList(traveldynamic.photos));
            viewTag.dynamic_gv_pic.setAdapter(imageAdapter);
        } else {
            // Hiding the whole photo layout stops a recycled row from showing the previous post's
            // photos.
            viewTag.dynamic_layout_pic.setVisibility(View.GONE);
        }
        //点赞
        Drawable likeIcon = resource.getDrawable("1".equals(traveldynamic.isAdmire) ? R.drawable.find_redlick : R.drawable.find_graylick);
        // setCompoundDrawables draws the drawable using its current bounds, so bounds are set
        // first or the icon would not appear.
        likeIcon.setBounds(0, 0, likeIcon.getMinimumWidth(), likeIcon.getMinimumHeight());
        viewTag.dynamic_pv.setCompoundDrawables(likeIcon, null, null, null);
        viewTag.dynamic_pv.setText("点赞(" + traveldynamic.pickCount + ")");
        //评论
        viewTag.dynamic_comment.setText("评论(" + traveldynamic.commentCount + ")");

        // A final copy of the holder lets the click listener update this row's like label.
        final ItemViewTag tag = viewTag;
        viewTag.dynamic_pv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (VerifyUtil.getLoginState(context)) {
                    // isAdmire "0" sends a like, "1" sends an unlike; the shown count is pickCount
                    // plus or minus 1, and isAdmire and pickCount in the item follow, so the next
                    // click undoes it.
                    if ("0".equals(traveldynamic.isAdmire)) {
                        // The row's icon, count and item fields change right after this call,
                        // without waiting on any result from it here.
                        onclickModel.clickAdmire("1", traveldynamic.id);
                        Drawable drawable = resource.getDrawable(R.drawable.find_redlick);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        tag.dynamic_pv.setCompoundDrawables(drawable, null, null, null);
                        // pickCount must parse as an int, e.g. "7" shows 点赞(8) and is stored back
                        // as "8".
                        tag.dynamic_pv.setText("点赞(" + (Integer.parseInt(traveldynamic.pickCount) + 1) + ")");
                        traveldynamic.setIsAdmire("1");
                        traveldynamic.pickCount = String.valueOf(Integer.parseInt(traveldynamic.pickCount) + 1);

                    } else if ("1".equals(traveldynamic.isAdmire)) {
                        // An isAdmire value other than "0" or "1" matches neither branch, so the
                        // click does nothing.
                        onclickModel.clickAdmire("0", traveldynamic.id);
                        Drawable drawable = resource.getDrawable(R.drawable.find_graylick);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        tag.dynamic_pv.setCompoundDrawables(drawable, null, null, null);
                        tag.dynamic_pv.setText("点赞(" + (Integer.parseInt(traveldynamic.pickCount) - 1) + ")");
                        traveldynamic.setIsAdmire("0");
                        traveldynamic.pickCount = String.valueOf(Integer.parseInt(traveldynamic.pickCount) - 1);

                    }
                } else {
                    toLogin();
                }

            }
        });

        //点击item
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // FindDetailActivity receives the post id, author id and author type under these
                // extra keys.
                Intent intent = new Intent(context, FindDetailActivity.class);
                intent.putExtra("travelDynamicId", traveldynamic.id);
                intent.putExtra("targetUserId", traveldynamic.userId);
                intent.putExtra("targetUserType", traveldynamic.userType);
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.change_in, R.anim.change_out);

            }
        });
        return convertView;
    }

    /**
     * Shows a centered "please log in" toast, then opens LoginActivity with a bottom slide
     * transition; the context must be an Activity for the cast.
     */
    private void toLogin() {
        ToastView toast = new ToastView(context, "请先登录");
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);

    }

    /**
     * Holder kept in each row's tag so that recycled rows skip findViewById.
     */
    class ItemViewTag {
        private TextView dynamic_time, dynamic_content, dynamic_address, dynamic_pv, dynamic_comment;
        private LinearLayout dynamic_layout_pic;
        private MyGridView dynamic_gv_pic;
    }
}
