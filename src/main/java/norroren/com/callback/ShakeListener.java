/*
 * Reports each shake that the seismic ShakeDetector detects as a shake event through
 * EventTrackerHelper, against the session held by the LifecycleCallback singleton built from the
 * stored context.
 */
package norroren.com.callback;

import android.content.Context;

import norroren.com.helper.EventTrackerHelper;
import norroren.com.module.session.SDKSession;

import com.squareup.seismic.ShakeDetector;

import timber.log.Timber;

public final class ShakeListener implements ShakeDetector.Listener {

    public final Context context;

    public ShakeListener(Context context) {
        this.context=context;
    }

    @Override
    public void hearShake() {
        Timber.d(" Shake Event Occurred ");
        LifecycleCallback lifecycleCallback = LifecycleCallback.getInstance(context);
        SDKSession sdkSession = lifecycleCallback.getSession();
        EventTrackerHelper eTrackerHelper = EventTrackerHelper.getInstance();
        eTrackerHelper.trackShakeEvent(sdkSession);
    }
}
