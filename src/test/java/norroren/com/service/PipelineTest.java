/*
 * Drives the background pipeline directly, without Norroren.initialize. setUp starts only the ORM,
 * and each test seeds its own session, property, stretch, tracker and file rows, starts a service
 * or job through Robolectric, then waits on status columns. Snapshots become an mp4 and a
 * READY_TO_UPLOAD file row, and VideoUploader moves that row through UPLOADING to UPLOADED or back
 * to the queue. Event uploads are checked for their JWT, per-session answers and polling, each job
 * service is checked to stop itself, and GCTask deletes a session only once all of its files and
 * events are uploaded.
 */
package norroren.com.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;

import norroren.com.AndroidHost;
import norroren.com.Constant;
import norroren.com.helper.ConfigureHelper;
import norroren.com.helper.JobHelper;
import norroren.com.helper.ScreenRecordingHelper;
import norroren.com.job.CreateVideo;
import norroren.com.job.UploadEvents;
import norroren.com.job.UploadVideo;
import norroren.com.model.EventUpload;
import norroren.com.model.ScreenShotTracker;
import norroren.com.model.Session;
import norroren.com.model.SessionDuration;
import norroren.com.model.SessionEventTracker;
import norroren.com.model.SessionFileTracker;
import norroren.com.model.SessionProperty;
import norroren.com.task.GCTask;

import backend.BackendServer;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jwts;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedMessageQueue;

/**
 * A stopped stretch becomes a video, the video and the events are uploaded, and a finished session
 * is cleaned; and the events upload job, scheduled through JobHelper.
 */
@RunWith(RobolectricTestRunner.class)
public class PipelineTest {

    /**
     * The session id starts with START's digits. START and END bound a 4000 ms stretch that also
     * appears in video file names and upload parameters.
     */
    private static final String SESSION = "1700000000000-abcd1234";
    private static final long START = 1700000000000L;
    private static final long END = START + 4000;

    private Application app;
    private AndroidHost host;

    @Before
    public void setUp() throws Exception {
        app = AndroidHost.newApplication();
        // Only the ORM is started, so no SDK service runs unless a test starts it.
        com.orm.SugarContext.init(app);
        host = new AndroidHost(app);
    }

    @After
    public void tearDown() {
        // Closes the database so the next test's setUp can open it again.
        com.orm.SugarContext.terminate();
    }

    /** A session row and its properties, with the default config pointing its endpoints at url. */
    private void session(String state, String url) throws Exception {
        session(SESSION, state, url);
    }

    /** With a null url the session's config has no event tracking endpoint. */
    private SessionProperty session(String id, String state, String url) throws Exception {
        JSONObject config = ConfigureHelper.getInstance(app).getConfiguration();
        // Points uploads at url plus /upload and events at url plus /events. org.json's put with a
        // null value removes eventTrackingUri, which is how a null url leaves the session without
        // an event endpoint.
        config.getJSONObject("baseConfig").put("replayUploadUri", url + "/upload")
                .put("eventTrackingUri", url == null ? null : url + "/events");
        new Session(id, state).save();
        // The uploaders read endpoints from this stored config string, as the polling test shows
        // by editing it.
        SessionProperty property = new SessionProperty(AndroidHost.TOKEN, AndroidHost.SITE_ID, id,
                "user", "Android", "", "", START, END, config.toString());
        property.save();
        return property;
    }

    private static String eventStatus(String sessionId) {
        // Skips NATIVE_DEVICE rows so the status read belongs to the test's own event.
        return SessionEventTracker.find(SessionEventTracker.class, "SESSION_ID = ? and EVENT_NAME != ?",
                sessionId, "NATIVE_DEVICE").get(0).status;
    }

    private SessionDuration stoppedDuration() {
        // A 4000 ms stretch from START to END, marked STOPPED.
        SessionDuration duration = new SessionDuration(SESSION, START, END, END - START, START, 0, 0);
        duration.status = norroren.com.norroren_interface.Session.SessionState.STOPPED.name();
        duration.save();
        return duration;
    }

