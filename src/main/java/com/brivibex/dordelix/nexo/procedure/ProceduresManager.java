/*
 * Contract for the BLE procedures run against a controller: configuration, parameter, relay,
 * marker, beacon and asset reads and writes, firmware upgrade steps, and retrieval of recorded
 * history. Device operations take a NexoIdentifier and signal failure by throwing NexoBleError,
 * whose type NexoBleErrorHandler later turns into a RequestError. Multi-packet transfers accept a
 * MultipacketProgressCallback. ProceduresManagerProvider selects the implementation by controller
 * generation, so callers obtain instances there.
 */
package com.brivibex.dordelix.nexo.procedure;

import com.brivibex.dordelix.model.BluetoothFirmwareVersion;
import com.brivibex.dordelix.model.NexoEvent;
import com.brivibex.dordelix.model.NexoParameter;
import com.brivibex.dordelix.model.NodeState;
import com.brivibex.dordelix.model.commissioning.AssetData;
import com.brivibex.dordelix.model.commissioning.BeaconConfig;
import com.brivibex.dordelix.model.commissioning.CommissioningType;
import com.brivibex.dordelix.model.device.NexoDevicePeriod;
import com.brivibex.dordelix.model.device.NexoIdentifier;
import com.brivibex.dordelix.model.service.NexoSensorInfo;
import com.brivibex.dordelix.nexo.command.NexoProcedureCommand;
import com.brivibex.dordelix.nexo.error.NexoBleError;
import com.brivibex.dordelix.nexo.protocol.ProtocolManager;

import java.util.List;
import java.util.Map;

public interface ProceduresManager {

    void clearPeriod(NexoIdentifier theIdentifier) throws NexoBleError;

    void clearAsset(NexoIdentifier theIdentifier) throws NexoBleError;

    /**
     * The boxed Integer return type allows null, so callers should check before unboxing.
     */
    Integer firmwareGetPageStatus(NexoIdentifier theIdentifier) throws NexoBleError;

    /**
     * Takes the firmware as a String together with a page length and reports progress through the
     * callback. The Boolean result is boxed and can be null.
     */
    Boolean uploadFirmwareUpgradePage(NexoIdentifier theIdentifier, String theFirmwareFile, int theFirmwarePageLength, NexoProcedureCommand.MultipacketProgressCallback theProgressCallback) throws NexoBleError;

    void firmwareApply(NexoIdentifier theIdentifier, String theFirmwareVersion) throws NexoBleError;

    String getDeviceFirmwareVersion(NexoIdentifier theIdentifier) throws NexoBleError;

    BluetoothFirmwareVersion getBluetoothFirmwareVersion(NexoIdentifier theIdentifier) throws NexoBleError;

    /**
     * This is the only member that neither takes an identifier nor declares NexoBleError; it
     * exposes the implementation's ProtocolManager.
     */
    ProtocolManager getProtocolManager();

    NexoDevicePeriod getPeriod(NexoIdentifier theIdentifier) throws NexoBleError;

    NexoControllerConfiguration getConfiguration(NexoIdentifier theIdentifier) throws NexoBleError;

     void enableDfu(NexoIdentifier theIdentifier) throws NexoBleError;

    /**
     * Writes asset data from a raw byte array, while getAssetData returns the typed AssetData
     * model.
     */
    void setAssetRaw(NexoIdentifier theIdentifier, byte theRequestBody[]) throws NexoBleError;

    AssetData getAssetData(NexoIdentifier theIdentifier) throws NexoBleError;

    void resetBleFactory(NexoIdentifier theIdentifier) throws NexoBleError;

    void makeHeartbeatCheck(NexoIdentifier theIdentifier) throws NexoBleError;

    BeaconConfig getBeaconConfig(NexoIdentifier theIdentifier) throws NexoBleError;

    NexoSensorInfo getSensorInfo(NexoIdentifier theIdentifier, String theSensorId) throws NexoBleError;

