/*
 * Uploads one queued replay video per run. It takes the first file tracker row marked
 * READY_TO_UPLOAD and checks replay settings and network. It then posts the file as multipart to
 * the session's replay upload URL, with identifier and token headers and query values from the
 * matching SessionDuration. When an upload starts, FileUploadCallback receives the file, the
 * service and the job parameters. Every path that starts no upload calls jobFinished itself.
 */
package norroren.com.job;

import android.media.MediaMetadataRetriever;

import norroren.com.Constant;
import norroren.com.callback.FileUploadCallback;
import norroren.com.helper.ConfigureHelper;
import norroren.com.helper.GeneralHelper;
import norroren.com.helper.SessionHelper;
import norroren.com.model.SessionDuration;
import norroren.com.model.SessionFileTracker;
import norroren.com.task.HTTPTask;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import okhttp3.Headers;
import okhttp3.MediaType;

import timber.log.Timber;

public class UploadVideo extends JobService {

    private JobService instance;
    private JobParameters jobParameters;
    private ConfigureHelper configureHelper;
    private GeneralHelper generalHelper;

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        configureHelper = ConfigureHelper.getInstance(getBaseContext());
        generalHelper = GeneralHelper.getInstance(getBaseContext());
        instance = this;
        this.jobParameters = jobParameters;
        Timber.d("Video Upload Job Scheduled.");
        videoUploadDaemon.run();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        Timber.d("Video Upload Job Ended.");
        return true;
    /*
     * Answers whether this job should be retried or not
     *
     * If it's true then a job service will get rescheduled again.
     */
    }

    /**
     * Returns true only when replay is enabled, the device is online, and the preferred network is
     * "cellular" or matches the current type ignoring case. Example: "wifi" with "WIFI" gives
     * true, and "wifi" with "cellular" gives false.
     */
    public boolean shouldUpload() {
        // The casts throw if either key is missing or of another type; the outer catch then finishes
        // the job.
        boolean enabled = (Boolean) configureHelper.getConfiguration("replayConfig.enabled");

        String prefNetworkType = (String) configureHelper.getConfiguration("replayConfig.replayUploadConfig");
        String currentNetworkType = generalHelper.getNetworkType();
        Timber.d("Preferred Network %s , Present Network %s", prefNetworkType, currentNetworkType);


        if (enabled
                && (prefNetworkType.toLowerCase().contentEquals("cellular")
                || prefNetworkType.toLowerCase().contentEquals(currentNetworkType.toLowerCase()))
                && generalHelper.isOnline()) {
            return true;
        } else {
            return false;
        }
    }

    private Runnable videoUploadDaemon = new Runnable() {
        @Override
        public void run() {
            try {
                List<SessionFileTracker> sessionVideoTrackerList = SessionFileTracker.find(SessionFileTracker.class, "STATUS = ?", new String[]{Constant.EVENT.STATUS.READY_TO_UPLOAD.name()});
                if (sessionVideoTrackerList == null || sessionVideoTrackerList.size() == 0) {
                    Timber.d("File Queue Is Empty.");
                    jobFinished(jobParameters, false);
                } else {
                    // When this is false, the row is left READY_TO_UPLOAD for a later run.
                    if (shouldUpload()) {

                        Timber.d("File Upload Start");

                        // One file per run; the UPLOADING status set below is saved just before
                        // the upload starts.
                        SessionFileTracker sessionVideoTracker = sessionVideoTrackerList.get(0);
                        // Set only in memory here. An exception before the save below leaves the
                        // stored row READY_TO_UPLOAD, so a later run tries it again.
                        sessionVideoTracker.status = Constant.EVENT.STATUS.UPLOADING.name();
                        String fileName = sessionVideoTracker.fileName;
                        File file = new File(fileName);

                        // Throws if the file cannot be read; the outer catch then finishes the
                        // job, and the row keeps its stored status.
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        retriever.setDataSource(file.getPath());

                        // Default Video Resolution
                        int height = 480;
                        // Fixed values matching the 320x480 output size used when the video was
                        // created.
                        int width = 320;

                        retriever.release();

                        SessionHelper sessionHelper = SessionHelper.getInstance(getApplication());
                        final String customerID = sessionHelper.getIdentifier();
                        String secretSessionKey = sessionHelper.getToken();

                        HashMap<String, String> headers = new HashMap<>();
                        headers.put(Constant.DEFAULT_VALUE.HEADER_IDENTIFIER, customerID);
                        headers.put(Constant.DEFAULT_VALUE.HEADER_TOKEN, secretSessionKey);

                        String fileInPath = file.getName();
                        // Video files are named start_end.mp4, so the part before the first
                        // underscore is the start time; "1000_5000.mp4" gives "1000". An empty
                        // result throws into the outer catch.
                        String sessionDurationStartTime = fileInPath.split("_")[0];
                        List<SessionDuration> sessionDuration = SessionDuration.find(SessionDuration.class, "START_TIME = ?", sessionDurationStartTime);
                        SessionDuration sd = sessionDuration.get(0);

                        String sessionId = sessionVideoTracker.sessionId;
                        String urlFormat = (String) configureHelper.getSessionConfiguration(sessionId, "baseConfig.replayUploadUri");
                        // The seven # placeholders line up, in order, with the seven values passed
                        // to generateURL below.
                        urlFormat += "?session_id=#&site_id=#&start_ts=#&end_ts=#&height=#&width=#&fps=#";
                        // The same default frame rate used when the video was created.
                        int fps = 5;

                        urlFormat = generalHelper.generateURL(urlFormat, new String[]{sd.sessionID, customerID, String.valueOf(sd.startTime), String.valueOf(sd.endTime), String.valueOf(height), String.valueOf(width), String.valueOf(fps)});
                        Timber.d(urlFormat);


                        // Saved before the upload starts, so a later run does not upload it again.
                        sessionVideoTracker.save();
                        FileUploadCallback fileUploadCallback = new FileUploadCallback(file, instance, jobParameters);

                        // The same callback object is passed for both handler parameters.
                        HTTPTask.getInstance().multipartPost(urlFormat,
                            Headers.of(headers),
                            file,
                            MediaType.parse("video/mp4"),
                            fileUploadCallback,
                            fileUploadCallback

                        );
                    } else {
                        Timber.d("Device Cannot Upload | Preferred Network and Present Network are different | Device Offline");
                        jobFinished(jobParameters, false);
                    }
                }
            } catch (Exception e) {
                if(Constant.Build.TYPE.DEV.name().contentEquals(Constant.Build.TYPE.DEV.name())){
                    e.printStackTrace();
                }
                jobFinished(jobParameters, false);
            }
        }
    };


}
