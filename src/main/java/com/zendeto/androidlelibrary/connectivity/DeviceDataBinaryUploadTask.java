/*
 * Adapts the task callback to a byte-array result. taskStart clears the stored error and
 * onException stores one. taskCompleted then sends the error to onFailure if there is one, or the
 * data to onSuccess, so onException must come before taskCompleted to count.
 */
package com.zendeto.androidlelibrary.connectivity;

import android.content.Context;

public abstract class DeviceDataBinaryUploadTask implements ICallBack<Object, Object, Object> {

    private Exception exception;
    private Context context;

    public DeviceDataBinaryUploadTask(Context ctx) {
        context = ctx;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void taskStart() {
        exception = null;
    }

    @Override
    public void taskCompleted(Object data) {

        if (exception != null) {
            onFailure(exception);
        } else {
            // A null result reaches onSuccess as null; any other result that is not a byte array
            // throws ClassCastException out of this method.
            onSuccess((byte[]) data);
        }

    }

    @Override
    public void onException(Exception ex) {
        exception = ex;
    }

    @Override
    public void taskProgress(Object... values) {

    }
    protected abstract void onSuccess(byte[] jsonBinaryData);

    protected abstract void onFailure(Exception exception);
}
