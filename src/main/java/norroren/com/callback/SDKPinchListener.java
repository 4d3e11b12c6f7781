/*
 * Reports pinch gestures to EventTrackerHelper for the current session. Reports are throttled by
 * the static previousPinchEventREcordTime, which onScaleBegin clears, so the first scale callback
 * of each gesture is always recorded.
 */
package norroren.com.callback;

import android.content.Context;
import android.view.ScaleGestureDetector;

import norroren.com.helper.EventTrackerHelper;
import norroren.com.module.session.SDKSession;

import timber.log.Timber;

public final class SDKPinchListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    private Context context;
    public static long previousPinchEventREcordTime = 0;

    public SDKPinchListener(Context context){
        this.context=context;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        Timber.d("Scale Start");
        previousPinchEventREcordTime=0;
        return super.onScaleBegin(detector);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        Timber.d(" Pinch Event Occurred ");
        long currentTime = System.currentTimeMillis();

        Timber.d("current event %s previous time %s",currentTime,previousPinchEventREcordTime);
        // Integer division means gaps under 2000 ms are dropped: 1500 ms gives 1 and is discarded,
        // while 2000 ms gives 2 and is recorded. The timestamp also moves forward on a discard, so
        // steady pinching keeps being dropped until a gap of 2 s or a new gesture.
        if(((currentTime - previousPinchEventREcordTime)/1000)<=1){ //discard pinch events that follow the previous one too closely
            Timber.d("Pinch event discarded");
            previousPinchEventREcordTime = currentTime;
            return  true;
        }
        previousPinchEventREcordTime = currentTime;

        float scaleFactor =detector.getScaleFactor();
        detector.getCurrentSpan();
        // The focus point, not the span, is what gets passed on as spanX and spanY.
        float spanX = detector.getFocusX();
        float spanY = detector.getFocusY();
        float currentSpanX = detector.getCurrentSpanX();
        float currentSpanY = detector.getCurrentSpanY();
        // 1 for spreading fingers or no change (factor at least 1), 0 for pinching in.
        int screenScale = scaleFactor >= 1 ? 1:0;

        Timber.d(" Scale %s , Current SpanX %s, Current SpanY %s,SpanX %s, SpanY %s, event time %s",scaleFactor,currentSpanX,currentSpanY,spanX,spanY,detector.getEventTime());
        LifecycleCallback lifecycleCallback = LifecycleCallback.getInstance(context);
        SDKSession sdkSession = lifecycleCallback.getSession();
        EventTrackerHelper eTrackerHelper = EventTrackerHelper.getInstance();
        eTrackerHelper.trackPinchEvent(sdkSession,screenScale,spanX,spanY);
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        super.onScaleEnd(detector);
        Timber.d("Scale End");
    }
}
