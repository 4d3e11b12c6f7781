/*
 * AsyncTask that turns a swipe into a tracked event. execute() takes six Floats: start x, start y,
 * end x, end y, then the touch point's x and y. The start and end points give an angle that
 * Constant.SWIPE.Direction maps to a direction. The touch point is used to find the touched view
 * under the active activity's root view, and the resulting view hierarchy is sent with the
 * direction to EventTrackerHelper.
 */
package norroren.com.async_task;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import norroren.com.Constant;
import norroren.com.callback.LifecycleCallback;
import norroren.com.helper.EventTrackerHelper;
import norroren.com.helper.TouchHelper;
import norroren.com.module.session.SDKSession;

import timber.log.Timber;

public final class SwipeTracker extends AsyncTask<Float, Void, String> {

    private final Context context;
    private final long eventTime;

    public SwipeTracker(Context context, long eventTime) {
        this.context = context;
        this.eventTime = eventTime;
    }

    @Override
    protected String doInBackground(Float... params) {
        float start_x, start_y, end_x, end_y;

        start_x = params[0];
        start_y = params[1];
        end_x = params[2];
        end_y = params[3];

        Constant.SWIPE.Direction direction = getDirection(start_x, start_y, end_x, end_y);
        Timber.d("You swiped" + direction.name() + " values:" + direction.getValue());

        SDKSession sdkSession = LifecycleCallback.getInstance(context).getSession();
        View activeView = LifecycleCallback.getInstance(context).getActiveActivity().getWindow().getDecorView().getRootView();

        TouchHelper touchHelper = TouchHelper.getInstance();

        // The coordinates are set on TouchHelper statically before getSelectedView runs.
        // getViewHierarchy is read from the same shared instance after that lookup.
        TouchHelper.setX(params[4]);
        TouchHelper.setY(params[5]);
        touchHelper.getSelectedView(activeView);

        EventTrackerHelper.getInstance().trackSwipeEvent(sdkSession, params[4], params[5], direction, touchHelper.getViewHierarchy(),eventTime);
        return null;
    }

    public Constant.SWIPE.Direction getDirection(float startx, float starty, float x2, float y2) {
        double angle = getAngle(startx, starty, x2, y2);
        return Constant.SWIPE.Direction.get(angle);
    }

    public double getAngle(float x1, float y1, float x2, float y2) {

        // Screen y grows downward, so y1 - y2 makes upward motion positive. Adding PI and then 180
        // degrees adds a full 360, which the modulo removes, leaving atan2 in degrees in [0, 360).
        // Example: (0,100) to (0,0) gives atan2(100, 0), which is 90; a rightward swipe gives 0, a
        // leftward one 180 and a downward one 270.
        double rad = Math.atan2(y1 - y2, x2 - x1) + Math.PI;
        return (rad * 180 / Math.PI + 180) % 360;
    }


}
