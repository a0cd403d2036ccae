package com.zendeto.androidlelibrary.ble;
import android.text.TextUtils;

import com.bugfender.sdk.MyBugfender;
import com.zendeto.androidlelibrary.config.DefaultPassword;

import uk.co.alt236.bluetoothlelib.device.BluetoothLeDevice;

/**
 * Extends the library BLE device with status flags, battery level, type and password for one
 * scanned device.
 */
public final class SmartDevice extends BluetoothLeDevice {

    private double Latitude;
    private int batteryLevel;
    /**
     * All of these are primitives and default to false until parsing assigns them, so an unparsed
     * device reports every condition as absent.
     */
    private boolean powerStatus,
            door1OpenStatus,
            doorTimeout,
            standByControlStatus,
            deviceMoving,
            isFreshDevice,
            isAssociated,
            isDissociated,
            isMultiPasswordEnable,
            door2OpenStatus,
            door3OpenStatus,
            door2Timeout,
            door3Timeout,
            isMultiDoorEnable,
            isInDeepSleep, isComOkay, pictureAvailable, healthEventAvailable, motionEventAvailable, isBitField3Supported, isTemperatureSensorFaulty;
    private String password;
    private SmartDeviceType smartDeviceType;
    /**
     * This is a Boolean object, unlike the primitive flags, so its default is null rather than
     * false.
     */
    private Boolean takePictureEnable;

