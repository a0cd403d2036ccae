/*
 * Dispatches process lifecycle events to a BackgroundForegroundObserver by direct calls. Start
 * calls onAppInForeground, stop calls onAppInBackground, and any other event does nothing.
 */
package com.brivibex.dordelix.core;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class ProcessStatusMonitor_BackgroundForegroundObserver_LifecycleAdapter implements GeneratedAdapter {
    final ProcessStatusMonitor.BackgroundForegroundObserver observer;

    ProcessStatusMonitor_BackgroundForegroundObserver_LifecycleAdapter(ProcessStatusMonitor.BackgroundForegroundObserver observer) {
        this.observer = observer;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        final boolean hasLogger = logger != null;
        // Calls flagged as any-event dispatch return at once, because the observer has no handler
        // for every event.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            // With a logger present, the method runs only if approveCall allows it by name; with
            // no logger it runs every time.
            if (!hasLogger || logger.approveCall("onAppInForeground", 1)) {
                observer.onAppInForeground();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_STOP) {
            if (!hasLogger || logger.approveCall("onAppInBackground", 1)) {
                observer.onAppInBackground();
            }
        }
    }
}
