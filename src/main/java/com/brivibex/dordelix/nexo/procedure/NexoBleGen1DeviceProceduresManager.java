/*
 * Maps each device operation onto numbered procedure commands run through one protocol manager. A
 * lock per serial number makes commands for one device run one at a time, while different devices
 * proceed independently. Reads decode fixed byte offsets of the response into model objects.
 * Historical reads go through readPagedCommand, which wraps 1-based record indexes at a roll-over
 * threshold, may split a request in two, and re-requests missing packets through
 * executeWithMissingPacketsRetry. Larger writes go through writePagedPayload page by page, and the
 * layout sizes, markers and thresholds read once in the constructor are shared by the asset-data
 * parsers.
 */
package com.brivibex.dordelix.nexo.procedure;

import android.content.Context;

import com.brivibex.dordelix.engine.R;
import com.brivibex.dordelix.firmware.FirmwareHelper;
import com.brivibex.dordelix.log.RoomLogController;
import com.brivibex.dordelix.model.BluetoothFirmwareVersion;
import com.brivibex.dordelix.model.NexoEvent;
import com.brivibex.dordelix.model.NexoParameter;
import com.brivibex.dordelix.model.NodeState;
import com.brivibex.dordelix.model.commissioning.AssetData;
import com.brivibex.dordelix.model.commissioning.BeaconConfig;
import com.brivibex.dordelix.model.commissioning.CommissioningType;
import com.brivibex.dordelix.model.device.NexoDeviceInfo;
import com.brivibex.dordelix.model.device.NexoDevicePeriod;
import com.brivibex.dordelix.model.device.NexoIdentifier;
import com.brivibex.dordelix.model.service.NexoSensorInfo;
import com.brivibex.dordelix.nexo.command.NexoProcedureCommand;
import com.brivibex.dordelix.nexo.device.DeviceEventsHelper;
import com.brivibex.dordelix.nexo.device.DeviceInfoController;
import com.brivibex.dordelix.nexo.error.NexoBleError;
import com.brivibex.dordelix.nexo.protocol.ArgumentsProcessor;
import com.brivibex.dordelix.nexo.protocol.NexoBleGen1DeviceProtocolManager;
import com.brivibex.dordelix.nexo.protocol.ProtocolManager;
import com.brivibex.dordelix.utils.CloneUtils;
import com.brivibex.dordelix.utils.CollectionsUtils;
import com.brivibex.dordelix.utils.EncodingUtils;
import com.brivibex.dordelix.utils.ListHelper;
import com.brivibex.dordelix.utils.Range;
import com.brivibex.dordelix.utils.StreamUtils;
import com.brivibex.dordelix.utils.StringHelper;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

/**
 * ProceduresManager implementation that runs the device procedures through a ProtocolManager.
 */

class NexoBleGen1DeviceProceduresManager implements ProceduresManager {
    /**
     * Application context taken in the constructor; used for resources, assets and the other
     * singleton controllers.
     */
    private final Context context;
    /**
     * Every command is executed through this protocol manager, obtained once as the Gen1 protocol
     * singleton.
     */
    private final ProtocolManager protocolManager;
    /**
     * Created lazily by getInstance and then shared for the life of the process.
     */
    private static NexoBleGen1DeviceProceduresManager instance;
    /**
     * One monitor object per device serial number, created on first use by getSerialLock and kept
     * for the life of the manager.
     */
    private Map<String, Object> serialLocks = new ConcurrentHashMap<>();
    /**
     * Record-index roll-over limits for paged reads: readPagedCommand uses the hourly one when
     * shouldUseHourlyRollOverThreshold is set (door and motion counts) and the two-minute one
     * otherwise.
     */
    private int rollOverTwoMinutesThreshold;
    private int rollOverHourlyThreshold;
    /**
     * Asset-data layout sizes: the ID occupies idByteCount bytes, then come delimiterByteCount
     * bytes, then idLeadingZerosByteCount bytes, after which the owner ID or OEM marker begins and
     * spans ownerIdByteCount bytes.
     */
    private final int delimiterByteCount;
    private final int idByteCount;
    private final int idLeadingZerosByteCount;
    private final int ownerIdByteCount;
    /**
     * Marker bytes that flag OEM commissioning data at the owner-ID position; the resource
     * integers are cast to byte so they compare directly with signed response bytes.
     */
    private final byte partialOemMarker;
    private final byte fullOemMarker;
    /**
     * Base and offset for the two-character customer ID form decoded in parseCustomerId.
     */
    private final int customerIdEncodingCharCount;
    private final int customerIdFirstCharIndex;


    /**
     * Returns the shared instance, creating it on the first call; the context passed on later
     * calls is not used.
     */
    public static NexoBleGen1DeviceProceduresManager getInstance(Context context) {
        if (instance == null)
            instance = new NexoBleGen1DeviceProceduresManager(context);
        return instance;
    }

    /**
     * Reads every layout value and threshold from integer resources up front, so the parsers below
     * do no resource lookups.
     */
    private NexoBleGen1DeviceProceduresManager(Context context) {
        this.context = context.getApplicationContext();
        this.rollOverTwoMinutesThreshold = this.context.getResources().getInteger(R.integer.BLE_DATA_DOWNLOAD_ROLL_OVER_THRESHOLD_2_MINUTES);
        this.rollOverHourlyThreshold = this.context.getResources().getInteger(R.integer.BLE_DATA_DOWNLOAD_ROLL_OVER_THRESHOLD_HOURLY);
        this.protocolManager = NexoBleGen1DeviceProtocolManager.getInstance(context);
        this.delimiterByteCount = context.getResources().getInteger(R.integer.CONFIG_ASSET_DATA_DELIMETER_BYTE_COUNT);
        this.idByteCount = context.getResources().getInteger(R.integer.CONFIG_ASSET_DATA_ID_BYTE_COUNT);
        this.idLeadingZerosByteCount = context.getResources().getInteger(R.integer.CONFIG_ASSET_DATA_ID_LEADING_ZEROS_BYTE_COUNT);
        this.ownerIdByteCount = context.getResources().getInteger(R.integer.CONFIG_ASSET_DATA_OWNER_ID_BYTE_COUNT);
        this.partialOemMarker = (byte) context.getResources().getInteger(R.integer.CONFIG_COMMISSIONING_PARTIAL_OEM_MARKER);
        this.fullOemMarker = (byte) context.getResources().getInteger(R.integer.CONFIG_COMMISSIONING_FULL_OEM_MARKER);
        this.customerIdEncodingCharCount = context.getResources().getInteger(R.integer.CONFIG_OEM_COMMISSIONING_CUSTOMER_ID_ENCODING_CHARACTERS_COUNT);
        this.customerIdFirstCharIndex = context.getResources().getInteger(R.integer.CONFIG_OEM_COMMISSIONING_CUSTOMER_ID_ENCODING_FIRST_CHARACTER_INDEX);
    }

    /**
     * Runs procedure 16 and takes the signed bytes at offsets 5 and 8 as version and sub-version,
     * so the response must be at least 9 bytes long.
     */
    @Override
    public BluetoothFirmwareVersion getBluetoothFirmwareVersion(NexoIdentifier idenifier) throws NexoBleError {
        synchronized (getSerialLock(idenifier)) {
            byte[] response = protocolManager.executeCommand(idenifier, new NexoProcedureCommand(idenifier, 16));

            BluetoothFirmwareVersion bluetoothFirmwareVersion = new BluetoothFirmwareVersion();

            byte[] refinedResponse = response;

            int lmpPalVersion = refinedResponse[5];
            int lmpPalSubVersion = refinedResponse[8];

            bluetoothFirmwareVersion.setLmpPalVersion(lmpPalVersion);
            bluetoothFirmwareVersion.setLmpPalSubVersion(lmpPalSubVersion);

            return bluetoothFirmwareVersion;
        }
    }

