/*
 * Stand-in for the Firebase JobDispatcher (that library is not served): builds jobs and starts a
 * scheduled job's service once, as a device's scheduler would; timing and retry are not kept.
 */
package com.firebase.jobdispatcher;

import android.content.Context;
import android.content.Intent;

public final class FirebaseJobDispatcher {

    private final Context context;

    public FirebaseJobDispatcher(Context context) {
        this.context = context;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public void mustSchedule(Job job) {
        context.startService(new Intent(context, job.getService()));
    }
}
