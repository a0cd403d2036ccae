package com.zendeto.androidlelibrary.connectivity;

import android.content.Context;

/**
 * Callback of an HTTP task (HttpTask, HttpTaskAsync): taskStart before the request, taskCompleted
 * with the task's result afterwards, and onException, called from the background thread, when
 * the request failed. getContext is for callbacks that need one (a 401 sets the re-login flag
 * through it); the others need not supply it.
 */
public interface ICallBack<A, B, C> {

    void taskStart();

    void taskProgress(Object... values);

    void taskCompleted(Object data);

    void onException(Exception exception);

    default Context getContext() {
        return null;
    }
}
