/*
 * Turns each ProceduresManager call into one or more Gen2 procedure commands sent through the Gen2
 * protocol manager, then decodes the little-endian answers into model objects. Every command is
 * sent while holding a lock object kept per serial number, so multi-step calls such as
 * getAssetData or setBeaconData do not interleave with other calls of this manager for the same
 * controller. Single-answer procedures go through execute, which turns an empty answer into
 * INVALID_DATA_FORMAT. Multipacket reads call the protocol manager directly with a progress
 * callback. The time-data reads share readTimeRecords for the request and the preamble check, and
 * take the period from DeviceInfoController.
 */
package com.brivibex.dordelix.nexo.procedure;

import android.content.Context;

import com.brivibex.dordelix.engine.R;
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
import com.brivibex.dordelix.nexo.command.NexoProcedureCodes;
import com.brivibex.dordelix.nexo.command.NexoProcedureCommand;
import com.brivibex.dordelix.nexo.device.DeviceInfoController;
import com.brivibex.dordelix.nexo.error.NexoBleError;
import com.brivibex.dordelix.nexo.protocol.NexoBleGen2DeviceProtocolManager;
import com.brivibex.dordelix.nexo.protocol.ProtocolManager;
import com.brivibex.dordelix.utils.CloneUtils;
import com.brivibex.dordelix.utils.EncodingUtils;
import com.brivibex.dordelix.utils.StringHelper;
import com.fasterxml.jackson.core.type.TypeReference;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * ProceduresManager of the EMS3000 (Gen2) controllers over NexoBleGen2DeviceProtocolManager. Gen2
 * values are little-endian. Time data answers start with a 3-byte preamble (packet variant, then
 * the number of records as a short) followed by fixed-size records: 21 bytes for the 24-hour,
 * 60-minute and 30-minute data, 12 for the 2-minute data and 3 for the 2-minute priority data.
 * Procedures that Gen2 controllers do not have (markers, paged Gen1 logs, firmware pages, node
 * status) fail with PROCEDURE_FAILURE, as the Gen1 manager does for the Gen2-only ones.
 */
class Gen2ProceduresManager implements ProceduresManager {

    /**
     * Created on the first getInstance call and then reused for every later caller.
     */
    private static Gen2ProceduresManager instance;

    /**
     * Holds the application context rather than the caller's, so the long-lived instance does not
     * keep an activity context alive.
     */
    private final Context context;
    private final ProtocolManager protocolManager;
    /**
     * One lock per serial number, created on first use. Nothing here removes an entry, so a
     * controller keeps the same lock object for the life of the instance.
     */
    private final Map<String, Object> serialLocks = new ConcurrentHashMap<>();
    /**
     * Size of the asset id field: the exact length setAssetRaw writes and the most bytes
     * getConfiguration reads for the asset.
     */
    private final int assetIdByteCount;
    /**
     * The commissioning-type bytes that setCustomer writes. They come from integer resources and
     * are cut to their low 8 bits by the casts in the constructor.
     */
    private final byte partialOemMarker;
    private final byte fullOemMarker;

    /**
     * The first caller's context creates the single instance.
     */
    public static Gen2ProceduresManager getInstance(Context context) {
        if (instance == null) {
            instance = new Gen2ProceduresManager(context);
        }
        return instance;
    }

    private Gen2ProceduresManager(Context context) {
        this.context = context.getApplicationContext();
        // Every command of this class goes through this protocol manager instance.
        this.protocolManager = NexoBleGen2DeviceProtocolManager.getInstance(context);
        this.assetIdByteCount = context.getResources().getInteger(R.integer.CONFIG_ASSET_DATA_ID_BYTE_COUNT_GEN_2);
        this.partialOemMarker = (byte) context.getResources().getInteger(R.integer.CONFIG_COMMISSIONING_PARTIAL_OEM_MARKER);
        this.fullOemMarker = (byte) context.getResources().getInteger(R.integer.CONFIG_COMMISSIONING_FULL_OEM_MARKER);
    }

    @Override
    public ProtocolManager getProtocolManager() {
        return protocolManager;
    }

    @Override
    public String getDeviceFirmwareVersion(NexoIdentifier identifier) throws NexoBleError {
        synchronized (getSerialLock(identifier)) {
            byte[] response = execute(identifier, NexoProcedureCodes.Gen2.GET_FIRMWARE_VERSION, null);
            // The answer bytes are decoded in the platform default charset, and surrounding
            // whitespace and padding spaces are trimmed.
            return response != null ? new String(response).trim() : null;
        }
    }

    @Override
    public BluetoothFirmwareVersion getBluetoothFirmwareVersion(NexoIdentifier identifier) throws NexoBleError {
        synchronized (getSerialLock(identifier)) {
            byte[] response = execute(identifier, NexoProcedureCodes.Gen2.GET_BT_FIRMWARE_VERSION, null);
            BluetoothFirmwareVersion version = new BluetoothFirmwareVersion();
            // Needs at least two answer bytes: byte 0 is the LMP/PAL version and byte 1 the
            // sub-version, both stored as signed bytes.
            version.setLmpPalVersion(response[0]);
            version.setLmpPalSubVersion(response[1]);
            return version;
        }
    }

