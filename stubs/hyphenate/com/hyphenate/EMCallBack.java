// Stand-in for the Hyphenate (Easemob) chat SDK's EMCallBack: the answer of an asynchronous
// chat call (login, logout). The real SDK is not served here.
package com.hyphenate;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String error);

	void onProgress(int progress, String status);
}
