package com.microsoft.windowsazure.notifications;

import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the Azure notifications library's handler base class (not served): an app
 * subclasses it to receive the pushes NotificationsManager hands on.
 */
public abstract class NotificationsHandler {
    public void onReceive(Context context, Bundle bundle) {
    }
}
