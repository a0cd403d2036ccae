package com.brivibex.dordelix.nexo.device;

import android.content.Context;

import com.brivibex.dordelix.model.NexoEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Names of the controller events. Gen1 logs carry a numeric event code; Gen2 reports the alarms
 * active right now as a bitmask, one bit per alarm, which is turned into the alarm events
 * (RepairToolsController reads both by name).
 */
public class DeviceEventsHelper {

    private static DeviceEventsHelper instance;

    /**
     * Gen1 event code (index) to name; codes outside the table are not events the app knows.
     */
    private static final String[] GEN1_EVENT_NAMES = {
            null,
            "POWER ON", "SW RESET",
            "DOOR FAIL", "DOOR SW BROKEN", "DOOR CLEAR",
            "RSF", "RSF CLR",
            "HT", "HT CLR",
            "PF1", "PF1 CLR",
            "PF2", "PF2 CLR",
            "PF3", "PF3 CLR",
            "FRZ UP", "FRZ UP CLR"
    };

    /**
     * Gen2 alarm bitmask: bit n set means the alarm GEN2_ALARM_BITS[n] is active.
     */
    private static final String[] GEN2_ALARM_BITS = {
            "DOOR FAIL", "DOOR SW BROKEN", "RSF", "HT", "PF1", "PF2", "PF3", "FRZ UP"
    };

    private DeviceEventsHelper() {
    }

    public static DeviceEventsHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceEventsHelper();
        }
        return instance;
    }

    /**
     * @return the event's name, or null for a code the table does not hold.
     */
    public String getEventName(int code) {
        return code > 0 && code < GEN1_EVENT_NAMES.length ? GEN1_EVENT_NAMES[code] : null;
    }

    /**
     * One event per set bit, in bit order, dated now. Bits above the known alarms are ignored.
     */
    public List<NexoEvent> convertGen2EventsBitmaskToEventsList(int bitmask) {
        List<NexoEvent> events = new ArrayList<>();
        Date now = new Date();
        for (int bit = 0; bit < GEN2_ALARM_BITS.length; bit++) {
            if ((bitmask & (1 << bit)) != 0) {
                NexoEvent event = new NexoEvent();
                event.setEventCode(GEN2_ALARM_BITS[bit]);
                event.setPeriodTimeUTC(now);
                event.setUtcOffSet(TimeZone.getDefault().getOffset(now.getTime()) / 60000);
                events.add(event);
            }
        }
        return events;
    }
}
