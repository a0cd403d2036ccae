/*
 * Drives the engine's cloud layer against a local BackendServer whose answers NexoCloudEndpoints
 * controls. Each test injects failures, expires tokens or registers its own handler. It then
 * checks what the server received, how many token refreshes happened and how many calls the
 * CloudCallCache kept. setUp signs in and empties the per-user cache, and tearDown signs out and
 * stops the server, so counts such as cachedCalls start from zero in every test. The await helper
 * polls for work the engine finishes on its own threads.
 */
package com.brivibex.dordelix.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.provider.Settings;

import com.brivibex.dordelix.model.cloud.CloudCallList;
import com.brivibex.dordelix.model.cloud.NexoController;
import com.brivibex.dordelix.model.cloud.PayLoad;
import com.brivibex.dordelix.model.cloud.SyncStats;
import com.brivibex.dordelix.model.commissioning.CommissioningConfig;
import com.brivibex.dordelix.model.device.NexoIdentifier;
import com.brivibex.dordelix.nexo.device.DeviceInfoController;
import com.brivibex.dordelix.request.RequestError;
import com.brivibex.dordelix.response.UserConfigResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import server.BackendServer;
import server.NexoCloudEndpoints;

/**
 * The engine's cloud calls against the Nexo cloud stand-in: the retry cache and the token refresh.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NexoCloudCallsTest {
    private BackendServer server;
    private NexoCloudEndpoints cloud;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // A fixed ANDROID_ID is set before any credentials work; the first test clears it again to
        // make a credentials write fail.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0e1d2b4a68");
        server = BackendServer.start();
        cloud = NexoCloudEndpoints.of(server);
        // Runs before authenticate, so the sign-in is sent to this test's server.
        NexoCloudEndpoints.pointAppAt(server);
        CredentialsController.getInstance(context).getSync().authenticate("tech@nexo.test", "nexo123");
        // The cache instance is shared with earlier test classes of the same user: start it empty.
        CloudCallCache.getInstance(context, "tech@nexo.test").getAndLock();
        // setAndUnlock swaps in an empty CloudCallList and releases the lock taken on the line
        // before, leaving cachedCalls at 0 for each test.
        CloudCallCache.getInstance(context, "tech@nexo.test").setAndUnlock(new CloudCallList());
    }

    @After
    public void tearDown() {
        CredentialsController.getInstance(context).getSync().logout();
        // Clears the cloud URL system property so no later test class inherits this server's
        // address.
        System.clearProperty(NexoCloudEndpoints.CLOUD_URL_PROPERTY);
        server.stop();
    }

    /** A credentials write that fails (here no ANDROID_ID to key it) still returns the cache's lock. */
    @Test
    public void aFailedCredentialsWriteLeavesTheCacheUsable() throws Exception {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        CredentialsCache cache = CredentialsCache.getInstance(context);
        // With ANDROID_ID null the save cannot complete; the test only needs it to return.
        cache.save();
        // If save had kept the lock, getAndLock here would block for good: join gives up after 5
        // seconds, isAlive stays true and the assertion fails.
        Thread reader = new Thread(() -> {
            cache.getAndLock();
            cache.unlock();
        });
        reader.start();
        reader.join(5000);
        assertFalse(reader.isAlive());
    }

    /**
     * Polls every 50 ms for up to 15 seconds, then checks once more, so a timeout fails the test
     * with the condition still false instead of returning quietly.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private int cachedCalls() {
        // Reads through getUnlocked rather than getAndLock, so no unlock is needed after counting.
        return CloudCallCache.getInstance(context, "tech@nexo.test").getUnlocked().getCalls().size();
    }

    @Test
    public void failedUploadIsCachedAndSentOnRetry() throws Exception {
        NexoIdentifier controller = new NexoIdentifier("NEXO042BA00000001", "BA00000001");
        // The next single cloud call is rejected, so the postponed upload's first attempt fails.
        cloud.failNextCalls(1);
        CloudController.getInstance(context).postponeCloudCall(CloudApiManager.getInstance(context).generateDataUploadCloudCall(
                CloudController.getInstance(context).getUUID(),
                DeviceInfoController.getInstance(context).getSync().generateNexoControllerData(controller),
                new PayLoad(), new SyncStats(SyncStats.SyncType.FOREGROUND)));
        // pendingFailures reaching 0 shows this attempt used the injected failure; the 300 ms
        // pause gives the engine time to put the call back before the counts are read.
        CloudController.getInstance(context).executeCachedCalls(false);
        await(() -> cloud.pendingFailures() == 0);
        Thread.sleep(300);
        assertEquals(0, cloud.getUploads().size());
        assertEquals(1, cachedCalls());

        // The forced upload retries the cached call, which the server now accepts, so the cache
        // drains and exactly one dataupload arrives carrying the controller's serial.
        CloudController.getInstance(context).requestForceCloudUpload();
        await(() -> cachedCalls() == 0);
        assertEquals(1, cloud.getUploads().size());
        assertEquals("dataupload", cloud.getUploads().get(0).call);
        assertTrue(cloud.getUploads().get(0).body.contains("BA00000001"));
    }

    @Test
    public void rejectedTokenIsRefreshedOnce() throws Exception {
        // Every access token issued so far is rejected, so getFilesForCustomer must refresh once
        // and retry; success shows as one configuration file and a refresh count of 1.
        cloud.expireAccessTokens();
        UserConfigResponse files = CloudApiManager.getInstance(context).getFilesForCustomer();
        assertEquals(1, files.getDeviceConfigurationFileModels().size());
        assertEquals(1, cloud.countRefreshes());
    }

    @Test
    public void serverErrorWithoutBodyIsAServerError() throws Exception {
        // The handler answers 500 with no body; the call must throw a RequestError of type SERVER,
        // and fail() catches the case where it returns normally.
        server.register("api/deviceconfigfiles/filesforcustomer", (rq, rs) -> rs.status(500));
        try {
            CloudApiManager.getInstance(context).getFilesForCustomer();
            fail();
        } catch (RequestError e) {
            assertEquals(RequestError.RequestErrorType.SERVER, e.getErrorType());
        }
    }

    @Test
    public void callFailingAfterTokenRefreshIsCachedOnce() throws Exception {
        // Counts hits on the handler; atomic because the server's thread increments it while the
        // test thread reads it.
        AtomicInteger calls = new AtomicInteger();
        // The first hit gets 401, which leads to a token refresh, and the retry gets 503 with a
        // JSON error body.
        server.register("api/mobile/commission2", (rq, rs) ->
                rs.status(calls.getAndIncrement() == 0 ? 401 : 503).text("{\"error\":\"unavailable\"}"));
        CommissioningConfig config = new CommissioningConfig();
        config.setNexoController(new NexoController());
        config.getNexoController().setNexoIdentifier(new NexoIdentifier("NEXO042BA00000001", "BA00000001"));
        try {
            CloudApiManager.getInstance(context).commissionCooler(
                    CredentialsController.getInstance(context).getSync().getBearerToken(), config);
            fail();
        } catch (RequestError e) {
            assertEquals(RequestError.RequestErrorType.SERVER, e.getErrorType());
        }
        // Two hits and one refresh show that only the 401 was retried; the 503 then leaves exactly
        // one entry in the retry cache.
        assertEquals(2, calls.get());
        assertEquals(1, cloud.countRefreshes());
        assertEquals(1, cachedCalls());
    }
}
