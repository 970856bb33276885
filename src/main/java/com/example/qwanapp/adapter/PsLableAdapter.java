/*
 * Shows personal tag chips and lets the user pick up to nine of them. The picked tags are kept in
 * the static PersonalLabelActivity.tags list, which this adapter shares with that activity. Each
 * chip is red when its state is "1" and gray when it is "0". When status is "1" (edit mode), each
 * chip shows a delete icon that asks the activity's model to delete the tag. When isTop is set,
 * tapping a chip adds it through the model instead of toggling it. Every getView call rewrites the
 * "selected/9" counter in lable_number.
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
import com.example.qwanapp.activity.edit.PersonalLabelActivity;
import com.example.qwanapp.pb.VerifyUtil;
import com.example.qwanapp.protocol.USERTAGS;
import com.braneza.BeeFramework.view.ToastView;

import java.util.ArrayList;

//我的-个人信息-设置标签
public class PsLableAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * The caller's list is held by reference, so the state changes made here are visible to the
	 * caller.
	 */
	public ArrayList<USERTAGS> lableList = new ArrayList<USERTAGS>();
	Resources resource;
	/**
	 * The row whose delete icon was tapped last. It is set just before the delete request is sent.
	 */
	public int deletePosition;
	/**
	 * A value of "1" means edit mode: delete icons are shown and tapping a chip does not toggle
	 * it.
	 */
	public String status;
	TextView lable_number;
	/**
	 * When true, tapping a chip sends an add request instead of toggling selection.
	 */
	public boolean isTop;
	
	public PsLableAdapter(Context context,ArrayList<USERTAGS> lableList,String status,TextView lable_number,boolean isTop) {
		this.lableList = lableList;
		mContext = context;
		mInflater = LayoutInflater.from(context);
		resource = context.getResources();
		this.status = status;
		this.lable_number = lable_number;
		this.isTop = isTop;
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {		
		View view;
		// getView inflates a new view and a new holder on every call. The click listeners
		// therefore close over this row's own holder and position.
		final ViewHolder holder = new ViewHolder();
		view = mInflater.inflate(R.layout.biaoqian_ps, null);
		holder.biaoqian_pslable = (TextView) view.findViewById(R.id.biaoqian_pslable);
		holder.biaoqian_delete = (ImageView) view.findViewById(R.id.biaoqian_delete);
		holder.biaoqian_pslable_layout = (FrameLayout) view.findViewById(R.id.biaoqian_pslable_layout);
		holder.biaoqian_pslable.setText(lableList.get(position).userTagName);
		//如果标签状态为未选中状态
		if ("0".equals(lableList.get(position).state)) {
			holder.biaoqian_pslable.setTextColor(resource.getColor(R.color.color_gray_9));
			holder.biaoqian_pslable_layout.setBackgroundResource(R.drawable.gray_biaoqian_bg);
		}else if ("1".equals(lableList.get(position).state)) {//如果标签状态为选中状态
			holder.biaoqian_pslable.setTextColor(resource.getColor(R.color.color_red));
			holder.biaoqian_pslable_layout.setBackgroundResource(R.drawable.red_biaoqian_bg);
		}
		//如果title的状态为编辑状态
		if ("1".equals(status)) {
			holder.biaoqian_delete.setVisibility(View.VISIBLE);
		}else {
			holder.biaoqian_delete.setVisibility(View.GONE);
		}
		//标签删除按钮
		holder.biaoqian_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				deletePosition = position;
				// Sends the delete request for this chip's userTagId. The "1" argument is passed
				// to the model as given.
				PersonalLabelActivity.model.deleteTag("1",lableList.get(position).userTagId);//删除标签
			}
		});
		//标签的点击事件(选中或不选中)
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (isTop) {
					// The tag name is stored in the activity's static enter field before the add
					// request is sent with that same name.
					PersonalLabelActivity.enter = lableList.get(position).userTagName;
					PersonalLabelActivity.model.addTag("1",lableList.get(position).userTagName);
				}else {
					//编辑状态下不切换选中状态
					if ("1".equals(status)) {
						return;
					}
					//如果标签的状态为选中时
					if ("1".equals(lableList.get(position).state)) {
						// Every entry in the shared list whose userTagId matches this chip is
						// removed, not only the first.
						for (int i = 0; i < PersonalLabelActivity.tags.size(); i++) {
							if (PersonalLabelActivity.tags.get(i).userTagId.equals(lableList.get(position).userTagId)) {
								PersonalLabelActivity.tags.remove(i);
							}
						}
						lableList.get(position).setState("0");
						holder.biaoqian_pslable.setTextColor(resource.getColor(R.color.color_gray_9));
						holder.biaoqian_pslable_layout.setBackgroundResource(R.drawable.gray_biaoqian_bg);
						// Redrawing calls getView again, which also refreshes the counter in
						// lable_number.
						notifyDataSetChanged();
					}else {//标签的状态为未选中时
						// The limit check reads the size of VerifyUtil.getSingle(tags). For
						// example, a size of 8 lets the tag be added, making 9. A size of 9 shows
						// the "at most 9" toast and leaves everything unchanged.
						if (VerifyUtil.getSingle(PersonalLabelActivity.tags).size() < 9) {
							PersonalLabelActivity.tags.add(lableList.get(position));
							lableList.get(position).setState("1");
							holder.biaoqian_pslable.setTextColor(resource.getColor(R.color.color_red));
							holder.biaoqian_pslable_layout.setBackgroundResource(R.drawable.red_biaoqian_bg);
							notifyDataSetChanged();
						}else{
							ToastView toast = new ToastView(mContext, "最多可选9个标签");
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					}
				}
			}
		});
		// The counter uses the same VerifyUtil.getSingle(tags) size as the limit check, so the
		// number shown agrees with the nine-tag check.
		lable_number.setText("当前已选"+VerifyUtil.getSingle(PersonalLabelActivity.tags).size()+"/9");
		return view;
	}

	class ViewHolder {
		private TextView biaoqian_pslable;
		private ImageView biaoqian_delete;
		private FrameLayout biaoqian_pslable_layout;
	}
}
