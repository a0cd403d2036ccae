/*
 * Defines the string key names for readings, events, alarms, relay states and operation statuses,
 * grouped by name prefix. Every member is a public static final String, so each is a compile-time
 * constant that Java copies into any class that refers to it; changing a value means recompiling
 * those classes too. Values must be matched exactly and case-sensitively. Several constants in
 * different groups share the same value.
 */
package com.zendeto.androidlelibrary.config;

/**
 * No constructor is declared, so Java supplies a public no-argument one; all members are static
 * and need no instance.
 */
public class EventKey {

    /**
     * The two proximity keys use PascalCase values, unlike many keys further down.
     */
    public static final String PROXIMITY_TOTAL_TIME = "ProximityTotalTime";
    public static final String PROXIMITY_DEVICE_ID = "ProximityDeviceId";

    /**
     * The values in this group are bare words such as "Fan" and "Light"; they carry no group
     * prefix, so a lookup by value alone cannot tell which group they came from.
     */
    public static final String KEY_EVENT_IMBERA_COMPRESSOR = "Compressor";
    public static final String KEY_EVENT_IMBERA_DEICING = "Deicing";
    public static final String KEY_EVENT_IMBERA_FAN = "Fan";
    public static final String KEY_EVENT_IMBERA_BUZZER = "Buzzer";
    public static final String KEY_EVENT_IMBERA_CD_FAN = "CDFan";
    public static final String KEY_EVENT_IMBERA_LIGHT = "Light";
    public static final String KEY_EVENT_IMBERA_STATE_OF_OPERATION = "StateOfOperation";
    public static final String KEY_EVENT_IMBERA_STATE_BATTERY = "StateBattery";
    public static final String KEY_EVENT_IMBERA_STATE_LOCK = "StateLock";

    /**
     * The casing of values is mixed within this group: "condenserTemperature" is camelCase, while
     * "DoorCloseTemp" and "DoorStatus" are PascalCase. A reader matching "doorclosetemp" would
     * miss the key.
     */
    public static final String KEY_CONDENSER_TEMPERATURE = "condenserTemperature";
    public static final String KEY_DOOR_CLOSE_TEMPERATURE = "DoorCloseTemp";
    public static final String KEY_DOOR_OPEN_TEMPERATURE = "DoorOpenTemp";
    public static final String KEY_COOLER_VOLTAGE = "coolerVoltage";
    public static final String KEY_COOLER_TEMPERATURE = "coolerTemperature";
    public static final String KEY_EVAPORATOR_TEMPERATURE = "evaporatorTemperature";
    public static final String KEY_DOOR_STATUS = "DoorStatus";
    public static final String KEY_DOOR_TIMEOUT = "DoorTimeout";
    public static final String KEY_POWER_STATUS = "PowerStatus";
    public static final String KEY_ENVIRONMENT_TEMPERATURE = "environmentTemperature";
    public static final String KEY_LAST_DOOR_OPEN_TIME = "lastDoorOpenTime";
    /**
     * These are separate strings from KEY_LAST_DOOR_OPEN_TIME, so both can sit side by side in one
     * keyed collection without replacing each other.
     */
    public static final String KEY_LAST_DOOR_OPEN_TIME_IN_SECONDS = "lastDoorOpenTimeInSeconds";
    public static final String KEY_ERROR_DETAIL = "ErrorDetail";
    public static final String KEY_ERROR_CODE = "ErrorCode";
    public static final String KEY_LAST_ERROR_OCCUR_TIME = "LastErrorOccurTime";
    public static final String KEY_SMART_TAG_M_DATA = "SmartTagMData";

    /**
     * These values have no "Diagnostic" prefix, and the FFM group below has one, so "ModuleType"
     * and "DiagnosticModuleType" stay distinct keys.
     */
    public static final String KEY_DIAGNOSTIC_EVENT_MODULE_TYPE = "ModuleType";
    public static final String KEY_DIAGNOSTIC_EVENT_MODULE_ACTIVITY = "ModuleActivity";
    public static final String KEY_DIAGNOSTIC_EVENT_MODULE_DATA = "ModuleActivityData";
    public static final String KEY_DIAGNOSTIC_EVENT_ACTIVITY_STATUS = "ActivityStatus";


    public static final String KEY_DIAGNOSTIC_FFM_MODULE_TYPE = "DiagnosticModuleType";
    public static final String KEY_DIAGNOSTIC_FFM_MODULE_ACTIVITY = "DiagnosticModuleActivity";
    public static final String KEY_DIAGNOSTIC_FFM_MODULE_DISTANCE = "DiagnosticModuleDistance";
    public static final String KEY_DIAGNOSTIC_FFM_MODULE_DATA = "DiagnosticModuleData";

