/*
 * Decides whether a scanned device is a cooler by whether SCSCoolerStandIn.find has an entry at
 * its address, and getSCSCooler wraps only such devices. submitRequest throws SCSException for a
 * null request or a null or closed cooler; otherwise it posts runSession to the main looper, so no
 * callback fires until that looper runs. runSession reports connecting, then either a connection
 * error with completion code 1, or the connected and authorised events followed by the requested
 * data in a fixed order: raw timestamp, info, beacon configuration, events and statistics. Only
 * events with a UTC timestamp strictly after the request's last timestamp are returned. If the
 * cooler's callback is cleared during those calls, disconnect and completion are skipped;
 * otherwise completion is 4 when events were requested and none were newer, and 3 in every other
 * case.
 */
package com.dravalix.scs.scscommunicationsdk;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the SCS SDK's driver (the driver core, with its Bluetooth protocol, is not
 * available). A scanned device is an SCS cooler when a SCSCoolerStandIn is on air at its address;
 * a read request runs the callbacks a real session gives (connect, the requested data, disconnect,
 * completion status) on the main looper, with the data taken from that stand-in cooler.
 */
public final class SCSCommunication
{
    private final Handler handler = new Handler(Looper.getMainLooper());

    SCSCommunication(Context context, long currentTimeInMs)
    {
    }

    public SCSScannedBluetoothDevice getSCSScannedBluetoothDevice(BluetoothDevice bluetoothDevice, byte[] scanRecord, int rssi)
    {
        if (bluetoothDevice == null)
        {
            return null;
        }
        return new SCSScannedBluetoothDevice(bluetoothDevice, rssi, SCSCoolerStandIn.find(bluetoothDevice.getAddress()) != null);
    }

    public SCSCooler getSCSCooler(SCSScannedBluetoothDevice scannedDevice)
    {
        return scannedDevice != null && scannedDevice.isValid() ? new SCSCooler(scannedDevice) : null;
    }

    public void submitRequest(SCSCooler cooler, SCSReadRequest request) throws SCSException
    {
        if (cooler == null || request == null || cooler.isClosed())
        {
            throw new SCSException("No open SCS cooler to submit the request to");
        }
        handler.post(() -> runSession(cooler, request));
    }

    private void runSession(SCSCooler cooler, SCSReadRequest request)
    {
        SCSCoolerCallback callback = cooler.getCallback();
        if (callback == null)
        {
            return;
        }
        String address = cooler.getScannedDevice().getBluetoothDevice().getAddress();
        SCSCoolerStandIn standIn = SCSCoolerStandIn.find(address);
        long now = System.currentTimeMillis();
        callback.onCoolerEvent(event(15, null, false, 0, "Connecting to SCS cooler"));
        if (standIn == null)
        {
            callback.onCoolerError(event(1, null, true, 0, "Connection failure"), new SCSException("Cooler " + address + " not reachable"));
            callback.onSCSRequestComplete(1);
            return;
        }
        callback.onSCSCoolerConnected(event(17, standIn, false, 10, "Connected to GATT server"));
        callback.onCoolerEvent(event(6, standIn, false, 20, "Authorisation success"));

        if (request.isReadRawTimestampRequested())
        {
            callback.onCoolerRawtimestampRetrieved(standIn.name, standIn.rawTimestamp(now));
        }
        if (request.isReadInfoRequested())
        {
            callback.onCoolerInfoRetrieved(info(standIn, cooler.getRssi(), now));
        }
        if (request.isReadBeaconConfigRequested())
        {
            callback.onBeaconConfigurationRetrieved(beaconConfiguration(standIn));
        }
        boolean newData = false;
        if (request.isReadEventsAndStatsRequested())
        {
            SCSCoolerEventsAndStatistics eventsAndStatistics = eventsAndStatistics(standIn, request.getLastEventsAndStatsTimestamp(), now);
            newData = !eventsAndStatistics.events.isEmpty();
            if (newData)
            {
                callback.onStatAndEventsRetrieved(eventsAndStatistics);
            }
            else
            {
                callback.onNoNewStatAndEventsRetrieved(eventsAndStatistics);
            }
        }
        if (cooler.getCallback() == null)
        {
            return;
        }
        callback.onSCSCoolerDisconnected(event(18, standIn, false, 100, "Disconnected from GATT server"));
        callback.onSCSRequestComplete(!request.isReadEventsAndStatsRequested() || newData ? 3 : 4);
    }

