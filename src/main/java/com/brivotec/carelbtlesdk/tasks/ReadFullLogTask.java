/*
 * AsyncTask whose constructor is empty and whose background step only returns null.
 */
package com.brivotec.carelbtlesdk.tasks;

import android.os.AsyncTask;

public class ReadFullLogTask extends AsyncTask<Void, Void, Void> {

    public ReadFullLogTask(){

    }

    @Override
    protected Void doInBackground(Void... params) {
        return null;
    }
}
