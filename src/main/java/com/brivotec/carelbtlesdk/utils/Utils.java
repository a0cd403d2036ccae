package com.brivotec.carelbtlesdk.utils;

import android.os.Environment;
import android.util.Log;

import com.brivotec.carelbtlesdk.tasks.ReadLogTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public class Utils {

    private static final String TRACE_FILE = "BrivotecBLETrace.txt";

    /**
     * "0A5C..." to bytes; dashes and blanks (as in a UUID) are skipped.
     */
    public static byte[] hexToBytes(String hex) {
        String digits = hex.replaceAll("[-\\s]", "");
        byte[] bytes = new byte[digits.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * Debug trace of the BLE traffic: appended to a file in external storage while
     * ReadLogTask.LOG_DEBUG is on.
     */
    public static void addToFile(String text) {
        if (!ReadLogTask.LOG_DEBUG)
            return;
        Log.d("BRIVOTEC_BLE_DEMO", text);
        File file = new File(Environment.getExternalStorageDirectory(), TRACE_FILE);
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
            writer.write(System.currentTimeMillis() + " " + text + "\n");
        } catch (Exception e) {
            Log.e("BRIVOTEC_BLE_DEMO", "Trace not written", e);
        }
    }

    /**
     * Writes data to the file at path, replacing it. True when written.
     */
    public static boolean WriteString(String path, String data) {
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(path), StandardCharsets.UTF_8)) {
            writer.write(data);
            return true;
        } catch (Exception e) {
            Log.e("BRIVOTEC_BLE_DEMO", "Cannot write " + path, e);
            return false;
        }
    }
}
