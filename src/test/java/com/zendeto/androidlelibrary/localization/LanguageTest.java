/*
 * Checks Language's string lookup: values come from the current language of a localisation JSON
 * file, and the caller's default fills any key that is missing or empty. One test writes the file
 * by hand and switches languages. The other gets the file from a local BackendServer through
 * LanguageUtils and reads a string from it.
 */
package com.zendeto.androidlelibrary.localization;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zendeto.androidlelibrary.config.SPreferences;
import com.zendeto.androidlelibrary.init.SDKInsigma;
import com.zendeto.androidlelibrary.localization.webservice.LanguageUtils;

import server.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Strings come from the current language of the localisation file; the caller's default fills
 * every gap.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LanguageTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void currentLanguageWithDefaultsForGaps() throws Exception {
        // Before any file is loaded, lookups return the caller's default and "English" is the only
        // language listed.
        Language.init(context, 2);
        assertEquals("Login", Language.getInstance().get("Login", "Login"));
        assertArrayEquals(new String[]{"English"}, Language.getInstance().getLanguageNameList());

        // The hand-written file gives Greek an empty "OK" and leaves "UserNameHint" out of
        // English, so both kinds of gap are tested.
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), "qc.json"))) {
            out.write(("{\"version\":2,\"languages\":{\"Greek\":{\"Login\":\"Σύνδεση\",\"OK\":\"\"},"
                    + "\"English\":{\"Login\":\"Sign in\"}}}").getBytes("UTF-8"));
        }
        Language language = Language.getInstance(context, "qc.json");
        // Loading the file keeps English as the current language.
        assertEquals("English", language.getCurrentLanguageName());
        assertEquals("Sign in", language.get("Login", "Login"));
        // A key missing from the current language gives the caller's default.
        assertEquals("Username", language.get("UserNameHint", "Username"));

        language.setCurrentLanguageName(context, "Greek");
        assertEquals("Σύνδεση", language.get("Login", "Login"));
        // An empty value is treated like a missing one.
        assertEquals("OK", language.get("OK", "OK"));
        // Switching the language also stores its name in SPreferences.
        assertEquals("Greek", SPreferences.getCurrentLanguageName(context));
    }

    @Test
    public void loginDownloadsTheLocalisationFile() {
        BackendServer server = BackendServer.startForApp();
        try {
            SDKInsigma.init(context, false);
            Language.init(context, 2);
            // The download reports success and records the file name and version 2 in preferences.
            assertTrue(LanguageUtils.getInstance().getLocalizationFile("token", 2));
            assertEquals("frigoglass_qc_localization.json", SPreferences.getLanguageFileName(context));
            assertEquals(2, SPreferences.getLanguageVersion(context));
            Language language = Language.getInstance();
            // The language names come from the downloaded file, so the Greek entry is reached by
            // the name it has there.
            language.setCurrentLanguageName(context, "Ελληνικά");
            assertEquals("Σύνδεση", language.get("Login", "Login"));
        } finally {
            // The server is stopped even if an assertion fails.
            server.stop();
        }
    }
}
