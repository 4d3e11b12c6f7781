/*
 * Turns scroll gestures on the current Activity into tracking tasks. On each scroll callback it
 * searches the Activity's view tree depth-first for the first ListView or RecyclerView, estimates
 * that list's vertical scroll offset, and starts a ScrollTracker with the touch-down X and that
 * offset. A SwipeTracker starts only once per gesture, detected through the static swipeEventTime.
 * The context must be an Activity, because onScroll casts it.
 */
package norroren.com.callback;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import norroren.com.async_task.ScrollTracker;
import norroren.com.async_task.SwipeTracker;

import timber.log.Timber;

public class SDKGestureListener extends GestureDetector.SimpleOnGestureListener {

    private Context context;
    /**
     * Event time of the down event of the last gesture sent to SwipeTracker; it is static, so all
     * listeners share it.
     */
    private static long swipeEventTime=0;

    public SDKGestureListener(Context context){
        this.context=context;
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        Timber.d("motion down");
        // Returns true so the down event counts as consumed.
        return  true;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {
        Timber.d("Long Pressed : ");
        super.onLongPress(motionEvent);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        Timber.d("Singe Tap on ");
        return super.onSingleTapConfirmed(motionEvent);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        ViewGroup viewGroup = (ViewGroup) ((Activity) context).findViewById(android.R.id.content).getRootView();
        float scrollOffset=0;
        // The offset stays 0 when no list is found or, for a ListView, when the list has no
        // children.
        Object object = recursivelyFindListView(viewGroup);
        if(object != null){
            if(object instanceof RecyclerView){
                RecyclerView recyclerView = (RecyclerView) object;
                scrollOffset = recyclerView.computeVerticalScrollOffset();
                Timber.d("Scroll Debug recycler scroll offset: " + scrollOffset);

            }
            else if (object instanceof ListView){
                ListView listView = (ListView) object;
                View v = listView.getChildAt(0);
                if (v != null) {
                    // The estimate assumes every row has the first visible row's height: first
                    // visible position 3, row height 100 and top -40 give 40 + 300 = 340.
                    scrollOffset = -(v.getTop()) + (listView.getFirstVisiblePosition() * v.getHeight());
                }
                Timber.d("Scroll Debug ListView scroll offset: " + scrollOffset);

            }
        }
               // A ScrollTracker runs on every scroll callback, so one drag produces many of them.
               ScrollTracker scrollTracker = new ScrollTracker(context,System.currentTimeMillis());
                scrollTracker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, e1.getRawX(),
                        scrollOffset);

        // e1 is the gesture's down event and is the same across all scroll callbacks of one drag,
        // so a change in its event time marks a new gesture.
        if(swipeEventTime != e1.getEventTime()){
            swipeEventTime = e1.getEventTime();
            SwipeTracker swipeTracker = new SwipeTracker(context, System.currentTimeMillis());
            swipeTracker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    e1.getRawX(), e1.getRawY(), e2.getX(), e2.getY(), e1.getRawX(), e1.getRawY());
        }

        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    /**
     * Recursively find scroll view by parsing through UI Hierarchy
     */
    @Nullable
    private static Object recursivelyFindListView(View targetView){

        // ListView and RecyclerView are ViewGroups, so this test admits any ViewGroup; any other
        // view ends this branch with null.
        if(  (targetView instanceof ViewGroup) ||  (targetView instanceof ListView)
                ||  (targetView instanceof RecyclerView)){ // if inherit from ViewGroup or ListView
            ViewGroup v = (ViewGroup)targetView;

            if((v instanceof ListView)||(v instanceof RecyclerView)){
                return v; // if it is a ListView or RecyclerView
            }

            // Depth-first: a match found under an earlier child wins over later siblings.
            for(int i=0;i<v.getChildCount();i++){ //loop through child
                Object childView = recursivelyFindListView(v.getChildAt(i)); // get child
                if(childView!= null){  // if childView is not null

                    return childView; // recursively loop until find the ListView
                }
            }
        }else{
            return null;
        }
        return null;
    }
}
