/*
 * Stand-in for the Nexo cloud (the auth, gateway and log-upload hosts that CloudApiManager calls,
 * cloud-*.example in the code), which can't be had. The same in-process BackendServer serves it;
 * the app reaches it through the setting melretia.nexoCloudUrl (CloudCallResolver), so the paths
 * are the engine's own R.string API_PATH_x/API_CALL_y. State lives here in memory, seeded from
 * stubs/server/nexo-cloud-data.json (users, trusted customers, store metadata, commissioning
 * packages, config files, device parameters); tokens, uploads, metadata changes, remote parameter
 * updates and Gen2 events are computed from the requests.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import server.BackendServer.Request;
import server.BackendServer.Response;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves an in-memory cloud whose handlers register under their call paths and share one set of
 * maps (users, tokens, metadata by serial, pending parameter updates, recorded uploads), each
 * guarded by the object's lock. The token call issues an access and refresh pair; a refresh token
 * is removed when used, so each works once and replaces itself. Every gateway handler goes through
 * authorised, which first spends one failNextCalls count to answer 503, then checks the bearer,
 * and refuses tokens of the log-upload client with 401. The log upload takes only tokens of that
 * client, so a test needs a separate password login with client_id nexo-logs for it. Calls that
 * send data are added to the uploads list, which getUploads copies for tests to read.
 */
public final class NexoCloudEndpoints {

    public static final String DATA_FILE = "nexo-cloud-data.json";
    /** The setting that sends the engine's cloud calls here (CloudCallResolver). */
    public static final String CLOUD_URL_PROPERTY = "melretia.nexoCloudUrl";
    /** Client id of the log uploads' token (R.string.CONFIG_DROPBOX_API_CLIENT_ID). */
    static final String LOGS_CLIENT_ID = "nexo-logs";

    /** One received upload: the call, the bearer's user, the body and the Nexo headers. */
    public static final class Upload {
        public final String call;
        public final String email;
        public final String body;
        public final Map<String, String> headers;

        Upload(String call, String email, String body, Map<String, String> headers) {
            this.call = call;
            this.email = email;
            this.body = body;
            this.headers = headers;
        }
    }

    private static final class Token {
        final String email;
        final String clientId;
        final long expiresAt;