    /**
     * The name stays spelled ALARA as declared; its value is "isRemoteShutDown".
     */
    public static final String KEY_ALARA_REMOTE_SHUTDOWN = "isRemoteShutDown";
    /**
     * This value, "doorStatus", is the same string as KEY_ALARM_IMBERA_DOOR_STATUS. GBR1 uses the
     * separate value "GBR1AlarmDoorStatus", so it does not collide.
     */
    public static final String KEY_ALARM_GBR_DOOR_STATUS = "doorStatus";
    public static final String KEY_ALARM_GBR1_DOOR_STATUS = "GBR1AlarmDoorStatus";
    /**
     * "highVoltage" and "lowVoltage" match KEY_ALARM_IMBERA_HIGH_VOLTAGE and
     * KEY_ALARM_IMBERA_LOW_VOLTAGE. In a single keyed map, the GBR and IMBERA entries for each
     * pair would overwrite one another.
     */
    public static final String KEY_ALARM_GBR_HIGH_VOLTAGE = "highVoltage";
    public static final String KEY_ALARM_GBR_LOW_VOLTAGE = "lowVoltage";
    public static final String KEY_ALARM_GBR_TEMP_BELOW_ZERO = "tempBelowZero";
    public static final String KEY_ALARM_GBR_TEMP_ABOVE_TEN = "tempAboveTen";
    /**
     * The probe status keys spell "probe1"/"probe2", while the temperature keys below spell
     * "probOne"/"probTwo"; each must be used exactly as written.
     */
    public static final String KEY_ALARM_GBR_PROBE_ONE_STATUS = "probe1Status";
    public static final String KEY_ALARM_GBR_PROBE_TWO_STATUS = "probe2Status";
    public static final String KEY_ALARM_GBR_COMPRESSOR_RUNNING = "compressorRunning";
    public static final String KEY_ALARM_GBR_ECO_MODE = "ecoMode";
    public static final String KEY_GBR_PROB_ONE_TEMPERATURE = "probOneTemperature";
    public static final String KEY_GBR_PROB_TWO_TEMPERATURE = "probTwoTemperature";

    /**
     * These GBR1 values end in "Temp", not "Temperature", and have no GBR1 marker in the string
     * itself.
     */
    public static final String KEY_GBR1_REGULATION_PROBE_TEMPERATURE = "RegulationProbeTemp";
    public static final String KEY_GBR1_DEFROST_PROBE_TEMPERATURE = "DefrostProbeTemp";

    public static final String KEY_GBR1_REGULATION_PROBE_FAULTY = "RegulationProbeFaulty";
    public static final String KEY_GBR1_DEFROST_PROBE_FAULTY = "DefrostProbeFaulty";

    /**
     * The value is "recordType" in camelCase; the status keys after it follow the same camelCase
     * style.
     */
    public static final String KEY_RECORD_TYPE = "recordType";
    public static final String KEY_STATUS_GBR_LIGHT_STATUS     = "lightStatus";
    public static final String KEY_STATUS_GBR_OPERATION_MODE   = "operationMode";
    public static final String KEY_STATUS_GBR_COMPRESSOR_STATUS= "compressorStatus";
    public static final String KEY_STATUS_GBR_HEATER_STATUS    = "heaterStatus";
    public static final String KEY_STATUS_GBR_FAN_STATUS       = "fanStatus";

    public static final String KEY_SMART_VISION_ERROR_CODE = "SmartVisionErrorCode";
    public static final String KEY_SMART_VISION_ERROR_STATUS = "SmartVisionErrorStatus";

