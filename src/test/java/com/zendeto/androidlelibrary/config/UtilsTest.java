/*
 * Checks how Utils converts between BT serial numbers and MAC addresses, how it builds device
 * names, and which BLE password it chooses for a device. The serial and MAC checks run in both
 * directions and cover both MAC blocks. The password test fills the preferences and the unassigned
 * and whitelist tables step by step, so each assertion shows one more source taking precedence.
 */
package com.zendeto.androidlelibrary.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zendeto.androidlelibrary.sqlite.SQLiteHelper;
import com.zendeto.androidlelibrary.sqlite.SqLiteUnassignedDeviceModel;
import com.zendeto.androidlelibrary.sqlite.SqLiteWhiteListDeviceModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * BT serial numbers and MAC addresses, and the choice of a device's BLE password.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class UtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Calls SQLiteHelper.onDestroy after each test, since the password test saves rows through
        // SQLiteHelper's tables.
        SQLiteHelper.onDestroy();
    }

    @Test
    public void serialAndMacConvertBothWays() {
        // The first block counts from 1C:CA:E3:1E:A0:70, as DashBoardActivity's manual setup does.
        assertEquals(SmartDeviceConfig.MAC_1C_CA_E3_20_00_01, Utils.getMacFormat(Utils.getSerialToMac(90001)).toUpperCase());
        // Reverse of the line above: 0x200001 - 0x1EA070 = 2097153 - 2007152 = 90001.
        assertEquals("90001", Utils.getMacToSerial("1C:CA:E3:20:00:01"));
        // MAC_48_E6_95_SERIAL gives 0x2FFFFF - 0x1EA070 = 1138575, the last MAC of the 1C:CA:E3
        // block.
        assertEquals("1C:CA:E3:2F:FF:FF", Utils.getMacFormat(Utils.getSerialToMac(SmartDeviceConfig.MAC_48_E6_95_SERIAL)).toUpperCase());
        // The next serial starts the 48:E6:95 block.
        assertEquals("48:E6:95:00:00:01", Utils.getMacFormat(Utils.getSerialToMac(1138576L)).toUpperCase());
        // A lower-case MAC without colons is also accepted.
        assertEquals("1138576", Utils.getMacToSerial("48e69500000" + "1"));
        // A serial far into the second block still converts back to the same number.
        assertEquals("10000001", Utils.getMacToSerial(Utils.getMacFormat(Utils.getSerialToMac(10000001L))));
        // Any other MAC is its own number.
        long other = Long.parseLong("AABBCCDDEEFF", 16);
        // Such a MAC's serial is the 48-bit hex value read as a number, and that number maps back
        // unchanged.
        assertEquals(String.valueOf(other), Utils.getMacToSerial("AA:BB:CC:DD:EE:FF"));
        assertEquals(other, Utils.getSerialToMac(other));
        // Text that is not a MAC gives an empty string rather than an exception.
        assertEquals("", Utils.getMacToSerial("not a mac"));
        // Serials are padded with zeros to eight digits.
        assertEquals("00090001", Utils.addLeadingZeros("90001"));
        // The name is a prefix picked by the type number followed by the padded serial, so type 2
        // gives "EMD-CD0211" + "00090001".
        assertEquals("EMD-CD021100090001", Utils.getDeviceNameFromMac("1CCAE3200001", 2));
        assertEquals("SBC-ST101100090001", Utils.getDeviceNameFromMac("1CCAE3200001", 15));
        // Cooler vending advertises 59, the Wifi hub 60.
        assertEquals("SBG-CV101100090001", Utils.getDeviceNameFromMac("1CCAE3200001", 59));
        assertEquals("SBW-SH101100090001", Utils.getDeviceNameFromMac("1CCAE3200001", 60));
    }

    @Test
    public void blePasswordComesFromTheDeviceListsThenTheClientThenTheDefault() {
        // With no stored rows, no client password and no given password, the default password is
        // used.
        assertEquals(DefaultPassword.PWD_DEFAULT.getPassword(), Utils.getBLEPassword(context, "48:E6:95:00:00:09", null));
        SPreferences.setClientConfigDevicePassword(context, "CLIENT1");
        // A client configuration password replaces the default.
        assertEquals("CLIENT1", Utils.getBLEPassword(context, "48:E6:95:00:00:09", null));
        // A password passed in by the caller wins over both the client password and the default.
        assertEquals("GIVEN", Utils.getBLEPassword(context, "48:E6:95:00:00:09", "GIVEN"));

        SqLiteUnassignedDeviceModel unassigned = new SqLiteUnassignedDeviceModel();
        unassigned.setSmartDeviceId(1);
        unassigned.setMacAddress("48:E6:95:00:00:09");
        unassigned.setDefaultPassword("UNASSIGNED");
        unassigned.setPasswordGroup2("GROUP2");
        unassigned.save(context);
        // The row was saved with colons but is found by a lower-case MAC without them, and its
        // password now wins over "CLIENT1".
        assertEquals("UNASSIGNED", Utils.getBLEPassword(context, "48e695000009", null));
        // A device in the unassigned table counts as available for association.
        assertTrue(Utils.isDeviceAvailableForAssociation(context, "48:E6:95:00:00:09"));

        SqLiteWhiteListDeviceModel white = new SqLiteWhiteListDeviceModel();
        white.setSmartDeviceId(1);
        white.setMacAddress("48E695000009");
        white.setDefaultPassword("WHITE");
        white.setCoolerId("INIOT1");
        white.save(context);
        // The whitelist row wins over the unassigned row for the same device, even though one MAC
        // is stored with colons and the other without.
        assertEquals("WHITE", Utils.getBLEPassword(context, "48:E6:95:00:00:09", null));
        // Group 2 (index 1) is only in the unassigned row; group 1 has none, so the default is used.
        assertEquals("GROUP2", Utils.getMultiBLEPassword(context, "48:E6:95:00:00:09", 1));
        // Index 0 gives the whitelist row's password.
        assertEquals("WHITE", Utils.getMultiBLEPassword(context, "48:E6:95:00:00:09", 0));

        // The cooler id is compared without regard to case; with a null MAC only the cooler id is
        // checked.
        assertTrue(Utils.isAssociated(context, "iniot1", null));
        assertTrue(Utils.isAssociated(context, "INIOT1", "48:E6:95:00:00:09"));
        // A MAC other than the one stored with the cooler means the pair is not associated.
        assertFalse(Utils.isAssociated(context, "INIOT1", "48:E6:95:00:00:08"));
    }
}
