package com.zendeto.androidlelibrary.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.zendeto.androidlelibrary.ble.CommandData;
import com.zendeto.androidlelibrary.config.Commands;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.model.CommandDataModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** A read reply holds the fields of the command's write form; the rows are what the screens read. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CommandRespondsTest {

    private static String rows(Commands command, int... reply) {
        return rows(null, command, reply);
    }

    /** The rows after the status row, as "Title=Data;" each. */
    private static String rows(CommandData request, Commands command, int... reply) {
        byte[] data = new byte[reply.length];
        for (int i = 0; i < reply.length; i++) {
            data[i] = (byte) reply[i];
        }
        StringBuilder text = new StringBuilder();
        ArrayList<CommandDataModel> rows = CommandResponds.getCommandResponds(null, data, command, request, 0);
        for (CommandDataModel row : rows.subList(1, rows.size())) {
            text.append(row.Title).append('=').append(row.Data).append(';');
        }
        return text.toString();
    }

    @Test
    public void repliesDecodeInTheirWriteLayout() {
        // Camera settings: two-byte values high byte first.
        assertEquals("Brightness=-1;Contrast=2;Saturation=3;Shutter Speed=300;Camera Quality=5;Effect=6;Light Mode=7;"
                        + "Camera Clock=8;Cdly=10;Drive=9;",
                rows(Commands.READ_CAMERA2_SETTING, 1, 0xFF, 2, 3, 0x01, 0x2C, 5, 6, 7, 8, 0, 10, 9));
        // Eddystone: the frame and parameter ids first; a URL's codes expand, trailing zeros end it.
        assertEquals("key_sub_command_id=4;key_parameter_id=1;key_eddystone_url=https://www.ab.com/cd;",
                rows(Commands.READ_EDDYSTONE, 1, 4, 1, 1, 'a', 'b', 0, 'c', 'd', 0, 0));
        assertEquals("key_sub_command_id=2;key_parameter_id=2;key_major=258;key_minor=7;key_rssi=-59;",
                rows(Commands.READ_EDDYSTONE, 1, 2, 2, 2, 1, 7, 0, -59));
        assertEquals("key_global_tx_power=-8;", rows(Commands.READ_GLOBAL_TX_POWER, 1, 1, 1, -8));
        assertEquals("Energy Saving Time=08:30-17:45;", rows(Commands.READ_ENERGY_SAVING_VALUE, 1, 1, 510 & 0xFF, 510 >> 8, 1065 & 0xFF, 1065 >> 8));
        assertEquals("Energy Saving Time=--:--;", rows(Commands.READ_ENERGY_SAVING_VALUE, 1, 1, 0xFF, 0xFF, 0xFF, 0xFF));
        // A hub's mains task intervals: GPRS Interval is the row after the status.
        assertEquals("GPRS Interval=10;GPS Interval=20;Health Interval=30;", rows(Commands.GET_SH_APN, 1, 3, 10, 0, 20, 0, 30, 0));
        // The image file table: the count, then a record an image, all high byte first.
        assertEquals("Image Count=2;ImageNumber=1;Image Status=1;Image File Size=70000;Image Sequence Number=258;"
                        + "ImageNumber=2;Image Status=0;Image File Size=5;Image Sequence Number=7;",
                rows(Commands.READ_IMAGE_FILE_TABLE, 1, 0, 2, 0, 1, 1, 0, 1, 0x11, 0x70, 0, 0, 1, 2, 0, 2, 0, 0, 0, 0, 5, 0, 0, 0, 7));
        // A reply shorter than its layout keeps the rows read up to there.
        assertEquals("Periodic Interval (In Minutes)=15;", rows(Commands.READ_CONFIGURATION_PARAMETER, 1, 15));
    }

    @Test
    public void controllerMeterAndHubReplies() {
        // Programming parameters (sub command 0): the 15 fields in the write's order, temperatures in
        // tenths, modes as the text of the option written; then compressor state and system error.
        assertEquals("Start Up Temp=-4.5;Shut Down Temp=110.0;Compressor Delay=3;High Temp Alarm=40;Low Temp Alarm=2;"
                        + "Control Differential=2.5;Defrosting Cycle Time=6;Defrost Lasting Time=20;"
                        + "Dripping Time Before Recooling=2;Defrost Mode=Thermal-air;Temp On Display=Real-Time temp;"
                        + "Forcible Refrigeration Temp=-5;Temp Evaporator To Stop Defrosting=10;Fan Mode=Working fan stop temp;"
                        + "Fan Stop Temp=-3;Compressor State=5;System Error=0;",
                rows(Commands.READ_ALL_PROGRAMMING_PARAMETERS, 1, -45, -1, 1100 & 0xFF, 1100 >> 8, 3, 40, 2, 25, 6, 20, 2, 1, 0,
                        -5, 10, 1, -3, 5, 0));
        assertEquals("", rows(new CommandData(Commands.READ_ALL_PROGRAMMING_PARAMETERS, new byte[]{(byte) 0x9A, 1}),
                Commands.READ_ALL_PROGRAMMING_PARAMETERS, 1, 0, 0));
        // The dashboard compares the calibration state by reference.
        ArrayList<CommandDataModel> calibration = CommandResponds.getCommandResponds(null, new byte[]{1, 0, 1},
                Commands.SET_ENERGY_METER_CALIBRATION, null, 0);
        assertSame("0", calibration.get(1).Data);
        assertSame("1", calibration.get(2).Data);
        int power = Float.floatToIntBits(575f);
        assertEquals("KW(Active power)=575.0;", rows(Commands.READ_ENERGY_METER_ALL_PARAMETER, 1, power, power >> 8, power >> 16, power >> 24));
        // A hub's APN read: the header when no packet follows, else the text the manager joined.
        assertEquals("Smarthub URL Count=0;", rows(Commands.GET_SH_APN, 1, 2, 0, 0));
        CommandData lastPacket = new CommandData(Commands.GET_SH_APN, new byte[]{(byte) 0x9C, 1});
        lastPacket.setCount(2);
        Utils.shApnResponseString = "internet.provider.example";
        assertEquals("Smarthub APN=internet.provider.example;", rows(lastPacket, Commands.GET_SH_APN, 1, 1, 2, 'e'));
        assertEquals("", Utils.shApnResponseString);
    }
}
