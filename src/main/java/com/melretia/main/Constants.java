package com.melreTia.main;

import android.os.Environment;

import com.zendeto.androidlelibrary.model.ImageModel;

import java.io.File;
import java.util.ArrayList;

/**
 * Choice lists of the dashboard and settings pickers, the firmware folder, and the image list
 * that SimpleImageActivity hands to its fragments. The pickers work with positions, so each
 * list's order is the device's value order.
 */
public class Constants {

    /** Folder of the firmware files (SmartDeviceTypeBackgroundService downloads there too). */
    public static final File BASE_FOLDER = new File(Environment.getExternalStorageDirectory(), "SmartCooler");

    /** Image download mode of the virtual hub: position 0 one image, 1 every image. */
    public static final String[] image_download_count = {"Single Image", "Multiple Images"};

    /** Camera effect, stored as position + 1. */
    public static final String[] effect = {"Antique", "Bluish", "Greenish", "Reddish", "B&W", "Negative", "B&W Negative", "Normal"};

    /** Camera light mode, stored as position + 1. */
    public static final String[] lightMode = {"Auto", "Sunny", "Cloudy", "Office", "Home"};

    /** Tx power in dBm; the position is (dBm + 20) / 4. */
    public static final String[] globalTxPower = {"-20", "-16", "-12", "-8", "-4", "0", "4"};

    /** Image capture trigger: 0 angle 2, 1 angle 1, 2 both angles. */
    public static final String[] imageCaptureMode = {"Angle 2", "Angle 1", "Both Angles"};

    /** Camera order; the position is the value. */
    public static final String[] camSequence = {"0", "1"};

    /** Image capture enable option, in the order of the dashboard's tabs. */
    public static final String[] imageCaptureEnableOption = {"#Door Open", "Time", "Day & Time"};

    /** Hours of a day; the position is the hour. */
    public static final String[] timeRanges = range(24);

    /** Minutes of an hour; the position is the minute. */
    public static final String[] timeValueRanges = range(60);

    /** Download URLs of the images SimpleImageActivity shows, and their models. */
    public static String[] IMAGES = new String[0];
    public static ArrayList<ImageModel> ImageData = new ArrayList<ImageModel>();

    private static String[] range(int count) {
        String[] values = new String[count];
        for (int i = 0; i < count; i++) {
            values[i] = String.format("%02d", i);
        }
        return values;
    }
}