    private File video() throws Exception {
        File video = new File(ScreenRecordingHelper.getInstance(app).getBaseVideoStorageDirectory(),
                START + "_" + END + ".mp4");
        // Eight fixed bytes give the file a nonzero length. Its name, START_END.mp4, matches the
        // one the video creator test expects for this stretch.
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        return video;
    }

    @Test
    public void videoCreatorTurnsAStoppedStretchIntoAQueuedVideo() throws Exception {
        session("STOPPED", "http://localhost:5551");
        stoppedDuration();
        File snapshots = ScreenRecordingHelper.getInstance(app).getSnapshotStorageDirectory(SESSION, "0");
        Bitmap frame = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 12; i++) {
            // Opaque gray rising by 0x15 per channel each frame: frame 1 is 0xff151515 and frame
            // 11 is 0xffe7e7e7.
            frame.eraseColor(0xff000000 | i * 0x151515);
            try (FileOutputStream out = new FileOutputStream(new File(snapshots, i + ".jpg"))) {
                frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // One tracker row per frame path; the creator deletes these rows once the video
            // exists, as checked below.
            new ScreenShotTracker(SESSION, 0, snapshots + "/" + i + ".jpg").save();
        }

        // startCommand(0, 1) passes flags 0 and start id 1.
        Robolectric.buildService(VideoCreator.class).create().startCommand(0, 1);
        File video = new File(ScreenRecordingHelper.getInstance(app).getBaseVideoStorageDirectory(),
                START + "_" + END + ".mp4");
        assertFalse("the start returns before the encoding", video.exists());

        // Encoding runs in the background; up to 15 seconds are allowed for the file row to
        // appear.
        assertTrue(host.until(() -> SessionFileTracker.find(SessionFileTracker.class, "STATUS = ?",
                Constant.EVENT.STATUS.READY_TO_UPLOAD.name()).size() == 1, 15000));
        assertTrue("the video spans the stretch", AndroidHost.ffprobeMillis(video) > 3000);
        assertEquals(0, ScreenShotTracker.count(ScreenShotTracker.class));
        SessionEventTracker properties = SessionEventTracker.find(SessionEventTracker.class,
                "EVENT_NAME = ?", Constant.EVENT.TYPE.SESSION_INTERNAL_PROPERTIES.name()).get(0);
        // The first mp4_size entry records the written file's byte length.
        assertEquals(video.length(), new JSONObject(properties.eventDetails)
                .getJSONObject("payload").getJSONArray("mp4_size").getLong(0));
    }

    @Test
    public void videoUploaderPostsTheQueuedVideoAndRequeuesOnARefusalOrFailure() throws Exception {
        MockWebServer server = new MockWebServer();
        // The 1-second header delay keeps this reply from arriving before the UPLOADING check
        // below; status 0 is a refusal that requeues the file.
        server.enqueue(new MockResponse().setBody("{\"status\":0}").setHeadersDelay(1, TimeUnit.SECONDS));
        // The second reply is not JSON; the third carries status 1, which marks the file UPLOADED.
        server.enqueue(new MockResponse().setBody("<html>busy</html>"));
        server.enqueue(new MockResponse().setBody("{\"status\":1}"));
        server.start();
        // Strips the trailing slash so that appending /upload gives a single slash.
        session("STOPPED", server.url("").toString().replaceAll("/$", ""));
        stoppedDuration();
        File video = video();
        new SessionFileTracker(video.getAbsolutePath(), Constant.EVENT.STATUS.READY_TO_UPLOAD.name(),
                SESSION, 0).save();

        Robolectric.buildService(VideoUploader.class).create().startCommand(0, 1);
        assertEquals("taken off the queue at once", Constant.EVENT.STATUS.UPLOADING.name(), status(video));
        RecordedRequest refused = server.takeRequest();
        // The query carries the session id, the site id and the stretch's start and end.
        assertTrue(refused.getPath().startsWith("/upload?session_id=" + SESSION + "&site_id="
                + AndroidHost.SITE_ID + "&start_ts=" + START + "&end_ts=" + END));
        assertTrue(refused.getBody().readUtf8().contains("filename=\"" + video.getName() + "\""));
        assertTrue(host.until(() -> status(video).equals(Constant.EVENT.STATUS.READY_TO_UPLOAD.name()), 3000));
        // The requeued file is sent again by the uploader's polling within 8 seconds.
        assertTrue(host.until(() -> server.getRequestCount() == 2, 8000));
        assertTrue("a reply that is not JSON requeues the file", host.until(() ->
                status(video).equals(Constant.EVENT.STATUS.READY_TO_UPLOAD.name()), 3000));

        assertTrue(host.until(() -> status(video).equals(Constant.EVENT.STATUS.UPLOADED.name()), 8000));
        server.shutdown();

        SessionFileTracker tracker = SessionFileTracker.find(SessionFileTracker.class, "FILE_NAME = ?",
                video.getAbsolutePath()).get(0);
        tracker.status = Constant.EVENT.STATUS.READY_TO_UPLOAD.name();
        tracker.save();
        // With the server shut down the retry fails, and after 5.5 seconds of looper time the row
        // is READY_TO_UPLOAD again.
        host.run(5500);
        assertEquals(Constant.EVENT.STATUS.READY_TO_UPLOAD.name(), status(video));
    }

