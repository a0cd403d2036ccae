/*
 * The backend stand-in's mobile endpoints (Controllers/mobilev2/..., LoginController.ashx, the
 * server list and the localisation file), with the request fields and answer keys that the app's
 * callers send and read (FGApiCallbackImpl/ApiConstant, BackgroundService, ForgotPassword, the
 * zendeto sdk.webservice WS* classes). The *.ashx uploads and lists are in AshxEndpoints.
 * Another part adds its endpoints through BackendServer.register.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import server.BackendServer.Request;
import server.BackendServer.Response;
import server.BackendState.Association;
import server.BackendState.Device;
import server.BackendState.User;

final class Endpoints {

    static final int PAGE_SIZE = 100;
    private static final String SENT_ON_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS";

    private Endpoints() {
    }

    static void registerAll(BackendServer server) {
        BackendState state = server.getState();
        server.register("Controllers/mobilev2/bd/login2", (rq, rs) -> login(state, rq, rs));
        server.register("Controllers/LoginController.ashx", (rq, rs) -> recoverPassword(state, rq, rs));
        server.register("Controllers/mobilev2/info/serverList", (rq, rs) -> serverList(state, rq, rs));
        server.register("Controllers/mobilev2/info/localization", (rq, rs) -> localization(state, rq, rs));
        server.register("Controllers/mobilev2/association/infoV2", authorised(state, Endpoints::qcInfo));
        server.register("Controllers/mobilev2/association/info1", authorised(state, Endpoints::qcInfo));
        server.register("Controllers/mobilev2/association/add", authorised(state, Endpoints::addAssociation));
        server.register("Controllers/mobilev2/association/delete", authorised(state, Endpoints::deleteAssociation));
        server.register("Controllers/mobilev2/association/check", authorised(state, Endpoints::checkAssociation));
        server.register("Controllers/mobilev2/info/whiteListDevice", authorised(state, Endpoints::whiteList));
        server.register("Controllers/mobilev2/info/unassignedDevice2", authorised(state, Endpoints::unassigned));
        server.register("Controllers/mobilev2/info/device", authorised(state, Endpoints::deviceInfo));
        server.register("Controllers/mobilev2/info/asset", authorised(state, Endpoints::coolerInfo));
        server.register("Controllers/mobilev2/info/smartDeviceConfig", authorised(state, Endpoints::smartDeviceConfig));
        server.register("Controllers/mobilev2/info/clientConfig", authorised(state, Endpoints::clientConfig));
        server.register("Controllers/mobilev2/info/pool", authorised(state, Endpoints::pool));
        server.register("Controllers/mobilev2/info/poolBatchComplete", authorised(state, Endpoints::poolBatchComplete));
        server.register("Controllers/mobilev2/info/dataUploadDownloadLog", authorised(state, Endpoints::transferLog));
        AshxEndpoints.registerAll(server);
        NexoCloudEndpoints.registerAll(server);
    }

    interface UserHandler {
        void handle(BackendState state, User user, Request request, Response response) throws Exception;
    }

    /** Wraps a handler that needs a session: no valid bdToken or Basic credentials gives 401. */
    static BackendServer.Handler authorised(BackendState state, UserHandler handler) {
        return (rq, rs) -> {
            User user = state.authorised(rq);
            if (user == null) {
                rs.status(401).json(result(false, "Unauthorized: sign in again"));
            } else {
                handler.handle(state, user, rq, rs);
            }
        };
    }

    static JsonObject result(boolean success, String message) {
        JsonObject json = new JsonObject();
        json.addProperty("success", success);
        json.addProperty("message", message == null ? "" : message);
        return json;
    }

    // ---- login, password recovery, servers, localisation

    private static void login(BackendState state, Request rq, Response rs) {
        User user = state.checkPassword(rq.param("bdId"), rq.param("password"));
        if (user == null) {
            rs.status(401).json(result(false, "Username and password does not exist"));
            return;
        }
        JsonObject client = state.client(user.clientId);
        JsonObject json = result(true, "");
        json.addProperty("userId", user.userId);
        json.addProperty("bdToken", state.issueToken(user));
        json.addProperty("HasConfigurationModule", user.hasConfigurationModule);
        json.addProperty("isLimitLocation", user.isLimitLocation);
        json.addProperty("ClientId", user.clientId);
        json.add("ClientName", client.get("Client"));
        json.add("smartDeviceTypeConfig", configsFor(state, user.clientId));
        json.add("ClientConfig", clientConfigJson(client));
        rs.json(json);
    }

    /** The client's smart-device-type configurations, each with its type's identity. */
    private static JsonArray configsFor(BackendState state, int clientId) {
        JsonArray list = new JsonArray();
        for (JsonObject config : state.deviceTypeConfigs) {
            if (config.get("ClientId").getAsInt() != clientId) {
                continue;
            }
            JsonObject type = state.deviceType(config.get("SmartDeviceTypeId").getAsInt());
            JsonObject item = new JsonObject();
            item.add("SmartDeviceTypeId", config.get("SmartDeviceTypeId"));
            item.add("ClientId", config.get("ClientId"));
            item.add("Client", state.client(clientId).get("Client"));
            item.add("SmartDeviceType", type.get("Name"));
            item.add("Reference", type.get("Reference"));
            item.add("SerialNumberPrefix", type.get("SerialNumberPrefix"));
            item.add("HwMajor", type.get("HwMajor"));
            item.add("HwMinor", type.get("HwMinor"));
            item.addProperty("LatestFirmware", type.get("LatestFirmware").getAsString());
            item.add("SmartDeviceTypeConfig", config.get("SmartDeviceTypeConfig"));
            list.add(item);
        }
        return list;
    }

    private static JsonObject clientConfigJson(JsonObject client) {
        JsonObject json = result(true, "");
        json.add("clientName", client.get("Client"));
        json.add("clientCode", client.get("ClientCode"));
        json.add("timeZoneId", client.get("TimeZoneId"));
        json.add("devicePassword", client.get("DevicePassword"));
        return json;
    }

    private static void recoverPassword(BackendState state, Request rq, Response rs) {
        if (!"recoverpassword".equalsIgnoreCase(rq.param("action", ""))) {
            rs.json(result(false, "Unknown action"));
            return;
        }
        String userName = rq.param("Username");
        String email = rq.param("Email");
        User match = null;
        for (User user : state.users) {
            boolean nameOk = userName == null || user.userName.equalsIgnoreCase(userName.trim());
            boolean emailOk = email == null || user.email.equalsIgnoreCase(email.trim());
            if (nameOk && emailOk && (userName != null || email != null)) {
                match = user;
            }
        }
        JsonObject json = new JsonObject();
        json.addProperty("success", match != null);
        if (match == null) {
            json.addProperty("info", "No user matches the given user name or email address.");
        } else {
            JsonObject recovery = new JsonObject();
            recovery.addProperty("userName", match.userName);
            recovery.addProperty("email", match.email);
            state.passwordRecoveries.add(recovery);
            json.addProperty("info", "Password reset instructions were sent to " + mask(match.email) + ".");
        }
        rs.json(json);
    }

    private static String mask(String email) {
        int at = email.indexOf('@');
        return at <= 1 ? email : email.charAt(0) + "***" + email.substring(at);
    }

    private static void serverList(BackendState state, Request rq, Response rs) {
        String url = "http://" + (rq.host == null ? "127.0.0.1" : rq.host) + "/";
        JsonArray records = new JsonArray();
        for (JsonObject server : state.servers) {
            JsonObject item = server.deepCopy();
            item.addProperty("url", url);
            records.add(item);
        }
        JsonObject json = result(true, "");
        json.add("records", records);
        rs.json(json);
    }

    /** The app's localisation file (appId, version): every language's string table. */
    private static void localization(BackendState state, Request rq, Response rs) {
        String appId = rq.param("appId", "Application_7301");
        if (!state.localization.has(appId)) {
            rs.status(404).json(result(false, "No localisation for " + appId));
            return;
        }
        JsonObject file = state.localization.getAsJsonObject(appId);
        JsonObject json = result(true, "");
        json.addProperty("appId", appId);
        json.add("version", file.get("version"));
        json.add("fileName", file.get("fileName"));
        int known = rq.intParam("version", -1);
        json.addProperty("upToDate", known == file.get("version").getAsInt());
        json.add("languages", file.get("languages"));
        rs.json(json);
    }

    // ---- QC (association/infoV2, info1)

    /**
     * For each {AssetSerialNumber, DeviceSerialNumber, ForScan} of "data": ErrorType 0 when the
     * pair is associated (or the single serial is), else 3-11 for a pair, 12/13 for a device
     * alone, 14/15 for a cooler alone.
     */
    private static void qcInfo(BackendState state, User user, Request rq, Response rs) {
        JsonArray data;
        try {
            data = JsonParser.parseString(rq.param("data", "")).getAsJsonArray();
        } catch (RuntimeException e) {
            rs.json(result(false, "data must be a JSON array"));
            return;
        }
        JsonArray answers = new JsonArray();
        for (JsonElement element : data) {
            JsonObject item = element.getAsJsonObject();
            String coolerSN = text(item, "AssetSerialNumber");
            String deviceSN = text(item, "DeviceSerialNumber");
            JsonObject answer = qcAnswer(state, coolerSN, deviceSN);
            answer.addProperty("ForScan", text(item, "ForScan"));
            answers.add(answer);
            JsonObject check = answer.deepCopy();
            check.addProperty("userName", user.userName);
            state.qcChecks.add(check);
        }
        JsonObject json = result(true, "");
        json.add("data", answers);
        rs.json(json);
    }

    static JsonObject qcAnswer(BackendState state, String coolerSN, String deviceSN) {
        Device device = deviceSN.isEmpty() ? null : state.deviceBySerial(deviceSN);
        JsonObject cooler = coolerSN.isEmpty() ? null : state.cooler(coolerSN);
        Association ofDevice = state.associationOfDevice(device);
        Association ofCooler = cooler == null ? null : state.associationOfCooler(coolerSN);
        int errorType;
        if (deviceSN.isEmpty()) {
            errorType = cooler == null ? 15 : ofCooler == null ? 14 : 0;
        } else if (coolerSN.isEmpty()) {
            errorType = device == null ? 13 : ofDevice == null ? 12 : 0;
        } else if (device == null) {
            errorType = cooler == null ? 11 : ofCooler == null ? 10 : 9;
        } else if (ofDevice == null) {
            errorType = cooler == null ? 8 : ofCooler == null ? 7 : 6;
        } else if (ofDevice.cooler.equalsIgnoreCase(coolerSN.trim())) {
            errorType = 0;
        } else {
            errorType = cooler == null ? 5 : ofCooler == null ? 4 : 3;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("AssetSerialNumber", coolerSN);
        answer.addProperty("DeviceSerialNumber", deviceSN);
        answer.add("AssociatedCoolerSerialNumber", ofDevice == null ? JsonNull.INSTANCE : new com.google.gson.JsonPrimitive(ofDevice.cooler));
        answer.add("AssociatedSmartDeviceSerialNumber", ofCooler == null ? JsonNull.INSTANCE : new com.google.gson.JsonPrimitive(ofCooler.device));
        answer.addProperty("ErrorType", errorType);
        answer.addProperty("ColorCode", errorType == 0 ? "008000" : "FF0000");
        return answer;
    }

    private static String text(JsonObject item, String key) {
        return item.has(key) && !item.get(key).isJsonNull() ? item.get(key).getAsString().trim() : "";
    }

    // ---- association add / delete / check

    private static void addAssociation(BackendState state, User user, Request rq, Response rs) {
        String cooler = rq.param("CoolerId", "");
        String mac = rq.param("MacAddress", "");
        String refused = state.associate(cooler, mac, rq.paramIgnoreCase("associatedOn"), user.userName);
        JsonObject json = result(refused == null, refused == null ? "Association saved" : refused);
        if (refused == null) {
            Device device = state.deviceByMac(mac);
            json.addProperty("SmartDeviceId", device.id);
            json.addProperty("SmartDeviceSerialNumber", device.serial);
            json.addProperty("CoolerSerialNumber", state.associationOfDevice(device).cooler);
        }
        rs.json(json);
    }

    private static void deleteAssociation(BackendState state, User user, Request rq, Response rs) {
        String refused = state.dissociate(rq.param("CoolerId", ""), rq.param("MacAddress", ""));
        rs.json(result(refused == null, refused == null ? "Association removed" : refused));
    }

    /** Brivotec check: whether the MAC is associated, and the device password when it is known. */
    private static void checkAssociation(BackendState state, User user, Request rq, Response rs) {
        Device device = state.deviceByMac(rq.param("MacAddress", ""));
        if (device == null) {
            rs.json(result(false, "Smart Device is not in the Portal"));
            return;
        }
        Association association = state.associationOfDevice(device);
        JsonObject json = result(true, "");
        json.addProperty("isAssociated", association != null);
        json.addProperty("Password", device.defaultPassword);
        if (association != null) {
            json.addProperty("CoolerSerialNumber", association.cooler);
        }
        rs.json(json);
    }

    // ---- device lists

    static final String[] DEVICE_COLUMNS = {"SmartDeviceId", "SmartDeviceTypeId", "SerialNumber", "MacAddress",
            "IBeaconUuid", "IBeaconMajor", "IBeaconMinor", "EddystoneUid", "EddystoneNameSpace", "EddystoneURL",
            "PrimarySASToken", "SecondarySASToken", "DefaultPassword", "PasswordGroup1", "PasswordGroup2",
            "PasswordGroup3", "PasswordGroup4", "PasswordGroup5", "CoolerId", "LastRecordEventTime", "AccessToken"};

    /** One device as the positional row the callers read (columns 0-20 of DEVICE_COLUMNS). */
    static JsonArray deviceRow(BackendState state, Device device) {
        Association association = state.associationOfDevice(device);
        JsonArray row = new JsonArray();
        row.add(device.id);
        row.add(device.typeId);
        row.add(device.serial);
        row.add(BackendState.macWithColons(device.mac));
        row.add(device.ibeaconUuid);
        row.add(device.ibeaconMajor);
        row.add(device.ibeaconMinor);
        row.add(device.eddystoneUid);
        row.add(device.eddystoneNamespace);
        row.add(device.eddystoneUrl);
        row.add(device.primarySasToken);
        row.add(device.secondarySasToken);
        row.add(device.defaultPassword);
        for (int i = 0; i < 5; i++) {
            row.add(device.passwordGroup(i));
        }
        row.add(association == null ? "" : association.cooler);
        row.add(device.lastRecordEventTime);
        row.add(device.accessToken);
        return row;
    }

    static JsonArray table(BackendState state, List<Device> devices, int from, int to) {
        JsonArray table = new JsonArray();
        JsonArray captions = new JsonArray();
        for (String column : DEVICE_COLUMNS) {
            captions.add(column);
        }
        table.add(captions);
        for (int i = from; i < Math.min(to, devices.size()); i++) {
            table.add(deviceRow(state, devices.get(i)));
        }
        return table;
    }

    private static int pageNumber(Request rq) {
        return Math.max(1, rq.intParam("PageNumber", 1));
    }

    private static void whiteList(BackendState state, User user, Request rq, Response rs) {
        List<String> macs = AshxEndpoints.macsOfOutlets(state, rq.param("outletCode"));
        List<Device> list = new ArrayList<>();
        for (Device device : state.devices) {
            if (state.isWhiteListed(device) && (macs == null || macs.contains(BackendState.normMac(device.mac)))) {
                list.add(device);
            }
        }
        int page = pageNumber(rq);
        JsonObject json = result(true, "");
        json.addProperty("recordCount", list.size());
        json.addProperty("pageCount", (list.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        json.addProperty("sentOn", BackendState.format(SENT_ON_PATTERN, System.currentTimeMillis()));
        json.add("whitelist", table(state, list, (page - 1) * PAGE_SIZE, page * PAGE_SIZE));
        rs.json(json);
    }

    /**
     * Devices the user may associate. With lastSentOn (the sentOn of an earlier answer) only those
     * that changed since come back, and linkedDevices names the ones associated since then.
     */
    private static void unassigned(BackendState state, User user, Request rq, Response rs) {
        long since = 0;
        String lastSentOn = rq.param("lastSentOn");
        if (lastSentOn != null && !lastSentOn.isEmpty()) {
            try {
                java.text.SimpleDateFormat format = new java.text.SimpleDateFormat(SENT_ON_PATTERN, java.util.Locale.US);
                format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
                since = format.parse(lastSentOn).getTime();
            } catch (java.text.ParseException e) {
                since = 0;
            }
        }
        List<Device> list = new ArrayList<>();
        for (Device device : state.unassignedFor(user)) {
            if (device.changedAt >= since) {
                list.add(device);
            }
        }
        JsonArray linked = new JsonArray();
        if (since > 0) {
            for (Device device : state.devices) {
                if (device.changedAt >= since && state.associationOfDevice(device) != null) {
                    linked.add(String.valueOf(device.id));
                }
            }
        }
        int page = pageNumber(rq);
        JsonObject json = result(true, "");
        json.addProperty("recordCount", list.size());
        json.addProperty("pageCount", (list.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        json.addProperty("sentOn", BackendState.format(SENT_ON_PATTERN, System.currentTimeMillis()));
        json.add("devices", table(state, list, (page - 1) * PAGE_SIZE, page * PAGE_SIZE));
        json.add("linkedDevices", linked);
        rs.json(json);
    }

    /** One device by serial (sdk getDeviceWhiteListData): its white-list row. */
    private static void deviceInfo(BackendState state, User user, Request rq, Response rs) {
        Device device = state.deviceBySerial(rq.param("DeviceSerialNumber", ""));
        if (device == null) {
            rs.json(result(false, "Smart Device is not in the Portal"));
            return;
        }
        List<Device> one = new ArrayList<>();
        one.add(device);
        JsonObject json = result(true, "");
        json.add("whitelist", table(state, one, 0, 1));
        rs.json(json);
    }

    /** One cooler by serial (sdk checkCoolerAssociation, field coolerId). */
    private static void coolerInfo(BackendState state, User user, Request rq, Response rs) {
        String serial = rq.paramIgnoreCase("coolerId");
        JsonObject cooler = state.cooler(serial);
        if (cooler == null) {
            rs.json(result(false, "Cooler " + serial + " is not in the Portal"));
            return;
        }
        Association association = state.associationOfCooler(serial);
        JsonObject json = result(true, association == null ? "Cooler is not associated" : "Cooler is associated");
        json.add("AssetSerialNumber", cooler.get("SerialNumber"));
        json.add("AssetId", cooler.get("AssetId"));
        json.addProperty("isAssociated", association != null);
        if (association != null) {
            Device device = state.deviceBySerial(association.device);
            json.addProperty("SmartDeviceSerialNumber", device.serial);
            json.addProperty("SmartDeviceMacAddress", BackendState.macWithColons(device.mac));
        }
        rs.json(json);
    }

    /** With action=list the smart-device types (records); otherwise the client's configurations. */
    private static void smartDeviceConfig(BackendState state, User user, Request rq, Response rs) {
        JsonObject json = result(true, "");
        if ("list".equalsIgnoreCase(rq.param("action", ""))) {
            JsonArray records = new JsonArray();
            int start = rq.intParam("start", 0);
            int limit = rq.intParam("limit", 0);
            for (int i = start; i < state.deviceTypes.size() && (limit <= 0 || i < start + limit); i++) {
                records.add(state.deviceTypes.get(i));
            }
            json.addProperty("recordCount", state.deviceTypes.size());
            json.add("records", records);
        } else {
            json.add("records", configsFor(state, user.clientId));
        }
        rs.json(json);
    }

    /** The SDK's upload/download log rows (data: a JSON array of one row each time): kept and counted. */
    private static void transferLog(BackendState state, User user, Request rq, Response rs) {
        JsonArray rows;
        try {
            rows = JsonParser.parseString(rq.param("data", "")).getAsJsonArray();
        } catch (RuntimeException e) {
            rs.json(result(false, "data must be a JSON array"));
            return;
        }
        state.addUpload("dataUploadDownloadLog", user, rq);
        JsonObject json = result(true, rows.size() + " log row(s) saved");
        json.addProperty("uploadCount", state.uploadCount("dataUploadDownloadLog"));
        rs.json(json);
    }

    private static void clientConfig(BackendState state, User user, Request rq, Response rs) {
        rs.json(clientConfigJson(state.client(user.clientId)));
    }

    /** Takes up to deviceCount of the user's unassigned devices into a new batch. */
    private static void pool(BackendState state, User user, Request rq, Response rs) {
        int count = rq.intParam("deviceCount", PAGE_SIZE);
        List<Device> free = state.unassignedFor(user);
        List<Device> taken = new ArrayList<>(free.subList(0, Math.min(count, free.size())));
        int batchId = state.nextBatchId++;
        JsonObject batch = new JsonObject();
        batch.addProperty("batchId", batchId);
        batch.addProperty("userName", user.userName);
        batch.addProperty("deviceCount", taken.size());
        batch.addProperty("complete", false);
        state.batches.put(batchId, batch);
        JsonObject json = result(true, "");
        json.addProperty("batchId", batchId);
        json.addProperty("recordCount", taken.size());
        json.add("devices", table(state, taken, 0, taken.size()));
        rs.json(json);
    }

    private static void poolBatchComplete(BackendState state, User user, Request rq, Response rs) {
        JsonObject batch = state.batches.get(rq.intParam("batchId", -1));
        if (batch == null) {
            rs.json(result(false, "No such batch"));
            return;
        }
        batch.addProperty("complete", true);
        rs.json(result(true, "Batch " + batch.get("batchId").getAsInt() + " complete"));
    }
}
