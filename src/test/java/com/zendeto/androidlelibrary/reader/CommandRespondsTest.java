package com.zendeto.androidlelibrary.reader;

import static org.junit.Assert.assertEquals;

import com.zendeto.androidlelibrary.config.Commands;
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
        byte[] data = new byte[reply.length];
        for (int i = 0; i < reply.length; i++) {
            data[i] = (byte) reply[i];
        }
        StringBuilder text = new StringBuilder();
        ArrayList<CommandDataModel> rows = CommandResponds.getCommandResponds(null, data, command, null, 0);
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
        // A reply shorter than its layout keeps the rows read up to there.
        assertEquals("Periodic Interval (In Minutes)=15;", rows(Commands.READ_CONFIGURATION_PARAMETER, 1, 15));
    }
}