    /**
     * Answer layout: 2-minute period and hourly period (shorts), the instantaneous alarm bitmask
     * (int), light state, parameter checksum (short), config and value of the temperature, alarm
     * delay and RSF parameters (one byte each), the firmware version (length byte, ASCII) and the
     * asset id (ASSET_ID_GEN_2 bytes, 0xFF when not set).
     */
    @Override
    public NexoControllerConfiguration getConfiguration(NexoIdentifier identifier) throws NexoBleError {
        synchronized (getSerialLock(identifier)) {
            ByteBuffer buffer = wrap(execute(identifier, NexoProcedureCodes.Gen2.GET_CONFIGURATION, null));
            // Any RuntimeException while decoding, such as BufferUnderflowException from a short
            // answer, is reported as INVALID_DATA_FORMAT.
            try {
                NexoControllerConfiguration.Builder builder = new NexoControllerConfiguration.Builder();
                // The mask reads the little-endian short as unsigned: bytes 2C 01 give 300, and FF
                // FF gives 65535 rather than -1.
                int period = buffer.getShort() & 0xFFFF;
                int hourlyPeriod = buffer.getShort() & 0xFFFF;
                // The period is stamped with the phone's current time, not a time taken from the
                // controller.
                builder.setPeriod(new NexoDevicePeriod(period, hourlyPeriod, new Date()));
                builder.setInstantaneousAlarmBitmask(buffer.getInt());
                // Any nonzero byte means the light is on.
                builder.setLigthState(buffer.get() != 0);
                builder.setParamChecksum(buffer.getShort() & 0xFFFF);
                builder.setTemperatureParameterConfig(buffer.get() & 0xFF);
                builder.setTemperatureParameterValue(buffer.get() & 0xFF);
                builder.setAdParamConfig(buffer.get() & 0xFF);
                builder.setAdParamValue(buffer.get() & 0xFF);
                builder.setRsfParamConfig(buffer.get() & 0xFF);
                builder.setRsfParamValue(buffer.get() & 0xFF);
                // The firmware text is length-prefixed: a length byte of 5 reads the next five
                // bytes. A length longer than what remains throws, and the throw becomes
                // INVALID_DATA_FORMAT.
                byte[] firmware = new byte[buffer.get() & 0xFF];
                buffer.get(firmware);
                builder.setFirmwareVersion(new String(firmware).trim());
                // Takes at most assetIdByteCount bytes, or fewer when the answer is shorter, so a
                // short asset field is parsed rather than rejected.
                byte[] asset = new byte[Math.min(assetIdByteCount, buffer.remaining())];
                buffer.get(asset);
                builder.setAssetId(parseAssetId(asset));
                return builder.build();
            } catch (RuntimeException e) {
                throw new NexoBleError(NexoBleError.NexoBleErrorType.INVALID_DATA_FORMAT);
            }
        }
    }

    @Override
    public NexoDevicePeriod getPeriod(NexoIdentifier identifier) throws NexoBleError {
        // Costs a full GET_CONFIGURATION exchange just to return the period.
        return getConfiguration(identifier).getPeriod();
    }

    @Override
    public AssetData getAssetData(NexoIdentifier identifier) throws NexoBleError {
        // A null identifier gets empty asset data without sending any command, before
        // getSerialLock would dereference it.
        if (identifier == null) {
            return new AssetData(null, (byte) 0x00, 0, false);
        }
        synchronized (getSerialLock(identifier)) {
            // The asset id is read first. Only when it is set are the client id and commissioning
            // type read, so an unset asset costs one command instead of three.
            String assetId = parseAssetId(execute(identifier, NexoProcedureCodes.Gen2.GET_ASSET_ID, null));
            if (assetId == null) {
                return new AssetData(null, (byte) 0x00, 0, false);
            }
            // getInt(0) takes the first four answer bytes as a little-endian int. An answer
            // shorter than four bytes throws IndexOutOfBoundsException.
            int customerId = wrap(execute(identifier, NexoProcedureCodes.Gen2.GET_CLIENT_ID, null)).getInt(0);
            byte marker = execute(identifier, NexoProcedureCodes.Gen2.GET_COMMISSIONING_TYPE, null)[0];
            // The last flag is always false for data built here.
            return new AssetData(assetId, marker, customerId, false);
        }
    }

