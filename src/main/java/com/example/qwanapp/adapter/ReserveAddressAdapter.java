/*
 * Lists the areas for one level of an address picker and marks the current one with a check icon.
 * The public id field holds the selected areaId. A tap stores the new id, copies the area name
 * into the given text view, and redraws the list so the check icon moves. At level "3" the choice
 * is also written to ReserveAddressActivity's static booking fields. With a dialog present the tap
 * closes it; without one it asks AddressModel for the areas under the tapped area.
 */
package com.example.qwanapp.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.activity.reserve.ReserveAddressActivity;
import com.example.qwanapp.model.AddressModel;
import com.example.qwanapp.protocol.CITYLIST;

import java.util.ArrayList;

//预约提交-列表
public class ReserveAddressAdapter extends BaseAdapter {

	public ArrayList<CITYLIST> cList = new ArrayList<CITYLIST>();
	
	private Context mContext;
	private LayoutInflater mInflater;
	private AddressModel addressModel;
	private String level;
	private AlertDialog ssqDialog;
	private TextView textView;
	/**
	 * The selected areaId. It starts from the constructor argument and is replaced on each tap. A
	 * row shows the check icon only when its areaId equals this value.
	 */
	public String id;

	public ReserveAddressAdapter(Context context,ArrayList<CITYLIST> cList,AddressModel addressModel,String level,AlertDialog ssqDialog,TextView textView,String id) {
		this.cList = cList;
		this.level = level;
		this.textView = textView;
		this.addressModel = addressModel;
		this.ssqDialog = ssqDialog;
		this.id = id;
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return cList.size();
	}

	@Override
	public Object getItem(int position) {
		return cList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ItemViewTag viewTag;
		if (convertView == null) {
			viewTag = new ItemViewTag();
			convertView = mInflater.inflate(R.layout.address_item, null);			
			viewTag.addressName = (TextView)convertView.findViewById(R.id.addressName);
			viewTag.addressGou = (ImageView)convertView.findViewById(R.id.addressGou);
			convertView.setTag(viewTag);
		}else {
			viewTag = (ItemViewTag) convertView.getTag();
		}
		viewTag.addressName.setText(cList.get(position).name);
		// An empty or null id shows no check icon at all.
		if (!TextUtils.isEmpty(id) && cList.get(position).areaId.equals(id)) {
			viewTag.addressGou.setVisibility(View.VISIBLE);
		}else {
			viewTag.addressGou.setVisibility(View.GONE);
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The id is set before notifyDataSetChanged, so the redraw moves the check icon to
				// the tapped row.
				id = cList.get(position).areaId;
				//如果为乡镇值，存放setBookingAreaId值
				if ("3".equals(level)) {
					ReserveAddressActivity.setBookingAreaId = id;
					ReserveAddressActivity.bookingAreaName = cList.get(position).name;
				}
				textView.setText(cList.get(position).name);
				notifyDataSetChanged();
				//有弹框时关闭弹框，否则加载下一级地区
				if (ssqDialog != null) {
					ssqDialog.dismiss();
				}else {
					// Without a dialog, the same level and the tapped id are passed on to load the
					// next set of areas.
					addressModel.getAreaList(level, id);
				}
			}
		});
		return convertView;
	}

	class ItemViewTag {
		private TextView addressName;
		private ImageView addressGou;
	}
}
