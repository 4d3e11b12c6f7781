/*
 * Deletes the stored data of SDK sessions whose recorded videos and events are all finished.
 * perform loads every Session row, and for each one checks its durations and then its events. Only
 * when both checks pass does it remove event trackers, then video files, snapshot folders and file
 * trackers, then the session's remaining rows. cleanVideoData reads SessionDuration rows, so it
 * must run before cleanSessionData deletes them.
 */
package norroren.com.task;

import android.content.Context;

import norroren.com.Constant;
import norroren.com.helper.ScreenRecordingHelper;
import norroren.com.model.EventUpload;
import norroren.com.model.Session;
import norroren.com.model.SessionDuration;
import norroren.com.model.SessionEventTracker;
import norroren.com.model.SessionFileTracker;
import norroren.com.model.SessionProperty;

import java.io.File;
import java.util.List;

import timber.log.Timber;

/**
 * Garbage collection task for Norroren SDK
 */
public class GCTask {

    Context context;
    ScreenRecordingHelper screenRecordingHelper;

    /**
     * Constructor
     *
     * @param context
     */
    public GCTask(Context context) {
        this.context = context;
        // Supplies the base snapshot directory that cleanVideoData deletes under.
        screenRecordingHelper = ScreenRecordingHelper.getInstance(context);
    }

    /**
     * Perform GC on Norroren SDK
     */
    public void perform() {
        // The where clause "1" with no arguments matches every Session row.
        List<Session> sdkSessions = Session.find(Session.class, "1", null);

        // An empty list only logs, and the loop below then runs zero times.
        if (sdkSessions.isEmpty()) {
            Timber.d("No sessions to clean");
        }

        for (Session sdkSession : sdkSessions) {
            Timber.d("Trying to clean %s session", sdkSession.sessionId);
            String sessionId = sdkSession.sessionId;
            // Because of the short-circuit, the events query runs only after the duration check
            // has passed.
            if (checkSessionDurations(sdkSession) && checkSessionEvents(sessionId)) {
                cleanEventData(sessionId);
                cleanVideoData(sessionId);
                cleanSessionData(sessionId);
                Timber.d("GC for  %s session complete.", sdkSession.sessionId);
            } else {
                Timber.d("Session %s has some valuable data", sessionId);
            }
        }
    }

    /**
     * Returns true only if every duration has at least one uploaded file and the session is either
     * stopped or that duration ended long enough ago. A session with no durations returns true.
     */
    private boolean checkSessionDurations(Session sdkSession) {
        List<SessionDuration> sessionDurations = SessionDuration.find(SessionDuration.class, "SESSION_ID = ?", sdkSession.sessionId);

        for (SessionDuration sessionDuration : sessionDurations) {
            // The duration index is turned into a string because the query binds string arguments.
            List<SessionFileTracker> uploadedVideos = SessionFileTracker.find(SessionFileTracker.class, "SESSION_ID = ? and SESSION_DURATION_INDEX = ? and STATUS = ?", sdkSession.sessionId, sessionDuration.durationIndex + "", Constant.EVENT.STATUS.UPLOADED.name());

            if (uploadedVideos.isEmpty()) {
                return false;
            }

            boolean isSessionStopped = sdkSession.sessionState.contentEquals(norroren.com.norroren_interface.Session.SessionState.STOPPED.name());
            // Integer division truncates the elapsed time to whole minutes. For example, 200000 ms
            // becomes 3, which is not over 3, so expiry needs at least 240000 ms since endTime.
            boolean timeLimitExpired = ((System.currentTimeMillis() - sessionDuration.endTime) / 60000) > 3;

            if (!(isSessionStopped || timeLimitExpired)) {
                return false;
            }
        }

        return true;
    }

    private boolean checkSessionEvents(String sessionId) {
        List<SessionEventTracker> uploadedEvents = SessionEventTracker.find(SessionEventTracker.class, "SESSION_ID = ? and STATUS = ?", sessionId, Constant.EVENT.STATUS.UPLOADED.name());
        List<SessionEventTracker> tempEvents = SessionEventTracker.find(SessionEventTracker.class, "SESSION_ID = ? and STATUS = ?", sessionId, Constant.EVENT.STATUS.TEMP.name());
        List<SessionEventTracker> sessionEvents = SessionEventTracker.find(SessionEventTracker.class, "SESSION_ID = ?", sessionId);
        // The UPLOADED and TEMP queries cannot overlap, so the sums match only when no tracker has
        // any other status. A session with zero events passes.
        if (uploadedEvents.size() + tempEvents.size() != sessionEvents.size()) {
            return false;
        }

        return true;
    }

    private void cleanSessionData(String sessionId) {
        SessionDuration.deleteAll(SessionDuration.class, "SESSION_ID = ?", sessionId);
        SessionProperty.deleteAll(SessionProperty.class, "SESSION_ID = ?", sessionId);
        SessionProperty.deleteAll(EventUpload.class, "SESSION_ID = ?", sessionId);
        Session.deleteAll(Session.class, "SESSION_ID = ?", sessionId);
    }

    private void cleanVideoData(String sessionId) {
        List<SessionDuration> sessionDurations = SessionDuration.find(SessionDuration.class, "SESSION_ID = ?", sessionId);

        for (SessionDuration sessionDuration : sessionDurations) {
            List<SessionFileTracker> uploadedVideos = SessionFileTracker.find(SessionFileTracker.class, "SESSION_ID = ? and SESSION_DURATION_INDEX = ? and STATUS = ?", sessionId, sessionDuration.durationIndex + "", Constant.EVENT.STATUS.UPLOADED.name());

            // The session's snapshot directory is removed inside this loop, so it is deleted only
            // when at least one uploaded video exists.
            for (SessionFileTracker uploadedVideo : uploadedVideos) {
                File videoFile = new File(uploadedVideo.fileName);
                // The result of File.delete is ignored, and the tracker row is removed whether or
                // not the file went away.
                videoFile.delete();
                uploadedVideo.delete();

                String snapshotDirectoryName = screenRecordingHelper.getBaseSnapshotStorageDirectory() + "/" + sessionId;
                File snapshotDirectory = new File(snapshotDirectoryName);
                deleteDir(snapshotDirectory);
            }
        }
    }

    /**
     * Depth-first: children are deleted before their parent because File.delete fails on a
     * non-empty directory. listFiles returns null for plain files, which stops the recursion.
     */
    private void deleteDir(File file) {
        File[] contents = file.listFiles();
        if (contents != null) {
            for (File f : contents) {
                deleteDir(f);
            }
        }
        file.delete();
    }

    private void cleanEventData(String sessionId) {
        // Removes trackers of every status, which perform allows only after checkSessionEvents
        // passes.
        SessionEventTracker.deleteAll(SessionEventTracker.class, "SESSION_ID = ?", sessionId);
    }
}
