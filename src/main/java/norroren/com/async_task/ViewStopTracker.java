/*
 * AsyncTask that records a view stop event for the SDKSession passed first to execute(). The event
 * time is captured at construction and logged, so any delay before the task runs does not change
 * the recorded time.
 */
package norroren.com.async_task;

import android.os.AsyncTask;

import norroren.com.helper.EventTrackerHelper;
import norroren.com.module.session.SDKSession;

import timber.log.Timber;

public final class ViewStopTracker extends AsyncTask<SDKSession, Void, String>
{

    private final long eventTime;

    public ViewStopTracker(long eventTime)
    {
        this.eventTime = eventTime;
    }

    @Override
    protected String doInBackground(SDKSession... sdkSessions)
    {
        Timber.d(" Tracking Session Stop Event " + eventTime);

        EventTrackerHelper eventTrackerHelper = EventTrackerHelper.getInstance();
        eventTrackerHelper.trackViewStopEvent(sdkSessions[0], eventTime);
        return null;
    }

}
