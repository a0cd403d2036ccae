/*
 * Runs the association upload service directly from its own Intent and checks that each queued
 * local association reaches the server. The test signs a user in with a server-issued token,
 * queues two cooler-to-device rows through queue, and starts the service. It then waits until the
 * local queue is empty before checking each cooler's device id on the server.
 */
package com.melreTia.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.melreTia.main.Common;
import com.zendeto.androidlelibrary.config.HarborCredentials;
import com.zendeto.androidlelibrary.config.SPreferences;
import com.zendeto.androidlelibrary.sqlite.SQLiteHelper;
import com.zendeto.androidlelibrary.sqlite.SqLiteAssignedDeviceModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import server.BackendServer;

/** V2: the sticky association upload, started by its service Intent (nothing in the app starts it). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AssociationDataUploadServiceTest {
    /**
     * Field initializers run again for each test instance JUnit creates, so every test gets a
     * fresh server.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final BackendServer server = BackendServer.startForApp();

    @After
    public void tearDown() {
        Common.harborCredentials = null;
        server.stop();
        SQLiteHelper.onDestroy();
    }

    @Test
    public void queuedAssociationsAreUploadedOneByOne() throws Exception {
        SPreferences.setUserName(app, "qc.user");
        SPreferences.setBdToken(app, server.getState().issueToken(server.getState().user("qc.user")));
        // Common.harborCredentials is static; tearDown sets it back to null.
        Common.harborCredentials = new HarborCredentials("qc.user", "Qc#2024", 1);
        queue("INIOT10000001", "48:E6:95:00:00:01");
        queue("INIOT10000003", "48:E6:95:70:00:04");

        ServiceController<AssociationDataUploadService> controller = Robolectric.buildService(AssociationDataUploadService.class,
                new Intent(app, AssociationDataUploadService.class)).create().startCommand(0, 1);
        long end = System.currentTimeMillis() + 10000;
        // Polls up to 10 s until the queue is empty, idling the main looper each pass so work the
        // service posts there also runs.
        while (!new SqLiteAssignedDeviceModel().list(app, 1).isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Destroyed once the wait ends, before the server state is checked.
        controller.destroy();

        // Each cooler must map to its own device id, so both rows went up.
        assertEquals("1138576", server.getState().associationOfCooler("INIOT10000001").device);
        assertEquals("8478611", server.getState().associationOfCooler("INIOT10000003").device);
    }

    /**
     * Adds one pending association row with a fixed associated-on time.
     */
    private void queue(String cooler, String mac) {
        SqLiteAssignedDeviceModel row = new SqLiteAssignedDeviceModel();
        row.setCoolerId(cooler);
        row.setMacAddress(mac);
        row.setAssociatedOn("03/01/2024 10:00:00 AM");
        row.save(app);
    }
}
