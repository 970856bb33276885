// A small working replacement of the vendored android-query library (com.external.androidquery):
// only what the app uses. AQuery binds a Context, an optional progress dialog, and starts requests.
package com.external.androidquery;

import android.app.Dialog;
import android.content.Context;

import com.external.androidquery.callback.AjaxCallback;

public class AQuery {

	private Context context;
	private Dialog progress;

	public AQuery(Context context) {
		this.context = context;
	}

	/**
	 * The dialog is shown while the next request started by ajax() runs, and dismissed after it.
	 */
	public AQuery progress(Dialog dialog) {
		this.progress = dialog;
		return this;
	}

	/**
	 * Posts the callback's params to its url on a background thread; the callback is answered on the
	 * main thread.
	 */
	public <K> AQuery ajax(AjaxCallback<K> callback) {
		Dialog dialog = progress;
		progress = null;
		callback.progress(dialog);
		callback.async();
		return this;
	}
}