        Token(String email, String clientId, long expiresAt) {
            this.email = email;
            this.clientId = clientId;
            this.expiresAt = expiresAt;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String[] GEN2_HEADERS = {"Nexo-Serial", "Nexo-Customer-Asset", "Nexo-Controller-Type",
            "Nexo-Controller-Fw", "Nexo-Device-Type", "Nexo-Device-Version", "Nexo-Data-Type",
            "Nexo-Device-Timestamp", "Nexo-Device-Timestamp-Offset", "Dropbox-API-Arg"};

    private final JsonObject seed;
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, Token> accessTokens = new HashMap<>();
    private final Map<String, Token> refreshTokens = new HashMap<>();
    private final Map<String, JsonObject> metadataBySerial = new LinkedHashMap<>();
    private final Map<String, JsonArray> parameterUpdates = new HashMap<>();
    private final List<Upload> uploads = new ArrayList<>();
    private long tokenLifetimeMillis;
    private int unavailableCalls;

    private NexoCloudEndpoints(JsonObject seed) {
        this.seed = seed;
        tokenLifetimeMillis = seed.get("tokenLifetimeSeconds").getAsLong() * 1000L;
        for (JsonElement user : seed.getAsJsonArray("users")) {
            users.put(user.getAsJsonObject().get("email").getAsString().toLowerCase(), user.getAsJsonObject());
        }
        for (JsonElement metadata : seed.getAsJsonArray("metadata")) {
            metadataBySerial.put(metadata.getAsJsonObject().get("SerialNumber").getAsString(), metadata.getAsJsonObject().deepCopy());
        }
    }

    /** Registers the Nexo cloud calls on the server (BackendServer does this when it starts). */
    public static NexoCloudEndpoints registerAll(BackendServer server) {
        NexoCloudEndpoints cloud;
        try {
            File file = new File(BackendServer.findDataFile().getParentFile(), DATA_FILE);
            cloud = new NexoCloudEndpoints(JsonParser.parseString(
                    new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject());
        } catch (IOException e) {
            throw new IllegalStateException("nexo cloud data not readable", e);
        }
        server.register("token", cloud::token);
        server.register("api/account/logout", cloud.authorised(cloud::logout));
        server.register("api/account/forgottenpassword", cloud::forgottenPassword);
        server.register("api/mobile/userdetails", cloud.authorised(cloud::userDetails));
        server.register("api/mobile/trustedcustomers", cloud.authorised(cloud::trustedCustomers));
        server.register("api/mobile/commissioningpackage", cloud.authorised(cloud::commissioningPackage));
        server.register("api/mobile/commission2", cloud.authorised(cloud::commission));
        server.register("api/mobile/decommission", cloud.authorised(cloud::decommission));
        for (String call : new String[]{"deviceposition", "parameterupload", "eventupload", "dataupload"}) {
            server.register("api/mobile/" + call, cloud.authorised((user, rq, rs) -> cloud.upload(call, user, rq, rs)));
        }
        server.register("api/mobile/deviceparameters", cloud.authorised(cloud::deviceParameters));
        server.register("api/metadata/byserialnumbers", cloud.authorised((user, rq, rs) -> cloud.metadata("SerialNumber", rq, rs)));
        server.register("api/metadata/bystoreids", cloud.authorised((user, rq, rs) -> cloud.metadata("StoreId", rq, rs)));
        server.register("api/metadata/update", cloud.authorised(cloud::updateMetadata));
        server.register("api/deviceconfigfiles/filesforcustomer", cloud.authorised(cloud::filesForCustomer));
        server.register("api/deviceconfigfiles/file", cloud.authorised(cloud::file));
        server.register("api/gateway/mobile/postupdateparameters", cloud.authorised(cloud::postUpdateParameters));
        server.register("api/gateway/mobile/getupdateparameters", cloud.authorised(cloud::getUpdateParameters));
        server.register("api/gen2/events", cloud.authorised((user, rq, rs) -> cloud.upload("gen2events", user, rq, rs)));
        server.register("2/files/upload", cloud::logUpload);
        instances.put(server, cloud);
        return cloud;
    }

    private static final Map<BackendServer, NexoCloudEndpoints> instances = Collections.synchronizedMap(new HashMap<>());

    /** The Nexo cloud of a running server. */
    public static NexoCloudEndpoints of(BackendServer server) {
        return instances.get(server);
    }

    /** Points the engine's cloud calls at this server (the setting melretia.nexoCloudUrl). */
    public static void pointAppAt(BackendServer server) {
        System.setProperty(CLOUD_URL_PROPERTY, server.getBaseUrl());
    }

    // ---- what tests read and steer

    public synchronized List<Upload> getUploads() {
        return new ArrayList<>(uploads);
    }

    /** The next n calls of the gateway answer 503, as an overloaded cloud does. */
    public synchronized void failNextCalls(int n) {
        unavailableCalls = n;
    }

    /** How many of the calls set by failNextCalls are still to fail. */
    public synchronized int pendingFailures() {
        return unavailableCalls;
    }

    /** Ends every access token handed out so far (as if their lifetime had run out). */
    public synchronized void expireAccessTokens() {
        for (Map.Entry<String, Token> entry : new ArrayList<>(accessTokens.entrySet())) {
            Token token = entry.getValue();
            accessTokens.put(entry.getKey(), new Token(token.email, token.clientId, 0));
        }
    }

    public synchronized int countRefreshes() {
        return refreshCount;
    }

    private int refreshCount;

    // ---- auth host

    private synchronized void token(Request rq, Response rs) {
        String grantType = rq.param("grant_type", "");
        String clientId = rq.param("client_id", "");
        if (rq.intParam("app_version", 0) < seed.get("minAppVersion").getAsInt()) {
            rs.status(426).json(error("old_app_version", "Update the app"));
            return;
        }
        String email;
        if ("password".equals(grantType)) {
            JsonObject user = users.get(rq.param("username", "").toLowerCase());
            if (user == null || !user.get("password").getAsString().equals(rq.param("password"))) {
                rs.status(400).json(error("account_unknown", "The user name or password is incorrect."));
                return;
            }
            email = user.get("email").getAsString();
        } else if ("refresh_token".equals(grantType)) {
            Token refresh = refreshTokens.remove(rq.param("refresh_token", ""));
            if (refresh == null) {
                rs.status(400).json(error("account_unknown", "Unknown refresh token."));
                return;
            }
            email = refresh.email;
            clientId = refresh.clientId;
            refreshCount++;
        } else {
            rs.status(400).json(error("unsupported_grant_type", grantType));
            return;
        }
        String access = newToken();
        String refresh = newToken();
        accessTokens.put(access, new Token(email, clientId, System.currentTimeMillis() + tokenLifetimeMillis));
        refreshTokens.put(refresh, new Token(email, clientId, Long.MAX_VALUE));
        JsonObject json = new JsonObject();
        json.addProperty("access_token", access);
        json.addProperty("refresh_token", refresh);
        json.addProperty("token_type", "bearer");
        json.addProperty("expires_in", tokenLifetimeMillis / 1000);
        rs.json(json);
    }

    private void logout(JsonObject user, Request rq, Response rs) {
        accessTokens.remove(bearer(rq));
        refreshTokens.values().removeIf(token -> token.email.equals(user.get("email").getAsString()));
    }

    private synchronized void forgottenPassword(Request rq, Response rs) {
        JsonObject body = bodyJson(rq).getAsJsonObject();
        String email = body.has("Email") ? body.get("Email").getAsString() : "";
        if (!users.containsKey(email.toLowerCase())) {
            rs.status(400).json(error("account_unknown", "No account for " + email));
        }
    }

    // ---- gateway host

    interface UserHandler {
        void handle(JsonObject user, Request rq, Response rs) throws Exception;
    }

    /** A valid, unexpired bearer of the mobile client is needed; otherwise 401. */
    private BackendServer.Handler authorised(UserHandler handler) {
        return (rq, rs) -> {
            JsonObject user;
            synchronized (this) {
                if (unavailableCalls > 0) {
                    unavailableCalls--;
                    rs.status(503).json(error("unavailable", "Try again later"));
                    return;
                }
                Token token = accessTokens.get(bearer(rq));
                if (token == null || token.expiresAt < System.currentTimeMillis() || LOGS_CLIENT_ID.equals(token.clientId)) {
                    rs.status(401).json(error("invalid_token", "The access token is not valid."));
                    return;
                }
                user = users.get(token.email.toLowerCase());
            }
            synchronized (this) {
                handler.handle(user, rq, rs);
            }
        };
    }

    private void userDetails(JsonObject user, Request rq, Response rs) {
        JsonObject json = new JsonObject();
        json.addProperty("Email", user.get("email").getAsString());
        json.addProperty("FullName", user.get("fullName").getAsString());
        json.addProperty("Firstname", user.get("firstname").getAsString());
        json.addProperty("Surname", user.get("surname").getAsString());
        json.addProperty("Company", user.get("company").getAsString());
        json.addProperty("Permissions", user.get("permissions").getAsString());
        json.addProperty("CustomerId", user.get("customerId").getAsInt());
        rs.json(json);
    }

    private void trustedCustomers(JsonObject user, Request rq, Response rs) {
        JsonElement list = seed.getAsJsonObject("trustedCustomers").get(customer(user));
        rs.json(list == null ? new JsonArray() : list);
    }

    private void commissioningPackage(JsonObject user, Request rq, Response rs) {
        JsonElement commissioningPackage = seed.getAsJsonObject("commissioningPackages").get(customer(user));
        if (commissioningPackage == null) {
            rs.status(404).json(error("not_found", "No commissioning package for the customer"));
        } else {
            rs.json(commissioningPackage);
        }
    }

    /** Commissioning puts the controller on the cooler (asset id) in the store metadata. */
    private void commission(JsonObject user, Request rq, Response rs) {
        JsonObject config = bodyJson(rq).getAsJsonObject();
        JsonObject controller = config.getAsJsonObject("NexoController");
        if (controller == null || !controller.has("SerialNumber")) {
            rs.status(400).json(error("invalid_data", "NexoController.SerialNumber is required"));
            return;
        }
        String serial = controller.get("SerialNumber").getAsString();
        JsonObject metadata = metadataBySerial.computeIfAbsent(serial, s -> {
            JsonObject created = new JsonObject();
            created.addProperty("SerialNumber", s);
            return created;
        });
        if (controller.has("CustomerAssetId")) {
            metadata.add("CustomerAssetId", controller.get("CustomerAssetId"));
        }
        record("commission2", user, rq);
    }

    private void decommission(JsonObject user, Request rq, Response rs) {
        JsonObject body = bodyJson(rq).getAsJsonObject();
        JsonObject controller = body.getAsJsonObject("NexoController");
        if (controller != null && controller.has("SerialNumber")) {
            JsonObject metadata = metadataBySerial.get(controller.get("SerialNumber").getAsString());
            if (metadata != null) {
                metadata.remove("CustomerAssetId");
            }
        }
        record("decommission", user, rq);
    }

    /** A repeated data upload (same TransactionId) is a conflict: the cloud has it already. */
    private void upload(String call, JsonObject user, Request rq, Response rs) {
        if ("dataupload".equals(call)) {
            JsonElement transaction = bodyJson(rq).getAsJsonObject().get("TransactionId");
            for (Upload upload : uploads) {
                if (upload.call.equals(call) && transaction != null
                        && transaction.equals(JsonParser.parseString(upload.body).getAsJsonObject().get("TransactionId"))) {
                    rs.status(409).json(error("conflict", "Already received"));
                    return;
                }
            }
        }
        record(call, user, rq);
    }

    private void deviceParameters(JsonObject user, Request rq, Response rs) {
        JsonElement parameters = seed.getAsJsonObject("deviceParameters").get(rq.param("customerAssetId", ""));
        rs.json(parameters == null ? new JsonArray() : parameters);
    }

    /** The body is the list of serial numbers (or store ids); the answer the matching metadata. */
    private void metadata(String key, Request rq, Response rs) {
        JsonArray wanted = bodyJson(rq).getAsJsonArray();
        JsonArray result = new JsonArray();
        for (JsonObject metadata : metadataBySerial.values()) {
            if (metadata.has(key) && wanted.contains(metadata.get(key))) {
                result.add(metadata);
            }
        }
        rs.json(result);
    }

    private void updateMetadata(JsonObject user, Request rq, Response rs) {
        JsonObject update = bodyJson(rq).getAsJsonObject();
        if (!update.has("SerialNumber") || update.get("SerialNumber").isJsonNull()) {
            rs.status(400).json(error("invalid_data", "SerialNumber is required"));
            return;
        }
        JsonObject metadata = metadataBySerial.computeIfAbsent(update.get("SerialNumber").getAsString(), s -> new JsonObject());
        for (Map.Entry<String, JsonElement> field : update.entrySet()) {
            if (!(field.getValue() instanceof JsonNull)) {
                metadata.add(field.getKey(), field.getValue());
            }
        }
    }

    private void filesForCustomer(JsonObject user, Request rq, Response rs) {
        JsonElement models = seed.getAsJsonObject("configFiles").get(customer(user));
        JsonObject json = new JsonObject();
        json.add("DeviceConfigurationFileModels", models == null ? new JsonArray() : models);
        rs.json(json);
    }

    private void file(JsonObject user, Request rq, Response rs) {
        JsonElement details = seed.getAsJsonObject("configFileDetails").get(rq.param("id", ""));
        if (details == null || !customer(user).equals(details.getAsJsonObject().get("Customerid").getAsString())) {
            rs.status(404).json(error("not_found", "No such file"));
        } else {
            rs.json(details);
        }
    }

    private void postUpdateParameters(JsonObject user, Request rq, Response rs) {
        JsonObject request = bodyJson(rq).getAsJsonObject();
        JsonArray pending = parameterUpdates.computeIfAbsent(request.get("DeviceSn").getAsString(), s -> new JsonArray());
        for (JsonElement parameter : request.getAsJsonArray("RemoteParameters")) {
            pending.add(parameter);
        }
    }

    /** Hands out the updates waiting for the device once. */
    private void getUpdateParameters(JsonObject user, Request rq, Response rs) {
        JsonArray pending = parameterUpdates.remove(rq.param("deviceSn", ""));
        rs.json(pending == null ? new JsonArray() : pending);
    }

    // ---- log uploads (the content host)

    private synchronized void logUpload(Request rq, Response rs) {
        Token token = accessTokens.get(bearer(rq));
        if (token == null || !LOGS_CLIENT_ID.equals(token.clientId) || token.expiresAt < System.currentTimeMillis()) {
            rs.status(401).json(error("invalid_token", "Not a log upload token"));
            return;
        }
        JsonObject argument = JsonParser.parseString(rq.header("Dropbox-API-Arg")).getAsJsonObject();
        uploads.add(new Upload("files/upload", token.email, new String(rq.body, StandardCharsets.ISO_8859_1), headers(rq)));
        // The reply carries only path_display, echoed from the Dropbox-API-Arg path, and the body
        // size. The public Dropbox files/upload endpoint returns the full file metadata, including
        // name, id, path_lower and rev.
        JsonObject json = new JsonObject();
        json.add("path_display", argument.get("path"));
        json.addProperty("size", rq.body.length);
        rs.json(json);
    }

    // ---- helpers

    private void record(String call, JsonObject user, Request rq) {
        uploads.add(new Upload(call, user.get("email").getAsString(), new String(rq.body, StandardCharsets.UTF_8), headers(rq)));
    }

    private static Map<String, String> headers(Request rq) {
        Map<String, String> headers = new LinkedHashMap<>();
        for (String name : GEN2_HEADERS) {
            if (rq.header(name) != null) {
                headers.put(name, rq.header(name));
            }
        }
        return headers;
    }

    private static String customer(JsonObject user) {
        return String.valueOf(user.get("customerId").getAsInt());
    }

    private static String bearer(Request rq) {
        String authorization = rq.header("Authorization");
        return authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7).trim() : "";
    }

    private static JsonElement bodyJson(Request rq) {
        return JsonParser.parseString(new String(rq.body, StandardCharsets.UTF_8));
    }

    private static JsonObject error(String code, String description) {
        JsonObject json = new JsonObject();
        json.addProperty("error", code);
        json.addProperty("error_description", description);
        return json;
    }

    private static String newToken() {
        byte[] bytes = new byte[24];
        RANDOM.nextBytes(bytes);
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02x", b));
        }
        return text.toString();
    }
}
