/*
 * Holds a single lazily created SCSCommunication for the whole process; the synchronized static
 * getter makes concurrent first calls create it only once.
 */
package com.torneren.wellington;

import android.content.Context;

import com.dravalix.scs.scscommunicationsdk.SCSCommunication;
import com.dravalix.scs.scscommunicationsdk.SCSCommunicationFactory;
import com.dravalix.scs.scscommunicationsdk.SCSException;

public class SCSUtils {

    private static  SCSCommunication scsCommunication;
    /**
     *
     * @param context -> App Context
     * @return -> Return instance of class SCSCommunication
     */
    public synchronized static SCSCommunication getInstance(Context context){
        try {
            if(scsCommunication == null){
                String sdkKey = "YOUR_SCS_SDK_KEY";
                // The application context is used so the shared instance does not keep the
                // caller's Activity; if creation throws SCSException, null is returned and the
                // next call tries again.
                scsCommunication = SCSCommunicationFactory.initSCSCommunication(context.getApplicationContext(),sdkKey, System.currentTimeMillis());
            }
        } catch (SCSException e) {
            e.printStackTrace();
        }

        return scsCommunication;
    }




}
