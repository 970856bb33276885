// Stand-in for the Baidu map SDK's SDKInitializer, which is not served here. The map SDK needs
// an application context before use; the stand-in keeps it.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	private static Context applicationContext;

	public static synchronized void initialize(Context context) {
		applicationContext = context.getApplicationContext();
	}
}
