/*
 * Hands out one shared LocationController and switches it between the real implementation and the
 * stub to match the disabled flag.
 */
package com.brivibex.dordelix.location;

import android.content.Context;

public final class LocationControllerProvider {

    private static LocationController instance;
    private static LocationDataSender dataSender;

    private static boolean disabled;

    private LocationControllerProvider() {
    }

    /**
     * A new instance is built only when the stored one is of the wrong type, so changing the flag
     * takes effect on the next call. When no sender has been set, a default one is created and
     * kept. The context is used only when an instance is built.
     */
    public static LocationController getInstance(Context context)
    {
        if (disabled) {
            if (!(instance instanceof LocationControllerStub)) {
                instance = new LocationControllerStub(context);
            }
        } else {
            if (!(instance instanceof LocationControllerImpl)) {
                if (dataSender == null) {
                    dataSender = new LocationDataSenderDefault(context);
                }
                instance = new LocationControllerImpl(context, dataSender);
            }
        }

        return instance;
    }

    public static boolean isDisabled() {
        return disabled;
    }

    public static void setDisabled(boolean disabled) {
        LocationControllerProvider.disabled = disabled;
    }

    public static void setLocationDataSender(LocationDataSender locationDataSender) {
        dataSender = locationDataSender;
        // Clearing the instance makes the next getInstance build a new controller with this
        // sender.
        instance = null;
    }
}
