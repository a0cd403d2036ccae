/*
 * Holds the numeric procedure codes, parameter ids and sizes for the two controller generations,
 * and picks the temperature-unit parameter id by generation. Gen1 and Gen2 reuse many of the same
 * values, sometimes for different operations, so a code only has meaning together with the
 * device's generation. The nested classes hold only compile-time constants, so they are read as
 * NexoProcedureCodes.Gen1.X without any instance.
 */
package com.brivibex.dordelix.nexo.command;

import com.brivibex.dordelix.model.device.NexoIdentifier;
import com.brivibex.dordelix.nexo.protocol.NexoBleDeviceConnectionManager;

public class NexoProcedureCodes {

    /**
     * Gen1 codes; most relay operations pair a getter with a setter three higher (0x13 to 0x16,
     * 0x14 to 0x17, 0x15 to 0x18), while the heater pair 0x1E and 0x1F is adjacent.
     */
    public class Gen1 {
        public static final int CLEAR_PERIOD_PROCEDURE_CODE = 0x0F;
        public static final int ENTER_EXIT_SERVICE_MODE_PROCEDURE_CODE = 0x26;
        public static final int FIRMWARE_APPLY_PROCEDURE_CODE = 0x62;
        public static final int FIRMWARE_GET_PAGE_STATUS_CODE = 0x61;
        public static final int GET_APP_TEMP_PROCEDURE_CODE = 0x07;
        public static final int GET_APP_TEMP_XY_PROCEDURE_CODE = 0x50;
        public static final int GET_BT_FIRMWARE_VERSION_PROCEDURE_CODE = 0x10;
        public static final int GET_DOOR_COUNT_PROCEDURE_CODE = 0x0B;
        public static final int GET_DOOR_COUNT_XY_PROCEDURE_CODE = 0x54;
        public static final int GET_EVAP_XY_PROCEDURE_CODE = 0x53;
        public static final int GET_EVENTS_PROCEDURE_CODE = 0x12;
        public static final int GET_FIRMWARE_VERSION_PROCEDURE_CODE = 0x02;
        public static final int GET_HARDWARE_VERSION_PROCEDURE_CODE = 0x03;
        public static final int GET_HT_TEMP_MAX_PROCEDURE_CODE = 0x08;
        public static final int GET_HT_TEMP_MAX_XY_PROCEDURE_CODE = 0x52;
        public static final int GET_HT_TEMP_MIN_PROCEDURE_CODE = 0x09;
        public static final int GET_HT_TEMP_MIN_XY_PROCEDURE_CODE = 0x51;
        public static final int GET_MARKER_PROCEDURE_CODE = 0x28;
        public static final int GET_MATRIX_PROCEDURE_CODE = 0x19;
        public static final int GET_MOTION_COUNT_PROCEDURE_CODE = 0x0C;
        public static final int GET_MOTION_COUNT_XY_PROCEDURE_CODE = 0x55;
        public static final int GET_NODE_STATUS_PROCEDURE_CODE = 0x5F;
        public static final int GET_NOTES_PROCEDURE_CODE = 0x05;
        public static final int GET_PARAM_V1_PROCEDURE_CODE = 0x1A;
        public static final int GET_PERIOD_PROCEDURE_CODE = 0x04;
        public static final int GET_RELAY_BUZZER_PROCEDURE_CODE = 0x2B;
        public static final int GET_RELAY_COMPRESSOR_PROCEDURE_CODE = 0x13;
        public static final int GET_RELAY_FAN_PROCEDURE_CODE = 0x14;
        public static final int GET_RELAY_HEATER_PROCEDURE_CODE = 0x1E;
        public static final int GET_RELAY_LIGHT_PROCEDURE_CODE = 0x15;
        public static final int GET_RELAY_STATES_PROCEDURE_CODE = 0x0E;
        public static final int GET_SENSOR_INFO_PROCEDURE_CODE = 0x27;
        public static final int GET_SET_ASSET_PROCEDURE_CODE = 0x23;
        public static final int GET_SET_BLUETOOTH_EXPIRE_PROCEDURE_CODE = 0x2E;
        public static final int GET_SET_BLUETOOTH_SERVICES_PROCEDURE_CODE = 0x2D;
        public static final int GET_SET_IBEACON_ID_PROCEDURE_CODE = 0x2C;
        public static final int GET_STOCK_READING_PROCEDURE_CODE = 0x0D;
        public static final int GET_STOCK_READING_XY_PROCEDURE_CODE = 0x56;
        /**
         * The parameter ids below sit in the same class as the procedure codes and share values
         * with some of them (0x27, 0x0D, 0x0E, 0x0C), so a value cannot be mapped back to a single
         * constant name.
         */
        public static final int PER_PARAMETER_ID = 0x27;
        public static final int SD_PARAMETER_ID = 0x0D;
        public static final int SET_MARKER_PROCEDURE_CODE = 0x29;
        public static final int SET_MATRIX_PROCEDURE_CODE = 0x22;
        public static final int SET_PARAM_V1_PROCEDURE_CODE = 0x1B;
        public static final int SET_RELAY_BUZZER_PROCEDURE_CODE = 0x2A;
        public static final int SET_RELAY_COMPRESSOR_PROCEDURE_CODE = 0x16;
        public static final int SET_RELAY_FAN_PROCEDURE_CODE = 0x17;
        public static final int SET_RELAY_HEATER_PROCEDURE_CODE = 0x1F;
        public static final int SET_RELAY_LIGHT_PROCEDURE_CODE = 0x18;
        public static final int SSP_PARAMETER_ID = 0x0E;
        /**
         * Gen1 side of getTemperatureUnitId; Gen2 uses a different id that is not defined as a
         * constant.
         */
        public static final int TEMPERATURE_UNIT_PARAMETER_ID = 0x0C;
        public static final int UPLOAD_FIRMWARE_PAGE_0_PROCEDURE_CODE = 0x64;
    }

