/*
 * Runs a firmware flash for the listener's device on a background thread. It first tries to hold a
 * partial wake lock, then calls handShake with a 5000 timeout. Only when the handshake returns
 * 1010 does it set the flash status to true and flash the listener's selected firmware. Any other
 * handshake result, or an InterruptedException, sets the status to false. The finally block
 * releases the wake lock if it is still held.
 */
package com.brivotec.carelbtlesdk.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;

import com.brivotec.carelbtlesdk.carelblediscover.BrivotecBLEStatusListener;

public class FlashFirmwareTask extends AsyncTask<Void, Void, Void> {

    private BrivotecBLEStatusListener brivotecBLEStatusListener = null;

    public FlashFirmwareTask(BrivotecBLEStatusListener listener){
        brivotecBLEStatusListener = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // With a null listener the task does nothing and returns null.
        if (brivotecBLEStatusListener != null) {
            PowerManager pm = (PowerManager) brivotecBLEStatusListener.getContext().getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wakeLock = null;
            // If the wake lock cannot be created or acquired, the failure is only logged. wakeLock
            // may then stay null, and the flash still goes ahead.
            try {
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "BRIVOTEC_BLE_DEMO:wakelock");
                wakeLock.acquire();
            }
            catch(Exception e){
                Log.i("BRIVOTEC_BLE_DEMO", "Can't add wakelock to the device");
            }
            try {
                int handshake = brivotecBLEStatusListener.getDevice().handShake(brivotecBLEStatusListener, 5000);

                if (handshake == 1010) {
                    brivotecBLEStatusListener.setFWFlashStatus(true);
                    brivotecBLEStatusListener.getDevice().flashFirmware(brivotecBLEStatusListener.getSelectedFirmware(), brivotecBLEStatusListener, 5000);
                    // This is the release on the success path. The isHeld check in finally stops a
                    // second release of the same lock.
                    if (wakeLock != null) {
                        wakeLock.release();
                    }
                } else {
                    brivotecBLEStatusListener.setFWFlashStatus(false);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                brivotecBLEStatusListener.setFWFlashStatus(false);
            } finally {
                if (wakeLock != null && wakeLock.isHeld()) {
                    wakeLock.release();
                }
            }
        }
        return null;
    }
}
