/*
 * Splash screen that saves a launch flag and default city settings to two private preference
 * files, fades the splash layout in, then asks for runtime permissions and opens the gallery
 * screen. Control runs from onCreate to the animation's end, then to requestPermission and
 * redirectto. Every permission callback calls redirectto, so the splash moves on whether
 * permissions are granted or denied.
 */
package com.example.qwanapp.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.example.qwanapp.R;
import com.example.qwanapp.activity.home.GalleryImageActivity;
import com.example.qwanapp.core.PermissionListener;
import com.braneza.BeeFramework.activity.BaseActivity;

import java.util.List;

/**
 * logo页
 * */
public class StartActivity extends BaseActivity
{
	
	private Context context;

	private SharedPreferences shared;
	private SharedPreferences shared1;
	private SharedPreferences.Editor editor;
	private SharedPreferences.Editor editor1;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		View startView=View.inflate(this, R.layout.splash, null);
		setContentView(startView);
		context = this;
		shared = context.getSharedPreferences("download",  
				Context.MODE_PRIVATE);
		editor = shared.edit();
		
		// Reset to true on every launch, whatever value it held before.
		editor.putBoolean("isLoop",true);
		editor.commit();
		
		shared1 = context.getSharedPreferences("quwanCity",  
				Context.MODE_PRIVATE);
		editor1 = shared1.edit();
		
		String areaId = shared1.getString("areaId", "");
		String areaName = shared1.getString("areaName", "");
		
		// Defaults are written only when the stored value is missing or empty, so a city the user
		// chose earlier survives a restart.
		if(TextUtils.isEmpty(areaId))
		{
			editor1.putString("areaId", "1828");
		}
		
		if(TextUtils.isEmpty(areaName))
		{
			editor1.putString("areaName", "长沙市");
		}
		
		// Coordinates are cleared on every launch, unlike the area fields.
		editor1.putString("latitude", "");
		editor1.putString("longitude", "");
		
		editor1.commit();
		
		// Fades from 30% to full opacity over 2000 ms. The permission request waits for
		// onAnimationEnd, so it appears only after the fade.
		AlphaAnimation aa=new AlphaAnimation(0.3f,1.0f);
		aa.setDuration(2000);
		startView.setAnimation(aa);
		aa.setAnimationListener(new Animation.AnimationListener()
		{
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				requestPermission();
			}
		});
	}

	private void requestPermission() {
		// Phone, storage read and write, and coarse location are requested in one batch.
		requestRunTimePermission(new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION}, new PermissionListener() {
            @Override
            public void onGranted() {
				redirectto();
            }

            @Override
            public void onGranted(List<String> grantedPermission) {
				redirectto();
            }

            @Override
            public void onDenied(List<String> deniedPermission) {
				redirectto();
            }
        });
	}

	private void redirectto()
	{
		Intent i = new Intent(this, GalleryImageActivity.class);
		startActivity(i);
		// Finishing removes the splash from the back stack, so Back from the gallery does not
		// return here.
		finish();
	}
}
