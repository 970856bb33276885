/*
 * Runs once per process before any activity. It records the singleton and the screen size, then
 * starts the map, push, share and image-loading libraries so they are ready before any screen uses
 * them.
 */
package com.example.qwanapp.activity;

import android.app.Application;
import android.util.DisplayMetrics;

import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

/**
 * 全局Application：屏幕宽高，以及启动时初始化的地图、推送、分享和图片加载
 */
public class MyApplication extends Application {

	private static MyApplication instance;
	/** 屏幕宽高（像素），布局按它们计算尺寸 **/
	public static int screenWidth;
	public static int screenHeight;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance() returns null until this line has run.
		instance = this;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The width and height are read once at startup and never updated, so they keep the
		// orientation the process started in.
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		// 百度地图
		SDKInitializer.initialize(this);
		// 极光推送
		JPushInterface.setDebugMode(false);
		JPushInterface.init(this);
		// 分享
		ShareSDK.initSDK(this);
		// HomeBannerAdapter、ChoosePicAdapter 用 ImageLoader 显示图片
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	/** ImageLoader 的显示参数：加载中、地址为空和失败时都显示 resId **/
	public DisplayImageOptions getOptions(int resId) {
		// Each call builds a new options object; images are cached both in memory and on disk.
		return new DisplayImageOptions.Builder().showImageOnLoading(resId)
				.showImageForEmptyUri(resId).showImageOnFail(resId)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}
}