    /**
     * Gen2 codes; several keep the Gen1 value for the same operation (0x02, 0x03, 0x10, 0x12,
     * 0x19, 0x1A, 0x1B, 0x26, 0x27), but others collide with unrelated Gen1 codes, for example
     * 0x51 here sets the asset id while in Gen1 it is the HT minimum XY read.
     */
    public class Gen2 {
        public static final int BLE_FACTORY_RESET = 0x98;
        public static final int DFU_COMMAND = 0x99;
        public static final int ENTER_EXIT_SERVICE_MODE = 0x26;
        /**
         * The periodic data reads occupy the consecutive block 0x31 to 0x35, with the priority
         * variant just below the plain two-minute one.
         */
        public static final int GET_24_H_DATA = 0x31;
        public static final int GET_2_M_DATA = 0x35;
        public static final int GET_2_M_PRIORITY_DATA = 0x34;
        public static final int GET_30_M_DATA = 0x33;
        public static final int GET_60_M_DATA = 0x32;
        public static final int GET_ASSET_ID = 0x41;
        public static final int GET_BEACON_MAJOR_NUMBER = 0x45;
        public static final int GET_BEACON_MINOR_NUMBER = 0x46;
        public static final int GET_BEACON_UUID = 0x44;
        public static final int GET_BT_EXPIRE_DAYS_NUMBER = 0x48;
        public static final int GET_BT_FIRMWARE_VERSION = 0x10;
        public static final int GET_BT_SERVICES = 0x47;
        public static final int GET_CLIENT_ID = 0x42;
        public static final int GET_COMMISSIONING_TYPE = 0x43;
        public static final int GET_CONFIGURATION = 0x05;
        public static final int GET_EVENTS = 0x12;
        public static final int GET_FIRMWARE_VERSION = 0x02;
        public static final int GET_HARDWARE_VERSION = 0x03;
        public static final int GET_INFO = 0x49;
        public static final int GET_MATRIX = 0x19;
        public static final int GET_PACKETS = 0x36;
        public static final int GET_PARAMETER = 0x1A;
        public static final int GET_RELAY_COMPRESSOR = 0x13;
        public static final int GET_RELAY_FAN = 0x14;
        public static final int GET_RELAY_HEATER = 0x1E;
        public static final int GET_RELAY_LIGHT = 0x15;
        public static final int GET_SENSOR_INFO = 0x27;
        public static final int HEARTBEAT_CHECK = 0x06;
        /**
         * Setters in this block are their getter plus 0x10: asset 0x41 to 0x51, client 0x42 to
         * 0x52, beacon UUID 0x44 to 0x54, and so on up to info 0x49 to 0x59.
         */
        public static final int SET_ASSET_ID = 0x51;
        public static final int SET_BEACON_MAJOR_NUMBER = 0x55;
        public static final int SET_BEACON_MINOR_NUMBER = 0x56;
        public static final int SET_BEACON_UUID = 0x54;
        public static final int SET_BT_EXPIRE_DAYS_NUMBER = 0x58;
        public static final int SET_BT_SERVICES = 0x57;
        public static final int SET_CLIENT_ID = 0x52;
        public static final int SET_COMMISSIONING_TYPE = 0x53;
        public static final int SET_INFO = 0x59;
        public static final int SET_MATRIX = 0x22;
        public static final int SET_PARAMETER = 0x1B;
        public static final int SET_RELAY_COMPRESSOR = 0x16;
        public static final int SET_RELAY_FAN = 0x17;
        public static final int SET_RELAY_HEATER = 0x1F;
        public static final int SET_RELAY_LIGHT = 0x18;
        public static final int SET_TIMESTAMP = 0x61;
        /**
         * These four are lengths, not codes, written in hex: 12, 21, 3 and 3.
         */
        public static final int SYNC_2_MIN_DATA_PERIOD_LENGTH = 0xC;
        public static final int SYNC_DATA_PERIOD_LENGTH = 0x15;
        public static final int SYNC_DATA_PREAMBLE_LENGTH = 0x03;
        public static final int SYNC_PRIORITY_DATA_PERIOD_LENGTH = 0x03;

        /**
         * Sensor ids for Gen2, kept apart from the procedure codes because their values overlap
         * them (0x1E, 0x14).
         */
        public class SENSOR_IDENTIFICATORS {
            public static final int APP_TEMP_SENSOR = 0x1E;
            public static final int DOOR_SENSOR = 0x0A;
            public static final int EVAP_TEMP_SENSOR = 0x32;
            public static final int HT_TEMP_SENSOR = 0x28;
            public static final int MOTION_SENSOR = 0x14;
        }
    }

    /**
     * Compares the generation against GEN2 with the constant on the left, so any other generation,
     * including a null one, gets the Gen1 id 0x0C; only GEN2 gets 0x09. A null identifier throws a
     * NullPointerException when the generation is read.
     */
    public static int getTemperatureUnitId(NexoIdentifier nexoIdentifier) {
        return NexoBleDeviceConnectionManager.ControllerGeneration.GEN2 == nexoIdentifier.getControllerGeneration() ?
                0x09 : Gen1.TEMPERATURE_UNIT_PARAMETER_ID;
    }
}
