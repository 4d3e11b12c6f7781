/*
 * Sugar ORM record storing a session's events as one JSON array string, together with its jwt, a
 * base timestamp and message and result text.
 */
package norroren.com.model;

import com.orm.SugarRecord;

public class EventUpload extends SugarRecord {
    public String sessionId, jwt, eventJsonArray, message, result;
    public long baseTs;

    public EventUpload() { }
    public EventUpload(String sessionId, String jwt, String eventJsonArray, String message, String result, long baseTs) {
        this.sessionId = sessionId;
        this.jwt = jwt;
        this.eventJsonArray = eventJsonArray;
        this.message = message;
        this.result = result;
        this.baseTs = baseTs;
    }
}