    /**
     * The flag is passed through to the implementation. The returned ServiceModeModel reports
     * through isEntered whether the mode was reached and carries its two parameter objects.
     */
    ServiceModeModel enterServiceMode(NexoIdentifier theIdentifier, boolean theStartServiceModeOp) throws NexoBleError;

    boolean verifySensorEnabled(NexoIdentifier theIdentifier, int theSensorId) throws NexoBleError;

    /**
     * The services value travels as one raw byte in both directions, and no bits are decoded at
     * this level.
     */
    byte getBluetoothServicesRaw(NexoIdentifier theIdentifier) throws NexoBleError;

    void setBluetoothServicesRaw(NexoIdentifier theIdentifier, byte theServicesValue) throws NexoBleError;

    /**
     * Markers are addressed by index; the setter takes one extra int value and the getter returns
     * an int.
     */
    void setMarker(NexoIdentifier theIdentifier, int theMarkerIndex, int theMarkOffHigh) throws NexoBleError;

    int getMarker(NexoIdentifier theIdentifier, int theMarkerIndex) throws NexoBleError;

    void setBluetoothExpireDaysNumber(NexoIdentifier theIdentifier, int theDaysValue) throws NexoBleError;

    int getBluetoothExpireDaysNumber(NexoIdentifier theIdentifier) throws NexoBleError;

    void setBeaconData(NexoIdentifier theIdentifier, String theMajor, String theMinor, String theUuid ) throws NexoBleError;

    /**
     * Raw and parsed variants exist: getMatrix and getEventsBytes return byte arrays, while
     * getEvents returns a NexoEvent list. All three take a progress callback for the multi-packet
     * transfer.
     */
    byte[] getMatrix(NexoIdentifier theIdentifier, NexoProcedureCommand.MultipacketProgressCallback theProgressCallback) throws NexoBleError;

    byte[] getEventsBytes(NexoIdentifier theIdentifier, NexoProcedureCommand.MultipacketProgressCallback theProgressCallback) throws NexoBleError;

    List<NexoEvent> getEvents(NexoIdentifier theIdentifier, NexoProcedureCommand.MultipacketProgressCallback progressCallback) throws NexoBleError;

    /**
     * Returns a map keyed by Integer, matching the type of theParameterNumbers. The two listener
     * interfaces declared at the end of this interface are its hooks: BeforeRequestProceedListener
     * returns a boolean, and OnNexoParameterReceiveListener receives a parameter with its Integer
     * value.
     */
    Map<Integer, NexoParameter> getNexoParameters(NexoIdentifier theIdentifier,
                                                  List<Integer> theParameterNumbers,
                                                  boolean fromDevice,
                                                  BeforeRequestProceedListener theBeforeProceedListener,
                                                  OnNexoParameterReceiveListener theParameterReceiveListener,
                                                  NexoProcedureCommand.MultipacketProgressCallback theProgressCallback) throws NexoBleError;

    /**
     * History reads are sized by a number of periods and a number of records per period. Some
     * return boxed Byte[] arrays, whose elements can be null, and others return primitive byte[].
     */
    Byte[] getHTTempMax(NexoIdentifier theIdentifier,
                int theNumberOfPeriods,
                int theNumberOfRecordsPerPeriod,
                NexoProcedureCommand.MultipacketProgressCallback theProgressCallback) throws NexoBleError;

    /**
     * Each relay has a getter and a setter. The setter takes the new state and also returns a
     * boolean.
     */
    boolean getRelayBuzzer(NexoIdentifier theIdentifier) throws NexoBleError;

    boolean setRelayBuzzer(NexoIdentifier theIdentifier, boolean theNewRelayState) throws NexoBleError;

    boolean getRelayCompressor(NexoIdentifier theIdentifier) throws NexoBleError;

    boolean setRelayCompressor(NexoIdentifier theIdentifier, boolean theNewRelayState) throws NexoBleError;

    boolean getRelayFan(NexoIdentifier theIdentifier) throws NexoBleError;

    boolean setRelayFan(NexoIdentifier theIdentifier, boolean theNewRelayState) throws NexoBleError;

