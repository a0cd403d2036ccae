/*
 * Holds the string constants the network layer shares: relative endpoint paths in URL, request
 * form-field key names grouped per call in RQ, and reply key names grouped per call in RS. Every
 * value is a compile-time constant, which lets FGApiInterface use the URL paths inside its @POST
 * annotations. The nested classes only group names and hold no state. Keys are plain strings
 * compared exactly, so the letter case of each value matters. Several groups repeat a key,
 * sometimes with different case, so a key should come from the group of the call being made.
 */
package com.melretia.network;

public class ApiConstant {

    /**
     * The paths have no leading slash, and the fields have no access modifier, so only code in
     * com.melretia.network can read them. FGApiCallbackImpl's per-call baseUrl is never part of
     * the request these paths build.
     */
    public final static class URL {

        /**
         * Unlike every other path here, this one points at a handler file outside the mobilev2
         * tree; callForgotPassword and FGApiInterface.forgotPassword both use it.
         */
        static final String FORGOT_PASSWORD = "Controllers/LoginController.ashx";
        static final String LOGIN = "Controllers/mobilev2/bd/login2";
        static final String POOL_DOWNLOAD = "Controllers/mobilev2/info/pool";
        static final String SMART_DEVICE_CONFIG = "Controllers/mobilev2/info/smartDeviceConfig";
        static final String QC_CHECK = "Controllers/mobilev2/association/infoV2";
        /**
         * Two calls post to this same path: callAddAssociation and callUploadAssociation. They
         * differ only in whether FGApiCallbackImpl requires a 2xx status before storing the body
         * text.
         */
        static final String ADD_ASSOCIATION = "Controllers/mobilev2/association/add";
        static final String POOL_STATUS_UPDATE = "Controllers/mobilev2/info/poolBatchComplete";
        static final String UNASSIGNED_DEVICE = "Controllers/mobilev2/info/unassignedDevice2";
        static final String WHITE_LIST_DEVICE = "Controllers/mobilev2/info/whiteListDevice";
        static final String BRIVOTEC_ASSOCIATION_CHECK = "Controllers/mobilev2/association/check";
    }

    public final static class RQ {

        public static class Login {
            public static final String PASSWORD = "password";
            public static final String GW_MAC = "gwMAC";
            public static final String BD_ID = "bdId";
            public static final String LIMIT = "limit";
            public static final String APP_INFO = "AppInfo";
            public static final String GW_REG_FLAG = "gwRegFlag";
        }

        public final static class Brivotec {
            public static final String BD_TOKEN = "bdToken";
            public static final String MAC_ADDRESS = "MacAddress";
        }

        /**
         * Case differs across groups: CLIENT_ID is "ClientId" here but "clientId" in QC,
         * BatchStatusUpdate, ChooseBottler and ChooseBatch. ASSOCIATED_ON is "AssociatedOn" here
         * but "associatedOn" in Association and UploadAssociation.
         */
        public final static class GMC5 {
            public static final String BD_TOKEN = "bdToken";
            public static final String CLIENT_ID = "ClientId";
            public static final String COOLER_ID = "CoolerId";
            public static final String IMEI_NUMBER = "GMC5ImeiNumber";
            public static final String ASSOCIATED_ON = "AssociatedOn";
        }

        public static class QC {
            public static final String DATA = "data";
            public static final String FOR_SCAN = "ForScan";
            public static final String BD_TOKEN = "bdToken";
            public static final String CLIENT_ID = "clientId";
            public static final String DEVICE_SERIAL_NUMBER = "DeviceSerialNumber";
            public static final String ASSET_SERIAL_NUMBER = "AssetSerialNumber";
        }

        /**
         * Association and UploadAssociation hold the same five keys with identical values, so a
         * body built from either group yields the same form fields.
         */
        public static class Association {
            public static final String BD_TOKEN = "bdToken";
            public static final String USERNAME = "userName";
            public static final String COOLER_ID = "CoolerId";
            public static final String MAC_ADDRESS = "MacAddress";
            public static final String ASSOCIATED_ON = "associatedOn";
        }

        public static class UploadAssociation {
            public static final String BD_TOKEN = "bdToken";
            public static final String USERNAME = "userName";
            public static final String COOLER_ID = "CoolerId";
            public static final String MAC_ADDRESS = "MacAddress";
            public static final String ASSOCIATED_ON = "associatedOn";
        }

        public static class BatchStatusUpdate {
            public static final String BD_TOKEN = "bdToken";
            public static final String CLIENT_ID = "clientId";
            public static final String BATCH_ID = "batchId";
        }

        /**
         * Paging keys mix case: PAGE_NUMBER is "PageNumber" with a capital P, while PAGE_COUNT is
         * "pageCount". WhiteListDevice repeats the same pair, and the server receives each key
         * exactly as written.
         */
        public static class UnassignedDevice {
            public static final String BD_TOKEN = "bdToken";
            public static final String USERNAME = "userName";
            public static final String GW_MAC = "gwMAC";
            public static final String PAGE_COUNT = "pageCount";
            public static final String LAST_SENT_ON = "lastSentOn";
            public static final String PAGE_NUMBER = "PageNumber";
        }

        public static class WhiteListDevice {
            public static final String BD_TOKEN = "bdToken";
            public static final String USERNAME = "userName";
            public static final String GW_MAC = "gwMAC";
            public static final String PAGE_COUNT = "pageCount";
            public static final String PAGE_NUMBER = "PageNumber";
        }

