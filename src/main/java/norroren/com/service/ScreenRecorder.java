/*
 * Captures screenshots of the active activity while a session view is open. Each start appends a
 * new duration to the current SDK session and reads the replay frame rate from the session's
 * configuration. If replay is enabled, it ticks a Handler loop that queues two capture tasks per
 * tick on a serial executor. Captures are written as numbered JPEG files in the session's snapshot
 * directory, and each is recorded as a ScreenShotTracker row tied to the latest duration. The
 * shutDown flag, set by task removal, memory trimming or destruction, ends the loop and closes the
 * duration. The view's start and stop are reported through ViewStartTracker and ViewStopTracker.
 */
package norroren.com.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;

import androidx.annotation.Nullable;

import norroren.com.Constant;
import norroren.com.async_task.ViewStartTracker;
import norroren.com.async_task.ViewStopTracker;
import norroren.com.callback.LifecycleCallback;
import norroren.com.helper.ConfigureHelper;
import norroren.com.helper.ScreenRecordingHelper;
import norroren.com.model.ScreenShotTracker;
import norroren.com.module.session.SDKSession;
import norroren.com.module.session.SDKSessionDuration;
import norroren.com.task.InternalStorageTask;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

public final class ScreenRecorder extends Service {

    public SDKSession session;
    ScreenRecordingHelper screenRecordingHelper;
    ConfigureHelper configureHelper;
    InternalStorageTask internalStorageFileService;
    Handler delayHandler = new Handler();
    private boolean shutDown = false;
    /**
     * Number used for the next file name. It advances only after a file is confirmed on disk and
     * is reset to 0 on start and on shutdown.
     */
    public Integer count = 0;
    /**
     * Notional capture time in ms, advanced by delta for each accepted capture.
     */
    private long timer = 0;
    /**
     * Tick period in ms; it stays 200 until init derives it from the configured fps.
     */
    private long delta = 200;
    private SerialExecutor serialExecutor;
    private SDKSessionDuration sessionDuration;
    private int fps = 5;

    /**
     * Runs submitted tasks one at a time, in submission order, on the AsyncTask thread pool. Each
     * wrapper calls scheduleNext in finally, so a task that throws still hands over to the next.
     * mActive being null means nothing is running, which is when execute starts the chain.
     */
    private final class SerialExecutor implements Executor {
        final ArrayDeque<Runnable> mTasks = new ArrayDeque<>();
        Runnable mActive;

        public synchronized void execute(final Runnable r) {
            mTasks.offer(new Runnable() {
                @Override
                public void run() {
                    try {
                        r.run();
                    } catch (Exception e) {
                        if (Constant.Build.TYPE.DEV.name().contentEquals(Constant.Build.TYPE.DEV.name())) {
                            e.printStackTrace();
                        }
                    } finally {
                        scheduleNext();
                    }
                }
            });
            if (mActive == null) {
                scheduleNext();
            }
        }

        protected synchronized void scheduleNext() {
            // poll returns null on an empty queue, leaving mActive null as the idle marker that
            // execute checks.
            if ((mActive = mTasks.poll()) != null) {
                AsyncTask.THREAD_POOL_EXECUTOR.execute(mActive);
            }
        }
    }