    /**
     * Three values here repeat the GBR alarm values: "lowVoltage", "highVoltage" and "doorStatus".
     * The constant names differ, but the strings are the same.
     */
    public static final String KEY_ALARM_IMBERA_LOW_VOLTAGE = "lowVoltage";
    public static final String KEY_ALARM_IMBERA_HIGH_VOLTAGE = "highVoltage";
    public static final String KEY_ALARM_IMBERA_FAN_CURRENT = "fanCurrent";
    public static final String KEY_ALARM_IMBERA_COMPRESSOR_CURRENT = "compressorCurrent";
    /**
     * These three values use snake_case, for example "tc_hot_temperature", unlike the camelCase
     * around them.
     */
    public static final String KEY_ALARM_IMBERA_T_HIGH_TEMPERATURE = "t_high_temperature";
    public static final String KEY_ALARM_IMBERA_TC_HOT_TEMPERATURE = "tc_hot_temperature";
    public static final String KEY_ALARM_IMBERA_TB_LOW_TEMPERATURE = "tb_low_temperature";
    public static final String KEY_ALARM_IMBERA_TEMPERATURE_OUTSIDE_EXTREME = "temperatureOutsideExtreme";
    public static final String KEY_ALARM_IMBERA_CIRCULATION_CONDENSER = "circulationCondenser";
    public static final String KEY_ALARM_IMBERA_DOOR_STATUS = "doorStatus";
    public static final String KEY_ALARM_IMBERA_ALARM_TEMPERATURE_COMPRESSOR = "alarmTemperatureCompressor";
    public static final String KEY_ALARM_IMBERA_ALARM_RECHARGING = "alarmRecharging";
    public static final String KEY_ALARM_IMBERA_ALARM_REFRIGERATOR = "alarmRefrigerator";
    public static final String KEY_ALARM_IMBERA_ALARM_BATTERY_ACTIVATE = "alarmBatteryActivate";
    public static final String KEY_ALARM_IMBERA_ALARM_COUNT = "alarmCount";
    public static final String KEY_ALARM_IMBERA_ALARM_EVAPORATOR = "alarmEvaporator";
    public static final String KEY_ALARM_IMBERA_ALARM_CONDENSER = "alarmCondenser";
    public static final String KEY_ALARM_IMBERA_ALARM_COMPRESSOR = "alarmCompressor";
    public static final String KEY_ALARM_IMBERA_ALARM_FREEZING = "alarmFreezing";
    public static final String KEY_ALARM_IMBERA_ALARM_DEFICIENCY = "alarmDeficiency";
    public static final String KEY_ALARM_IMBERA_ALARM_DOOR = "alarmDoor";
    /**
     * The value mixes camelCase with an underscore, "alarmTemperature_decing", and must be written
     * with this exact spelling to match.
     */
    public static final String KEY_ALARM_IMBERA_ALARM_TEMPERATURE_DECING = "alarmTemperature_decing";
    public static final String KEY_ALARM_IMBERA_ALARM_ENVIRONMENT = "alarmEnvironment";

    /**
     * Every value in this group starts with "is", for example "isDoorOpen". None of them repeats a
     * value from the other alarm groups.
     */
    public static final String KEY_ALARM_FFM_B_REFRIGERATION_FAULTY = "isRefrigerationFaulty";
    public static final String KEY_ALARM_FFM_B_CONDENSER_FAULTY = "isCondenserFaulty";
    public static final String KEY_ALARM_FFM_B_DEFROST_FAULTY = "isDefrostFaulty";
    public static final String KEY_ALARM_FFM_B_AMBIENT_FAULTY = "isAmbientFaulty";
    public static final String KEY_ALARM_FFM_B_REGULATION_FAULTY = "isRegulationFaulty";
    public static final String KEY_ALARM_FFM_B_COOLER_DISABLED = "isCoolerDisabled";
    public static final String KEY_ALARM_FFM_B_DOOR_OPEN = "isDoorOpen";
    public static final String KEY_ALARM_FFM_B_VOLTAGE_LOW = "isVoltageLow";
    public static final String KEY_ALARM_FFM_B_VOLTAGE_HIGH = "isVoltageHigh";
    public static final String KEY_ALARM_FFM_B_CONDENSER_TEMP_HIGH = "isCondenserTempHigh";
    public static final String KEY_ALARM_FFM_B_CONDENSER_TEMP_LOW = "isCondenserTempLow";
    public static final String KEY_ALARM_FFM_B_POWER_CUT = "isPowerCut";
    public static final String KEY_ALARM_FFM_B_DOOR_MALFUNCTION = "isDoorMalfunction";
    public static final String KEY_ALARM_FFM_B_MOVED_OR_TILTED = "isMovedOrTilted";
    public static final String KEY_ALARM_FFM_B_DEFROST = "isDefrost";
    public static final String KEY_ALARM_FFM_B_DOOR_ALARM = "isDoorAlarm";

    /**
     * The values repeat "Is" twice, as in "isCompressorIsOn"; a shortened form such as
     * "isCompressorOn" would not match.
     */
    public static final String KEY_RELAY_FFM_B_IS_COMPRESSOR_IS_ON = "isCompressorIsOn";
    public static final String KEY_RELAY_FFM_B_IS_CONDENSER_IS_ON = "isCondenserIsOn";
    public static final String KEY_RELAY_FFM_B_IS_LIGHTS_IS_ON = "isLightsIsOn";
    public static final String KEY_RELAY_FFM_B_IS_HEATER_IS_ON = "isHeaterIsOn";
    public static final String KEY_RELAY_FFM_B_IS_EVAPORATOR_IS_ON = "isEvaporatorIsOn";

    /**
     * The three operation status keys differ only in the spelled-out ordinal at the end: One, Two,
     * Three.
     */
    public static final String KEY_OP_STATUS_FFM_B_OPERATION_STATUS_ONE = "operationStatusOne";
    public static final String KEY_OP_STATUS_FFM_B_OPERATION_STATUS_TWO = "operationStatusTwo";
    public static final String KEY_OP_STATUS_FFM_B_OPERATION_STATUS_THREE = "operationStatusThree";
}
