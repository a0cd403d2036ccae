/*
 * Stand-in for a Gen1 Nexo cooler controller (CMS100 class), which can't be had here. It advertises
 * its 17-character "NEXO..." name the way NexoBleDeviceScanner / NexoBleDeviceParserDefault read it,
 * offers the 00002222 service with the write (00000011) and notify (00000012) characteristics that
 * NexoBleDeviceConnection looks for, and answers the frames NexoBleGen1DeviceProtocolManager writes:
 * request [procedure, sequence, length (big-endian, +2 trailer), arguments, 0xFF 0xFF]; answer
 * [procedure, sequence, size (little-endian, +2 trailer), data..., 0xFF 0xFF], cut into 16-byte
 * chunks with [0xFF or 0xFE (last), procedure, sequence, packet number] continuation headers.
 * Each request packet but the last is acknowledged with an empty answer (the protocol manager waits
 * for a notification after every packet it writes).
 * It keeps its state: parameters (value, default, min, max, configuration, visibility, code),
 * asset and beacon memory (commissioning), firmware version, the firmware pages uploaded and the
 * image they made once applied, period counters, markers, relays and a 2-minute temperature log.
 * Procedures it doesn't keep are answered with the failure status 0xFF.
 * A test puts it on air through Robolectric's Bluetooth shadows (NexoControllerStandInShadows in
 * the test tree).
 */
