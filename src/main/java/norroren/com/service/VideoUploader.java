/*
 * Uploads finished replay videos in a polling loop that runs every five seconds on the main
 * looper. Each pass takes the first tracker in READY_TO_UPLOAD status, if any exists. If
 * shouldUpload allows, it marks that tracker UPLOADING and saves it. It then sends the file as a
 * multipart video/mp4 post to the configured upload address, with session details in the query.
 * FileUploadCallback receives the outcome. The loop keeps rescheduling until onTaskRemoved sets
 * the flag, and onDestroy removes the pending pass.
 */
package norroren.com.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import androidx.annotation.Nullable;

import norroren.com.Constant;
import norroren.com.callback.FileUploadCallback;
import norroren.com.helper.ConfigureHelper;
import norroren.com.helper.GeneralHelper;
import norroren.com.helper.SessionHelper;
import norroren.com.model.SessionDuration;
import norroren.com.model.SessionFileTracker;
import norroren.com.task.HTTPTask;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import okhttp3.Headers;
import okhttp3.MediaType;

import timber.log.Timber;

public class VideoUploader extends Service {

  boolean taskRemoved = false;
  /**
   * Created with the constructing thread's looper, which for a service is the main thread, so
   * every pass runs there.
   */
  Handler delayHandler = new Handler();
  private GeneralHelper generalHelper;
  private ConfigureHelper configureHelper;

  @Nullable
  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
    // Both helpers must be set before the first pass, because shouldUpload reads them.
    configureHelper = ConfigureHelper.getInstance(getBaseContext());
    generalHelper = GeneralHelper.getInstance(getBaseContext());
    Timber.d("File Upload Queue Service Task Started.");
    taskRemoved = false;
    // A repeated start keeps one polling loop.
    delayHandler.removeCallbacks(videoUploadDaemon);
    videoUploadDaemon.run();
    return START_STICKY;
  }

  @Override
  public void onTaskRemoved(Intent rootIntent) {
    super.onTaskRemoved(rootIntent);
    Timber.d("File Upload Queue Service Task Removed");
    taskRemoved = true;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Drops the queued pass; a pass already running can still post one more.
    delayHandler.removeCallbacks(videoUploadDaemon);
  }

  private final Runnable videoUploadDaemon = new Runnable() {
    public void run() {
      try {
        Timber.d("Uploading");
        // Upload files marked Ready to upload one by one
        List<SessionFileTracker> readyFiles = SessionFileTracker
            .find(SessionFileTracker.class, "STATUS = ?",
                Constant.EVENT.STATUS.READY_TO_UPLOAD.name());
        if (readyFiles != null && readyFiles.size() != 0) {
          if (shouldUpload()) {
            Timber.d("File Upload Start");
            // Only one file is handled per pass; the rest wait five seconds for the next pass.
            SessionFileTracker oldestSessionFileTracker = readyFiles.get(0);
            // Mark it as uploading
            oldestSessionFileTracker.status = Constant.EVENT.STATUS.UPLOADING.name();
            String oldestFileName = oldestSessionFileTracker.fileName;
            File fileToUpload = new File(oldestFileName);
            // Fixed values reported in the query; they are not read from the video.
            int width = 320;
            int height = 480;
            SessionHelper sessionHelper = SessionHelper.getInstance(getApplication());
            String identifier = sessionHelper.getIdentifier();
            String token = sessionHelper.getToken();
            HashMap<String, String> headers = new HashMap<>();
            headers.put(Constant.DEFAULT_VALUE.HEADER_IDENTIFIER, identifier);
            headers.put(Constant.DEFAULT_VALUE.HEADER_TOKEN, token);
            // Create Multipart Request message
            // With file as payload, and its type
            // Set headers
            String uploadFilename = fileToUpload.getName();
            // The name prefix is the start time, for example 1000_6000.mp4 gives 1000. If no
            // SessionDuration has that START_TIME, get(0) throws before the save below, so the row
            // stays READY_TO_UPLOAD and is tried again next pass.
            String[] fileNameComponents = uploadFilename.split("_");
            String startTime = fileNameComponents[0];
            int fps = 5;
            SessionDuration sessionDurationModel = SessionDuration
                .find(SessionDuration.class, "START_TIME = ?", startTime).get(0);
            String sessionId = oldestSessionFileTracker.sessionId;
            // The array below lists the values in the same order as the seven # placeholders, with
            // height before width as in the query.
            String replayUploadUri = (String) configureHelper.getSessionConfiguration(sessionId, "baseConfig.replayUploadUri") + "?session_id=#&site_id=#&start_ts=#&end_ts=#&height=#&width=#&fps=#";
            replayUploadUri = GeneralHelper.getInstance(getApplication()).generateURL(
                replayUploadUri,
                new String[]{
                    sessionDurationModel.sessionID,
                    identifier,
                    String.valueOf(sessionDurationModel.startTime),
                    String.valueOf(sessionDurationModel.endTime),
                    String.valueOf(height),
                    String.valueOf(width),
                    String.valueOf(fps)}
            );
            Timber.d("%s", replayUploadUri);
            // Saved before the upload starts, so the next poll does not upload it again.
            oldestSessionFileTracker.save();
            // One callback object serves as both callback arguments of the request.
            FileUploadCallback fileUploadCallback = new FileUploadCallback(fileToUpload);
            HTTPTask.getInstance().multipartPost(
                replayUploadUri,
                Headers.of(headers),
                fileToUpload,
                MediaType.parse("video/mp4"),
                fileUploadCallback,
                fileUploadCallback);
          } else {
            Timber.d(
                "Device Cannot Upload | Preferred Network and Present Network are different | " +
                    "Device Offline");
          }
        } else {
          Timber.d("File Queue Is Empty.");
        }
      } catch (Exception e) {
        if ("DEV".contentEquals(Constant.Build.TYPE.DEV.name())) {
          e.printStackTrace();
        }
        Timber.d(e.getMessage());
      }
      // The loop reschedules itself until onTaskRemoved sets the flag or the service is destroyed.
      if (!taskRemoved) {
        // Schedule it again with a pause between 5s
        delayHandler.postDelayed(this, 5000);
      }
    }
  };

  /**
   * True only when replay is enabled, the device is online, and the preferred network is
   * "cellular" or equals the present network ignoring case; for example, preferred "wifi" matches
   * present "WIFI". A missing setting throws, and the run loop's catch handles it.
   */
  private final boolean shouldUpload() {
    boolean isReplayUploadEnabled = (boolean) configureHelper
        .getConfiguration("replayConfig.enabled");
    String preferredNetwork = (String) configureHelper
        .getConfiguration("replayConfig.replayUploadConfig");
    String presentNetwork = generalHelper.getNetworkType();
    Timber.d("Preferred Network %s , Present Network %s", preferredNetwork, presentNetwork);
    return isReplayUploadEnabled
        && (preferredNetwork.toLowerCase().contentEquals("cellular") || preferredNetwork.toLowerCase()
            .contentEquals(presentNetwork.toLowerCase()))
        && generalHelper.isOnline();
  }
}
