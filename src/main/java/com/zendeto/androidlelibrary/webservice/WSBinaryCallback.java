package com.zendeto.androidlelibrary.webservice;

/**
 * The older name of {@link com.zendeto.androidlelibrary.sdk.callback.WSBinaryCallback}; it is the
 * same callback.
 */
public interface WSBinaryCallback extends com.zendeto.androidlelibrary.sdk.callback.WSBinaryCallback {
}
