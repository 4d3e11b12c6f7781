/*
 * Runs the SDK against a local BackendServer with an activity driven through Robolectric, and
 * checks the session states stored at each lifecycle step. The served config and token arrive, and
 * the first session records one SESSION_START and one VIEW_START. A background stay shorter than
 * the served limit pauses and then resumes the session. A longer stay ends it and starts a new
 * one, and once the stored config samples launches out, a later return opens no session. The
 * backend is stopped in finally, so its port is freed even when an assertion fails.
 */
package norroren.com.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import norroren.com.AndroidHost;
import norroren.com.Norroren;
import norroren.com.helper.ConfigureHelper;
import norroren.com.model.Session;
import norroren.com.model.SessionEventTracker;
import norroren.com.model.SessionProperty;

import backend.BackendServer;

import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The remote config is fetched and stored, and the session follows the app through start, a short
 * pause that resumes it and a long one that expires it.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionLifecycleTest {

    /**
     * Stored state of the first Session row with this id; get(0) throws if there is none.
     */
    private static String state(String sessionId) {
        return Session.find(Session.class, "SESSION_ID = ?", sessionId).get(0).sessionState;
    }

    /**
     * Event rows of one session that have the given EVENT_NAME.
     */
    private static List<SessionEventTracker> events(String sessionId, String name) {
        return SessionEventTracker.find(SessionEventTracker.class, "SESSION_ID = ? and EVENT_NAME = ?",
                sessionId, name);
    }

    @Test
    public void sessionStartsPausesResumesAndExpiresWithTheServedConfig() throws Exception {
        Application app = AndroidHost.newApplication();
        BackendServer backend = new BackendServer();
        backend.start(Files.createTempDirectory("backend").toFile());
        try {
            Norroren.initialize(app);
            AndroidHost host = new AndroidHost(app);
            ActivityController<AndroidHost.ButtonActivity> activity =
                    Robolectric.buildActivity(AndroidHost.ButtonActivity.class).setup();
            String first = LifecycleCallback.getInstance(app).getSession().getSessionProperty().getSessionId();

            // The config carrying the backend's token is fetched in the background, so this waits
            // for up to 5 seconds.
            assertTrue(host.until(() -> ConfigureHelper.getInstance(app).getConfiguration()
                    .optString("token").equals(AndroidHost.TOKEN), 5000));
            assertTrue(host.until(() -> events(first, "SESSION_START").size() == 1
                    && events(first, "VIEW_START").size() == 1, 3000));
            assertEquals(1, SessionProperty.find(SessionProperty.class, "SESSION_ID = ?", first).size());
            assertEquals("STARTED", state(first));

            activity.pause().stop();
            // 900 ms in the background is under the 2-second limit, so the session pauses but is
            // not ended.
            host.run(900);
            assertEquals("PAUSED", state(first));
            activity.restart().resume();
            assertEquals("RESUMED", state(first));

            // The served maxBackgroundTime is 2 seconds.
            activity.pause().stop();
            // 3200 ms exceeds the 2-second limit, so the return opens a second session.
            host.run(3200);
            activity.restart().resume();
            String second = LifecycleCallback.getInstance(app).getSession().getSessionProperty().getSessionId();
            assertNotEquals(first, second);
            assertEquals("STOPPED", state(first));
            assertEquals("STARTED", state(second));
            // The first session's SESSION_END is written in the background.
            assertTrue(host.until(() -> events(first, "SESSION_END").size() == 1, 3000));
            assertFalse(events(second, "SESSION_START").isEmpty());

            // The launch after the next expiry is sampled out: no session is left to pause.
            host.run(500);
            JSONObject config = ConfigureHelper.getInstance(app).getConfiguration();
            config.getJSONObject("baseConfig").put("sampling", -1);
            app.openFileOutput("norroren_config.json", Context.MODE_PRIVATE).write(config.toString().getBytes());
            activity.pause().stop();
            host.run(3200);
            activity.restart().resume();
            assertNull(LifecycleCallback.getInstance(app).getSession());
            activity.pause().stop();
            host.run(900);
            // The second session, ended by the expiry, stays STOPPED when the app goes to the
            // background again.
            assertEquals("STOPPED", state(second));
        } finally {
            backend.stop();
        }
    }
}
