/*
 * Checks that choosing the rbUBC radio button and pressing Next on the manufacturer selection
 * screen stores 2 under FactoryManufacturer in the zendeto_preferences file and then starts the
 * online QC cooler SN screen.
 */
package com.melretia.frigoglass.qc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.RadioButton;

import com.melretia.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Q7: the manufacturer picked here is stored, then the QC home opens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ManufacturerSelectionQCActivityTest {

    @Test
    public void storesTheManufacturerAndOpensQcHome() {
        ManufacturerSelectionQCActivity screen = Robolectric.setupActivity(ManufacturerSelectionQCActivity.class);
        ((RadioButton) screen.findViewById(R.id.rbUBC)).setChecked(true);
        screen.findViewById(R.id.btnNext).performClick();
        // The preferences file and key are read by their literal names, so renaming either on the
        // screen's side breaks this check.
        SharedPreferences prefs = screen.getSharedPreferences("zendeto_preferences", Context.MODE_PRIVATE);
        // -1 is the fallback when the key is absent, so a missing write shows up as -1 rather than
        // passing as some other value.
        assertEquals(2, prefs.getInt("FactoryManufacturer", -1));
        assertEquals(FGCoolerSNOnlineQC.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
