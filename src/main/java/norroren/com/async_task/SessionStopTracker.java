/*
 * AsyncTask that records a session stop event for the first norroren_interface Session passed to
 * execute(), using the event time fixed at construction.
 */
package norroren.com.async_task;

import android.os.AsyncTask;

import norroren.com.norroren_interface.Session;
import norroren.com.helper.EventTrackerHelper;

import timber.log.Timber;

public final class SessionStopTracker extends AsyncTask<Session, Void, String> {

    private final long eventTime;

    public SessionStopTracker(long eventTime) {
        this.eventTime = eventTime;
    }

    @Override
    protected String doInBackground(Session... sdkSessions) {
        Timber.d(" Tracking Session Stop Event");

        EventTrackerHelper eventTrackerHelper = EventTrackerHelper.getInstance();
        eventTrackerHelper.trackSessionStopEvent(sdkSessions[0], eventTime);
        return null;
    }

}
