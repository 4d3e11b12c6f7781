/*
 * Exercises the SDK's public calls under Robolectric. Initialize and destroy must start and stop
 * the background services and open and close the database. Tracking calls made before a session
 * exists are held, then written as event rows, and payloads are cut to size limits. An uncaught
 * crash is recorded and passed on to the earlier handler, and a planted logging tree writes to the
 * newest session's log file. Each test starts from setUp, which installs a recording crash handler
 * before Norroren.initialize.
 */
package norroren.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import norroren.com.callback.LifecycleCallback;
import norroren.com.exception.SDKUrlGenerationException;
import norroren.com.helper.GeneralHelper;
import norroren.com.model.Session;
import norroren.com.model.SessionDuration;
import norroren.com.model.SessionEventTracker;
import norroren.com.module.session.SDKSession;
import norroren.com.service.EventUploader;
import norroren.com.service.GarbageCleaner;
import norroren.com.service.ScreenRecorder;
import norroren.com.service.VideoCreator;
import norroren.com.service.VideoUploader;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import timber.log.Timber;

/**
 * Start, the public calls, crash capture, shutdown and file logging.
 */
@RunWith(RobolectricTestRunner.class)
public class NorrorenTest {

    private Application app;
    /**
     * Every throwable the earlier default handler receives; the crash test expects exactly the one
     * it raised.
     */
    private final List<Throwable> handedOn = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = AndroidHost.newApplication();
        // Removes every planted Timber tree so that trees left by an earlier test do not receive
        // this test's log calls.
        Timber.uprootAll();
        // The platform's crash handler, installed before the SDK's.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> handedOn.add(throwable));
        // Runs after the handler is set, so the SDK finds the recording lambda as the default
        // handler it replaces and hands crashes on to.
        Norroren.initialize(app);
    }

    /**
     * Drains Robolectric's queue of started or stopped service intents and returns their class
     * names. The queue is consumed, so a later call only sees intents issued after this one.
     */
    private static Set<String> services(Application app, boolean started) {
        Set<String> names = new HashSet<>();
        Intent intent;
        while ((intent = started ? shadowOf(app).getNextStartedService()
                : shadowOf(app).getNextStoppedService()) != null) {
            names.add(intent.getComponent().getClassName());
        }
        return names;
    }

    /**
     * Simulates the app coming to the foreground, which makes LifecycleCallback open a session,
     * then returns that session.
     */
    private SDKSession startSession() {
        LifecycleCallback.getInstance(app).onAppStarted();
        return LifecycleCallback.getInstance(app).getSession();
    }

    /**
     * All event rows with the given EVENT_NAME, through the ORM's column query.
     */
    private static List<SessionEventTracker> events(String name) {
        return SessionEventTracker.find(SessionEventTracker.class, "EVENT_NAME = ?", name);
    }

    @Test
    public void initializeOpensDatabaseAndAsksForTheFourServices() {
        // A row saves and is counted only while the database that initialize opened is usable.
        new SessionEventTracker("s", "CLICK", 7, "{}", 0, 1L, "TEMP").save();
        assertEquals(1, SessionEventTracker.count(SessionEventTracker.class));
        // The screen recorder is not among the started services; it appears only in the set that
        // destroy stops.
        assertEquals(Set.of(EventUploader.class.getName(), VideoCreator.class.getName(),
                VideoUploader.class.getName(), GarbageCleaner.class.getName()), services(app, true));
    }

    @Test
    public void destroyStopsTheServicesAndClosesTheDatabase() {
        Norroren.destroy();
        assertEquals(Set.of(ScreenRecorder.class.getName(), EventUploader.class.getName(),
                VideoCreator.class.getName(), VideoUploader.class.getName(),
                GarbageCleaner.class.getName()), services(app, false));
        // Once the database is closed, a save throws IllegalStateException.
        assertThrows(IllegalStateException.class, () -> new Session("s", "STARTED").save());
    }

    @Test
    public void trackingCallsWaitForASessionThenRecordTheirEvents() throws Exception {
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("screen", "main");
        Norroren.track("Opened", properties);
        // No session exists yet, so the call is held rather than recorded.
        assertTrue(events("CUSTOM_EVENT").isEmpty());

        startSession();
        // Advances the main looper two seconds so the held call runs against the new session.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // A custom event stores the event name under k and the properties, serialized to a JSON
        // string, under v.
        JSONObject custom = new JSONObject(events("CUSTOM_EVENT").get(0).eventDetails);
        assertEquals("Opened", custom.getString("k"));
        assertEquals("{\"screen\":\"main\"}", custom.getString("v"));

        Norroren.track("Plain");
        Norroren.identify("user-7");
        HashMap<String, Object> sessionProperties = new HashMap<>();
        sessionProperties.put("plan", "free");
        Norroren.addSessionProperties(sessionProperties);
        HashMap<String, Object> userProperties = new HashMap<>();
        userProperties.put("age", 30);
        Norroren.addUserProperties(userProperties);

        // With a session in place these calls record at once, without idling the looper; the two
        // custom events are Opened and Plain.
        assertEquals(2, events("CUSTOM_EVENT").size());
        assertEquals("user-7", new JSONObject(events("IDENTITY").get(0).eventDetails).getString("identity"));
        assertEquals("free", new JSONObject(events("SESSION_PROPERTY").get(0).eventDetails)
                .getJSONObject("payload").getString("plan"));
        assertEquals(30, new JSONObject(events("USER_PROPERTY").get(0).eventDetails)
                .getJSONObject("payload").getInt("age"));
    }

    @Test
    public void payloadsKeepTwentyEntriesAndDropKeysOverTheLimit() throws Exception {
        startSession();
        HashMap<String, Object> payload = new HashMap<>();
        for (int i = 0; i < 25; i++) {
            payload.put("key" + i, i);
        }
        Norroren.addSessionProperties(payload);
        // Only 20 of the 25 entries are kept.
        assertEquals(20, new JSONObject(events("SESSION_PROPERTY").get(0).eventDetails)
                .getJSONObject("payload").length());
        // The call takes the 20 kept entries out of the caller's map, leaving 5 there.
        assertEquals("entries past the limit stay with the caller", 5, payload.size());

        HashMap<String, Object> longKey = new HashMap<>();
        // A 1025-character key is dropped while a 1024-character key is kept, so 1024 is the
        // longest key accepted.
        longKey.put("k".repeat(1025), "value");
        longKey.put("k".repeat(1024), "value");
        Norroren.addUserProperties(longKey);
        JSONObject stored = new JSONObject(events("USER_PROPERTY").get(0).eventDetails).getJSONObject("payload");
        assertEquals(1, stored.length());
        assertTrue(stored.has("k".repeat(1024)));

        HashMap<String, Object> notANumber = new HashMap<>();
        // org.json rejects NaN, so this payload cannot be built and no event is written.
        notANumber.put("ratio", Double.NaN);
        Norroren.track("Ratio", notANumber);
        assertTrue("a payload JSON refuses is not recorded", events("CUSTOM_EVENT").isEmpty());
    }

    @Test
    public void crashRecordsTheCrashTheViewStopAndTheStretchEnd() throws Exception {
        SDKSession session = startSession();
        long before = System.currentTimeMillis();
        // Registers a view stretch on the session so the crash has one to stop and stamp with an
        // end time.
        session.addSessionDuration(new norroren.com.module.session.SDKSessionDuration(
                session.getSessionProperty().getSessionId(), 0, before));

        IllegalStateException boom = new IllegalStateException("boom");
        // Calls the handler the SDK installed in place of setUp's. It must record the crash, then
        // pass the same throwable to the earlier handler.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
        assertEquals("the crash is handed on", List.of(boom), handedOn);

        JSONObject crash = new JSONObject(events("CUSTOM_EVENT").get(0).eventDetails);
        assertEquals("App Crash", crash.getString("k"));
        // The crash event's v holds a JSON object whose message is the exception's message.
        assertEquals("boom", new JSONObject(crash.getString("v")).getString("message"));
        // The view end is written in the background, so the test polls for it.
        assertTrue(new AndroidHost(app).until(() -> !events("VIEW_END").isEmpty(), 3000));
        SessionDuration duration = SessionDuration.listAll(SessionDuration.class).get(0);
        assertEquals("STOPPED", duration.status);
        // The stretch's end time is taken at the crash, which comes after before.
        assertTrue(duration.endTime >= before);
    }

    @Test
    public void fileLoggingTreeWritesToTheLatestSessionsLog() throws Exception {
        // Two sessions are saved; the log file must be named after latest, the one saved last.
        new Session("older", "STOPPED").save();
        new Session("latest", "STARTED").save();
        Timber.plant(new FileLoggingTree(app));
        Timber.d("hello log");
        File log = new File(app.getFilesDir(), "Logs/latest.json");
        assertTrue(new AndroidHost(app).until(() -> log.exists() && log.length() > 0, 3000));
        String text = new String(Files.readAllBytes(log.toPath()));
        // Log entries are JSON objects written one after another, so the text up to the first "},"
        // plus that brace is the first entry.
        JSONObject first = new JSONObject(text.substring(0, text.indexOf("},") + 1));
        assertEquals("hello log", first.getString("message"));
        assertEquals("debug", first.getString("log_type"));
        // Only the latest session receives a log file.
        assertFalse(new File(app.getFilesDir(), "Logs/older.json").exists());
    }

    @Test(expected = SDKUrlGenerationException.class)
    public void generateUrlRefusesTooFewValues() throws Exception {
        // The template has two # placeholders but only one value is given, so generateURL throws.
        GeneralHelper.getInstance(app).generateURL("http://h/u?a=#&b=#", new String[]{"1"});
    }
}
