/*
 * AsyncTask that records a scroll event, looking up the current session from LifecycleCallback on
 * the background thread. The first two Floats from execute() go to trackScrollEvent together with
 * the event time fixed at construction, so queueing delay does not shift the recorded time.
 */
package norroren.com.async_task;

import android.content.Context;
import android.os.AsyncTask;

import norroren.com.callback.LifecycleCallback;
import norroren.com.helper.EventTrackerHelper;
import norroren.com.module.session.SDKSession;

import timber.log.Timber;

public final class ScrollTracker extends AsyncTask<Float, Void, String> {

    private final Context context;
    private final long eventTime;

    public ScrollTracker(Context context, long eventTime) {
        this.context = context;
        this.eventTime = eventTime;
    }

    @Override
    protected String doInBackground(Float... params) {
        Timber.d("Tracking Scroll though Scroll Tracker " + params[1]);

        EventTrackerHelper eventTrackerHelper = EventTrackerHelper.getInstance();
        SDKSession sdkSession = LifecycleCallback.getInstance(context).getSession();

        eventTrackerHelper.trackScrollEvent(sdkSession, params[0], params[1],eventTime);
        return null;
    }

}
