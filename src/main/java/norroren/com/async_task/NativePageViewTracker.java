/*
 * AsyncTask that records a native page view for a session fixed at construction. It passes the
 * first two Strings from execute() and the caller's event time to EventTrackerHelper.
 */
package norroren.com.async_task;

import android.os.AsyncTask;

import norroren.com.helper.EventTrackerHelper;
import norroren.com.module.session.SDKSession;

public class NativePageViewTracker  extends AsyncTask<String, Void, String> {
    long eventTime;
    SDKSession sdkSession;

    public NativePageViewTracker(SDKSession sdkSession, long eventTime) {
        this.sdkSession = sdkSession;
        this.eventTime = eventTime;
    }

    @Override
    protected String doInBackground(String... params) {
        EventTrackerHelper eventTrackerHelper = EventTrackerHelper.getInstance();
        eventTrackerHelper.trackNativePageViewEvent(sdkSession, params[0], params[1],eventTime);
        return null;
    }
}
