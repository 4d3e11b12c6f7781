/*
 * Runs one full pass of the SDK under Robolectric. It sets the manifest credentials, starts a
 * local BackendServer on a temporary folder, opens ExampleActivity and taps its button. It then
 * sends the app to the background long enough for the first session to end, and waits until that
 * session's video is uploaded and its row is gone. Next it prints the device's sessions, events
 * and files and what the backend stored, and asserts on the first session. Every wait goes through
 * AndroidHost.run, which advances the main looper and starts or stops the services the SDK asks
 * for.
 */
package norroren.com.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import norroren.com.AndroidHost;
import norroren.com.Constant;
import norroren.com.Norroren;
import norroren.com.callback.LifecycleCallback;
import norroren.com.model.Session;
import norroren.com.model.SessionEventTracker;

import backend.BackendServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Runs the example app through every job of the SDK against the backend stand-in and prints what
 * happened: mvn -B test -Dtest=NorrorenExample. Native graphics draw the views into the video.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NorrorenExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        metaData.putString("norroren.identifier", ExampleApp.SITE_ID);
        metaData.putString("norroren.token", ExampleApp.TOKEN);
        // Puts the site id and token into the package's meta-data, where
        // SessionHelper.getIdentifier and getToken read them.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = metaData;
        // The backend keeps its uploads folder and its events file under this fresh folder, so
        // each run starts with nothing stored.
        File backendData = Files.createTempDirectory("backend").toFile();
        BackendServer backend = new BackendServer();
        backend.start(backendData);
        // Created before any run call: its constructor installs the lifecycle provider and the
        // media-duration lookup.
        AndroidHost host = new AndroidHost(app);

        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        // Kept now because this session is expected to expire during the background stretch and be
        // replaced by a new one.
        String firstSession = LifecycleCallback.getInstance(app).getSession().getSessionProperty().getSessionId();
        host.run(3000);

        View button = controller.get().findViewById(1);
        int[] location = new int[2];
        button.getLocationOnScreen(location);
        // Taps the button's centre in screen coordinates. For a button at (0, 200) that is 400 by
        // 120 pixels, the tap lands at x 200, y 260.
        float x = location[0] + button.getWidth() / 2f;
        float y = location[1] + button.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        View decor = controller.get().getWindow().getDecorView();
        // Dispatched through the decor view with a down and, 80 ms later, an up, so the window's
        // normal touch path sees an ordinary tap.
        decor.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(down, down + 80, MotionEvent.ACTION_UP, x, y, 0));
        host.run(3000);

        // To the background for longer than the served maxBackgroundTime, then back.
        controller.pause().stop();
        host.run(4000);
        controller.restart().resume();

        File uploads = new File(backendData, BackendServer.UPLOADS_FOLDER);
        // Waits at most 120 seconds of real time. Each round runs the host for one second, until a
        // file for the first session is in uploads and no Session row with its id remains.
        long deadline = System.currentTimeMillis() + 120000;
        while (System.currentTimeMillis() < deadline && !(uploadedFor(uploads, firstSession)
                && Session.find(Session.class, "SESSION_ID = ?", firstSession).isEmpty())) {
            host.run(1000);
        }
        // Gives the SDK three more seconds after the condition holds, before anything is read
        // back.
        host.run(3000);

        System.out.println("\n==== Norroren example run ====");
        System.out.println("First session " + firstSession + ": expired, video uploaded, cleaned: "
                + Session.find(Session.class, "SESSION_ID = ?", firstSession).isEmpty());
        System.out.println("-- Sessions on the device");
        for (Session session : Session.listAll(Session.class)) {
            System.out.println("  " + session.sessionId + "  " + session.sessionState);
        }
        System.out.println("-- Events on the device, by type and status");
        // Keyed by "name status" in a TreeMap, so the counts print sorted.
        Map<String, Integer> counts = new TreeMap<>();
        for (SessionEventTracker event : SessionEventTracker.listAll(SessionEventTracker.class)) {
            counts.merge(event.eventName + " " + event.status, 1, Integer::sum);
        }
        counts.forEach((key, count) -> System.out.println("  " + key + ": " + count));
        System.out.println("-- Files in the app's storage");
        for (String folder : new String[]{"Snapshots", "Videos", "Logs"}) {
            printFiles(new File(app.getFilesDir(), folder), "  ");
        }
        System.out.println("-- What the backend stored");
        Map<String, TreeSet<String>> types = new TreeMap<>();
        List<String> lines = Files.readAllLines(new File(backendData, BackendServer.EVENTS_FILE).toPath());
        for (String line : lines) {
            JSONObject record = new JSONObject(line);
            JSONObject detail = record.getJSONObject("event").getJSONObject("d");
            // The "et" ids run from 1 in declaration order, so id minus one is the enum index. For
            // example, et 7 gives index 6, which is CLICK.
            String type = Constant.EVENT.TYPE.values()[detail.getInt("et") - 1].name();
            types.computeIfAbsent(record.getString("sid"), k -> new TreeSet<>()).add(type);
            if (type.equals("CLICK")) {
                // Prints the length of the stored click label next to the length of the full
                // button label, so any shortening shows.
                System.out.println("  click label (" + detail.getString("v").length() + " of "
                        + ExampleActivity.BUTTON_LABEL.length() + " characters): " + detail.getString("v"));
            }
            if (type.equals("CUSTOM_EVENT")) {
                System.out.println("  custom event: " + detail.getString("k") + " " + detail.getString("v"));
            }
        }
        types.forEach((sid, set) -> System.out.println("  session " + sid + " events: " + set));
        printFiles(uploads, "  upload ");
        for (File upload : uploads.listFiles()) {
            System.out.println("  uploaded video: " + upload.getAbsolutePath());
        }

        // The first session must have an uploaded video, must have events at the backend, and must
        // be gone from the device.
        assertTrue(uploadedFor(uploads, firstSession));
        assertTrue(types.containsKey(firstSession));
        assertTrue(Session.find(Session.class, "SESSION_ID = ?", firstSession).isEmpty());

        Norroren.destroy();
        System.out.print("-- Norroren.destroy() stopped:");
        // Drained before any serveServices call, so the queue still holds every service that
        // destroy asked to stop.
        for (android.content.Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; ) {
            System.out.print(" " + intent.getComponent().getShortClassName());
        }
        System.out.println();
        backend.stop();
    }

    /**
     * True when any name in the folder contains the session id followed by an underscore. A
     * missing folder gives null names and so false.
     */
    private static boolean uploadedFor(File uploads, String session) {
        String[] names = uploads.list();
        return names != null && String.join(",", names).contains(session + "_");
    }

    /**
     * Prints a directory with the count of all its children. It descends only into subdirectories
     * and .mp4 or .json files; a plain file prints its size.
     */
    private static void printFiles(File file, String indent) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            System.out.println(indent + file.getName() + "/ (" + children.length + ")");
            for (File child : children) {
                if (child.isDirectory() || child.getName().endsWith(".mp4") || child.getName().endsWith(".json")) {
                    printFiles(child, indent + "  ");
                }
            }
        } else {
            System.out.println(indent + file.getName() + " " + file.length() + " bytes");
        }
    }
}
