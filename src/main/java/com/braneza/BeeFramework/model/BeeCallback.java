package com.braneza.BeeFramework.model;

import com.external.androidquery.callback.AjaxCallback;

/**
 * The callback a model hands to its aq: the model overrides callback(url, object, status), calls
 * its own callback(...) first, parses the reply and then OnMessageResponse(...).
 */
public class BeeCallback<T> extends AjaxCallback<T> {
}
