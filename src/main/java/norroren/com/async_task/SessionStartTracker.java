/*
 * AsyncTask that records a session start event for the first norroren_interface Session passed to
 * execute(), using the event time given at construction.
 */
package norroren.com.async_task;

import android.os.AsyncTask;

import norroren.com.norroren_interface.Session;
import norroren.com.helper.EventTrackerHelper;

import timber.log.Timber;

public class SessionStartTracker extends AsyncTask<Session, Void, String> {

    long eventTime;

    public SessionStartTracker(long eventTime) {
        this.eventTime = eventTime;
    }

    @Override
    protected String doInBackground(Session... sdkSessions) {
        Timber.d("Tracking Session Start Event");

        EventTrackerHelper eventTrackerHelper = EventTrackerHelper.getInstance();
        eventTrackerHelper.trackSessionStartEvent(sdkSessions[0], eventTime);
        return null;
    }

}
