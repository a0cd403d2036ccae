package com.zendeto.androidlelibrary.connectivity;

import android.os.AsyncTask;

/**
 * AsyncTask that reports to an ICallBack: taskStart on the UI thread before doInBackground,
 * taskProgress for published progress and taskCompleted with doInBackground's result.
 */
public abstract class ITaskRunner<A, B, C> extends AsyncTask<A, B, C> {

    private final ICallBack<Object, Object, Object> taskCallBack;

    public ITaskRunner(ICallBack<Object, Object, Object> callBack) {
        this.taskCallBack = callBack;
    }

    @Override
    protected void onPreExecute() {
        if (taskCallBack != null) {
            taskCallBack.taskStart();
        }
    }

    @Override
    protected void onProgressUpdate(B... values) {
        if (taskCallBack != null) {
            taskCallBack.taskProgress((Object[]) values);
        }
    }

    @Override
    protected void onPostExecute(C result) {
        if (taskCallBack != null) {
            taskCallBack.taskCompleted(result);
        }
    }
}
