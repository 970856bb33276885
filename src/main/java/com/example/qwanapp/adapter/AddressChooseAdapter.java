/*
 * Shows a list of city or area entries and puts the addressGou image on the row whose areaId
 * equals the current id. A tap stores the chosen id and name in static fields of
 * MinePublishTeseActivity, chosen by level. It then writes the name into the caller's TextView and
 * redraws the list. After that it either dismisses the dialog or, when no dialog was given, asks
 * the AddressModel for the list that follows the tapped areaId. Level "4" copies the earlier "2"
 * and "3" picks into the service_* fields, so those fields are only filled if the lower levels
 * were picked first.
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
import com.example.qwanapp.activity.special.MinePublishTeseActivity;
import com.example.qwanapp.model.AddressModel;
import com.example.qwanapp.protocol.CITYLIST;

import java.util.ArrayList;

public class AddressChooseAdapter extends BaseAdapter{

	private LayoutInflater mInflater;
	private AlertDialog ssqDialog;
	private AddressModel addressModel;
	
	private String level;
	public ArrayList<CITYLIST> cList = new ArrayList<CITYLIST>();

	/**
	 * The currently selected areaId: getView compares each row against it, and a tap overwrites
	 * it, so after notifyDataSetChanged the mark moves to the tapped row.
	 */
	public String id;
	
	private TextView textView;

	private Context mContext;
	
	public AddressChooseAdapter(Context context, ArrayList<CITYLIST> cityList,AddressModel addressModel,String level,AlertDialog ssqDialog,TextView textView,String id){
		// The caller's list is kept by reference, not copied, so changes the caller makes to it
		// show after notifyDataSetChanged.
		cList = cityList;
		this.level = level;
		this.textView = textView;
		this.addressModel = addressModel;
		this.ssqDialog = ssqDialog;
		this.id = id;
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}
	
	public int getCount(){
		return cList.size();
	}
	
	public Object getItem(int position){
		return cList.get(position);
	}
	
	public long getItemId(int position){
		return position;
	}
	
	public View getView(final int position, View convertView, ViewGroup parent){
	
		AddressChooseAdapter.ItemViewTag viewTag;
		
		if(convertView == null){
			
			viewTag = new AddressChooseAdapter.ItemViewTag();
			convertView = mInflater.inflate(R.layout.address_item, null);
			
			viewTag.addressName = (TextView) convertView.findViewById(R.id.addressName);
			viewTag.addressGou = (ImageView) convertView.findViewById(R.id.addressGou);
			
			convertView.setTag(viewTag);
		}
		else{
			viewTag = (AddressChooseAdapter.ItemViewTag)convertView.getTag();
		}
		
		viewTag.addressName.setText(cList.get(position).name);
		// A null or empty id marks no row, because TextUtils.isEmpty is checked before the equals
		// call.
		if (!TextUtils.isEmpty(id)&&cList.get(position).areaId.equals(id)) {
			viewTag.addressGou.setVisibility(View.VISIBLE);
		}else {
			viewTag.addressGou.setVisibility(View.GONE);
		}
		
		
		// The listener is set again on every bind, so a recycled view captures the position it now
		// shows rather than the one it was built for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				id = cList.get(position).areaId;
				
				if ("2".equals(level)) {
					MinePublishTeseActivity.this_shi_id = id;
					MinePublishTeseActivity.thisCityDesc = cList.get(position).name;
				}else if ("3".equals(level)) {
					MinePublishTeseActivity.this_qu_id = id;
					MinePublishTeseActivity.thisAreaDesc = cList.get(position).name;
				}else if ("4".equals(level)) {
					// An empty this_shi_id leaves service_shi_id holding its previous value; the
					// same holds for the other three copies below.
					if (!TextUtils.isEmpty(MinePublishTeseActivity.this_shi_id)) {
						MinePublishTeseActivity.service_shi_id = MinePublishTeseActivity.this_shi_id;
					}
					if (!TextUtils.isEmpty(MinePublishTeseActivity.this_qu_id)) {
						MinePublishTeseActivity.service_qu_id = MinePublishTeseActivity.this_qu_id;
					}
					MinePublishTeseActivity.service_jd_id = id;

					if (!TextUtils.isEmpty(MinePublishTeseActivity.thisCityDesc)) {
						MinePublishTeseActivity.serviceCityDes = MinePublishTeseActivity.thisCityDesc;
					}
					if (!TextUtils.isEmpty(MinePublishTeseActivity.thisAreaDesc)) {
						MinePublishTeseActivity.serviceAreaDesc = MinePublishTeseActivity.thisAreaDesc;
					}
					MinePublishTeseActivity.serviceStreetDesc = cList.get(position).name;
				}
				// The level is recorded for every tap, including levels other than "2", "3" and
				// "4".
				MinePublishTeseActivity.level = level;
				
				textView.setText(cList.get(position).name);
				// Redraws the rows so the addressGou mark follows the id just set.
				notifyDataSetChanged();
				// With a dialog the selection ends here; without one, the model is asked for the
				// list under the tapped areaId, passing the level unchanged.
				if (ssqDialog != null) {
					ssqDialog.dismiss();
				}else {
					addressModel.getAreaList(level,cList.get(position).areaId);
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
