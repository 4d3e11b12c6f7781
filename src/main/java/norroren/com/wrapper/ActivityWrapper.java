/*
 * A FrameLayout that watches every touch passing to its children without consuming it. Each
 * intercepted event goes to a gesture detector and a pinch detector, and its raw screen position
 * goes to the shared TouchHelper singleton. A press and release within 5 pixels counts as a tap.
 * For a tap, the code finds the first ListView or RecyclerView in the window and adds its vertical
 * scroll offset to the raw Y, then hands X and Y to a TouchTracker task on the shared thread pool.
 * Size changes start a FrameSizeTracker task. An orientation listener is enabled on construction
 * and on attach, and disabled on detach. A static helper prints a view tree as indented text.
 */
package norroren.com.wrapper;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;

import norroren.com.async_task.FrameSizeTracker;
import norroren.com.async_task.TouchTracker;
import norroren.com.callback.SDKGestureListener;
import norroren.com.callback.SDKOrientationListener;
import norroren.com.callback.SDKPinchListener;
import norroren.com.helper.TouchHelper;

import timber.log.Timber;

@SuppressWarnings("unused")
public class ActivityWrapper extends FrameLayout {

    /**
     * Enabled in initialiseView and again on attach, disabled on detach; it is never null after
     * construction.
     */
    private SDKOrientationListener orientationListener;
    private GestureDetectorCompat gestureDetectorCompat;
    private ScaleGestureDetector scaleGestureDetector;
    /**
     * Must be an Activity for taps to work, because onInterceptTouchEvent casts it to Activity to
     * reach the window's content view.
     */
    public Context context;
    /**
     * View-local position of the last ACTION_DOWN, kept so the next ACTION_UP can be tested for a
     * tap.
     */
    public float startX;
    public float startY;
    /**
     * Static, so all instances share it: it holds the event time of the last tap reported, and
     * nested wrappers that see the same ACTION_UP report it only once.
     */
    public static long eventTime = 0;


    public ActivityWrapper(@NonNull Context context) {

        super(context);
        this.context = context;
        initialiseView();
    }

    public ActivityWrapper(@NonNull Context context, @Nullable AttributeSet attrs) {

        super(context, attrs);
        this.context = context;
        initialiseView();
    }

