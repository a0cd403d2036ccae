/*
 * Gathers label Strings, light-level thresholds and one helper that builds the app's base folder
 * path. The Strings and ints are compile-time constants, so their values are copied into every
 * class that uses them. getBaseFolder combines BASE_FOLDER_NAME with the app-specific external
 * files directory of the given Context.
 */
package com.zendeto.androidlelibrary.config;

import android.content.Context;

import java.io.File;

/**
 * Only static members and no mutable state, so nothing here depends on the order of calls.
 */
public class Constants {

    public static final String DATA_SENDING = "Data sending";
    public static final String NO_ACTIVITY = "No Activity";
    public static final String GPRS_NOT_WORKING = "GPRS not working";
    /**
     * getBaseFolder uses this as the last path segment, so renaming it changes the folder that
     * method points to.
     */
    public static final String BASE_FOLDER_NAME = "SmartCooler";
    public static final String NOT_DEFINED = "Not Defined";
    public static final String ALARM = "Alarm";
    public static final String OPEN = "OPEN";
    public static final String CLOSE = "CLOSE";
    public static final String NORMAL = "Normal";
    public static final String NIGHT = "Night";
    public static final String LOCATION_INFO = "Location Info";
    public static final String PRE_DEFROST_MODE = "Pre Defrost Mode";
    public static final String POST_DEFROST_RECOVERY_MODE = "Post-Defrost Recovery Mode";
    public static final String PROBE_FOUR_FAULTY_MODE = "Probe#4 faulty Mode";
    public static final String LOOK_OUT_MODE = "Look Out Mode";
    public static final String COMPRESSOR_ON_RUN_HOURS = "Compressor ON Run Hours";
    public static final String BAD_CLOUD_RESP = "Bad cloud Resp";
    public static final String GET_HUB_MAC_SERIAL = "Get Hub Mac Serial";
    public static final String HEATER_CONTROL_MODE = "Heater Control Mode";
    public static final String DEFROST_MODE = "Defrost Mode";
    public static final String OFF_MODE = "Off Mode";
    public static final String AMBIENT_EXTREME_TEMPERATURE_MODE = "Ambient Extreme Temperature Mode";
    public static final String PROBE_ONE_FAULTY_MODE = "Probe#1 faulty Mode";
    public static final String DOOR_OPEN_MODE = "Door Open Mode";
    public static final String PROBE_THREE_FAULTY_MODE = "Probe#3 faulty Mode";
    public static final String ON_MODE = "On Mode";
    public static final String DAY_MODE = "Day Mode";
    public static final String DOOR_SWITCH_MALFUNCTION_MODE = "Door Switch Malfunction Mode";
    public static final String IS1 = "IS1";
    public static final String WAIT_MODE = "Wait Mode";
    public static final String IS2 = "IS2";
    public static final String PROBE_ONE_FAULTY = "Probe1 Faulty";
    public static final String PROBE_TWO_FAULTY = "Probe2 Faulty";
    public static final String WAIT_MODE_LOW_TEMPERATURE_MODE = "Wait Mode Low Temperature Mode";
    public static final String YES = "YES";
    public static final String LIGHT_ON_RUN_HOURS = "Light ON Run Hours";
    public static final String WAIT_MODE_HIGH_TEMPERATURE_MODE = "Wait Mode High Temperature Mode";
    public static final String HEATER_ON_RUN_HOURS = "Heater ON Run Hours";
    public static final String EVAPORATOR_ON_RUN_HOURS = "Evaporator Fan ON Run Hours";
    public static final String SUPER_FROST = "SuperFrost";
    public static final String CONDENSER_ON_RUN_HOURS = "Condenser Fan ON Run Hours";
    public static final String NO = "NO";
    public static final String POWER_ON_RUN_HOURS = "Power ON Run Hours";
    /**
     * The case code sits inside parentheses in the text, e.g. "Fail(Case31A)"; the A and B
     * variants are distinct strings and never compare equal.
     */
    public static final String FAIL_CASE_32A = "Fail(Case32A)";
    public static final String PROBE_TWO_FAULTY_MODE = "Probe#2 faulty Mode";
    public static final String FAIL_CASE_32B = "Fail(Case32B)";
    public static final String CELL_ID_EVENT = "Cell ID event";
    public static final String SUCCESS_CASE_ONE = "Success(Case1)";
    public static final String SUCCESS_CASE_TWO = "Success(Case2)";
    public static final String FAIL_CASE_31A = "Fail(Case31A)";
    public static final String SH_EVENT_DATA = "SH Event Data";
    public static final String FAIL_CASE_31B = "Fail(Case31B)";
    public static final String NETWORK_REG_FAILED = "Network Reg Failed";
    public static final String LOCAL_IP_FAILED = "Local IP failed";
    public static final String ON = "ON";
    public static final String OFF = "OFF";
    public static final String CONNECTION_FAILED = "Connection failed";
    public static final String OK = "OK";
    public static final String SHUT_DOWN_MODE = "Shut Down Mode";
    public static final String FAULTY = "Faulty";
    public static final String REFRIGERATION_FAULT_MODE = "Refrigeration Fault Mode";
    public static final String TEST_MODE = "Test Mode";
    public static final String PIR_COUNTS = "PIR Counts";
    public static final String CONDENSER_MODE = "Condenser Mode";
    public static final String NORMAL_STATE = "Normal State";
    public static final String STOCK_ONE = "Stock1";
    public static final String STOCK_TWO = "Stock2";
    public static final String STOCK_THREE = "Stock3";
    public static final String GET_DFU_INFO_FROM_CLOUD = "Get DFU info from cloud";
    public static final String SIM_NOT_WORKING = "Sim not working";
    public static final String NO_COMM_FDE="No Communication for Sollatek FDE";
    public static final String MODULE_NOT_WORKING = "Module not working";
    public static final String NIGHT_MODE = "Night Mode";
    public static final String NA = "N/A";
    public static final String OFF_POSITION_MODE = "Off Position Mode";
    public static final String ECO = "ECO";
    public static final String POST_DEFROST_MODE = "Post Defrost Mode";
    /**
     * Spelled "Recover", while POST_DEFROST_RECOVERY_MODE above reads "Post-Defrost Recovery
     * Mode"; the two strings are unequal, so a match must use the exact constant expected.
     */
    public static final String POST_DEFROST_RECOVER_MODE = "Post Defrost Recover Mode";

