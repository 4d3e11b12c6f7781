/*
 * Sugar ORM record for one tracked session event: its name, numeric id, details, index within the
 * session, timestamp and a status string.
 */
package norroren.com.model;

import com.orm.SugarRecord;

public class SessionEventTracker extends SugarRecord {
    public String sessionId, eventName,status,eventDetails;
    public int eventIndex, eventId;
    public long eventTimestamp;

    public SessionEventTracker() {
    }

    /**
     * SDKSessionDuration looks rows of this type up by session id and event name and rewrites
     * their timestamp.
     */
    public SessionEventTracker(String sessionId, String eventName, int eventId, String eventDetails, int eventIndex, long eventTimestamp, String status) {
        this.sessionId = sessionId;
        this.eventName = eventName;
        this.eventId = eventId;
        this.eventDetails = eventDetails;
        this.eventIndex = eventIndex;
        this.eventTimestamp = eventTimestamp;
        this.status = status;
    }
}