    /**
     * For node and thermostat devices procedure 2 is sent with one extra argument byte of 1, and a
     * 14-character answer is cut at fixed points: "0102003ABCDEFG" becomes "01.02.003 ABCDEFG".
     * Any other answer length, or any other device type, returns the decoded text unchanged, and a
     * null response gives null.
     */
    @Override
    public String getDeviceFirmwareVersion(NexoIdentifier identifier) throws NexoBleError {
        synchronized (getSerialLock(identifier)) {
            // Other device types pass null, so no extra argument list is given.
            List<Object> additionalParams = null;
            if(identifier.getNexoType() == NexoDeviceInfo.NexoType.NEXO_NODE || identifier.getNexoType() == NexoDeviceInfo.NexoType.NEXO_THERMOSTAT){
                additionalParams = new ArrayList<>();
                additionalParams.add((byte) 0x01);
            }
            byte[] response = protocolManager.executeCommand(identifier, new NexoProcedureCommand(identifier, 2),additionalParams);
            // Decoded with the platform default charset.
            String firmwareVersion = response != null ? new String(response) : null;
            if(firmwareVersion != null && firmwareVersion.length() == 14 && (identifier.getNexoType() == NexoDeviceInfo.NexoType.NEXO_NODE || identifier.getNexoType() == NexoDeviceInfo.NexoType.NEXO_THERMOSTAT)) {
                String firmwareAppVersion =
                        firmwareVersion.substring(0,2) + "."
                        + firmwareVersion.substring(2,4) + "."
                        + firmwareVersion.substring(4,7) + " "
                        + firmwareVersion.substring(7,14);
                return firmwareAppVersion;
            }
            return firmwareVersion;
        }
    }

    /**
     * Probes a sensor procedure by requesting records 1 to 4 and treats success as enabled. Only
     * the four procedure-level error types listed below yield false; any other NexoBleError is
     * caught and the method still returns true. No serial lock is taken here.
     */
    @Override
    public boolean verifySensorEnabled(NexoIdentifier identifier, int sensorProcedureCode) {
        List<Object> additionalParams = new ArrayList<>();
        additionalParams.add((short) 1);
        additionalParams.add((short) 4);

        try {
            // The expected length comes from getResponseLength for records 1 to 4: 6 bytes for
            // one-byte-per-record codes such as 83, 10 bytes for codes 80 and 85, and 0 for any
            // other code.
            protocolManager.executeCommand(identifier, new NexoProcedureCommand(identifier, sensorProcedureCode, getResponseLength(sensorProcedureCode, 1, 4),null),additionalParams);
        } catch (NexoBleError e) {
            if(e.getErrorType() == NexoBleError.NexoBleErrorType.PROCEDURE_ERROR ||
               e.getErrorType() == NexoBleError.NexoBleErrorType.PROCEDURE_DISABLED_BY_PARAM ||
               e.getErrorType() == NexoBleError.NexoBleErrorType.PROCEDURE_DISABLED_BY_SERVICE ||
               e.getErrorType() == NexoBleError.NexoBleErrorType.PROCEDURE_FAILURE){
                return false;
            }
        }
        return true;
    }

    /**
     * Clears the extend-timeout flag for the device before reading. It then runs procedure 4 with
     * argument byte 1 and builds the period from the first two integers, stamped with the current
     * time as the read time.
     */
    @Override
    public NexoDevicePeriod getPeriod(NexoIdentifier identifier) throws NexoBleError {
        synchronized (getSerialLock(identifier)) {
            DeviceInfoController.getInstance(context).getSync().updateShouldExtendTimeout(identifier, false);

            List<Object> additionalParams = new ArrayList<>();
            additionalParams.add((byte) 1);
            int[] nexoPulse = ProcedureValueReader.readIntArray(protocolManager, identifier, 4, additionalParams);

            return new NexoDevicePeriod(nexoPulse[0], nexoPulse[1], new Date());
        }
    }

    /**
     * Reads asset data with procedure 35 and two zero argument bytes. A null identifier returns an
     * empty AssetData without contacting the device. So does a null response or one made only of
     * 0xFF bytes, which is read as unwritten storage.
     */
    @Override
    public AssetData getAssetData(NexoIdentifier identifier) throws NexoBleError {
        if (identifier != null) {
            synchronized (getSerialLock(identifier)) {
                List<Object> additionalParams = new ArrayList<>();
                additionalParams.add((byte) 0);
                additionalParams.add((byte) 0);

                byte[] response = protocolManager.executeCommand(identifier, new NexoProcedureCommand(identifier, 35),additionalParams);

                boolean assetDataSet = false;
                if (response != null) {
                    for (byte byteValue : response) {
                        // Compared as (byte) 255 because Java bytes are signed, so 0xFF arrives as
                        // -1.
                        if (byteValue != (byte) 255) {
                            assetDataSet = true;
                            break;
                        }
                    }
                }
                if (assetDataSet) {
                    // Each parser below checks the response length on its own and falls back to
                    // null, 0 or false when the response is too short for its field.
                    String assetId = parseAssetId(response);

                    byte assetMarker = parseAssetMarker(response);
                    int assetCustomerId = parseCustomerId(response);
                    boolean isFullOemData = isFullOemMarker(response);

                    return new AssetData(assetId, assetMarker, assetCustomerId, isFullOemData);
                } else {
                    return new AssetData(null, (byte) 0x00, 0, false);
                }
            }
        } else {
            return new AssetData(null, (byte) 0x00, 0, false);
        }
    }

    /**
     * Overwrites every one of the configured asset pages with 0xFF regardless of what is stored,
     * so a later getAssetData sees the asset as unset. Each page goes out as the page index, the
     * byte 0x01 and the full page buffer, the same framing writePagedPayload uses.
     */
    @Override
    public void clearAsset(NexoIdentifier identifier) throws NexoBleError {
        synchronized (getSerialLock(identifier)) {
            final int dfuPageSize = context.getResources().getInteger(R.integer.BLE_SET_ASSET_PROCEDURE_MAX_PAGE_SIZE);
            final int maxPages = context.getResources().getInteger(R.integer.BLE_SET_ASSET_PROCEDURE_MAX_PAGE_COUNT);

            // One buffer serves all pages because its content never changes.
            byte[] firmwareBytes = new byte[dfuPageSize];
            Arrays.fill(firmwareBytes, (byte) 0xff);


            for (int pageIndex = 0; pageIndex < maxPages; pageIndex++) {
                List<Object> additionalParams = new ArrayList<>();
                additionalParams.add((byte) pageIndex);
                additionalParams.add((byte) 0x01);
                additionalParams.add(firmwareBytes);

                protocolManager.executeCommand(identifier, new NexoProcedureCommand(identifier, 35),additionalParams);
            }
        }
    }

    /**
     * Decodes the 30-byte layout written by setBeaconData: 9 header bytes, a 16-byte UUID at
     * offset 9, then major at 25 and minor at 27.
     */
    @Override
    public BeaconConfig getBeaconConfig(NexoIdentifier identifier) throws NexoBleError{
        byte[] beaconData = readBeaconData(identifier);

        boolean configurationAvailable = false;
        // check if at least one non 0xFF value exists
        for (byte byteValue : beaconData) {
            if (byteValue != (byte) 255) {
                configurationAvailable = true;
                break;
            }
        }

        // Left empty when every byte is 0xFF, so callers get a config with no UUID, major or minor
        // set.
        BeaconConfig beaconConfig = new BeaconConfig();

        if (configurationAvailable) {
            String uuid = EncodingUtils.byteArrayToHexString(beaconData,9,16);

            ByteBuffer majorByteBuffer = ByteBuffer.wrap(beaconData, 25, 2);
            majorByteBuffer.order(ByteOrder.BIG_ENDIAN);
            // Masking keeps the value unsigned: bytes 0x01 0x2C give 300 and 0xFF 0xFF give 65535
            // rather than -1.
            int major = majorByteBuffer.getShort() & (int) 0xFFFF ;

            ByteBuffer minorByteBuffer = ByteBuffer.wrap(beaconData, 27, 2);
            minorByteBuffer.order(ByteOrder.BIG_ENDIAN);
            int minor = minorByteBuffer.getShort() & (int) 0xFFFF ;

            beaconConfig.setUUID(uuid);
            beaconConfig.setMajor(major);
            beaconConfig.setMinor(minor);
        }

        return beaconConfig;
    }

