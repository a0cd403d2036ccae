/*
 * The in-memory state of the backend stand-in (see BackendServer): users and their session tokens,
 * smart-device types and configurations, devices (unassigned / white-listed), coolers (assets) and
 * stores, associations, QC checks, uploads, remote commands, firmware files and the localisation
 * file. Seeded from stubs/server/backend-data.json; changed only by requests and by the few
 * methods tests call (queueCommand, getUploads, ...).
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class BackendState {

    public static final class User {
        public String userName;
        public String password;
        public String email;
        public int userId;
        public int clientId;
        public boolean hasConfigurationModule;
        public boolean isLimitLocation;
    }

    public static final class Device {
        public int id;
        public int typeId;
        public String serial;
        public String mac;
        public String ibeaconUuid = "";
        public int ibeaconMajor;
        public int ibeaconMinor;
        public String eddystoneUid = "";
        public String eddystoneNamespace = "";
        public String eddystoneUrl = "";
        public String primarySasToken = "";
        public String secondarySasToken = "";
        public String defaultPassword = "";
        public String[] passwordGroups = new String[0];
        public String accessToken = "";
        public String lastRecordEventTime = "";
        /** User the device is allotted to (null: any user of its client). */
        public String owner;
        /** White-listed without an association (e.g. a hub's own tag). */
        public boolean whiteListed;
        /** When it last changed hands (association added or removed), for unassignedDevice2. */
        transient long changedAt;

        public String passwordGroup(int index) {
            return passwordGroups != null && index < passwordGroups.length && passwordGroups[index] != null ? passwordGroups[index] : "";
        }
    }

    public static final class Association {
        public String cooler;
        public String device;
        public String associatedOn;
        public String userName;
        transient long at;
    }

    public static final class Command {
        public int id;
        public String mac;
        public byte[] bytes;
        public boolean executed;
        public boolean success;
    }

    public static final class Upload {
        public final String endpoint;
        public final String userName;
        public final String query;
        public final String contentType;
        public final byte[] body;
        public final Map<String, List<String>> fields;
        public final Map<String, byte[]> files;
        public final long at = System.currentTimeMillis();

        Upload(String endpoint, String userName, BackendServer.Request request) {
            this.endpoint = endpoint;
            this.userName = userName;
            this.query = request.query;
            this.contentType = request.contentType;
            this.body = request.body;
            this.fields = new LinkedHashMap<>(request.allParams());
            this.files = new LinkedHashMap<>(request.files());
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    final List<User> users = new ArrayList<>();
    final List<JsonObject> clients = new ArrayList<>();
    final List<JsonObject> servers = new ArrayList<>();
    final List<JsonObject> deviceTypes = new ArrayList<>();
    final List<JsonObject> deviceTypeConfigs = new ArrayList<>();
    final List<Device> devices = new ArrayList<>();
    final List<JsonObject> locations = new ArrayList<>();
    final List<JsonObject> assets = new ArrayList<>();
    final List<JsonObject> factorySerials = new ArrayList<>();
    final List<JsonObject> rawLogs = new ArrayList<>();
    final List<JsonObject> qcChecks = new ArrayList<>();
    final List<JsonObject> passwordRecoveries = new ArrayList<>();
    final Map<String, Association> associationsByDevice = new LinkedHashMap<>();
    final List<Command> commands = new ArrayList<>();
    final List<Upload> uploads = new ArrayList<>();
    final Map<String, byte[]> firmware = new HashMap<>();
    final Map<Integer, byte[]> images = new HashMap<>();
    final Map<String, User> tokens = new HashMap<>();
    final Map<Integer, JsonObject> batches = new LinkedHashMap<>();
    JsonObject localization = new JsonObject();
    private int nextCommandId = 1;
    int nextBatchId = 1;

    static BackendState load(File file) throws IOException {
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        Gson gson = new Gson();
        BackendState state = new BackendState();
        for (JsonElement e : array(seed, "users")) {
            state.users.add(gson.fromJson(e, User.class));
        }
        for (JsonElement e : array(seed, "devices")) {
            state.devices.add(gson.fromJson(e, Device.class));
        }
        addAll(state.clients, array(seed, "clients"));
        addAll(state.servers, array(seed, "servers"));
        addAll(state.deviceTypes, array(seed, "smartDeviceTypes"));
        addAll(state.deviceTypeConfigs, array(seed, "smartDeviceTypeConfigs"));
        addAll(state.locations, array(seed, "locations"));
        addAll(state.assets, array(seed, "assets"));
        addAll(state.factorySerials, array(seed, "factorySerials"));
        long now = System.currentTimeMillis();
        for (JsonElement e : array(seed, "rawLogs")) {
            JsonObject log = e.getAsJsonObject().deepCopy();
            long at = now - log.remove("minutesAgo").getAsLong() * 60000L;
            log.addProperty("Time", format("yyyy-MM-dd'T'HH:mm:ss'.0000000Z'", at));
            log.addProperty("at", at);
            state.rawLogs.add(log);
        }
        for (JsonElement e : array(seed, "associations")) {
            JsonObject a = e.getAsJsonObject();
            Device device = state.deviceBySerial(a.get("device").getAsString());
            state.link(device, a.get("cooler").getAsString(), a.get("associatedOn").getAsString(), a.get("userName").getAsString());
        }
        for (JsonElement e : array(seed, "remoteCommands")) {
            JsonObject c = e.getAsJsonObject();
            state.queueCommand(c.get("mac").getAsString(), hexToBytes(c.get("bytes").getAsString()));
        }
        if (seed.has("firmware")) {
            for (Map.Entry<String, JsonElement> entry : seed.getAsJsonObject("firmware").entrySet()) {
                state.firmware.put(entry.getKey(), entry.getValue().getAsString().getBytes(StandardCharsets.UTF_8));
            }
        }
        if (seed.has("localization")) {
            state.localization = seed.getAsJsonObject("localization");
        }
        return state;
    }

    // ---- users and sessions

    public synchronized User user(String userName) {
        for (User user : users) {
            if (user.userName.equalsIgnoreCase(userName == null ? "" : userName.trim())) {
                return user;
            }
        }
        return null;
    }

    /** The user when the name and password match, else null. */
    public synchronized User checkPassword(String userName, String password) {
        User user = user(userName);
        return user != null && user.password.equals(password) ? user : null;
    }

    /** A new session token (the app's bdToken) for the user. */
    public synchronized String issueToken(User user) {
        byte[] bytes = new byte[12];
        RANDOM.nextBytes(bytes);
        String token = "bd" + bytesToHex(bytes).toLowerCase(Locale.ROOT);
        tokens.put(token, user);
        return token;
    }

    /** The user a request acts for: a valid bdToken, or HTTP Basic credentials; null if neither. */
    User authorised(BackendServer.Request request) {
        for (String token : request.params("bdToken")) {
            User user = tokens.get(token);
            if (user != null) {
                return user;
            }
        }
        if (request.basicUser != null) {
            return checkPassword(request.basicUser, request.basicPassword);
        }
        return null;
    }

    JsonObject client(int clientId) {
        for (JsonObject client : clients) {
            if (client.get("ClientId").getAsInt() == clientId) {
                return client;
            }
        }
        return new JsonObject();
    }

    JsonObject deviceType(int typeId) {
        for (JsonObject type : deviceTypes) {
            if (type.get("SmartDeviceTypeId").getAsInt() == typeId) {
                return type;
            }
        }
        return null;
    }

    // ---- devices, coolers, associations

    public synchronized Device deviceBySerial(String serial) {
        String key = normSerial(serial);
        for (Device device : devices) {
            if (normSerial(device.serial).equals(key)) {
                return device;
            }
        }
        return null;
    }

    public synchronized Device deviceByMac(String mac) {
        String key = normMac(mac);
        for (Device device : devices) {
            if (normMac(device.mac).equals(key)) {
                return device;
            }
        }
        return null;
    }

    public synchronized JsonObject cooler(String serial) {
        for (JsonObject asset : assets) {
            if (asset.get("SerialNumber").getAsString().equalsIgnoreCase(serial == null ? "" : serial.trim())) {
                return asset;
            }
        }
        return null;
    }

    JsonObject asset(int assetId) {
        for (JsonObject asset : assets) {
            if (asset.get("AssetId").getAsInt() == assetId) {
                return asset;
            }
        }
        return null;
    }

    public synchronized Association associationOfDevice(Device device) {
        return device == null ? null : associationsByDevice.get(normSerial(device.serial));
    }

    public synchronized Association associationOfCooler(String coolerSerial) {
        for (Association association : associationsByDevice.values()) {
            if (association.cooler.equalsIgnoreCase(coolerSerial == null ? "" : coolerSerial.trim())) {
                return association;
            }
        }
        return null;
    }

    public synchronized List<Association> getAssociations() {
        return new ArrayList<>(associationsByDevice.values());
    }

    /** Associates device and cooler; answers null on success, else the reason it was refused. */
    synchronized String associate(String coolerSerial, String mac, String associatedOn, String userName) {
        Device device = deviceByMac(mac);
        if (device == null) {
            return "Smart Device " + mac + " is not in the Portal";
        }
        JsonObject cooler = cooler(coolerSerial);
        if (cooler == null) {
            return "Cooler " + coolerSerial + " is not in the Portal";
        }
        String coolerSN = cooler.get("SerialNumber").getAsString();
        Association ofDevice = associationOfDevice(device);
        if (ofDevice != null) {
            return ofDevice.cooler.equalsIgnoreCase(coolerSN) ? null
                    : "Smart Device " + device.serial + " is already associated to Cooler " + ofDevice.cooler;
        }
        Association ofCooler = associationOfCooler(coolerSN);
        if (ofCooler != null) {
            return "Cooler " + coolerSN + " is already associated to Smart Device " + ofCooler.device;
        }
        link(device, coolerSN, associatedOn != null ? associatedOn : format("MM/dd/yyyy hh:mm:ss a", System.currentTimeMillis()), userName);
        return null;
    }

    /** Removes the association of device and cooler; null on success, else the reason. */
    synchronized String dissociate(String coolerSerial, String mac) {
        Device device = deviceByMac(mac);
        Association association = associationOfDevice(device);
        if (association == null || !association.cooler.equalsIgnoreCase(coolerSerial == null ? "" : coolerSerial.trim())) {
            return "Smart Device " + mac + " is not associated to Cooler " + coolerSerial;
        }
        associationsByDevice.remove(normSerial(device.serial));
        device.changedAt = System.currentTimeMillis();
        return null;
    }

    private void link(Device device, String coolerSerial, String associatedOn, String userName) {
        Association association = new Association();
        association.cooler = coolerSerial;
        association.device = device.serial;
        association.associatedOn = associatedOn;
        association.userName = userName;
        association.at = System.currentTimeMillis();
        associationsByDevice.put(normSerial(device.serial), association);
        device.changedAt = association.at;
    }

    boolean isWhiteListed(Device device) {
        return device.whiteListed || associationOfDevice(device) != null;
    }

    /** Devices free for association that the user may take. */
    List<Device> unassignedFor(User user) {
        List<Device> list = new ArrayList<>();
        for (Device device : devices) {
            if (associationOfDevice(device) == null && !device.whiteListed
                    && (device.owner == null || device.owner.equalsIgnoreCase(user.userName))) {
                list.add(device);
            }
        }
        return list;
    }

    // ---- remote commands

    /** Queues a command for the device; the hub's next remote-command download returns it. */
    public synchronized Command queueCommand(String mac, byte[] commandBytes) {
        Command command = new Command();
        command.id = nextCommandId++;
        command.mac = normMac(mac);
        command.bytes = commandBytes;
        commands.add(command);
        return command;
    }

    /** Commands not yet executed with an id above the one the hub already holds. */
    synchronized List<Command> pendingCommands(long afterId, List<String> macs) {
        List<Command> list = new ArrayList<>();
        for (Command command : commands) {
            if (!command.executed && command.id > afterId && (macs == null || macs.contains(command.mac))) {
                list.add(command);
            }
        }
        return list;
    }

    synchronized void commandExecuted(String mac, long id, boolean success) {
        for (Command command : commands) {
            if (command.id == id && command.mac.equals(normMac(mac))) {
                command.executed = true;
                command.success = success;
            }
        }
    }

    public synchronized List<Command> getCommands() {
        return new ArrayList<>(commands);
    }

    // ---- uploads

    synchronized Upload addUpload(String endpoint, User user, BackendServer.Request request) {
        Upload upload = new Upload(endpoint, user == null ? null : user.userName, request);
        uploads.add(upload);
        return upload;
    }

    synchronized int uploadCount(String endpoint) {
        int count = 0;
        for (Upload upload : uploads) {
            if (upload.endpoint.equals(endpoint)) {
                count++;
            }
        }
        return count;
    }

    /** Uploads kept so far for one endpoint name (e.g. "DataUploader.ashx"). */
    public synchronized List<Upload> getUploads(String endpoint) {
        List<Upload> list = new ArrayList<>();
        for (Upload upload : uploads) {
            if (upload.endpoint.equals(endpoint)) {
                list.add(upload);
            }
        }
        return list;
    }

    public synchronized List<JsonObject> getQcChecks() {
        return Collections.unmodifiableList(new ArrayList<>(qcChecks));
    }

    // ---- helpers

    static JsonArray array(JsonObject object, String key) {
        return object.has(key) ? object.getAsJsonArray(key) : new JsonArray();
    }

    private static void addAll(List<JsonObject> list, JsonArray array) {
        for (JsonElement e : array) {
            list.add(e.getAsJsonObject());
        }
    }

    /** Serials compare as numbers when numeric (the app pads BT SNs with zeros), else by text. */
    static String normSerial(String serial) {
        String s = serial == null ? "" : serial.trim().toUpperCase(Locale.ROOT);
        if (s.matches("\\d+")) {
            s = s.replaceFirst("^0+(?=.)", "");
        }
        return s;
    }

    static String normMac(String mac) {
        return mac == null ? "" : mac.replaceAll("[^0-9A-Fa-f]", "").toUpperCase(Locale.ROOT);
    }

    static String macWithColons(String mac) {
        String hex = normMac(mac);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i + 1 < hex.length(); i += 2) {
            if (sb.length() > 0) {
                sb.append(':');
            }
            sb.append(hex, i, i + 2);
        }
        return sb.toString();
    }

    static byte[] hexToBytes(String hex) {
        String h = normMac(hex);
        byte[] bytes = new byte[h.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    static String format(String pattern, long millis) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }
}
