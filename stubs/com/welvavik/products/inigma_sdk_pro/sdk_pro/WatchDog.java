/*
 * Stand-in for the scan watchdog of the Inigma barcode SDK (vendor code that can't be had): a
 * timer that calls OnTimeout once, the given number of seconds after Start, unless Stop (or a
 * new Start) comes first.
 */
package com.welvavik.products.inigma_sdk_pro.sdk_pro;

import java.util.Timer;
import java.util.TimerTask;

public class WatchDog
{
    public interface Observer
    {
        void OnTimeout();
    }

    private Timer timer = null;

    public synchronized void Start(int seconds, final Observer observer)
    {
        Stop();
        timer = new Timer("WatchDog", true);
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                observer.OnTimeout();
            }
        }, seconds * 1000L);
    }

    public synchronized void Stop()
    {
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
    }
}