    @Test
    public void aConnectivityChangeStartsTheVideoUploader() {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Runs the main looper until the queued broadcast is delivered.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(VideoUploader.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    private static String status(File video) {
        // Status of the tracker row for this file's absolute path.
        return SessionFileTracker.find(SessionFileTracker.class, "FILE_NAME = ?",
                video.getAbsolutePath()).get(0).status;
    }

    @Test
    public void eventUploaderSendsTheSessionsEventsSignedWithTheToken() throws Exception {
        uploadsEventsSignedWithTheToken(() -> Robolectric.buildService(EventUploader.class).create().startCommand(0, 1));
    }

    @Test
    public void theEventsUploadJobScheduledThroughJobHelperSendsTheEvents() throws Exception {
        // Same checks as the previous test, but the upload runs as the job that JobHelper
        // schedules through the dispatcher.
        uploadsEventsSignedWithTheToken(() -> JobHelper.scheduleEventsUploadJob(new FirebaseJobDispatcher(app)));
    }

    /** Two READY_TO_UPLOAD events reach the backend stand-in with a JWT issued two minutes back. */
    private void uploadsEventsSignedWithTheToken(Runnable upload) throws Exception {
        File data = Files.createTempDirectory("backend").toFile();
        BackendServer backend = new BackendServer();
        backend.start(data);
        try {
            session("STARTED", "http://localhost:5551");
            // Two events carrying et values 7 and 14, which the backend's stored events file must
            // contain.
            new SessionEventTracker(SESSION, "CLICK", 7, "{\"et\":7}", 0, START, "READY_TO_UPLOAD").save();
            new SessionEventTracker(SESSION, "SHAKE", 14, "{\"et\":14}", 1, START + 10, "READY_TO_UPLOAD").save();

            upload.run();
            assertTrue(host.until(() -> SessionEventTracker.find(SessionEventTracker.class,
                    "STATUS = ?", "UPLOADED").size() == 2, 5000));

            String stored = new String(Files.readAllBytes(new File(data, BackendServer.EVENTS_FILE).toPath()));
            assertTrue(stored.contains("\"et\":7") && stored.contains("\"et\":14") && stored.contains(SESSION));
            // The uploader adds a device event, whose ov field holds the OS version name under
            // Robolectric's SDK.
            assertTrue("the device event names the OS version", stored.contains("\"ov\":\"VANILLA_ICE_CREAM\""));
            // The JWT verifies with the token's bytes as the signing key.
            Claims claims = Jwts.parser().setSigningKey(AndroidHost.TOKEN.getBytes())
                    .parseClaimsJws(EventUpload.listAll(EventUpload.class).get(0).jwt).getBody();
            long issuedAgo = System.currentTimeMillis() - claims.getIssuedAt().getTime();
            // The issued-at time lies about two minutes back; the window from 115 to 130 seconds
            // allows for the test's own running time.
            assertTrue("issued " + issuedAgo + " ms ago", issuedAgo > 115000 && issuedAgo < 130000);
            assertNotEquals("the signing key is not in the claims", AndroidHost.TOKEN, claims.getId());
        } finally {
            backend.stop();
        }
    }

    @Test
    public void eventUploaderMarksEachSessionByItsOwnAnswer() throws Exception {
        eachSessionFollowsItsOwnAnswer(EventUploader.class);
    }

    @Test
    public void theEventsUploadJobMarksEachSessionByItsOwnAnswerThenFinishes() throws Exception {
        Service job = eachSessionFollowsItsOwnAnswer(UploadEvents.class);
        assertTrue(host.until(() -> shadowOf(job).isStoppedBySelf(), 3000));
    }

    /** Session "a" is answered 200 and session "b" 500, in one pass. */
    private Service eachSessionFollowsItsOwnAnswer(Class<? extends Service> uploader) throws Exception {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Returns 200 for session a's endpoint path and 500 for everything else, so one
                // pass gets two different answers.
                return new MockResponse().setResponseCode(request.getPath().startsWith("/a/") ? 200 : 500);
            }
        });
        server.start();
        session("a", "STARTED", server.url("/a").toString());
        session("b", "STARTED", server.url("/b").toString());
        new SessionEventTracker("a", "CLICK", 7, "{\"et\":7}", 0, START, "READY_TO_UPLOAD").save();
        new SessionEventTracker("b", "SHAKE", 14, "{\"et\":14}", 0, START, "READY_TO_UPLOAD").save();

