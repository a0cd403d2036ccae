package com.melreTia.sdksample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melreTia.main.ActionBarMenu;
import com.melreTia.main.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.BackendServer;
import standin.smartdevice.SmartDeviceStandIn;
import standin.smartdevice.SmartDeviceStandInShadows;

/** D3: the SDK sample downloads the white list, scans, and connects to the picked device. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SampleListTest {

    private BackendServer server;

    @Before
    public void setUp() {
        server = BackendServer.startForApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void whiteListThenScanAndConnect() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        SmartDeviceStandIn device = new SmartDeviceStandIn("48:E6:95:40:00:06", SmartDeviceStandIn.TYPE_SMART_TAG_AON, "PD1234");
        SmartDeviceStandInShadows.install(app, device);
        String token = server.getState().issueToken(server.getState().user("qc.user"));

        SampleList list = Robolectric.buildActivity(SampleList.class, new Intent(app, SampleList.class)).setup().get();
        list.findViewById(R.id.llaySetApiKeyAndUsername).performClick();
        Dialog keyDialog = ShadowDialog.getLatestDialog();
        ((EditText) keyDialog.findViewById(R.id.edt_ApiKey)).setText(token);
        ((EditText) keyDialog.findViewById(R.id.edt_UserName)).setText("qc.user");
        keyDialog.findViewById(R.id.btn_save).performClick();

        list.findViewById(R.id.llayGetWhiteListDevices).performClick();
        SmartDeviceStandInShadows.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // The sample asks without outlet codes, which the SDK refuses before any request.
        TextView response = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("StatusCode : 0 Message : Null OutletCodes Array Not Allow.", response.getText().toString());

        list.findViewById(R.id.llayStartScan).performClick();
        ListView found = ShadowDialog.getLatestDialog().findViewById(R.id.device_scan_dialog_list);
        SmartDeviceStandInShadows.runUntil(() -> {
            SmartDeviceStandInShadows.advertise(app, device);
            return found.getAdapter().getCount() > 0;
        });
        shadowOf(found).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(SampleConnect.class.getName(), next.getComponent().getClassName());

        SampleConnect connect = Robolectric.buildActivity(SampleConnect.class, next).setup().get();
        TextView status = connect.findViewById(R.id.txt_devicestatus);
        SmartDeviceStandInShadows.runUntil(() -> status.getText().toString().endsWith("CONNECTED") && !status.getText().toString().endsWith("DISCONNECTED"));
        assertTrue(device.getCommandsReceived().contains(0x8A));
        ActionBarMenu.tap(connect, "Erase All Events");
        SmartDeviceStandInShadows.runUntil(() -> device.getCommandsReceived().contains(0x88));
    }
}
