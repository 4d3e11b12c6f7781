package norroren.com.job;

import android.os.AsyncTask;

import norroren.com.Constant;
import norroren.com.norroren_interface.Session;
import norroren.com.callback.CreateVideoCallback;
import norroren.com.helper.ConfigureHelper;
import norroren.com.helper.EventTrackerHelper;
import norroren.com.helper.FFMPEGHelper;
import norroren.com.helper.ScreenRecordingHelper;
import norroren.com.model.ScreenShotTracker;
import norroren.com.model.SessionDuration;
import norroren.com.model.SessionFileTracker;
import norroren.com.model.SessionProperty;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

import timber.log.Timber;

/**
 * This class is responsible for creating videos from the session from provided
 * screenshots
 */
public class CreateVideo extends JobService {

  ScreenRecordingHelper screenRecordingHelper;
  ConfigureHelper configureHelper;
  EventTrackerHelper eventTrackerHelper;
  JobParameters parameters;
  CreateVideo instance;
  File replayFile;
  FFmpeg ffmpeg;

  /**
   * Call back to initialize all variable
   *
   * @param params Job parameters
   * @return Status
   */
  @Override
  public boolean onStartJob(JobParameters params) {
    instance = this;
    parameters = params;
    screenRecordingHelper = ScreenRecordingHelper.getInstance(getBaseContext());
    configureHelper = ConfigureHelper.getInstance(getBaseContext());
    eventTrackerHelper = EventTrackerHelper.getInstance();

    Timber.d("Video Creating Job Started");

    // The daemon runs on a background thread; returning true keeps the job open until
    // jobFinished is called from there or from the video callback.
    AsyncTask.THREAD_POOL_EXECUTOR.execute(videoDaemon);
    return true;
  }

  /**
   * Call this method on aborting the job
   *
   * @param job Job parameters
   * @return Status
   */
  @Override
  public boolean onStopJob(JobParameters job) {
    Timber.d("Video Creating Job Stopped");
    // Clean up all the ffmpeg processes running
    if (ffmpeg != null) {
      ffmpeg.killRunningProcesses();
    }
    return true;
  }