        public static class ForgotPassword {
            public static final String USERNAME = "Username";
            public static final String EMAIL = "Email";
        }
        /**
         * These keys serve callSmartDeviceType, whose request carries both a query map and a field
         * map. Which key goes into which map is decided by whoever builds the two maps.
         */
        public static class SmartDeviceType {
            public static final String BD_TOKEN = "bdToken";
            public static final String LIST = "list";
            public static final String START = "start";
            public static final String USERNAME = "userName";
            public static final String LIMIT = "limit";
            public static final String AS_ARRAY = "AsArray";
            public static final String ACTION = "action";
        }

        public final static class ChooseBottler {
            public static final String BD_TOKEN = "bdToken";
            public static final String CLIENT_ID = "clientId";
        }

        public final static class ChooseBatch {
            public static final String BD_TOKEN = "bdToken";
            public static final String CLIENT_ID = "clientId";
            public static final String DEVICE_COUNT = "deviceCount";
        }
    }


    /**
     * These are reply key names grouped by call. FGApiCallbackImpl stores each reply only as raw
     * text and reads none of these keys itself.
     */
    public final static class RS {

        public static class ForgotPassword {
            public static final String SUCCESS = "success";
            public static final String INFO = "info";

        }
        public static class QC {
            public static final String SUCCESS = "success";
            public static final String FOR_SCAN = "ForScan";
            public static final String DEVICE_SERIAL_NUMBER = "DeviceSerialNumber";
            public static final String ASSOCIATED_SMART_DEVICE_SERIAL_NUMBER = "AssociatedSmartDeviceSerialNumber";
            public static final String ASSOCIATED_COOLER_SERIAL_NUMBER = "AssociatedCoolerSerialNumber";
            public static final String COLOR_CODE = "ColorCode";
            public static final String ERROR_TYPE = "ErrorType";
            public static final String BD_TOKEN = "bdToken";
            public static final String ASSET_SERIAL_NUMBER = "AssetSerialNumber";
            public static final String CLIENT_ID = "clientId";
            public static final String DATA = "data";
        }

        /**
         * SMART_DEVICE_TYPE_CONFIG here is "smartDeviceTypeConfig" with a lowercase s, while
         * SmartDeviceConfig.SUB_SMART_DEVICE_TYPE_CONFIG is "SmartDeviceTypeConfig". When keys are
         * matched exactly, the two cannot stand in for each other.
         */
        public static class Login {

            public static final String SUCCESS = "success";
            public static final String MESSAGE = "message";
            public static final String CLIENT_ID = "ClientId";
            public static final String CLIENT_NAME = "ClientName";
            public static final String IS_LIMIT_LOCATION = "isLimitLocation";
            public static final String MANUFACTURER_NAME = "ManufacturerName";
            public static final String FACTORY_NAME = "FactoryName";
            public static final String USER_ID = "userId";
            public static final String FACTORY_ID = "FactoryId";
            public static final String BD_TOKEN = "bdToken";
            public static final String MANUFACTURER_ID = "ManufacturerId";
            public static final String HAS_CONFIGURATION_MODULE = "HasConfigurationModule";
            public static final String SMART_DEVICE_TYPE_CONFIG = "smartDeviceTypeConfig";
            public static final String CLIENT_CONFIG = "ClientConfig";
            public static final String MANUFACTURER_LIST = "ManufacturerList";
        }

        /**
         * Brivotec and GMC5 both define SUCCESS and IS_ASSOCIATED with the same strings; only
         * Brivotec adds PASSWORD, spelled with a capital P, unlike RQ.Login.PASSWORD.
         */
        public static class Brivotec {
            public static final String SUCCESS = "success";
            public static final String IS_ASSOCIATED = "isAssociated";
            public static final String PASSWORD = "Password";
        }

        public static class UnassignedDevice {
            public static final String RECORD_COUNT = "recordCount";
            public static final String PAGE_COUNT = "pageCount";
            public static final String SENT_ON = "sentOn";
            public static final String DEVICES = "devices";
            public static final String LINKED_DEVICES = "linkedDevices";
        }

        public static class WhiteListDevice {
            public static final String PAGE_COUNT = "pageCount";
            public static final String WHITELIST = "whitelist";
        }

        public static class GMC5 {
            public static final String SUCCESS = "success";
            public static final String IS_ASSOCIATED = "isAssociated";

        }

        public static class UploadAssociation {
            public static final String SUCCESS = "success";
        }

        public static class SmartDeviceType {
            public static final String RECORDS = "records";
        }

        public static class SmartDeviceConfig {
            public static final String REFERENCE = "Reference";

            public static final String CLIENT_ID = "ClientId";
            public static final String SMART_DEVICE_TYPE = "SmartDeviceType";
            public static final String HW_MAJOR = "HwMajor";
            public static final String HW_MINOR = "HwMinor";
            public static final String CLIENT = "Client";
            public static final String SUB_SMART_DEVICE_TYPE_CONFIG = "SmartDeviceTypeConfig";
            public static final String SERIAL_NUMBER_PREFIX = "SerialNumberPrefix";
            public static final String LATEST_FIRMWARE = "LatestFirmware";
            public static final String SMART_DEVICE_TYPE_ID = "SmartDeviceTypeId";

        }
    }
}