    /**
     * Sets smartDeviceType from the serial string and leaves it unchanged when nothing matches. A
     * null or empty serial also leaves it unchanged. The first chain uses equals, so the whole
     * serial must equal the value from getSerialNumberPrefix, not just start with it.
     */
    private void findSmartDeviceType(String serialnumberString, SmartDeviceModel smartDeviceModel) {
        try {
            // TextUtils.isEmpty covers both null and the empty string, so neither reaches equals
            // or substring.
            if (!TextUtils.isEmpty(serialnumberString)) {
                //IMBERA DEVICES
                if (serialnumberString.equals(SmartDeviceType.ImberaCMD.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.ImberaCMD;
                }
                //SOLLATEK DEVICES
                else if (serialnumberString.equals(SmartDeviceType.SollatekGBR4.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SollatekGBR4;
                } else if (serialnumberString.equals(SmartDeviceType.SollatekFCAx3BB.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SollatekFCAx3BB;
                } else if (serialnumberString.equals(SmartDeviceType.SollatekFFMB.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SollatekFFMB;
                } else if (serialnumberString.equals(SmartDeviceType.SollatekFFM2BB.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SollatekFFM2BB;
                } else if (serialnumberString.equals(SmartDeviceType.SollatekFFX.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SollatekFFX;
                } else if (serialnumberString.equals(SmartDeviceType.SollatekFFXY.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SollatekFFXY;
                } else if (serialnumberString.equals(SmartDeviceType.SollatekFFXV2.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SollatekFFXV2;
                } else if (serialnumberString.equals(SmartDeviceType.SollatekFFXYV2.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SollatekFFXYV2;
                } else if (serialnumberString.equals(SmartDeviceType.SollatekGBR1.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SollatekGBR1;
                } else if (serialnumberString.equals(SmartDeviceType.SollatekGBR3.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SollatekGBR3;
                } else if (serialnumberString.equals(SmartDeviceType.SollatekJEA.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SollatekJEA;
                } else if (serialnumberString.equals(SmartDeviceType.SollatekFDE.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SollatekFDE;
                } else if (serialnumberString.equals(SmartDeviceType.SollatekFDEx3.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SollatekFDEx3;
                } else if (serialnumberString.equals(SmartDeviceType.SollatekGMC4.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SollatekGMC4;
                }
                //SMART BEACON DEVICES
                else if (serialnumberString.equals(SmartDeviceType.SmartBeaconV1R1.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SmartBeaconV1R1;
                }
                //SMART TAG DEVICES
                else if (serialnumberString.equals(SmartDeviceType.SmartTagV2R1.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SmartTagV2R1;
                } else if (serialnumberString.equals(SmartDeviceType.SmartTagV3R3.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SmartTagV3R3;
                } else if (serialnumberString.equals(SmartDeviceType.SmartTag2G.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SmartTag2G;
                } else if (serialnumberString.equals(SmartDeviceType.SmartTagV3R1.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SmartTagV3R1;
                } else if (serialnumberString.equals(SmartDeviceType.SmartTag3G.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SmartTag3G;
                } else if (serialnumberString.equals(SmartDeviceType.SmartTag4G.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SmartTag4G;
                } else if (serialnumberString.equals(SmartDeviceType.DoitBeacon.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.DoitBeacon;
                } else if (serialnumberString.equals(SmartDeviceType.SmartTag4GV2.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SmartTag4GV2;
                } else if (serialnumberString.equals(SmartDeviceType.SmartTag5GS.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SmartTag5GS;
                } else if (serialnumberString.equals(SmartDeviceType.SmartTag5G.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SmartTag5G;
                } else if (serialnumberString.equals(SmartDeviceType.SmartTag3G_V3.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SmartTag3G_V3;
                } else if (serialnumberString.equals(SmartDeviceType.SmartTag4G_V3.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SmartTag4G_V3;
                } else if (serialnumberString.equals(SmartDeviceType.SmartTag4GS_V3.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SmartTag4GS_V3;
                } else if (serialnumberString.equals(SmartDeviceType.SmartTag5GS_V3.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SmartTag5GS_V3;
                } else if (serialnumberString.equals(SmartDeviceType.TemperatureTracker.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.TemperatureTracker;
                } else if (serialnumberString.equals(SmartDeviceType.SmartTag5G_V3.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SmartTag5G_V3;
                } else if (serialnumberString.equals(SmartDeviceType.SmartTagM4G.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SmartTagM4G;
                } else if (serialnumberString.equals(SmartDeviceType.SmartTagSwire.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SmartTagSwire;
                } else if (serialnumberString.equals(SmartDeviceType.SmartVisionV2R1.getSerialNumberPrefix())) {
                    //SMART VISION DEVICES
                    smartDeviceType = SmartDeviceType.SmartVisionV2R1;
                } else if (serialnumberString.equals(SmartDeviceType.SmartVisionV5R1.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SmartVisionV5R1;
                } else if (serialnumberString.equals(SmartDeviceType.SmartVisionV6R2.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SmartVisionV6R2;
                } else if (serialnumberString.equals(SmartDeviceType.SmartVisionV7R1.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SmartVisionV7R1;
                }
                //SMART HUB DEVICES
                else if (serialnumberString.equals(SmartDeviceType.SmartHub.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SmartHub;
                } else if (serialnumberString.equals(SmartDeviceType.SmartHub2G.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SmartHub2G;
                } else if (serialnumberString.equals(SmartDeviceType.SmartHub3G.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SmartHub3G;
                } else if (serialnumberString.equals(SmartDeviceType.TemperatureGateway.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.TemperatureGateway;
                } else if (serialnumberString.equals(SmartDeviceType.SmartHub4G.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SmartHub4G;
                } else if (serialnumberString.equals(SmartDeviceType.SmartHubBAT.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SmartHubBAT;
                } else if (serialnumberString.equals(SmartDeviceType.SmartTrackAON.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SmartTrackAON;
                } else if (serialnumberString.equals(SmartDeviceType.SmartTagLoRa.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SmartTagLoRa;
                } else if (serialnumberString.equals(SmartDeviceType.SmartBeaconMINEW.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SmartBeaconMINEW;
                } else if (serialnumberString.equals(SmartDeviceType.StockSensor.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.StockSensor;
                } else if (serialnumberString.equals(SmartDeviceType.StockSensorIR.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.StockSensorIR;
                } else if (serialnumberString.equals(SmartDeviceType.StockGateway.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.StockGateway;
                } else if (serialnumberString.equals(SmartDeviceType.CoolerVending.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.CoolerVending;
                } else if (serialnumberString.equals(SmartDeviceType.SmartHubWifi.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SmartHubWifi;
                } else if (serialnumberString.equals(SmartDeviceType.PencilSmartVision.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.PencilSmartVision;
                } else if (serialnumberString.equals(SmartDeviceType.SmartVisionV7R2.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SmartVisionV7R2;
                } else if (serialnumberString.equals(SmartDeviceType.IceCamVision.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.IceCamVision;
                } else if (serialnumberString.equals(SmartDeviceType.PencilSmartVisionAonM95.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.PencilSmartVisionAonM95;
                } else if (serialnumberString.equals(SmartDeviceType.SmartTagAON.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SmartTagAON;
                }
                //SMART ENERGY METER
                //SMART SHELF
                //SMART CONTROLLER
                //EDDYSTONE
                String s = serialnumberString.substring(0, 6);
                // This second pass runs after the exact-match chain, whether or not that chain
                // matched. It compares only the first six characters, so a hit here overwrites any
                // type set above. A serial shorter than six characters makes substring throw. The
                // catch then logs it, and any type assigned by the first chain is kept.
                if (s.equals(SmartDeviceType.SmartEnergyMeter.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SmartEnergyMeter;
                } else if (s.equals(SmartDeviceType.SmartController.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SmartController;
                } else if (s.equals(SmartDeviceType.Eddystone.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.Eddystone;
                } else if (s.equals(SmartDeviceType.SmartShelf.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SmartShelf;
                }
            }
        } catch (Exception e) {
            // Any exception is logged and swallowed, never rethrown. Callers cannot tell a failed
            // lookup from an unmatched serial; both leave smartDeviceType as it was.
            MyBugfender.Log.e("SmartDevice", e);
        }
    }

    public boolean isHealthEventAvailable() {
        return healthEventAvailable;
    }

    /**
     * This reads the pictureAvailable field; the getter name differs from the field name.
     */
    public boolean isImageDataAvailable() {
        return pictureAvailable;
    }

    public boolean isMotionEventAvailable() {
        return motionEventAvailable;
    }

    /**
     * This returns the Boolean object itself, which is null while takePictureEnable has never been
     * assigned. Unboxing it into a boolean then throws NullPointerException, so check for null
     * first.
     */
    public Boolean isTakePictureEnable() {
        return takePictureEnable;
    }

    /**
     * This reports door 1 only. Doors 2 and 3 have their own getters, which matter when
     * isMultiDoorEnable is true.
     */
    public boolean isDoorOpen() {
        return door1OpenStatus;
    }

    /**
     * This boxes the primitive field, so unlike isTakePictureEnable it never returns null; it is
     * false until set.
     */
    public Boolean isStandByControlStatus() {
        return standByControlStatus;
    }

    /**
     * This boxes the primitive powerStatus, so it is never null and defaults to false.
     */
    public Boolean isPowerStatus() {
        return powerStatus;
    }

    /**
     * This reads the isComOkay field under a longer getter name.
     */
    public boolean isCommunicationOkay() {
        return isComOkay;
    }

    public boolean isDoorTimeout() {
        return doorTimeout;
    }

    public boolean isDeviceMoving() {
        return deviceMoving;
    }

    public boolean isFreshDevice() {
        return isFreshDevice;
    }

    public boolean isAssociated() {
        return isAssociated;
    }

    public boolean isDissociated() {
        return isDissociated;
    }

    public boolean isMultiPasswordEnable() {
        return isMultiPasswordEnable;
    }

    public boolean isDoor2Open() {
        return door2OpenStatus;
    }

    public boolean isDoor2Timeout() {
        return door2Timeout;
    }

    public boolean isDoor3Open() {
        return door3OpenStatus;
    }

    public boolean isDoor3Timeout() {
        return door3Timeout;
    }

    public boolean isMultiDoorEnable() {
        return isMultiDoorEnable;
    }

    public boolean isBitField3Supported() {
        return isBitField3Supported;
    }

    public boolean isInDeepSleep() {
        return isInDeepSleep;
    }

    public boolean isTemperatureSensorFaulty() {
        return isTemperatureSensorFaulty;
    }

    // Falls back to the default password when none has been set
    public String getPassword() {
        return !TextUtils.isEmpty(password) ? password : DefaultPassword.PD_DEFAULT.getPassword();
    }

    /**
     * Storing null or an empty string is accepted. getPassword then returns the default password
     * again, so this cannot be used to clear the password to empty.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * This is the raw level that getBatteryInformation buckets. Values above 100 or below 0 are
     * not clamped here.
     */
    public int getBatteryLevel() {
        return batteryLevel;
    }

    public String getBatteryInformation() {
        // The bands are 76 and up, 51 to 75, 26 to 50, and 0 to 25. For example, 76 gives
        // ExcellentHealth, 75 gives GoodHealth, 26 gives FairHealth and 0 gives PoorHealth. A
        // negative level gives an empty string rather than a health label, and callers should
        // expect that.
        int batPercent = batteryLevel;
        if (batPercent > 75)
            return "ExcellentHealth";
        else if (batPercent <= 75 && batPercent > 50)
            return "GoodHealth";
        else if (batPercent <= 50 && batPercent > 25)
            return "FairHealth";
        else if (batPercent <= 25 && batPercent >= 0)
            return "PoorHealth";
        else return "";
    }

    public double getLatitude() {
        return Latitude;
    }
}
