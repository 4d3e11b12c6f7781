/*
 * Checks how SDKConfigurer and session start react to the config server, played by MockWebServer.
 * A 401 stops the screen recorder, and a reply without a token reports failure and keeps the
 * stored config. With no network, the listener hears that no remote config was found and no
 * request is sent. A sampling value of -1 in the stored config file keeps a launch from opening a
 * session. The listener records which outcome callback fired.
 */
package norroren.com.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import norroren.com.AndroidHost;
import norroren.com.Norroren;
import norroren.com.helper.ConfigureHelper;
import norroren.com.module.configure.SDKConfigurer;
import norroren.com.module.session.SDKSession;
import norroren.com.norroren_interface.ConfigurationListener;
import norroren.com.service.ScreenRecorder;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules of configuration and session start: a refused or token-less config reply, offline
 * start, and sampling.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {

    private Application app;
    private MockWebServer server;
    /**
     * Outcome callbacks in the order they fired, as after, none or failed.
     */
    private final List<String> heard = new ArrayList<>();

    private final ConfigurationListener listener = new ConfigurationListener() {
        public void beforeConfigure() { }
        public void afterConfigure() { heard.add("after"); }
        public void noRemoteConfigureFound() { heard.add("none"); }
        public void failedToConfigure() { heard.add("failed"); }
    };

    @Before
    public void setUp() throws Exception {
        app = AndroidHost.newApplication();
        Norroren.initialize(app);
        server = new MockWebServer();
        // Uses the fixed port 5551 rather than a random one, because the tests expect the SDK's
        // config requests to arrive at this port.
        server.start(5551);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void refusedCredentialsShutTheSdkDown() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(401));
        // Discards stop intents issued before this point, so the loop below only sees the stop
        // caused by the 401.
        while (shadowOf(app).getNextStoppedService() != null) { }
        SDKSession.getInstance(app).createSession();
        long end = System.currentTimeMillis() + 5000;
        android.content.Intent stopped;
        // Polls every 50 ms for up to 5 seconds; if no stop arrives, stopped stays null and the
        // next line fails.
        while ((stopped = shadowOf(app).getNextStoppedService()) == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(ScreenRecorder.class.getName(), stopped.getComponent().getClassName());
        // The config request carries the site id in the X-Norroren-Identifier header.
        assertEquals(AndroidHost.SITE_ID, server.takeRequest().getHeader("X-Norroren-Identifier"));
    }

    @Test
    public void aTokenlessReplyFailsAndKeepsTheStoredConfig() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"baseConfig\":{\"enabled\":false}}"));
        SDKConfigurer.getInstance(app).configure(listener);
        assertTrue(new AndroidHost(app).until(() -> heard.contains("failed"), 5000));
        // The reply's enabled false was not applied, so the stored value stays true.
        assertEquals(true, ConfigureHelper.getInstance(app).getConfiguration("baseConfig.enabled"));
    }

    @Test
    public void offlineKeepsTheStoredConfigWithoutAsking() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SDKConfigurer.getInstance(app).configure(listener);
        // The offline result is reported before configure returns, and no network request is made.
        assertEquals(List.of("none"), heard);
        assertEquals(0, server.getRequestCount());
        assertTrue(ConfigureHelper.getInstance(app).isConfigured());
    }

    @Test
    public void aSampledOutLaunchStartsNoSession() throws Exception {
        org.json.JSONObject config = ConfigureHelper.getInstance(app).getConfiguration();
        // Writes sampling -1 into the stored config file so this launch is sampled out.
        config.getJSONObject("baseConfig").put("sampling", -1);
        app.openFileOutput("norroren_config.json", Context.MODE_PRIVATE).write(config.toString().getBytes());
        LifecycleCallback.getInstance(app).onAppStarted();
        assertNull(LifecycleCallback.getInstance(app).getSession());
    }
}
