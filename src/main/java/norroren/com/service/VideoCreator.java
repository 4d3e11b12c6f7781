/*
 * Turns stored screenshot sequences into MP4 session replays with FFmpeg and hands finished videos
 * on for upload. It does this in a polling loop that runs every five seconds on its own background
 * thread. onStartCommand first discards tracker rows still in CREATING status, together with their
 * files, and then starts the videoDaemon loop. Each pass walks the screenshot records. For the
 * first duration whose video is missing or empty, it encodes that duration once the duration is
 * STOPPED and no tracker exists yet, and then ends the pass. For a duration whose video already
 * exists, it marks the tracker READY_TO_UPLOAD and deletes the duration's screenshot records. The
 * loop reschedules itself until onTaskRemoved sets taskRemoved or onDestroy quits the thread's
 * looper.
 */
package norroren.com.service;

import static com.arthenica.mobileffmpeg.Config.RETURN_CODE_CANCEL;
import static com.arthenica.mobileffmpeg.Config.RETURN_CODE_SUCCESS;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import norroren.com.Constant;
import norroren.com.norroren_interface.Session;
import norroren.com.callback.CreateVideoCallback;
import norroren.com.helper.ConfigureHelper;
import norroren.com.helper.DBHelper;
import norroren.com.helper.EventTrackerHelper;
import norroren.com.helper.ScreenRecordingHelper;
import norroren.com.model.ScreenShotTracker;
import norroren.com.model.SessionDuration;
import norroren.com.model.SessionFileTracker;
import norroren.com.model.SessionProperty;
import norroren.com.task.CreateVideoTask;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

public final class VideoCreator extends Service {

  ScreenRecordingHelper screenRecordingHelper;
  ConfigureHelper configureHelper;
  EventTrackerHelper eventTrackerHelper;
  /**
   * Set by each videoDaemon pass before it calls createVideo, which reuses it as the tracker's
   * file path; createVideo builds the same start_end.mp4 name itself.
   */
  File replayFile;
  /**
   * Set by onTaskRemoved and cleared on each start; while it is set, a pass does not schedule the
   * next one.
   */
  private boolean taskRemoved = false;

  /**
   * Bound to the looper of the HandlerThread created in onCreate, so every pass runs there and
   * never on the main thread.
   */
  Handler delayHandler;

  @Nullable
  @Override
  public IBinder onBind(Intent intent) {
    // The service is only started, never bound.
    return null;
  }


  @Override
  public void onCreate() {
    super.onCreate();
    // Passes run one after another on their own thread, so encoding never blocks the main thread.
    HandlerThread videoThread = new HandlerThread("VideoCreator");
    videoThread.start();
    delayHandler = new Handler(videoThread.getLooper());
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    super.onStartCommand(intent, flags, startId);
    // A new start clears the flag so the loop reschedules again after an earlier task removal.
    taskRemoved = false;
    // Rows still in CREATING belong to encodes that were cut short or not yet confirmed; deleting
    // the file and the row lets the next pass encode that duration again from its snapshots.
    List<SessionFileTracker> corruptFilesTracker = SessionFileTracker
        .find(SessionFileTracker.class, "STATUS = ?", Constant.EVENT.STATUS.CREATING.name());
    for (SessionFileTracker corruptFileTracker : corruptFilesTracker) {
      File corruptFile = new File(corruptFileTracker.fileName);
      if (corruptFile.exists()) {
        corruptFile.delete();
      }
      corruptFileTracker.delete();
    }
    screenRecordingHelper = ScreenRecordingHelper.getInstance(getBaseContext());
    configureHelper = ConfigureHelper.getInstance(getBaseContext());
    eventTrackerHelper = EventTrackerHelper.getInstance();
    Timber.d("Started Create Video Service");
    // The first pass is posted to the video thread as well, after any pass running there; it
    // replaces the next pass already waiting, so a repeated start keeps one polling loop.
    delayHandler.post(() -> {
      delayHandler.removeCallbacks(videoDaemon);
      videoDaemon.run();
    });
    // If the system kills the service it restarts it, and the cleanup above runs again.
    return START_STICKY;
  }

