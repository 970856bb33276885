/*
 * Every request sent through aq has its url rewritten by serverUrl just before AQuery sends it, so
 * models can pass bare protocol paths. Listeners are kept in a list that OnMessageResponse walks
 * in registration order.
 */
package com.braneza.BeeFramework.model;

import android.content.Context;
import android.view.Gravity;

import com.braneza.BeeFramework.view.ToastView;
import com.example.qwanapp.R;
import com.external.androidquery.AQuery;
import com.external.androidquery.callback.AjaxCallback;
import com.external.androidquery.callback.AjaxStatus;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Base of the models: aq sends the requests (a relative path of ProtocolConst goes to the server
 * named by the string resource server_url), callback() is run first on every reply and
 * OnMessageResponse() hands the parsed reply to every registered BusinessResponse.
 */
public class BaseModel {

	protected AQuery aq;
	protected Context mContext;
	protected ArrayList<BusinessResponse> businessResponseArrayList = new ArrayList<BusinessResponse>();

	public BaseModel(Context context) {
		mContext = context;
		aq = new AQuery(context) {
			@Override
			public <K> AQuery ajax(AjaxCallback<K> callback) {
				// Because the url is rewritten inside ajax(), no request sent through aq can
				// bypass the server prefix.
				callback.url(serverUrl(callback.getUrl()));
				return super.ajax(callback);
			}
		};
	}

	/**
	 * A relative path gets the server address (res/values/server.xml) in front; a full url stays.
	 */
	protected String serverUrl(String url) {
		if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
			return url;
		}
		String server = mContext.getString(R.string.server_url);
		if (!server.endsWith("/")) {
			server = server + "/";
		}
		// With server_url "X" and url "/a/b", a slash is appended to X and stripped from the path,
		// giving "X/a/b". "X/" with "a/b" gives the same.
		return server + (url.startsWith("/") ? url.substring(1) : url);
	}

	public void addResponseListener(BusinessResponse listener) {
		// contains() uses equals, so adding the same listener twice leaves one entry and one call
		// per reply.
		if (!businessResponseArrayList.contains(listener)) {
			businessResponseArrayList.add(listener);
		}
	}

	/**
	 * Runs first on every reply: a request that got no reply (jo null) shows the network error.
	 */
	public void callback(String url, JSONObject jo, AjaxStatus status) {
		// Only a missing reply shows the toast; a reply carrying an error code passes silently
		// here.
		if (jo == null) {
			ToastView toast = new ToastView(mContext, mContext.getString(R.string.Network_error));
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	/**
	 * Hands the reply to each registered listener, in the order they were added.
	 */
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// Iterating a copy lets a listener register others during dispatch without a
		// ConcurrentModificationException. A JSONException from one listener skips the listeners
		// after it.
		for (BusinessResponse listener : new ArrayList<BusinessResponse>(businessResponseArrayList)) {
			listener.OnMessageResponse(url, jo, status);
		}
	}
}
