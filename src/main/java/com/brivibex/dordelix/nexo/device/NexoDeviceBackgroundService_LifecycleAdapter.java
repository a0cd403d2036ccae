/*
 * Routes process lifecycle events to the service: ON_START calls onStart, ON_STOP calls onStop,
 * and every other event, including ON_ANY dispatches, does nothing.
 */
package com.brivibex.dordelix.nexo.device;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class NexoDeviceBackgroundService_LifecycleAdapter implements GeneratedAdapter {
    /**
     * The service instance whose hooks are invoked.
     */
    final NexoDeviceBackgroundService mReceiver;

    NexoDeviceBackgroundService_LifecycleAdapter(NexoDeviceBackgroundService receiver) {
        mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny,
            MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // The service has no ON_ANY handler, so these dispatches return immediately.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            // When a logger is given, it must approve the call, so the hook runs at most once for
            // an event; without a logger the hook always runs.
            if (!hasLogger || logger.approveCall("onStart", 1)) {
                mReceiver.onStart();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_STOP) {
            if (!hasLogger || logger.approveCall("onStop", 1)) {
                mReceiver.onStop();
            }
            return;
        }
    }
}