    @Override
    public void setAssetRaw(NexoIdentifier identifier, byte[] assetData) throws NexoBleError {
        synchronized (getSerialLock(identifier)) {
            // Builds a fixed-size field: the input is copied to the front, longer input is cut,
            // and the rest stays 0xFF. If assetIdByteCount were 8, input "AB" would give 'A', 'B'
            // and then six 0xFF bytes.
            byte[] asset = new byte[assetIdByteCount];
            Arrays.fill(asset, (byte) 0xFF);
            System.arraycopy(assetData, 0, asset, 0, Math.min(assetData.length, asset.length));
            execute(identifier, NexoProcedureCodes.Gen2.SET_ASSET_ID, asset);
        }
    }

    @Override
    public void clearAsset(NexoIdentifier identifier) throws NexoBleError {
        // An empty input leaves the whole field as 0xFF, which parseAssetId reads back as no
        // asset.
        setAssetRaw(identifier, new byte[0]);
    }

    /**
     * The customer goes as an int, the commissioning type as the asset marker byte (full or partial
     * OEM marker, 0 otherwise).
     */
    @Override
    public void setCustomer(NexoIdentifier identifier, int customerId, CommissioningType commissioningType) throws NexoBleError {
        synchronized (getSerialLock(identifier)) {
            // The client id goes first as a 4-byte little-endian int, so 258 is sent as 02 01 00
            // 00. If this command throws, the commissioning type is not written.
            execute(identifier, NexoProcedureCodes.Gen2.SET_CLIENT_ID,
                    ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(customerId).array());
            // Any other commissioning type, null included, writes 0.
            byte marker = commissioningType == CommissioningType.FULL_OEM_COMMISSIONED ? fullOemMarker
                    : commissioningType == CommissioningType.PARTIAL_OEM_COMMISSIONED ? partialOemMarker : 0;
            execute(identifier, NexoProcedureCodes.Gen2.SET_COMMISSIONING_TYPE, new byte[]{marker});
        }
    }

    @Override
    public BeaconConfig getBeaconConfig(NexoIdentifier identifier) throws NexoBleError {
        synchronized (getSerialLock(identifier)) {
            BeaconConfig beaconConfig = new BeaconConfig();
            byte[] uuid = execute(identifier, NexoProcedureCodes.Gen2.GET_BEACON_UUID, null);
            // The UUID counts as unset only when every byte is 0xFF. Then the loop finds no hit,
            // and the config keeps a null UUID and zero major and minor without reading them. The
            // first other byte triggers the two extra reads, and break ends the loop after them.
            for (byte value : uuid) {
                if (value != (byte) 0xFF) {
                    beaconConfig.setUUID(EncodingUtils.byteArrayToHexString(uuid, 0, uuid.length));
                    // Major and minor are read as unsigned little-endian shorts from the start of
                    // their answers.
                    beaconConfig.setMajor(wrap(execute(identifier, NexoProcedureCodes.Gen2.GET_BEACON_MAJOR_NUMBER, null)).getShort(0) & 0xFFFF);
                    beaconConfig.setMinor(wrap(execute(identifier, NexoProcedureCodes.Gen2.GET_BEACON_MINOR_NUMBER, null)).getShort(0) & 0xFFFF);
                    break;
                }
            }
            return beaconConfig;
        }
    }

    /**
     * Major and minor come as 4 hex digits, the UUID as 32.
     */
    @Override
    public void setBeaconData(NexoIdentifier identifier, String uuidString, String major, String minor) throws NexoBleError {
        synchronized (getSerialLock(identifier)) {
            // Written in order UUID, major, minor, each as its own command. An exception on a
            // later step leaves the earlier values already written on the controller.
            execute(identifier, NexoProcedureCodes.Gen2.SET_BEACON_UUID, EncodingUtils.hexStringToByteArray(uuidString.toUpperCase()));
            // Major and minor are parsed as hex, so "00FF" becomes 255 and is sent as FF 00. A
            // non-hex string throws NumberFormatException before its command is sent.
            execute(identifier, NexoProcedureCodes.Gen2.SET_BEACON_MAJOR_NUMBER, shortBytes(Integer.parseInt(major, 16)));
            execute(identifier, NexoProcedureCodes.Gen2.SET_BEACON_MINOR_NUMBER, shortBytes(Integer.parseInt(minor, 16)));
        }
    }

    @Override
    public NexoSensorInfo getSensorInfo(NexoIdentifier identifier, String firmwareVersion) throws NexoBleError {
        synchronized (getSerialLock(identifier)) {
            ByteBuffer buffer = wrap(execute(identifier, NexoProcedureCodes.Gen2.GET_SENSOR_INFO, null));
            NexoSensorInfo sensorInfo = new NexoSensorInfo();
            // Temperatures are signed little-endian shorts in tenths of a degree at offsets 0, 2
            // and 4: bytes 0B 01 give 267, stored as 26.7.
            sensorInfo.setTempApp((float) buffer.getShort(0) / 10);
            sensorInfo.setTempEvap((float) buffer.getShort(2) / 10);
            sensorInfo.setTempCondenser((float) buffer.getShort(4) / 10);
            // Bytes 6 and 7 are not read. The door flag is true only when byte 8 is zero, and the
            // motion flag is true when byte 9 is nonzero.
            sensorInfo.setActivityDoor((buffer.get(8) & 0xff) <= 0);
            sensorInfo.setActivityMontion((buffer.get(9) & 0xff) > 0);
            return sensorInfo;
        }
    }

