/*
 * Binds a list of DYNAMICTAG entries to rows that show "#" plus the tag name and the tag's usage
 * text. Tapping a row tries to add that tag to the static TopicTagActivity.chooseTags list, which
 * is the state shared with the chooser screen. The tap is refused with a centered toast if five
 * tags are already chosen or if the list already contains the tag. After a successful add, the
 * TagChooseAdapter passed to the constructor is told to redraw.
 */
package com.example.qwanapp.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.activity.find.TopicTagActivity;
import com.example.qwanapp.protocol.DYNAMICTAG;
import com.braneza.BeeFramework.view.ToastView;

import java.util.ArrayList;

/**
 * 发现室-话题选择的适配器
 */

public class TopicTagAdapter extends BaseAdapter {
    public ArrayList<DYNAMICTAG> tagAllList = new ArrayList<>();
    private LayoutInflater mInflater;
    /**
     * Told to redraw after each tag this adapter adds to TopicTagActivity.chooseTags.
     */
    private TagChooseAdapter tagChooseAdapter;
    private Context mContext;

    public TopicTagAdapter(Context context, ArrayList<DYNAMICTAG> tagAllList, TagChooseAdapter tagList) {
        this.tagAllList = tagAllList;
        this.tagChooseAdapter = tagList;
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return tagAllList.size();
    }

    public Object getItem(int position) {
        return tagAllList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses convertView and its ItemViewTag holder when given one, so layout inflation and
     * findViewById run only for new rows.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewTag viewTag;
        if (convertView == null) {
            viewTag = new ItemViewTag();
            convertView = mInflater.inflate(R.layout.topictag_item, null);
            viewTag.mName = (TextView) convertView.findViewById(R.id.topictag_name);
            viewTag.heat = (TextView) convertView.findViewById(R.id.topictag_heat);

            convertView.setTag(viewTag);
        } else {
            viewTag = (ItemViewTag) convertView.getTag();
        }

        final DYNAMICTAG dynamictag = tagAllList.get(position);
        viewTag.mName.setText("#"+dynamictag.tagName);
        viewTag.heat.setText(dynamictag.usage);

        // The listener is set again on every bind, so a recycled row always acts on the tag at its
        // current position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //最多5个话题，不重复
                if(TopicTagActivity.chooseTags.size()>=5){
                    ToastView toast = new ToastView(mContext, "最多可选5个话题");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }else {
                    // The limit is checked before duplicates, so with five tags chosen even a
                    // duplicate tap shows the limit toast; contains compares entries with
                    // DYNAMICTAG's equals.
                    if (TopicTagActivity.chooseTags.contains(dynamictag)) {
                        ToastView toast = new ToastView(mContext, "该话题标签已存在，请换一个");
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }else{
                        // Adds to the static list shared with the activity, then notifies the
                        // chooser adapter so the new tag appears there.
                        TopicTagActivity.chooseTags.add(dynamictag);
                        tagChooseAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        return convertView;
    }


    class ItemViewTag {
        private TextView mName,heat;
    }
}
