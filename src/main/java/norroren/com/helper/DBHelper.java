/*
 * Static queries over the ORM tables for events, screenshots, session durations, video files and
 * session properties. The single-row lookups return the first match, or null when nothing matches.
 */
package norroren.com.helper;

import norroren.com.model.ScreenShotTracker;
import norroren.com.model.SessionDuration;
import norroren.com.model.SessionEventTracker;
import norroren.com.model.SessionFileTracker;
import norroren.com.model.SessionProperty;

import java.util.List;

public class DBHelper {
    public static List<SessionEventTracker> getEventsByStatus(String status) {
        // No grouping, ordering or limit is applied, so events come in whatever order the database
        // returns them.
        return SessionEventTracker.find(SessionEventTracker.class,
                "STATUS = ?", new String[]{status}, null, null, null);
    }

    
    /**
     * Returns one screenshot per session and duration index, ordered by session and then duration
     * index, so callers take the recorded stretches in sequence.
     */
    public static List<ScreenShotTracker> getScreenshots() {
        // Grouping by both columns collapses all screenshots of one stretch into a single row;
        // ordering uses the same two columns.
        return ScreenShotTracker.find(ScreenShotTracker.class, null, null, "session_id, " +
                "duration_index", "session_id, duration_index", null);
    }

    
    public static SessionDuration getSessionDuration(String sessionId, String durationIndex) {
        List<SessionDuration> sessionDurations =
                SessionDuration.find(SessionDuration.class,
                        " session_id = ? and duration_index = ?",
                        new String[]{sessionId, durationIndex}, null, null, null);

        if (sessionDurations.isEmpty())
            return null;

        return sessionDurations.get(0);
    }

    
    public static List<SessionFileTracker> getVideoFiles(String sessionId, String durationIndex) {
        // The file table names its column session_duration_index, unlike duration_index on the
        // screenshot and duration tables.
        return SessionFileTracker.find(SessionFileTracker.class,
                "session_id = ? and session_duration_index = ?", sessionId,
                durationIndex);
    }

    public static void deleteScreenshots(String sessionId, String durationIndex) {
        // Removes every screenshot row of one session stretch.
        ScreenShotTracker.deleteAll(ScreenShotTracker.class,
                "session_id = ? and duration_index = ?",
                sessionId, durationIndex);
    }

    
    public static SessionProperty getSessionProperty(String sessionId) {
        List<SessionProperty> sessionProperties =
                SessionProperty.find(SessionProperty.class,
                        "session_id = ?", sessionId);

        if (sessionProperties.isEmpty())
            return null;

        return sessionProperties.get(0);
    }

}
