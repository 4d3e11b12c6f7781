package norroren.com.callback;

import android.app.Activity;
import android.view.Window;

import androidx.appcompat.view.WindowCallbackWrapper;

/**
 * Sits in front of an activity's window callback and passes every call on to the original one.
 */
public final class WindowCallback extends WindowCallbackWrapper {

    /**
     * Every Window.Callback method falls through to the wrapped callback unchanged.
     */
    public WindowCallback(Window.Callback callback, Activity activity) {
        super(callback);
    }
}
