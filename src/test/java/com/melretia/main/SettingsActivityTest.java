/*
 * Checks SettingsActivity's Apply button in three cases. Checked boxes with a frequency of 15 save
 * every preference and start UploadDataService. An empty frequency with the service box cleared
 * saves 5 and stops that service. A frequency beyond int range keeps the screen open and saves
 * nothing. Apply is found by its label through a depth-first search of the content view. Each test
 * seeds the preferences it compares against before building the activity.
 */
package com.melreTia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.melreTia.services.UploadDataService;
import com.zendeto.androidlelibrary.config.SPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** E3: SettingsActivity saves its preferences on Apply and starts or stops the virtual-hub service. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void applySavesThePreferencesAndStartsTheHubService() {
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        ((CheckBox) settings.findViewById(R.id.runAsService)).setChecked(true);
        ((CheckBox) settings.findViewById(R.id.runContinuously)).setChecked(true);
        ((EditText) settings.findViewById(R.id.serviceFrequency)).setText("15");

        // The search starts at android.R.id.content, the parent of the activity's own layout; if
        // no button matched, the click would throw.
        button(settings.findViewById(android.R.id.content), "Apply").performClick();

        assertTrue(SPreferences.getRunAsService(app));
        assertTrue(SPreferences.getRunContinuously(app));
        // QA mode is not set by this test, so it is expected to stay false.
        assertFalse(SPreferences.getQAMode(app));
        assertEquals(15, (int) SPreferences.getServiceFrequency(app));
        // Robolectric only records the service start; the service is not run.
        assertEquals(UploadDataService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void emptyFrequencyMeansFiveMinutesAndUncheckingStopsTheService() {
        // Starts with the service on, so clearing the box is a change that stops it.
        SPreferences.setRunAsService(app, true);
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        ((CheckBox) settings.findViewById(R.id.runAsService)).setChecked(false);
        ((EditText) settings.findViewById(R.id.serviceFrequency)).setText("");

        button(settings.findViewById(android.R.id.content), "Apply").performClick();

        assertFalse(SPreferences.getRunAsService(app));
        // Empty text is saved as a frequency of 5.
        assertEquals(5, (int) SPreferences.getServiceFrequency(app));
        assertEquals(UploadDataService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void aFrequencyTooLargeForAnIntKeepsTheScreenOpenAndSavesNothing() {
        // Seeded to 10 so an untouched value can be told from a saved one.
        SPreferences.setServiceFrequency(app, 10);
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        ((CheckBox) settings.findViewById(R.id.runAsService)).setChecked(true);
        ((EditText) settings.findViewById(R.id.serviceFrequency)).setText("99999999999");

        button(settings.findViewById(android.R.id.content), "Apply").performClick();

        // 99999999999 exceeds Integer.MAX_VALUE (2147483647), and Apply then neither finishes the
        // screen nor saves.
        assertFalse(settings.isFinishing());
        assertEquals(10, (int) SPreferences.getServiceFrequency(app));
        // Still false although the box was checked, so run-as-service was not saved either.
        assertFalse(SPreferences.getRunAsService(app));
    }

    private static Button button(View view, String text) {
        // contentEquals compares against the label's CharSequence without converting it to a
        // String first.
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        // Depth-first over children in index order, so the first matching Button found wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when no Button in this subtree has the label.
        return null;
    }
}
