/*
 * A `LoadEngine` that loads pictures with Glide, center-cropped into grid cells, and pauses
 * loading while the grid scrolls. It has no state, so it writes nothing when parceled, and
 * `CREATOR` just builds a fresh instance.
 */
package com.example.qwanapp.photo.engine;

import android.os.Parcel;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * 用 Glide 加载图片的 LoadEngine。没有字段，打包时不写任何内容。
 */
public class GlideEngine implements LoadEngine {

	public GlideEngine() {
	}

	protected GlideEngine(Parcel in) {
	}

	@Override
	public void displayImage(String uri, ImageView imageView) {
		Glide.with(imageView.getContext()).load(uri).centerCrop()
				.diskCacheStrategy(DiskCacheStrategy.RESULT).into(imageView);
	}

	@Override
	public void displayCameraItem(ImageView imageView) {
		Glide.with(imageView.getContext()).load(android.R.drawable.ic_menu_camera).into(imageView);
	}

	@Override
	public void scrolling(final GridView gridView) {
		// 滑动时暂停加载，停下后恢复
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					Glide.with(gridView.getContext()).resumeRequests();
				} else {
					Glide.with(gridView.getContext()).pauseRequests();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

	/**
	 * `Parcelable` requires this field; unparceling calls the `Parcel` constructor, which reads
	 * nothing, matching the empty `writeToParcel`.
	 */
	public static final Creator<GlideEngine> CREATOR = new Creator<GlideEngine>() {
		@Override
		public GlideEngine createFromParcel(Parcel source) {
			return new GlideEngine(source);
		}

		@Override
		public GlideEngine[] newArray(int size) {
			return new GlideEngine[size];
		}
	};
}
