/*
 * Runs GCTask every five seconds on a Handler while the service is started, stopping the cycle
 * when the app's task is removed or the service is destroyed.
 */
package norroren.com.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import androidx.annotation.Nullable;

import norroren.com.task.GCTask;

import timber.log.Timber;

public class GarbageCleaner extends Service {
    Handler delayHandler = new Handler();
    /**
     * Set by onTaskRemoved and checked after each run, so the run in progress finishes and only
     * the next one is not posted.
     */
    boolean taskRemoved;
    private final Runnable daemon = new Runnable() {
        @Override
        public void run() {
            Timber.d("Trying to clean garbage");
            new GCTask(getBaseContext()).perform();
            if (!taskRemoved)
                delayHandler.postDelayed(this, 5000);
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        Timber.d("Garbage Cleaner Service Task Started.");
        // Cleared on each start, so a start after the task was removed resumes the cycle.
        this.taskRemoved = false;
        // A repeated start keeps one polling loop.
        delayHandler.removeCallbacks(daemon);
        daemon.run();
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Timber.d("Garbage Cleaner Service Task Removed");
        this.taskRemoved = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        delayHandler.removeCallbacks(daemon);
    }
}