    /**
     * Builds the advertising payload from fixed hex parts, then the caller's UUID, major and minor
     * hex strings, then a fixed power byte, and writes it in pages. The fixed parts take 10 bytes,
     * so uuidString must decode to 16 bytes and major and minor to 2 bytes each to fill the
     * 30-byte buffer exactly. Longer input makes put throw BufferOverflowException, and shorter
     * input shifts the offsets getBeaconConfig reads.
     */
    @Override
    public void setBeaconData(NexoIdentifier identifier, String uuidString, String major, String minor) throws NexoBleError{

        String header = "0201";
        String manufacturerData = "061aff4c000215";
        String txPowerLevel = "c4";

        ByteBuffer bleBeaconData = ByteBuffer.allocate(30);
        bleBeaconData.order(ByteOrder.BIG_ENDIAN);

        bleBeaconData.put(EncodingUtils.hexStringToByteArray(header.toUpperCase()));
        bleBeaconData.put(EncodingUtils.hexStringToByteArray(manufacturerData.toUpperCase()));
        bleBeaconData.put(EncodingUtils.hexStringToByteArray(uuidString.toUpperCase()));
        bleBeaconData.put(EncodingUtils.hexStringToByteArray(major.toUpperCase()));
        bleBeaconData.put(EncodingUtils.hexStringToByteArray(minor.toUpperCase()));
        bleBeaconData.put(EncodingUtils.hexStringToByteArray(txPowerLevel.toUpperCase()));

        writeBeaconData(identifier,bleBeaconData.array());
    }

    /**
     * Evaporator history uses procedure 83 with the two-minute threshold, one byte per record,
     * boxed one by one.
     */
    @Override
    public Byte[] getEvap(NexoIdentifier identifier, int startIndex, int endIndex, NexoProcedureCommand.MultipacketProgressCallback callback) throws NexoBleError {
        synchronized (getSerialLock(identifier)) {
            byte[] rawResponse = this.readPagedCommand(identifier, startIndex, endIndex, 83, null, false, callback);

            return CollectionsUtils.toObjects(rawResponse);
        }
    }

    /**
     * Procedure 80 stores two bytes per record, so the returned array is twice as long as the
     * record count.
     */
    @Override
    public byte[] getAppTempByte(NexoIdentifier identifier, int startIndex, int endIndex, NexoProcedureCommand.MultipacketProgressCallback callback) throws NexoBleError {
        synchronized (getSerialLock(identifier)) {
            return this.readPagedCommand(identifier, startIndex, endIndex, 80, null, false, callback);

        }
    }

    /**
     * Procedure 82, one byte per record, two-minute threshold.
     */
    @Override
    public Byte[] getHTTempMax(NexoIdentifier identifier, int startIndex, int endIndex, NexoProcedureCommand.MultipacketProgressCallback callback) throws NexoBleError {
        synchronized (getSerialLock(identifier)) {
            byte[] rawResponse = this.readPagedCommand(identifier, startIndex, endIndex, 82, null, false, callback);

            return CollectionsUtils.toObjects(rawResponse);
        }
    }

    /**
     * Relay state history via procedure 14 with the two-minute threshold; code 14 is not listed in
     * getResponseLength, so its requests carry an expected length of 0.
     */
    @Override
    public Byte[] getRelayStates(NexoIdentifier identifier, int startIndex, int endIndex, NexoProcedureCommand.MultipacketProgressCallback callback) throws NexoBleError {
        synchronized (getSerialLock(identifier)) {
            byte[] rawResponse = this.readPagedCommand(identifier, startIndex, endIndex, 14, null, false, callback);

            Byte[] boxedResponse = CollectionsUtils.toObjects(rawResponse);

            return boxedResponse;
        }
    }

    /**
     * Door counts use procedure 84 and the hourly roll-over threshold, one byte per record.
     */
    @Override
    public byte[] getDoorCount(NexoIdentifier identifier, int startIndex, int endIndex, NexoProcedureCommand.MultipacketProgressCallback callback) throws NexoBleError {
        synchronized (getSerialLock(identifier)) {

            byte[] response = readPagedCommand(identifier, startIndex, endIndex, 84, null, true, callback);

            return response;
        }
    }

    /**
     * Motion counts use procedure 85 and the hourly threshold, two bytes per record.
     */
    @Override
    public byte[] getMotionCount(NexoIdentifier identifier, int startIndex, int endIndex, NexoProcedureCommand.MultipacketProgressCallback callback) throws NexoBleError {
        synchronized (getSerialLock(identifier)) {

            byte[] response = readPagedCommand(identifier, startIndex, endIndex, 85, null, true, callback);

            return response;
        }
    }

    /**
     * Reads the whole event log with procedure 18 and decodes it as 3-byte entries: an unsigned
     * code byte followed by an unsigned big-endian 16-bit period. missingPacketsIndexes is handed
     * to the protocol manager, and afterwards any entry whose byte range overlaps one of its
     * ranges is dropped. An entry whose code has no event name is dropped as well.
     */
    @Override
    public List<NexoEvent> getEvents(NexoIdentifier identifier, NexoProcedureCommand.MultipacketProgressCallback callback) throws NexoBleError {
        synchronized (getSerialLock(identifier)) {
            Set<Range<Integer>> missingPacketsIndexes = new HashSet<>();

            byte[] rawResponse = protocolManager.executeCommand(identifier,
                    new NexoProcedureCommand(identifier,
                            18), null, missingPacketsIndexes);

            List<NexoEvent> nexoEvents = new ArrayList<>();

            // The cached device period turns event periods into dates. When none is cached, it is
            // read from the device and cached, which re-enters the same serial lock; Java monitors
            // allow that for the owning thread.
            NexoDevicePeriod nexoDevicePeriod = DeviceInfoController.getInstance(this.context).getSync().getDevicePeriod(identifier);

            if(nexoDevicePeriod == null){
                nexoDevicePeriod = DeviceInfoController.getInstance(this.context).getSync().updateDevicePeriod(identifier, this.getPeriod(identifier));
            }

            ByteBuffer byteBuffer = ByteBuffer.wrap(rawResponse);
            try {
                while (byteBuffer.position() < byteBuffer.limit()) {
                    int pos = byteBuffer.position();

                    int code = byteBuffer.get() & 0xFF;

                    int period = byteBuffer.getShort() & 0xFFFF;

                    // The entry spans the code byte and the two period bytes, for example
                    // positions 6 to 8 for the third entry.
                    Range<Integer> logEntryRange = Range.create(pos, byteBuffer.position() - 1);

                    boolean isLogInvalid = isLogInvalid(logEntryRange,missingPacketsIndexes);

                    if(!isLogInvalid) {
                        String eventCode = DeviceEventsHelper.getInstance(this.context).getEventName(code);
                        if (eventCode != null) {
                            NexoEvent event = new NexoEvent();
                            event.setEventCode(eventCode);
                            Date eventDate = nexoDevicePeriod.computeDateTimeForPeriod2Min(context, period);
                            event.setPeriodTimeUTC(eventDate);
                            // The offset is stored in minutes, taken from the default time zone at
                            // the event time; 7200000 ms gives 120.
                            event.setUtcOffSet(TimeZone.getDefault().getOffset(event.getPeriodTimeUTC().getTime()) / 60000);
                            nexoEvents.add(event);
                        }
                    }
                }
            } catch (BufferUnderflowException exception){
            }

            // A trailing partial entry ends the loop through BufferUnderflowException, and the
            // events decoded so far are returned.
            return nexoEvents;
        }
    }

