package norroren.com.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;

import norroren.com.AndroidHost;
import norroren.com.Constant;
import norroren.com.helper.ConfigureHelper;
import norroren.com.helper.JobHelper;
import norroren.com.helper.ScreenRecordingHelper;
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

/**
 * Jobs 8 to 11: a stopped stretch becomes a video, the video and the events are uploaded, and a
 * finished session is cleaned; and job 15's events upload, scheduled through JobHelper.
 */
@RunWith(RobolectricTestRunner.class)
public class PipelineTest {

    private static final String SESSION = "1700000000000-abcd1234";
    private static final long START = 1700000000000L;
    private static final long END = START + 4000;

    private Application app;
    private AndroidHost host;

    @Before
    public void setUp() throws Exception {
        app = AndroidHost.newApplication();
        com.orm.SugarContext.init(app);
        host = new AndroidHost(app);
    }

    @After
    public void tearDown() {
        com.orm.SugarContext.terminate();
    }

    /** A session row and its properties, with the default config pointing its endpoints at url. */
    private void session(String state, String url) throws Exception {
        JSONObject config = ConfigureHelper.getInstance(app).getConfiguration();
        config.getJSONObject("baseConfig").put("replayUploadUri", url + "/upload")
                .put("eventTrackingUri", url + "/events");
        new Session(SESSION, state).save();
        new SessionProperty(AndroidHost.TOKEN, AndroidHost.SITE_ID, SESSION, "user", "Android", "",
                "", START, END, config.toString()).save();
    }

    private SessionDuration stoppedDuration() {
        SessionDuration duration = new SessionDuration(SESSION, START, END, END - START, START, 0, 0);
        duration.status = norroren.com.norroren_interface.Session.SessionState.STOPPED.name();
        duration.save();
        return duration;
    }

    private File video() throws Exception {
        File video = new File(ScreenRecordingHelper.getInstance(app).getBaseVideoStorageDirectory(),
                START + "_" + END + ".mp4");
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
            frame.eraseColor(0xff000000 | i * 0x151515);
            try (FileOutputStream out = new FileOutputStream(new File(snapshots, i + ".jpg"))) {
                frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            new ScreenShotTracker(SESSION, 0, snapshots + "/" + i + ".jpg").save();
        }

        Robolectric.buildService(VideoCreator.class).create().startCommand(0, 1);
        File video = new File(ScreenRecordingHelper.getInstance(app).getBaseVideoStorageDirectory(),
                START + "_" + END + ".mp4");
        assertTrue("the video spans the stretch", AndroidHost.ffprobeMillis(video) > 3000);

        assertTrue(host.until(() -> SessionFileTracker.find(SessionFileTracker.class, "STATUS = ?",
                Constant.EVENT.STATUS.READY_TO_UPLOAD.name()).size() == 1, 15000));
        assertEquals(0, ScreenShotTracker.count(ScreenShotTracker.class));
        SessionEventTracker properties = SessionEventTracker.find(SessionEventTracker.class,
                "EVENT_NAME = ?", Constant.EVENT.TYPE.SESSION_INTERNAL_PROPERTIES.name()).get(0);
        assertEquals(video.length(), new JSONObject(properties.eventDetails)
                .getJSONObject("payload").getJSONArray("mp4_size").getLong(0));
    }

