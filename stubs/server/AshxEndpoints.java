/*
 * The backend stand-in's Controllers/*.ashx endpoints and Firmware/<file>: the hub's binary
 * uploads and remote-command downloads (DataUploader.ashx), factory/raw data, Wellington uploads,
 * smart-device types and firmware, factory serials (SetupDevice.ashx) and the store/asset lists
 * the older screens show. Shapes follow their callers (UploadDataService, RemoteCommand*,
 * SmartDeviceType*, sdk.SmartServerAPI, SerialNumberManager, com.melreTia.task.*, the screens).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import server.BackendServer.Request;
import server.BackendServer.Response;
import server.BackendState.Command;
import server.BackendState.Device;
import server.BackendState.User;

final class AshxEndpoints {

    private AshxEndpoints() {
    }

    static void registerAll(BackendServer server) {
        BackendState state = server.getState();
        server.register("Controllers/DataUploader.ashx", Endpoints.authorised(state, AshxEndpoints::dataUploader));
        server.register("Controllers/DeviceRawData.ashx", Endpoints.authorised(state, AshxEndpoints::deviceRawData));
        server.register("Controllers/DataUploadWellington.ashx", Endpoints.authorised(state, AshxEndpoints::wellington));
        server.register("Controllers/SmartDeviceType.ashx", Endpoints.authorised(state, AshxEndpoints::smartDeviceTypes));
        server.registerPrefix("Firmware/", (rq, rs) -> firmware(state, rq, rs));
        server.register("Controllers/SetupDevice.ashx", Endpoints.authorised(state, AshxEndpoints::setupDevice));
        server.register("Controllers/Location.ashx", Endpoints.authorised(state, AshxEndpoints::locations));
        server.register("Controllers/AssetInfo.ashx", Endpoints.authorised(state, AshxEndpoints::assetInfo));
        server.register("Controllers/Asset.ashx", Endpoints.authorised(state, AshxEndpoints::assetDevices));
        server.register("Controllers/AssetStock.ashx", Endpoints.authorised(state, AshxEndpoints::assetStock));
        server.register("Controllers/AssetPurity.ashx", Endpoints.authorised(state, AshxEndpoints::assetPurity));
        server.register("Controllers/CoolerInfo.ashx", Endpoints.authorised(state, (s, u, rq, rs) -> assetRecords(s, rq, rs, "coolerInfo")));
        server.register("Controllers/SmartDeviceHealthRecord.ashx", Endpoints.authorised(state, (s, u, rq, rs) -> assetRecords(s, rq, rs, "health")));
        server.register("Controllers/SmartDeviceMovement.ashx", Endpoints.authorised(state, (s, u, rq, rs) -> assetRecords(s, rq, rs, "movement")));
        server.register("Controllers/SmartDeviceDoorStatus.ashx", Endpoints.authorised(state, (s, u, rq, rs) -> assetRecords(s, rq, rs, "door")));
        server.register("Controllers/RawLogs.ashx", Endpoints.authorised(state, AshxEndpoints::rawLogs));
    }

    // ---- DataUploader.ashx

    /**
     * A binary post: the hub MAC (6 bytes), then typed records. Each upload is kept. Type 3
     * (command results) marks queued commands executed and type 7 (installation) associates asset
     * and device. With isOptimizedRemoteCommand=true the answer is the command packet: type 2, a
     * count word (LE) and per command its id (Int32 BE), device MAC (6), length and bytes; only
     * commands above the id the hub sent in its type 11 record.
     */
    private static void dataUploader(BackendState state, User user, Request rq, Response rs) {
        BackendState.Upload upload = state.addUpload("DataUploader.ashx", user, rq);
        UploadReader reader = new UploadReader(rq.body);
        JsonArray types = new JsonArray();
        long knownCommandId = 0;
        boolean binary = !rq.contentType.startsWith("application/x-www-form-urlencoded") && !rq.contentType.startsWith("multipart/");
        if (binary && rq.body.length >= 6) {
            reader.skip(6);
            while (reader.available() > 0) {
                int type = reader.u8();
                types.add(type);
                if (type == 11) {
                    knownCommandId = reader.u32();
                } else if (type == 12) {
                    reader.string();
                    reader.skip(16);
                    reader.string();
                    reader.string();
                    reader.string();
                    reader.skip(2);
                } else if (type == 30) {
                    reader.skip(49);
                } else if (type == 3) {
                    int count = reader.u16();
                    for (int i = 0; i < count; i++) {
                        String mac = BackendState.bytesToHex(reader.bytes(6));
                        long id = reader.u32();
                        reader.u32();
                        boolean success = reader.u8() == 1;
                        reader.u32();
                        reader.string();
                        reader.string();
                        reader.u32();
                        state.commandExecuted(mac, id, success);
                    }
                } else if (type == 7) {
                    int count = reader.u16();
                    for (int i = 0; i < count; i++) {
                        String asset = reader.string();
                        Device device = state.deviceBySerial(String.valueOf(reader.u32()));
                        if (device != null) {
                            state.associate(asset, device.mac, null, user.userName);
                        }
                    }
                } else if (type != 23) {
                    break; // type 1 (device data), 17 (locations) and others run to the end
                }
            }
        }
        if ("true".equalsIgnoreCase(rq.param("isOptimizedRemoteCommand"))) {
            rs.binary(commandPacket(state.pendingCommands(knownCommandId, macsOfOutlets(state, rq.param("outletCode")))));
        } else {
            JsonObject json = Endpoints.result(true, "");
            json.add("recordTypes", types);
            json.addProperty("bytes", upload.body.length);
            json.addProperty("uploadCount", state.uploadCount("DataUploader.ashx"));
            rs.json(json);
        }
    }

    /** The MACs of devices associated to coolers of the given outlets; null for no filter. */
    static List<String> macsOfOutlets(BackendState state, String outletCodes) {
        if (outletCodes == null || outletCodes.isEmpty()) {
            return null;
        }
        List<String> macs = new ArrayList<>();
        for (String code : outletCodes.split(",")) {
            for (JsonObject location : state.locations) {
                if (!location.get("OutletCode").getAsString().equalsIgnoreCase(code.trim())) {
                    continue;
                }
                for (JsonObject asset : state.assets) {
                    if (asset.get("LocationId").getAsInt() != location.get("LocationId").getAsInt()) {
                        continue;
                    }
                    BackendState.Association association = state.associationOfCooler(asset.get("SerialNumber").getAsString());
                    if (association != null) {
                        macs.add(BackendState.normMac(state.deviceBySerial(association.device).mac));
                    }
                }
            }
        }
        return macs;
    }

    static byte[] commandPacket(List<Command> commands) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(2);
        out.write(commands.size() & 0xFF);
        out.write((commands.size() >> 8) & 0xFF);
        for (Command command : commands) {
            out.write((command.id >> 24) & 0xFF);
            out.write((command.id >> 16) & 0xFF);
            out.write((command.id >> 8) & 0xFF);
            out.write(command.id & 0xFF);
            byte[] mac = BackendState.hexToBytes(command.mac);
            out.write(mac, 0, mac.length);
            out.write(command.bytes.length);
            out.write(command.bytes, 0, command.bytes.length);
        }
        return out.toByteArray();
    }

    /** Reads the upload records: little-endian numbers, strings with a 7-bit length prefix. */
    static final class UploadReader {
        private final byte[] data;
        private int pos;

        UploadReader(byte[] data) {
            this.data = data;
        }

        int available() {
            return data.length - pos;
        }

        void skip(int n) {
            pos = Math.min(data.length, pos + n);
        }

        int u8() {
            return pos < data.length ? data[pos++] & 0xFF : 0;
        }

        int u16() {
            return u8() | (u8() << 8);
        }

        long u32() {
            return (u16() & 0xFFFFL) | ((long) u16() << 16);
        }

        byte[] bytes(int n) {
            byte[] out = new byte[Math.max(0, Math.min(n, available()))];
            System.arraycopy(data, pos, out, 0, out.length);
            pos += out.length;
            return out;
        }

        String string() {
            int length = 0;
            int shift = 0;
            int b;
            do {
                b = u8();
                length |= (b & 0x7F) << shift;
                shift += 7;
            } while ((b & 0x80) != 0 && shift < 35);
            return new String(bytes(length), StandardCharsets.UTF_8);
        }
    }

    // ---- other uploads

    /** Factory setup data (action uploadFactorySetupData): kept, and the rows counted. */
    private static void deviceRawData(BackendState state, User user, Request rq, Response rs) {
        String data = rq.param("FactorySetupData");
        if (data == null) {
            rs.json(Endpoints.result(false, "FactorySetupData is missing"));
            return;
        }
        int rows;
        try {
            JsonElement parsed = JsonParser.parseString(data);
            rows = parsed.isJsonArray() ? parsed.getAsJsonArray().size() : 1;
        } catch (RuntimeException e) {
            rs.json(Endpoints.result(false, "FactorySetupData is not JSON"));
            return;
        }
        state.addUpload("DeviceRawData.ashx", user, rq);
        JsonObject json = Endpoints.result(true, rows + " factory setup record(s) saved");
        json.addProperty("recordCount", rows);
        json.addProperty("uploadCount", state.uploadCount("DeviceRawData.ashx"));
        rs.json(json);
    }

    /** Wellington cooler data: a multipart post whose "Data" part is the JSON file. */
    private static void wellington(BackendState state, User user, Request rq, Response rs) {
        byte[] file = rq.files().get("Data");
        if (file == null || file.length == 0) {
            rs.json(Endpoints.result(false, "Data file is missing"));
            return;
        }
        state.addUpload("DataUploadWellington.ashx", user, rq);
        JsonObject json = Endpoints.result(true, "Wellington data saved");
        json.addProperty("bytes", file.length);
        json.addProperty("uploadCount", state.uploadCount("DataUploadWellington.ashx"));
        rs.json(json);
    }

    // ---- smart-device types and firmware

    private static void smartDeviceTypes(BackendState state, User user, Request rq, Response rs) {
        int start = rq.intParam("start", 0);
        int limit = rq.intParam("limit", 0);
        JsonArray records = new JsonArray();
        for (int i = start; i < state.deviceTypes.size() && (limit <= 0 || i < start + limit); i++) {
            records.add(state.deviceTypes.get(i));
        }
        JsonObject json = Endpoints.result(true, "");
        json.addProperty("recordCount", state.deviceTypes.size());
        json.add("records", records);
        rs.json(json);
    }

    private static void firmware(BackendState state, Request rq, Response rs) {
        String name = rq.path.substring(rq.path.lastIndexOf('/') + 1);
        try {
            name = java.net.URLDecoder.decode(name, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        byte[] content = state.firmware.get(name);
        if (content == null) {
            rs.status(404).text("No firmware file " + name);
        } else {
            rs.binary(content);
        }
    }

    // ---- factory serials (SetupDevice.ashx)

    private static void setupDevice(BackendState state, User user, Request rq, Response rs) {
        String action = rq.param("action", "");
        if ("getSmartDeviceSerial".equalsIgnoreCase(action)) {
            String deviceType = rq.param("deviceType", "");
            for (JsonObject serial : state.factorySerials) {
                if (!serial.has("assignedTo") && deviceType.toUpperCase(Locale.ROOT).contains(serial.get("deviceType").getAsString())) {
                    JsonObject json = Endpoints.result(true, "");
                    json.add("DeviceType", serial.get("deviceType"));
                    json.add("Major", serial.get("major"));
                    json.add("Minor", serial.get("minor"));
                    json.add("LabelSerialNumber", serial.get("serial"));
                    json.add("MacAddress", serial.get("mac"));
                    rs.json(json);
                    return;
                }
            }
            rs.json(Endpoints.result(false, "No free serial number for " + deviceType));
        } else if ("updateSmartDeviceSerial".equalsIgnoreCase(action)) {
            String mac = BackendState.normMac(rq.param("macAddress", ""));
            for (JsonObject serial : state.factorySerials) {
                if (BackendState.normMac(serial.get("mac").getAsString()).equals(mac)) {
                    serial.addProperty("assignedTo", user.userName);
                    JsonObject json = Endpoints.result(true, "Serial " + serial.get("serial").getAsString() + " assigned");
                    json.add("LabelSerialNumber", serial.get("serial"));
                    rs.json(json);
                    return;
                }
            }
            rs.json(Endpoints.result(false, "Unknown MAC address " + rq.param("macAddress", "")));
        } else {
            rs.json(Endpoints.result(false, "Unknown action " + action));
        }
    }

    // ---- stores, assets and their records

    private static JsonObject records(List<JsonObject> list, int limit) {
        JsonArray records = new JsonArray();
        for (JsonObject item : list) {
            if (limit > 0 && records.size() >= limit) {
                break;
            }
            records.add(item);
        }
        JsonObject json = Endpoints.result(true, "");
        json.addProperty("recordCount", list.size());
        json.add("records", records);
        return json;
    }

    private static void locations(BackendState state, User user, Request rq, Response rs) {
        rs.json(records(state.locations, rq.intParam("limit", 0)));
    }

    /** An asset without its record lists (those have their own endpoints). */
    private static JsonObject assetSummary(BackendState state, JsonObject asset) {
        JsonObject copy = asset.deepCopy();
        for (String key : new String[]{"health", "movement", "door", "coolerInfo", "stock", "images"}) {
            copy.remove(key);
        }
        BackendState.Association association = state.associationOfCooler(asset.get("SerialNumber").getAsString());
        copy.addProperty("Device", association == null ? "" : association.device);
        copy.add("Details", shelfDetails(asset));
        return copy;
    }

    /**
     * The shelf grid of the latest processed image (Details): Shelves x Columns positions filled
     * row by row with the StockDetails products, each repeated Qty times; positions left over are
     * empty (no name, white).
     */
    private static JsonArray shelfDetails(JsonObject asset) {
        JsonArray details = new JsonArray();
        int positions = (asset.has("Shelves") ? asset.get("Shelves").getAsInt() : 0)
                * (asset.has("Columns") ? asset.get("Columns").getAsInt() : 0);
        if (asset.has("StockDetails")) {
            for (JsonElement product : asset.getAsJsonArray("StockDetails")) {
                for (int q = 0; q < product.getAsJsonObject().get("Qty").getAsInt() && details.size() < positions; q++) {
                    details.add(product.deepCopy());
                }
            }
        }
        while (details.size() < positions) {
            JsonObject empty = new JsonObject();
            empty.addProperty("Name", "");
            empty.addProperty("ProductName", "");
            empty.addProperty("Qty", 0);
            empty.addProperty("GraphColor", "#FFFFFF");
            empty.addProperty("IsForeignProduct", false);
            details.add(empty);
        }
        return details;
    }

    private static void assetInfo(BackendState state, User user, Request rq, Response rs) {
        String action = rq.param("action", "");
        if ("load".equalsIgnoreCase(action)) {
            JsonObject asset = state.asset(rq.intParam("id", -1));
            if (asset == null) {
                rs.json(Endpoints.result(false, "No such asset"));
                return;
            }
            JsonObject json = Endpoints.result(true, "");
            json.add("data", assetSummary(state, asset));
            rs.json(json);
            return;
        }
        int locationId = rq.intParam("locationId", 0);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject asset : state.assets) {
            if (locationId == 0 || asset.get("LocationId").getAsInt() == locationId) {
                list.add(assetSummary(state, asset));
            }
        }
        rs.json(records(list, rq.intParam("limit", 0)));
    }

    /** Asset.ashx list: every asset with its location and its associated smart device. */
    private static void assetDevices(BackendState state, User user, Request rq, Response rs) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject asset : state.assets) {
            JsonObject item = new JsonObject();
            item.add("AssetId", asset.get("AssetId"));
            item.addProperty("AssetType", asset.get("AssetTypeId").getAsInt() == 2 ? "Vending" : "Cooler");
            item.add("SerialNumber", asset.get("SerialNumber"));
            item.add("TagNumber", asset.get("SerialNumber"));
            for (JsonObject location : state.locations) {
                if (location.get("LocationId").getAsInt() == asset.get("LocationId").getAsInt()) {
                    item.add("Location", location.get("Name"));
                    for (String key : new String[]{"Street", "Street2", "Street3", "State", "City", "Country"}) {
                        item.add(key, location.get(key));
                    }
                }
            }
            item.addProperty("Latitude", 0.0);
            item.addProperty("Longitude", 0.0);
            BackendState.Association association = state.associationOfCooler(asset.get("SerialNumber").getAsString());
            Device device = association == null ? null : state.deviceBySerial(association.device);
            JsonObject type = device == null ? null : state.deviceType(device.typeId);
            item.addProperty("SmartDeviceType", type == null ? "" : type.get("Name").getAsString());
            item.addProperty("SmartDeviceSerialNumber", device == null ? "" : device.serial);
            item.addProperty("GatewayType", "");
            item.addProperty("GatewaySerialNumber", "");
            list.add(item);
        }
        rs.json(records(list, rq.intParam("limit", 0)));
    }

    private static List<JsonObject> assetList(JsonObject asset, String key) {
        List<JsonObject> list = new ArrayList<>();
        if (asset != null && asset.has(key)) {
            for (JsonElement e : asset.getAsJsonArray(key)) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    private static void assetRecords(BackendState state, Request rq, Response rs, String key) {
        JsonObject asset = state.asset(rq.intParam("assetId", -1));
        if (asset == null) {
            rs.json(Endpoints.result(false, "No such asset"));
            return;
        }
        rs.json(records(assetList(asset, key), rq.intParam("limit", 0)));
    }

    /** list: the asset's stock grid; save: the refill counts posted as "data". */
    private static void assetStock(BackendState state, User user, Request rq, Response rs) {
        if ("save".equalsIgnoreCase(rq.param("action", ""))) {
            JsonArray rows;
            try {
                rows = JsonParser.parseString(rq.param("data", "")).getAsJsonArray();
            } catch (RuntimeException e) {
                rs.json(Endpoints.result(false, "data must be a JSON array"));
                return;
            }
            int saved = 0;
            for (JsonObject asset : state.assets) {
                for (JsonObject slot : assetList(asset, "stock")) {
                    for (JsonElement row : rows) {
                        JsonObject r = row.getAsJsonObject();
                        if (r.has("Id") && r.get("Id").getAsInt() == slot.get("Id").getAsInt() && r.has("Refill")) {
                            slot.add("Refill", r.get("Refill"));
                            saved++;
                        }
                    }
                }
            }
            rs.json(Endpoints.result(saved > 0, saved + " stock position(s) saved"));
            return;
        }
        JsonObject asset = state.asset(rq.intParam("AssetId", -1));
        rs.json(records(assetList(asset, "stock"), 0));
    }

    /** list / load image records, other+Download the picture, other+Upload a new one. */
    private static void assetPurity(BackendState state, User user, Request rq, Response rs) throws IOException {
        String action = rq.param("action", "");
        String other = rq.paramIgnoreCase("otherAction");
        if ("other".equalsIgnoreCase(action) && "Upload".equalsIgnoreCase(other)) {
            JsonObject asset = state.asset(rq.intParam("AssetId", -1));
            byte[] file = rq.files().isEmpty() ? null : rq.files().values().iterator().next();
            if (asset == null || file == null) {
                rs.json(Endpoints.result(false, asset == null ? "No such asset" : "No image file"));
                return;
            }
            state.addUpload("AssetPurity.ashx", user, rq);
            JsonObject image = new JsonObject();
            int id = 7000 + state.uploadCount("AssetPurity.ashx") * 10 + asset.get("AssetId").getAsInt() % 10;
            image.addProperty("AssetPurityId", id);
            image.add("AssetId", asset.get("AssetId"));
            image.addProperty("PurityDateTime", BackendState.format("yyyy-MM-dd'T'HH:mm:ss", System.currentTimeMillis()));
            image.addProperty("Processed", false);
            if (!asset.has("images")) {
                asset.add("images", new JsonArray());
            }
            asset.getAsJsonArray("images").add(image);
            asset.addProperty("LatestImageId", id);
            state.images.put(id, file);
            JsonObject json = Endpoints.result(true, "Image saved");
            json.addProperty("AssetPurityId", id);
            rs.json(json);
            return;
        }
        int id = rq.intParam("id", -1);
        JsonObject image = null;
        for (JsonObject asset : state.assets) {
            for (JsonObject item : assetList(asset, "images")) {
                if (item.get("AssetPurityId").getAsInt() == id) {
                    image = item;
                }
            }
        }
        if ("other".equalsIgnoreCase(action)) {
            byte[] stored = state.images.get(id);
            if (image == null) {
                rs.status(404).text("No image " + id);
            } else if (stored != null) {
                rs.bytes(stored, "image/jpeg");
            } else {
                rs.bytes(picture(id, rq.intParam("width", 320), rq.intParam("height", 240)), "image/png");
            }
        } else if ("load".equalsIgnoreCase(action)) {
            if (image == null) {
                rs.json(Endpoints.result(false, "No image " + id));
                return;
            }
            JsonObject data = image.deepCopy();
            JsonObject asset = state.asset(image.get("AssetId").getAsInt());
            data.add("Columns", asset.get("Columns"));
            data.add("Shelves", asset.get("Shelves"));
            data.add("Details", shelfDetails(asset));
            data.add("Summary", asset.has("StockDetails") ? asset.get("StockDetails") : new JsonArray());
            JsonObject json = Endpoints.result(true, "");
            json.add("data", data);
            rs.json(json);
        } else {
            rs.json(records(assetList(state.asset(rq.intParam("assetId", -1)), "images"), rq.intParam("limit", 0)));
        }
    }

    /** A plain picture for an image record that has no uploaded file: a solid colour per id. */
    private static byte[] picture(int id, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new Color(Color.HSBtoRGB((id % 12) / 12f, 0.5f, 0.9f)));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Raw logs of one gateway; period=Today keeps those since midnight (UTC). */
    private static void rawLogs(BackendState state, User user, Request rq, Response rs) {
        String gateway = rq.paramIgnoreCase("GatewaySerial");
        long midnight = System.currentTimeMillis() / 86400000L * 86400000L;
        boolean today = "Today".equalsIgnoreCase(rq.param("period", ""));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject log : state.rawLogs) {
            if (log.get("GatewaySerial").getAsString().equalsIgnoreCase(gateway == null ? "" : gateway.trim())
                    && (!today || log.get("at").getAsLong() >= midnight)) {
                JsonObject record = log.deepCopy();
                record.remove("at");
                list.add(record);
            }
        }
        rs.json(records(list, rq.intParam("limit", 0)));
    }
}
