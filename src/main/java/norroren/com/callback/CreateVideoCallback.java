/*
 * Serves as the response handler for one video's ffmpeg run: each stage is logged with the file
 * name and session or duration ids. Only the seven-argument constructor stores a job service. With
 * one stored, onFinish ends that job, so the job runs as long as the encode.
 */
package norroren.com.callback;

import android.content.Context;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;

import timber.log.Timber;

/**
 * Logs each stage of one video's ffmpeg run; a job that started the run is finished with it.
 */
public final class CreateVideoCallback implements FFmpegExecuteResponseHandler {

    private final String sessionId;
    private final String fileName;
    private final int durationIndex;
    private final long durationId;
    /**
     * These two stay null when the five-argument constructor is used, as CreateVideoTask does.
     * onFinish then only logs.
     */
    private JobService jobService;
    private JobParameters parameters;

    public CreateVideoCallback(Context context, String sessionId, String fileName, int durationIndex,
                               long durationId) {
        this.sessionId = sessionId;
        this.fileName = fileName;
        this.durationIndex = durationIndex;
        this.durationId = durationId;
    }

    public CreateVideoCallback(Context context, String sessionId, String fileName, int durationIndex,
                               long durationId, JobService jobService, JobParameters parameters) {
        this(context, sessionId, fileName, durationIndex, durationId);
        this.jobService = jobService;
        this.parameters = parameters;
    }

    @Override
    public void onStart() {
        Timber.d("Video %s for session %s duration %s started", fileName, sessionId, durationIndex);
    }

    @Override
    public void onProgress(String message) {
        Timber.d("Video %s progress: %s", fileName, message);
    }

    @Override
    public void onSuccess(String message) {
        Timber.d("Video %s created for duration id %s: %s", fileName, durationId, message);
    }

    @Override
    public void onFailure(String message) {
        Timber.e("Video %s failed for duration id %s: %s", fileName, durationId, message);
    }

    @Override
    public void onFinish() {
        Timber.d("Video %s finished", fileName);
        if (jobService != null) {
            // False asks the dispatcher not to reschedule the job, whether the run succeeded or
            // failed.
            jobService.jobFinished(parameters, false);
        }
    }
}