    private final class RecordAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            // There may be no active activity, for example between screens; the pass then captures
            // nothing.
            WeakReference<Activity> activityWeakReference = new WeakReference<>(LifecycleCallback.getInstance(getApplication()).getActiveActivity());
            Activity activity = activityWeakReference.get();
            if (activity == null) {
                Timber.d("Screen Is Not Ready For Recording.");
            }
            // At least one duration is required because the saved tracker refers to the last
            // duration's index.
            if (activity != null && session != null && session.getSessionDurations().size() > 0) {
                Timber.d("Recording Screen - " + activity.getLocalClassName());
                for (int i = 0; i < 1; i++) {
                    String filePath = screenRecordingHelper.getSnapshotStorageDirectory(session) + "/" + count + ".jpg";
                    Timber.d("Trying to Capture %s ", filePath);
                    boolean wasScreenCaptured = screenRecordingHelper.takeScreenshot(activity, filePath);
                    File file = new File(filePath);
                    boolean isFileExists = file.exists() && file.isFile() && file.canRead();
                    Timber.d("File was captured %s ? %s ", filePath, wasScreenCaptured);
                    Timber.d("File was created %s ? %s ", filePath, isFileExists);
                    // A tracker is saved only when the helper reports success, the file is
                    // readable and the session has a property to take the id from.
                    if (wasScreenCaptured && isFileExists && session.getSessionProperty() != null) {
                        ScreenShotTracker screenShotTracker = new ScreenShotTracker(session.getSessionProperty().getSessionId(),
                                session.getSessionDurations().size() - 1, filePath);
                        screenShotTracker.save();
                        // The same path is rebuilt and checked again before count advances, so a
                        // missing file keeps its number for the next capture.
                        File fileToCheck = new File(screenRecordingHelper.getSnapshotStorageDirectory(session) + "/" + count + ".jpg");
                        if (fileToCheck.exists()) {
                            Timber.d("Counter increment accepted.");
                            count++;
                        } else {
                            Timber.d("Counter increment rejected.");
                        }
                        Timber.d("Captured Screenshot @  time: %s ms count : %s", timer, count);
                        timer += delta;
                    } else {
                        Timber.d("Screen Rejected");
                    }
                }
            }
            return null;
        }
    }

    /**
     * Must run before onStartCommand reads sessionDuration, and needs LifecycleCallback to hold a
     * session with a property.
     */
    private final void init() {
        this.internalStorageFileService = InternalStorageTask.getInstance(getBaseContext());
        this.serialExecutor = new SerialExecutor();
        Timber.d("Initialising Screen Record Service ");
        this.screenRecordingHelper = ScreenRecordingHelper.getInstance(getApplication());
        this.configureHelper = ConfigureHelper.getInstance(getApplication());
        shutDown = false;
        count = 0;
        timer = 0;
        session = LifecycleCallback.getInstance(getApplication()).getSession();
        // The new duration's index is the current size, which is the index it takes once added;
        // this matches the size() - 1 used when saving captures.
        sessionDuration = new SDKSessionDuration(session.getSessionProperty().getSessionId(), session.getSessionDurations().size(), System.currentTimeMillis());
        session.addSessionDuration(sessionDuration);
        Timber.d("Configuration settings for the session is %s", session.getSessionProperty().getConfiguration().toString());
        try {
            JSONObject jsonObject = new JSONObject(session.getSessionProperty().getConfiguration());
            String videoQualityParams = (String) configureHelper.getConfiguration(jsonObject, "replayConfig.videoQualityParams.name");
            Timber.d("Video quality for session from configuration is %s", videoQualityParams);
            JSONObject defaultVideoParamJsonObject =
                    (JSONObject) ((JSONArray) configureHelper.getConfiguration(jsonObject, "replayConfig.videoQualityParams.params.default")).get(0);
            // With fps 5, delta becomes 1000 / (5 - 1) = 250 ms. If any lookup here throws, fps
            // and delta keep their current values.
            this.fps = defaultVideoParamJsonObject.getInt("fps");
            Timber.d("FPS for session is %s", fps);
            this.delta = 1000 / (fps - 1);
            Timber.d("Delta for session is %s", delta);

        } catch (Exception e) {
            if (Constant.Build.TYPE.DEV.name().contentEquals(Constant.Build.TYPE.DEV.name())) {
                e.printStackTrace();
            }
        }
        // Taken from the global configuration, not from the session's own configuration used
        // above.
        boolean isScreenRecordingEnabled = (boolean) configureHelper.getConfiguration("replayConfig.enabled");
        if (isScreenRecordingEnabled) {
            screenRecordDaemon.run();
        }
        Timber.d("Starting Screen Record Service ");
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        init();
        long time = sessionDuration.getViewStartTime();
        // The reported view start is the new duration's start time.
        new ViewStartTracker(time).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, session);
        Timber.d("Tracking View Start: " + time);
        // With START_NOT_STICKY the system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        count = 0;
        shutDown = true;
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        count = 0;
        shutDown = true;
    }

    private Runnable screenRecordDaemon = new Runnable() {
        public void run() {
            // Both captures go through the one serial executor, so each numbered file is written once.
            new RecordAsyncTask().executeOnExecutor(serialExecutor);
            new RecordAsyncTask().executeOnExecutor(serialExecutor);
            // Rescheduling stops once shutDown is set, but that final tick still queues its two
            // captures.
            if (!shutDown) {
                delayHandler.postDelayed(this, delta);
            }
            if (shutDown) {
                count = 0;
                Timber.d("Recording Screen Completed. ");
                // An end time already set, for example by onDestroy, is kept.
                if (sessionDuration.getEndTime() == 0)
                    sessionDuration.setEndTime(System.currentTimeMillis());
            }
        }
    };

    @Override
    public void onDestroy() {
        count = 0;
        shutDown = true;
        Timber.d("Destroying Screen Record Service ");
        long time = System.currentTimeMillis();
        // The end time and view start time are set to the same moment that ViewStopTracker
        // reports.
        sessionDuration.setEndTime(time);
        sessionDuration.setViewStartTime(time);
        new ViewStopTracker(time).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, session);
        Timber.d("Tracking View End: " + time);
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