    /**
     * The index follows the word with no space, e.g. "Diagnostic Data3", while the DISTANCE labels
     * below add " (in mm)" after the index.
     */
    public static final String DIAGNOSTIC_DATA_ONE = "Diagnostic Data1";
    public static final String DIAGNOSTIC_DATA_TWO = "Diagnostic Data2";
    public static final String DIAGNOSTIC_DATA_THREE = "Diagnostic Data3";
    public static final String DIAGNOSTIC_DATA_FOUR = "Diagnostic Data4";
    public static final String DIAGNOSTIC_DATA_FIVE = "Diagnostic Data5";

    public static final String NO_COMM_GBR1 = "No Communication for Sollatek GBR1";
    public static final String NO_COMM_FFMB = "No Communication for Sollatek FFM-B";


    public static final String NO_COMM_GBR3 = "No Communication for Sollatek GBR3";
    public static final String NO_COMM_GBR4 = "No Communication for Sollatek GBR4";
    public static final String NO_COMM_IMBERA = "No Communication for Imbera";


    public static final String DISTANCE_ONE = "Distance1 (in mm)";
    public static final String DISTANCE_TWO = "Distance2 (in mm)";
    public static final String DISTANCE_THREE = "Distance3 (in mm)";
    public static final String DISTANCE_FOUR = "Distance4 (in mm)";
    public static final String DISTANCE_FIVE = "Distance5 (in mm)";

    public static final String SD_VERSION_INFO = "SD Version Info";
    public static final String SD_CMND_LIST = "SD CMND List";
    public static final String SD_CMND_LIST_RESP = "SD CMND list RESP";

    /**
     * First-generation tag levels rise 0, 20, 30, 450 from NO_LIGHT through LOW and MEDIUM to
     * BRIGHT.
     */
    public static final int LOW_LIGHT_FIRST_GEN_TAG = 20;
    public static final int MEDIUM_LIGHT_FIRST_GEN_TAG = 30;
    public static final int BRIGHT_LIGHT_FIRST_GEN_TAG = 450;
    public static final int NO_LIGHT_FIRST_GEN_TAG = 0;
    /**
     * Second-generation levels are 10, 100, 161 for low, medium and bright;
     * NO_LIGHT_SECOND_GEN_TAG is also 10, so a value of 10 equals both it and
     * LOW_LIGHT_SECOND_GEN_TAG.
     */
    public static final int LOW_LIGHT_SECOND_GEN_TAG = 10;
    public static final int MEDIUM_LIGHT_SECOND_GEN_TAG = 100;
    public static final int BRIGHT_LIGHT_SECOND_GEN_TAG = 161;
    public static final int NO_LIGHT_SECOND_GEN_TAG = 10;
    /**
     * These vision levels cover both generations and rise 0, 4, 6, 23 from NO_LIGHT to BRIGHT.
     */
    public static final int LOW_LIGHT_FIRST_AND_SECOND_GEN_VISION = 4;
    public static final int MEDIUM_LIGHT_FIRST_AND_SECOND_GEN_VISION = 6;
    public static final int BRIGHT_LIGHT_FIRST_AND_SECOND_GEN_VISION = 23;
    public static final int NO_LIGHT_FIRST_AND_SECOND_GEN_VISION = 0;


    /**
     * Builds the path without touching the file system: the directory is not created here, so a
     * caller that writes into it has to create it first, for example with mkdirs().
     */
    public static File getBaseFolder(Context c) {
        // getExternalFilesDir(null) is the app's own external files root, and concatenation turns
        // it into text; when Android returns null for it, as it does while shared storage is
        // unavailable, the result is the relative path "null/SmartCooler".
        File f = new File(c.getExternalFilesDir(null) + File.separator + BASE_FOLDER_NAME);
        return f;
    }
}
