/*
 * Shows a grid of up to three photos, with an add tile at the end while fewer than three are
 * shown. The add tile opens a dialog at the bottom of the screen. Its album option checks storage
 * permission and then launches Picker. Its camera option checks camera permission, plus storage up
 * to Android 9, and then launches the system camera, which writes to a public Pictures file whose
 * path is kept in cameraPath. Results go to the hosting Activity under REQUEST_CODE_CHOOSE or
 * TAKE_PICTURE, so mContext must be an Activity. Deleting a newly picked photo removes it from
 * selectedPicture and mSelected; deleting an earlier one calls UploadPhotoModel.idenDelete.
 */
package com.example.qwanapp.adapter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.qwanapp.R;
import com.example.qwanapp.activity.MyApplication;
import com.example.qwanapp.activity.edit.IdenPhotoActivity;
import com.example.qwanapp.activity.other.VPActivity;
import com.example.qwanapp.model.UploadPhotoModel;
import com.example.qwanapp.photo.Picker;
import com.example.qwanapp.photo.engine.GlideEngine;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("ViewHolder")
public class ChoosePicAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * The constructor replaces this with the caller's list, so this adapter and the caller share
	 * one list and removals here show up there.
	 */
	public ArrayList<String> selectedPicture = new ArrayList<>();
	/**
	 * Holds the Uris of photos picked in this session. They line up with the tail of
	 * selectedPicture, starting at index 3 - chooseNumber, and are passed back to Picker through
	 * resume() so earlier picks stay selected.
	 */
	public List<Uri> mSelected = new ArrayList<>();// 用于存储图片链接
	/**
	 * The number of photos that may still be picked; indices below 3 - chooseNumber in
	 * selectedPicture are photos that were there before.
	 */
	public int chooseNumber;
	public int item;
	public String cameraPath = null;
	private UploadPhotoModel model;
	
	AlertDialog upDialog;
	public static final int REQUEST_CODE_CHOOSE = 1;
	private static final int REQUEST_CODE = 100; // 请求码
	private static final int TAKE_PICTURE = 520;

	public ChoosePicAdapter(Context c, int item, int chooseNumber, ArrayList<String> selectedPicture, UploadPhotoModel model) {
		this.item = item;
		this.model = model;
		this.chooseNumber = chooseNumber;
		this.selectedPicture = selectedPicture;
		mContext = c;
		mInflater = LayoutInflater.from(c);
	}

	/**
	 * Adds one extra slot for the add tile while fewer than three photos are shown. For example, 2
	 * photos give 3 positions, and 3 photos give 3 positions with no add tile.
	 */
	public int getCount() {
		return selectedPicture.size() < 3 ? selectedPicture.size() + 1 : selectedPicture.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "InflateParams", "NewApi" })
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.iden_phone_item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.child_iv);
			holder.child_iv_add = (ImageView) convertView.findViewById(R.id.child_iv_add);
			holder.btn = (Button) convertView.findViewById(R.id.child_delete);
			holder.image.setScaleType(ScaleType.CENTER_CROP);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		
		
		// Splits the screen width into three square cells after 30dp of margin and two 10dp gaps.
		// At 1080px width and density 3 this is (1080 - 90 - 60) / 3 = 310px.
		int width = (MyApplication.screenWidth - Dp2Px(mContext, 30) - Dp2Px(mContext, 10) * 2) / 3;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, width);
		holder.image.setLayoutParams(lp);
		


		// The last position when fewer than three photos are shown is the add tile.
		if (position == selectedPicture.size()) {
			holder.image.setVisibility(View.GONE);
			holder.btn.setVisibility(View.GONE);
			holder.child_iv_add.setVisibility(View.VISIBLE);
			holder.child_iv_add.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Writes this adapter's item into a static field on IdenPhotoActivity before
					// the chooser opens, so the value is visible there without being passed
					// through an Intent.
					IdenPhotoActivity.item = item;
					uploadingDialog();
					
				}
			});
			if (position == 3) {
				holder.image.setVisibility(View.GONE);
				holder.btn.setVisibility(View.GONE);
				holder.child_iv_add.setVisibility(View.GONE);
			}
		} else {
			// Views are recycled, so each photo cell resets all three visibilities below as well
			// as loading its image.
			ImageLoader.getInstance().displayImage(selectedPicture.get(position), holder.image,
					MyApplication.getInstance().getOptions(R.drawable.default_image));
			
			
			holder.image.setVisibility(View.VISIBLE);
			holder.btn.setVisibility(View.VISIBLE);
			holder.child_iv_add.setVisibility(View.GONE);
			
			holder.btn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// With chooseNumber 2 the boundary is 1, so position 0 goes to the model, and
					// positions 1 and 2 remove mSelected entries 0 and 1. The model branch does
					// not change the list here.
					if(position >= 3 -chooseNumber){
						selectedPicture.remove(position);
						mSelected.remove(position-(3 -chooseNumber));
						notifyDataSetChanged();
					}else{
						
						model.idenDelete(selectedPicture.get(position));
					}
					
					
				}
			});

			holder.image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The viewer gets the whole list and the tapped index.
					Intent it = new Intent(mContext, VPActivity.class);
					it.putExtra("position", position); // 图片序号
					it.putExtra("from", "sdcard"); // 图片位置
					it.putStringArrayListExtra("mUrlList", selectedPicture); // 图片数据
					mContext.startActivity(it);
					((Activity) mContext).overridePendingTransition(R.anim.change_in, R.anim.change_out);
				}
			});
		}
		return convertView;
	}

	public class ViewHolder {
		public ImageView image;
		public ImageView child_iv_add;
		public Button btn;
	}

	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating. For example, 10dp at density
	 * 2.75 gives 27.5 + 0.5 = 28.
	 */
	public static int Dp2Px(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
	
	/*
	 * 上传相册、拍照选择框
	 */
	public void uploadingDialog(){
		// The dialog is shown first, and only then is its window resized, anchored to the bottom
		// and given the custom layout. Clearing FLAG_ALT_FOCUSABLE_IM lets the window interact
		// with the input method.
		upDialog =  new AlertDialog.Builder(mContext).create();
		upDialog.show(); 
		Window window = upDialog.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.alpha = 1.0f;
		lp.dimAmount=0.8f;
		window.setAttributes(lp);
		window.setGravity(Gravity.BOTTOM);
		
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_uploading, null);
		window.setContentView(view);
		
		TextView photoalbum = (TextView) view.findViewById(R.id.uploading_photoalbum);
		TextView photograph = (TextView) view.findViewById(R.id.uploading_photograph);
		TextView cancel = (TextView) view.findViewById(R.id.uploading_cancel);
		
		photoalbum.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// Each option dismisses the dialog before running the permission check, so the
				// dialog is closed when a permission prompt or the picker appears.
				upDialog.dismiss();
				initPermissions(false);
			}
		});
		
		photograph.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				upDialog.dismiss();
				initPermissions(true);
			}
		});
		
		cancel.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				upDialog.dismiss();
			}
		});
		
		// Touching outside does not close the dialog; only one of its three options does.
		upDialog.setCanceledOnTouchOutside(false);
		
	}
	
	/**
	 * Requires mounted external storage, since the photo is written there. The limit is the
	 * grid's three pictures, earlier ones included, as the toast says.
	 */
	protected void goCamare() {
		String state = android.os.Environment.getExternalStorageState();
		if (state.equals(android.os.Environment.MEDIA_MOUNTED)) {
			if (selectedPicture.size() + 1 > 3) {
				Toast.makeText(mContext, mContext.getResources().getString(R.string.chose_at_most) + "3"
						+ mContext.getResources().getString(R.string.sheet), Toast.LENGTH_SHORT).show();
			} else {
				// The capture result comes back to the Activity under TAKE_PICTURE, and
				// EXTRA_OUTPUT tells the camera which file to write.
				Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				Uri imageUri = getOutputMediaFileUri();
				openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

				((Activity) mContext).startActivityForResult(openCameraIntent, TAKE_PICTURE);
			}
		} else
			Toast.makeText(mContext, "内存卡不存在!", Toast.LENGTH_LONG).show();
	}

	@SuppressLint("NewApi")
	protected Uri getOutputMediaFileUri() {
		// To be safe, you should check that the SDCard is mounted
		// using Environment.getExternalStorageState() before doing this.

		File mediaStorageDir = new File(
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Night");

		// Stays null, with cameraPath also cleared, when the Pictures/Night directory cannot be
		// created.
		Uri uri = null;
		// This location works best if you want the created images to be shared
		// between applications and persist after your app has been uninstalled.

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				Log.d("MyCameraApp", "failed to create directory");
				cameraPath = null;
				return uri;
			}
		}

		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		File mediaFile;
		// The name has one-second resolution, from the timestamp pattern.
		mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
		// Set as a side effect on each call, so cameraPath always names the latest requested file.
		cameraPath = mediaFile.getAbsolutePath();
		uri = Uri.fromFile(mediaFile);
		return uri;
	}
	

	/**
	 * 权限提示
	 */
	private void initPermissions(boolean is) {
		// True asks for the camera permission, plus storage up to Android 9 for the public photo
		// file; false for storage before opening the album picker.
		// Both use REQUEST_CODE, so a result handler cannot tell them apart by code.
		if(is){
			boolean needStorage = Build.VERSION.SDK_INT <= Build.VERSION_CODES.P;
			// 检查是否已经授予权限
			if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
					|| (needStorage && ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
				// 判断是否需要向用户解释这些权限的使用目的
				if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.CAMERA)) {
					// When a rationale is due, only this toast is shown and no request is made;
					// the user has to grant access in system settings.
					Toast.makeText(mContext, "请在 设置-应用管理 中开启此应用的拍照授权。", Toast.LENGTH_SHORT).show();
				} else {
					// 向用户申请权限
					ActivityCompat.requestPermissions((Activity) mContext, needStorage
							? new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}
							: new String[]{Manifest.permission.CAMERA}, REQUEST_CODE);
				}
			} else {
				// The camera opens directly only when every needed permission is already granted;
				// after a request, this method does nothing more.
				goCamare();
			}

		}else{
			// 检查是否已经授予权限
			if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				// 判断是否需要向用户解释这些权限的使用目的
				if (ActivityCompat.shouldShowRequestPermissionRationale(
						(Activity) mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					Toast.makeText(mContext, "请在 设置-应用管理 中开启此应用的储存授权。", Toast.LENGTH_SHORT).show();
				} else {
					// 向用户申请权限
					ActivityCompat.requestPermissions((Activity) mContext,
							new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
				}
			} else {
				// Opens the album picker limited to chooseNumber photos, with its own camera
				// option turned off.
				Picker.from((Activity) mContext)
						.count(chooseNumber)
						.enableCamera(false)
						.setEngine(new GlideEngine())
						.resume(mSelected)
						.forResult(REQUEST_CODE_CHOOSE);
			}
		}

	}
}
