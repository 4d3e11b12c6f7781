/*
 * Singleton that ties session lifecycle callbacks to the SDK: creation starts configuration
 * through SDKConfigurer, start and resume start the ScreenRecorder service, and pause, stop and
 * halt stop it. One Intent is built in the constructor and reused for every start and stop call,
 * so each stop targets the service the starts launched. Resume additionally runs a background
 * properties tracker.
 */
package norroren.com.module.session;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import norroren.com.Norroren;
import norroren.com.async_task.SessionInternalPropertiesTracker;
import norroren.com.norroren_interface.ConfigurationListener;
import norroren.com.norroren_interface.Session;
import norroren.com.module.configure.SDKConfigurer;
import norroren.com.service.ScreenRecorder;

import timber.log.Timber;

/**
 * Reacts to session lifecycle callbacks: configures the SDK on creation and
 * starts or stops the screen recording service as the session runs or pauses.
 */
public class SDKSession extends Session {
    /**
     * Created on the first getInstance call; later calls ignore their Context.
     */
    private static SDKSession instance;
    private SDKConfigurer sdkConfigurer;
    private Intent recordScreenIntent;

    private SDKSession(Context context) {
        super(context);
        recordScreenIntent = new Intent(this.getContext(), ScreenRecorder.class);
        sdkConfigurer = SDKConfigurer.getInstance(getContext());
    }
    public static SDKSession getInstance(Context context){
        if(instance == null){
            instance = new SDKSession(context);
        }
        return instance;
    }

    @Override
    public void onCreate() {
        Timber.d("Session Created");
        // A configuration failure leads to CONFIG_LISTENER calling Norroren.destroy.
        sdkConfigurer.configure(CONFIG_LISTENER);
    }

    @Override
    public void onStart() {
        Timber.d("Session Started");
        Timber.d(toString());
        // Starting a service that is already running does not create a second instance; Android
        // delivers another start command to the running one.
        getContext().startService(recordScreenIntent);
    }

    @Override
    public void onPause() {
        Timber.d("Session Paused");
        Timber.d(toString());
        getContext().stopService(recordScreenIntent);
    }

    @Override
    public void onResume() {
        Timber.d("Session Resumed");
        Timber.d(toString());
        getContext().startService(recordScreenIntent);
        // Resume also launches SessionInternalPropertiesTracker on the shared thread pool with the
        // resume time and this session, so it can run alongside other AsyncTasks.
        new SessionInternalPropertiesTracker(System.currentTimeMillis()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,this);
    }

    @Override
    public void onStop() {
        Timber.d("Session Stopped");
        Timber.d(toString());
        getContext().stopService(recordScreenIntent);
    }

    @Override
    public void onHalt() {
        Timber.d("Session Halted / Stopped");
        Timber.d(toString());
        getContext().stopService(recordScreenIntent);
    }

    @Override
    public String toString() {
        // Delegates to the session property's toString, which each lifecycle method logs.
        return this.getSessionProperty().toString();
    }

    /**
     * Only failedToConfigure acts; the other callbacks just log, so an offline or successful
     * configuration leaves the session running.
     */
    private ConfigurationListener CONFIG_LISTENER = new ConfigurationListener() {
        @Override
        public void beforeConfigure() {
            Timber.d("Before Configuration");
        }

        @Override
        public void afterConfigure() {
            Timber.d("After Configuration");
        }

        @Override
        public void noRemoteConfigureFound() {
            Timber.d("No Remote Configuration");
        }

        @Override
        public void failedToConfigure() {
            Timber.d("Failed To Configure");
            Norroren.destroy();
        }
    };

}
