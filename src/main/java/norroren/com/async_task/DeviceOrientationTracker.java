/*
 * AsyncTask that records a device orientation event for a session fixed at construction. It uses
 * the event time the caller captured, not the time the task runs. The orientation is the first
 * Integer passed to execute().
 */
package norroren.com.async_task;

import android.os.AsyncTask;

import norroren.com.helper.EventTrackerHelper;
import norroren.com.module.session.SDKSession;

import timber.log.Timber;

public final class DeviceOrientationTracker extends AsyncTask<Integer, Void, String> {


    private long eventTime;
    private SDKSession sdkSession;

    public DeviceOrientationTracker(SDKSession sdkSession, long eventTime) {
        this.sdkSession = sdkSession;
        this.eventTime = eventTime;
    }

    @Override
    protected String doInBackground(Integer... params) {
        Timber.d(" Tracking Session Stop Event");

        EventTrackerHelper eventTrackerHelper = EventTrackerHelper.getInstance();
        eventTrackerHelper.trackDeviceOrientation(sdkSession, params[0], eventTime);
        return null;
    }

}
