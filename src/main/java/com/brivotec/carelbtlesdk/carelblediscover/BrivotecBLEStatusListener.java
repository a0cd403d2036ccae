package com.brivotec.carelbtlesdk.carelblediscover;

import android.content.Context;

import com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects.BrivotecBLEDevice;
import com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects.BrivotecBLEFirmware;
import com.brivotec.carelbtlesdk.utils.BrivotecDeviceAccess;

/**
 * The caller's side of the SDK: it hands the tasks the connected device, its access data and a
 * Context, tells each task whether it may still run (is*), and receives progress, log lines and
 * each task's result (set*TaskResponse).
 */
public interface BrivotecBLEStatusListener {

    void debugLog(String tag, int level, String msg, Exception e);

    BrivotecDeviceAccess getBrivotecDeviceAccess();

    BrivotecBLEDevice getDevice();

    Context getContext();

    BrivotecBLEFirmware getSelectedFirmware();

    void setFWFlashStatus(boolean status);

    void updateStatus(String status);

    void onProgressUpdate(boolean error, String message);

    void clearLog();

    void updateLog(String log);

    boolean isReadLog();

    boolean isReadTemp();

    boolean isReadSetpoint();

    boolean isReadTimestamp();

    boolean isReadTimezone();

    boolean isRefreshEEPROM();

    boolean isResetLogs();

    boolean isWritePassword();

    boolean isWriteNewPassword();

    boolean isReadRTCFail();

    void setReadLogTaskResponse(boolean success, long start, long end, String fileName, String lastPeriodicLogInfoJson);

    void setReadTempTaskResponse(boolean success, String temperature);

    void setReadSetpointTaskResponse(boolean success, String setpoint);

    void setReadTimezoneTaskResponse(boolean success, String timezone);

    void setReadTimestampTaskResponse(boolean success, long timestamp);

    void setReadRTCFailTaskResponse(boolean success, byte[] rtcFail);

    void setRefreshEEPROMTaskResponse(boolean success);

    void setResetLogsTaskResponse(boolean success);

    void setWritePasswordTaskResponse(boolean success);

    void setWriteNewPasswordTaskResponse(boolean success);
}
