package com.brivibex.dordelix.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import com.brivibex.dordelix.cloud.CredentialsController;
import com.brivibex.dordelix.model.AuthenticatedUser;
import com.brivibex.dordelix.sdk.api.model.NexoCoolerMetadata;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.BackendServer;
import server.NexoCloudEndpoints;

/**
 * NexoSync as an integrator calls it (README), against the Nexo cloud of the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NexoSyncCloudTest {
    private BackendServer server;
    private Context context;

    @Before
    public void setUp() {
        server = BackendServer.start();
        NexoCloudEndpoints.pointAppAt(server);
        context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0e1d2b4a68");
        System.setProperty("melretia.nexoUser", "tech@nexo.test");
    }

    @After
    public void tearDown() {
        CredentialsController.getInstance(context).getSync().logout();
        System.clearProperty("melretia.nexoUser");
        System.clearProperty("melretia.nexoPassword");
        System.clearProperty(NexoCloudEndpoints.CLOUD_URL_PROPERTY);
        server.stop();
    }

    @Test
    public void authorizeWithGoodAndBadCredentials() {
        System.setProperty("melretia.nexoPassword", "wrong");
        NexoAuthorizationResult refused = NexoSync.getInstance().authorize(context);
        assertFalse(refused.isSuccess());
        assertEquals(NexoError.NexoErrorType.INVALID_CREDENTIALS_ERROR, refused.getNexoError().getErrorType());
        assertFalse(CredentialsController.getInstance(context).getSync().isAuthenticated());

        System.setProperty("melretia.nexoPassword", "nexo123");
        assertTrue(NexoSync.getInstance().authorize(context).isSuccess());
        AuthenticatedUser user = CredentialsController.getInstance(context).getSync().getAuthenticatedUser();
        assertEquals(42, user.getCustomerId());
        assertTrue(user.getUserRoles().contains(AuthenticatedUser.UserRole.COMPANY_SERVICE_ENGINEER));
    }

    @Test
    public void metadataRoundTrip() {
        System.setProperty("melretia.nexoPassword", "nexo123");
        assertTrue(NexoSync.getInstance().authorize(context).isSuccess());

        NexoCoolerMetadata moved = new NexoCoolerMetadata();
        moved.setControllerNexoId("BA00000001");
        moved.setCoolerAssetId("COOLER-001");
        moved.setStoreId("S-300");
        moved.setStoreName("Harbour Store");
        assertTrue(NexoSync.getInstance().updateMetadata(context, moved).isSuccess());

        GetNexoCoolerMetadataResult result = NexoSync.getInstance().getMetadataForStore(context, "S-300");
        assertTrue(result.isSuccess());
        assertEquals("BA00000001", result.getMetadata().getControllerNexoId());
        assertEquals("Harbour Store", result.getMetadata().getStoreName());
        assertEquals(NexoError.NexoErrorType.NOT_FOUND_ERROR,
                NexoSync.getInstance().getMetadataForStore(context, "S-100").getNexoError().getErrorType());
    }
}
