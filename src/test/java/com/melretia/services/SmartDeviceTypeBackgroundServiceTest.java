package com.melreTia.services;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The device-type download, an IntentService: its queued Intents are handled one after another. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SmartDeviceTypeBackgroundServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void handlingAnIntentLeavesTheQueuedOnesRunning() {
        Intent intent = new Intent(app, SmartDeviceTypeBackgroundService.class);
        SmartDeviceTypeBackgroundService service = Robolectric.buildService(SmartDeviceTypeBackgroundService.class, intent).create().get();

        service.onHandleIntent(intent);

        // IntentService stops itself by start id once its queue is empty; one Intent must not stop it.
        assertFalse(shadowOf(service).isStoppedBySelf());
    }
}
