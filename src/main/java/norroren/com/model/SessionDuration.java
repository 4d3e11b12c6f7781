/*
 * Sugar ORM record for one timed segment of a session, addressed by session id and duration index,
 * with start, end, view start, view end and duration.
 */
package norroren.com.model;

import com.orm.SugarRecord;

public class SessionDuration extends SugarRecord {
    public String sessionID,status;
    public long startTime,endTime, viewStartTime,viewEndTime,duration;
    public int durationIndex;

    public SessionDuration(){
    }

    /**
     * Parameters run start, end, duration, view start, view end, unlike the field order; status
     * always begins as STARTED.
     */
    public SessionDuration(String sessionID, long startTime, long endTime, long duration, long viewStartTime, long viewEndTime, int durationIndex){
        this.sessionID = sessionID;
        this.startTime = startTime;
        this.viewStartTime = viewStartTime;
        this.viewEndTime = viewEndTime;
        this.endTime = endTime;
        this.duration = duration;
        this.durationIndex = durationIndex;
        this.status = norroren.com.norroren_interface.Session.SessionState.STARTED.name();
    }

    public long getID(){
        return this.getId();
    }
}
