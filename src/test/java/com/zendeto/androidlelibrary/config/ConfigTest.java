/*
 * Checks how Config picks the base URL for web calls and how UrlPrefixUtils maps a user-name
 * prefix to a server. It also checks where ServerConfig's server list comes from: the copy built
 * into the app, or a list fetched from a local BackendServer. Values written through SPreferences
 * or as a system property carry into later calls, so tearDown removes the property after each
 * test.
 */
package com.zendeto.androidlelibrary.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.zendeto.androidlelibrary.model.ServerInfoModel;

import server.BackendServer;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Which server URL the web calls use, and the server a user-name prefix picks.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class ConfigTest {

    /**
     * The Robolectric application context; SPreferences values written in a test are stored
     * against it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        System.clearProperty(UrlPrefixUtils.BASE_URL_PROPERTY);
    }

    @Test
    public void baseUrlIsTheSettingThenThePickedServerThenTheCodesServer() {
        SPreferences.setPrefix_Index(context, UrlPrefixUtils.PrefixIndex.QA);
        SPreferences.setServerURL(context, "https://picked.qa.test");
        assertEquals("https://picked.qa.test/", Config.getBaseURL(context, UrlPrefixUtils.PrefixIndex.QA));
        // STAGING is not the stored prefix, so the stored URL is skipped and the server URL the
        // code holds for STAGING is returned.
        assertEquals(UrlPrefixUtils.getServerURL(UrlPrefixUtils.PrefixIndex.STAGING), Config.getBaseURL(context, UrlPrefixUtils.PrefixIndex.STAGING));
        // The overload without a context reads no preferences, so QA gives the code's QA URL even
        // though a QA URL is stored.
        assertEquals(UrlPrefixUtils.getServerURL(UrlPrefixUtils.PrefixIndex.QA), Config.getBaseURL(UrlPrefixUtils.PrefixIndex.QA));

        // The system property wins over both overloads and every prefix, PRODUCTION included, and
        // gets a trailing slash too.
        System.setProperty(UrlPrefixUtils.BASE_URL_PROPERTY, "http://127.0.0.1:8123");
        assertEquals("http://127.0.0.1:8123/", Config.getBaseURL(context, UrlPrefixUtils.PrefixIndex.QA));
        assertEquals("http://127.0.0.1:8123/", Config.getBaseURL(UrlPrefixUtils.PrefixIndex.PRODUCTION));
    }

    @Test
    public void userNamePrefixPicksTheServer() {
        assertEquals(UrlPrefixUtils.PrefixIndex.QA, UrlPrefixUtils.getValidPrefixIndex("QA:john"));
        // getUserNameWithoutPrefix removes the "QA:" that picked the server.
        assertEquals("john", UrlPrefixUtils.getUserNameWithoutPrefix("QA:john"));
        // "swqa:" is not read as "sw:".
        assertEquals(UrlPrefixUtils.PrefixIndex.QASWIRE, UrlPrefixUtils.getValidPrefixIndex("swqa:ann"));
        // A name with no known prefix, such as an e-mail address, falls back to PRODUCTION.
        assertEquals(UrlPrefixUtils.PrefixIndex.PRODUCTION, UrlPrefixUtils.getValidPrefixIndex("mail@x.test"));
        // Surrounding spaces are trimmed even when there is no prefix to remove.
        assertEquals("mail@x.test", UrlPrefixUtils.getUserNameWithoutPrefix(" mail@x.test "));
    }

    @Test
    public void serverListShipsWithTheAppAndComesFromTheServer() throws Exception {
        List<ServerInfoModel> offline = ServerConfig.getOfflineList(context);
        // getServerNameList keeps the list's order, so the name at index 1 matches the entry at
        // offline.get(1).
        assertEquals("QA", ServerConfig.getServerNameList(offline)[1]);
        assertEquals(UrlPrefixUtils.PrefixIndex.QA, offline.get(1).getId());

        BackendServer server = BackendServer.startForApp();
        try {
            AtomicReference<List<ServerInfoModel>> fetched = new AtomicReference<>();
            ServerConfig.fetchServerList(context, fetched::set);
            // The callback may be posted to the main looper, so the loop idles it for at most 100
            // rounds of 50 ms, about five seconds.
            for (int i = 0; i < 100 && fetched.get() == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNotNull(fetched.get());
            // The fetched list's first URL is the local server's own base URL.
            assertEquals(server.getBaseUrl(), fetched.get().get(0).getUrl());
        } finally {
            // The server is stopped even when an assertion above fails.
            server.stop();
        }
    }
}
