/*
 * Answers feature questions by type checks alone or by comparing versionNumber against the MIN_
 * thresholds. It also picks the newest Gen1 image in the assets and compares its file version with
 * the controller's version. The gated checks let EMS3000 through at once, and canDownloadData also
 * lets NEXO_NODE through. Every other type must be CMS100, EMS100 or CMS200 with a high enough
 * version. Parameters and branding look only at the version text, not its number. The instance is
 * a lazy singleton over the application context.
 */
package com.brivibex.dordelix.firmware;

import android.content.Context;
import android.text.TextUtils;

import com.brivibex.dordelix.engine.R;
import com.brivibex.dordelix.model.device.NexoDeviceInfo.NexoType;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What a controller can do, by its type and firmware version. Firmware versions read like
 * "1.3" or, on branded controllers, "EMS 1.3"; only the numbers are compared. Gen1 controllers
 * gained their features release by release (see the MIN_ constants); EMS3000 has them all and
 * nodes, thermostats and beacons only the ones listed. The newest Gen1 images ship in the assets
 * folder R.string.CONFIG_GEN1_FIRMWARE_ASSETS_PATH as "TYPE_version.bin" (e.g. CMS100_1.4.bin).
 */
public class FirmwareHelper {

    private static final String BRANDED_FIRMWARE_PREFIX = "EMS";
    /**
     * Takes the first run of digits and an optional dotted second run. find() skips text before
     * it, such as the EMS prefix, and ignores what follows, so "1.4.bin" reads as 1 and 4.
     */
    private static final Pattern VERSION = Pattern.compile("(\\d+)(?:\\.(\\d+))?");

    /**
     * Thresholds are in versionNumber units: 100 is release 1.0, 110 is 1.1, 130 is 1.3.
     */
    private static final int MIN_DATA_DOWNLOAD = 100;
    private static final int MIN_EVENTS = 110;
    private static final int MIN_SENSOR_INFO = 110;
    private static final int MIN_RELAY_BUZZER = 110;
    private static final int MIN_EVAP = 120;
    private static final int MIN_MATRIX = 130;
    private static final int MIN_RELAY_HEATER = 130;

    private static FirmwareHelper instance;
    private final Context context;

    private FirmwareHelper(Context context) {
        // Keeps the application context, so the singleton does not hold on to the context it was
        // first given.
        this.context = context.getApplicationContext();
    }

    public static FirmwareHelper getInstance(Context context) {
        if (instance == null) {
            instance = new FirmwareHelper(context);
        }
        return instance;
    }

    /**
     * Leading spaces are trimmed first, so " EMS 1.3" counts as branded; a null version does not.
     */
    public boolean isFirmwareBranded(String firmwareVersion) {
        return firmwareVersion != null && firmwareVersion.trim().startsWith(BRANDED_FIRMWARE_PREFIX);
    }

    public boolean canDownloadData(NexoType nexoType, String firmwareVersion) {
        return nexoType == NexoType.EMS3000 || nexoType == NexoType.NEXO_NODE || isGen1AtLeast(nexoType, firmwareVersion, MIN_DATA_DOWNLOAD);
    }

    public boolean canReadEvents(NexoType nexoType, String firmwareVersion) {
        return nexoType == NexoType.EMS3000 || isGen1AtLeast(nexoType, firmwareVersion, MIN_EVENTS);
    }

    public boolean canReadEvap(NexoType nexoType, String firmwareVersion) {
        return nexoType == NexoType.EMS3000 || isGen1AtLeast(nexoType, firmwareVersion, MIN_EVAP);
    }

    public boolean canReadMatrix(NexoType nexoType, String firmwareVersion) {
        return nexoType == NexoType.EMS3000 || isGen1AtLeast(nexoType, firmwareVersion, MIN_MATRIX);
    }

    public boolean canReadParameters(NexoType nexoType, String firmwareVersion) {
        // Any non-empty version passes, even one versionNumber cannot read. Only a null type, a
        // beacon, or a null or empty version is refused.
        return nexoType != null && nexoType != NexoType.NEXO_BEACON && !TextUtils.isEmpty(firmwareVersion);
    }