    /**
     * Asks the controller whether the sensor (NexoProcedureCodes.Gen2.SENSOR_IDENTIFICATORS) is on.
     */
    @Override
    public boolean verifySensorEnabled(NexoIdentifier identifier, int sensorId) throws NexoBleError {
        synchronized (getSerialLock(identifier)) {
            // The sensor id is sent as one byte, and a nonzero first answer byte means enabled.
            return execute(identifier, NexoProcedureCodes.Gen2.GET_INFO, new byte[]{(byte) sensorId})[0] != 0;
        }
    }

    @Override
    public ServiceModeModel enterServiceMode(NexoIdentifier identifier, boolean entering) throws NexoBleError {
        synchronized (getSerialLock(identifier)) {
            // Sends 1 to enter and 0 to leave. The result is true only when the first answer byte
            // is exactly 1.
            byte[] response = execute(identifier, NexoProcedureCodes.Gen2.ENTER_EXIT_SERVICE_MODE, new byte[]{(byte) (entering ? 1 : 0)});
            return new ServiceModeModel(response[0] == 1, null, null);
        }
    }

    @Override
    public byte getBluetoothServicesRaw(NexoIdentifier identifier) throws NexoBleError {
        synchronized (getSerialLock(identifier)) {
            return execute(identifier, NexoProcedureCodes.Gen2.GET_BT_SERVICES, null)[0];
        }
    }

    @Override
    public void setBluetoothServicesRaw(NexoIdentifier identifier, byte servicesValue) throws NexoBleError {
        synchronized (getSerialLock(identifier)) {
            execute(identifier, NexoProcedureCodes.Gen2.SET_BT_SERVICES, new byte[]{servicesValue});
        }
    }

    @Override
    public int getBluetoothExpireDaysNumber(NexoIdentifier identifier) throws NexoBleError {
        synchronized (getSerialLock(identifier)) {
            // Read as an unsigned little-endian short from the start of the answer.
            return wrap(execute(identifier, NexoProcedureCodes.Gen2.GET_BT_EXPIRE_DAYS_NUMBER, null)).getShort(0) & 0xFFFF;
        }
    }

    @Override
    public void setBluetoothExpireDaysNumber(NexoIdentifier identifier, int daysValue) throws NexoBleError {
        synchronized (getSerialLock(identifier)) {
            // shortBytes keeps only the low 16 bits, so 70000 would be sent as 4464.
            execute(identifier, NexoProcedureCodes.Gen2.SET_BT_EXPIRE_DAYS_NUMBER, shortBytes(daysValue));
        }
    }

    @Override
    public void enableDfu(NexoIdentifier identifier) throws NexoBleError {
        synchronized (getSerialLock(identifier)) {
            // No argument is sent, and the answer is only checked for being nonempty.
            execute(identifier, NexoProcedureCodes.Gen2.DFU_COMMAND, null);
        }
    }

    @Override
    public void resetBleFactory(NexoIdentifier identifier) throws NexoBleError {
        synchronized (getSerialLock(identifier)) {
            execute(identifier, NexoProcedureCodes.Gen2.BLE_FACTORY_RESET, null);
        }
    }

    @Override
    public void makeHeartbeatCheck(NexoIdentifier identifier) throws NexoBleError {
        synchronized (getSerialLock(identifier)) {
            execute(identifier, NexoProcedureCodes.Gen2.HEARTBEAT_CHECK, null);
        }
    }

    @Override
    public byte[] getMatrix(NexoIdentifier identifier, NexoProcedureCommand.MultipacketProgressCallback callback) throws NexoBleError {
        synchronized (getSerialLock(identifier)) {
            // A multipacket read that returns the protocol manager's bytes as they are. It skips
            // execute, so the empty-answer check does not apply.
            return protocolManager.executeCommand(identifier, new NexoProcedureCommand(identifier, NexoProcedureCodes.Gen2.GET_MATRIX, callback));
        }
    }

    /**
     * The raw event log; Gen2 events go to the cloud as they are.
     */
    @Override
    public byte[] getEventsBytes(NexoIdentifier identifier, NexoProcedureCommand.MultipacketProgressCallback callback) throws NexoBleError {
        synchronized (getSerialLock(identifier)) {
            return protocolManager.executeCommand(identifier, new NexoProcedureCommand(identifier, NexoProcedureCodes.Gen2.GET_EVENTS, callback));
        }
    }

