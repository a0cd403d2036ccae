package com.brivotec.carelbtlesdk.carelblediscover;

import com.brivotec.carelbtlesdk.utils.BrivotecDeviceAccess;
import com.brivotec.carelbtlesdk.utils.Utils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * GATT layout of a Brivotec BLE module. Service 1 is the Modbus pipe: requests are written to TX,
 * answers come back as notifications on RX. Service 2 holds the module settings: name, passwords
 * (each written, then confirmed by reading its OK characteristic: 1 accepted, 0 refused), beacon
 * identifiers and the local key that enables operations.
 */
public class BrivotecBLEConstants {

    public static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public static final UUID BRIVOTEC_SERVICE_UUID_1 = UUID.fromString("42540001-4272-4976-8f74-656342544c45");
    public static final UUID BRIVOTEC_CHARACTERISTIC_TX = UUID.fromString("42540002-4272-4976-8f74-656342544c45");
    public static final UUID BRIVOTEC_CHARACTERISTIC_RX = UUID.fromString("42540003-4272-4976-8f74-656342544c45");

    public static final UUID BRIVOTEC_SERVICE_UUID_2 = UUID.fromString("42540100-4272-4976-8f74-656342544c45");
    public static final UUID BRIVOTEC_CHARACTERISTIC_SET_NAME = UUID.fromString("42540101-4272-4976-8f74-656342544c45");
    public static final UUID BRIVOTEC_CHARACTERISTIC_WRITE_PASSWORD = UUID.fromString("42540102-4272-4976-8f74-656342544c45");
    public static final UUID BRIVOTEC_CHARACTERISTIC_READ_OK_PASSWORD = UUID.fromString("42540103-4272-4976-8f74-656342544c45");
    public static final UUID BRIVOTEC_CHARACTERISTIC_WRITE_NEW_PASSWORD = UUID.fromString("42540104-4272-4976-8f74-656342544c45");
    public static final UUID BRIVOTEC_CHARACTERISTIC_READ_OK_NEW_PASSWORD = UUID.fromString("42540105-4272-4976-8f74-656342544c45");
    public static final UUID BRIVOTEC_CHARACTERISTIC_WRITE_INSTANCE = UUID.fromString("42540106-4272-4976-8f74-656342544c45");
    public static final UUID BRIVOTEC_CHARACTERISTIC_WRITE_MAJ_MIN = UUID.fromString("42540107-4272-4976-8f74-656342544c45");
    public static final UUID BRIVOTEC_CHARACTERISTIC_WRITE_NAMESPACE = UUID.fromString("42540108-4272-4976-8f74-656342544c45");
    public static final UUID BRIVOTEC_CHARACTERISTIC_WRITE_PROX_UID = UUID.fromString("42540109-4272-4976-8f74-656342544c45");
    public static final UUID BRIVOTEC_CHARACTERISTIC_WRITE_LOCAL_KEY = UUID.fromString("4254010a-4272-4976-8f74-656342544c45");
    public static final UUID BRIVOTEC_CHARACTERISTIC_READ_FEEDBACK_KEY = UUID.fromString("4254010b-4272-4976-8f74-656342544c45");

    /** The services every Brivotec module must offer. */
    public static final List<UUID> BRIVOTEC_SERVICE_LIST = Arrays.asList(BRIVOTEC_SERVICE_UUID_1, BRIVOTEC_SERVICE_UUID_2);

    /** Characteristics required of device types 1 and 3: the Modbus pipe and the passwords. */
    public static final Map<UUID, List<UUID>> BRIVOTEC_CHARACTERISTIC_LIST = new HashMap<>();

    /** Characteristics required of the other device types: the whole standard module. */
    public static final Map<UUID, List<UUID>> BRIVOTEC_STD_CHARACTERISTIC_LIST = new HashMap<>();

    static {
        List<UUID> modbus = Arrays.asList(BRIVOTEC_CHARACTERISTIC_TX, BRIVOTEC_CHARACTERISTIC_RX);
        BRIVOTEC_CHARACTERISTIC_LIST.put(BRIVOTEC_SERVICE_UUID_1, modbus);
        BRIVOTEC_CHARACTERISTIC_LIST.put(BRIVOTEC_SERVICE_UUID_2, Arrays.asList(
                BRIVOTEC_CHARACTERISTIC_WRITE_PASSWORD, BRIVOTEC_CHARACTERISTIC_READ_OK_PASSWORD,
                BRIVOTEC_CHARACTERISTIC_WRITE_NEW_PASSWORD, BRIVOTEC_CHARACTERISTIC_READ_OK_NEW_PASSWORD));
        BRIVOTEC_STD_CHARACTERISTIC_LIST.put(BRIVOTEC_SERVICE_UUID_1, modbus);
        BRIVOTEC_STD_CHARACTERISTIC_LIST.put(BRIVOTEC_SERVICE_UUID_2, Arrays.asList(
                BRIVOTEC_CHARACTERISTIC_SET_NAME,
                BRIVOTEC_CHARACTERISTIC_WRITE_PASSWORD, BRIVOTEC_CHARACTERISTIC_READ_OK_PASSWORD,
                BRIVOTEC_CHARACTERISTIC_WRITE_NEW_PASSWORD, BRIVOTEC_CHARACTERISTIC_READ_OK_NEW_PASSWORD,
                BRIVOTEC_CHARACTERISTIC_WRITE_INSTANCE, BRIVOTEC_CHARACTERISTIC_WRITE_MAJ_MIN,
                BRIVOTEC_CHARACTERISTIC_WRITE_NAMESPACE, BRIVOTEC_CHARACTERISTIC_WRITE_PROX_UID,
                BRIVOTEC_CHARACTERISTIC_WRITE_LOCAL_KEY, BRIVOTEC_CHARACTERISTIC_READ_FEEDBACK_KEY));
    }

    /**
     * The token written to the local key characteristic: the caller's access key (hex). No key is
     * held here.
     */
    public static byte[] getAccessToken(BrivotecDeviceAccess brivotecDeviceAccess) {
        return Utils.hexToBytes(brivotecDeviceAccess.getAccessKey());
    }
}
