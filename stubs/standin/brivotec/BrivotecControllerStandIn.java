/*
 * Stand-in for a Brivotec PJEZ cooler controller with its BLE module, which can't be had here.
 * It offers the module's two GATT services (BrivotecBLEConstants): the Modbus pipe, answering
 * each request written to TX with one RX notification (functions 03, 16, 17, 20 and the 71
 * bootloader operations; others get an "illegal function" exception), and the settings service
 * (name, password and new password with their OK reads, beacon ids, local key and its feedback).
 * It keeps its state: holding registers (temperature 29, setpoint 27, timezone from 10040), a
 * clock (read at 10081-10082, set through 10083-10084 and the commit 10080), a periodic log in
 * file records from 1000 (reset with 10039 = 0x6585 and 10002 = 0x0607) and flashed images.
 * A test puts it on air through Robolectric's Bluetooth shadows (see
 * BrivotecControllerStandInShadows in the test tree).
 */
package standin.brivotec;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.brivotec.carelbtlesdk.carelblediscover.BrivotecBLEConstants;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BrivotecControllerStandIn {
    private static final int REG_SETPOINT = 27;
    private static final int REG_TEMPERATURE = 29;
    private static final int REG_COMMAND = 10002;
    private static final int REG_LOG_RESET = 10039;
    private static final int REG_COMMIT = 10080;
    private static final int REG_CLOCK = 10081;
    private static final int REG_NEW_CLOCK = 10083;
    private static final int FIRMWARE_SLAVE_ID = 336;
    private static final int BOOTLOADER_SLAVE_ID = 489;
    /** Periodic log: 24 slots of 34-byte rows (PJEZ layout), one every 15 minutes. */
    private static final int LOG_SLOTS = 24;
    private static final int ROW_LENGTH = 34;
    private static final int SAMPLE_TIME = 900;

    private final String macAddress;
    private String password;
    private final String accessKey;
    private final BluetoothGattService modbusService;
    private final BluetoothGattService settingsService;
    private final BluetoothGattCharacteristic rx;

    private final int[] registers = new int[65536];
    private long clockOffsetSeconds = 0;
    private boolean newClockWritten = false;
    private boolean notificationsOn = false;
    private boolean passwordAccepted = false;
    private String name = "";
    private final Map<UUID, byte[]> settings = new HashMap<>();
    private final List<short[]> samples = new ArrayList<>();
    private long logStart = 0;
    private int doorOpenings = 0;
    private boolean bootloader = false;
    private int selectedArea = 0;
    private final Map<Integer, byte[]> flashedAreas = new HashMap<>();

    /**
     * @param macAddress a Brivotec module address (prefix 00:0A:5C)
     * @param password   the password the module accepts
     * @param accessKey  the local key (hex) that enables operations
     */
    public BrivotecControllerStandIn(String macAddress, String password, String accessKey) {
        this.macAddress = macAddress;
        this.password = password;
        this.accessKey = accessKey;
        modbusService = new BluetoothGattService(BrivotecBLEConstants.BRIVOTEC_SERVICE_UUID_1, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        modbusService.addCharacteristic(characteristic(BrivotecBLEConstants.BRIVOTEC_CHARACTERISTIC_TX));
        rx = characteristic(BrivotecBLEConstants.BRIVOTEC_CHARACTERISTIC_RX);
        rx.addDescriptor(new BluetoothGattDescriptor(BrivotecBLEConstants.CLIENT_CHARACTERISTIC_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        modbusService.addCharacteristic(rx);
        settingsService = new BluetoothGattService(BrivotecBLEConstants.BRIVOTEC_SERVICE_UUID_2, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID uuid : BrivotecBLEConstants.BRIVOTEC_STD_CHARACTERISTIC_LIST.get(BrivotecBLEConstants.BRIVOTEC_SERVICE_UUID_2)) {
            settingsService.addCharacteristic(characteristic(uuid));
        }
    }

    private static BluetoothGattCharacteristic characteristic(UUID uuid) {
        return new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
    }

    public String getMacAddress() {
        return macAddress;
    }

    public List<BluetoothGattService> getGattServices() {
        return Arrays.asList(modbusService, settingsService);
    }

    public BluetoothGattCharacteristic getRxCharacteristic() {
        return rx;
    }

    public synchronized void setTemperature(float celsius) {
        registers[REG_TEMPERATURE] = (short) Math.round(celsius * 10) & 0xFFFF;
    }

    public synchronized void setSetpoint(float celsius) {
        registers[REG_SETPOINT] = (short) Math.round(celsius * 10) & 0xFFFF;
    }

    public synchronized void openDoor() {
        doorOpenings++;
    }

    public synchronized String getName() {
        return name;
    }

    public synchronized byte[] getFlashedArea(int area) {
        return flashedAreas.get(area);
    }

    /**
     * One logging period elapses: the controller stores a row with the door openings counted
     * since the last row, the compressor and light state and the current temperature.
     */
    public synchronized void recordSample() {
        if (samples.isEmpty()) {
            logStart = now() - (long) SAMPLE_TIME * LOG_SLOTS;
        }
        short[] row = new short[ROW_LENGTH / 2];
        row[0] = (short) doorOpenings;
        row[2] = 1;
        row[5] = 1;
        row[10] = (short) registers[REG_TEMPERATURE];
        samples.add(row);
        doorOpenings = 0;
    }

    private long now() {
        return System.currentTimeMillis() / 1000 + clockOffsetSeconds;
    }

    /**
     * The app's GATT callback with this controller behind it: writes to the settings
     * characteristics take effect at once (their OK characteristics then read the outcome);
     * each Modbus request written to TX is answered by a notification on RX, posted to the main
     * looper as a radio would deliver it later, once the app has enabled notifications.
     */
    public BluetoothGattCallback answering(final BluetoothGattCallback app) {
        final Handler handler = new Handler(Looper.getMainLooper());
        return new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                app.onConnectionStateChange(gatt, status, newState);
            }

            @Override
            public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
                app.onMtuChanged(gatt, mtu, status);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                app.onServicesDiscovered(gatt, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                synchronized (BrivotecControllerStandIn.this) {
                    notificationsOn = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                }
                app.onDescriptorWrite(gatt, descriptor, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
                app.onCharacteristicRead(gatt, characteristic, value, status);
            }

            @Override
            public void onCharacteristicWrite(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                app.onCharacteristicWrite(gatt, characteristic, status);
                if (!BrivotecBLEConstants.BRIVOTEC_CHARACTERISTIC_TX.equals(characteristic.getUuid())) {
                    onSettingWritten(characteristic.getUuid(), characteristic.getValue());
                    return;
                }
                final byte[] answer = onModbusRequest(characteristic.getValue());
                synchronized (BrivotecControllerStandIn.this) {
                    if (answer == null || !notificationsOn) {
                        return;
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        rx.setValue(answer);
                        app.onCharacteristicChanged(gatt, rx);
                    }
                });
            }
        };
    }

    private synchronized void onSettingWritten(UUID uuid, byte[] value) {
        settings.put(uuid, value);
        if (BrivotecBLEConstants.BRIVOTEC_CHARACTERISTIC_WRITE_PASSWORD.equals(uuid)) {
            passwordAccepted = password.equals(new String(value, StandardCharsets.UTF_8));
            setting(BrivotecBLEConstants.BRIVOTEC_CHARACTERISTIC_READ_OK_PASSWORD).setValue(new byte[]{(byte) (passwordAccepted ? 1 : 0)});
        } else if (BrivotecBLEConstants.BRIVOTEC_CHARACTERISTIC_WRITE_NEW_PASSWORD.equals(uuid)) {
            if (passwordAccepted) {
                password = new String(value, StandardCharsets.UTF_8);
            }
            setting(BrivotecBLEConstants.BRIVOTEC_CHARACTERISTIC_READ_OK_NEW_PASSWORD).setValue(new byte[]{(byte) (passwordAccepted ? 1 : 0)});
        } else if (BrivotecBLEConstants.BRIVOTEC_CHARACTERISTIC_WRITE_LOCAL_KEY.equals(uuid)) {
            boolean valid = accessKey.equalsIgnoreCase(hex(value));
            setting(BrivotecBLEConstants.BRIVOTEC_CHARACTERISTIC_READ_FEEDBACK_KEY).setValue(new byte[]{(byte) (valid ? 1 : 0)});
        } else if (BrivotecBLEConstants.BRIVOTEC_CHARACTERISTIC_SET_NAME.equals(uuid) && value.length == 17) {
            int sum = 0;
            for (byte b : value) {
                sum += b;
            }
            if ((byte) sum == 0) {
                name = new String(value, 0, 16, StandardCharsets.US_ASCII).trim();
            }
        }
    }

    private BluetoothGattCharacteristic setting(UUID uuid) {
        return settingsService.getCharacteristic(uuid);
    }

    /** The Modbus side: a request frame in, the answer frame out (null: no answer). */
    public synchronized byte[] onModbusRequest(byte[] request) {
        if (request == null || request.length < 4 || !Arrays.equals(crc(request, request.length - 2),
                Arrays.copyOfRange(request, request.length - 2, request.length))) {
            return null;
        }
        int function = request[1] & 0xFF;
        switch (function) {
            case 3: { // read holding registers: start, count
                int start = u16(request, 2);
                int count = u16(request, 4);
                byte[] data = new byte[count * 2];
                for (int i = 0; i < count; i++) {
                    int value = register(start + i);
                    data[2 * i] = (byte) (value >> 8);
                    data[2 * i + 1] = (byte) value;
                }
                return frame(3, concat(new byte[]{(byte) data.length}, data));
            }
            case 16: { // write multiple registers: start, count, byte count, values
                int start = u16(request, 2);
                int count = u16(request, 4);
                for (int i = 0; i < count; i++) {
                    int hi = 7 + 2 * i < request.length - 2 ? request[7 + 2 * i] & 0xFF : 0;
                    int lo = 8 + 2 * i < request.length - 2 ? request[8 + 2 * i] & 0xFF : 0;
                    writeRegister(start + i, (hi << 8) | lo);
                }
                return frame(16, Arrays.copyOfRange(request, 2, 6));
            }
            case 17: { // report slave id: slave id, run, firmware type, release, hardware code
                int id = bootloader ? BOOTLOADER_SLAVE_ID : FIRMWARE_SLAVE_ID;
                return frame(17, new byte[]{8, 1, (byte) 0xFF, (byte) (id >> 8), (byte) id, 0, 12, 0, 7});
            }
            case 20: { // read file record: byte count, type 6, file, record, length (words)
                int file = u16(request, 4);
                int record = u16(request, 6);
                int words = u16(request, 8);
                byte[] memory = logMemory();
                byte[] data = new byte[words * 2];
                int address = (file - 1000) * 20000 + record * 2;
                for (int i = 0; i < data.length; i++) {
                    int at = address + i;
                    data[i] = at >= 0 && at < memory.length ? memory[at] : 0;
                }
                return frame(20, concat(new byte[]{(byte) (data.length + 2), (byte) (data.length + 1), 6}, data));
            }
            case 71:
                return bootloader(request);
            default:
                return frame(function | 0x80, new byte[]{1});
        }
    }

    private int register(int address) {
        long clock = now();
        if (address == REG_CLOCK) {
            return (int) (clock & 0xFFFF);
        }
        if (address == REG_CLOCK + 1) {
            return (int) ((clock >> 16) & 0xFFFF);
        }
        return address < registers.length ? registers[address] : 0;
    }

    private void writeRegister(int address, int value) {
        if (address >= registers.length || address == REG_TEMPERATURE) {
            return;
        }
        registers[address] = value;
        if (address == REG_NEW_CLOCK || address == REG_NEW_CLOCK + 1) {
            newClockWritten = true;
        } else if (address == REG_COMMIT && value == 1) {
            if (newClockWritten) {
                long time = ((long) registers[REG_NEW_CLOCK + 1] << 16) | registers[REG_NEW_CLOCK];
                clockOffsetSeconds = time - System.currentTimeMillis() / 1000;
                newClockWritten = false;
            }
            registers[REG_COMMIT] = 0;
        } else if (address == REG_COMMAND && value == 0x0607 && registers[REG_LOG_RESET] == 0x6585) {
            samples.clear();
            registers[REG_LOG_RESET] = 0;
        }
    }

    /**
     * Function 71: the bootloader operations (reboot, control, area, capability, data, stop);
     * only the reboot is answered while the firmware runs.
     */
    private byte[] bootloader(byte[] request) {
        int operation = request[2] & 0xFF;
        if (!bootloader && operation != 0x0A) {
            return null;
        }
        switch (operation) {
            case 0x0A: // reboot: 1 into the bootloader, 0 back to the firmware
                bootloader = request[3] == 1;
                return frame71(operation, new byte[]{request[3]});
            case 0x07: // control check: ready in 0 ms
            case 0x04: // request to send
                return frame71(operation, new byte[4]);
            case 0x02: // select area
                selectedArea = u16(request, 3);
                flashedAreas.put(selectedArea, new byte[0]);
                return frame71(operation, Arrays.copyOfRange(request, 3, 5));
            case 0x0B: // release for area
                return frame71(operation, concat(Arrays.copyOfRange(request, 3, 5), new byte[4]));
            case 0x03: // protocol capability: data size 100 at bytes 5-6
                return frame71(operation, new byte[]{1, 0, 0, 0, 0, 0, 100});
            case 0x06: { // send data: address, byte count, data
                int address = (u16(request, 3) << 16) | u16(request, 5);
                byte[] data = Arrays.copyOfRange(request, 8, request.length - 2);
                byte[] image = flashedAreas.get(selectedArea);
                byte[] grown = Arrays.copyOf(image, Math.max(image.length, address + data.length));
                System.arraycopy(data, 0, grown, address, data.length);
                flashedAreas.put(selectedArea, grown);
                return frame71(operation, concat(Arrays.copyOfRange(request, 3, 8), new byte[4]));
            }
            case 0x0F: // stop data
                return frame71(operation, new byte[0]);
            default: // remain in bootloader and the rest: no answer
                return null;
        }
    }

    /**
     * The log area as the controller keeps it: a 16-byte block with the number of logs (bytes
     * 3-4), then one periodic log: 48-byte header, power-on bitmap (a bit per filled slot) and
     * the ring of rows. Values are little-endian.
     */
    private byte[] logMemory() {
        int bitmap = (LOG_SLOTS + 7) / 8;
        byte[] memory = new byte[16 + 48 + bitmap + LOG_SLOTS * ROW_LENGTH];
        memory[3] = 1;
        int header = 16;
        byte[] mac = hexBytes(macAddress.replace(":", ""));
        System.arraycopy(mac, 0, memory, header + 1, mac.length);
        memory[header + 9] = 1;
        putLe(memory, header + 10, 48, 2);
        putLe(memory, header + 12, 1, 2);
        putLe(memory, header + 14, LOG_SLOTS, 4);
        putLe(memory, header + 18, ROW_LENGTH, 4);
        int count = samples.size();
        putLe(memory, header + 22, Math.min(count, LOG_SLOTS), 4);
        putLe(memory, header + 26, count == 0 ? 0 : (count - 1) % LOG_SLOTS, 4);
        putLe(memory, header + 30, SAMPLE_TIME, 4);
        putLe(memory, header + 34, logStart, 4);
        putLe(memory, header + 38, count == 0 ? logStart : logStart + (long) SAMPLE_TIME * (count - 1), 4);
        byte[] headerCrc = crc(Arrays.copyOfRange(memory, header, header + 46), 46);
        memory[header + 46] = headerCrc[0];
        memory[header + 47] = headerCrc[1];
        for (int i = 0; i < count; i++) {
            int slot = i % LOG_SLOTS;
            memory[header + 48 + slot / 8] |= (byte) (1 << (slot % 8));
            short[] row = samples.get(i);
            for (int f = 0; f < row.length; f++) {
                putLe(memory, header + 48 + bitmap + slot * ROW_LENGTH + 2 * f, row[f], 2);
            }
        }
        return memory;
    }

    private static byte[] frame(int function, byte[] payload) {
        byte[] body = concat(new byte[]{1, (byte) function}, payload);
        return concat(body, crc(body, body.length));
    }

    private static byte[] frame71(int operation, byte[] payload) {
        return frame(71, concat(new byte[]{(byte) operation}, payload));
    }

    /** Modbus CRC-16 (polynomial 0xA001), low byte first. */
    private static byte[] crc(byte[] data, int length) {
        int crc = 0xFFFF;
        for (int i = 0; i < length; i++) {
            crc ^= data[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >> 1) ^ 0xA001 : crc >> 1;
            }
        }
        return new byte[]{(byte) crc, (byte) (crc >> 8)};
    }

    private static int u16(byte[] bytes, int offset) {
        return ((bytes[offset] & 0xFF) << 8) | (bytes[offset + 1] & 0xFF);
    }

    private static void putLe(byte[] bytes, int offset, long value, int size) {
        for (int i = 0; i < size; i++) {
            bytes[offset + i] = (byte) (value >> (8 * i));
        }
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] result = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    private static byte[] hexBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    private static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) {
            out.append(String.format("%02X", b));
        }
        return out.toString();
    }
}
