/*
 * Static entry point of the SDK. initialize() stores the host Application that every other method
 * reads, so it must run first. It sets up the Sugar ORM database, a Timber debug tree, the crash
 * handler and the LifecycleCallback observer, then starts four background services. The tracking
 * methods get the current SDKSession from LifecycleCallback and pass the data to
 * EventTrackerHelper; while no session exists they repost themselves every 2000 ms. destroy()
 * stops the services and closes the database.
 */
package norroren.com;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;

import androidx.lifecycle.ProcessLifecycleOwner;

import norroren.com.callback.CrashHandler;
import norroren.com.callback.LifecycleCallback;
import norroren.com.helper.EventTrackerHelper;
import norroren.com.module.session.SDKSession;
import norroren.com.service.EventUploader;
import norroren.com.service.GarbageCleaner;
import norroren.com.service.ScreenRecorder;
import norroren.com.service.VideoCreator;
import norroren.com.service.VideoUploader;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.orm.SugarContext;

import java.util.HashMap;

import timber.log.Timber;

@SuppressWarnings("all")
public final class Norroren {


    public static FirebaseJobDispatcher videoCreateDispatcher;
    public static FirebaseJobDispatcher videoUploadDispatcher;
    public static FirebaseJobDispatcher eventsUploadDispatcher;
    public static FirebaseJobDispatcher garbageCleanerDispatcher;


    /**
     * Set by initialize(). destroy() dereferences it directly, so it needs initialize() to have
     * run.
     */
    public static Application application;
    public static LifecycleCallback processLifecycleObserver;

    public static final void initialize(Application application) {

        // Any exception skips the remaining setup steps and is not rethrown to the caller.
        try {
            Norroren.application = application;

             /*Sugar Database Initialize*/
            SugarContext.init(application);


            /*Initialize Plant for Logger*/
            Timber.plant(new Timber.DebugTree());
            Timber.d("Norroren SDK Initialised");



             /*Initialize CrashHandler*/
            new CrashHandler(Norroren.application);

             /*
            1. registerActivityLifecycleCallbacks :
            Needed for lifecycle callback. We will get activity's lifecycle callbacks here

            2. registerComponentCallbacks :
            We will get callbacks here after any changes or config or lang is changed by user
             */

           processLifecycleObserver = LifecycleCallback.getInstance(application.getBaseContext());

            // The same LifecycleCallback object is registered three ways: as a process lifecycle
            // observer, as activity lifecycle callbacks and as component callbacks.
            ProcessLifecycleOwner.get().getLifecycle().addObserver(processLifecycleObserver);
            application.registerActivityLifecycleCallbacks(processLifecycleObserver);
            application.registerComponentCallbacks(processLifecycleObserver);

            // Started services keep running until destroy() stops them.
            application.getBaseContext().startService(new Intent(application.getBaseContext(), EventUploader.class));
            application.getBaseContext().startService(new Intent(application.getBaseContext(), VideoCreator.class));
            application.getBaseContext().startService(new Intent(application.getBaseContext(), VideoUploader.class));
            application.getBaseContext().startService(new Intent(application.getBaseContext(), GarbageCleaner.class));



        } catch (Exception e) {
            if ("DEV".contentEquals(Constant.Build.TYPE.DEV.name())) {
                e.printStackTrace();
            }
        }
    }


    public static final void destroy() {

        Timber.d("Norroren SDK Destroyed");
        // ScreenRecorder is stopped as well, although initialize() does not start it.
        application.stopService(new Intent(application.getBaseContext(), ScreenRecorder.class));
        application.stopService(new Intent(application.getBaseContext(), EventUploader.class));
        application.stopService(new Intent(application.getBaseContext(), VideoCreator.class));
        application.stopService(new Intent(application.getBaseContext(), VideoUploader.class));
        application.stopService(new Intent(application.getBaseContext(), GarbageCleaner.class));
        // The database is closed only after all stop requests have been sent.
        SugarContext.terminate();

    }


	/********************************* PROPERTY TRACKING ********************************/

    public static final void addSessionProperties(final HashMap<String, Object> payload) {

        // If no session exists yet, the same payload is reposted after 2000 ms with no retry
        // limit. new Handler() binds to the calling thread's Looper, so the caller must be on a
        // thread that has one, such as the main thread.
        SDKSession sdkSession = LifecycleCallback.getInstance(application).getSession();
        if (sdkSession != null) {
            EventTrackerHelper.getInstance().trackSessionProperty(sdkSession, payload);
        } else {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    addSessionProperties(payload);
                }
            }, 2000);
        }

    }

    public static final void addUserProperties(final HashMap<String, Object> payload) {

        // Same retry scheme as addSessionProperties, but the payload is recorded as user
        // properties.
        SDKSession sdkSession = LifecycleCallback.getInstance(application).getSession();
        if (sdkSession != null) {
            EventTrackerHelper.getInstance().trackUserProperty(sdkSession, payload);
        } else {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    addUserProperties(payload);
                }
            }, 2000);
        }

    }


	/********************************* EVENT TRACKING ********************************/

    public static void track(final String event, final HashMap<String, Object> properties) {

        // Properties may be null, as the one-argument overload passes; each retry reuses the same
        // event and properties.
        SDKSession sdkSession = LifecycleCallback.getInstance(application).getSession();

        if (sdkSession != null) {
            EventTrackerHelper.getInstance().trackCustomEvent(sdkSession, event, properties);
        } else {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    track(event, properties);
                }
            }, 2000);
        }

    }

    public static void track(final String event) {
        // Shorthand for an event with no properties.
        track(event, null);
    }

    public static final void identify(final String identity) {

        // Records the identity of the user; retried until a session exists

        SDKSession sdkSession = LifecycleCallback.getInstance(application).getSession();
        if (sdkSession != null) {
            EventTrackerHelper.getInstance().trackIdentityEvent(sdkSession, identity);
        } else {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    identify(identity);
                }
            }, 2000);
        }


    }


}
