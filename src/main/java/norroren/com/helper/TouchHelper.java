/*
 * Finds the view under a touch point and builds a dotted path of view class names leading to it.
 * Touch coordinates are set through the static X and Y. getSelectedView then starts at the root
 * and descends through every child group, moving the selection to any child whose on-screen
 * rectangle contains the point and lies within the current selection.
 */
package norroren.com.helper;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

public final class TouchHelper {

    private static TouchHelper instance;
    private View selectedView = null;
    /**
     * Screen coordinates shared statically; they are truncated to int when tested.
     */
    private static float X,Y;
    private String viewHierarchy;

    private TouchHelper(){
    }

    public static TouchHelper getInstance(){
        if(instance==null){
            instance = new TouchHelper();
        }
        return instance;
    }

    public static float getX(){
        return X;
    }

    public static float getY(){
        return Y;
    }

    public static void setX(float x){
        X=x;
    }

    public static void setY(float y){
        Y=y;
    }

    public View getSelectedView(View rootView){
        selectedView = rootView;
        viewHierarchy = selectedView.getClass().getSimpleName();

        if(rootView instanceof ViewGroup) {
            parseViewForSelection((ViewGroup) rootView);
        }
        return selectedView;
    }

    public Rect getViewBoundary(View view){
        Rect childRect = new Rect();
        view.getLocalVisibleRect(childRect);
        // The global call overwrites the local result, so the rectangle is in screen coordinates.
        view.getGlobalVisibleRect(childRect);

        return childRect;
    }

    public String getViewHierarchy(){
        return viewHierarchy;
    }

    public void parseViewForSelection(ViewGroup rootView){

            int childCount = rootView.getChildCount();

            for (int i = 0; i < childCount; i++) {
                View childView = rootView.getChildAt(i);

                // A null child stops the scan of the remaining siblings of this group.
                if (childView == null)
                    break;

                Rect childRect = getViewBoundary(childView);
                Rect selectedViewRect = getViewBoundary(selectedView);

                boolean tapedOnChildView = childRect.contains((int)X, (int)Y);
                boolean childBelongsToOldView = selectedViewRect.contains(childRect);

                if (tapedOnChildView && childBelongsToOldView) {
                    // For example, a tap on a button inside a LinearLayout under a FrameLayout
                    // root yields "FrameLayout.LinearLayout.Button".
                    this.viewHierarchy += "." + childView.getClass().getSimpleName();
                    selectedView = childView;
                }

                if(childView instanceof ViewGroup)
                    parseViewForSelection((ViewGroup) childView);
            }

    }
}
