package norroren.com.job;

import norroren.com.task.GCTask;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

import timber.log.Timber;

public class GarbageCleaner extends JobService {

  @Override
  public boolean onStartJob(JobParameters jobParameters) {
    Timber.d("Garbage Cleaner job started.");
    // Cleanup runs on the calling thread and is done on return, so false tells the dispatcher the
    // job is finished.
    daemon.run();
    return false;
  }

  @Override
  public boolean onStopJob(JobParameters jobParameters) {
    Timber.d("Garbage Cleaner Job Ended.");
    // Returning true asks the dispatcher to reschedule this job when it is stopped.
    return true;
    /* Answers whether this job should be retried or not
     *
     * If it's true then a job service will get rescheduled again.
     */
  }

  private final Runnable daemon = new Runnable() {
    @Override
    public void run() {
      Timber.d("Trying to clean garbage");
      GCTask gcTask = new GCTask(getBaseContext());
      gcTask.perform();
    }
  };
}
