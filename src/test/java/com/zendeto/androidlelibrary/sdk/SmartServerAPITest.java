/*
 * Checks SmartServerAPI the way an SDK user calls it, against a local BackendServer started fresh
 * for each test. setUp initialises the SDK and gives the API a token that the server issued for
 * USER. Each call starts through call(), which requires the request to be accepted, and await()
 * then idles the main looper until the Outcome records that a callback has finished. Tests check
 * local SQLite tables and the server's recorded state, then switch to "expired-token" to get a 401
 * failure.
 */
package com.zendeto.androidlelibrary.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.zendeto.androidlelibrary.connectivity.HttpHelperSynchronized;
import com.zendeto.androidlelibrary.init.SDKInsigma;
import com.zendeto.androidlelibrary.model.HttpModel;
import com.zendeto.androidlelibrary.sdk.callback.WSAssociationCallback;
import com.zendeto.androidlelibrary.sdk.callback.WSBinaryCallback;
import com.zendeto.androidlelibrary.sdk.callback.WSCoolerCallback;
import com.zendeto.androidlelibrary.sdk.callback.WSDeviceCallback;
import com.zendeto.androidlelibrary.sdk.callback.WSRemoveAssociationCallback;
import com.zendeto.androidlelibrary.sdk.callback.WSStringCallback;
import com.zendeto.androidlelibrary.sdk.callback.WSUploadCallback;
import com.zendeto.androidlelibrary.sdk.model.AssociationModel;
import com.zendeto.androidlelibrary.sdk.model.CoolerModel;
import com.zendeto.androidlelibrary.sdk.model.DeviceModel;
import com.zendeto.androidlelibrary.sdk.model.RemoveAssociationModel;
import com.zendeto.androidlelibrary.sdk.model.UploadStatusModel;
import com.zendeto.androidlelibrary.sqlite.SqLiteDataUploadDownloadLog;
import com.zendeto.androidlelibrary.sqlite.SqLiteDeviceCommand;
import com.zendeto.androidlelibrary.sqlite.SqLiteDeviceData;
import com.zendeto.androidlelibrary.sqlite.SqLiteSmartDeviceTypeModel;
import com.zendeto.androidlelibrary.sqlite.SqLiteWhiteListDeviceModel;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;

import server.BackendServer;