    /**
     * Reports PROCEDURE_FAILURE without contacting the device, as do the other methods here whose
     * body is a single throw.
     */
    @Override
    public byte[] getEventsBytes(NexoIdentifier identifier, NexoProcedureCommand.MultipacketProgressCallback callback) throws NexoBleError {
        throw new NexoBleError(NexoBleError.NexoBleErrorType.PROCEDURE_FAILURE);
    }

    /**
     * Procedure 46 read with two zero argument bytes, with the answer taken as a 16-bit value.
     */
    @Override
    public int getBluetoothExpireDaysNumber(NexoIdentifier identifier) throws NexoBleError {
        synchronized (getSerialLock(identifier)) {

            List<Object> additionalParams = new ArrayList<>();
            additionalParams.add((byte) 0);
            additionalParams.add((byte) 0);

            return ProcedureValueReader.readShort(protocolManager, identifier, 46, additionalParams);
        }
    }

    /**
     * Serialised as one short by ArgumentsProcessor and written through the paged writer to the
     * same procedure 46 the getter reads.
     */
    @Override
    public void setBluetoothExpireDaysNumber(NexoIdentifier identifier, int expireNumber) throws NexoBleError {

        byte[] arguments = ArgumentsProcessor.unwrapArguments(ListHelper.newArrayList(new Object[]{(short) expireNumber}));

        writePagedPayload(identifier,arguments,context.getResources().getInteger(R.integer.BLE_SET_BLUETOOTH_EXPIRE_PROCEDURE_MAX_PAGE_SIZE),context.getResources().getInteger(R.integer.BLE_SET_BLUETOOTH_EXPIRE_PROCEDURE_MAX_PAGE_COUNT),46);
    }

    /**
     * Sets the extend-timeout flag before switching, then sends 1 to enter or 0 to leave. A first
     * response byte equal to 1 means the device reports being in service mode, and an empty
     * response throws ArrayIndexOutOfBoundsException at that read.
     */
    @Override
    public ServiceModeModel enterServiceMode(NexoIdentifier identifier,boolean entering) throws NexoBleError {
        synchronized (getSerialLock(identifier)) {

            DeviceInfoController.getInstance(this.context).getSync().updateShouldExtendTimeout(identifier, true);

            List<Object> additionalParams = new ArrayList<>();
            additionalParams.add((byte)(entering ? 1 : 0));

            byte[] rawResponse = protocolManager.executeCommand(identifier, new NexoProcedureCommand(identifier, 38), additionalParams);
            boolean deviceInServiceMode = rawResponse[0] == 1;

            return new ServiceModeModel(deviceInServiceMode,null,null);
        }
    }

    /**
     * Procedure 39 is always run, but the answer is decoded only when FirmwareHelper accepts the
     * firmware version; otherwise an empty NexoSensorInfo is returned.
     */
    @Override
    public NexoSensorInfo getSensorInfo(NexoIdentifier identifier, String firmwareVersion) throws NexoBleError {
        synchronized (getSerialLock(identifier)) {
            byte[] rawResponse = protocolManager.executeCommand(identifier, new NexoProcedureCommand(identifier, 39));

            NexoSensorInfo nexoSensorInfo = new NexoSensorInfo();
            if(FirmwareHelper.getInstance(this.context).canDecodeSensorInfo(identifier.getNexoType(), firmwareVersion)) {
                ByteBuffer byteBuffer = ByteBuffer.wrap(rawResponse);
                byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

                // Temperatures are signed little-endian shorts in tenths: bytes 0xEB 0x00 give
                // 23.5 and 0xF6 0xFF give -1.0.
                float temperatureApp = (float) byteBuffer.getShort(0) / 10;
                float temperatureEvap = (float) byteBuffer.getShort(2) / 10;
                float temperatureCondenser = (float) byteBuffer.getShort(4) / 10;

                nexoSensorInfo.setTempApp(temperatureApp);
                nexoSensorInfo.setTempEvap(temperatureEvap);
                nexoSensorInfo.setTempCondenser(temperatureCondenser);
                // Door activity is set when byte 8 is zero, and motion activity when byte 9 is
                // non-zero; bytes 6 and 7 are not read.
                nexoSensorInfo.setActivityDoor((byteBuffer.get(8) & 0xff) <= 0);
                nexoSensorInfo.setActivityMontion((byteBuffer.get(9) & 0xff) > 0);
            }

            return nexoSensorInfo;
        }
    }

    /**
     * Returns the first byte of the procedure 45 answer as the raw services bitmask.
     */
    @Override
    public byte getBluetoothServicesRaw(NexoIdentifier identifier) throws NexoBleError {
        synchronized (getSerialLock(identifier)) {

            List<Object> additionalParams = new ArrayList<>();
            additionalParams.add((byte) 0);
            additionalParams.add((byte) 0);

            byte[] rawResponse = protocolManager.executeCommand(identifier, new NexoProcedureCommand(identifier, 45), additionalParams);
            return rawResponse[0];
        }
    }

    /**
     * The single mask byte becomes a one-page payload, which writePagedPayload pads with zeros to
     * the configured page size.
     */
    @Override
    public void setBluetoothServicesRaw(NexoIdentifier identifier, byte bluetoothServicesBitmask) throws NexoBleError {

        writePagedPayload(identifier,new byte[]{bluetoothServicesBitmask},context.getResources().getInteger(R.integer.BLE_SET_BLUETOOTH_SERVICES_PROCEDURE_MAX_PAGE_SIZE),context.getResources().getInteger(R.integer.BLE_SET_BLUETOOTH_SERVICES_PROCEDURE_MAX_PAGE_COUNT),45);
    }

    /**
     * Each relay getter runs its read procedure without arguments, and each setter sends the
     * requested state as its only argument; both return the boolean the device answers. The fan
     * uses 20 to read and 23 to write.
     */
    @Override
    public boolean getRelayFan(NexoIdentifier identifier) throws NexoBleError {
        synchronized (getSerialLock(identifier)) {

            return ProcedureValueReader.readBoolean(protocolManager, identifier, 20, null);
        }
    }

    @Override
    public boolean setRelayFan(NexoIdentifier identifier, boolean fanState) throws NexoBleError {
        synchronized (getSerialLock(identifier)) {
            List<Object> additionalParams = new ArrayList<>();
            additionalParams.add(fanState);

            return ProcedureValueReader.readBoolean(protocolManager, identifier, 23, additionalParams);
        }
    }

    /**
     * Heater pair: 30 to read, 31 to write.
     */
    @Override
    public boolean getRelayHeater(NexoIdentifier identifier) throws NexoBleError {
        synchronized (getSerialLock(identifier)) {

            return ProcedureValueReader.readBoolean(protocolManager, identifier, 30, null);
        }
    }

    @Override
    public boolean setRelayHeater(NexoIdentifier identifier, boolean heaterState) throws NexoBleError {
       synchronized (getSerialLock(identifier)) {
            List<Object> additionalParams = new ArrayList<>();
            additionalParams.add(heaterState);

            return ProcedureValueReader.readBoolean(protocolManager, identifier, 31, additionalParams);
        }
    }

    /**
     * Compressor pair: 19 to read, 22 to write.
     */
    @Override
    public boolean getRelayCompressor(NexoIdentifier identifier) throws NexoBleError {
        synchronized (getSerialLock(identifier)) {

            return ProcedureValueReader.readBoolean(protocolManager, identifier, 19, null);
        }
    }

