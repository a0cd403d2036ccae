/*
 * Opens ConfigActivity after seeding the stored RSSI range, edits its fields, presses apply and
 * reads the stored values back through SPreferences. Every apply in these tests closes the screen.
 * The stored RSSI only changes when the typed value lies in range: -80 replaces it, while -60 and
 * a lone minus sign leave it as it was.
 */
package com.melreTia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;
import android.widget.Spinner;

import com.zendeto.androidlelibrary.config.SPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * E3: the virtual hub configuration screen stores image download mode, fetch count and RSSI range;
 * an RSSI outside -120..-70 keeps the stored one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConfigActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void applyStoresTheValuesAndKeepsTheStoredRssiWhenOutOfRange() {
        // Seeding -95 first shows that the screen fills its RSSI field from the stored value.
        SPreferences.setRSSIRange(context, -95);
        ConfigActivity activity = Robolectric.setupActivity(ConfigActivity.class);
        assertEquals("-95", ((EditText) activity.findViewById(R.id.rssi_range)).getText().toString());

        ((Spinner) activity.findViewById(R.id.image_count_spinner)).setSelection(1);
        ((EditText) activity.findViewById(R.id.fetchDataRecordCount)).setText("");
        ((EditText) activity.findViewById(R.id.rssi_range)).setText("-80");
        // Apply stores all three fields and finishes the screen.
        activity.findViewById(R.id.setting_apply_config).performClick();

        assertTrue(activity.isFinishing());
        // Spinner position 1 is stored as image download mode 1.
        assertEquals(1, (int) SPreferences.getImageDownloadMode(context));
        // An empty fetch-count field is stored as 2000.
        assertEquals(2000, (int) SPreferences.getFetchDataRecordCount(context));
        // -80 lies inside -120..-70, so it replaces -95.
        assertEquals(-80, (int) SPreferences.getRSSIRange(context));

        // The second screen starts from the stored -80, and -60 is above -70, so the value stays
        // -80.
        activity = Robolectric.setupActivity(ConfigActivity.class);
        ((EditText) activity.findViewById(R.id.rssi_range)).setText("-60");
        activity.findViewById(R.id.setting_apply_config).performClick();
        assertEquals(-80, (int) SPreferences.getRSSIRange(context));
    }

    @Test
    public void aLoneMinusSignKeepsTheStoredRssiAndClosesTheScreen() {
        SPreferences.setRSSIRange(context, -95);
        ConfigActivity activity = Robolectric.setupActivity(ConfigActivity.class);
        ((EditText) activity.findViewById(R.id.rssi_range)).setText("-");
        activity.findViewById(R.id.setting_apply_config).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(-95, (int) SPreferences.getRSSIRange(context));
    }
}