  @Override
  public void onLowMemory() {
    super.onLowMemory();
    Timber.d("Video Creator Service On Low Memory ");
  }

  @Override
  public void onTrimMemory(int level) {
    super.onTrimMemory(level);
    Timber.d("Video Creator Service Memory Trimmed ");
  }


  @Override
  public void onTaskRemoved(Intent rootIntent) {
    super.onTaskRemoved(rootIntent);
    Timber.d("Video Creator Service Task Removed while processing ");
    // Only stops the next reschedule; a pass already queued still runs once.
    taskRemoved = true;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // The pass under way ends; no later pass runs.
    delayHandler.getLooper().quitSafely();
    Timber.d("Video Creator Service Destroyed");
  }

  private final Runnable videoDaemon = new Runnable() {
    public void run() {
      try {
        Timber.d("Looking to create videos");
        // Any exception in this pass, for example a missing SessionDuration, lands in the outer
        // catch, so the reschedule below still happens.
        List<ScreenShotTracker> recordedDurations = DBHelper.getScreenshots();
        for (ScreenShotTracker screenShotTracker : recordedDurations) {
          String sessionId = screenShotTracker.sessionID;
          int durationIndex = screenShotTracker.durationIndex;
          SessionDuration sessionDuration = DBHelper
              .getSessionDuration(sessionId, durationIndex + "");
          Timber.d("Creating video for session - %s duration - %s status - %s ", sessionId,
              durationIndex, sessionDuration.status);
          // For example viewStartTime 1000 and endTime 6000 give 1000_6000.mp4, the same name
          // createVideo writes.
          String fileName = sessionDuration.viewStartTime + "_" + sessionDuration.endTime + ".mp4";
          Timber.d("Creating video file %s", fileName);
          replayFile = new File(
              screenRecordingHelper.getBaseVideoStorageDirectory() + "/" + fileName);
          int videoLength = screenRecordingHelper.getVideoLength(getBaseContext(), replayFile);
          // A length of zero or less counts as no video, so a file that exists but is broken or
          // still being written is treated like a missing one.
          if (!replayFile.exists() || videoLength <= 0) {
            // Video does not exist
            List<SessionFileTracker> scheduledForFileCreation = SessionFileTracker
                .find(SessionFileTracker.class,
                    "session_id = ? and session_duration_index = ?", sessionId, durationIndex + "");
            // Any tracker for this session and duration means an encode was already started, so it
            // is not started twice; only STOPPED durations get encoded.
            boolean isFileScheduled = !scheduledForFileCreation.isEmpty();
            if (!isFileScheduled && sessionDuration.status
                .contentEquals(Session.SessionState.STOPPED.name())) {
              // These defaults are used when the configuration lookup below fails at any step;
              // only fps is read from the configuration.
              int fps = 5; // Fallback value
              int crf = 25; // Fallback value
              try {
                // Find Video Quality Settings first
                SessionProperty sessionProperty = DBHelper.getSessionProperty(sessionId);
                JSONObject configuration = new JSONObject(sessionProperty.sessionConfig);
                Timber.d("Configuration for session %s is %s", sessionId, configuration.toString());
                String videoQuality = (String) configureHelper.getConfiguration(configuration,
                    "replayConfig.videoQualityParams.name");
                JSONArray videoQualityParams = (JSONArray) configureHelper
                    .getConfiguration(configuration, "replayConfig.videoQualityParams.params.default");
                // Only the first entry of the default parameter list is used.
                JSONObject defaultVideoParamJsonObject = (JSONObject) videoQualityParams.get(0);
                fps = defaultVideoParamJsonObject.getInt("fps");
                Timber.d("Video quality for session from configuration is %s", videoQuality);
              } catch (Exception e) {
                if ("DEV".contentEquals(Constant.Build.TYPE.DEV.name())) {
                  e.printStackTrace();
                }
              }
              Timber.d("FPS for session is %s", fps);
              createVideo(sessionId, durationIndex, sessionDuration.getID(),
                  sessionDuration.viewStartTime, sessionDuration.endTime, fps, crf);
            }
            // Ends the pass at the first duration that has no video, so at most one encode runs
            // per pass and later records wait for the next one.
            break;
          } else {
            // Video already exists, queue it for upload
            Timber.d("File queued for Upload");
            Timber.d("video length is %s", videoLength);
            // Reports the file size and the duration's length as endTime minus startTime in the
            // same units.
            eventTrackerHelper.trackSessionInternalPropertiesForVideoEvent(sessionId,
                sessionDuration.endTime, replayFile.length(),
                sessionDuration.endTime - sessionDuration.startTime);
            List<SessionFileTracker> fileTrackers = DBHelper
                .getVideoFiles(sessionId, durationIndex + "");
            SessionFileTracker sessionFileTracker;
            // Inserts a tracker if none exists, then overwrites its status, so the duration ends
            // with exactly this row in READY_TO_UPLOAD.
            if (fileTrackers.isEmpty()) {
              sessionFileTracker = new SessionFileTracker(replayFile.getAbsolutePath(),
                  Constant.EVENT.STATUS.CREATING.name(), sessionId, durationIndex);
              sessionFileTracker.save();
            } else {
              sessionFileTracker = fileTrackers.get(0);
            }
            sessionFileTracker.status = Constant.EVENT.STATUS.READY_TO_UPLOAD.name();
            sessionFileTracker.save();
            // Removing the screenshot records keeps this duration out of later passes.
            DBHelper.deleteScreenshots(sessionId, durationIndex + "");
          }
        }
      } catch (Exception e) {
        if ("DEV".contentEquals(Constant.Build.TYPE.DEV.name())) {
          e.printStackTrace();
        }
      }
      if (!taskRemoved) {
        delayHandler.postDelayed(this, 5000);
      }
    }

    // Synchronized on the runnable; the sequence below assumes snapshots named as integers with an
    // extension, for example 7.jpg.
    private synchronized void createVideo(String sessionId, int durationIndex,
        long sessionDurationID, long sessionDurationStartTime,
        long sessionDurationEndTime, int fps, int crf) {

      File baseInputDirectory = screenRecordingHelper
          .getSnapshotStorageDirectory(sessionId, durationIndex + "");
      // FFmpeg image-sequence pattern: %d stands for the frame number.
      File inputDirectory = new File(baseInputDirectory + "/%d.jpg");
      // If the directory does not exist, listFiles returns null and the sort throws; the pass's
      // outer catch absorbs it.
      File inputFiles[] = baseInputDirectory.listFiles();
      // listFiles gives no order; renumbering compares each snapshot with the one before it.
      Arrays.sort(inputFiles, Comparator.comparingInt(
          file -> Integer.parseInt(file.getName().substring(0, file.getName().lastIndexOf(".")))));
      File previousExistingFile = null;
      // Renumber snapshots that do not follow the previous one
      for (File inputFile : inputFiles) {
        int presentFileCounter = Integer
            .parseInt(inputFile.getName().substring(0, inputFile.getName().lastIndexOf(".")));
        int previousFileCounter = 0;
        if (previousExistingFile != null) {
          previousFileCounter = Integer.parseInt(previousExistingFile.getName()
              .substring(0, previousExistingFile.getName().lastIndexOf(".")));
        }
        // Renumbers so the frames run from 1 with no gaps, matching -start_number 1. For example,
        // sorted files 1, 2, 5, 6 become 1, 2, 3, 4: 5 follows 2, so it becomes 3, and then 6
        // follows 3, so it becomes 4. A file numbered 0 is left as it is.
        if (presentFileCounter > 0 && presentFileCounter != previousFileCounter + 1) {
          Timber.d("Original file is %s", inputFile.getName());
          // The target name is always free, because every lower-numbered file has already been
          // moved to a number no higher than previousFileCounter.
          File renamedFile = new File(baseInputDirectory + "/" + (previousFileCounter + 1) + ".jpg");
          inputFile.renameTo(renamedFile);
          inputFile = renamedFile;
          Timber.d("Renamed file to %s", inputFile.getName());
        }
        previousExistingFile = inputFile;
      }

      File videosDirectory = screenRecordingHelper.getBaseVideoStorageDirectory();
      if (!videosDirectory.exists()) {
        videosDirectory.mkdirs();
      }

      // Whole seconds rounded up; for example 6500 ms gives 7.
      float duration = (float) Math.ceil((float) (sessionDurationEndTime - sessionDurationStartTime) / 1000);
      Timber.d("Session Duration :: " + duration);

      String fileName =
          videosDirectory.getPath() + "/" + sessionDurationStartTime + "_"
              + sessionDurationEndTime + ".mp4";
      // Input frame rate that makes the frames span the real session length, for example 35 frames
      // over 7 s gives 5 fps.
      float possibleFPS = inputFiles.length / duration;
      // Configured fps divided by the achievable rate, for example 5 / 2.5 = 2.
      float setPTS = fps / possibleFPS;
      Timber.d("video multiplier :: " + setPTS);
      try
      {
        WindowManager wm = (WindowManager) getBaseContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // The output is scaled to the default display's pixel size.
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        CreateVideoCallback createVideoCallback = new CreateVideoCallback(getBaseContext(),
            sessionId, fileName, durationIndex, sessionDurationID);
        // The trailing space separates the size from the output path in the command string.
        String size = width + "x" + height + " ";
        String cmd = "-r "+possibleFPS+" -start_number 1 -i "+inputDirectory.getPath()+" -c:v libx264 -s "+size+fileName;
        // The command runs synchronously on the video thread, so the return code read next belongs
        // to this run.
        FFmpeg.execute(cmd);
        int rc = FFmpeg.getLastReturnCode();
        // Only success calls onFinish; cancel and failure report onFailure and call FFmpeg.cancel.
        if (rc == RETURN_CODE_SUCCESS) {
          Log.i(Config.TAG, "Command execution completed successfully.");
          createVideoCallback.onSuccess("success");
          createVideoCallback.onFinish();
        } else if (rc == RETURN_CODE_CANCEL) {
          createVideoCallback.onFailure("Failed");
          FFmpeg.cancel();
          Timber.e("Command execution cancelled by user.");
        } else {
          createVideoCallback.onFailure("Failed");
          FFmpeg.cancel();
          Timber.e("Command execution failed with rc=%d and the output below.", rc);
          Timber.e(FFmpeg.getLastCommandOutput());
        }
        // Saved whatever the return code is, so later passes see the duration as scheduled and do
        // not encode it again; once the file exists and has length, the next pass moves this row
        // to READY_TO_UPLOAD.
        SessionFileTracker sessionFileTracker = new SessionFileTracker(replayFile.getAbsolutePath(),
            Constant.EVENT.STATUS.CREATING.name(), sessionId, durationIndex);
        sessionFileTracker.save();
      } catch (Exception error) {
        Timber.e("Error while creating video %s", error.getMessage());
        if ("DEV".contentEquals(Constant.Build.TYPE.DEV.name())) {
          error.printStackTrace();
        }
      }
    }
  };

  /**
   * Hands a session id in the first argument and a duration index in the second to CreateVideoTask
   * on a background thread, and always returns null.
   */
  private class Creator extends AsyncTask<String, String, String> {

    @Override
    protected String doInBackground(String... strings) {
      try {
        String sessionId = strings[0];
        String durationIndex = strings[1];
        CreateVideoTask.getInstance(getBaseContext()).perform(sessionId, durationIndex);
      } catch (Exception e) {
        if ("DEV".contentEquals(Constant.Build.TYPE.DEV.name())) {
          e.printStackTrace();
        }
      }
      return null;
    }
  }
}