    @Override
    public boolean setRelayCompressor(NexoIdentifier identifier, boolean compressorState) throws NexoBleError {
        synchronized (getSerialLock(identifier)) {
            List<Object> additionalParams = new ArrayList<>();
            additionalParams.add(compressorState);

            return ProcedureValueReader.readBoolean(protocolManager, identifier, 22, additionalParams);
        }
    }

    /**
     * Buzzer pair: 43 to read, 42 to write.
     */
    @Override
    public boolean getRelayBuzzer(NexoIdentifier identifier) throws NexoBleError {
        synchronized (getSerialLock(identifier)) {

            return ProcedureValueReader.readBoolean(protocolManager, identifier, 43, null);
        }
    }

    @Override
    public boolean setRelayBuzzer(NexoIdentifier identifier, boolean buzzerState) throws NexoBleError {
        synchronized (getSerialLock(identifier)) {
            List<Object> additionalParams = new ArrayList<>();
            additionalParams.add(buzzerState);

            return ProcedureValueReader.readBoolean(protocolManager, identifier, 42, additionalParams);
        }
    }

    /**
     * Light pair: 21 to read, 24 to write.
     */
    @Override
    public boolean getRelayLight(NexoIdentifier identifier) throws NexoBleError {
        synchronized (getSerialLock(identifier)) {

            return ProcedureValueReader.readBoolean(protocolManager, identifier, 21, null);
        }
    }

    @Override
    public boolean setRelayLight(NexoIdentifier identifier, boolean lightState) throws NexoBleError {
        synchronized (getSerialLock(identifier)) {
            List<Object> additionalParams = new ArrayList<>();
            additionalParams.add(lightState);

            return ProcedureValueReader.readBoolean(protocolManager, identifier, 24, additionalParams);
        }
    }

    @Override
    public NexoControllerConfiguration getConfiguration(NexoIdentifier identifier) throws NexoBleError {
        throw new NexoBleError(NexoBleError.NexoBleErrorType.PROCEDURE_FAILURE);
    }

    @Override
    public void setCustomer(NexoIdentifier identfier, int customerId, CommissioningType commissioningType) throws NexoBleError{
        throw new NexoBleError(NexoBleError.NexoBleErrorType.PROCEDURE_FAILURE);
    }

    /**
     * Sends the marker ID as one byte and the value as a short with procedure 41; the casts
     * truncate wider values, so 70000 goes out as 4464.
     */
    @Override
    public void setMarker(NexoIdentifier identifier, int markerId, int value) throws NexoBleError {
        synchronized (getSerialLock(identifier)) {
            List<Object> additionalParams = new ArrayList<>();
            additionalParams.add((byte)markerId);
            additionalParams.add((short)value);

            protocolManager.executeCommand(identifier, new NexoProcedureCommand(identifier, 41),additionalParams);
        }
    }

    /**
     * Reads marker markerId back with procedure 40 as a 16-bit value.
     */
    @Override
    public int getMarker(NexoIdentifier identifier, int markerId) throws NexoBleError {
        synchronized (getSerialLock(identifier)) {
            List<Object> additionalParams = new ArrayList<>();
            additionalParams.add((byte)markerId);

            return ProcedureValueReader.readShort(protocolManager, identifier, 40, additionalParams);
        }
    }

    /**
     * Requests the parameters one at a time with procedure 26, keyed by ID in request order
     * through LinkedHashMap. Before each request the proceed listener may cancel, which returns
     * null and drops the parameters already read, although receiveListener has already been told
     * of them. A repeated ID is requested again and overwrites the earlier map entry.
     */
    @Override
    public Map<Integer, NexoParameter> getNexoParameters(NexoIdentifier identifier, List<Integer> parameterIds, boolean forTesting, ProceduresManager.BeforeRequestProceedListener requestProceedListener, ProceduresManager.OnNexoParameterReceiveListener receiveListener, NexoProcedureCommand.MultipacketProgressCallback callback) throws NexoBleError {
        synchronized (getSerialLock(identifier)) {
            Map<Integer,NexoParameter> parameterMap = new LinkedHashMap<>();

            for(int parameterIndex = 0; parameterIndex < parameterIds.size(); parameterIndex++){
                List<Object> additionalParams = new ArrayList<>();
                int parameterId = parameterIds.get(parameterIndex);
                additionalParams.add((byte)parameterId);

                NexoParameter nexoParameter = new NexoParameter();
                nexoParameter.setId(parameterId);

                if(requestProceedListener != null){
                    if(!requestProceedListener.execute()){
                        return null;
                    }
                }

                byte[] rawResponse = protocolManager.executeCommand(identifier, new NexoProcedureCommand(identifier, 26),additionalParams);
                // Response layout: bytes 0 to 4 are unsigned value, default, min, max and
                // configuration; byte 5 is the visibility flag; bytes 6 to 8 are a three-character
                // code.
                ByteBuffer nexoParameterByteBuffer =  ByteBuffer.wrap(rawResponse);
                nexoParameterByteBuffer.order(ByteOrder.LITTLE_ENDIAN);

                nexoParameter.setValue(nexoParameterByteBuffer.get(0) & 0xFF);
                nexoParameter.setDefault(nexoParameterByteBuffer.get(1) & 0xFF);
                nexoParameter.setMin(nexoParameterByteBuffer.get(2) & 0xFF);
                nexoParameter.setMax(nexoParameterByteBuffer.get(3) & 0xFF);
                nexoParameter.setConfiguration(nexoParameterByteBuffer.get(4) & 0xFF);
                nexoParameter.setVisible(nexoParameterByteBuffer.get(5) > 0);

                byte[] parameterCode = new byte[3];
                ((Buffer) nexoParameterByteBuffer).position(6);
                // The absolute gets above leave the position at 0, so it is moved to 6 before this
                // relative bulk read of the code.
                nexoParameterByteBuffer.get(parameterCode);
                nexoParameter.setCode(StringHelper.ASCII_128_NO_WHITESPACES(new String(parameterCode)));
                parameterMap.put(parameterId,nexoParameter);

                if(receiveListener != null){
                    receiveListener.execute(nexoParameter,parameterIndex);
                }
            }
            return parameterMap;
        }
    }

    /**
     * Sends the parameter ID and the new value as single bytes with procedure 27. The device
     * answers with the ID it changed, and a mismatch raises INVALID_DATA_FORMAT. On success it
     * returns the CloneUtils copy of the parameter with its value set to parameterValue.
     */
    @Override
    public NexoParameter setNexoParameter(NexoIdentifier identifier, NexoParameter nexoParameter, int parameterValue) throws NexoBleError{
            synchronized (getSerialLock(identifier)) {
            List<Object> additionalParams = new ArrayList<>();
            additionalParams.add((byte)nexoParameter.getId());
            additionalParams.add((byte)parameterValue);

            int parameterId = ProcedureValueReader.readByte(protocolManager, identifier, 27, additionalParams);

            if(parameterId != nexoParameter.getId()){
                throw new NexoBleError(NexoBleError.NexoBleErrorType.INVALID_DATA_FORMAT);
            }

            NexoParameter updatedNexoParameter = CloneUtils.copyOfValue(nexoParameter,new TypeReference<NexoParameter>() {});
            updatedNexoParameter.setValue(parameterValue);
            return updatedNexoParameter;
        }

    }

