/*
 * Robolectric tests that drive a resumed activity and a dialog on a fresh Application with the SDK
 * initialized, then check the SessionEventTracker and ScreenShotTracker rows that result. setUp
 * adds an accelerometer to the shadow SensorManager, calls Norroren.initialize, builds a
 * ButtonActivity, reads the current session id from LifecycleCallback and calls host.run before
 * any test looks at stored events. tearDown destroys the activity and removes the process
 * lifecycle observer. Each test taps through dispatchTouchEvent, then polls host.until for rows
 * filtered by session id and event name.
 */
package norroren.com.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.lifecycle.ProcessLifecycleOwner;

import norroren.com.AndroidHost;
import norroren.com.Constant;
import norroren.com.Norroren;
import norroren.com.async_task.SwipeTracker;
import norroren.com.callback.LifecycleCallback;
import norroren.com.callback.WindowCallback;
import norroren.com.model.ScreenShotTracker;
import norroren.com.model.SessionEventTracker;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;

/**
 * Interactions on a resumed activity and in a wrapped dialog, and screen recording.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureTest {

    private Application app;
    private AndroidHost host;
    private ActivityController<AndroidHost.ButtonActivity> activity;
    /**
     * Read once in setUp after the activity is built; every events query filters on it, so rows
     * stored under another session are not counted.
     */
    private String session;

    @Before
    public void setUp() throws Exception {
        app = AndroidHost.newApplication();
        // The accelerometer is added before Norroren.initialize and before the activity is built,
        // so it already exists when they run; the listener counts below read this same shadow
        // manager.
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        Norroren.initialize(app);
        host = new AndroidHost(app);
        activity = Robolectric.buildActivity(AndroidHost.ButtonActivity.class).setup();
        session = LifecycleCallback.getInstance(app).getSession().getSessionProperty().getSessionId();
        host.run(300);
    }

    @After
    public void tearDown() throws Exception {
        activity.pause().stop().destroy();
        host.run(800);
        // ProcessLifecycleOwner is one per process and outlives each test's Application, so the
        // observer is removed here to keep the next test from inheriting it.
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(Norroren.processLifecycleObserver);
    }

    /**
     * Both events share the same downTime, and the up comes 50 ms later in event time at the same
     * point; sending them to the root view makes them take the normal dispatch path down to the
     * target view.
     */
    private static void tap(View root, float x, float y) {
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The accelerometer listeners whose class name ends with the given name. */
    private long sensorListeners(String name) {
        List<SensorEventListener> listeners = shadowOf((SensorManager) app.getSystemService(
                Context.SENSOR_SERVICE)).getListeners();
        // endsWith is applied to the full binary name, so a nested class such as
        // Outer$ShakeDetector still matches the simple name.
        return listeners.stream().filter(listener -> listener.getClass().getName().endsWith(name)).count();
    }

    private List<SessionEventTracker> events(String name) {
        // The two values fill the ? placeholders in order: session first, then event name.
        return SessionEventTracker.find(SessionEventTracker.class, "SESSION_ID = ? and EVENT_NAME = ?",
                session, name);
    }

    @Test
    public void tapOnAScreenWithoutAListRecordsTheClickAtItsRawPosition() throws Exception {
        // Exactly one page view must already be stored after setUp, before any tap.
        assertEquals(1, events("NATIVE_PAGE_VIEW").size());
        View button = activity.get().findViewById(1);
        int[] location = new int[2];
        button.getLocationOnScreen(location);
        // The tap lands 20 px right of and 40 px below the button's top-left on screen; for a
        // button at (0, 100) that is (20, 140), and 140 is the y expected in ps.
        float y = location[1] + 40;
        tap(activity.get().getWindow().getDecorView(), location[0] + 20, y);

        assertTrue(host.until(() -> events("CLICK").size() == 1, 3000));
        JSONObject click = new JSONObject(events("CLICK").get(0).eventDetails);
        // The stored label is expected to be cut to its first 60 characters, so LABEL must have at
        // least 60 characters or substring throws.
        assertEquals(AndroidHost.ButtonActivity.LABEL.substring(0, 60), click.getString("v"));
        // (int) truncates the float; the raw screen y is expected, with no offset applied.
        assertEquals((int) y, click.getJSONObject("ps").getInt("y"));
        assertTrue(click.getJSONObject("source").getString("elements").endsWith("Button"));
    }

    @Test
    public void aResumedScreenKeepsOneWindowWrapperAndTheAppOneShakeDetector() {
        // Pausing and resuming again must not wrap the window callback twice: the outer callback
        // is a WindowCallback, and the callback it wraps is not.
        activity.pause().resume();
        Window.Callback callback = activity.get().getWindow().getCallback();
        assertTrue(callback instanceof WindowCallback);
        assertFalse("wrapped once", ((WindowCallback) callback).getWrapped() instanceof WindowCallback);

        // A second activity is set up while the first is still alive, yet only one listener ending
        // in ShakeDetector may be registered.
        ActivityController<AndroidHost.ButtonActivity> next =
                Robolectric.buildActivity(AndroidHost.ButtonActivity.class).setup();
        assertEquals("one shake detector", 1, sensorListeners("ShakeDetector"));
        // The second activity is torn down here because tearDown only handles the first.
        next.pause().stop().destroy();
    }

    @Test
    public void tapInAWrappedDialogRecordsTheClick() throws Exception {
        // The count before the dialog is the baseline, since the activity may already have such
        // listeners; the final assertion compares against it rather than against zero.
        long orientationListeners = sensorListeners("SensorEventListenerImpl");
        Dialog dialog = new Dialog(activity.get());
        DialogWrapper wrapper = new DialogWrapper(activity.get());
        Button ok = new Button(activity.get());
        ok.setText("Confirm order");
        wrapper.addView(ok);
        dialog.setContentView(wrapper);
        dialog.show();
        host.run(200);

        int[] location = new int[2];
        // Window coordinates are used because the tap goes to the dialog's own decor view, so
        // these are the coordinates the event carries and the ones ps must equal.
        ok.getLocationInWindow(location);
        tap(dialog.getWindow().getDecorView(), location[0] + 5, location[1] + 5);
        assertTrue(host.until(() -> events("CLICK").size() == 1, 3000));
        JSONObject position = new JSONObject(events("CLICK").get(0).eventDetails).getJSONObject("ps");
        assertEquals(location[0] + 5, position.getInt("x"));
        assertEquals(location[1] + 5, position.getInt("y"));

        // Dismissing must remove the orientation listener the dialog added and bring the count
        // back to the baseline.
        dialog.dismiss();
        assertEquals("a dismissed dialog stops its orientation listener", orientationListeners,
                sensorListeners("SensorEventListenerImpl"));
    }

    @Test
    public void recorderSnapshotsTheActivityIntoTheStretchFolder() throws Exception {
        // Waits up to 5000 ms for at least eight snapshot rows; this count covers every session,
        // not just this one.
        assertTrue(host.until(() -> ScreenShotTracker.count(ScreenShotTracker.class) >= 8, 5000));
        List<ScreenShotTracker> shots = ScreenShotTracker.listAll(ScreenShotTracker.class);
        Set<String> paths = shots.stream().map(s -> s.screenshotPath).collect(Collectors.toSet());
        // Duplicate paths would shrink the set, so equal sizes mean no two rows share a file.
        assertEquals("each snapshot has its own file", shots.size(), paths.size());
        ScreenShotTracker shot = shots.get(0);
        assertEquals(session, shot.sessionID);
        assertEquals(0, shot.durationIndex);
        File file = new File(shot.screenshotPath);
        // The first row's file must sit in files/Snapshots/<session>/0, the folder named after its
        // session id and its durationIndex of 0.
        assertEquals(new File(app.getFilesDir(), "Snapshots/" + session + "/0"), file.getParentFile());
        try (InputStream in = new FileInputStream(file)) {
            // 0xFF 0xD8 is the JPEG start-of-image marker, so the snapshot must be stored as a
            // JPEG.
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
    }

    @Test
    public void swipeDirectionTakesTheSectorAroundEachAxis() {
        // Arguments are start x, start y, end x, end y; screen y grows downward, so a negative dy
        // means UP.
        SwipeTracker tracker = new SwipeTracker(app, 0);
        assertEquals(Constant.SWIPE.Direction.RIGHT, tracker.getDirection(0, 0, 10, 0));
        assertEquals(Constant.SWIPE.Direction.UP, tracker.getDirection(0, 0, 0, -10));
        assertEquals(Constant.SWIPE.Direction.LEFT, tracker.getDirection(0, 0, -10, 0));
        assertEquals(Constant.SWIPE.Direction.DOWN, tracker.getDirection(0, 0, 0, 10));
        // The larger axis wins: (10, -11) has |dy| > |dx| and gives UP, (10, 9) gives RIGHT and
        // (9, 10) gives DOWN, so the boundary lies on the diagonals.
        assertEquals(Constant.SWIPE.Direction.UP, tracker.getDirection(0, 0, 10, -11));
        assertEquals(Constant.SWIPE.Direction.RIGHT, tracker.getDirection(0, 0, 10, 9));
        assertEquals(Constant.SWIPE.Direction.DOWN, tracker.getDirection(0, 0, 9, 10));
    }
}
