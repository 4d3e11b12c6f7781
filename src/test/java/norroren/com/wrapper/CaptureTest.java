package norroren.com.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import androidx.lifecycle.ProcessLifecycleOwner;

import norroren.com.AndroidHost;
import norroren.com.Constant;
import norroren.com.Norroren;
import norroren.com.async_task.SwipeTracker;
import norroren.com.callback.LifecycleCallback;
import norroren.com.model.ScreenShotTracker;
import norroren.com.model.SessionEventTracker;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Jobs 5 to 7: interactions on a resumed activity and in a wrapped dialog, and screen recording.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureTest {

    private Application app;
    private AndroidHost host;
    private ActivityController<AndroidHost.ButtonActivity> activity;
    private String session;

    @Before
    public void setUp() throws Exception {
        app = AndroidHost.newApplication();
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
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(Norroren.processLifecycleObserver);
    }

    private static void tap(View root, float x, float y) {
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private List<SessionEventTracker> events(String name) {
        return SessionEventTracker.find(SessionEventTracker.class, "SESSION_ID = ? and EVENT_NAME = ?",
                session, name);
    }

    @Test
    public void tapOnAScreenWithoutAListRecordsTheClickAtItsRawPosition() throws Exception {
        assertEquals(1, events("NATIVE_PAGE_VIEW").size());
        View button = activity.get().findViewById(1);
        int[] location = new int[2];
        button.getLocationOnScreen(location);
        float y = location[1] + 40;
        tap(activity.get().getWindow().getDecorView(), location[0] + 20, y);

        assertTrue(host.until(() -> events("CLICK").size() == 1, 3000));
        JSONObject click = new JSONObject(events("CLICK").get(0).eventDetails);
        assertEquals(AndroidHost.ButtonActivity.LABEL.substring(0, 60), click.getString("v"));
        assertEquals((int) y, click.getJSONObject("ps").getInt("y"));
        assertTrue(click.getJSONObject("source").getString("elements").endsWith("Button"));
    }

    @Test
    public void tapInAWrappedDialogRecordsTheClick() throws Exception {
        Dialog dialog = new Dialog(activity.get());
        DialogWrapper wrapper = new DialogWrapper(activity.get());
        Button ok = new Button(activity.get());
        ok.setText("Confirm order");
        wrapper.addView(ok);
        dialog.setContentView(wrapper);
        dialog.show();
        host.run(200);

        int[] location = new int[2];
        ok.getLocationInWindow(location);
        tap(dialog.getWindow().getDecorView(), location[0] + 5, location[1] + 5);
        assertTrue(host.until(() -> events("CLICK").size() == 1, 3000));
        JSONObject position = new JSONObject(events("CLICK").get(0).eventDetails).getJSONObject("ps");
        assertEquals(location[0] + 5, position.getInt("x"));
        assertEquals(location[1] + 5, position.getInt("y"));
    }

    @Test
    public void recorderSnapshotsTheActivityIntoTheStretchFolder() throws Exception {
        assertTrue(host.until(() -> ScreenShotTracker.count(ScreenShotTracker.class) >= 2, 5000));
        ScreenShotTracker shot = ScreenShotTracker.listAll(ScreenShotTracker.class).get(0);
        assertEquals(session, shot.sessionID);
        assertEquals(0, shot.durationIndex);
        File file = new File(shot.screenshotPath);
        assertEquals(new File(app.getFilesDir(), "Snapshots/" + session + "/0"), file.getParentFile());
        try (InputStream in = new FileInputStream(file)) {
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
    }

    @Test
    public void swipeDirectionTakesTheSectorAroundEachAxis() {
        SwipeTracker tracker = new SwipeTracker(app, 0);
        assertEquals(Constant.SWIPE.Direction.RIGHT, tracker.getDirection(0, 0, 10, 0));
        assertEquals(Constant.SWIPE.Direction.UP, tracker.getDirection(0, 0, 0, -10));
        assertEquals(Constant.SWIPE.Direction.LEFT, tracker.getDirection(0, 0, -10, 0));
        assertEquals(Constant.SWIPE.Direction.DOWN, tracker.getDirection(0, 0, 0, 10));
        assertEquals(Constant.SWIPE.Direction.UP, tracker.getDirection(0, 0, 10, -11));
        assertEquals(Constant.SWIPE.Direction.RIGHT, tracker.getDirection(0, 0, 10, 9));
        assertEquals(Constant.SWIPE.Direction.DOWN, tracker.getDirection(0, 0, 9, 10));
    }
}
