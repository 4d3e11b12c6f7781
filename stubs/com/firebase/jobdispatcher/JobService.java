/*
 * Stand-in for the Firebase JobDispatcher (that library is not served): a service that runs
 * scheduled jobs; each start runs the job once, and the service stops when the job is finished.
 */
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    /**
     * needsReschedule is ignored here, while the library reschedules the job when it is true.
     */
    public void jobFinished(JobParameters job, boolean needsReschedule) {
        stopSelf();
    }

    /** A job whose onStartJob answers false has no work left, so it is finished at once. */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        JobParameters job = new JobParameters() {
        };
        if (!onStartJob(job)) {
            jobFinished(job, false);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
