package com.melreTia.sdksample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melreTia.main.ActionBarMenu;
import com.melreTia.main.R;
import com.zendeto.androidlelibrary.ble.SmartDevice;
import com.zendeto.androidlelibrary.ble.SmartDeviceType;
import com.zendeto.androidlelibrary.config.RecordType;
import com.zendeto.androidlelibrary.model.BLETagModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import server.BackendServer;
import standin.smartdevice.SmartDeviceStandIn;
import standin.smartdevice.SmartDeviceStandInShadows;

/** D3: the SDK sample downloads the white list, scans, connects to the picked camera tag and shows its downloaded picture. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SampleListTest {

    /**
     * Only the first test talks to it; it is started and stopped around every test.
     */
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
    public void whiteListThenScanConnectAndDownloadPicture() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
        SmartDeviceStandIn device = new SmartDeviceStandIn("48:E6:95:40:00:06", "PD1234", jpeg.toByteArray());
        SmartDeviceStandInShadows.install(app, device);
        // A server-issued token stands in for the API key typed into the key dialog below.
        String token = server.getState().issueToken(server.getState().user("qc.user"));

        SampleList list = Robolectric.buildActivity(SampleList.class, new Intent(app, SampleList.class)).setup().get();
        list.findViewById(R.id.llaySetApiKeyAndUsername).performClick();
        Dialog keyDialog = ShadowDialog.getLatestDialog();
        ((EditText) keyDialog.findViewById(R.id.edt_ApiKey)).setText(token);
        ((EditText) keyDialog.findViewById(R.id.edt_UserName)).setText("qc.user");
        keyDialog.findViewById(R.id.btn_save).performClick();

        list.findViewById(R.id.llayGetWhiteListDevices).performClick();
        // The request runs in the background, so the test waits until an AlertDialog is the latest
        // dialog.
        SmartDeviceStandInShadows.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // The sample asks without outlet codes, which the SDK refuses before any request.
        TextView response = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("StatusCode : 0 Message : Null OutletCodes Array Not Allow.", response.getText().toString());

        list.findViewById(R.id.llayStartScan).performClick();
        ListView found = ShadowDialog.getLatestDialog().findViewById(R.id.device_scan_dialog_list);
        // Advertises on every pass because the scan may begin after the dialog opens.
        SmartDeviceStandInShadows.runUntil(() -> {
            SmartDeviceStandInShadows.advertise(app, device);
            return found.getAdapter().getCount() > 0;
        });
        // A click on row 0 starts SampleConnect; the main looper is idled so that start is
        // recorded.
        shadowOf(found).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(SampleConnect.class.getName(), next.getComponent().getClassName());

        SampleConnect connect = Robolectric.buildActivity(SampleConnect.class, next).setup().get();
        TextView status = connect.findViewById(R.id.txt_devicestatus);
        // "DISCONNECTED" also ends with "CONNECTED", so it is excluded to wait for the connected
        // state alone.
        SmartDeviceStandInShadows.runUntil(() -> status.getText().toString().endsWith("CONNECTED") && !status.getText().toString().endsWith("DISCONNECTED"));
        // The connection must have sent command 0x8A to the device.
        assertTrue(device.getCommandsReceived().contains(0x8A));

        // Download image data for sequence: a number the device does not hold fails, its picture's shows
        shadowOf(connect).clickMenuItem(R.id.menuitem_downloadimagedataforsequence);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edt_ImageSequenceNumber)).setText("7");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).performClick();
        SmartDeviceStandInShadows.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("Image Fail To Download", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        shadowOf(connect).clickMenuItem(R.id.menuitem_downloadimagedataforsequence);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edt_ImageSequenceNumber)).setText("1");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).performClick();
        // With sequence 1 the download succeeds and SampleConnect starts the image screen, so the
        // wait is for that Intent.
        SmartDeviceStandInShadows.runUntil(() -> shadowOf(connect).peekNextStartedActivity() != null);
        SDKImageActivity image = Robolectric.buildActivity(SDKImageActivity.class, shadowOf(connect).getNextStartedActivity()).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) image.findViewById(R.id.main_img)).getDrawable()).getBitmap();
        // Width 32 matches the JPEG made at the start, so the shown bitmap is the device's
        // picture.
        assertEquals(32, shown.getWidth());
        // Taps the action-bar entry by its title, then waits for command 0x88 to reach the device.
        ActionBarMenu.tap(connect, "Erase All Events");
        SmartDeviceStandInShadows.runUntil(() -> device.getCommandsReceived().contains(0x88));
    }

    @Test
    public void aServerTimeoutThatIsNotAWholeNumberIsAskedAgain() {
        // Needs no server or device; only the timeout dialog's input check runs.
        SampleList list = Robolectric.buildActivity(SampleList.class, new Intent(RuntimeEnvironment.getApplication(), SampleList.class)).setup().get();
        list.findViewById(R.id.llaySetServerRequestTimeoutInterval).performClick();
        Dialog timeout = ShadowDialog.getLatestDialog();
        ((EditText) timeout.findViewById(R.id.edt_Timeout)).setText("2.5");
        timeout.findViewById(R.id.btn_save).performClick();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // "2.5" is rejected because the timeout must be a whole number.
        assertEquals("Please enter a valid number", message.getText().toString());
        // The timeout dialog stays open, so the user can enter the value again.
        assertTrue(timeout.isShowing());
    }

    /** A GPRS hub in the scan list, as SampleList shows it through SDKDeviceListAdapter. */
    private static SDKDeviceListAdapter hubList(Activity activity) {
        // Built straight from the default adapter's remote device with no scan, so each adapter
        // test needs only an activity.
        SmartDevice hub = new SmartDevice(activity, false, BluetoothAdapter.getDefaultAdapter().getRemoteDevice("48:E6:95:40:00:07"), -60, new byte[0], 0, null);
        hub.setBrivotecSmartDeviceType(SmartDeviceType.SmartHub3G);
        hub.setEnableGprsField(true);
        return new SDKDeviceListAdapter(activity, new ArrayList<>(Collections.singletonList(hub)));
    }

    @Test
    public void aReboundHubRowShowsTheNewLastGprsActivityTime() {
        // A bare Activity gives the adapter a context without starting the sample's screens.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SDKDeviceListAdapter adapter = hubList(activity);
        ListView parent = new ListView(activity);
        View row = adapter.getView(0, null, parent);
        String first = ((TextView) row.findViewById(R.id.gprs_activity)).getText().toString();
        adapter.getItem(0).setLastGprsActivityTimeInMinute(600);
        // Passing the first row back as convertView checks that a recycled row is refreshed, not
        // left with its old text.
        adapter.getView(0, row, parent);
        // The time set to 600 minutes on the item must replace the text first shown.
        assertNotEquals(first, ((TextView) row.findViewById(R.id.gprs_activity)).getText().toString());
    }

    @Test
    public void anEmptiedScanListIsAnnounced() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SDKDeviceListAdapter adapter = hubList(activity);
        final int[] changes = {0};
        // Counts change notifications so the test can check how many updateArrayListData sends.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        adapter.updateArrayListData(new ArrayList<>());
        assertEquals(0, adapter.getCount());
        // Exactly one notification for the emptied list, with the count now 0.
        assertEquals(1, changes[0]);
    }

    /** SampleConnect lists downloaded records through SDKFoundDeviceListAdapter. */
    @Test
    public void aLinearMotionDistanceTakesItsUnitFromTheTopTwoBitsOfTheMsbByte() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BLETagModel record = new BLETagModel();
        record.setRecordType((byte) RecordType.LINEAR_MOTION.ordinal());
        record.setDistanceMsb(0x45); // 01000101: unit bits 01 are metres
        record.setDistanceLsb(20);
        record.setEventTime(new Date());
        // Passes null as the first argument and the bare activity as context, and shows one
        // LINEAR_MOTION record.
        SDKFoundDeviceListAdapter adapter = new SDKFoundDeviceListAdapter(null, new ArrayList<>(Collections.singletonList(record)), activity);
        View row = adapter.getView(0, null, new ListView(activity));
        // With an LSB of 20 and the unit bits from 0x45, the row reads "20 m".
        assertEquals("20 m", ((TextView) row.findViewById(R.id.txttempraturevalue)).getText().toString());
    }
}