    /**
     * Procedure 95 answer: byte 0 is the detection stage, byte 2 the progress, and byte 3 equal to
     * 1 means parameters are present; byte 1 is not read. With parameters, stage 0 maps to
     * INSTALLED and unlisted stages to INSTALLING_GENERIC. Without them, stages 1 and 4 map to
     * specific failures and all others to INSTALLATION_FAILURE_REINITIATE. Bytes 03 00 32 01 give
     * FIRMWARE_UPDATE at progress 50.
     */
    @Override
    public NodeState getNodeStatus(NexoIdentifier identifier) throws NexoBleError{
        synchronized (getSerialLock(identifier)) {
            NodeState nodeState = new NodeState();

            byte[] rawResponse = protocolManager.executeCommand(identifier, new NexoProcedureCommand(identifier, 95));
            // Answers shorter than 4 bytes are reported as a generic installation at progress 0.
            if(rawResponse.length >= 4) {

                int detection = (rawResponse[0] & 0xFF);
                int progress = (rawResponse[2] & 0xFF);
                boolean hasParameters = (rawResponse[3] & 0xFF) == 1;
                if(hasParameters){
                    if(detection == 3){
                        nodeState.setState(NodeState.State.FIRMWARE_UPDATE);
                    }else if(detection == 4){
                        nodeState.setState(NodeState.State.PARAMETER_RESTORE);
                    }else if(detection == 1){
                        nodeState.setState(NodeState.State.DETECTING_CONTROLLER);
                    }else if(detection == 2) {
                        nodeState.setState(NodeState.State.INSTALLING_GENERIC);
                    }else if(detection == 5){
                        nodeState.setState(NodeState.State.CONTROLLER_REBOOT);
                    }else if(detection == 0){
                        nodeState.setState(NodeState.State.INSTALLED);
                    }else{
                        nodeState.setState(NodeState.State.INSTALLING_GENERIC);
                    }
                }else{
                    if(detection == 1){
                        nodeState.setState(NodeState.State.INSTALLATION_FAILURE_DETECTION);
                    }else if(detection == 4){
                        nodeState.setState(NodeState.State.INSTALLATION_FAILURE_PARAMETERS);
                    }else{
                        nodeState.setState(NodeState.State.INSTALLATION_FAILURE_REINITIATE);
                    }
                }

                nodeState.setProgress(progress);
            }else{
                nodeState.setState(NodeState.State.INSTALLING_GENERIC);
                nodeState.setProgress(0);
            }

            return nodeState;
        }
    }

    /**
     * Node and thermostat devices, or a result string equal to the configured null-arguments
     * resource, apply with argument 0x00, and everything else with 0x0C. The extra executeCommand
     * flags are passed through to the protocol manager.
     */
    @Override
    public void firmwareApply(NexoIdentifier identifier, String resultArguments) throws NexoBleError {
        synchronized (getSerialLock(identifier)) {
            List<Object> additionalParams = new ArrayList<>();
            if (this.context.getString(R.string.FIRMWARE_WITH_NULL_ARGS_UPGRADE_APPLY).equals(resultArguments) || identifier.getNexoType() == NexoDeviceInfo.NexoType.NEXO_NODE || identifier.getNexoType() == NexoDeviceInfo.NexoType.NEXO_THERMOSTAT) {
                additionalParams.add((byte) 0x00);
            } else {
                additionalParams.add((byte) 0x0C);
            }
            protocolManager.executeCommand(identifier, new NexoProcedureCommand(identifier, 98), additionalParams, null, false, true, true);
        }
    }

    /**
     * Counts the set bits over all bytes of the procedure 97 answer, so 0x07 and 0x01 give 4. The
     * test also works for negative bytes because bit 7 survives sign extension.
     */
    @Override
    public Integer firmwareGetPageStatus(NexoIdentifier identifier) throws NexoBleError {
        synchronized (getSerialLock(identifier)) {
            byte[] rawResponse = protocolManager.executeCommand(identifier, new NexoProcedureCommand(identifier, 97));
            int onBitsCount = 0;
            for(byte rawByte : rawResponse){
                for(int bitIndex = 0; bitIndex < 8; bitIndex ++){
                    if((rawByte & (1 << bitIndex)) != 0){
                        onBitsCount++;
                    }
                }
            }
            return onBitsCount;
        }
    }

    /**
     * Reads 4096-byte page pageIndex from the firmware asset; page 3 starts at offset 12288 and is
     * sent with procedure 103. Any IOException while opening or reading becomes
     * DATA_SOURCE_NOT_FOUND. The page counts as accepted only when the first answer byte is 1.
     */
    @Override
    public Boolean uploadFirmwareUpgradePage(NexoIdentifier identifier, String firmwareAssetPath, int pageIndex, NexoProcedureCommand.MultipacketProgressCallback callback) throws NexoBleError {
        synchronized (getSerialLock(identifier)) {
            byte[] pageData = new byte[4096];
            try (InputStream firmwareStream = context.getAssets().open(firmwareAssetPath)) {
                StreamUtils.skipFully(firmwareStream, pageIndex * 4096);
                StreamUtils.readFully(firmwareStream, pageData);
            } catch (IOException e) {
                throw new NexoBleError(NexoBleError.NexoBleErrorType.DATA_SOURCE_NOT_FOUND);
            }

            // each uploaded page uses its own procedure code, offset by 100
            byte[] rawResponse = protocolManager.executeCommand(identifier, new NexoProcedureCommand(identifier, pageIndex + 100, callback), pageData);
            return rawResponse != null && rawResponse[0] == 1;
        }
    }

    @Override
    public ControllerTimeData get24HourData(NexoIdentifier identifier,NexoProcedureCommand.MultipacketProgressCallback callback) throws NexoBleError {
        throw new NexoBleError(NexoBleError.NexoBleErrorType.PROCEDURE_FAILURE);
    }

    /**
     * Returns the raw procedure 25 answer, with progress reported through callback.
     */
    @Override
    public byte[] getMatrix(NexoIdentifier identifier, NexoProcedureCommand.MultipacketProgressCallback callback) throws NexoBleError {
        synchronized (getSerialLock(identifier)) {
            byte[] matrixData = protocolManager.executeCommand(identifier, new NexoProcedureCommand(identifier, 25, callback));
            return matrixData;
        }
    }

    /**
     * Paged write to asset procedure 35 with the asset page size and count, the same geometry
     * clearAsset fills with 0xFF.
     */
    @Override
    public void setAssetRaw(NexoIdentifier identifier, byte[] assetData) throws NexoBleError {

        writePagedPayload(identifier,assetData,context.getResources().getInteger(R.integer.BLE_SET_ASSET_PROCEDURE_MAX_PAGE_SIZE),context.getResources().getInteger(R.integer.BLE_SET_ASSET_PROCEDURE_MAX_PAGE_COUNT),35);
    }

    /**
     * Synchronising on the object returned here serialises all commands for one serial number.
     * Nested calls, such as getEvents calling getPeriod or clearPeriod reaching setMarker, take
     * the same monitor again, which Java allows for the owning thread.
     */
    private Object getSerialLock(NexoIdentifier identifier) {
        if (!serialLocks.containsKey(identifier.getSerialNumber()))
            serialLocks.put(identifier.getSerialNumber(), new Object());
        return serialLocks.get(identifier.getSerialNumber());
    }

    @Override
    public ControllerTimeData get30MinutesData(NexoIdentifier identifier, int customerId, NexoProcedureCommand.MultipacketProgressCallback callback) throws NexoBleError {
        throw new NexoBleError(NexoBleError.NexoBleErrorType.PROCEDURE_FAILURE);
    }
    @Override
    public ControllerTimeData2Minutes get2MinutesData(NexoIdentifier identifier,int second, NexoProcedureCommand.MultipacketProgressCallback callback) throws NexoBleError {
        throw new NexoBleError(NexoBleError.NexoBleErrorType.PROCEDURE_FAILURE);
    }
    @Override
    public ControllerTimeData2MinutesPriority get2MinutesPriorityData(NexoIdentifier identifier,int customerId, NexoProcedureCommand.MultipacketProgressCallback callback) throws NexoBleError {
        throw new NexoBleError(NexoBleError.NexoBleErrorType.PROCEDURE_FAILURE);
    }
    @Override
    public ControllerTimeData get60MinutesData(NexoIdentifier identifier,int customerId,NexoProcedureCommand.MultipacketProgressCallback callback) throws NexoBleError {
        throw new NexoBleError(NexoBleError.NexoBleErrorType.PROCEDURE_FAILURE);
    }

