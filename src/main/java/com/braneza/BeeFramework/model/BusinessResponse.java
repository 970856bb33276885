/*
 * Single callback through which models report each reply to screens; one screen may register on
 * several models at once.
 */
package com.braneza.BeeFramework.model;

import com.external.androidquery.callback.AjaxStatus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Told of every reply a model gets, after the model has parsed it; screens tell the requests apart
 * by url (url.endsWith(ProtocolConst.X)).
 */
public interface BusinessResponse {
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException;
}