    public ActivityWrapper(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {

        super(context, attrs, defStyleAttr);
        this.context = context;
        initialiseView();
    }

    /**
     * Shared by all three constructors, so the detectors and the listener exist before any touch
     * or attach callback runs.
     */
    private void initialiseView() {

        gestureDetectorCompat = new GestureDetectorCompat(context, new SDKGestureListener(context));
        scaleGestureDetector = new ScaleGestureDetector(context, new SDKPinchListener(context));

        orientationListener = new SDKOrientationListener(context, SensorManager.SENSOR_DELAY_NORMAL);
        orientationListener.enable();
    }

    @Override
    protected void onSizeChanged(final int width, final int height, final int oldWidth, final int oldHeight) {

        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Runs on every size change, including the first layout, where Android passes old sizes of
        // 0; the task gets old width, old height, new width, new height as floats, in that order.
        FrameSizeTracker frameSizeTracker = new FrameSizeTracker(context, System.currentTimeMillis());
        frameSizeTracker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (float) oldWidth, (float) oldHeight, (float) width, (float) height);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // Taken before the detectors run, so the tracked time is the moment of interception.
        long eventTrackTime = System.currentTimeMillis();
        Timber.d("onInterceptTouchEvent " + eventTrackTime);
        gestureDetectorCompat.onTouchEvent(ev);
        scaleGestureDetector.onTouchEvent(ev);
        TouchHelper touchHelper = TouchHelper.getInstance();
        // Updated for every action, moves included, so TouchHelper always holds the latest screen
        // position rather than the last tap.
        touchHelper.setX(ev.getRawX());
        touchHelper.setY(ev.getRawY());

        // getAction is compared whole, so secondary-pointer actions match neither branch and only
        // single-finger down/up pairs are tested.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            startX = ev.getX();
            startY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_UP && isAClick(startX, ev.getX(), startY, ev.getY())) {
            // Skips an ACTION_UP whose event time was already reported by another wrapper.
            if (ev.getEventTime() != eventTime) {
                eventTime = ev.getEventTime();
                // The search starts at the window's root view, so the list found may lie outside
                // this wrapper.
                ViewGroup rootView = (ViewGroup) ((Activity) context).findViewById(android.R.id.content).getRootView();
                Object scrollableView = recursivelyFindListView(rootView);
                float yScrollOffset = ev.getRawY();
                if (scrollableView != null) {
                    if (scrollableView instanceof RecyclerView) {
                        // Vertical pixels the list has scrolled; for example, offset 300 and raw Y
                        // 500 give a reported Y of 800.
                        yScrollOffset = ((RecyclerView) scrollableView).computeVerticalScrollOffset();

                        float eventPositionY = ev.getRawY();
                        float finalPositionY = yScrollOffset + eventPositionY;
                        Timber.d("Tap Debug recycler event positiont: " + eventPositionY);
                        Timber.d("Tap Debug recycler scroll offset: " + yScrollOffset);
                        Timber.d("Tap Debug recycler calculated Tap position: " + finalPositionY);
                        yScrollOffset = finalPositionY;
                    } else if (scrollableView instanceof ListView) {
                        ListView listView = (ListView) scrollableView;
                        View c = listView.getChildAt(0); //this is the first visible row
                        if (c != null) {
                            // Estimates scroll by treating every row as tall as the first visible
                            // one: position 3, row height 100, top at -20 gives 20 + 300 = 320.
                            int scrollY = -c.getTop() + listView.getFirstVisiblePosition() * c.getHeight();
                            yScrollOffset = scrollY;

                            float eventPositionY = ev.getRawY();
                            float finalPositionY = yScrollOffset + eventPositionY;
                            Timber.d("Tap Debug recycler event positiont: " + eventPositionY);
                            Timber.d("Tap Debug recycler scroll offset: " + yScrollOffset);
                            Timber.d("Tap Debug recycler calculated Tap position: " + finalPositionY);
                            yScrollOffset = finalPositionY;
                        }
                    }
                }

                // With no scrollable view, or an empty ListView, the Y sent is the raw tap
                // position.
                TouchTracker touchTracker = new TouchTracker(context, this, eventTrackTime);
                touchTracker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ev.getRawX(), yScrollOffset);
            }

        }

        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Walks depth-first in child order and writes one line per view, each level indented by two
     * more spaces than its parent.
     */
    public static String getViewHierarchy(@NonNull View v) {

        StringBuilder desc = new StringBuilder();
        getViewHierarchy(v, desc, 0);

        return desc.toString();
    }

    /**
     * margin is raised once before the loop, so all children of a group share one depth.
     */
    private static void getViewHierarchy(View v, StringBuilder desc, int margin) {

        desc.append(getViewMessage(v, margin));

        if (v instanceof ViewGroup) {
            margin++;
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                getViewHierarchy(
                        vg.getChildAt(i),
                        desc,
                        margin
                );
            }
        }
    }

    private static String getViewMessage(View v, int marginOffset) {

        // A char array of length n holds n NUL chars, each replaced by two spaces: a margin of 2
        // gives four spaces.
        final String margin = new String(new char[marginOffset]).replace("\0", "  ");
        try {
            String resourceId = "no_resources";
            if (v.getResources() != null) {
                // Ids of zero or below, such as View.NO_ID, print as no_id; an id that isn't in
                // the resources makes getResourceName throw NotFoundException, which the catch
                // below turns into name_not_found.
                if (v.getId() > 0) {
                    resourceId = v.getResources().getResourceName(v.getId());
                } else {
                    resourceId = "no_id";
                }
            }

            return margin + "[" + v.getClass().getSimpleName() + "] " + resourceId + "\n";
        } catch (Resources.NotFoundException e) {
            return margin + "[" + v.getClass().getSimpleName() + "] " + "name_not_found" + "\n";
        }
    }

    @Nullable
    private static Object recursivelyFindListView(View view) {

        if (view instanceof ViewGroup || view instanceof ListView || view instanceof RecyclerView) {
            ViewGroup viewGroup = (ViewGroup) view;
            if (viewGroup instanceof ListView || viewGroup instanceof RecyclerView) {
                return viewGroup;
            }
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                final Object listView = recursivelyFindListView(viewGroup.getChildAt(i));
                if (listView != null) {
                    return listView;
                }
            }
        }
        return null;
    }

    /**
     * Both axes must move at most 5 pixels, inclusive: down at (10,10) and up at (15,16) moves 5
     * and 6, so it isn't a click.
     */
    private boolean isAClick(float startX, float endX, float startY, float endY) {

        final int CLICK_ACTION_THRESHOLD = 5;
        float differenceX = Math.abs(startX - endX);
        float differenceY = Math.abs(startY - endY);
        return !(differenceX > CLICK_ACTION_THRESHOLD || differenceY > CLICK_ACTION_THRESHOLD);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Only passes the event on; all tracking happens in onInterceptTouchEvent.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onAttachedToWindow() {

        super.onAttachedToWindow();
        // Enables the listener again on each attach, after the disable in onDetachedFromWindow.
        if (orientationListener != null) {
            orientationListener.enable();
        }


    }

    @Override
    protected void onDetachedFromWindow() {

        super.onDetachedFromWindow();
        // Disabled on every detach and enabled again if the view is attached once more.
        orientationListener.disable();

    }
}
