/*
 * Tracks one timed segment of a session in memory and mirrors it to a SessionDuration row: the
 * constructor inserts the row as STARTED and setEndTime completes it as STOPPED. View start and
 * end times are kept in memory after construction; their setters do not save the row.
 */
package norroren.com.module.session;

import norroren.com.Constant;
import norroren.com.norroren_interface.Session;
import norroren.com.model.SessionDuration;
import norroren.com.model.SessionEventTracker;

import java.util.List;

public class SDKSessionDuration {
    private String sessionID;
    private long startTime,endTime, viewStartTime,viewEndTime,duration;
    private int durationIndex;
    private SessionDuration sessionDurationModel;

    /**
     * Works because the constructor saves the row before any caller can reach this object.
     */
    public long getID(){
        return sessionDurationModel.getID();
    }
    public String getSessionID(){
        return sessionID;
    }
    public int getDurationIndex(){
        return durationIndex;
    }
    public void setViewStartTime(long viewStartTime){
        this.viewStartTime = viewStartTime;
    }
    public long getViewStartTime(){
        return viewStartTime;
    }
    public void setViewEndTime(long viewEndTime){
        this.viewEndTime = viewEndTime;
    }
    public long getViewEndTime(){
        return viewEndTime;
    }

    public SDKSessionDuration(String sessionID, int index, long startTime) {
        this.sessionID = sessionID;
        this.durationIndex = index;
        this.startTime = startTime;
        this.viewStartTime = startTime;

        // Realigns the session's SESSION_START event to this segment's start; only the first match
        // is updated, and nothing is created if none exists.
        List<SessionEventTracker> events = SessionEventTracker.find(SessionEventTracker.class,"SESSION_ID = ? and event_name = ?", new String[]{sessionID, Constant.EVENT.TYPE.SESSION_START.name()},null,null,null);
        if(events.size()>0){
            SessionEventTracker sessionStartEventTracker = events.get(0);
            sessionStartEventTracker.eventTimestamp = startTime;
            sessionStartEventTracker.save();
        }

        // The row starts with end, duration and view end at 0 until setEndTime fills end and
        // duration.
        this.sessionDurationModel = new SessionDuration(sessionID,startTime,0,0,startTime,0,index);
        this.sessionDurationModel.save();
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
        // For example start 1000 and end 4500 give duration 3500; an end earlier than start yields
        // a negative value.
        this.duration =  endTime - startTime;

        this.sessionDurationModel.endTime = this.endTime;
        this.sessionDurationModel.duration = this.duration;
        this.sessionDurationModel.status = Session.SessionState.STOPPED.name();
        this.sessionDurationModel.save();
    }

    public long getDuration() {
        return duration;
    }

    @Override
    public String toString() {
        // View start and end times are left out.
        String durationString = "Start: "+startTime+"\nEnd: "+this.endTime+ "\nDuration: "+duration+"\n";
        return durationString;
    }
}
