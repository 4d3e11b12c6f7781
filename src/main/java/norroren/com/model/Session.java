/*
 * Sugar ORM record holding a session id and the session's state as a plain string.
 */
package norroren.com.model;

import com.orm.SugarRecord;

public class Session extends SugarRecord {
    public String sessionId,sessionState;

    public Session(){
    }
    public Session(String sessionId,String sessionState){
        this.sessionId = sessionId;
        this.sessionState = sessionState;
    }
}
