/*
 * Saves two asset rows through SqLiteAssetDeviceModel, opens the Assets screen and searches it
 * with the serials typed into its search fields. A match fills the cooler, smart device, gateway,
 * coordinates and address views. A search that matches nothing empties those views and shows a No
 * Result alert. tearDown calls SQLiteHelper.onDestroy after the test.
 */
package com.melreTia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.zendeto.androidlelibrary.sqlite.SQLiteHelper;
import com.zendeto.androidlelibrary.sqlite.SqLiteAssetDeviceModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * E3: the asset search screen over the local asset/device table.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AssetsTest {

    @After
    public void tearDown() {
        SQLiteHelper.onDestroy();
    }

    /**
     * Writes one asset row in which everything is fixed except the serial, smart device, gateway
     * and second street line. The tag number and location are built from the serial, so A100 gives
     * T-A100 and Outlet A100.
     */
    private static void asset(String serial, String smartDevice, String gateway, String street2) {
        SqLiteAssetDeviceModel model = new SqLiteAssetDeviceModel();
        model.setSerialNumber(serial);
        model.setAssetType("Cooler");
        model.setTagNumber("T-" + serial);
        model.setSmartDeviceSerial(smartDevice);
        model.setSmartDeviceType("SmartTag");
        model.setGatewaySerial(gateway);
        model.setGatewayType("");
        model.setLatitude(12.5);
        model.setLongitude(-3.25);
        model.setLocation("Outlet " + serial);
        model.setStreet("Main St 1");
        model.setStreet2(street2);
        model.setCity("Athens");
        model.setState("Attica");
        model.setCountry("GR");
        // The row is saved with the application context, the same database the Assets screen
        // reads.
        model.save(RuntimeEnvironment.getApplication());
    }

    @Test
    public void searchBySmartDeviceAndGatewaySerialShowsTheMatchingAssetElseClearsAndSaysNoResult() {
        asset("A100", "SD-1", "GW-1", "");
        // Both assets share gateway GW-1, so the smart device serial SD-2 is what narrows the
        // search to A200.
        asset("A200", "SD-2", "GW-1", "Floor 2");
        Assets activity = Robolectric.setupActivity(Assets.class);

        ((EditText) activity.findViewById(R.id.smart_device_serial_search)).setText("SD-2");
        ((EditText) activity.findViewById(R.id.gateway_serial_search)).setText("GW-1");
        activity.findViewById(R.id.btnSearch).performClick();

        // The cooler and smart device views show the serial followed by its type in parentheses.
        assertEquals("A200 (Cooler)", text(activity, R.id.cooler));
        assertEquals("SD-2 (SmartTag)", text(activity, R.id.smart_device));
        assertEquals("GW-1", text(activity, R.id.gateway));
        // Coordinates show as latitude/longitude, giving 12.5/-3.25, and the address joins street
        // and street2 with a comma.
        assertEquals("12.5/-3.25", text(activity, R.id.coordinates));
        assertEquals("Main St 1,Floor 2", text(activity, R.id.address));

        ((EditText) activity.findViewById(R.id.asset_serial_search)).setText("A100");
        activity.findViewById(R.id.btnSearch).performClick();

        // A search with no match clears the earlier A200 result instead of leaving it on screen.
        assertEquals("", text(activity, R.id.cooler));
        assertEquals("", text(activity, R.id.address));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("No Result", org.robolectric.Shadows.shadowOf(dialog).getTitle().toString());
    }

    private static String text(Assets activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
