/*
 * Checks the server for a newer app build, asks the user to update, then downloads and opens the
 * new APK. The constructor starts the version request through DownloadModel. OnMessageResponse
 * compares the server version code with the installed one and, if it is newer, shows a notice
 * dialog. That dialog's button opens a progress dialog and starts a download thread, which reports
 * progress, success or failure to a Handler. An "isLoop" flag in the "download" preferences
 * suppresses later notices once it is cleared.
 */
package com.example.qwanapp.pb;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.qwanapp.R;
import com.example.qwanapp.activity.MyApplication;
import com.example.qwanapp.model.DownloadModel;
import com.example.qwanapp.protocol.INFORMATION;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.model.BusinessResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateManager implements
		BusinessResponse {
	private Context mContext;
	private TextView dialog_message, dialog_gengxin;
	private INFORMATION info;
	private String mSavePath;
	/**
	 * Percentage written by the download thread and read by the Handler when a DOWNLOAD_ING
	 * message arrives.
	 */
	private int progress;
	private boolean cancelUpdate = false;

	private DownloadModel downloadmodel;
	private AlertDialog mDownloadDialog;
	private static final int DOWNLOAD_ING = 1;
	private static final int DOWNLOAD_SUCCESS = 2;
	private static final int DOWNLOAD_FAIL = 3;
	private Handler mHandler;
	private ProgressBar mUpdateProgressBar;
	private TextView text_pro;
	/**
	 * True for a check started automatically; in that case an up-to-date result shows no toast.
	 */
	private boolean autoCheck;
	private SharedPreferences shared;
	private SharedPreferences.Editor editor;

	public UpdateManager(Context context, boolean autoCheck) {
		this.mContext = context;
		this.autoCheck = autoCheck;
		downloadmodel = new DownloadModel(mContext);
		downloadmodel.addResponseListener(this);
		downloadmodel.download();
		shared = context.getSharedPreferences("download", 0);
		editor = shared.edit();
		// A Handler built with no arguments is bound to the Looper of the constructing thread, so
		// the view updates and the installer launch below run there rather than on the download
		// thread.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case DOWNLOAD_ING:
					mUpdateProgressBar.setProgress(progress);
					text_pro.setText(progress + "%");
					break;
				case DOWNLOAD_SUCCESS:
					installApk();
					break;
				case DOWNLOAD_FAIL:
					Toast.makeText(mContext, "文件下载失败！", Toast.LENGTH_LONG).show();
					break;
				default:
					break;
				}
			};
		};
	}

	/** 服务器返回回来 */
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		// Acts only on a successful response (code "1") whose URL ends with the version path; any
		// other response reaching this listener is ignored.
		if (downloadmodel.responsePublic.res_code.equals("1")
				&& url.endsWith(ProtocolConst.DOWNLOAD)) {
			checkUpdate(autoCheck);
		}
	}

	/**
	 * 检测软件更新
	 */
	public void checkUpdate(boolean isAuto) {
		// Any exception, including a server version code that cannot be parsed as a number, is
		// printed, and then no dialog or toast appears.
		try {
			if (isUpdate()) {
				showNoticeDialog(downloadmodel.version.is_update);
			} else if (!isAuto) {
				Toast.makeText(mContext, "您的软件已是最新版本，不需要更新！",
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 检测软件是否有新版本
	 */
	private boolean isUpdate() {
		int versionCode = getVersionVode(mContext);
		if (downloadmodel != null) {
			Double serviceCode = Double
					.valueOf(downloadmodel.version.versionCode);
			// The server code is parsed as a double, so "12" gives 12.0, which beats an installed
			// 11; an equal code counts as no update.
			if (serviceCode > versionCode) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 获取当前apk版本号
	 */
	private int getVersionVode(Context context) {
		// Stays 0 if the package is not found, so any positive server code then counts as newer.
		int versionCode = 0;
		try {
			// 获取软件版本号
			versionCode = context.getPackageManager().getPackageInfo(
					"com.example.qwanapp", 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * 显示软件更新对话框
	 */
	private void showNoticeDialog(final String is_update) {
		// Defaults to true, so the notice keeps appearing until a dismissal clears the flag.
		if (shared.getBoolean("isLoop", true)) {
			final AlertDialog dialog = new AlertDialog.Builder(mContext)
					.create();
			// The dialog is shown before its window is styled and given its layout, so the custom
			// content replaces what the AlertDialog installs when it is created.
			dialog.show();
			Window window = dialog.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			WindowManager.LayoutParams lp = window.getAttributes();
			// Dialog width is 90% of the stored screen width; for example, 1080 px gives 972. The
			// height wraps the content.
			lp.width = (int) (MyApplication.screenWidth * 0.9);
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.alpha = 1.0f;
			lp.dimAmount = 0.8f;
			window.setAttributes(lp);
			window.setGravity(Gravity.CENTER);
			// 设置自定义布局
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.dialog_update, null);
			window.setContentView(view);
			dialog_message = (TextView) view.findViewById(R.id.dialog_content);
			dialog_gengxin = (TextView) view.findViewById(R.id.dialog_gengxin);
			// Each description line is followed by a newline, so ["Fix", "New"] becomes
			// "Fix\nNew\n". With no lines, the layout's own text is kept.
			String sum = "";
			if (downloadmodel.version.updateDescription.size() != 0) {
				for (int i = 0; i < downloadmodel.version.updateDescription
						.size(); i++) {
					String item = downloadmodel.version.updateDescription
							.get(i) + "\n";
					sum += item;
				}
				dialog_message.setText(sum + "");
			}
			// An is_update of "1" marks a forced update, whose dialog cannot be cancelled with the
			// back key.
			if ("1".equals(is_update)) {
				dialog.setCancelable(false);
			} else {
				dialog.setCancelable(true);
			}
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Runs on every dismissal, including the one made by the update button. For an
					// optional update, later checks therefore show no notice.
					if (!"1".equals(is_update)) {
						editor.putBoolean("isLoop", false);
						editor.commit();
					}
				}
			});
			dialog_gengxin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					showDownloadDialog(is_update);
				}
			});
		}
	}

	/**
	 * 显示软件下载对话框
	 */
	private void showDownloadDialog(final String is_update) {
		mDownloadDialog = new AlertDialog.Builder(mContext)
				.create();
		mDownloadDialog.show();
		Window window = mDownloadDialog.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = (int) (MyApplication.screenWidth * 0.9);
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.alpha = 1.0f;
		lp.dimAmount = 0.8f;
		window.setAttributes(lp);
		window.setGravity(Gravity.CENTER);
		// 设置自定义布局
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_update_pro, null);
		window.setContentView(view);
		// A forced update's progress dialog cannot be closed by the back key or an outside touch.
		// An optional one can, and closing it stops the download.
		if ("1".equals(is_update)) {
			mDownloadDialog.setCanceledOnTouchOutside(false);
			mDownloadDialog.setCancelable(false);
		} else {
			mDownloadDialog.setCancelable(true);
		}
		// These views are kept in fields because the Handler updates them on DOWNLOAD_ING
		// messages.
		mUpdateProgressBar = (ProgressBar) view
				.findViewById(R.id.update_progressBar);
		text_pro = (TextView) view.findViewById(R.id.text_pro);
		downloadApk();
	}

	/**
	 * 下载apk文件
	 */
	private void downloadApk() {
		new DownloadApkThread().start();
	}

	/**
	 * 下载文件thread
	 */
	private class DownloadApkThread extends Thread {
		/**
		 * Does nothing when external storage is not mounted. Otherwise it streams the APK from the
		 * version's location into the download folder.
		 */
		@Override
		public void run() {
			try {
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					String sdPadth = Environment.getExternalStorageDirectory()
							+ "";
					mSavePath = sdPadth + "/download";
					URL url = new URL(downloadmodel.version.location);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.connect();
					int fileSize = conn.getContentLength();
					InputStream inStream = conn.getInputStream();
					File file = new File(mSavePath);
					if (!file.exists()) {
						file.mkdir();
					}
					// A name that would land outside the folder gives null. The stream is then
					// closed, and the thrown IOException becomes a DOWNLOAD_FAIL message below.
					File apkFile = resolveApkFile();
					if (apkFile == null) {
						inStream.close();
						throw new IOException("invalid apk name");
					}
					FileOutputStream fos = new FileOutputStream(apkFile);
					int count = 0;
					byte buf[] = new byte[1024];
					do {
						// Closing the progress dialog cancels the download. The flag ends the loop
						// after the current chunk is written and also clears isLoop, so the notice
						// stays hidden.
						if (!mDownloadDialog.isShowing()) {
							cancelUpdate = true;
							editor.putBoolean("isLoop", false);
							editor.commit();
						}
						int numRead = inStream.read(buf);
						count += numRead;
						// Percent of the reported length; for example, 512000 of 1024000 bytes
						// gives 50.
						progress = (int) (((float) count / fileSize) * 100);

						mHandler.sendEmptyMessage(DOWNLOAD_ING);
						// A read of zero or fewer bytes is taken as the end of the stream: success
						// is posted, and the Handler installs the file.
						if (numRead <= 0) {
							mHandler.sendEmptyMessage(DOWNLOAD_SUCCESS);
							break;
						}
						fos.write(buf, 0, numRead);
					} while (!cancelUpdate);
					// 点击取消就停止下载.
				}
			} catch (Exception e) {
				// Any failure while connecting, creating the file or copying is shown as a toast
				// through the Handler.
				mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
			}
		}
	}

	/**
	 * 安装apk
	 */
	private void installApk() {
		// The file name is checked again with the same rule as the download, so only a file inside
		// the download folder is opened.
		File apk = resolveApkFile();
		if (apk != null && apk.exists()) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(
					Uri.parse("file://" + apk.toString()),
					"application/vnd.android.package-archive");
			mContext.startActivity(intent);
		}
	}

	/**
	 * 获取保存目录下的apk文件，文件名超出保存目录时返回null
	 */
	private File resolveApkFile() {
		try {
			// Both paths are made canonical, so dot segments and links are resolved before the
			// comparison.
			File base = new File(mSavePath).getCanonicalFile();
			File apk = new File(base, downloadmodel.version.apkName)
					.getCanonicalFile();
			// Requiring the base path plus a separator as the prefix accepts "qwan.apk" as
			// /sdcard/download/qwan.apk. It rejects "../qwan.apk", which resolves to
			// /sdcard/qwan.apk, and ".", which resolves to the folder itself.
			if (apk.getPath().startsWith(base.getPath() + File.separator)) {
				return apk;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