  /**
   * This will search the all the session durations for which the videos needs to be created and
   * schedule the FFMPEG to start processing
   */
  private Runnable videoDaemon = new Runnable() {
    @Override
    public void run() {

      // Wrapping with Try and Catch to handle all sort of Exception
      try {
        Timber.d("Looking to create videos");
        // Fetch All session for which video needs to be created
        List<ScreenShotTracker> list = ScreenShotTracker.find(ScreenShotTracker.class, null, null, "session_id, duration_index", null, null);
        // An empty queue ends the job without rescheduling; the loop below then has nothing to do.
        if (list.size() == 0) {
          // No Pending videos to create
          jobFinished(parameters, false);
        }
        // Only the first pending session duration is handled per run
        for (ScreenShotTracker screenShotTracker : list) {
          String session = screenShotTracker.sessionID;
          int durationIndex = screenShotTracker.durationIndex;

          // Get the session duration model from db
          List<SessionDuration> sessionDurations = SessionDuration.find(SessionDuration.class, " session_id = ? and duration_index = ? ", new String[]{session, durationIndex + ""}, null, null, null);
          // Assumes a SessionDuration row exists for every tracked screenshot set; an empty result
          // throws and lands in the outer catch, which finishes the job.
          SessionDuration sessionDuration = sessionDurations.get(0);

          Timber.d("Creating video for session - %s duration - %s status - %s ", session, durationIndex, sessionDuration.status);
          String fileName = sessionDuration.startTime + "_" + sessionDuration.endTime + ".mp4";
          Timber.d("Creating video file %s", fileName);

          replayFile = new File(screenRecordingHelper.getBaseVideoStorageDirectory() + "/" + fileName);
          // A SessionFileTracker row for this session and index means a video is already being
          // made or was made, so it is not started twice.
          boolean processing = !(SessionFileTracker.find(SessionFileTracker.class, "session_id = ? and session_duration_index = ?", session, durationIndex + "").isEmpty());
          if (!processing) {
            // Only durations whose recording has stopped are turned into video; a still running
            // duration is skipped on this run.
            if (sessionDuration.status.contentEquals(Session.SessionState.STOPPED.name())) {
              // Get Video quality parameter for the session
              // Default is 5
              int fps = 5;
              // Failure to read the session config is logged and the default frame rate is kept.
              try {
                List<SessionProperty> sessionPropertyList = SessionProperty.find(SessionProperty.class, "session_id = ?", session);
                SessionProperty sessionProperty = sessionPropertyList.get(0);
                String configJSONStr = sessionProperty.sessionConfig;
                JSONObject sessionConfigJSON = new JSONObject(configJSONStr);
                Timber.d("Configuration for session %s is %s", session, sessionConfigJSON.toString());
                // The quality name is read and logged only; fps stays at 5 whatever it holds.
                String videoQuality = (String) configureHelper.getConfiguration(sessionConfigJSON, "replayConfig.videoQualityParams.name");
                Timber.d("Video quality for session from configuration is %s", videoQuality);
              } catch (Exception e) {
                e.printStackTrace();
              }
              Timber.d("FPS for session is %s", fps);
              createVideo(session, durationIndex, sessionDuration.getID(), sessionDuration.startTime, sessionDuration.endTime, fps);
            } else {
              jobFinished(parameters, false);
            }
          } else {
            jobFinished(parameters, false);
          }
          // Only the first row in session and duration order is handled per run, so one video is
          // built at a time.
          break;
        }
      } catch (Exception e) {
        if (Constant.Build.TYPE.DEV.name().contentEquals(Constant.Build.TYPE.DEV.name())) {
          e.printStackTrace();
        }
        jobFinished(parameters, false);
      }
    }

    /**
     * Method responsible for creating video from screenshots provide in session path
     *
     * @param session                  Session for which video needs to be created
     * @param durationIndex            Duration index for which video needs to be created
     * @param sessionDurationID        Session duration id from DB
     * @param sessionDurationStartTime Start timestamp
     * @param sessionDurationEndTime   End time stamp
     * @param fps                      Frame per second to be used
     */
    public void createVideo(final String session, final int durationIndex, final long sessionDurationID,
                            final long sessionDurationStartTime, final long sessionDurationEndTime, int fps) {
      // Kept in the field, so onStopJob can kill its running processes.
      ffmpeg = FFMPEGHelper.getInstance(getBaseContext()).getFfmpeg();
      boolean ffmpegAvailable = (ffmpeg != null && !ffmpeg.isFFmpegCommandRunning());
      Timber.d(" FFmpeg is available? : %s ", ffmpegAvailable);
      // If ffmpeg is missing or busy, nothing is started, the tracker row stays for a later run and
      // the job is finished.
      if (ffmpeg != null && !ffmpeg.isFFmpegCommandRunning()) {
        File snapShotStorage = screenRecordingHelper.getSnapshotStorageDirectory(session, durationIndex + "");
        File screenshot = new File(snapShotStorage + "/abc_%d.jpg");

        // listFiles returns null when the directory is missing or unreadable; the sort would then
        // throw into the outer catch.
        File[] files = snapShotStorage.listFiles();
        // listFiles gives no order; frames are renumbered in capture order.
        Arrays.sort(files, Comparator.comparingInt(file -> Integer.parseInt(file.getName().replaceAll("\\D", ""))));

        //renaming files accordingly
        int counter = 0;

        // Files are renamed in capture order to the abc_N.jpg pattern ffmpeg reads; numbering
        // starts at 0.
        for (File file : files) {
          file.renameTo(new File(snapShotStorage + "/abc_" + counter + ".jpg"));
          counter++;
          Timber.d("File renamed to %s", file.getName());
        }

        File video = screenRecordingHelper.getBaseVideoStorageDirectory();
        if (!video.exists()) {
          video.mkdirs();
        }
        // Seconds with their fraction, so 12 345 ms becomes 12.345.
        float sessionDuration = (sessionDurationEndTime - sessionDurationStartTime) / 1000f;
        Timber.d("Session Duration :: " + sessionDuration);

        String outputPath = (video.getPath() + "/" + sessionDurationStartTime + "_" + sessionDurationEndTime + ".mp4");
        // Seconds of frames at fps: 22 frames at 5 fps gives 4.4, and 3 frames give 0.6.
        float realLength = snapShotStorage.listFiles().length / (float) fps;
        // Stretches playback so the clip lasts as long as the session, e.g. 60 s of session over 4
        // s of frames gives 15.0.
        float multiplier = sessionDuration / realLength;
        Timber.d("video multiplier :: " + multiplier);

        // Input numbering starts at 0, where the rename loop starts, so the first frame is read.
        String[] complexCommand = {"-r", fps + "", "-start_number", "0", "-i", screenshot.getPath(), "-vcodec", "libx264", "-crf", "15", "-pix_fmt", "yuv420p", "-filter:v", "setpts=+" + multiplier + "*PTS", "-s", "320x480", outputPath};
        try {
          FFmpegExecuteResponseHandler fFmpegExecuteResponseHandler = new CreateVideoCallback(getBaseContext(), session, outputPath, durationIndex, sessionDurationID, instance, parameters);

          ffmpeg.execute(complexCommand, fFmpegExecuteResponseHandler);

          // The tracker row is saved right after the command is queued, which marks this duration
          // as processing for later runs.
          SessionFileTracker sessionFileTracker = new SessionFileTracker(replayFile.getAbsolutePath(), Constant.EVENT.STATUS.CREATING.name(), session, durationIndex);
          sessionFileTracker.save();
        } catch (Exception e) {
          Timber.e("Error while creating video %s", e.getMessage());
          // Any failure starting ffmpeg kills its running processes so the next run finds it free.
          ffmpeg.killRunningProcesses();
          e.printStackTrace();
          jobFinished(parameters, false);
        }
      } else {
        jobFinished(parameters, false);
      }
    }
  };
}
