/*
 * Tracks the app's foreground and background changes and each activity's lifecycle to run one
 * recording session per launch. A single shared instance counts activity callbacks. onAppStarted
 * uses the resume count and the time since onAppStopped to decide whether to start a fresh
 * session, resume the current one, or replace one that stayed in the background too long. Each new
 * session is gated by checkToStartSession, which samples against configured values and sets
 * isSessionEnabled. While the session is enabled, each resumed activity gets its window callback
 * and root view wrapped, a shake detector started, and a page view tracked against the current
 * session.
 */
package norroren.com.callback;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import norroren.com.async_task.NativePageViewTracker;
import norroren.com.helper.ConfigureHelper;
import norroren.com.module.configure.SDKConfigurer;
import norroren.com.module.session.SDKSession;
import norroren.com.wrapper.ActivityWrapper;
import norroren.com.wrapper.DialogWrapper;

import com.squareup.seismic.ShakeDetector;

import java.util.Random;

import timber.log.Timber;

public final class LifecycleCallback
    implements LifecycleObserver, Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {

  /**
   * Created lazily by either getInstance overload; creation is not synchronized.
   */
  private static LifecycleCallback instance = null;
  /**
   * Context given to the first getInstance call; later calls with another context keep this one.
   */
  private Context context;

  /**
   * Current session. It is null before the first enabled launch and after a sampled-out relaunch,
   * and CrashHandler reads it through getSession.
   */
  private SDKSession sdkSession;

  /**
   * Counters of activity callbacks since resetVariables; only activitiesResumed steers session
   * decisions, and the rest are only logged.
   */
  private int activitiesCreated, activitiesStarted,
      activitiesResumed, activitiesDestroyed;
  private int activitiesStopped = 0 ;
  /**
   * Wall-clock time in ms of the last app stop; it stays 0 until the first stop.
   */
  private long previousPauseTime = 0;
  private Activity activeActivity;
  /**
   * Set on each enabled app start and cleared by the next activity resume.
   */
  private boolean isViewStart = false;
  /**
   * Result of the latest sampling; the activity callbacks return early while it is false.
   */
  private boolean isSessionEnabled = false;
  private ShakeDetector shakeDetector;

  // Constructor
  private LifecycleCallback( Context context ){
    this.context = context;
    resetVariables();
  }

  // Singleton access
  public static LifecycleCallback getInstance(Application application ){
    // Returns the existing instance even when a different application is passed.
    if(instance==null) {
      instance = new LifecycleCallback( application);
    }
    return instance;
  }

  public static LifecycleCallback getInstance(Context context ){
    if(instance==null) {
      instance = new LifecycleCallback( context );
    }
    return instance;
  }

  /**
   * May return null; see sdkSession.
   */
  public SDKSession getSession(){
    return sdkSession;
  }

  public Activity getActiveActivity(){
    return activeActivity;
  }

  /**
   * Wraps the window callback once, replaces the content root with an ActivityWrapper that holds
   * the old root, and restarts the shake detector.
   */
  public void addGestureEvents(Activity activity){
      Window win = activity.getWindow();
      Window.Callback localCallback = win.getCallback();
      // A window already wrapped on an earlier resume keeps its one wrapper.
      if (!(localCallback instanceof WindowCallback)) {
        WindowCallback windowCallback = new WindowCallback(localCallback, activity);
        win.setCallback(windowCallback);
      }
    Timber.d("Object Name: "+ activity.getClass());

    // Every Activity passes this test, so the block runs for each activity passed in.
    if ( activity instanceof AppCompatActivity || activity instanceof Activity){
      ViewGroup androidContentView = ((ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content));
      // Only the first child of the content frame is wrapped; any other children stay where they
      // are.
      View rootView = androidContentView.getChildAt(0);

      // A root wrapped on an earlier resume, or a DialogWrapper root, returns here and so also
      // skips restarting the shake detector.
      if (rootView instanceof ActivityWrapper || rootView instanceof DialogWrapper){
        return;
      }

      androidContentView.removeViewAt(0);
      ActivityWrapper newRootView = new ActivityWrapper(activity);
      // The wrapper takes the old root's layout params so it fills the same space in the content
      // frame.
      newRootView.setLayoutParams(rootView.getLayoutParams());
      // Adding the Norroren rootview
      androidContentView.addView(newRootView,0);

      // Adding the old root view in the middle
      newRootView.addView(rootView,0);

      Timber.d("New Root View Instead Of : "+rootView.getClass());



      //Shaking Detection
      SensorManager sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);

      // One detector serves the app: the one started for the previous screen is stopped first.
      if (shakeDetector != null) {
        shakeDetector.stop();
      }
      shakeDetector = new ShakeDetector(new ShakeListener(context));
      shakeDetector.start(sensorManager);
    }

  }

  @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
  public void onAppCreated(){
    Timber.d("App created");
  }

  /**
   * Draws a random sample in [0, samplingMax) and enables the session only when the sample is
   * below baseConfig.sampling and baseConfig.enabled is true. When the session is disabled, it
   * initialises SDKConfigurer and fetches configuration. Random.nextInt throws if samplingMax is
   * zero or negative.
   */
  public void checkToStartSession(){
    // Do the sampling the sample with respect to total max sampling.
    int maxSampling=(int) ConfigureHelper.getInstance(context).getConfiguration("baseConfig.samplingMax");
    int sample = new Random().nextInt(maxSampling); // 0 to maxSampling - 1

    // A sample below the sampling rate enables the session.
    int samplingRate=(int) ConfigureHelper.getInstance(context).getConfiguration("baseConfig.sampling");

    boolean sdkEnabled=(boolean) ConfigureHelper.getInstance(context).getConfiguration("baseConfig.enabled");
    Timber.d("Sample: %s, Sampling Rate : %s Max Sampling %s", sample, samplingRate, maxSampling);
    // A rate of 10 with a max of 100 enables 10 of 100 samples, and a rate of 0 none.
    if (sample <samplingRate && sdkEnabled){
      isSessionEnabled=true;
    }else{
      Timber.d("Session Disabled");
      isSessionEnabled=false;
      SDKConfigurer sdkConfigurer=SDKConfigurer.getInstance(context);
      sdkConfigurer.init();
      sdkConfigurer.fetch();
    }

  }


  /**
   * Takes one of three paths. If a session exists, an activity has resumed before, and the pause
   * lasted at least maxBackgroundTime seconds, it stops the session and perhaps starts a new one.
   * If a session exists and the pause was shorter, it resumes it. Otherwise it samples and starts
   * a new session. Example: with maxBackgroundTime 30, a 45.2 s pause takes the first path and a
   * 12 s pause the second.
   */
  @OnLifecycleEvent(Lifecycle.Event.ON_START)
  public void onAppStarted(){
    Timber.d("App started");

    Timber.d("Activities Created %s, Activities Destroyed %s Activities Stopped %s, Activities REsumed %s",  activitiesCreated, activitiesDestroyed, activitiesStopped,activitiesResumed);

    // Read in seconds and compared with the pause after it is converted from ms.
    int maxBackgroundTime=(int) ConfigureHelper.getInstance(context).getConfiguration("baseConfig.maxBackgroundTime");
    // Seconds with their fraction: 4999 ms paused gives 4.999 seconds.
    float pauseTime = (System.currentTimeMillis() - previousPauseTime)/1000f;

    // Check if the previous session was expired in the background.
    if( sdkSession != null && activitiesResumed !=0 &&  pauseTime >= maxBackgroundTime){

      Timber.d("Session Expired. A New Session will be launched");
      // The old session is stopped before sampling, so its end is recorded even when no new
      // session starts.
      sdkSession.stopSession();
      checkToStartSession();
      // The expired session is already stopped, so a sampled-out relaunch leaves no session.
      if(isSessionEnabled==false){
        sdkSession = null;
        return;
      }

      // Start the new session.
      sdkSession = SDKSession.getInstance(context);
      // createSession must come before startSession, because it builds the property and durations
      // list that startSession reads.
      sdkSession.createSession();
      sdkSession.startSession();
    }else if(sdkSession != null && activitiesResumed != 0 ){
      if( sdkSession != null ) {
        Timber.d("Session Resumed");
        sdkSession.resumeSession();
      }
    }else{
      Timber.d("Session started, A new Launch");
      // Every new launch creates a new session id and starts a new session.
      checkToStartSession();
      // A sampled-out launch returns before isViewStart is set.
      if(isSessionEnabled==false){
        return;
      }
      sdkSession = SDKSession.getInstance(context);
      sdkSession.createSession();
      sdkSession.startSession();
    }

    // Marks the next resumed activity as the first view after this start.
    isViewStart = true;
  }

  /**
   * Records the stop time that onAppStarted uses to measure background time, then pauses the
   * session; does nothing when there is no session.
   */
  @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
  public void onAppStopped(){
    Timber.d("App Stopped");

    Timber.d("Activities Created %s, Activities Started %s, Activities Destroyed %s Activities Stopped %s,Activities REsumed %s",
        activitiesCreated, activitiesStarted, activitiesDestroyed, activitiesStopped, activitiesResumed);


    if (sdkSession ==null) return;

    Timber.d("Session Paused");
    previousPauseTime = System.currentTimeMillis();
    sdkSession.pauseSession();
  }

  /**
   * Clearing activitiesResumed makes the next app start take the new-launch path.
   */
  public void resetVariables(){
    activitiesCreated = 0;
    activitiesStarted = 0;
    activitiesResumed = 0;
    activitiesStopped = 0;
    activitiesDestroyed = 0;
    previousPauseTime = 0;
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    Timber.d("Activity Created");
    activitiesCreated++;
    // Counting happens before the enabled check, so the counters stay accurate while sampled out.
    if(isSessionEnabled==false) return;
  }

  @Override
  public void onActivityStarted(Activity activity) {
    Timber.d("Activity started");
    activitiesStarted++;

    if(isSessionEnabled==false) return;
  }

  @Override
  public void onActivityResumed(Activity activity) {
    Timber.d("Activity Resumed");
    activitiesResumed++;

    // While sampled out, the activity is neither wrapped nor tracked.
    if(isSessionEnabled==false) return;

    Timber.d("Activities Created %s, Activities Started %s, Activities Destroyed %s Activities Stopped %s, Activities REsumed %s",  activitiesCreated, activitiesStarted, activitiesDestroyed, activitiesStopped, activitiesResumed);
    // Kept for getActiveActivity.
    activeActivity = activity;
    addGestureEvents(activity);
    // getLocalClassName is relative to the package, and the text after the last dot is the bare
    // name: "ui.MainActivity" gives "MainActivity". A name with no dot is kept whole because
    // lastIndexOf returns -1.
    String className=activity.getLocalClassName();
    // Both branches track the same page view; the first one also clears isViewStart.
    if(isViewStart) {
      // Tracking runs on the shared thread pool, off the resume call.
      new NativePageViewTracker(sdkSession, System.currentTimeMillis())
          .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
              activity.getPackageName(), className.substring(className.lastIndexOf(".") + 1));
      isViewStart = false;
    }else{
      new NativePageViewTracker(sdkSession, System.currentTimeMillis())
          .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
              activity.getPackageName(), className.substring(className.lastIndexOf(".") + 1));
    }
  }

  @Override
  public void onActivityPaused(Activity activity) {
    Timber.d("Activity Paused");
    if(isSessionEnabled==false) return;
  }

  @Override
  public void onActivityStopped(Activity activity) {
    Timber.d("Activity Stopped");
    activitiesStopped++;

    if(isSessionEnabled==false) return;
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    Timber.d("Activity Save Instance");

    if(isSessionEnabled==false) return;
  }

  @Override
  public void onActivityDestroyed(Activity activity) {
    Timber.d("Activity Destroyed");
    activitiesDestroyed++;
    if(isSessionEnabled==false) return;
    Timber.d("Activities Created %s, Activities Started %s, Activities Destroyed %s Activities Stopped %s, Activities REsumed %s",  activitiesCreated, activitiesStarted, activitiesDestroyed, activitiesStopped, activitiesResumed);
  }

  /**
   * The memory and configuration callbacks only log.
   */
  @Override
  public void onTrimMemory(int level) {
    Timber.d("Memory Trimmed");
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    Timber.d("Configuration Changed");
  }

  @Override
  public void onLowMemory() {
    Timber.d("Low memory");
  }
}
