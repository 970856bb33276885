/*
 * Runtime permission helper shared by every screen. requestRunTimePermission asks only for the
 * permissions not yet held and remembers one listener. onRequestPermissionsResult then sorts the
 * system's answer into granted and denied lists and reports once through that listener. Only one
 * request is tracked at a time, so a second call before the answer arrives replaces the first
 * listener.
 */
package com.braneza.BeeFramework.activity;

import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import com.example.qwanapp.core.PermissionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens (a FragmentActivity, so a screen can hold the support fragments).
 */
public class BaseActivity extends FragmentActivity {

	/**
	 * Request code that marks permission replies as this class's own; replies with any other code
	 * only reach super.
	 */
	private static final int REQUEST_RUNTIME_PERMISSION = 0x7f01;

	private PermissionListener mPermissionListener;

	/**
	 * Asks for those of the permissions that are not granted yet. The listener hears onGranted()
	 * when all are granted (at once when nothing needs asking), onGranted(granted) when only some
	 * were granted, and onDenied(denied) when none was.
	 */
	public void requestRunTimePermission(String[] permissions, PermissionListener listener) {
		mPermissionListener = listener;
		List<String> toAsk = new ArrayList<String>();
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				toAsk.add(permission);
			}
		}
		// When every permission is already held, no dialog appears and onGranted() runs
		// synchronously, before this method returns.
		if (toAsk.isEmpty()) {
			listener.onGranted();
		} else {
			ActivityCompat.requestPermissions(this, toAsk.toArray(new String[toAsk.size()]), REQUEST_RUNTIME_PERMISSION);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode != REQUEST_RUNTIME_PERMISSION || mPermissionListener == null) {
			return;
		}
		// The listener is cleared before it is called, so each request is answered at most once.
		PermissionListener listener = mPermissionListener;
		mPermissionListener = null;
		List<String> granted = new ArrayList<String>();
		List<String> denied = new ArrayList<String>();
		for (int i = 0; i < permissions.length; i++) {
			// Missing result entries count as denied. With permissions [A, B] and grantResults
			// [GRANTED] only, A is granted and B is denied, so onGranted([A]) is called.
			if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
				granted.add(permissions[i]);
			} else {
				denied.add(permissions[i]);
			}
		}
		if (denied.isEmpty()) {
			listener.onGranted();
		} else if (!granted.isEmpty()) {
			listener.onGranted(granted);
		} else {
			listener.onDenied(denied);
		}
	}
}