    public boolean canDecodeSensorInfo(NexoType nexoType, String firmwareVersion) {
        return nexoType == NexoType.EMS3000 || isGen1AtLeast(nexoType, firmwareVersion, MIN_SENSOR_INFO);
    }

    public boolean canUseRelayBuzzer(NexoType nexoType, String firmwareVersion) {
        return nexoType == NexoType.EMS3000 || isGen1AtLeast(nexoType, firmwareVersion, MIN_RELAY_BUZZER);
    }

    public boolean canUseRelayHeater(NexoType nexoType, String firmwareVersion) {
        return nexoType == NexoType.EMS3000 || isGen1AtLeast(nexoType, firmwareVersion, MIN_RELAY_HEATER);
    }

    /**
     * True when the assets hold a newer image for this Gen1 type than the controller runs.
     */
    public boolean isFirmwareUpdateNeeded(String firmwareVersion, NexoType nexoType) {
        String latestFile = getLatestFirmwareFile(nexoType);
        int current = versionNumber(firmwareVersion);
        // An unreadable controller version gives -1 and never asks for an update. For example,
        // asset CMS100_1.4.bin against "1.3" compares 140 > 130 and answers true.
        return latestFile != null && current >= 0 && fileVersion(latestFile) > current;
    }

    /**
     * Asset path of the newest Gen1 image for the type, or null when none ships.
     */
    String getLatestFirmwareFile(NexoType nexoType) {
        // Only the three Gen1 types have images; EMS3000 and every other type get null without
        // touching the assets.
        if (nexoType != NexoType.CMS100 && nexoType != NexoType.EMS100 && nexoType != NexoType.CMS200) {
            return null;
        }
        String folder = context.getString(R.string.CONFIG_GEN1_FIRMWARE_ASSETS_PATH);
        String latest = null;
        try {
            String[] files = context.getAssets().list(folder);
            if (files != null) {
                for (String file : files) {
                    // The underscore after the type name ties the file to that exact type. Among
                    // matches the highest fileVersion wins, and on a tie the first one listed is
                    // kept.
                    if (file.startsWith(nexoType.name() + "_") && file.endsWith(".bin")
                            && (latest == null || fileVersion(file) > fileVersion(latest))) {
                        latest = file;
                    }
                }
            }
        } catch (IOException e) {
            // An assets folder that cannot be listed counts as no image.
            return null;
        }
        return latest == null ? null : folder + "/" + latest;
    }

    /**
     * Any type outside the three Gen1 ones fails whatever its version, so callers add EMS3000, and
     * nodes for downloads, themselves.
     */
    private boolean isGen1AtLeast(NexoType nexoType, String firmwareVersion, int minimum) {
        return (nexoType == NexoType.CMS100 || nexoType == NexoType.EMS100 || nexoType == NexoType.CMS200)
                && versionNumber(firmwareVersion) >= minimum;
    }

    private static int fileVersion(String path) {
        // Reads the text after the last underscore, so "folder/CMS100_1.4.bin" gives 140.
        return versionNumber(path.substring(path.lastIndexOf('_') + 1));
    }

    /**
     * "1.3" gives 130 and "2.15" gives 215; no number gives -1.
     */
    static int versionNumber(String firmwareVersion) {
        if (firmwareVersion == null) {
            return -1;
        }
        Matcher matcher = VERSION.matcher(firmwareVersion);
        if (!matcher.find()) {
            return -1;
        }
        int minor = matcher.group(2) == null ? 0 : Integer.parseInt(matcher.group(2));
        // A one-digit minor is scaled by ten, so "1.30" also gives 130. A two-digit minor is taken
        // as is, so "1.05" gives 105; no minor, as in "1", gives 100.
        return Integer.parseInt(matcher.group(1)) * 100 + (minor < 10 && matcher.group(2) != null && matcher.group(2).length() == 1 ? minor * 10 : minor);
    }
}
