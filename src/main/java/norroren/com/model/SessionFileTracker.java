/*
 * Sugar ORM record tracking a file by name and status for a session and the index of the session
 * duration it belongs to.
 */
package norroren.com.model;

import com.orm.SugarRecord;

public class SessionFileTracker extends SugarRecord {
    public String fileName,status, sessionId;
    public int sessionDurationIndex;

    public SessionFileTracker(){
    }

    public SessionFileTracker (String fileName, String status, String sessionId, int sessionDurationIndex){
        this.fileName = fileName;
        this.status = status;
        this.sessionId = sessionId;
        this.sessionDurationIndex = sessionDurationIndex;
    }
}
