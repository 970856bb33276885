/*
 * Lists the user's car entries, showing carModel, carLevel and createTime. Which action buttons
 * and which status badge appear depends on checkStatus. The edit button opens
 * CarInformationAActivity with "from" set to "edit" and the item as an extra. The reason button
 * opens CarNoPassActivity with a title and the item. The delete button opens a confirmation
 * dialog, which calls model.deleteCar with the item's id only when confirmed. The clicks cast the
 * context to Activity, so the adapter must be built with an Activity.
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
import com.example.qwanapp.activity.selection.CarInformationAActivity;
import com.example.qwanapp.activity.selection.CarNoPassActivity;
import com.example.qwanapp.model.PublishSelectionModel;
import com.example.qwanapp.protocol.CARDETAIL;

import java.util.ArrayList;

public class CarGosAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;

	public ArrayList<CARDETAIL> cardetails = new ArrayList<CARDETAIL>();
	/**
	 * Holds the most recently opened confirmation dialog; each orderCloseDialog call replaces it,
	 * and the dialog's buttons dismiss whatever it holds at click time.
	 */
	AlertDialog scDialog;
	
	private PublishSelectionModel model;



	public CarGosAdapter(Context context, ArrayList<CARDETAIL> carDetails,PublishSelectionModel model) {
		// The caller's list is kept by reference, so edits the caller makes to it show after
		// notifyDataSetChanged.
		cardetails = carDetails;
		mContext = context;
		this.model=model;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return cardetails.size();
	}

	@Override
	public Object getItem(int pos) {
		return cardetails.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CarGosAdapter.ItemViewTag viewTag;
		if (convertView == null) {
			viewTag = new CarGosAdapter.ItemViewTag();
			convertView = mInflater.inflate(R.layout.cargos_item, null);

			viewTag.cargos_item_type = (TextView) convertView
					.findViewById(R.id.cargos_item_type);
			viewTag.cargos_item_information = (TextView) convertView
					.findViewById(R.id.cargos_item_information);
			viewTag.cargos_item_time = (TextView) convertView
					.findViewById(R.id.cargos_item_time);
			
			viewTag.cargos_ckyy = (TextView) convertView
					.findViewById(R.id.cargos_ckyy);
			viewTag.cargos_bj = (TextView) convertView
					.findViewById(R.id.cargos_bj);
			viewTag.cargos_sc = (TextView) convertView
					.findViewById(R.id.cargos_sc);
			
			viewTag.cargos_item_img = (ImageView) convertView
					.findViewById(R.id.cargos_item_img);
			convertView.setTag(viewTag);
		} else {
			viewTag = (CarGosAdapter.ItemViewTag) convertView.getTag();
		}
		// Final so the three click listeners below capture this row's item; all three are set
		// again on each bind so recycled views follow the current row.
		final CARDETAIL service = cardetails.get(position);
		viewTag.cargos_item_type.setText(service.carModel);
		viewTag.cargos_item_time.setText("发布时间："+service.createTime);

		viewTag.cargos_item_information.setText(service.carLevel);
		
		viewTag.cargos_bj.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// putExtra with a custom object needs CARDETAIL to be Serializable or Parcelable.
				// The cast to Activity throws ClassCastException if mContext is any other kind of
				// Context.
				Intent it = new Intent(mContext,
						CarInformationAActivity.class);
				it.putExtra("from", "edit");
				it.putExtra("service", service);
				((Activity) mContext).startActivity(it);
				((Activity) mContext).overridePendingTransition(
						R.anim.change_in, R.anim.change_out);
			}
		});
		
		viewTag.cargos_ckyy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext,
						CarNoPassActivity.class);
				it.putExtra("title", "车辆信息");
				it.putExtra("service", service);
				((Activity) mContext).startActivity(it);
				((Activity) mContext).overridePendingTransition(
						R.anim.change_in, R.anim.change_out);
			}
		});
		
		viewTag.cargos_sc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the entry's id reaches the dialog; the deletion itself happens only when
				// the confirm button is tapped.
				orderCloseDialog(service.id,"信息删除后将无法找回，请确认是否删除?");
			}
		});
		
		//1待审核 2未通过 3已通过
		if ("1".equals(service.checkStatus)) {
			// Status "1" shows the ts_shenhezhong badge with edit and delete buttons and hides the
			// reason button. Each branch sets all four views so a recycled row keeps none of its
			// old state. A status other than "1", "2" or "3" changes no visibility, so the row
			// keeps what its view last showed.
			viewTag.cargos_item_img.setVisibility(View.VISIBLE);
			viewTag.cargos_item_img.setImageResource(R.drawable.ts_shenhezhong);
			viewTag.cargos_ckyy.setVisibility(View.GONE);
			viewTag.cargos_bj.setVisibility(View.VISIBLE);
			viewTag.cargos_sc.setVisibility(View.VISIBLE);
		}else if ("2".equals(service.checkStatus)) {
			// Status "2" is the only case that shows the reason button, alongside the
			// ts_weitongguo badge, edit and delete.
			viewTag.cargos_item_img.setVisibility(View.VISIBLE);
			viewTag.cargos_item_img.setImageResource(R.drawable.ts_weitongguo);
			viewTag.cargos_ckyy.setVisibility(View.VISIBLE);
			viewTag.cargos_bj.setVisibility(View.VISIBLE);
			viewTag.cargos_sc.setVisibility(View.VISIBLE);
		}else if ("3".equals(service.checkStatus)) {
			// Status "3" hides the badge, edit and reason, and leaves only delete.
			viewTag.cargos_ckyy.setVisibility(View.GONE);
			viewTag.cargos_bj.setVisibility(View.GONE);
			viewTag.cargos_sc.setVisibility(View.VISIBLE);
			viewTag.cargos_item_img.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	
	/**
	 * Shows an AlertDialog, then customises its window and replaces the window's content with
	 * dialog_layout. The message text comes from the caller, and carId is captured for the confirm
	 * action.
	 */
	public void orderCloseDialog(final String carId,String content) {
		scDialog = new AlertDialog.Builder(mContext).create();
		scDialog.show();

		Window window = scDialog.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		WindowManager.LayoutParams lp = window.getAttributes();
		// Full screen width, height sized to the content, fully opaque dialog, and the screen
		// behind dimmed to 0.8.
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.alpha = 1.0f;
		lp.dimAmount = 0.8f;
		window.setAttributes(lp);
		window.setGravity(Gravity.CENTER);
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_layout,
				null);
		window.setContentView(view);
		TextView dialog_title = (TextView) view.findViewById(R.id.dialog_title);
		TextView dialog_message = (TextView) view.findViewById(R.id.dialog_message);
		TextView left = (TextView) view.findViewById(R.id.yes);
		TextView right = (TextView) view.findViewById(R.id.no);
		dialog_title.setText("提示");
		dialog_message.setText(content);
		left.setText("确认");
		right.setText("取消");

		// The confirm button dismisses the dialog first and then asks the model to delete carId;
		// the cancel button only dismisses.
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				scDialog.dismiss();
				model.deleteCar(carId);
			}
		});
		right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				scDialog.dismiss();
			}
		});
		// Touches outside the dialog no longer close it; the back key still cancels it, since
		// cancelable is left at its default.
		scDialog.setCanceledOnTouchOutside(false);
	}
	
	
	class ItemViewTag {
		private TextView cargos_item_information;
		private TextView cargos_item_type;
		private TextView cargos_item_time;

		
		private TextView cargos_ckyy;
		private TextView cargos_bj;
		private TextView cargos_sc;
		
		private ImageView cargos_item_img;
	}

}
