/*
 * AsyncTask that records a click. It finds the view under the touch inside the view given at
 * construction and labels it with its text, or with its class name when the text is too short. The
 * label, the view hierarchy and the two Float coordinates from execute() go to EventTrackerHelper,
 * along with the session current when the task runs.
 */
package norroren.com.async_task;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import norroren.com.callback.LifecycleCallback;
import norroren.com.helper.EventTrackerHelper;
import norroren.com.helper.TouchHelper;

import timber.log.Timber;

public final class TouchTracker extends AsyncTask<Float, Void, String> {

    private final View view;
    private final Context context;
    private final long eventTime;

    public TouchTracker(Context context, View view, long eventTime) {
        this.context = context;
        this.view = view;
        this.eventTime = eventTime;
    }

    @Override
    protected String doInBackground(Float... params) {
        Timber.d(" Tracking Touch though Touch Tracker ");

        TouchHelper touchHelper = TouchHelper.getInstance();
        // The hierarchy is read from the same shared helper right after this lookup.
        View selectedView = touchHelper.getSelectedView(view);

        Timber.d(selectedView.toString());

        String viewHierarchy = touchHelper.getViewHierarchy();
        String selectedText = selectedView.getClass().getSimpleName();
        String text = "";

        if (selectedView instanceof TextView) {
            text = ((TextView) selectedView).getText().toString() + " ";
        } else if (selectedView instanceof AppCompatTextView) {
            text = ((AppCompatTextView) selectedView).getText().toString() + " ";

        }
        // Text is kept only if it is longer than one character after trimming. "OK" is recorded as
        // "OK " with its added space, while a label like "A" or an empty one falls back to the
        // class name, such as TextView.
        if (text.trim().length() > 1) {
            selectedText = text;
        }

        Timber.d(selectedText);

        EventTrackerHelper eventTrackerHelper = EventTrackerHelper.getInstance();

        eventTrackerHelper.trackClickEvent(LifecycleCallback.getInstance(context).getSession(), params[0], params[1], selectedText, viewHierarchy,eventTime);
        return null;
    }

}
