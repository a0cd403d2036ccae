/*
 * Keeps one shared set of localised strings: a single instance holds the parsed table of all
 * languages and the table of the current one. init, or the first getInstance call after it, loads
 * the file named in the preferences from the app's files folder, then picks the current language.
 * Static methods lock on the class and instance methods on the object, so they do not share one
 * lock, and get reads without locking.
 */
package com.zendeto.androidlelibrary.localization;

import android.content.Context;
import android.text.TextUtils;

import com.bugfender.sdk.MyBugfender;
import com.zendeto.androidlelibrary.config.SPreferences;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The app's strings, read from a localisation file in the app's files folder:
 * {"version": n, "languages": {"English": {"Key": "Text", ...}, ...}}. get(key, default) gives
 * the current language's text, or the default when the key has none.
 */
public final class Language {
    private static final String TAG = Language.class.getSimpleName();
    public static final String DEFAULT_LANGUAGE_NAME = "English";

    /**
     * Shared instance: init always replaces it, while getInstance creates one only when none
     * exists.
     */
    private static Language instance = null;
    /**
     * Stays null until init, so a getInstance call before it returns an instance with empty
     * tables, and get then yields defaults.
     */
    private static Context appContext = null;
    private static int version = 0;

    /**
     * Name of the file last passed to load, even if that file did not exist; getInstance(Context,
     * String) compares against it to skip a second read.
     */
    private String fileName = null;
    private JSONObject languages = new JSONObject();
    private JSONObject strings = new JSONObject();
    private String currentLanguageName = DEFAULT_LANGUAGE_NAME;

    private Language() {
    }

    /**
     * Keeps the context and the localisation version the app asks the server for, and loads the
     * last downloaded file.
     */
    public static synchronized void init(Context context, int localizationVersion) {
        appContext = context.getApplicationContext();
        version = localizationVersion;
        instance = new Language();
        // An empty file name from the preferences leaves the tables empty.
        instance.load(appContext, SPreferences.getLanguageFileName(appContext));
    }

    public static int getVersion() {
        return version;
    }

    public static synchronized Language getInstance() {
        if (instance == null) {
            instance = new Language();
            if (appContext != null) {
                instance.load(appContext, SPreferences.getLanguageFileName(appContext));
            }
        }
        return instance;
    }

    /** The strings of the named file (loaded when it is not the one in use). */
    public static synchronized Language getInstance(Context context, String file) {
        Language language = getInstance();
        // Reloads only for a non-empty name that differs from the one loaded, so asking twice for
        // the same file reads it once.
        if (context != null && !TextUtils.isEmpty(file) && !file.equals(language.fileName)) {
            language.load(context.getApplicationContext(), file);
        }
        return language;
    }

    /** Re-reads the file in use, e.g. after a new one was downloaded. */
    public static synchronized void reload(Context context, String file) {
        // Always re-reads, even when the name matches the one loaded, unlike getInstance(Context,
        // String).
        getInstance().load(context.getApplicationContext(), file);
    }

    public String get(String key, String defaultValue) {
        String value = key != null ? strings.optString(key, null) : null;
        // A null key, a missing key or empty text all give the default; for example, a key mapped
        // to "" returns defaultValue.
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }

    public String[] getLanguageNameList() {
        List<String> names = new ArrayList<>();
        Iterator<String> keys = languages.keys();
        while (keys.hasNext()) {
            names.add(keys.next());
        }
        // Never returns an empty array, which lets load take names[0] without a check.
        if (names.isEmpty()) {
            names.add(DEFAULT_LANGUAGE_NAME);
        }
        return names.toArray(new String[0]);
    }

    public String getCurrentLanguageName() {
        return currentLanguageName;
    }

    public synchronized void setCurrentLanguageName(Context context, String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        currentLanguageName = name;
        JSONObject table = languages.optJSONObject(name);
        // A name with no table still becomes current, with an empty table, so every get then
        // returns its default.
        strings = table != null ? table : new JSONObject();
        // With a null context the choice is not saved and lasts only until the next load.
        if (context != null) {
            SPreferences.setCurrentLanguageName(context, name);
        }
    }

    private synchronized void load(Context context, String file) {
        // Set before reading, so a missing or unreadable file still counts as loaded under this
        // name.
        fileName = file;
        // Cleared first, so a failed read or parse leaves no languages from the previous file.
        languages = new JSONObject();
        if (!TextUtils.isEmpty(file)) {
            File localFile = new File(context.getFilesDir(), file);
            if (localFile.exists()) {
                try (InputStream in = new FileInputStream(localFile)) {
                    byte[] data = new byte[(int) localFile.length()];
                    int read = 0;
                    // A single read may return fewer bytes than asked, so this repeats until the
                    // buffer is full or the stream ends.
                    while (read < data.length) {
                        int n = in.read(data, read, data.length - read);
                        if (n < 0) {
                            break;
                        }
                        read += n;
                    }
                    // Decodes only the bytes actually read, as UTF-8.
                    JSONObject root = new JSONObject(new String(data, 0, read, "UTF-8"));
                    JSONObject list = root.optJSONObject("languages");
                    languages = list != null ? list : new JSONObject();
                } catch (Exception e) {
                    // Read and parse errors are only logged; languages stays empty and the
                    // language choice below still runs.
                    MyBugfender.Log.e(TAG, e);
                }
            }
        }
        String name = SPreferences.getCurrentLanguageName(context);
        // Falls back when no name is saved or the file lacks it: English if the file has it,
        // otherwise the first key the iterator yields, or English when the file gave none. For
        // example, a saved "French" with only "Spanish" in the file picks Spanish.
        if (TextUtils.isEmpty(name) || !languages.has(name)) {
            String[] names = getLanguageNameList();
            name = languages.has(DEFAULT_LANGUAGE_NAME) ? DEFAULT_LANGUAGE_NAME : names[0];
        }
        currentLanguageName = name;
        JSONObject table = languages.optJSONObject(name);
        // Unlike setCurrentLanguageName, this choice is not written back to the preferences.
        strings = table != null ? table : new JSONObject();
    }
}
