/*
 * Stand-in for the face-check device/service (camera capture, liveness and face match) that
 * FaceDiscernActivity asks whether the person in front of the phone is the account holder.
 * There is no camera or face service here: detect() answers at once, on the caller's thread,
 * that the face matched, so the flow after the check can continue.
 */
package com.facecheck;

import android.app.Activity;

public class FaceCheck {

	/** 识别结果：passed 是否通过，message 给用户看的说明 */
	public interface Callback {
		void onResult(boolean passed, String message);
	}

	public static void detect(Activity activity, Callback callback) {
		callback.onResult(true, "识别成功");
	}
}