    @Override
    public void enableDfu(NexoIdentifier identifier) throws NexoBleError {
        throw new NexoBleError(NexoBleError.NexoBleErrorType.PROCEDURE_FAILURE);
    }

    @Override
    public void makeHeartbeatCheck(NexoIdentifier identifier) throws NexoBleError {
        throw new NexoBleError(NexoBleError.NexoBleErrorType.PROCEDURE_FAILURE);
    }

    @Override
    public void resetBleFactory(NexoIdentifier identifier) throws NexoBleError {
        throw new NexoBleError(NexoBleError.NexoBleErrorType.PROCEDURE_FAILURE);
    }

    /**
     * Resets the period marker to 0 first, then runs procedure 15.
     */
    @Override
    public void clearPeriod(NexoIdentifier identifier) throws NexoBleError {
        setPeriodMarker(identifier, 0);
        synchronized (getSerialLock(identifier)) {
            this.protocolManager.executeCommand(identifier, new NexoProcedureCommand(identifier, 15));
        }
    }

    @Override
    public ProtocolManager getProtocolManager() {
        return protocolManager;
    }

    /**
     * The period marker is marker ID 4; setMarker takes the same lock again inside this block.
     */
    private void setPeriodMarker(NexoIdentifier identifier, int value) throws NexoBleError {
        synchronized (getSerialLock(identifier)) {
            setMarker(identifier, 4,value);
        }
    }


    /**
     * Records are addressed by 1-based indexes that wrap at the chosen threshold, so both bounds
     * are first reduced into 1..threshold. With a threshold of 100, indexes 95 to 105 become 95
     * and 5. Since 95 > 5, the read is split into records 95 to 100 (count 6) and 1 to 5 (count
     * 5), concatenated in that order. Each request sends start and count as shorts, then any extra
     * arguments.
     */
    private byte[] readPagedCommand(NexoIdentifier identifier, int startIndex, int endIndex, int procedureCode, List<Object> additionalParams, boolean shouldUseHourlyRollOverThreshold, NexoProcedureCommand.MultipacketProgressCallback callback) throws NexoBleError {
        synchronized (getSerialLock(identifier)) {
            // The -1/+1 keeps the result in 1..threshold: with threshold 100, index 100 stays 100
            // and index 201 becomes 1.
            int startIdx = ((startIndex - 1) % (shouldUseHourlyRollOverThreshold ? rollOverHourlyThreshold : rollOverTwoMinutesThreshold)) + 1;
            int endIdx = ((endIndex - 1) % (shouldUseHourlyRollOverThreshold ? rollOverHourlyThreshold : rollOverTwoMinutesThreshold)) + 1;

            if (startIdx <= endIdx) {
                List<Object> arguments = new ArrayList<>();
                arguments.add((short) startIdx);
                arguments.add((short) (endIdx - startIdx + 1));
                if (additionalParams != null) {
                    arguments.addAll(additionalParams);
                }
                // The converter gets endIdx + 1, so its clamp treats the end as exclusive.
                return executeWithMissingPacketsRetry(identifier, procedureCode, arguments, getResponseLength(procedureCode, startIdx, endIdx), createMissingPacketsConverter(procedureCode, startIdx, endIdx + 1), callback);
            }

            // the requested range rolls over the threshold, so it is read in two parts
            List<Object> arguments = new ArrayList<>();
            arguments.add((short) startIdx);
            arguments.add((short) ((shouldUseHourlyRollOverThreshold ? rollOverHourlyThreshold : rollOverTwoMinutesThreshold) - startIdx + 1));
            if (additionalParams != null) {
                arguments.addAll(additionalParams);
            }
            // For code 83 in the example above, the first part expects 100 - 95 + 3 = 8 bytes and
            // the second 5 - 1 + 3 = 7.
            byte[] rawResponse = executeWithMissingPacketsRetry(identifier, procedureCode, arguments, getResponseLength(procedureCode, startIdx, shouldUseHourlyRollOverThreshold ? rollOverHourlyThreshold : rollOverTwoMinutesThreshold), createMissingPacketsConverter(procedureCode, startIdx, (shouldUseHourlyRollOverThreshold ? rollOverHourlyThreshold : rollOverTwoMinutesThreshold) + 1), callback);

            arguments = new ArrayList<>();
            arguments.add((short) 1);
            arguments.add((short) endIdx);
            if (additionalParams != null) {
                arguments.addAll(additionalParams);
            }
            return CollectionsUtils.concatByteArrays(rawResponse,executeWithMissingPacketsRetry(identifier, procedureCode, arguments, getResponseLength(procedureCode, 1, endIdx), createMissingPacketsConverter(procedureCode, 1, endIdx + 1), callback));
        }
    }

    /**
     * Captures the bounds of one read, so a retry for missing packets can be turned back into a
     * record start and count.
     */
    private MissingPacketsArgumentsConverter createMissingPacketsConverter(int procedureCode, int startIdx, int endIdx) {
        return (fromIdx, toIdx) -> buildPageRangeArguments(startIdx, procedureCode, endIdx, fromIdx, toIdx);
        }

    /**
     * Converts a missing packet range into record arguments by treating each packet index as 16
     * bytes and dividing by bytes per record. For code 85 with startIdx 10 and an exclusive end of
     * 40, packets 2 to 3 give start 10 + 32 / 2 = 26 and count 32 / 2 = 16. Since 26 + 16 = 42
     * passes 40, the count is clamped to 14.
     */
    private static List buildPageRangeArguments(int startIdx, int procedureCode, int endIdx, int fromIdx, int toIdx) {
        int argumentStartIdx = startIdx + (16 * fromIdx) / getBytesPerRecord(procedureCode);
        int argumentCount = (16 * (toIdx - fromIdx + 1)) / getBytesPerRecord(procedureCode);
        int argumentEndIndex = argumentStartIdx + argumentCount;
        int argumentCountSafe = argumentEndIndex > endIdx ? endIdx - argumentStartIdx : argumentCount;

        List arguments = new ArrayList<>();
        arguments.add((short)argumentStartIdx);
        arguments.add((short)argumentCountSafe);

        return arguments;
    }

    /**
     * Procedure 44 read with two zero argument bytes; writeBeaconData pages into the same code.
     */
    private byte[] readBeaconData(NexoIdentifier identifier) throws NexoBleError {
        synchronized (getSerialLock(identifier)) {

            List<Object> additionalParams = new ArrayList<>();
            additionalParams.add((byte) 0);
            additionalParams.add((byte) 0);

            return protocolManager.executeCommand(identifier, new NexoProcedureCommand(identifier, 44),additionalParams);
        }
    }

    private void writeBeaconData(NexoIdentifier identifier, byte[] beaconData) throws NexoBleError {

        writePagedPayload(identifier,beaconData,context.getResources().getInteger(R.integer.BLE_SET_BEACON_PROCEDURE_MAX_PAGE_SIZE),context.getResources().getInteger(R.integer.BLE_SET_BEACON_PROCEDURE_MAX_PAGE_COUNT),44);
    }

    /**
     * Returns null when the answer is shorter than the ID plus the delimiter. A byte other than
     * 0xFF right after the ID means the whole answer is taken as the ID; otherwise only the first
     * idByteCount bytes are. Trailing zeros are then trimmed, never below the first byte, so
     * idByteCount 8 and bytes 'A','B','1','2',0,0,0,0,0xFF give "AB12".
     */
    private String parseAssetId(byte[] rawAssetData) {
        if (rawAssetData.length < delimiterByteCount + idByteCount) {
            return null;
        }

        int high;

        if (rawAssetData[idByteCount] != (byte) -1) {
            high = rawAssetData.length - 1;
        } else {
            high = idByteCount - 1;
        }

        // drop trailing zero bytes
        for (; high > 0 && high < rawAssetData.length && rawAssetData[high] == (byte) 0x00; high--) {
        }

        // Decoded with the platform default charset.
        return new String(Arrays.copyOf(rawAssetData, high + 1));

    }

