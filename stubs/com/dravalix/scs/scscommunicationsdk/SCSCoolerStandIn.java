package com.dravalix.scs.scscommunicationsdk;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Wellington (SCS) coolers on air (devices that can't be had): each one is known by
 * its Bluetooth address, carries its identity and beacon settings and an event log that grows
 * as events are added. SCSCommunication finds them when scanning and reads them on request.
 */
public final class SCSCoolerStandIn
{
    private static final Map<String, SCSCoolerStandIn> ON_AIR = new ConcurrentHashMap<>();

    final String address;
    final String name;
    final String bottlerAssetNumber;
    final long bootTimeMs = System.currentTimeMillis();
    final List<SCSCoolerEvent> events = new ArrayList<>();
    int doorOpenings;

    private SCSCoolerStandIn(String address, String name, String bottlerAssetNumber)
    {
        this.address = address;
        this.name = name;
        this.bottlerAssetNumber = bottlerAssetNumber;
    }

    /**
     * Puts a cooler on air at the address (upper-case, colon form).
     */
    public static SCSCoolerStandIn put(String address, String name, String bottlerAssetNumber)
    {
        SCSCoolerStandIn cooler = new SCSCoolerStandIn(address.toUpperCase(), name, bottlerAssetNumber);
        ON_AIR.put(cooler.address, cooler);
        return cooler;
    }

    public static void clear()
    {
        ON_AIR.clear();
    }

    static SCSCoolerStandIn find(String address)
    {
        return address == null ? null : ON_AIR.get(address.toUpperCase());
    }

    /**
     * Logs an event; type 1 is a door opening and counts towards TotalDoorOpenings.
     */
    public synchronized void addEvent(int eventType, String eventData, long utcTimestamp)
    {
        SCSCoolerEvent event = new SCSCoolerEvent();
        event.eventType = eventType;
        event.eventData = eventData;
        event.eventDescription = eventType == 1 ? "Door opened" : "Event " + eventType;
        event.coolerId = name;
        event.utcTimestamp = utcTimestamp;
        event.rawTimestamp = rawTimestamp(utcTimestamp);
        events.add(event);
        if (eventType == 1)
        {
            doorOpenings++;
        }
    }

    /**
     * The cooler's clock counts seconds since it was powered.
     */
    long rawTimestamp(long utcMs)
    {
        return Math.max(0, (utcMs - bootTimeMs) / 1000);
    }
}
