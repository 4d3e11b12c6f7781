/*
 * Stand-in for the Firebase JobDispatcher (that library is not served): builds jobs and keeps
 * what is scheduled, by tag; nothing runs them.
 */
package com.firebase.jobdispatcher;

import java.util.LinkedHashMap;
import java.util.Map;

public final class FirebaseJobDispatcher {

    private final Map<String, Job> scheduled = new LinkedHashMap<>();

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public void mustSchedule(Job job) {
        scheduled.put(job.getTag(), job);
    }

    public Map<String, Job> getScheduled() {
        return scheduled;
    }
}
