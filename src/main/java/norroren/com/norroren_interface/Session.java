/*
 * Base class for a recording session; its final methods move it between created, started, paused,
 * resumed and stopped states and then call the matching subclass hook. createSession must run
 * first, because it builds the session property and durations list that the other transitions use.
 * startSession then creates the stored session model that pause, resume, stop and halt update, so
 * those fail if called before a start. Start and stop also record epoch times and send tracking
 * events on the shared thread pool. Halt records the end time without a stop event.
 */
package norroren.com.norroren_interface;

import android.content.Context;
import android.os.AsyncTask;

import norroren.com.async_task.SessionStartTracker;
import norroren.com.async_task.SessionStopTracker;
import norroren.com.module.session.SDKSessionDuration;
import norroren.com.module.session.SDKSessionProperty;

import java.util.ArrayList;

import timber.log.Timber;

public abstract class Session {

  private Context context;
  private SDKSessionProperty sessionProperty;
  private ArrayList<SDKSessionDuration> sessionDurations;
  private SessionState state;
  /**
   * Stored record of the session id and current state name; each transition after start saves it
   * again.
   */
  private norroren.com.model.Session sessionModel;

  public enum SessionState {
    CREATED, STARTED, PAUSED, RESUMED, STOPPED;
  }

  public Session(Context context) {
    this.context = context;
  }

  public Context getContext() {
    return context;
  }

  public SDKSessionProperty getSessionProperty() {
    return sessionProperty;
  }

  public SessionState getState() {
    return state;
  }

  public void addSessionDuration(SDKSessionDuration sessionDuration) {
    // Throws until createSession has built the list.
    sessionDurations.add(sessionDuration);
  }

  public ArrayList<SDKSessionDuration> getSessionDurations() {
    return sessionDurations;
  }

  public final void createSession() {
    // Replaces any earlier property and durations, so recreating a session drops its recorded
    // durations.
    sessionProperty = new SDKSessionProperty(context);
    sessionDurations = new ArrayList<>();

    state = SessionState.CREATED;

    Timber.d("Session Created Successfully");
    onCreate();
  }

  public final void startSession() {
    // One timestamp feeds both the saved start epoch and the start event, so the two match.
    long ts = System.currentTimeMillis();
    state = SessionState.STARTED;

    sessionModel = new norroren.com.model.Session(getSessionProperty().getSessionId(),
        getState().name());
    sessionModel.save();

    sessionProperty.saveSessionStartEPOCH(ts);

    // Track the session start
    new SessionStartTracker(ts).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);

    onStart();
  }

  public final void pauseSession() {
    state = SessionState.PAUSED;
    sessionModel.sessionState = getState().name();
    sessionModel.save();

    sessionProperty.saveSessionEndEPOCH();

    onPause();
  }

  public final void resumeSession() {
    state = SessionState.RESUMED;
    sessionModel.sessionState = getState().name();
    sessionModel.save();

    onResume();
  }

  public final void stopSession() {
    state = SessionState.STOPPED;
    sessionModel.sessionState = getState().name();
    sessionModel.save();

    sessionProperty.saveSessionEndEPOCH();

    // Track the session stop
    new SessionStopTracker(System.currentTimeMillis()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);

    onStop();
  }

  /**
   * Same as stopSession but sends no stop event.
   */
  public final void haltSession() {
    state = SessionState.STOPPED;
    sessionModel.sessionState = getState().name();
    sessionModel.save();

    sessionProperty.saveSessionEndEPOCH();

    onHalt();
  }

  public abstract void onCreate();
  public abstract void onStart();
  public abstract void onPause();
  public abstract void onResume();
  public abstract void onStop();
  public abstract void onHalt();
}
