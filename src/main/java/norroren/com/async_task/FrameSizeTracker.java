/*
 * AsyncTask that records a frame size event using the event time captured at construction. The
 * session is looked up from LifecycleCallback when the task runs, not when it is created.
 * execute() needs at least four Floats, which are forwarded in order as params[0] to params[3];
 * with fewer, doInBackground throws.
 */
package norroren.com.async_task;

import android.content.Context;
import android.os.AsyncTask;

import norroren.com.callback.LifecycleCallback;
import norroren.com.helper.EventTrackerHelper;
import norroren.com.module.session.SDKSession;

import timber.log.Timber;

public class FrameSizeTracker extends AsyncTask<Float, Void, String> {

    private final Context context;
    private final long eventTime;

    public FrameSizeTracker(Context context, long eventTime) {
        this.context = context;
        this.eventTime = eventTime;
    }

    @Override
    protected String doInBackground(Float... params) {
        Timber.d("Tracking Scroll though Scroll Tracker " + params[1]);

        EventTrackerHelper eventTrackerHelper = EventTrackerHelper.getInstance();
        SDKSession sdkSession = LifecycleCallback.getInstance(context).getSession();

        eventTrackerHelper.trackFrameSizeEvent(sdkSession, params[0], params[1]
                , params[2],params[3],eventTime);
        return null;
    }

}
