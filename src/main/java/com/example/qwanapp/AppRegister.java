/*
 * On each broadcast it receives, creates a WeChat API object for the context and registers the
 * app's identifier with it.
 */
package com.example.qwanapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Weixin的注册广播
 * 
 * */
public class AppRegister extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		final IWXAPI api = WXAPIFactory.createWXAPI(context, null);

		api.registerApp("YOUR_WECHAT_APP_ID");

	}

}
