/*
 * Drives DashBoardActivity against SmartDeviceStandIn devices installed in the BLE shadows. Each
 * connecting test first finds its device with a BluetoothLeScanner through scan and puts it in
 * Utils.smartDeviceForDashboardActivity for the screen to pick up. It then builds the screen and
 * polls with runUntil for commands the device has received, for toasts, or for dialogs. Settings
 * are changed through pick, menu commands go through ActionBarMenu or clickMenuItem, and results
 * are read from the screen's views, from dialogs through shown, or by sending commands to the
 * device directly. The default uncaught-exception handler is replaced before each test and
 * restored after it.
 */
package com.melreTia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.melreTia.main.dialog.CommandResultDialog;
import com.melreTia.main.dialog.TimePickerFragment;
import com.melreTia.sdksample.SDKImageActivity;
import com.zendeto.androidlelibrary.ble.BluetoothLeDeviceStore;
import com.zendeto.androidlelibrary.ble.BluetoothLeScanner;
import com.zendeto.androidlelibrary.ble.ScanType;
import com.zendeto.androidlelibrary.ble.ScannerCallback;
import com.zendeto.androidlelibrary.ble.SmartDevice;
import com.zendeto.androidlelibrary.ble.SmartDeviceModel;
import com.zendeto.androidlelibrary.config.Commands;
import com.zendeto.androidlelibrary.config.DefaultPassword;
import com.zendeto.androidlelibrary.config.SPreferences;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.model.CommandDataModel;
import com.zendeto.androidlelibrary.reader.CommandResponds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.smartdevice.SmartDeviceStandIn;
import standin.smartdevice.SmartDeviceStandInShadows;

