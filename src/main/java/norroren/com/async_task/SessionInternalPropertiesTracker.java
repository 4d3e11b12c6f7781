/*
 * AsyncTask that records internal session properties for the SDKSession passed first to execute(),
 * stamped with the event time given to the constructor. Only the first session argument is used;
 * any others are ignored.
 */
package norroren.com.async_task;

import android.os.AsyncTask;

import norroren.com.helper.EventTrackerHelper;
import norroren.com.module.session.SDKSession;

import timber.log.Timber;

public final class SessionInternalPropertiesTracker extends AsyncTask<SDKSession, Void, String> {


    private final long eventTime;

    public SessionInternalPropertiesTracker(long eventTime) {
        this.eventTime = eventTime;
    }

    @Override
    protected String doInBackground(SDKSession... sdkSessions) {
        Timber.d(" Tracking Session Stop Event" );

        EventTrackerHelper eventTrackerHelper = EventTrackerHelper.getInstance();
        eventTrackerHelper.trackSessionInternalPropertiesEvent(sdkSessions[0], eventTime);
        return null;
    }

}
