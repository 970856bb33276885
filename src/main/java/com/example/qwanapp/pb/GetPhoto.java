/*
 * Offers a choice of photo source in a dialog pinned to the bottom of the screen, with album,
 * camera and cancel entries. It also carries helpers that check the camera or storage permission
 * and that show a loading spinner. The permission helper casts the context to Activity, so a
 * GetPhoto built from a non-Activity context fails there with a ClassCastException.
 */
package com.example.qwanapp.pb;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.example.qwanapp.R;

import java.util.ArrayList;

public class GetPhoto {

    private Context context;
    private ProgressDialog dialog;
    AlertDialog upDialog;
    private ArrayList<String> path = new ArrayList<String>();
    /**
     * One request code serves both the camera and the storage request, so the permission result
     * alone doesn't say which one was asked for.
     */
    private static final int REQUEST_CODE = 100;


    public GetPhoto(Context context) {
        this.context = context;

    }

    public void uploadingDialog() {
        upDialog = new AlertDialog.Builder(context).create();
        // The dialog is shown before its window is set up, because AlertDialog builds its own
        // layout on first show and would replace a content view set earlier.
        upDialog.show();
        Window window = upDialog.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Full width and content height, with the area behind dimmed to 0.8 and the window itself
        // fully opaque.
        lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
        lp.alpha = 1.0f;
        lp.dimAmount = 0.8f;
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_uploading, null);
        window.setContentView(view);

        TextView photoalbum = (TextView) view.findViewById(R.id.uploading_photoalbum);
        TextView photograph = (TextView) view.findViewById(R.id.uploading_photograph);
        TextView cancel = (TextView) view.findViewById(R.id.uploading_cancel);

        photoalbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        photograph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog; nothing is passed back to the caller.
                upDialog.dismiss();
            }
        });
        // Taps outside are ignored, but the back key can still close it because setCancelable is
        // not called.
        upDialog.setCanceledOnTouchOutside(false);
    }

    private void initPermissions(boolean bool) {

        // true checks the camera permission, false the external storage write permission; when the
        // permission is already granted nothing happens.
        if (bool) {
            //判断权限是否已经授权
            int hasCallPhonePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);

            //判断申请权限的返回值
            if (hasCallPhonePermission != PackageManager.PERMISSION_GRANTED) {

                //判断是否需要向用户解释这个权限申请
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.CAMERA)) {
                    Toast.makeText(context, "请在 设置-应用管理 中开启此应用的拍照授权。", Toast.LENGTH_SHORT).show();
                } else {
                    //重新申请权限
                    ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE);
                }
            }
        } else {
            //判断权限是否已经授权
            int hasCallPhonePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            //判断申请权限的返回值
            if (hasCallPhonePermission != PackageManager.PERMISSION_GRANTED) {

                //判断是否需要向用户解释这个权限申请
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(context, "请在 设置-应用管理 中开启此应用的储存授权。", Toast.LENGTH_SHORT).show();
                } else {
                    //重新申请权限
                    ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
                }
            }
        }

    }

    private void showProgressDialog() {
        // The spinner is held in the dialog field; outside taps don't dismiss it, though the back
        // key still can.
        dialog = new ProgressDialog(context);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("正在加载...");
        dialog.show();
    }
}