    /**
     * The parameter answer has the Gen1 layout: value, default, min, max and configuration, the
     * visible flag and a 3-character code.
     */
    @Override
    public Map<Integer, NexoParameter> getNexoParameters(NexoIdentifier identifier, List<Integer> parameterIds, boolean fromDevice,
                                                         BeforeRequestProceedListener requestProceedListener,
                                                         OnNexoParameterReceiveListener receiveListener,
                                                         NexoProcedureCommand.MultipacketProgressCallback callback) throws NexoBleError {
        synchronized (getSerialLock(identifier)) {
            Map<Integer, NexoParameter> parameterMap = new LinkedHashMap<>();
            // requestProceedListener is asked before each parameter. A false answer returns null
            // for the whole call, though receiveListener has already seen the parameters read so
            // far.
            for (int parameterIndex = 0; parameterIndex < parameterIds.size(); parameterIndex++) {
                int parameterId = parameterIds.get(parameterIndex);
                if (requestProceedListener != null && !requestProceedListener.execute()) {
                    return null;
                }
                List<Object> args = new ArrayList<>();
                // The parameter id is sent as a single byte.
                args.add((byte) parameterId);
                ByteBuffer buffer = wrap(protocolManager.executeCommand(identifier,
                        new NexoProcedureCommand(identifier, NexoProcedureCodes.Gen2.GET_PARAMETER, callback), args));

                NexoParameter nexoParameter = new NexoParameter();
                nexoParameter.setId(parameterId);
                // Offsets 0 to 4 are unsigned bytes. Byte 5 is compared as a signed byte, so only
                // 0x01 to 0x7F mark the parameter visible.
                nexoParameter.setValue(buffer.get(0) & 0xFF);
                nexoParameter.setDefault(buffer.get(1) & 0xFF);
                nexoParameter.setMin(buffer.get(2) & 0xFF);
                nexoParameter.setMax(buffer.get(3) & 0xFF);
                nexoParameter.setConfiguration(buffer.get(4) & 0xFF);
                nexoParameter.setVisible(buffer.get(5) > 0);
                byte[] code = new byte[3];
                // The code is bytes 6 to 8, so an answer needs at least 9 bytes.
                buffer.position(6);
                buffer.get(code);
                nexoParameter.setCode(StringHelper.ASCII_128_NO_WHITESPACES(new String(code)));
                // The LinkedHashMap keeps the requested order. A repeated id keeps its first
                // position but holds the value read last.
                parameterMap.put(parameterId, nexoParameter);

                if (receiveListener != null) {
                    // The index passed is the position in parameterIds, not the parameter id.
                    receiveListener.execute(nexoParameter, parameterIndex);
                }
            }
            return parameterMap;
        }
    }

    @Override
    public NexoParameter setNexoParameter(NexoIdentifier identifier, NexoParameter nexoParameter, int parameterValue) throws NexoBleError {
        synchronized (getSerialLock(identifier)) {
            byte[] response = execute(identifier, NexoProcedureCodes.Gen2.SET_PARAMETER,
                    new byte[]{(byte) nexoParameter.getId(), (byte) parameterValue});
            // The controller echoes the parameter id in byte 0, and an answer for another id is
            // rejected.
            if ((response[0] & 0xFF) != nexoParameter.getId()) {
                throw new NexoBleError(NexoBleError.NexoBleErrorType.INVALID_DATA_FORMAT);
            }
            // The caller's NexoParameter is left as it is: a copy from CloneUtils gets the new
            // value, which is the requested value, not one read back.
            NexoParameter updatedNexoParameter = CloneUtils.copyOfValue(nexoParameter, new TypeReference<NexoParameter>() {});
            updatedNexoParameter.setValue(parameterValue);
            return updatedNexoParameter;
        }
    }

    @Override
    public boolean getRelayCompressor(NexoIdentifier identifier) throws NexoBleError {
        // A null state sends no argument, which makes this a read.
        return readRelay(identifier, NexoProcedureCodes.Gen2.GET_RELAY_COMPRESSOR, null);
    }

    @Override
    public boolean setRelayCompressor(NexoIdentifier identifier, boolean state) throws NexoBleError {
        // Sends 1 or 0 and returns the state the controller reports back, which can differ from
        // the one asked for.
        return readRelay(identifier, NexoProcedureCodes.Gen2.SET_RELAY_COMPRESSOR, state);
    }

    @Override
    public boolean getRelayFan(NexoIdentifier identifier) throws NexoBleError {
        return readRelay(identifier, NexoProcedureCodes.Gen2.GET_RELAY_FAN, null);
    }

    @Override
    public boolean setRelayFan(NexoIdentifier identifier, boolean state) throws NexoBleError {
        return readRelay(identifier, NexoProcedureCodes.Gen2.SET_RELAY_FAN, state);
    }

    @Override
    public boolean getRelayHeater(NexoIdentifier identifier) throws NexoBleError {
        return readRelay(identifier, NexoProcedureCodes.Gen2.GET_RELAY_HEATER, null);
    }

    @Override
    public boolean setRelayHeater(NexoIdentifier identifier, boolean state) throws NexoBleError {
        return readRelay(identifier, NexoProcedureCodes.Gen2.SET_RELAY_HEATER, state);
    }

