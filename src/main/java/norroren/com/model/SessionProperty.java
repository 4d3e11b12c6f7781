/*
 * Sugar ORM record of a session's identity and environment: token, identifier, user, platform,
 * country, OS, the configuration as text, and start and end epochs.
 */
package norroren.com.model;

import com.orm.SugarRecord;

public class SessionProperty extends SugarRecord {
    public String token,identifier, sessionId ,userId, platform, country, osSystem, sessionConfig;
    /**
     * SDKSessionProperty fills these with System.currentTimeMillis values; the end stays 0 until
     * the session end is saved.
     */
    public long sessionStartEPOCH,sessionEndEPOCH;

    public SessionProperty(){
    }

    public SessionProperty(String token,String identifier,String sessionId,String userId,String platform,String country,String osSystem,long sessionStartEPOCH, long sessionEndEPOCH, String sessionConfig){
        this.token = token;
        this.identifier = identifier;
        this.sessionId = sessionId;
        this.userId = userId;
        this.platform = platform;
        this.country = country;
        this.osSystem = osSystem;
        this.sessionStartEPOCH = sessionStartEPOCH;
        this.sessionEndEPOCH = sessionEndEPOCH;
        this.sessionConfig = sessionConfig;
    }
}
