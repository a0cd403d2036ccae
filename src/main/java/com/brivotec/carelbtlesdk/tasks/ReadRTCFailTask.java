/*
 * Fetches RTC fail data from the device on a background thread and hands it to the listener.
 * doInBackground returns the device's status and bytes, and onPostExecute reports success with the
 * bytes only for status 550, failure otherwise.
 */
package com.brivotec.carelbtlesdk.tasks;

import android.os.AsyncTask;
import android.util.Pair;

import com.brivotec.carelbtlesdk.carelblediscover.BrivotecBLEStatusListener;

public class ReadRTCFailTask extends AsyncTask<Void, Void, Pair<Integer, byte[]>> {

    /**
     * The brivotec devices listener.
     */
    private BrivotecBLEStatusListener brivotecBLEStatusListener;


    public ReadRTCFailTask(BrivotecBLEStatusListener brivotecBLEStatusListener)
    {
        // Assign values.
        this.brivotecBLEStatusListener = brivotecBLEStatusListener;

    }

    @Override
    protected Pair<Integer, byte[]> doInBackground(Void... voids) {
        if(brivotecBLEStatusListener == null) {
            return null;
        }
        // The loop repeats only while reads are interrupted and isReadRTCFail stays true; a
        // completed read returns at once.
        while(brivotecBLEStatusListener.isReadRTCFail()) {

            try {
                return brivotecBLEStatusListener.getDevice().getRTCFail(5000);

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Pair<Integer, byte[]> result) {
        super.onPostExecute(result);
        if(brivotecBLEStatusListener != null) {
            // A null result comes from a missing listener, a disabled read or an interrupted read
            // after isReadRTCFail turned false.
            if( result != null){
                if( result.first == 550)
                    brivotecBLEStatusListener.setReadRTCFailTaskResponse(true, result.second);
                else
                    brivotecBLEStatusListener.setReadRTCFailTaskResponse(false, null);
            }
            else
                brivotecBLEStatusListener.setReadRTCFailTaskResponse(false, null);
        }
    }
}