    boolean getRelayHeater(NexoIdentifier theIdentifier) throws NexoBleError;

    boolean setRelayHeater(NexoIdentifier theIdentifier, boolean theNewRelayState) throws NexoBleError;

    boolean getRelayLight(NexoIdentifier theIdentifier) throws NexoBleError;

    boolean setRelayLight(NexoIdentifier theIdentifier, boolean theNewRelayState) throws NexoBleError;

    /**
     * Relay states come as a boxed Byte[] series sized by periods and records per period, unlike
     * the single-relay calls that return one boolean.
     */
    Byte[] getRelayStates(NexoIdentifier theIdentifier,
                          int theNumberOfPeriods,
                          int theNumberOfRecordsPerPeriod,
                          NexoProcedureCommand.MultipacketProgressCallback theProgressCallback) throws NexoBleError;

    Byte[] getEvap(NexoIdentifier theIdentifier,
                int theNumberOfPeriods,
                int theNumberOfRecordsPerPeriod,
                NexoProcedureCommand.MultipacketProgressCallback theProgressCallback) throws NexoBleError;

    byte[] getAppTempByte(NexoIdentifier theIdentifier,
                int theNumberOfPeriods,
                int theNumberOfRecordsPerPeriod,
                NexoProcedureCommand.MultipacketProgressCallback theProgressCallback) throws NexoBleError;

    byte[] getDoorCount(NexoIdentifier theIdentifier,
                int theNumberOfPeriods,
                int theNumberOfRecordsPerPeriod,
                NexoProcedureCommand.MultipacketProgressCallback theProgressCallback) throws NexoBleError;

    byte[] getMotionCount(NexoIdentifier theIdentifier,
                int theNumberOfPeriods,
                int theNumberOfRecordsPerPeriod,
                NexoProcedureCommand.MultipacketProgressCallback theProgressCallback) throws NexoBleError;

    /**
     * The 24-hour call takes no length. The 30- and 60-minute calls take a length and share
     * ControllerTimeData, and the two 2-minute calls return their own holder types.
     */
    ControllerTimeData get24HourData(NexoIdentifier theIdentifier, NexoProcedureCommand.MultipacketProgressCallback theProgressCallback) throws NexoBleError;

    ControllerTimeData get30MinutesData(NexoIdentifier theIdentifier, int theLength, NexoProcedureCommand.MultipacketProgressCallback theProgressCallback) throws NexoBleError;

    ControllerTimeData get60MinutesData(NexoIdentifier theIdentifier, int theLength, NexoProcedureCommand.MultipacketProgressCallback theProgressCallback) throws NexoBleError;

    ControllerTimeData2Minutes get2MinutesData(NexoIdentifier theIdentifier,
                                               int theLength,
                                               NexoProcedureCommand.MultipacketProgressCallback theProgressCallback) throws NexoBleError;

    ControllerTimeData2MinutesPriority get2MinutesPriorityData(NexoIdentifier theIdentifier,
                                                               int theLength,
                                                               NexoProcedureCommand.MultipacketProgressCallback theProgressCallback) throws NexoBleError;

    NodeState getNodeStatus(NexoIdentifier theIdentifier) throws NexoBleError;

    /**
     * Takes the customer id together with a CommissioningType.
     */
    void setCustomer(NexoIdentifier theIdentifier, int theCustomerId, CommissioningType theCommissioningType) throws NexoBleError;

    /**
     * Returns a NexoParameter instead of void, so callers receive a parameter object after the
     * write.
     */
    NexoParameter setNexoParameter(NexoIdentifier theIdentifier, NexoParameter theParameterName, int theParameterValue) throws NexoBleError;

    /**
     * Hook passed to getNexoParameters; its boolean result is handed back to the implementation.
     */
    interface BeforeRequestProceedListener {

        boolean execute();

    }

    /**
     * Hook passed to getNexoParameters; the value arrives boxed, so it can be null.
     */
    interface OnNexoParameterReceiveListener {

        void execute(NexoParameter theParam, Integer theValue);

    }

}
