/*
 * Schedules four recurring background jobs that create videos, upload videos, upload events and
 * clean up garbage. All four use the same settings and differ only in their service class and tag.
 */
package norroren.com.helper;

import norroren.com.job.CreateVideo;
import norroren.com.job.GarbageCleaner;
import norroren.com.job.UploadEvents;
import norroren.com.job.UploadVideo;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;

/**
 * Helper class to schedule various job
 */
public class JobHelper {

    public static void scheduleVideoCreateJob(FirebaseJobDispatcher dispatcher) {
        // Runs in a 10 to 15 second window and recurs, survives reboots through Lifetime.FOREVER,
        // and retries failures with linear backoff.
        Job myJob = dispatcher.newJobBuilder().setService(CreateVideo.class) // the JobService that will be called
                .setTag("create-video").setLifetime(Lifetime.FOREVER).setRecurring(true).setTrigger(Trigger.executionWindow
                        (10, 15))
                .setRetryStrategy(RetryStrategy.DEFAULT_LINEAR)
                .setReplaceCurrent(false).build();
        // With replace-current off, scheduling again under an existing tag keeps the job already
        // scheduled instead of resetting it; mustSchedule throws rather than returning a failure
        // code.
        dispatcher.mustSchedule(myJob);
    }

    public static void scheduleVideoUploadJob(FirebaseJobDispatcher dispatcher) {
        // Same settings as the video creation job; the tag "upload-video" identifies this job to
        // the dispatcher.
        Job myJob = dispatcher.newJobBuilder().setService(UploadVideo.class) // the JobService that will be called
                .setTag("upload-video").setLifetime(Lifetime.FOREVER).setRecurring(true).setTrigger(Trigger.executionWindow
                        (10, 15))
                .setRetryStrategy(RetryStrategy.DEFAULT_LINEAR)
                .setReplaceCurrent(false).build();
        dispatcher.mustSchedule(myJob);
    }

    public static void scheduleEventsUploadJob(FirebaseJobDispatcher dispatcher) {
        // Same settings again, identified by the tag "upload-events".
        Job myJob = dispatcher.newJobBuilder().setService(UploadEvents.class) // the JobService that will be called
                .setTag("upload-events").setLifetime(Lifetime.FOREVER).setRecurring(true).setTrigger(Trigger.executionWindow
                        (10, 15))
                .setRetryStrategy(RetryStrategy.DEFAULT_LINEAR)
                .setReplaceCurrent(false).build();
        dispatcher.mustSchedule(myJob);
    }

    public static void scheduleGarbageCleanerJob(FirebaseJobDispatcher dispatcher) {
        // Same settings again, identified by the tag "garbage-cleaner".
        Job myJob = dispatcher.newJobBuilder().setService(GarbageCleaner.class) // the JobService that will be called
                .setTag("garbage-cleaner").setLifetime(Lifetime.FOREVER).setRecurring(true).setTrigger(Trigger.executionWindow
                        (10, 15))
                .setRetryStrategy(RetryStrategy.DEFAULT_LINEAR)
                .setReplaceCurrent(false).build();
        dispatcher.mustSchedule(myJob);
    }
}