package standin.nexo;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class NexoControllerStandIn {
    public static final UUID SERVICE = UUID.fromString("00002222-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_CHARACTERISTIC = UUID.fromString("00000011-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_CHARACTERISTIC = UUID.fromString("00000012-0000-1000-8000-00805f9b34fb");
    private static final UUID CLIENT_CONFIGURATION = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final String macAddress;
    private final String name;
    private final BluetoothGattService service;
    private final BluetoothGattCharacteristic notifyCharacteristic;

    /** Parameter id -> value, default, min, max, configuration, visible, then the 3-letter code. */
    private final Map<Integer, int[]> parameters = new LinkedHashMap<>();
    private final Map<Integer, String> parameterCodes = new LinkedHashMap<>();
    private final Map<Integer, Integer> markers = new LinkedHashMap<>();
    private final Map<Integer, Boolean> relays = new LinkedHashMap<>();
    /** One temperature a 2-minute record, tenths of a degree as a signed byte. */
    private final List<Byte> temperatures = new ArrayList<>();
    /** Asset memory, two 16-byte pages: asset id (20 bytes), 0xFF, owner id (6 ASCII digits); erased = 0xFF. */
    private final byte[] asset = new byte[32];
    /** Beacon memory, two 16-byte pages (the iBeacon advertisement); erased = 0xFF. */
    private final byte[] beacon = new byte[32];
    /** Firmware upgrade pages (4096 bytes each) by index, until applied. */
    private final TreeMap<Integer, byte[]> firmwarePages = new TreeMap<>();
    private byte[] appliedFirmware;
    private String firmwareVersion = "1.0";
    private int rssi = -55;

    private ByteArrayOutputStream pendingArguments;
    private int pendingProcedure;
    private int pendingLength;
    private final List<Integer> proceduresReceived = new ArrayList<>();

    /**
     * @param macAddress the controller's address
     * @param name       the advertised name, e.g. "NEXO042NA00000001" (customer 42, a CMS100)
     */
    public NexoControllerStandIn(String macAddress, String name) {
        this.macAddress = macAddress;
        this.name = name;
        service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE_CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        notifyCharacteristic = new BluetoothGattCharacteristic(NOTIFY_CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notifyCharacteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIGURATION,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notifyCharacteristic);
        Arrays.fill(asset, (byte) 0xFF);
        Arrays.fill(beacon, (byte) 0xFF);
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getName() {
        return name;
    }

    public BluetoothGattService getGattService() {
        return service;
    }

    public BluetoothGattCharacteristic getNotifyCharacteristic() {
        return notifyCharacteristic;
    }

    public synchronized void putParameter(int id, String code, int value, int defaultValue, int min, int max, boolean visible) {
        parameters.put(id, new int[]{value, defaultValue, min, max, 0, visible ? 1 : 0});
        parameterCodes.put(id, code);
    }

    public synchronized int getParameterValue(int id) {
        return parameters.get(id)[0];
    }

    /** Writes the asset memory as an in-store commissioning leaves it. */
    public synchronized void commission(String assetId, int ownerId) {
        Arrays.fill(asset, (byte) 0);
        byte[] id = assetId.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(id, 0, asset, 0, Math.min(20, id.length));
        asset[20] = (byte) 0xFF;
        byte[] owner = String.format(java.util.Locale.US, "%06d", ownerId).getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(owner, 0, asset, 21, 6);
    }

    public synchronized void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public synchronized byte[] getAssetMemory() {
        return asset.clone();
    }

    /** The image made of the uploaded pages by the last firmware apply, or null. */
    public synchronized byte[] getAppliedFirmware() {
        return appliedFirmware;
    }

    /** Logs one 2-minute temperature record (in tenths of a degree). */
    public synchronized void logTemperature(int tenths) {
        temperatures.add((byte) tenths);
    }

    /** Procedure codes received, in order. */
    public synchronized List<Integer> getProceduresReceived() {
        return new ArrayList<>(proceduresReceived);
    }

    /** The advertisement: flags and the complete local name. */
    public byte[] getScanRecord() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{0x02, 0x01, 0x06}, 0, 3);
        byte[] nameBytes = name.getBytes(StandardCharsets.US_ASCII);
        out.write(nameBytes.length + 1);
        out.write(0x09);
        out.write(nameBytes, 0, nameBytes.length);
        return out.toByteArray();
    }

    public ScanResult getScanResult(BluetoothAdapter adapter) {
        return new ScanResult(adapter.getRemoteDevice(macAddress), ScanRecord.parseFromBytes(getScanRecord()), rssi,
                SystemClock.elapsedRealtimeNanos());
    }

    /**
     * The app's GATT callback with this controller behind it: each packet written to the write
     * characteristic is acknowledged, and a complete request is answered with notifications posted to
     * the main looper, as a radio would deliver them later.
     */
    public BluetoothGattCallback answering(final BluetoothGattCallback app) {
        final Handler handler = new Handler(Looper.getMainLooper());
        return new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                app.onConnectionStateChange(gatt, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                app.onServicesDiscovered(gatt, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                app.onDescriptorWrite(gatt, descriptor, status);
            }

            @Override
            public void onReadRemoteRssi(BluetoothGatt gatt, int rssiValue, int status) {
                app.onReadRemoteRssi(gatt, rssiValue, status);
            }

            @Override
            public void onCharacteristicWrite(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                final List<byte[]> packets = WRITE_CHARACTERISTIC.equals(characteristic.getUuid())
                        ? onPacket(characteristic.getValue()) : new ArrayList<byte[]>();
                app.onCharacteristicWrite(gatt, characteristic, status);
                for (final byte[] packet : packets) {
                    handler.post(() -> {
                        notifyCharacteristic.setValue(packet);
                        app.onCharacteristicChanged(gatt, notifyCharacteristic);
                    });
                }
            }
        };
    }

    /** One written packet; the answer's packets once the request is complete, else an empty acknowledgement. */
    public synchronized List<byte[]> onPacket(byte[] packet) {
        List<byte[]> none = new ArrayList<>();
        if (packet == null || packet.length < 4) {
            return none;
        }
        int marker = packet[0] & 0xFF;
        int sequence = packet[1] & 0xFF;
        boolean last;
        if (marker != 0xFF && marker != 0xFE) {
            pendingProcedure = marker;
            pendingLength = ((packet[2] & 0xFF) << 8) | (packet[3] & 0xFF);
            pendingArguments = new ByteArrayOutputStream();
            last = pendingLength - 2 <= 14;
        } else {
            if (pendingArguments == null) {
                return none;
            }
            last = marker == 0xFE;
        }
        pendingArguments.write(packet, 4, packet.length - 4);
        if (!last) {
            return frame(pendingProcedure, sequence, new byte[0]);
        }
        byte[] arguments = Arrays.copyOf(pendingArguments.toByteArray(), Math.max(0, pendingLength - 2));
        pendingArguments = null;
        proceduresReceived.add(pendingProcedure);
        return frame(pendingProcedure, sequence, answer(pendingProcedure, arguments));
    }

    /** The controller's procedures; others are answered with the failure status 0xFF. */
    private byte[] answer(int procedure, byte[] arguments) {
        if (procedure >= 100) { // firmware page (procedure - 100), 4096 bytes
            if (arguments.length != 4096) {
                return new byte[]{0};
            }
            firmwarePages.put(procedure - 100, arguments);
            return new byte[]{1};
        }
        switch (procedure) {
            case 0x02: // firmware version, ASCII
                return firmwareVersion.getBytes(StandardCharsets.US_ASCII);
            case 0x12: // events: none logged
                return new byte[0];
            case 0x04: { // period counters: the 2-minute and hourly records being filled, after the logged ones
                int current = temperatures.size() + 1;
                int hourly = temperatures.size() / 30 + 1;
                return new byte[]{(byte) current, (byte) (current >> 8), (byte) hourly, (byte) (hourly >> 8)};
            }
            case 0x23: // asset and beacon memory: [page, 0] reads it all; [page, 1, 16 bytes] writes one page
            case 0x2C: {
                byte[] memory = procedure == 0x23 ? asset : beacon;
                if (arguments.length >= 2 && arguments[1] == 1) {
                    int page = arguments[0] & 0xFF;
                    if (page < 2) {
                        System.arraycopy(arguments, 2, memory, page * 16, Math.min(16, arguments.length - 2));
                    }
                    return new byte[]{1};
                }
                return memory.clone();
            }
            case 0x1A: { // one parameter: value, default, min, max, configuration, visible, code
                int[] p = parameters.get(arguments.length > 0 ? arguments[0] & 0xFF : -1);
                if (p == null) {
                    return new byte[]{0};
                }
                byte[] code = Arrays.copyOf(parameterCodes.get(arguments[0] & 0xFF).getBytes(StandardCharsets.US_ASCII), 3);
                return new byte[]{(byte) p[0], (byte) p[1], (byte) p[2], (byte) p[3], (byte) p[4], (byte) p[5],
                        code[0], code[1], code[2]};
            }
            case 0x1B: { // set parameter: id, value within min..max; the id echoed, else the error status 0xF0
                int[] p = arguments.length >= 2 ? parameters.get(arguments[0] & 0xFF) : null;
                int value = arguments.length >= 2 ? arguments[1] & 0xFF : -1;
                if (p == null || value < p[2] || value > p[3]) {
                    return new byte[]{(byte) 0xF0};
                }
                p[0] = value;
                return new byte[]{arguments[0]};
            }
            case 0x28: { // marker: id -> 16-bit value
                int value = markers.containsKey(arguments.length > 0 ? arguments[0] & 0xFF : -1) ? markers.get(arguments[0] & 0xFF) : 0;
                return new byte[]{(byte) value, (byte) (value >> 8)};
            }
            case 0x29: // set marker: id, 16-bit value (arguments are big-endian, answers little-endian)
                if (arguments.length >= 3) {
                    markers.put(arguments[0] & 0xFF, bigEndian(arguments, 1));
                }
                return new byte[]{1};
            case 0x13: case 0x14: case 0x15: case 0x1E: case 0x2B: // relay states
                return new byte[]{(byte) (Boolean.TRUE.equals(relays.get(procedure)) ? 1 : 0)};
            case 0x16: case 0x17: case 0x18: case 0x1F: case 0x2A: // set relay (stored under its getter)
                relays.put(relayGetter(procedure), arguments.length > 0 && arguments[0] != 0);
                return new byte[]{1};
            case 0x50: case 0x51: case 0x52: case 0x53: case 0x54: case 0x55: case 0x56: { // records x..x+y-1
                int start = arguments.length >= 2 ? bigEndian(arguments, 0) : 1;
                int count = arguments.length >= 4 ? bigEndian(arguments, 2) : 0;
                int width = procedure == 0x50 || procedure == 0x55 ? 2 : 1;
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                for (int i = start; i < start + count; i++) {
                    byte value = i >= 1 && i <= temperatures.size() ? temperatures.get(i - 1) : 0;
                    out.write(procedure == 0x54 || procedure == 0x55 ? 0 : value);
                    if (width == 2) {
                        out.write(0);
                    }
                }
                return out.toByteArray();
            }
            case 0x61: { // firmware page status: one bit a page held
                int size = firmwarePages.isEmpty() ? 1 : firmwarePages.lastKey() / 8 + 1;
                byte[] bits = new byte[size];
                for (int page : firmwarePages.keySet()) {
                    bits[page / 8] |= 1 << (page % 8);
                }
                return bits;
            }
            case 0x62: { // firmware apply: the pages held become the running image
                if (firmwarePages.isEmpty()) {
                    return new byte[]{0};
                }
                ByteArrayOutputStream image = new ByteArrayOutputStream();
                for (byte[] page : firmwarePages.values()) {
                    image.write(page, 0, page.length);
                }
                appliedFirmware = image.toByteArray();
                firmwarePages.clear();
                return new byte[]{1};
            }
            default:
                return new byte[]{(byte) 0xFF};
        }
    }

    private static int bigEndian(byte[] bytes, int offset) {
        return ((bytes[offset] & 0xFF) << 8) | (bytes[offset + 1] & 0xFF);
    }

    private static int relayGetter(int setter) {
        switch (setter) {
            case 0x16: return 0x13;
            case 0x17: return 0x14;
            case 0x18: return 0x15;
            case 0x1F: return 0x1E;
            default: return 0x2B;
        }
    }

    /** The answer framed as the protocol manager reads it. */
    private static List<byte[]> frame(int procedure, int sequence, byte[] data) {
        byte[] body = Arrays.copyOf(data, data.length + 2);
        body[data.length] = (byte) 0xFF;
        body[data.length + 1] = (byte) 0xFF;
        int size = body.length;
        List<byte[]> packets = new ArrayList<>();
        int chunks = (size + 15) / 16;
        for (int i = 0; i < chunks; i++) {
            byte[] chunk = Arrays.copyOfRange(body, i * 16, Math.min(size, (i + 1) * 16));
            byte[] header = i == 0
                    ? new byte[]{(byte) procedure, (byte) sequence, (byte) size, (byte) (size >> 8)}
                    : new byte[]{(byte) (i == chunks - 1 ? 0xFE : 0xFF), (byte) procedure, (byte) sequence, (byte) i};
            byte[] packet = Arrays.copyOf(header, 4 + chunk.length);
            System.arraycopy(chunk, 0, packet, 4, chunk.length);
            packets.add(packet);
        }
        return packets;
    }
}