/**
 * SmartServerAPI's calls as an SDK user makes them (token set with setAPIKey, then the call and
 * its callback), against the backend stand-in; each with a failure the code handles.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SmartServerAPITest {

    /**
     * The user the token is issued for; every API call passes it too.
     */
    private static final String USER = "qc.user";

    private BackendServer server;
    private Context context;
    private SmartServerAPI api;

    /** What a callback received: success value, or failure message and status. */
    private static final class Outcome implements WSStringCallback, WSBinaryCallback, WSCoolerCallback,
            WSDeviceCallback, WSAssociationCallback, WSRemoveAssociationCallback, WSUploadCallback {
        Object success;
        String failure;
        /**
         * Stays -1 unless a failure callback sets the status.
         */
        int status = -1;
        /**
         * Read by await as the signal that the call has finished.
         */
        boolean done;

        public void onSuccess(HttpModel result) { success = result; done = true; }
        public void onSuccess(CoolerModel result) { success = result; done = true; }
        public void onSuccess(DeviceModel result) { success = result; done = true; }
        public void onSuccess(AssociationModel result) { success = result; done = true; }
        public void onSuccess(RemoveAssociationModel result) { success = result; done = true; }
        public void onFailure(String message, int statusCode, Exception e) { failure = message; status = statusCode; done = true; }
        public void onProgress(long remaining, String mac, String message) { }
        /**
         * A per-item upload success does not set done; only onAllDataUploaded or a failure ends
         * the wait.
         */
        public void onSuccess(UploadStatusModel model, HttpModel result) { success = result; }
        /**
         * An item failure goes through the plain onFailure, so the wait ends at the first failing
         * item.
         */
        public void onFailure(UploadStatusModel model, String message, int statusCode, Exception e) { onFailure(message, statusCode, e); }
        public void onAllDataUploaded() { done = true; }
    }

    @Before
    public void setUp() {
        server = BackendServer.startForApp();
        context = RuntimeEnvironment.getApplication();
        SDKInsigma.init(context, false);
        api = new SmartServerAPI(context);
        // The token is issued by the running server, so calls made with it pass the server's check
        // until a test replaces it.
        api.setAPIKey(server.getState().issueToken(server.getState().user(USER)));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Outcome await(Outcome outcome) throws InterruptedException {
        // A 20-second limit; the main looper is idled each round because callbacks can be posted
        // to it.
        long end = System.currentTimeMillis() + 20000;
        while (!outcome.done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A call whose callback never runs fails here with a message instead of hanging.
        assertTrue("callback not called", outcome.done);
        return outcome;
    }

    @Test
    public void whiteListIsStoredAndNeedsNetwork() throws Exception {
        Outcome ok = await(call(o -> api.getWhiteListDevices(USER, new String[]{"OUT-031"}, o)));
        JSONObject json = new JSONObject(((HttpModel) ok.success).getResponse());
        // The response has "1138577" at whitelist[1][2], and only one row is then stored locally,
        // with the MAC asserted below.
        assertEquals("1138577", json.getJSONArray("whitelist").getJSONArray(1).getString(2));
        List<SqLiteWhiteListDeviceModel> rows = new SqLiteWhiteListDeviceModel().list(context);
        assertEquals(1, rows.size());
        assertEquals("48:E6:95:00:00:02", rows.get(0).getMacAddress());

        // With no active network the call fails with status 0 and the message "Internet not
        // available.".
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Outcome offline = await(call(o -> api.getWhiteListDevices(USER, new String[]{"OUT-031"}, o)));
        assertEquals("Internet not available.", offline.failure);
        assertEquals(0, offline.status);
    }

    @Test
    public void associationIsCheckedAddedAndRemoved() throws Exception {
        Outcome cooler = await(call(o -> api.checkCoolerAssociation(USER, "INIOT10000001", o)));
        // An unassociated cooler is reported through onSuccess with a message, not as a failure.
        assertEquals("Cooler is not associated", ((CoolerModel) cooler.success).getMessage());

        await(call(o -> api.doAssociation(USER, "INIOT10000001", "48:E6:95:00:00:01", o)));
        // The server records the device by serial: 48:E6:95:00:00:01 is serial 1138576.
        assertEquals("1138576", server.getState().associationOfCooler("INIOT10000001").device);
        // Associating a MAC that is already in use with another cooler ends in onFailure, and
        // success stays null.
        Outcome again = await(call(o -> api.doAssociation(USER, "INIOT10000003", "48:E6:95:00:00:01", o)));
        assertNull(again.success);
        assertNotNull(again.failure);

        Outcome device = await(call(o -> api.checkDeviceAssociation(USER, "1138576", o)));
        assertTrue(((DeviceModel) device.success).isSuccess());

        await(call(o -> api.removeAssociation(USER, "INIOT10000001", "48:E6:95:00:00:01", o)));
        // After removal the server holds no association for the cooler.
        assertNull(server.getState().associationOfCooler("INIOT10000001"));

        api.setAPIKey("expired-token");
        // An unknown token gets status 401 and the message the assertion shows.
        Outcome refused = await(call(o -> api.checkCoolerAssociation(USER, "INIOT10000001", o)));
        assertEquals(401, refused.status);
        assertEquals("Unauthorized: sign in again", refused.failure);
    }

    @Test
    public void storedEventDataIsUploadedAndKeptOn401() throws Exception {
        SqLiteDeviceData data = new SqLiteDeviceData();
        data.setMacAddress("48E695000001");
        data.setData(new byte[]{1, 2, 3});
        // One stored event row with data 1, 2, 3 is waiting to be uploaded.
        data.save(context);

        api.setAPIKey("expired-token");
        // The cast sets which callback type the call is given, since Outcome implements several.
        Outcome refused = await(call(o -> api.uploadData(USER, (WSUploadCallback) o)));
        assertEquals(401, refused.status);
        // After the 401 the row is still stored.
        assertEquals(1, new SqLiteDeviceData().count(context));

        api.setAPIKey(server.getState().issueToken(server.getState().user(USER)));
        Outcome ok = await(call(o -> api.uploadData(USER, (WSUploadCallback) o)));
        assertNull(ok.failure);
        assertEquals(0, new SqLiteDeviceData().count(context));
        // A successful upload deletes the row and leaves two log rows.
        assertEquals(2, new SqLiteDataUploadDownloadLog().count(context));
        byte[] body = server.getState().getUploads("DataUploader.ashx").get(0).body;
        // The uploaded body ends with a 1 followed by the stored bytes 1, 2, 3.
        assertArrayEquals(new byte[]{1, 1, 2, 3}, java.util.Arrays.copyOfRange(body, body.length - 4, body.length));
    }

    @Test
    public void remoteCommandsAreDownloadedIntoTheCommandTable() throws Exception {
        await(call(o -> api.downloadRemoteCommands(USER, false, null, (WSBinaryCallback) o)));
        List<SqLiteDeviceCommand> commands = new SqLiteDeviceCommand().list(context);
        assertEquals(1, commands.size());
        assertEquals("48E695400006", commands.get(0).getMacAddress().toUpperCase());
        // One command is stored for MAC 48E695400006, with the bytes 2A 01 01.
        assertArrayEquals(new byte[]{0x2A, 0x01, 0x01}, commands.get(0).getCommandBytes());

        api.setAPIKey("expired-token");
        Outcome refused = await(call(o -> api.downloadRemoteCommands(USER, false, null, (WSBinaryCallback) o)));
        assertEquals(401, refused.status);
    }

    @Test
    public void smartDeviceTypesAndFirmwareAreStored() throws Exception {
        await(call(o -> api.getSmartDeviceTypeDFU(USER, (WSStringCallback) o)));
        List<SqLiteSmartDeviceTypeModel> types = new SqLiteSmartDeviceTypeModel().list(context);
        assertEquals(10, types.size());
        // The firmware file is saved in the base folder under the name GetModifiedHexFileName
        // gives "smarttag_v2_10.zip".
        assertTrue(new java.io.File(com.zendeto.androidlelibrary.config.Constants.getBaseFolder(context),
                com.zendeto.androidlelibrary.config.Utils.GetModifiedHexFileName("smarttag_v2_10.zip", true)).exists());

        api.setAPIKey("expired-token");
        Outcome refused = await(call(o -> api.getSmartDeviceTypeDFU(USER, (WSStringCallback) o)));
        assertEquals(401, refused.status);
    }

    @Test
    public void multipartTextFieldsArriveAsUtf8() throws Exception {
        java.io.File data = java.io.File.createTempFile("wellington", ".json");
        java.nio.file.Files.write(data.toPath(), "{}".getBytes("UTF-8"));
        // Posts a file directly with the token as bdToken; the text field holds Cyrillic and Greek
        // letters, so it arrives unchanged only if it is sent as UTF-8.
        HttpModel model = HttpHelperSynchronized.postFile(server.getBaseUrl() + "Controllers/DataUploadWellington.ashx?bdToken=" + api.getAPIKey(),
                Collections.<NameValuePair>singletonList(new BasicNameValuePair("gwMAC", "Хаб-Ω")), "Data", data.getPath());
        assertEquals(200, model.getStatusCode());
        assertEquals("Хаб-Ω", server.getState().getUploads("DataUploadWellington.ashx").get(0).fields.get("gwMAC").get(0));
    }

    private interface Call {
        /**
         * Returns the API's answer on whether the request was accepted.
         */
        boolean start(Outcome outcome);
    }

    private static Outcome call(Call call) {
        Outcome outcome = new Outcome();
        // A refused start fails the test at once instead of waiting in await for a callback that
        // never comes.
        assertTrue("request refused: one of its kind still running", call.start(outcome));
        return outcome;
    }
}
