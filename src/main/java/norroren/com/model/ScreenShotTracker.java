/*
 * Sugar ORM record tying a screenshot file path to a session id and a duration index.
 */
package norroren.com.model;

import com.orm.SugarRecord;

public class ScreenShotTracker extends SugarRecord {
    public String sessionID,screenshotPath;
    public int durationIndex;
    public ScreenShotTracker(){}
    public ScreenShotTracker(String sessionID, int durationIndex, String path){
        this.sessionID = sessionID;
        this.durationIndex = durationIndex;
        this.screenshotPath = path;
    }

    /**
     * Unboxes the Sugar ORM id, so the record must have been saved first.
     */
    public long getID(){
        return this.getId();
    }
}
