/*
 * Fills a photo grid from PHOTO items. Depending on the static LifePhotoActivity.isEdit flag, a
 * tap either toggles the photo's selection or opens it in VPActivity. Selected photo ids go into
 * the static LifePhotoAdapter.photos list, and the visibility of each cell's delete mark records
 * whether that cell is selected. mUrlList holds the photo URLs so the viewer can page through
 * them.
 */
package com.example.qwanapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.qwanapp.R;
import com.example.qwanapp.activity.edit.LifePhotoActivity;
import com.example.qwanapp.activity.other.VPActivity;
import com.example.qwanapp.pb.VerifyUtil;
import com.example.qwanapp.protocol.PHOTO;
import com.braneza.BeeFramework.view.WebImageView;

import java.util.ArrayList;

public class GridViewAdapter extends BaseAdapter {

	private Context mContext;
	public ArrayList<PHOTO> photo = new ArrayList<PHOTO>();
	private LayoutInflater mInflater;
	Resources resource;
	/**
	 * This is filled once in the constructor, in the same order as the photo list, so a grid
	 * position is also an index into it.
	 */
	public ArrayList<String> mUrlList = new ArrayList<String>();

	public GridViewAdapter(Context c, ArrayList<PHOTO> list) {
		photo = list;
		mContext = c;
		mInflater = LayoutInflater.from(mContext);
		resource = c.getResources();

		for (int i = 0; i < list.size(); i++){
			mUrlList.add(list.get(i).url);
		}

	}

	@Override
	public int getCount() {
		return photo.size();
	}

	@Override
	public Object getItem(int position) {
		return photo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Every call inflates a fresh cell instead of reusing convertView. The holder is therefore
		// local, and it is final so the click listener can capture it.
		final ViewHolder holder = new ViewHolder();
		convertView = mInflater.inflate(R.layout.activity_lifephoto_photo,
				null);
		holder.child_iv = (WebImageView) convertView
				.findViewById(R.id.child_iv);
		holder.child_delete = (ImageView) convertView
				.findViewById(R.id.child_delete);
		holder.child_gray = (ImageView) convertView
				.findViewById(R.id.child_gray);
		final PHOTO mphoto = photo.get(position);

		Glide.with(mContext)
				.load(mphoto.url)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.default_image)
				.into(holder.child_iv);

		if (LifePhotoActivity.isEdit) {
			holder.child_gray.setVisibility(View.VISIBLE);
		} else {
			holder.child_gray.setVisibility(View.GONE);
		}

		holder.child_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (LifePhotoActivity.isEdit) {
					// A visible delete mark means the cell is selected. A second tap hands the id
					// and the shared list to VerifyUtil.deleteSingle, hides the mark and sets a
					// fully transparent background. Otherwise the id is added once (the contains
					// check prevents duplicates) and a translucent white background is set.
					if (holder.child_delete.getVisibility() == View.VISIBLE) {
						VerifyUtil.deleteSingle(LifePhotoAdapter.photos,
								mphoto.photoId);
						holder.child_delete.setVisibility(View.GONE);
						holder.child_iv.setBackgroundColor(Color
								.parseColor("#00ffffff"));
					} else if (holder.child_delete.getVisibility() == View.GONE) {
						if (!LifePhotoAdapter.photos.contains(mphoto.photoId)) {
							LifePhotoAdapter.photos.add(mphoto.photoId);
						}
						holder.child_delete.setVisibility(View.VISIBLE);
						holder.child_iv.setBackgroundColor(Color
								.parseColor("#99ffffff"));
					}
				} else {
					Intent it = new Intent(mContext, VPActivity.class);
					it.putExtra("position", position);
					it.putExtra("from","www");
					it.putStringArrayListExtra("mUrlList",mUrlList);
					// mContext is cast to Activity to set the transition animations, so this
					// adapter must be built with an Activity context.
					mContext.startActivity(it);
					((Activity) mContext).overridePendingTransition(
							R.anim.change_in, R.anim.change_out);
				}

			}
		});
		return convertView;
	}

	public static int Dp2Px(Context context, float dp) {
		// The result is rounded to the nearest pixel: 7dp at density 1.5 gives 10.5, plus 0.5 is
		// 11.0, which truncates to 11.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	public class ViewHolder {
		public WebImageView child_iv;
		public ImageView child_delete;
		public ImageView child_gray;
	}
}