    @Test
    public void videoUploaderPostsTheQueuedVideoAndRequeuesOnARefusalOrFailure() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"status\":0}"));
        server.enqueue(new MockResponse().setBody("{\"status\":1}"));
        server.start();
        session("STOPPED", server.url("").toString().replaceAll("/$", ""));
        stoppedDuration();
        File video = video();
        new SessionFileTracker(video.getAbsolutePath(), Constant.EVENT.STATUS.READY_TO_UPLOAD.name(),
                SESSION, 0).save();

        Robolectric.buildService(VideoUploader.class).create().startCommand(0, 1);
        RecordedRequest refused = server.takeRequest();
        assertTrue(refused.getPath().startsWith("/upload?session_id=" + SESSION + "&site_id="
                + AndroidHost.SITE_ID + "&start_ts=" + START + "&end_ts=" + END));
        assertTrue(refused.getBody().readUtf8().contains("filename=\"" + video.getName() + "\""));
        assertTrue(host.until(() -> status(video).equals(Constant.EVENT.STATUS.READY_TO_UPLOAD.name()), 3000));

        assertTrue(host.until(() -> status(video).equals(Constant.EVENT.STATUS.UPLOADED.name()), 8000));
        server.shutdown();

        SessionFileTracker tracker = SessionFileTracker.find(SessionFileTracker.class, "FILE_NAME = ?",
                video.getAbsolutePath()).get(0);
        tracker.status = Constant.EVENT.STATUS.READY_TO_UPLOAD.name();
        tracker.save();
        host.run(5500);
        assertEquals(Constant.EVENT.STATUS.READY_TO_UPLOAD.name(), status(video));
    }

    @Test
    public void aConnectivityChangeStartsTheVideoUploader() {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(VideoUploader.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    private static String status(File video) {
        return SessionFileTracker.find(SessionFileTracker.class, "FILE_NAME = ?",
                video.getAbsolutePath()).get(0).status;
    }

    @Test
    public void eventUploaderSendsTheSessionsEventsSignedWithTheToken() throws Exception {
        uploadsEventsSignedWithTheToken(() -> Robolectric.buildService(EventUploader.class).create().startCommand(0, 1));
    }

    @Test
    public void theEventsUploadJobScheduledThroughJobHelperSendsTheEvents() throws Exception {
        uploadsEventsSignedWithTheToken(() -> JobHelper.scheduleEventsUploadJob(new FirebaseJobDispatcher(app)));
    }

    /** Two READY_TO_UPLOAD events reach the backend stand-in with a JWT issued two minutes back. */
    private void uploadsEventsSignedWithTheToken(Runnable upload) throws Exception {
        File data = Files.createTempDirectory("backend").toFile();
        BackendServer backend = new BackendServer();
        backend.start(data);
        try {
            session("STARTED", "http://localhost:5551");
            new SessionEventTracker(SESSION, "CLICK", 7, "{\"et\":7}", 0, START, "READY_TO_UPLOAD").save();
            new SessionEventTracker(SESSION, "SHAKE", 14, "{\"et\":14}", 1, START + 10, "READY_TO_UPLOAD").save();

            upload.run();
            assertTrue(host.until(() -> SessionEventTracker.find(SessionEventTracker.class,
                    "STATUS = ?", "UPLOADED").size() == 2, 5000));

            String stored = new String(Files.readAllBytes(new File(data, BackendServer.EVENTS_FILE).toPath()));
            assertTrue(stored.contains("\"et\":7") && stored.contains("\"et\":14") && stored.contains(SESSION));
            Claims claims = Jwts.parser().setSigningKey(AndroidHost.TOKEN.getBytes())
                    .parseClaimsJws(EventUpload.listAll(EventUpload.class).get(0).jwt).getBody();
            long issuedAgo = System.currentTimeMillis() - claims.getIssuedAt().getTime();
            assertTrue("issued " + issuedAgo + " ms ago", issuedAgo > 115000 && issuedAgo < 130000);
        } finally {
            backend.stop();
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
        assertEquals(1, Session.count(Session.class));

        tracker.status = Constant.EVENT.STATUS.UPLOADED.name();
        tracker.save();
        new GCTask(app).perform();
        assertEquals("a pending event keeps the session", 1, Session.count(Session.class));

        event.status = Constant.EVENT.STATUS.UPLOADED.name();
        event.save();
        new GCTask(app).perform();
        assertEquals(0, Session.count(Session.class));
        assertEquals(0, SessionEventTracker.count(SessionEventTracker.class));
        assertEquals(0, SessionDuration.count(SessionDuration.class));
        assertFalse(video.exists());
    }
}
