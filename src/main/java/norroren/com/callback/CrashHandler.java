package norroren.com.callback;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import norroren.com.Norroren;
import norroren.com.async_task.ViewStopTracker;
import norroren.com.module.session.SDKSession;
import norroren.com.module.session.SDKSessionDuration;
import norroren.com.service.EventUploader;
import norroren.com.service.GarbageCleaner;
import norroren.com.service.VideoCreator;
import norroren.com.service.VideoUploader;

import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

/**
 * Records a crash and closes the current view before handing the crash on to the handler installed
 * before it.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {

  private final Thread.UncaughtExceptionHandler rootHandler;
  private final Application application;

  public CrashHandler(final Application application) {
    this.application= application;
    // Captures whatever handler was installed before, so it must be constructed before being
    // installed.
    this.rootHandler = Thread.getDefaultUncaughtExceptionHandler();

    // we override the default handler
    Thread.setDefaultUncaughtExceptionHandler(this);
  }

  @Override
  public void uncaughtException(final Thread t, final Throwable e) {
    try {
      String message= e.getMessage();
      Timber.e("crash handler %s", message);

      Timber.e(message);

      HashMap<String, Object> crashParameters= new HashMap<>();
      crashParameters.put("message", message);
      Norroren.track("App Crash", crashParameters);

      // get the session and send the stop view event (Basically handle the session stop event)
      SDKSession session = LifecycleCallback.getInstance(application.getApplicationContext()).getSession();

      Timber.d("Application crashed for session %s", session.getSessionProperty().getSessionId());
      new ViewStopTracker(System.currentTimeMillis()).
          executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, session);

      // The application crashed, but the session duration may be there, so mark the end time manually
      List<SDKSessionDuration> sessionDurationList= session.getSessionDurations();
      // Only the first duration entry is closed; any later ones keep no end time.
      if (sessionDurationList.size() > 0) {
        SDKSessionDuration sdkSessionDuration= sessionDurationList.get(0);
        Timber.d("Application crashed for session %s and session duration %s", session.getSessionProperty().getSessionId(), sdkSessionDuration.getDurationIndex());
        sdkSessionDuration.setEndTime(System.currentTimeMillis());
      } else {
        Timber.d("No session in scope");
      }

      // Starting background services is only attempted below API 26, where the platform still allows
      // it without foreground rules.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
        // start the Norroren services again
        Timber.d("Restarting services");
        Context context = application.getBaseContext();
        context.startService(new Intent(context , EventUploader.class));
        context.startService(new Intent(context , VideoCreator.class));
        context.startService(new Intent(context , VideoUploader.class));
        context.startService(new Intent(context , GarbageCleaner.class));
      }

      e.printStackTrace();
    } finally {
      // Whatever the recording does, the handler installed before still ends the app as it would
      // without the SDK.
      if (rootHandler != null) {
        rootHandler.uncaughtException(t, e);
      }
    }
  }
}
