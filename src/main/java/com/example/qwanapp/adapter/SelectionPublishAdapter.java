/*
 * Lists CARDETAIL rows for choosing a car while publishing; each row shows the first car photo,
 * model, level and load. The row whose id equals carPositionId has a red background and all others
 * gray. Clicking a different row makes it the selection in three places: this adapter's field, the
 * static SelectionPublishActivity.carPositionId, and the caller's unit TextView, which gets the
 * car's load. notifyDataSetChanged then redraws all rows, so at most one stays red.
 */
package com.example.qwanapp.adapter;

import android.content.Context;
import android.text.TextUtils;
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
import com.example.qwanapp.activity.selection.SelectionPublishActivity;
import com.example.qwanapp.pb.VerifyUtil;
import com.example.qwanapp.protocol.CARDETAIL;

import java.util.ArrayList;

public class SelectionPublishAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * A view owned by the calling screen; this adapter only writes the chosen car's load into it.
     */
    private TextView people_unit;
    private Context mContext;
    public ArrayList<CARDETAIL> carList = new ArrayList<CARDETAIL>();
    /**
     * Id of the currently chosen car; null or empty means no car is chosen yet and every row is
     * gray.
     */
    private String carPositionId;

    public SelectionPublishAdapter(Context c, ArrayList<CARDETAIL> s, String carId, TextView unit) {
        // Holds the caller's list, not a copy.
        carList = s;
        mContext = c;
        mInflater = LayoutInflater.from(c);
        carPositionId = carId;
        people_unit = unit;
    }

    public int getCount() {
        return carList.size();
    }

    public Object getItem(int position) {
        return carList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup parent) {
        ItemViewTag viewTag;
        if (view == null) {
            viewTag = new ItemViewTag();
            view = mInflater.inflate(R.layout.selection_publish_item, null);
            viewTag.selection_pbcar_img = (ImageView) view.findViewById(R.id.selection_pbcar_img);
            viewTag.selection_pbcar_stype = (TextView) view.findViewById(R.id.selection_pbcar_stype);
            viewTag.selection_pbcar_number = (TextView) view.findViewById(R.id.selection_pbcar_number);
            viewTag.selection_pbcar_data = (TextView) view.findViewById(R.id.selection_pbcar_data);
            viewTag.selection_pbcar_bg = (LinearLayout) view.findViewById(R.id.selection_pbcar_bg);
            view.setTag(viewTag);
        } else {
            viewTag = (ItemViewTag) view.getTag();
        }
        final CARDETAIL cardetail = carList.get(position);
        // Uses the first photo; an empty carPhotos list loads nothing and the placeholder is shown.
        Glide.with(mContext).load(VerifyUtil.stringToList(cardetail.carPhotos).isEmpty() ? null : VerifyUtil.stringToList(cardetail.carPhotos).get(0)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image_c).into(viewTag.selection_pbcar_img);

        viewTag.selection_pbcar_stype.setText(cardetail.carModel);
        viewTag.selection_pbcar_number.setText(cardetail.carLevel);
        // The load is shown with a fixed prefix here but written bare into people_unit on
        // selection.
        viewTag.selection_pbcar_data.setText("可载" + cardetail.carLoad);

        System.out.println("carPositionId--" + carPositionId);

        // The emptiness check comes first so a null selection never reaches equals.
        if (!TextUtils.isEmpty(carPositionId) && carPositionId.equals(cardetail.id)) {
            viewTag.selection_pbcar_bg.setBackgroundColor(mContext.getResources().getColor(R.color.color_red));
        } else {
            viewTag.selection_pbcar_bg.setBackgroundColor(mContext.getResources().getColor(R.color.color_gray));
        }

        viewTag.selection_pbcar_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the car that is already chosen does nothing; there is no way to
                // deselect from this list.
                if (TextUtils.isEmpty(carPositionId) || !carPositionId.equals(cardetail.id)) {
                    carPositionId = cardetail.id;
                    //通过静态变量方式
                    SelectionPublishActivity.carPositionId = carPositionId;
                    people_unit.setText(cardetail.carLoad);
                    // Redrawing every row moves the red highlight from the old choice to the new
                    // one.
                    notifyDataSetChanged();
                }
            }
        });

        return view;
    }

    class ItemViewTag {
        private ImageView selection_pbcar_img;
        private TextView selection_pbcar_stype, selection_pbcar_number, selection_pbcar_data;
        private LinearLayout selection_pbcar_bg;
    }
}