    /**
     * The marker is the byte just after the ID and the delimiter; shorter answers give 0.
     */
    private byte parseAssetMarker(byte[] rawAssetData) {
        if (rawAssetData.length < idByteCount + delimiterByteCount + 1) {
            return 0;
        }

        return rawAssetData[idByteCount + delimiterByteCount];
    }

    /**
     * True only when the owner-ID position holds either OEM marker and bit 6 of the following byte
     * is clear: 0x3F gives true, while 0x40 or 0xC0 give false. A null or too-short answer gives
     * false.
     */
    private boolean isFullOemMarker(byte[] rawAssetData){
        if(rawAssetData != null) {
            if (rawAssetData.length >= idByteCount + delimiterByteCount + idLeadingZerosByteCount + ownerIdByteCount) {
                int index = idByteCount + delimiterByteCount + idLeadingZerosByteCount;

                if (rawAssetData[index] != partialOemMarker && rawAssetData[index] != fullOemMarker) {
                    return false;
                }

                return (rawAssetData[index + 1] >> 6 & 0b00000000000000000000000000000001) == 0;
            }
        }
        return false;
    }

    /**
     * Returns 0 for answers too short for the owner ID, or without the 0xFF separator right after
     * the ID. Without an OEM marker the owner-ID bytes are parsed as decimal text, "0042" giving
     * 42 and non-numeric text giving 0.
     */
    private int parseCustomerId(byte[] rawAssetData) {
        if (rawAssetData.length < idByteCount + delimiterByteCount + idLeadingZerosByteCount + ownerIdByteCount) {
            return 0;
        }
        if(rawAssetData[idByteCount] != (byte) -1){
            return 0;
        }

        int index = idByteCount + delimiterByteCount + idLeadingZerosByteCount;

        if (rawAssetData[index] != partialOemMarker && rawAssetData[index] != fullOemMarker) {
            try {
                return Integer.valueOf(new String(rawAssetData, index, ownerIdByteCount));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        boolean fullOemId = isFullOemMarker(rawAssetData);

        // With bit 6 clear, the next two bytes are a signed big-endian short: 0x01 0x2C give 300.
        if(fullOemId){
            ByteBuffer byteBuffer = ByteBuffer.allocate(2);
            byteBuffer.put(rawAssetData,index + 1,2);
            return byteBuffer.getShort(0);
        }else {
            // Otherwise the two bytes are digits in base customerIdEncodingCharCount, offset by
            // customerIdFirstCharIndex. With a base of 26 and an offset of 65, bytes 66 and 67
            // give 1 * 26 + 2 = 28.
            return (rawAssetData[index + 1] - customerIdFirstCharIndex) * customerIdEncodingCharCount + (rawAssetData[index + 2] - customerIdFirstCharIndex);
        }
    }

    /**
     * Sends data in pages of pageSize bytes, each prefixed by its index as a byte and the byte
     * 0x01. It stops at the first page that would start past the data, or after totalPages pages,
     * so bytes beyond totalPages * pageSize are not sent. Null or empty data sends nothing.
     */
    private void writePagedPayload(NexoIdentifier identifier, byte[] data, int pageSize, int totalPages, int procedureCode) throws NexoBleError {
        synchronized (getSerialLock(identifier)) {
            if (data != null && data.length > 0) {

                for (int pageIndex = 0; pageIndex < totalPages; pageIndex++) {
                    int byteOffset = pageIndex * pageSize;

                    // Checked before a page is built, so no page made only of padding is sent.
                    if (byteOffset >= data.length) {
                        return;
                    }

                    List<Object> additionalParams = new ArrayList<>();
                    additionalParams.add((byte) pageIndex);
                    additionalParams.add((byte) 0x01);
                    // copyOfRange pads the last page with zeros: 30 bytes with a page size of 20
                    // go out as bytes 0 to 19, then bytes 20 to 29 plus 10 zeros, and page 2 is
                    // skipped since offset 40 is past the end.
                    additionalParams.add(Arrays.copyOfRange(data, pageIndex * pageSize, (pageIndex + 1) * pageSize));

                    protocolManager.executeCommand(identifier, new NexoProcedureCommand(identifier, procedureCode),additionalParams);
                }
            }
        }
    }

    /**
     * Runs the command and returns its answer. On MISSING_PACKETS it logs the reported ranges,
     * rebuilds the command for the first missing range only, turns that range into fresh record
     * arguments through the converter and tries again. The loop ends when a run succeeds; any
     * other error, or MISSING_PACKETS with no ranges, is rethrown.
     */
    private byte[] executeWithMissingPacketsRetry(NexoIdentifier identifier, int procedureCode, List<Object> args, int responseLength, MissingPacketsArgumentsConverter missingPacketsArgumentsConverter, NexoProcedureCommand.MultipacketProgressCallback callback) throws NexoBleError {
        NexoProcedureCommand cmd = new NexoProcedureCommand(identifier, procedureCode, responseLength, false, callback);

        for (; ; ) {
            try {
                return protocolManager.executeCommand(identifier, cmd, args);
            } catch (NexoBleError e) {
                if (e.getErrorType() != NexoBleError.NexoBleErrorType.MISSING_PACKETS) {
                    throw e;
                }

                List<Range<Integer>> missingRanges = cmd.getMissingPacketsIndexes();
                RoomLogController.getInstance(context).requestLogMissingPacketsInfo(missingRanges, identifier);
                if (missingRanges.size() > 0) {
                    Range<Integer> requestedRange = missingRanges.get(0);
                    cmd = cmd.createForMissingPackets(requestedRange);
                    args = missingPacketsArgumentsConverter.offsetArguments(requestedRange.getLower(), requestedRange.getUpper());
                } else {
                    throw e;
                }
            }
        }
    }

    /**
     * Two closed ranges overlap unless one lies wholly after the other, so entry 6 to 8 overlaps 8
     * to 20 but not 9 to 20. A null set marks nothing invalid.
     */
    private boolean isLogInvalid(Range<Integer> targetRange, Set<Range<Integer>> invalidLogRanges){
        if(invalidLogRanges != null){
            for(Range<Integer> invalidLogRange : invalidLogRanges){
                if(!(invalidLogRange.getLower() > targetRange.getUpper() || targetRange.getLower() > invalidLogRange.getUpper())){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Codes 80 and 85 carry two bytes per record; every other code one.
     */
    private static int getBytesPerRecord(int procedureCode) {
        if (procedureCode != 80 && procedureCode != 85) {
            return 1;
        }
        return 2;
    }

    /**
     * Expected answer length for records startIdx to endIdx. Codes 81 to 84 and 86 return one byte
     * per record plus 2, codes 80 and 85 two bytes per record plus 2, and any other code gives 0.
     * For records 1 to 4 that is 6 and 10 bytes.
     */
    private static int getResponseLength(int procedureCode, int startIdx, int endIdx) {
        if (procedureCode != 82 && procedureCode != 81 && procedureCode != 84 && procedureCode != 86 && procedureCode != 83) {
            if (procedureCode != 80 && procedureCode != 85) {
                return 0;
            }
            return (endIdx - startIdx + 1) * 2 + 2;
        }
        return endIdx - startIdx + 3;
    }

    /**
     * Maps a missing packet index range onto the arguments of a request that reads just those
     * records.
     */
    public interface MissingPacketsArgumentsConverter {
        List<Object> offsetArguments(int from, int to);
    }
}
