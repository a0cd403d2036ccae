package com.brivibex.dordelix.request;

import com.brivibex.dordelix.model.commissioning.CommissioningConfig;
import com.brivibex.dordelix.model.device.NexoDeviceInfo;
import com.brivibex.dordelix.model.device.NexoIdentifier;

import java.util.List;

/**
 * Message posted on the bus through RequestManager.postEvent. Only the factory methods below build
 * one, so each event type always has the same value layout.
 */
public class Event {

    public enum EventType {
        CLOUD_UPLOAD_STATE_CHANGED,
        DEVICE_DISCOVERY_ERROR,
        DEVICE_DISCONNECTED,
        DEVICE_MANAGER_DOWNLOADING_DATA,
        DEVICE_MANAGER_COMMISSIONING_CONTROLLER,
        REQUEST_BACKGROUND_ERROR,
        BLE_PROCEDURE_PACKET_RECEIVED,
        BLE_PROCEDURE_PACKET_SENT,
        DEVICE_INFO_ALERT,
        RELAY_STATES_READY,
        DEVICE_UNPLUGGED
    }

    private EventType eventType;

    /**
     * Untyped slots whose class depends on eventType. For example, DEVICE_MANAGER_DOWNLOADING_DATA
     * holds a NexoIdentifier in value1 and an Integer progress in value2. Readers must cast
     * according to the type.
     */
    private Object value1;
    private Object value2;

    /**
     * Private so type and values are always set together by a factory.
     */
    private Event() {
    }


    /**
     * Creates an event to register a packet received on the BLE procedure.
     *
     * @param packet the received packet
     * @return the event object created based on the data passed as an argument
     */
    public static Event createBleProcedurePacketReceived(String packet) {
        Event event = new Event();
        event.eventType = EventType.BLE_PROCEDURE_PACKET_RECEIVED;
        event.value1 = packet;

        return event;
    }

    /**
     * Creates an event to register a packet sent on the BLE procedure.
     *
     * @param packet the sent packet
     * @return the event object created based on the data passed as an argument
     */
    public static Event createBleProcedurePacketSent(String packet) {
        Event event = new Event();
        event.eventType = EventType.BLE_PROCEDURE_PACKET_SENT;
        event.value1 = packet;

        return event;
    }

    /**
     * Creates an event to notify that the cloud upload state has changed
     *
     * @param uploadState the new upload state
     * @return an Event object to track changes for the cloud upload in background
     */
    public static Event createCloudUploadChangedEvent(int uploadState) {
        Event event = new Event();
        event.eventType = EventType.CLOUD_UPLOAD_STATE_CHANGED;
        // The int is boxed, so getValue1 returns an Integer here.
        event.value1 = uploadState;

        return event;
    }

    /**
     * Creates an event to notify that a device was disconnected.
     *
     * @param nexoIdentifier the identifier of the disconnected device
     * @return the event object created based on the data passed as an argument
     */
    public static Event createDeviceDisconnectedEvent(NexoIdentifier nexoIdentifier) {
        Event event = new Event();
        event.eventType = EventType.DEVICE_DISCONNECTED;
        event.value1 = nexoIdentifier;

        return event;
    }

    /**
     * Creates an event to notify that the device discovery failed.
     *
     * @param requestError to notify
     * @return the event object created based on the data passed as an argument
     */
    public static Event createDeviceDiscoverErrorEvent(RequestError requestError) {
        Event event = new Event();
        event.eventType = EventType.DEVICE_DISCOVERY_ERROR;
        event.value1 = requestError;

        return event;
    }

    /**
     * Creates an event to notify device info alerts
     *
     * @param nexoDeviceInfo the device infos carrying the alerts
     * @return the event object created based on the data passed as an argument
     */
    public static Event createDeviceInfoAlertEvent(List<NexoDeviceInfo> nexoDeviceInfo) {
        Event event = new Event();
        event.eventType = EventType.DEVICE_INFO_ALERT;
        event.value1 = nexoDeviceInfo;
        return event;
    }

    /**
     * Creates an event to notify NEXO commissioning controller process id to the UIs in the system
     *
     * @param commissioningConfig the current NEXO configuration data
     * @param processId the id of the current process
     * @return the event object created based on the data passed as an argument
     */
    public static Event createDeviceManagerCommissioningController(CommissioningConfig commissioningConfig, int processId) {
        Event event = new Event();
        event.eventType = EventType.DEVICE_MANAGER_COMMISSIONING_CONTROLLER;
        event.value1 = commissioningConfig;
        // processId is boxed, so getValue2 returns an Integer for this type.
        event.value2 = processId;

        return event;
    }

    /**
     * Creates an event to notify NEXO data transference progress to the UIs in the system
     *
     * @param nexoIdentifier to notify
     * @param transferProgress the transfer progress
     * @return the event object created based on the data passed as an argument
     */
    public static Event createDeviceManagerDownloadingData(NexoIdentifier nexoIdentifier, int transferProgress) {
        Event event = new Event();
        event.eventType = EventType.DEVICE_MANAGER_DOWNLOADING_DATA;
        // Transfer progress goes in value2 and the device identifier in value1.
        event.value1 = nexoIdentifier;
        event.value2 = transferProgress;

        return event;
    }

    /**
     * Creates an event to notify that the device was unplugged
     *
     * @return the event object created
     */
    public static Event createDeviceUnpluggedEvent(){
        Event event = new Event();
        // Carries no values; both getters return null for this type.
        event.eventType = EventType.DEVICE_UNPLUGGED;

        return event;
    }

    /**
     * Creates an event to notify the current relay states of the Nexo
     * @param relayStates the current states of the relays
     * @param flowSerialNumber flowSerialNumber
     * @return the event object created based on the data passed as an argument
     */
    public static Event createRelayStatesReadyEvent(String relayStates, String flowSerialNumber) {
        Event event = new Event();
        event.eventType = EventType.RELAY_STATES_READY;
        // Both values are Strings passed through as given, relay states first.
        event.value1 = relayStates;
        event.value2 = flowSerialNumber;
        return event;
    }

    /**
     * Creates an event to notify about background request errors
     *
     * @param requestError to notify
     * @return the event object created based on the data passed as an argument
     */
    public static Event createRequestBackgroundError(RequestError requestError) {
        Event event = new Event();
        event.eventType = EventType.REQUEST_BACKGROUND_ERROR;
        event.value1 = requestError;

        return event;
    }

    public EventType getEventType() {
        return eventType;
    }

    /**
     * Class depends on eventType, as set by the matching factory. Null when that factory leaves
     * the slot empty.
     */
    public Object getValue1() {
        return value1;
    }

    /**
     * Only the commissioning, downloading and relay-state events fill this slot.
     */
    public Object getValue2() {
        return value2;
    }
}
