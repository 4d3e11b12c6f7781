package norroren.com.helper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Draws an activity's window into a bitmap.
 */
public final class ScreenShotHelper {

    // Synchronized: two capture tasks may draw the same view hierarchy at once.
    public static synchronized Bitmap takeScreenshotBitmap(Activity activity, int width, int height) {
        // ARGB_8888 takes four bytes per pixel, so 1080 by 1920 is 8,294,400 bytes. Anything of
        // the window beyond width by height is cut off.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        activity.getWindow().getDecorView().draw(new Canvas(bitmap));
        return bitmap;
    }
}
