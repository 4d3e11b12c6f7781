/*
 * Records device rotations into the current session. On each sensor callback it reads the
 * Activity's configuration orientation. Only when that value differs from the one seen on the
 * previous callback does it map portrait to 0 and every other value to 270, then start a
 * DeviceOrientationTracker for the session held by LifecycleCallback. The last value is kept in a
 * static field, so all listener instances share it.
 */
package norroren.com.callback;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.view.OrientationEventListener;

import norroren.com.async_task.DeviceOrientationTracker;
import norroren.com.norroren_interface.Session;
import norroren.com.module.session.SDKSession;

import timber.log.Timber;

public final class SDKOrientationListener extends OrientationEventListener {

    private Context context;
    /**
     * 0 is the value Configuration uses for an undefined orientation, so it also marks that
     * nothing has been seen yet.
     */
    private static int previousOrientation = 0;

    public SDKOrientationListener(Context context) {
        super(context);
        this.context=context;
    }

    public SDKOrientationListener(Context context, int rate){
        super(context, rate);
        this.context=context;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // Uses the configuration orientation, not the angle argument, which is only logged; the
        // context must be an Activity.
        int currentOrientation = ((Activity) context).getResources().getConfiguration().orientation;

        if(previousOrientation == 0 || (previousOrientation != currentOrientation)){
            Timber.d("orientation : "+currentOrientation);
            Timber.d("Orientation Angle : "+orientation);

            boolean skipCaptureOrientationChange = false;
                // The first callback reporting portrait is not recorded.
            if(previousOrientation == 0 && currentOrientation == Configuration.ORIENTATION_PORTRAIT){
                    skipCaptureOrientationChange = true;
            }
            int landscapePortraitRotation = 0;
                if(!skipCaptureOrientationChange){
                    switch(currentOrientation){

                    case Configuration.ORIENTATION_PORTRAIT:
                        //Portrait
                        landscapePortraitRotation=0;
                        break;

                    default:
                        //Landscape
                        landscapePortraitRotation=270;
                        break;
                    }

                    LifecycleCallback lifecycleCallback = LifecycleCallback.getInstance(context);
                    SDKSession sdkSession = lifecycleCallback.getSession();

                    // if we received an orientation change but Session is already stopped
                    // we should discard this data.
                    if(sdkSession.getState()!= Session.SessionState.STOPPED){
                        DeviceOrientationTracker eventTrackerTask = new DeviceOrientationTracker(sdkSession, System
                                .currentTimeMillis());
                        eventTrackerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, landscapePortraitRotation);
                    }
                }

            } // end of if
        // Updated on every callback, including skipped ones, so a first portrait reading becomes
        // the baseline for later changes.
        this.previousOrientation = currentOrientation;
    }
}
