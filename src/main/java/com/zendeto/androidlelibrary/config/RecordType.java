/*
 * Maps each record kind to a fixed int code, 0 through 15, with UNDEFINED as -1. contains scans
 * values() linearly for a matching code, so contains(-1) returns true and contains(16) returns
 * false.
 */
package com.zendeto.androidlelibrary.config;

public enum  RecordType {
    HELTHY_EVENT(0),
    LINEAR_MOTION(1),
    POWER_MONITOR(2),
    MAGNET_MOTION(3),
    DOOR_EVENT(4),
    IMAGE_EVENT(5),
    GPS_EVENT(6),
    MOTION_TIME(7),
    PING(8),
    COMMAND_EXECUTED(9),
    ENVIRONMENT(10),
    DEFAULT(11),
    POWER_EVENT(12),
    ALARM_ERROR_EVENT(13),
    DEFAULT1(14),
    DIAGONSTIC_EVENT(15),
    UNDEFINED(-1)
    ;
    private int value;

    private RecordType(int _value) {
        this.value = _value;
    }

    public int getRecordType()
    {
        return value;
    }

    public static Boolean contains(int _value)
    {
        for (RecordType type : RecordType.values()) {
            if (type.getRecordType() == _value) {
                return true;
            }
        }
        return false;
    }
}
