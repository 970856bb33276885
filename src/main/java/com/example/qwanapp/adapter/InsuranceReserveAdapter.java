/*
 * Binds a list of INSUREDDETAIL records to checkbox rows so the user can pick insured persons, up
 * to a cap. Each row shows the person's name and ID card, and its checkbox follows the record's bl
 * flag. A checkbox click updates three shared pieces of state together: the counter i, the
 * insuredIds list and the record's bl flag. When a click would push i past maxCount, the same
 * handler rolls all three back and shows a toast, so callers can read i and insuredIds after any
 * click.
 */
package com.example.qwanapp.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.protocol.INSUREDDETAIL;
import com.braneza.BeeFramework.view.ToastView;

import java.util.ArrayList;

public class InsuranceReserveAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	public ArrayList<INSUREDDETAIL> insuredList = new ArrayList<INSUREDDETAIL>();

	/**
	 * Upper bound on i; with a value of 0, every check is rolled back at once, since the first
	 * check makes i equal 1.
	 */
	private int maxCount = 0;
	// number of insured persons currently selected
	public int i = 0;
	/**
	 * Selected IDs in click order; it starts empty whatever selectedCount is, and only checkbox
	 * clicks change it.
	 */
	public ArrayList<String> insuredIds= new ArrayList<String>();
	private Resources resource;
	
	/**
	 * arr is kept by reference, so the setBl calls below change the caller's records;
	 * selectedCount seeds i.
	 */
	public InsuranceReserveAdapter(Context context, ArrayList<INSUREDDETAIL> arr, int max, int selectedCount)
	{
		mContext = context;
		mInflater = LayoutInflater.from(context);
		this.insuredList = arr;
		this.maxCount = max;
		this.i = selectedCount;
		resource = mContext.getResources();
		
	}

	@Override
	public int getCount() {
		return insuredList.size();
	}

	@Override
	public Object getItem(int position) {
		return insuredList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ItemViewTag tag;
		if (convertView == null) {
			tag = new ItemViewTag();
			convertView = mInflater.inflate(R.layout.activity_reserveinsurance_item,
					null);
			
			tag.item_name = (TextView) convertView
					.findViewById(R.id.item_name);
			tag.item_idcard = (TextView) convertView
					.findViewById(R.id.item_idcard);
			tag.item_cb = (CheckBox)convertView
					.findViewById(R.id.item_cb);
		
			convertView.setTag(tag);
		} else {
			tag = (ItemViewTag) convertView.getTag();
		}
		
		final INSUREDDETAIL insureddetail = insuredList.get(position);
		tag.item_name.setText(insureddetail.name);
		tag.item_idcard.setText(insureddetail.idcard);
		
		// Recycled rows keep the previous item's checkbox state, so it is reset from bl on every
		// bind.
		if(insureddetail.bl)
		{
			tag.item_cb.setChecked(true);
		}
		else
		{
			tag.item_cb.setChecked(false);
		}
			
		// A new listener replaces the old one on each bind, so it captures this row's current
		// position and record.
		tag.item_cb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(tag.item_cb.isChecked())
				{
					i++;
					insuredIds.add(insureddetail.id);
					insuredList.get(position).setBl(true);
				}
				else
					if(!tag.item_cb.isChecked())
					{
						i--;
						insuredIds.remove(insureddetail.id);
						insuredList.get(position).setBl(false);
					}
					
				// selection exceeds the allowed number: undo it and notify
				if (i > maxCount)
				{
					// Example: with maxCount 2 and i 2, checking a third row makes i 3, so this
					// puts i back to 2, drops the id, unchecks the box and clears bl.
					i--;
					insuredIds.remove(insureddetail.id);
					tag.item_cb.setChecked(false);
					insuredList.get(position).setBl(false);

					ToastView toast = new ToastView(mContext, "该订单只可选择"+maxCount+"个投保人");
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		});
		
		
		return convertView;
	}
	class ItemViewTag {
		private TextView item_name, item_idcard;// name idcard
		private CheckBox item_cb;
	}
}
