/*
 * Does under Robolectric what a device would do for the SDK. The constructor installs the process
 * lifecycle provider and a media-duration lookup that asks ffprobe about the SDK's video files.
 * run advances the main looper in 50 ms steps that match real sleeping time, and after each step
 * it creates, starts and destroys whatever services the application asked for. newApplication
 * clears the SDK's singletons and sets the manifest credentials, so a test calls it before
 * touching the SDK.
 */
package norroren.com;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import norroren.com.callback.LifecycleCallback;
import norroren.com.helper.ConfigureHelper;
import norroren.com.helper.GeneralHelper;
import norroren.com.helper.ScreenRecordingHelper;
import norroren.com.helper.SessionHelper;
import norroren.com.module.configure.SDKConfigurer;
import norroren.com.module.session.SDKSession;
import norroren.com.task.InternalStorageTask;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part that a device does for the SDK under Robolectric: the lifecycle provider, the
 * services the SDK asks for, a main looper kept in step with real time, and media durations.
 */
public final class AndroidHost {

    // What the backend stand-in's settings accept.
    public static final String SITE_ID = "example-site";
    public static final String TOKEN = "example-token";

    /** A screen with one button of a 100-character label and no list. */
    public static class ButtonActivity extends Activity {
        /**
         * Ten copies of ten digits, so exactly 100 characters.
         */
        public static final String LABEL = "0123456789".repeat(10);

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Button button = new Button(this);
            button.setId(1);
            button.setText(LABEL);
            FrameLayout content = new FrameLayout(this);
            // A fixed 300 by 120 pixel size, so the button's bounds do not depend on the label.
            content.addView(button, new FrameLayout.LayoutParams(300, 120));
            setContentView(content);
        }
    }

    private final Application application;
    /**
     * One controller per service class name, kept while the service runs, so a repeated start
     * reaches the same instance.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;

    public AndroidHost(Application application) {
        this.application = application;
        // Installs ProcessLifecycleOwner as an app's startup would, so process-wide foreground and
        // background events reach observers.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        // Compares the requested source with each file in the SDK's video folder. A match reports
        // its ffprobe length with no preparation delay. Any other source gets null.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            File[] videos = ScreenRecordingHelper.getInstance(application).getBaseVideoStorageDirectory().listFiles();
            for (File video : videos == null ? new File[0] : videos) {
                if (DataSource.toDataSource(application, Uri.parse(video.getAbsolutePath())).equals(dataSource)) {
                    return new ShadowMediaPlayer.MediaInfo(ffprobeMillis(video), 0);
                }
            }
            return null;
        });
    }

    /**
     * The test's application with the SDK's singletons forgotten, so they take this one, and the
     * app's manifest meta-data that gives the site id and token.
     */
    public static Application newApplication() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        for (Class<?> singleton : new Class<?>[]{ConfigureHelper.class, GeneralHelper.class,
                SessionHelper.class, InternalStorageTask.class, ScreenRecordingHelper.class,
                SDKConfigurer.class, SDKSession.class, LifecycleCallback.class}) {
            // Each listed class keeps its lazy singleton in a static field named "instance".
            // Setting it to null makes the next getInstance build a new one around this
            // application.
            Field field = singleton.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        Bundle metaData = new Bundle();
        metaData.putString("norroren.identifier", SITE_ID);
        metaData.putString("norroren.token", TOKEN);
        shadowOf(application.getPackageManager()).getInternalMutablePackageInfo(
                application.getPackageName()).applicationInfo.metaData = metaData;
        return application;
    }

    /** Runs the host until the condition holds, for at most this much real time. */
    public boolean until(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // The condition is checked before each 50 ms step, so one that already holds returns true
        // at once. The deadline is only checked after a failed check.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            run(50);
        }
        return true;
    }

    /** Stops first, so a stop and a start asked for at once leave the service running. */
    @SuppressWarnings("unchecked")
    public void serveServices() {
        Intent intent;
        // Stops are handled first. A stop and a start queued together destroy the old controller
        // and then build a fresh, running one.
        while ((intent = shadowOf(application).getNextStoppedService()) != null) {
            ServiceController<? extends Service> controller = services.remove(intent.getComponent().getClassName());
            if (controller != null) {
                controller.destroy();
            }
        }
        while ((intent = shadowOf(application).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null) {
                try {
                    // Built and created only the first time a class is started; later starts reuse
                    // it.
                    controller = Robolectric.buildService((Class<Service>) Class.forName(name), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                services.put(name, controller);
            }
            // Each start gets a startId one above the last, as the platform numbers repeated
            // starts.
            controller.startCommand(0, ++startId);
        }
    }

    /** Runs the main looper and the services for this much real time. */
    public void run(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // The end is checked before each step, so run(0) does nothing and run(3000) takes about 60
        // steps.
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50);
            // Idles the looper by the same 50 ms just slept, so posted delays and the real clock
            // stay in step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            serveServices();
        }
    }

    public static int ffprobeMillis(File video) {
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
                    "format=duration", "-of", "csv=p=0", video.getAbsolutePath()).start();
            String out = new String(process.getInputStream().readAllBytes()).trim();
            process.waitFor();
            // ffprobe prints the length in seconds, for example 2.5, which becomes 2500 ms. Any
            // failure, such as no ffprobe on the path or output that is not a number, gives 0.
            return (int) (Double.parseDouble(out) * 1000);
        } catch (Exception e) {
            return 0;
        }
    }
}
