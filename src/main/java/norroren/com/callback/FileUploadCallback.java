package norroren.com.callback;

import norroren.com.Constant;
import norroren.com.model.SessionFileTracker;
import norroren.com.request_body.ProgressRequestBody;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

import timber.log.Timber;

/**
 * Updates the stored tracker row for one file as an upload progresses and finishes.
 */
public final class FileUploadCallback implements Callback, ProgressRequestBody.Listener {

  File fileToUpload;
  SessionFileTracker fileTracker;
  JobService jobService;
  JobParameters jobParameters;

  public FileUploadCallback(File fileToUpload) {
    this.fileToUpload= fileToUpload;
    // Expects a tracker row already saved for this exact absolute path; with none, get(0) throws.
    fileTracker= SessionFileTracker.find(SessionFileTracker.class, "file_name = ?", fileToUpload.getAbsolutePath()).get(0);
  }

  public FileUploadCallback(File fileToUpload, JobService jobService, JobParameters jobParameters) {
    this.fileToUpload= fileToUpload;
    fileTracker= SessionFileTracker.find(SessionFileTracker.class, "file_name = ?", fileToUpload.getAbsolutePath()).get(0);
    this.jobService = jobService;
    this.jobParameters = jobParameters;
  }

  @Override
  public void onFailure(Call call, IOException e) {
    Timber.d("File upload error");
    Timber.d("Error Exception message"+ e.getMessage());
    Timber.d(e.toString());

    // A transport failure puts the file back in the upload queue and finishes the job.
    fileTracker.status= Constant.EVENT.STATUS.READY_TO_UPLOAD.name();
    fileTracker.save();
    if (jobService != null) {
      jobService.jobFinished(jobParameters, false);
    }
  }

  @Override
  public void onResponse(Call call, Response response) throws IOException {
    String responseString= response.body().string();
    Timber.d(responseString);

    // parse
    try {
      JSONObject responseJson= new JSONObject(responseString);
      // Only a JSON body with status 1 counts as success; any other body, including one lacking
      // status or not JSON at all, requeues the file.
      if (responseJson.has("status") && responseJson.getInt("status") == 1) {
        Timber.d("File uploaded");

        // mark as uploaded
        fileTracker.status= Constant.EVENT.STATUS.UPLOADED.name();
      } else {
        Timber.d("File upload Failed");
        // mark it back again as ready so that we may try again later
        fileTracker.status= Constant.EVENT.STATUS.READY_TO_UPLOAD.name();
      }
      fileTracker.save();
    }catch (Exception exception){
      exception.printStackTrace();
      fileTracker.status= Constant.EVENT.STATUS.READY_TO_UPLOAD.name();
      fileTracker.save();
    }

    // Reports the job finished without rescheduling, whatever the upload outcome.
    if (jobService != null) {
      jobService.jobFinished(jobParameters, false);
    }
  }

  /**
   * Every progress tick writes the row, so the status stays UPLOADING until a response arrives.
   */
  @Override
  public void onProgress(int progress) {
    Timber.d("%s  file uploaded..", progress);
    fileTracker.status= Constant.EVENT.STATUS.UPLOADING.name();
    fileTracker.save();
  }
}
