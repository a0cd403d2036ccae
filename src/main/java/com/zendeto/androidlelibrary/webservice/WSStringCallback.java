package com.zendeto.androidlelibrary.webservice;

/**
 * The older name of {@link com.zendeto.androidlelibrary.sdk.callback.WSStringCallback}; it is the
 * same callback.
 */
public interface WSStringCallback extends com.zendeto.androidlelibrary.sdk.callback.WSStringCallback {
}