    @Override
    public boolean getRelayLight(NexoIdentifier identifier) throws NexoBleError {
        return readRelay(identifier, NexoProcedureCodes.Gen2.GET_RELAY_LIGHT, null);
    }

    @Override
    public boolean setRelayLight(NexoIdentifier identifier, boolean state) throws NexoBleError {
        return readRelay(identifier, NexoProcedureCodes.Gen2.SET_RELAY_LIGHT, state);
    }

    @Override
    public boolean getRelayBuzzer(NexoIdentifier identifier) throws NexoBleError {
        throw new NexoBleError(NexoBleError.NexoBleErrorType.PROCEDURE_FAILURE);
    }

    @Override
    public boolean setRelayBuzzer(NexoIdentifier identifier, boolean state) throws NexoBleError {
        throw new NexoBleError(NexoBleError.NexoBleErrorType.PROCEDURE_FAILURE);
    }

    @Override
    public ControllerTimeData get24HourData(NexoIdentifier identifier, NexoProcedureCommand.MultipacketProgressCallback callback) throws NexoBleError {
        // Length 0 asks for every stored record.
        return readTimeData(identifier, NexoProcedureCodes.Gen2.GET_24_H_DATA, 0, callback);
    }

    @Override
    public ControllerTimeData get60MinutesData(NexoIdentifier identifier, int length, NexoProcedureCommand.MultipacketProgressCallback callback) throws NexoBleError {
        return readTimeData(identifier, NexoProcedureCodes.Gen2.GET_60_M_DATA, length, callback);
    }

    @Override
    public ControllerTimeData get30MinutesData(NexoIdentifier identifier, int length, NexoProcedureCommand.MultipacketProgressCallback callback) throws NexoBleError {
        return readTimeData(identifier, NexoProcedureCodes.Gen2.GET_30_M_DATA, length, callback);
    }

    @Override
    public ControllerTimeData2Minutes get2MinutesData(NexoIdentifier identifier, int length, NexoProcedureCommand.MultipacketProgressCallback callback) throws NexoBleError {
        synchronized (getSerialLock(identifier)) {
            // Each 2-minute record is 12 bytes: two signed shorts, then eight unsigned bytes.
            ByteBuffer buffer = readTimeRecords(identifier, NexoProcedureCodes.Gen2.GET_2_M_DATA, length, callback);
            ControllerTimeData2Minutes data = new ControllerTimeData2Minutes();
            // The packet variant is byte 0. The record count in bytes 1 and 2 is not used: records
            // are read while a full one remains, so 3 + 2×12 + 5 = 32 bytes gives two records and
            // drops the last 5.
            data.setPacketVariant(buffer.get(0) & 0xFF);
            data.setDevicePeriod(currentPeriod(identifier));
            buffer.position(NexoProcedureCodes.Gen2.SYNC_DATA_PREAMBLE_LENGTH);
            while (buffer.remaining() >= NexoProcedureCodes.Gen2.SYNC_2_MIN_DATA_PERIOD_LENGTH) {
                data.getHeaterTemperature().add((int) buffer.getShort());
                data.getEvapTemperature().add((int) buffer.getShort());
                data.getDoorCounts().add(buffer.get() & 0xFF);
                data.getCompressorOnTime().add(buffer.get() & 0xFF);
                data.getFanOnTime().add(buffer.get() & 0xFF);
                data.getHeaterOnTime().add(buffer.get() & 0xFF);
                data.getLightsOnTime().add(buffer.get() & 0xFF);
                data.getAvgMainsVoltage().add(buffer.get() & 0xFF);
                data.getAvgMainsPower().add(buffer.get() & 0xFF);
                data.getMotionCounts().add(buffer.get() & 0xFF);
            }
            return data;
        }
    }

    @Override
    public ControllerTimeData2MinutesPriority get2MinutesPriorityData(NexoIdentifier identifier, int length, NexoProcedureCommand.MultipacketProgressCallback callback) throws NexoBleError {
        synchronized (getSerialLock(identifier)) {
            ByteBuffer buffer = readTimeRecords(identifier, NexoProcedureCodes.Gen2.GET_2_M_PRIORITY_DATA, length, callback);
            ControllerTimeData2MinutesPriority data = new ControllerTimeData2MinutesPriority();
            data.setPacketVariant(buffer.get(0) & 0xFF);
            data.setDevicePeriod(currentPeriod(identifier));
            buffer.position(NexoProcedureCodes.Gen2.SYNC_DATA_PREAMBLE_LENGTH);
            // Each priority record is 3 bytes: a signed temperature short and an unsigned
            // output-state byte.
            while (buffer.remaining() >= NexoProcedureCodes.Gen2.SYNC_PRIORITY_DATA_PERIOD_LENGTH) {
                data.getApplianceTemperature().add((int) buffer.getShort());
                data.getOutputState().add(buffer.get() & 0xFF);
            }
            return data;
        }
    }