/** D1: the dashboard connects to a smart device, shows its details and settings, and writes two settings; a camera tag's picture downloads to the image screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DashBoardActivityTest {

    /**
     * Saved before each test and put back afterwards, so neither this class's handler nor one the
     * screen installs outlives the test.
     */
    private Thread.UncaughtExceptionHandler previousHandler;

    /** The screen installs a process-wide handler that exits when none was set before it. */
    @Before
    public void keepUncaughtHandler() {
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Because a handler is already set when the screen starts, an uncaught error is printed
        // rather than handed to an exiting handler.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> error.printStackTrace());
    }

    @After
    public void restoreUncaughtHandler() {
        // The saved handler may be null, and restoring it undoes this test's handler together with
        // any handler set on top of it.
        Thread.setDefaultUncaughtExceptionHandler(previousHandler);
    }

    @Test
    public void connectReadAndWrite() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        SPreferences.setDeviceConnectionTimeout(app, 30);
        SPreferences.setFactorySetupModuleAccess(app, true);
        SmartDeviceStandIn device = new SmartDeviceStandIn("1C:CA:E3:10:20:35", SmartDeviceStandIn.TYPE_SMART_TAG_AON, DefaultPassword.PWD_DEFAULT.getPassword());
        // The door is opened and closed before the screen connects, and the event index the screen
        // then shows is 2.
        device.setDoorOpen(true);
        device.setDoorOpen(false);
        // The device holds a heartbeat interval, a global tx power and iBeacon major/minor/RSSI.
        device.onCommand(new byte[]{0x02, 15});
        device.onCommand(new byte[]{0x1B, 1, 1, -8});
        device.onCommand(new byte[]{0x19, 2, 2, 7, 0, 9, 0, -59});
        // The scanned device is handed to the screen through this static field, which must be set
        // before the screen is built.
        Utils.smartDeviceForDashboardActivity = scan(app, device);

        DashBoardActivity screen = Robolectric.buildActivity(DashBoardActivity.class, new Intent(app, DashBoardActivity.class)).setup().get();
        TextView eventIndex = screen.findViewById(R.id.eventCurrentIndexTxt);
        TextView major = screen.findViewById(R.id.iBeaconConfigrationMajorValue);
        // The detail read ends with the Eddystone TLM broadcast values.
        TextView tlmTxPower = screen.findViewById(R.id.tlmConfigrationBroadcastTxValue);
        // Waiting for the TLM tx power text means the whole detail read has ended before any other
        // value is checked.
        SmartDeviceStandInShadows.runUntil(() -> tlmTxPower.getText().length() > 0);
        // These are the values read on connect: event index 2, last-read index 0, heartbeat 15, tx
        // power -8 and major 7, each matching what the device was given before the screen started.
        assertEquals("2", eventIndex.getText().toString());
        TextView lastRead = screen.findViewById(R.id.lastReadEventId);
        assertEquals("0", lastRead.getText().toString());
        assertEquals("15", ((TextView) screen.findViewById(R.id.hearBeatTxt)).getText().toString());
        assertEquals("-8", ((TextView) screen.findViewById(R.id.globalTxPowerTxt)).getText().toString());
        assertEquals("7", major.getText().toString());
        // Back closes the Tx power picker and keeps the value
        screen.findViewById(R.id.globalTxPowerLayout).performClick();
        // Back on the picker dialog must leave -8 in place; the idle lets the dismissal run before
        // the check.
        ShadowDialog.getLatestDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("-8", ((TextView) screen.findViewById(R.id.globalTxPowerTxt)).getText().toString());

        // The user sets the heartbeat interval and moves the last-read event index on, and saves.
        pick(screen, R.id.heartBeatLayout, "30");
        pick(screen, R.id.lastReadIndexLayout, "2");
        screen.findViewById(R.id.save_device_settings).performClick();
        // The save is treated as having reached the device once the device has received 0x93.
        SmartDeviceStandInShadows.runUntil(() -> device.getCommandsReceived().contains(0x93));
        // EVENT_COUNT answers the current event index, then the last-read index.
        assertEquals(2, device.onCommand(new byte[]{(byte) 0x86}).get(0)[3]);
        // A command chosen from the action bar's menu reaches the device.
        ActionBarMenu.tap(screen, "Read available event");
        // A tag's menu offers no hub or energy-meter entry.
        List<String> entries = ActionBarMenu.titles(screen);
        // disjoint fails if any hub or energy-meter entry is listed, and the failure message
        // prints the full list of entries.
        assertTrue(entries.toString(), Collections.disjoint(entries, Arrays.asList("Device smart hub", "Get sh apn", "Device energy meter", "Set relay status on")));
        // 0x92 shows that the menu command chosen above reached the device; the wait runs after
        // the titles have been read.
        SmartDeviceStandInShadows.runUntil(() -> device.getCommandsReceived().contains(0x92));
        // The configuration read is sent to the device directly and parsed with the library's
        // response parser. Entry 1 holds the heartbeat saved earlier, 30.
        ArrayList<CommandDataModel> configuration = CommandResponds.getCommandResponds(null,
                device.onCommand(new byte[]{(byte) 0x8B}).get(0), Commands.READ_CONFIGURATION_PARAMETER, null, 0);
        assertEquals("30", configuration.get(1).Data);
    }

    @Test
    public void hubWritesAndReadsBackAUrlOfThreePackets() throws Exception {
        SmartDeviceStandIn hub = new SmartDeviceStandIn("48:E6:95:4B:72:1E", 46, DefaultPassword.PWD_DEFAULT.getPassword());
        DashBoardActivity screen = dashboardOf(hub);

        // The URL is 41 characters long, which splits into packets of 17, 17 and 7.
        String url = "http://iot.hub6.verify-server.test/api/v2";
        // The two titles first open the hub submenu and then choose its entry.
        ActionBarMenu.tap(screen, "Device smart hub", "Set sh url");
        AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.input_value_sh_apn)).setText(url);
        // The positive button starts the write. The count of four is reached only after the header
        // and all three packets have been received.
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the header, then three packets of 17, 17 and 7 characters
        SmartDeviceStandInShadows.runUntil(() -> Collections.frequency(hub.getCommandsReceived(), 0x17) == 4);
        ActionBarMenu.tap(screen, "Device smart hub", "Get sh url");
        // The read-back value is shown in a dialog as ": " followed by the URL, and shown waits
        // until that text appears.
        assertEquals(": " + url, shown(url).getText().toString());
    }

    @Test
    public void ffmbSaveOfANewEnvironmentIntervalRunsOnToTheEnd() throws Exception {
        SmartDeviceStandIn ffmb = new SmartDeviceStandIn("1C:CA:E3:10:20:58", SmartDeviceStandIn.TYPE_SOLLATEK_FFMB, DefaultPassword.PWD_DEFAULT.getPassword());
        ffmb.onCommand(new byte[]{0x02, 15});
        SPreferences.setFactorySetupModuleAccess(RuntimeEnvironment.getApplication(), true);
        DashBoardActivity screen = dashboardOf(ffmb);
        // The save is only started after the read-completion toast, so it does not run in the
        // middle of the initial read.
        SmartDeviceStandInShadows.runUntil(() -> "Finishing Read GET comands".equals(ShadowToast.getTextOfLatestToast()));
        pick(screen, R.id.environmentLayout, "20");
        screen.findViewById(R.id.save_device_settings).performClick();
        // The test ends only when the success toast appears, which a save that stopped partway
        // would never show.
        SmartDeviceStandInShadows.runUntil(() -> "Selected values are updated successfully".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void saveWithAnEmptyLastReadIndexRunsOnToTheEnd() throws Exception {
        SmartDeviceStandIn tag = new SmartDeviceStandIn("1C:CA:E3:10:20:69", SmartDeviceStandIn.TYPE_SMART_TAG_AON, DefaultPassword.PWD_DEFAULT.getPassword());
        SPreferences.setFactorySetupModuleAccess(RuntimeEnvironment.getApplication(), true);
        DashBoardActivity screen = dashboardOf(tag);
        SmartDeviceStandInShadows.runUntil(() -> "Finishing Read GET comands".equals(ShadowToast.getTextOfLatestToast()));
        // as when the event count was not read
        ((TextView) screen.findViewById(R.id.lastReadEventId)).setText("");
        // The heartbeat change gives the save something to write while the last-read index is
        // empty.
        pick(screen, R.id.heartBeatLayout, "30");
        screen.findViewById(R.id.save_device_settings).performClick();
        SmartDeviceStandInShadows.runUntil(() -> "Selected values are updated successfully".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aTimePickerRecreatedOnRotationCloses() {
        // A bare Activity hosts the picker, so recreation is exercised without the dashboard.
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        new TimePickerFragment(host.get(), 0, 0, 0, 0, new TimePickerFragment.ICustomDateTimeListener() {
            public void onSet(TimePicker view, String date, String hours) { }
            public void onCancel() { }
        }).show(host.get().getFragmentManager(), "TimePicker");
        // executePendingTransactions makes the show take effect before the fragment is looked up
        // by tag.
        host.get().getFragmentManager().executePendingTransactions();
        assertTrue(host.get().getFragmentManager().findFragmentByTag("TimePicker") != null);
        // recreate tears the activity down and rebuilds it with its fragments restored, and the
        // idle runs what the restored picker does when it starts.
        host.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // the recreated picker has no listener for a time the user sets
        assertNull(host.get().getFragmentManager().findFragmentByTag("TimePicker"));
    }

    @Test
    public void hubReadsItsBatteryAndListsTheDevicesItHasSeen() throws Exception {
        SmartDeviceStandIn hub = new SmartDeviceStandIn("48:E6:95:4B:72:2F", 46, DefaultPassword.PWD_DEFAULT.getPassword());
        // The hub reports battery 64 and has seen one tag whose firmware major is 3; that tag is
        // the row checked below.
        hub.setBatteryLevel(64);
        SmartDeviceStandIn tag = new SmartDeviceStandIn("1C:CA:E3:10:20:47", SmartDeviceStandIn.TYPE_SMART_TAG_AON, "tg0001");
        tag.setFirmware(3, 9);
        hub.setSeenDevices(tag);
        DashBoardActivity screen = dashboardOf(hub);

        ActionBarMenu.tap(screen, "Device smart hub", "Get power status of sh");
        // shown waits for a dialog that contains ": 64" and returns that view.
        assertEquals(": 64", shown(": 64").getText().toString());
        // The battery dialog is dismissed so that the next latest dialog is the version result.
        ShadowDialog.getLatestDialog().dismiss();
        // SD version info: the count first, then a packet a seen device, listed in the result dialog
        ActionBarMenu.tap(screen, "Device smart hub", "Get sd ver info data");
        // The result list has one row, one for each device the hub has seen.
        SmartDeviceStandInShadows.runUntil(() -> ShadowDialog.getLatestDialog() instanceof CommandResultDialog);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.main_activity_devicelist);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("1C:CA:E3:10:20:47", ((TextView) row.findViewById(R.id.macaddressvalue)).getText().toString());
        assertEquals("3", ((TextView) row.findViewById(R.id.txtnordicmajorvalue)).getText().toString());
        // ping: the same list, with the RSSI and the times the hub saw the device
        Dialog versions = ShadowDialog.getLatestDialog();
        versions.dismiss();
        ActionBarMenu.tap(screen, "Device smart hub", "Get ping data");
        // The wait needs both conditions, because the old versions dialog is also a
        // CommandResultDialog.
        SmartDeviceStandInShadows.runUntil(() -> ShadowDialog.getLatestDialog() != versions && ShadowDialog.getLatestDialog() instanceof CommandResultDialog);
        list = ShadowDialog.getLatestDialog().findViewById(R.id.main_activity_devicelist);
        row = list.getAdapter().getView(0, null, list);
        // The ping row shows the RSSI the hub reports for the seen tag, 60.
        assertEquals("60", ((TextView) row.findViewById(R.id.txtrssivalue)).getText().toString());
    }

    /** The dashboard of the hub, found by a scan, once it has connected and read the hub's clock. */
    private static DashBoardActivity dashboardOf(SmartDeviceStandIn hub) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        SPreferences.setDeviceConnectionTimeout(app, 30);
        Utils.smartDeviceForDashboardActivity = scan(app, hub);
        DashBoardActivity screen = Robolectric.buildActivity(DashBoardActivity.class, new Intent(app, DashBoardActivity.class)).setup().get();
        // Returning only after 0x82 has been received keeps menu taps from running before the
        // connection is up.
        SmartDeviceStandInShadows.runUntil(() -> hub.getCommandsReceived().contains(0x82));
        return screen;
    }

    /** The view of the latest dialog that shows the text, once it shows. */
    private static TextView shown(String text) throws Exception {
        // findViewsWithText matches views whose text contains the string and appends them to the
        // list on each poll. The loop stops at the first non-empty result, and the first match is
        // returned.
        ArrayList<View> shown = new ArrayList<>();
        SmartDeviceStandInShadows.runUntil(() -> {
            ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(shown, text, View.FIND_VIEWS_WITH_TEXT);
            return !shown.isEmpty();
        });
        return (TextView) shown.get(0);
    }

    /**
     * Taps a settings row, types the value into the dialog's input_value field, presses button2 to
     * confirm and idles so the screen takes the value.
     */
    private static void pick(DashBoardActivity screen, int row, String value) {
        screen.findViewById(row).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((EditText) picker.findViewById(R.id.input_value)).setText(value);
        picker.findViewById(R.id.button2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cameraTagPictureDownloadsAndShowsAndAfterANewScanAnStmUpdateSaysItIsNotConnected() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        SPreferences.setDeviceConnectionTimeout(app, 30);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A 40x30 JPEG is encoded in memory and handed to the device as its stored picture; its
        // byte size is what the image table must show.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
        SmartDeviceStandIn device = new SmartDeviceStandIn("1C:CA:E3:10:20:84", DefaultPassword.PWD_DEFAULT.getPassword(), jpeg.toByteArray());
        Utils.smartDeviceForDashboardActivity = scan(app, device);

        DashBoardActivity screen = Robolectric.buildActivity(DashBoardActivity.class, new Intent(app, DashBoardActivity.class)).setup().get();
        // Robolectric's TabHost keeps the three capture tabs without their indicator views, which the gyroscope read enables
        TabWidget tabs = ((TabHost) screen.findViewById(R.id.tabHost)).getTabWidget();
        for (int i = 0; i < 3; i++) {
            tabs.addView(new TextView(app));
        }
        // the detail read ends with the nine Eddystone reads and closes its wait dialog
        SmartDeviceStandInShadows.runUntil(() -> Collections.frequency(device.getCommandsReceived(), 0x9D) == 9 && !ShadowDialog.getLatestDialog().isShowing());
        // the image file table lists the held picture: its size and sequence number
        TableRow row = (TableRow) ((TableLayout) screen.findViewById(R.id.imageTableLayout)).getChildAt(1);
        // The row's second and third cells are joined with a space and compared with the JPEG's
        // byte count followed by sequence 1.
        assertEquals(jpeg.size() + " 1", ((TextView) row.getChildAt(1)).getText() + " " + ((TextView) row.getChildAt(2)).getText());
        shadowOf(screen).clickMenuItem(R.id.action_download_image);
        // peekNextStartedActivity waits for the Intent without consuming it, so
        // getNextStartedActivity can still return it on the next line.
        SmartDeviceStandInShadows.runUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // The image screen is built from the Intent the download started, so it shows what the
        // download handed it.
        SDKImageActivity image = Robolectric.buildActivity(SDKImageActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) image.findViewById(R.id.main_img)).getDrawable()).getBitmap();
        // Width 40 matches the encoded bitmap, which shows that the downloaded bytes decode to the
        // same picture.
        assertEquals(40, shown.getWidth());
        // the row's delete button deletes it: the device's table is empty
        row.getChildAt(4).performClick();
        SmartDeviceStandInShadows.runUntil(() -> device.getCommandsReceived().contains(0x13));
        // After the delete, reading the device's image table directly returns a single response
        // packet.
        assertEquals(1, device.onCommand(new byte[]{(byte) 0x98}).size());
        // a new scan (the dashboard's search click) clears the connected device, which an STM update then asks for
        View search = new View(app);
        // onClick branches on the view's id, so a bare View carrying the search id takes the same
        // path as tapping search.
        search.setId(R.id.main_activity_img_search);
        screen.onClick(search);
        shadowOf(screen).clickMenuItem(R.id.action_stm_dfu);
        // With the connected device cleared, the STM update item only shows a toast saying the
        // device is not connected.
        assertEquals("Device is not connected.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Installs the device in the BLE shadows, starts a scan for smart devices, advertises the
     * device once and waits until the callback has stored the SmartDevice it found. The
     * one-element array lets the anonymous callback hand the result out. The scan is stopped
     * before the found device is returned.
     */
    private static SmartDevice scan(Application app, SmartDeviceStandIn device) throws Exception {
        SmartDeviceStandInShadows.install(app, device);
        final SmartDevice[] found = new SmartDevice[1];
        BluetoothLeScanner scanner = new BluetoothLeScanner("test", new ScannerCallback() {
            @Override
            public void onDeviceFound(BluetoothLeScanner s, BluetoothLeDeviceStore store, SmartDevice smartDevice,
                                      Context context, boolean thirdParty, SmartDeviceModel model) {
                // Only the latest found device is kept; the wait below ends as soon as any device
                // has been stored.
                found[0] = smartDevice;
            }

            @Override
            public void onScanFinished(BluetoothLeScanner s, BluetoothLeDeviceStore store, Context context, boolean thirdParty) {
            }
        }, app, false, false);
        scanner.startScanDevice(60000, true, ScanType.SmartDevices);
        SmartDeviceStandInShadows.advertise(app, device);
        SmartDeviceStandInShadows.runUntil(() -> found[0] != null);
        scanner.stopScanDevice();
        return found[0];
    }
}
