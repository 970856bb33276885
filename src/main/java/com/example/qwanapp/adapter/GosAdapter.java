/*
 * Shows one row per SERVICE: a title joined from the service's content names, its start-to-end
 * schedule, its price, and a badge chosen from its check status. Rows are recycled through an
 * ItemViewTag that holds the four child views.
 */
package com.example.qwanapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.protocol.SERVICE;

import java.util.ArrayList;
import java.util.List;

public class GosAdapter extends BaseAdapter {
	private Context mContext;
	public List<SERVICE> mServices = new ArrayList<SERVICE>();
	private LayoutInflater mInflater;

	public GosAdapter(Context c, ArrayList<SERVICE> list) {
		mServices = list;
		mContext = c;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mServices.size();
	}

	@Override
	public Object getItem(int position) {
		return mServices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewTag viewTag;
		if (convertView == null) {
			viewTag = new ItemViewTag();
			convertView = mInflater.inflate(R.layout.gos_item, null);
			viewTag.gos_item_title = (TextView) convertView
					.findViewById(R.id.gos_item_title);
			viewTag.gos_item_time = (TextView) convertView
					.findViewById(R.id.gos_item_time);
			viewTag.gos_item_money = (TextView) convertView
					.findViewById(R.id.gos_item_money);
			viewTag.gos_item_img = (ImageView) convertView
					.findViewById(R.id.gos_item_img);
			convertView.setTag(viewTag);
		} else {
			viewTag = (ItemViewTag) convertView.getTag();
		}
		SERVICE find = mServices.get(position);

		String title = "";
		// Content names are joined with commas, with no separator before the first; names A, B and
		// C give "A,B,C". An empty serviceContentList leaves the title as an empty string.
		for (int j = 0; j < find.serviceContentList.size(); j++) {
			if (j == 0) {
				title += find.serviceContentList.get(j).contentName;
			} else {
				title += "," + find.serviceContentList.get(j).contentName;
			}
		}

		viewTag.gos_item_title.setText(title);
		// The schedule text is a label followed by startTime and endTime, separated by a hyphen.
		// The price is prefixed with the yuan sign.
		viewTag.gos_item_time.setText("档期：" + find.startTime + "-"
				+ find.endTime);
		viewTag.gos_item_money.setText("¥" + find.price);
		// Status "1" and status "2" each show their own badge drawable. Any other value hides the
		// badge with GONE, including null, because equals is called on the literal. This keeps a
		// recycled row from showing an old badge.
		if ("1".equals(find.checkStatus)) {
			viewTag.gos_item_img.setVisibility(View.VISIBLE);
			viewTag.gos_item_img.setImageResource(R.drawable.shenhezhong);
		} else if ("2".equals(find.checkStatus)) {
			viewTag.gos_item_img.setVisibility(View.VISIBLE);
			viewTag.gos_item_img.setImageResource(R.drawable.weitongguo);
		} else {
			viewTag.gos_item_img.setVisibility(View.GONE);
		}

		return convertView;
	}

	class ItemViewTag {
		private TextView gos_item_title;
		private TextView gos_item_time;
		private TextView gos_item_money;
		private ImageView gos_item_img;
	}
}