    @Override
    public List<NexoEvent> getEvents(NexoIdentifier identifier, NexoProcedureCommand.MultipacketProgressCallback callback) throws NexoBleError {
        // The Gen2 event log is only available raw through getEventsBytes.
        throw new NexoBleError(NexoBleError.NexoBleErrorType.PROCEDURE_FAILURE);
    }

    @Override
    public NodeState getNodeStatus(NexoIdentifier identifier) throws NexoBleError {
        throw new NexoBleError(NexoBleError.NexoBleErrorType.PROCEDURE_FAILURE);
    }

    @Override
    public void clearPeriod(NexoIdentifier identifier) throws NexoBleError {
        throw new NexoBleError(NexoBleError.NexoBleErrorType.PROCEDURE_FAILURE);
    }

    @Override
    public void setMarker(NexoIdentifier identifier, int markerIndex, int value) throws NexoBleError {
        throw new NexoBleError(NexoBleError.NexoBleErrorType.PROCEDURE_FAILURE);
    }

    @Override
    public int getMarker(NexoIdentifier identifier, int markerIndex) throws NexoBleError {
        throw new NexoBleError(NexoBleError.NexoBleErrorType.PROCEDURE_FAILURE);
    }

    @Override
    public Integer firmwareGetPageStatus(NexoIdentifier identifier) throws NexoBleError {
        throw new NexoBleError(NexoBleError.NexoBleErrorType.PROCEDURE_FAILURE);
    }

    @Override
    public Boolean uploadFirmwareUpgradePage(NexoIdentifier identifier, String firmwareFile, int pageIndex, NexoProcedureCommand.MultipacketProgressCallback callback) throws NexoBleError {
        throw new NexoBleError(NexoBleError.NexoBleErrorType.PROCEDURE_FAILURE);
    }

    @Override
    public void firmwareApply(NexoIdentifier identifier, String firmwareVersion) throws NexoBleError {
        throw new NexoBleError(NexoBleError.NexoBleErrorType.PROCEDURE_FAILURE);
    }

    @Override
    public Byte[] getHTTempMax(NexoIdentifier identifier, int start, int end, NexoProcedureCommand.MultipacketProgressCallback callback) throws NexoBleError {
        throw new NexoBleError(NexoBleError.NexoBleErrorType.PROCEDURE_FAILURE);
    }

    @Override
    public Byte[] getRelayStates(NexoIdentifier identifier, int start, int end, NexoProcedureCommand.MultipacketProgressCallback callback) throws NexoBleError {
        throw new NexoBleError(NexoBleError.NexoBleErrorType.PROCEDURE_FAILURE);
    }

    @Override
    public Byte[] getEvap(NexoIdentifier identifier, int start, int end, NexoProcedureCommand.MultipacketProgressCallback callback) throws NexoBleError {
        throw new NexoBleError(NexoBleError.NexoBleErrorType.PROCEDURE_FAILURE);
    }

    @Override
    public byte[] getAppTempByte(NexoIdentifier identifier, int start, int end, NexoProcedureCommand.MultipacketProgressCallback callback) throws NexoBleError {
        throw new NexoBleError(NexoBleError.NexoBleErrorType.PROCEDURE_FAILURE);
    }

    @Override
    public byte[] getDoorCount(NexoIdentifier identifier, int start, int end, NexoProcedureCommand.MultipacketProgressCallback callback) throws NexoBleError {
        throw new NexoBleError(NexoBleError.NexoBleErrorType.PROCEDURE_FAILURE);
    }

    @Override
    public byte[] getMotionCount(NexoIdentifier identifier, int start, int end, NexoProcedureCommand.MultipacketProgressCallback callback) throws NexoBleError {
        throw new NexoBleError(NexoBleError.NexoBleErrorType.PROCEDURE_FAILURE);
    }

    private ControllerTimeData readTimeData(NexoIdentifier identifier, int procedureCode, int length, NexoProcedureCommand.MultipacketProgressCallback callback) throws NexoBleError {
        synchronized (getSerialLock(identifier)) {
            // Each record is 21 bytes: three signed shorts, three unsigned shorts, two bytes,
            // three unsigned shorts and a byte. A 45-byte answer is the 3-byte preamble plus two
            // records.
            ByteBuffer buffer = readTimeRecords(identifier, procedureCode, length, callback);
            ControllerTimeData data = new ControllerTimeData();
            data.setPacketVariant(buffer.get(0) & 0xFF);
            // currentPeriod may call getPeriod, which takes the same lock again. synchronized is
            // reentrant, so this does not block.
            data.setDevicePeriod(currentPeriod(identifier));
            buffer.position(NexoProcedureCodes.Gen2.SYNC_DATA_PREAMBLE_LENGTH);
            while (buffer.remaining() >= NexoProcedureCodes.Gen2.SYNC_DATA_PERIOD_LENGTH) {
                data.getApplianceTemperature().add((int) buffer.getShort());
                data.getHeaterTemperature().add((int) buffer.getShort());
                data.getEvapTemperature().add((int) buffer.getShort());
                data.getDoorCounts().add(buffer.getShort() & 0xFFFF);
                data.getCompressorOnTime().add(buffer.getShort() & 0xFFFF);
                data.getFanOnTime().add(buffer.getShort() & 0xFFFF);
                data.getHeaterOnTime().add(buffer.get() & 0xFF);
                data.getLightsOnTime().add(buffer.get() & 0xFF);
                data.getAvgMainsVoltage().add(buffer.getShort() & 0xFFFF);
                data.getAvgMainsPower().add(buffer.getShort() & 0xFFFF);
                data.getMotionCounts().add(buffer.getShort() & 0xFFFF);
                data.getOutputState().add(buffer.get() & 0xFF);
            }
            return data;
        }
    }