    private static SCSCoolerInfo info(SCSCoolerStandIn standIn, int rssi, long now)
    {
        SCSCoolerInfo info = new SCSCoolerInfo();
        info.coolerId = standIn.name;
        info.address = standIn.address;
        info.name = standIn.name;
        info.rssi = rssi;
        info.bottlerAssetNumber = standIn.bottlerAssetNumber;
        info.connectionStartTimestamp = now;
        info.downloadStartTimestamp = now;
        info.totalOperatingHours = (now - standIn.bootTimeMs) / 3600000L;
        synchronized (standIn)
        {
            info.totalDoorOpenings = standIn.doorOpenings;
            info.lastCoolerEventRawTimestamp = standIn.events.isEmpty() ? 0 : standIn.events.get(standIn.events.size() - 1).rawTimestamp;
        }
        return info;
    }

    private static SCSBeaconConfiguration beaconConfiguration(SCSCoolerStandIn standIn)
    {
        SCSBeaconConfiguration configuration = new SCSBeaconConfiguration();
        configuration.sCSCoolerName = standIn.name;
        configuration.bottlerAssetNumber = standIn.bottlerAssetNumber;
        return configuration;
    }

    /**
     * The events logged after lastTimestamp, and one statistics set when there are any.
     */
    private static SCSCoolerEventsAndStatistics eventsAndStatistics(SCSCoolerStandIn standIn, long lastTimestamp, long now)
    {
        SCSCoolerEventsAndStatistics result = new SCSCoolerEventsAndStatistics();
        result.events = new ArrayList<>();
        result.statistics = new ArrayList<>();
        result.lastEventsAndStatsTimestamp = lastTimestamp;
        synchronized (standIn)
        {
            for (SCSCoolerEvent event : standIn.events)
            {
                if (event.utcTimestamp > lastTimestamp)
                {
                    result.events.add(event);
                    result.lastEventsAndStatsTimestamp = Math.max(result.lastEventsAndStatsTimestamp, event.utcTimestamp);
                }
            }
            if (!result.events.isEmpty())
            {
                SCSCoolerStatistic doorOpenings = new SCSCoolerStatistic();
                doorOpenings.statisticName = "TotalDoorOpenings";
                doorOpenings.statisticValue = String.valueOf(standIn.doorOpenings);
                SCSCoolerStatisticsSet set = new SCSCoolerStatisticsSet();
                set.coolerId = standIn.name;
                set.utcTimestamp = now;
                set.rawTimestamp = standIn.rawTimestamp(now);
                set.statistics = Collections.singletonList(doorOpenings);
                result.statistics.add(set);
            }
        }
        return result;
    }

    private static SCSProcessingEvent event(int type, SCSCoolerStandIn standIn, boolean error, int progress, String description)
    {
        long time = System.currentTimeMillis();
        return new SCSProcessingEvent()
        {
            @Override public int getCoolerEventType()
            {
                return type;
            }

            @Override public long getTimeStampUtc()
            {
                return time;
            }

            @Override public boolean isError()
            {
                return error;
            }

            @Override public int getProgressPercentage()
            {
                return progress;
            }

            @Override public String getSCSCoolerName()
            {
                return standIn == null ? null : standIn.name;
            }

            @Override public String getBottlerAssetNumber()
            {
                return standIn == null ? null : standIn.bottlerAssetNumber;
            }

            @Override public String getProcessingEventDescription()
            {
                return description;
            }
        };
    }
}
