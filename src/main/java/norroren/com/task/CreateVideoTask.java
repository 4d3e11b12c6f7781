/*
 * Turns one stretch's numbered snapshots into an mp4 with mobile-ffmpeg and then records the file.
 * The stretch's SessionDuration row gives the file name and the clip length. The snapshot count
 * over that length sets the frame rate, so the clip plays for about as long as the stretch lasted.
 * The call runs synchronously, and a CreateVideoCallback without a job logs the result.
 */
package norroren.com.task;

import static com.arthenica.mobileffmpeg.Config.RETURN_CODE_SUCCESS;

import android.content.Context;
import android.util.DisplayMetrics;

import norroren.com.Constant;
import norroren.com.callback.CreateVideoCallback;
import norroren.com.helper.DBHelper;
import norroren.com.helper.ScreenRecordingHelper;
import norroren.com.model.SessionDuration;
import norroren.com.model.SessionFileTracker;

import com.arthenica.mobileffmpeg.FFmpeg;

import java.io.File;

/**
 * Lazy singleton that holds the first context passed in; makes one stretch's mp4 from its
 * snapshots, as VideoCreator does.
 */
public final class CreateVideoTask {

    private Context context;
    private static CreateVideoTask instance;

    private CreateVideoTask(Context context) {
        this.context = context;
    }

    public static CreateVideoTask getInstance(Context context) {
        if (instance == null) {
            instance = new CreateVideoTask(context);
        }
        return instance;
    }

    /**
     * Writes Videos/viewStart_end.mp4 from Snapshots/session/index and records it as CREATING, so
     * VideoCreator queues it for upload on its next pass.
     */
    public void perform(String sessionId, String durationIndex) {
        ScreenRecordingHelper screenRecordingHelper = ScreenRecordingHelper.getInstance(context);
        SessionDuration sessionDuration = DBHelper.getSessionDuration(sessionId, durationIndex);
        File inputDirectory = screenRecordingHelper.getSnapshotStorageDirectory(sessionId, durationIndex);
        File[] inputFiles = inputDirectory.listFiles();
        // Nothing is written or recorded when the duration row is missing or the snapshot folder
        // is absent or empty.
        if (sessionDuration == null || inputFiles == null || inputFiles.length == 0) {
            return;
        }
        String fileName = screenRecordingHelper.getBaseVideoStorageDirectory().getPath() + "/"
                + sessionDuration.viewStartTime + "_" + sessionDuration.endTime + ".mp4";
        // Length in whole seconds, rounded up. A stretch from 1000 to 13300 ms gives 12.3, so 13.
        float duration = (float) Math.ceil((sessionDuration.endTime - sessionDuration.viewStartTime) / 1000f);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        CreateVideoCallback callback = new CreateVideoCallback(context, sessionId, fileName,
                Integer.parseInt(durationIndex), sessionDuration.getID());
        callback.onStart();
        // Frame rate is snapshots per second. With 26 snapshots over 13 seconds it is 2.0. Frames
        // are read as 1.jpg, 2.jpg and so on, and the output is scaled to the display's pixel
        // size.
        FFmpeg.execute("-r " + inputFiles.length / duration + " -start_number 1 -i "
                + inputDirectory.getPath() + "/%d.jpg -c:v libx264 -s " + metrics.widthPixels + "x"
                + metrics.heightPixels + " " + fileName);
        // mobile-ffmpeg's execute returns only after the run, so the last return code and output
        // belong to this command.
        if (FFmpeg.getLastReturnCode() == RETURN_CODE_SUCCESS) {
            callback.onSuccess("success");
        } else {
            callback.onFailure(FFmpeg.getLastCommandOutput());
        }
        callback.onFinish();
        // Saved after onFinish, whatever the return code was.
        new SessionFileTracker(fileName, Constant.EVENT.STATUS.CREATING.name(), sessionId,
                Integer.parseInt(durationIndex)).save();
    }
}