    /**
     * length is the number of records asked for; 0 asks for every record the controller holds.
     */
    private ByteBuffer readTimeRecords(NexoIdentifier identifier, int procedureCode, int length, NexoProcedureCommand.MultipacketProgressCallback callback) throws NexoBleError {
        List<Object> args = new ArrayList<>();
        // The record count is sent as a short, so lengths above 32767 wrap to negative values
        // (40000 becomes -25536).
        args.add((short) length);
        byte[] response = protocolManager.executeCommand(identifier, new NexoProcedureCommand(identifier, procedureCode, callback), args);
        // An answer of exactly the preamble length passes and yields zero records.
        if (response == null || response.length < NexoProcedureCodes.Gen2.SYNC_DATA_PREAMBLE_LENGTH) {
            throw new NexoBleError(NexoBleError.NexoBleErrorType.INVALID_DATA_FORMAT);
        }
        return wrap(response);
    }

    /**
     * The period stored at connection (from the configuration), read again when missing.
     */
    private NexoDevicePeriod currentPeriod(NexoIdentifier identifier) throws NexoBleError {
        // Prefers the period DeviceInfoController already holds. When none is held, it reads the
        // configuration from the controller and stores it through updateDevicePeriod, whose return
        // value is used.
        NexoDevicePeriod period = DeviceInfoController.getInstance(context).getSync().getDevicePeriod(identifier);
        if (period == null) {
            period = DeviceInfoController.getInstance(context).getSync().updateDevicePeriod(identifier, getPeriod(identifier));
        }
        return period;
    }

    private boolean readRelay(NexoIdentifier identifier, int procedureCode, Boolean newState) throws NexoBleError {
        synchronized (getSerialLock(identifier)) {
            // A null state sends no argument (a read). Otherwise 1 or 0 is sent. The result is
            // whether the first answer byte is nonzero.
            return execute(identifier, procedureCode, newState == null ? null : new byte[]{(byte) (newState ? 1 : 0)})[0] != 0;
        }
    }

    /**
     * An empty answer is INVALID_DATA_FORMAT.
     */
    private byte[] execute(NexoIdentifier identifier, int procedureCode, byte[] args) throws NexoBleError {
        NexoProcedureCommand command = new NexoProcedureCommand(identifier, procedureCode);
        // A null args picks the executeCommand overload without arguments, and otherwise the raw
        // bytes are passed along.
        byte[] response = args == null ? protocolManager.executeCommand(identifier, command)
                : protocolManager.executeCommand(identifier, command, args);
        if (response == null || response.length == 0) {
            throw new NexoBleError(NexoBleError.NexoBleErrorType.INVALID_DATA_FORMAT);
        }
        return response;
    }

    /**
     * Asset ids are ASCII padded with 0xFF (or 0x00); all padding means no asset.
     */
    private static String parseAssetId(byte[] raw) {
        int end = raw.length;
        // Strips only trailing 0xFF and 0x00 bytes, so padding inside the id stays. "AB" followed
        // by FF FF gives "AB". An all-padding or empty array gives null. The text is decoded in
        // the platform default charset.
        while (end > 0 && (raw[end - 1] == (byte) 0xFF || raw[end - 1] == 0)) {
            end--;
        }
        return end == 0 ? null : new String(raw, 0, end);
    }

    private static ByteBuffer wrap(byte[] data) {
        // The buffer reads the given array directly with little-endian order, so bytes 2C 01 read
        // as the short 300.
        return ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static byte[] shortBytes(int value) {
        // Keeps the low 16 bits in little-endian order: 300 becomes 2C 01.
        return ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short) value).array();
    }

    private Object getSerialLock(NexoIdentifier identifier) {
        // Locks are keyed by serial number, so two NexoIdentifier objects with the same serial
        // share one lock. A null identifier throws NullPointerException here.
        if (!serialLocks.containsKey(identifier.getSerialNumber())) {
            serialLocks.put(identifier.getSerialNumber(), new Object());
        }
        return serialLocks.get(identifier.getSerialNumber());
    }
}
