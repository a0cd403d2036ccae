/*
 * Tracks whether the app process is in the foreground. It observes the process lifecycle: the
 * start event sets a flag and the stop event clears it. The single instance is created eagerly
 * when the class loads, and its constructor registers the observer. isForeground reads false until
 * the observer receives a start event.
 */
package com.brivibex.dordelix.core;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

public final class ProcessStatusMonitor {

    private static final ProcessStatusMonitor instance = new ProcessStatusMonitor ();
    private boolean foreground;

    private ProcessStatusMonitor () {
        ProcessLifecycleOwner.get ().getLifecycle ().addObserver (new BackgroundForegroundObserver ());
    }

    public static ProcessStatusMonitor getInstance () {
        return instance;
    }

    public boolean isForeground () {
        return foreground;
    }

    private void setForeground (boolean foreground) {
        this.foreground = foreground;
    }

    /**
     * Inner, non-static class, so each observer writes the flag of the monitor that created it.
     */
    public class BackgroundForegroundObserver implements LifecycleObserver {

        @OnLifecycleEvent (Lifecycle.Event.ON_START)
        public void onAppInForeground () {
            setForeground (true);
        }

        @OnLifecycleEvent (Lifecycle.Event.ON_STOP)
        public void onAppInBackground () {
            setForeground (false);
        }

    }

}
