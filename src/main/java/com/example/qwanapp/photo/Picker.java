/*
 * Builds an image-pick request and launches it. The fluent setters only store settings on the
 * instance. forResult then copies the resumed list, the limit and the camera file address into
 * static fields, and starts the system content picker, wrapped in a chooser that also offers the
 * camera when enabled. PicturePickerUtils reads that static state later in onActivityResult, so
 * each forResult call replaces the previous request's state, and a result must be read before the
 * next call.
 */
package com.example.qwanapp.photo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.example.qwanapp.photo.engine.LoadEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 选图入口：Picker.from(activity).count(n).enableCamera(..).setEngine(..).resume(已选).forResult(requestCode)。
 * 打开系统的图片选择（可多选），结果在 onActivityResult 里用 PicturePickerUtils.obtainResult(data) 取：
 * 返回的是整个选择，即 resume 传入的已选图片加上这次新选的，总数不超过 count。
 */
public final class Picker {

	/** 当前这次选择的已选图片与上限，供 PicturePickerUtils 合并结果 */
	private static final ArrayList<Uri> sResumed = new ArrayList<Uri>();
	/**
	 * Stays 1 until the first forResult call.
	 */
	private static int sMaxCount = 1;
	/** 拍照时相机写入照片的地址，不拍照时为空 */
	private static Uri sCaptured;

	private final Activity mActivity;
	/**
	 * With the default of 1, multi-select stays off, because EXTRA_ALLOW_MULTIPLE is true only
	 * above 1.
	 */
	private int mMaxCount = 1;
	private boolean mEnableCamera;
	private LoadEngine mEngine;
	private final List<Uri> mResumeList = new ArrayList<Uri>();

	private Picker(Activity activity) {
		mActivity = activity;
	}

	public static Picker from(Activity activity) {
		return new Picker(activity);
	}

	/** 最多可选几张（含 resume 的已选图片） */
	public Picker count(int maxCount) {
		mMaxCount = maxCount;
		return this;
	}

	/** 是否同时提供拍照 */
	public Picker enableCamera(boolean enable) {
		mEnableCamera = enable;
		return this;
	}

	/** 图片加载引擎，不能为空 */
	public Picker setEngine(LoadEngine engine) {
		mEngine = engine;
		return this;
	}

	/** 之前已选的图片，结果里保留它们 */
	public Picker resume(List<Uri> selected) {
		// Clearing first makes a second resume call replace the list rather than append to it, and
		// null leaves it empty.
		mResumeList.clear();
		if (selected != null) {
			mResumeList.addAll(selected);
		}
		return this;
	}

	/** 最近一次 forResult 时 resume 的已选图片 */
	public static List<Uri> getResumed() {
		return sResumed;
	}

	/** 最近一次 forResult 时的数量上限 */
	public static int getMaxCount() {
		return sMaxCount;
	}

	/** 最近一次 forResult 时相机写入照片的地址 */
	public static Uri getCaptured() {
		return sCaptured;
	}

	public void forResult(int requestCode) {
		if (mEngine == null) {
			// The check runs before any static field is written, so a failed call leaves the
			// previous request's state intact.
			throw new IllegalArgumentException(LoadEngine.INITIALIZE_ENGINE_ERROR);
		}
		sResumed.clear();
		sResumed.addAll(mResumeList);
		sMaxCount = mMaxCount;
		// Reset so a capture address from an earlier request is not returned when the camera is
		// disabled this time.
		sCaptured = null;

		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		// For example, count(1) gives false and count(3) gives true; the picker may still return
		// more images, and the limit is applied when the result is read.
		intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, mMaxCount > 1);
		if (mEnableCamera) {
			Intent chooser = Intent.createChooser(intent, null);
			// 相机只在结果里放缩略图，所以让它把照片写到 Pictures/Night 下的文件，结果里取这个地址
			File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Night");
			dir.mkdirs();
			// The millisecond timestamp gives each capture a new file name; the authority string
			// must match a FileProvider declared for the app.
			sCaptured = FileProvider.getUriForFile(mActivity, "com.example.qwanapp.fileprovider", new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg"));
			Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, sCaptured)
					.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			// The initial intents place the camera entry next to the content pickers in the
			// chooser.
			chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { capture });
			intent = chooser;
		}
		mActivity.startActivityForResult(intent, requestCode);
	}
}
