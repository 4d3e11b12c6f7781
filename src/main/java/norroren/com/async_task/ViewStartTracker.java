/*
 * AsyncTask that records a view start event for the SDKSession passed first to execute(). The
 * event time is fixed at construction and logged, so it reflects when the caller saw the view
 * start, not when the task runs.
 */
package norroren.com.async_task;

import android.os.AsyncTask;

import norroren.com.helper.EventTrackerHelper;
import norroren.com.module.session.SDKSession;

import timber.log.Timber;

public class ViewStartTracker extends AsyncTask<SDKSession, Void, String> {

    long eventTime;

    public ViewStartTracker(long eventTime) {
        this.eventTime = eventTime;
    }

    @Override
    protected String doInBackground(SDKSession... sdkSessions) {
        Timber.d(" Tracking View Start Event " + eventTime);

        EventTrackerHelper eventTrackerHelper = EventTrackerHelper.getInstance();
        eventTrackerHelper.trackViewStartEvent(sdkSessions[0], eventTime);
        return null;
    }

}