        // get() returns the service so the caller can check that it stopped itself.
        Service service = Robolectric.buildService(uploader).create().startCommand(0, 1).get();
        String uploading = Constant.EVENT.STATUS.UPLOADING.name();
        // Waits for both uploads to be recorded and for both sessions' events to leave UPLOADING.
        assertTrue(host.until(() -> EventUpload.count(EventUpload.class) == 2
                && !eventStatus("a").equals(uploading) && !eventStatus("b").equals(uploading), 5000));
        server.shutdown();
        assertEquals(Constant.EVENT.STATUS.UPLOADED.name(), eventStatus("a"));
        assertEquals("a refused session stays queued", Constant.EVENT.STATUS.READY_TO_UPLOAD.name(), eventStatus("b"));
        for (EventUpload upload : EventUpload.listAll(EventUpload.class)) {
            // Only session a's upload holds the et 7 event, so events are not mixed across
            // sessions.
            assertEquals("each upload records its own session's events", upload.sessionId.equals("a"),
                    upload.eventJsonArray.contains("\"et\":7"));
        }
        return service;
    }

    @Test
    public void eventUploaderKeepsAFailedPassesEventsQueuedAndPollsOn() throws Exception {
        JSONObject config = ConfigureHelper.getInstance(app).getConfiguration();
        // Shortens the events polling interval to 1 so that the next pass falls within the
        // 4-second wait below.
        config.getJSONObject("behaviorConfig").put("eventUploadInterval", 1);
        app.openFileOutput("norroren_config.json", Context.MODE_PRIVATE).write(config.toString().getBytes());
        MockWebServer server = new MockWebServer();
        // A single empty reply, with the default status 200, for the one upload expected.
        server.enqueue(new MockResponse());
        server.start();
        SessionProperty property = session(SESSION, "STARTED", null);
        new SessionEventTracker(SESSION, "CLICK", 7, "{\"et\":7}", 0, START, "READY_TO_UPLOAD").save();

        Robolectric.buildService(EventUploader.class).create().startCommand(0, 1);
        // Checked right after startCommand returns, when the first pass has run without an event
        // endpoint.
        assertEquals("a pass without an endpoint leaves the events queued",
                Constant.EVENT.STATUS.READY_TO_UPLOAD.name(), eventStatus(SESSION));

        JSONObject sessionConfig = new JSONObject(property.sessionConfig);
        // Changes the endpoint only in the session's stored config; the uploader picks it up on
        // its next pass.
        sessionConfig.getJSONObject("baseConfig").put("eventTrackingUri", server.url("/events").toString());
        property.sessionConfig = sessionConfig.toString();
        property.save();
        assertTrue("the next pass sends them", host.until(() ->
                eventStatus(SESSION).equals(Constant.EVENT.STATUS.UPLOADED.name()), 4000));
        server.shutdown();
    }

    @Test
    public void eachJobServiceFinishesItsRun() throws Exception {
        Service cleaner = Robolectric.buildService(norroren.com.job.GarbageCleaner.class).create().startCommand(0, 1).get();
        // The cleaning job stops itself before startCommand returns.
        assertTrue("the cleaning job", shadowOf(cleaner).isStoppedBySelf());

        session(SESSION, "STARTED", null);
        // A stretch whose end is 0, which the video job treats as still recording.
        new SessionDuration(SESSION, END, 0, 0, END, 0, 0).save();
        new ScreenShotTracker(SESSION, 0, "0.jpg").save();
        Service create = Robolectric.buildService(CreateVideo.class).create().startCommand(0, 1).get();
        assertTrue("the video job, whose stretch is still recording", host.until(() ->
                shadowOf(create).isStoppedBySelf(), 3000));

        File video = video();
        new SessionFileTracker(video.getAbsolutePath(), Constant.EVENT.STATUS.READY_TO_UPLOAD.name(),
                SESSION, 0).save();
        Service upload = Robolectric.buildService(UploadVideo.class).create().startCommand(0, 1).get();
        assertTrue("the video upload job, whose file has no stretch", shadowOf(upload).isStoppedBySelf());
        // The video upload job leaves the file queued.
        assertEquals(Constant.EVENT.STATUS.READY_TO_UPLOAD.name(), status(video));

        new SessionEventTracker(SESSION, "CLICK", 7, "{\"et\":7}", 0, START, "READY_TO_UPLOAD").save();
        Service events = Robolectric.buildService(UploadEvents.class).create().startCommand(0, 1).get();
        assertTrue("the events job, whose session has no endpoint", shadowOf(events).isStoppedBySelf());
        assertEquals(Constant.EVENT.STATUS.READY_TO_UPLOAD.name(), eventStatus(SESSION));
    }

    @Test
    public void aRepeatedStartKeepsOnePollingLoopAndADestroyedServiceLeavesNone() {
        // Reads the main looper's message count; a service's polling loop adds one pending
        // message.
        ShadowPausedMessageQueue queue = Shadow.extract(Looper.getMainLooper().getQueue());
        for (Class<? extends Service> service : List.of(EventUploader.class, VideoUploader.class,
                GarbageCleaner.class)) {
            ServiceController<? extends Service> controller = Robolectric.buildService(service).create().startCommand(0, 1);
            int polling = queue.internalGetSize();
            controller.startCommand(0, 2);
            // A second start, with start id 2, must not add a second loop.
            assertEquals(service.getSimpleName(), polling, queue.internalGetSize());
            controller.destroy();
            // Destroy removes exactly the one polling message.
            assertEquals(service.getSimpleName(), polling - 1, queue.internalGetSize());
        }
    }

    @Test
    public void garbageCleanerRemovesOnlyFullyUploadedSessions() throws Exception {
        session("STOPPED", "http://localhost:5551");
        stoppedDuration();
        File video = video();
        SessionFileTracker tracker = new SessionFileTracker(video.getAbsolutePath(),
                Constant.EVENT.STATUS.READY_TO_UPLOAD.name(), SESSION, 0);
        tracker.save();
        SessionEventTracker event = new SessionEventTracker(SESSION, "CLICK", 7, "{}", 0, START, "READY_TO_UPLOAD");
        event.save();

        new GCTask(app).perform();
        // The video is not yet uploaded, so the session stays.
        assertEquals(1, Session.count(Session.class));

        tracker.status = Constant.EVENT.STATUS.UPLOADED.name();
        tracker.save();
        new GCTask(app).perform();
        assertEquals("a pending event keeps the session", 1, Session.count(Session.class));

        event.status = Constant.EVENT.STATUS.UPLOADED.name();
        event.save();
        new GCTask(app).perform();
        // With every file and event uploaded, the session, its events, its stretches and its video
        // file are all deleted.
        assertEquals(0, Session.count(Session.class));
        assertEquals(0, SessionEventTracker.count(SessionEventTracker.class));
        assertEquals(0, SessionDuration.count(SessionDuration.class));
        assertFalse(video.exists());
    }
}
