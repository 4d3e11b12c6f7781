package norroren.com.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.DisplayMetrics;

import norroren.com.Constant;
import norroren.com.module.session.SDKSession;

import java.io.File;
import java.io.FileOutputStream;

import timber.log.Timber;

/**
 * Lazy singleton holding the first context passed in; manages snapshot, video and log folders
 * under internal storage.
 */
public class ScreenRecordingHelper {
    private Context context;
    public static ScreenRecordingHelper instance;

    private ScreenRecordingHelper(Context context){
        this.context=context;
    }

    public static ScreenRecordingHelper getInstance(Context context){
        if(instance==null){
            instance= new ScreenRecordingHelper(context);
        }
        return instance;
    }
    /**
     * Returns Base Storage directory where snapshots are stored
     */
    public File getBaseSnapshotStorageDirectory() {
        File internalStorageDirectory = context.getFilesDir();
        File dir = new File(internalStorageDirectory, "Snapshots");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Returns Base Storage directory where videos are stored
     */
    public File getBaseVideoStorageDirectory() {
        File internalStorageDirectory = context.getFilesDir();
        File dir = new File(internalStorageDirectory, "Videos");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Returns Base Storage directory where logs are stored
     */
    public File getBaseLogStorageDirectory() {
        File internalStorageDirectory = context.getFilesDir();
        File dir = new File(internalStorageDirectory, "Logs");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Returns directory where snapshot would be stored
     * @param session session from which session Id would be retrieved
     * @return directory where snapshots will be stored.If not available a new directory would be
     * created
     */
    public File getSnapshotStorageDirectory(SDKSession session) {
        String sessionId = session.getSessionProperty().getSessionId();
        // The index is the last duration part: one duration gives 0. An empty duration list gives
        // -1.
        int durationPart = session.getSessionDurations().size() - 1; //Duration Parts starts from 0
        File dir = new File(getBaseSnapshotStorageDirectory(),
                "/" + sessionId + "/" + durationPart);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }


    /**
     * Returns directory where snapshot would be stored
     * @param sessionId session Id
     * @param durationPart duration part in a given session
     * @return directory where snapshots will be stored.If not available a new directory would be
     * created
     */
    public File getSnapshotStorageDirectory(String sessionId, String durationPart) {
        File dir = new File(getBaseSnapshotStorageDirectory(),
                "/" + sessionId + "/" +
                        durationPart);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Takes Screenshot of Activity in form of Bitmap
     * @param activity current activity
     * @param fileName File Name in which Screenshot will be stored
     * @return successful stored of Screenshot
     */
    public boolean takeScreenshot(Activity activity,  String fileName) {

        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            activity.getWindowManager().getDefaultDisplay().getRotation();
            int height = displayMetrics.heightPixels;
            int width = displayMetrics.widthPixels;

            Bitmap screenShot = ScreenShotHelper.takeScreenshotBitmap(activity,width,height);
            Timber.d("device w,h = "+width+","+height);
            Timber.d("bitmap w,h = "+screenShot.getWidth()+","+screenShot.getHeight());

            // Landscape captures are turned by 90 degrees so every stored frame is portrait.
            if (screenShot.getWidth() > screenShot.getHeight()) {
                screenShot = rotateBitmap(screenShot, 90);
            }

            File file;
            FileOutputStream fos;

            file = new File(fileName);
            fos = new FileOutputStream(file);

            int compressRate = 100;

            // Quality 100 is maximum JPEG quality and gives the largest files.
            screenShot.compress(Bitmap.CompressFormat.JPEG, compressRate , fos);
            fos.flush();
            fos.close();
         }
        catch (Throwable t) {
            if (Constant.Build.TYPE.DEV.name().contentEquals(Constant
                    .Build.TYPE.DEV.name())) {
                t.printStackTrace();
            }
            return false;
        }
        return true;
    }

    /**
     * Return rotated Bitmap
     * @param source source bitmap to be rotated
     * @param angle angle the source bitmap needs to be rotated
     * @return rotated bitmap
     */
    public static Bitmap rotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix,
                true);
    }


    /**
     * Returns the length in milliseconds, or 0 when the file is missing, hidden, unreadable or
     * MediaPlayer cannot open it.
     */
    public static int getVideoLength(Context context, File videoFile) {

        try {

            if (!videoFile.exists() || videoFile.isHidden()) {
                return 0;
            }

            MediaPlayer mp =
                    MediaPlayer.create(context, Uri.parse(videoFile.getAbsolutePath()));

            if (mp == null) {
                return 0;
            }

            int duration = mp.getDuration();
            Timber.d("Video Duration for %s is %s", videoFile.getName(), duration);
            // Released only on success; if getDuration throws, the player is not released.
            mp.release();
            return duration;
        }
        catch (Exception e) {
            if (Constant.Build.TYPE.DEV.name().contentEquals(Constant
                    .Build.TYPE.DEV.name())) {
                e.printStackTrace();
                Timber.e("Video Corrupted %s", e.getMessage());
            }
            return 0;
        }
    }


}
