/*
 * Collects a session's identity and environment values from SessionHelper and ConfigureHelper at
 * construction and saves them at once as a SessionProperty row. Later changes to the user id and
 * the start or end epoch go through methods that update both the in-memory field and that row,
 * then save the row again.
 */
package norroren.com.module.session;

import android.content.Context;

import norroren.com.helper.ConfigureHelper;
import norroren.com.helper.SessionHelper;
import norroren.com.model.SessionProperty;

public class SDKSessionProperty {
    private String token,identifier, sessionId ,userId, platform, country, osSystem, configuration;
    private long sessionStartEPOCH,sessionEndEPOCH;
    private SessionHelper sessionHelper;
    private ConfigureHelper configureHelper;

    SessionProperty sessionPropertyModel;

    public SDKSessionProperty(Context context){
        this.sessionHelper = SessionHelper.getInstance(context);
        this.configureHelper = ConfigureHelper.getInstance(context);
        initialise();
        // The end epoch is stored as 0 until saveSessionEndEPOCH runs.
        sessionPropertyModel = new SessionProperty(getToken(),getIdentifier(),getSessionId(),getUserId(),getPlatform(),getCountry(),getOsSystem(),getSessionStartEPOCH(),0,this.configuration);
        sessionPropertyModel.save();
    }

    private void initialise() {
        // Must be set first, because getSessionId below is passed this start time.
        sessionStartEPOCH = System.currentTimeMillis();
        token = sessionHelper.getToken();
        identifier = sessionHelper.getIdentifier();
        sessionId = sessionHelper.getSessionId(getSessionStartEPOCH());
        userId = sessionHelper.getUserId();
        platform = sessionHelper.getPlatform();
        country = sessionHelper.getCountry();
        osSystem = sessionHelper.getOSSystem();
        // The configuration is kept as the string form of whatever ConfigureHelper returns.
        this.configuration = configureHelper.getConfiguration().toString();
    }

    public void setUserId(String userId) {
        // The new id goes to SessionHelper as well as to this object and its row.
        this.sessionHelper.setUserId(userId);
        this.userId = userId;
        this.sessionPropertyModel.userId = userId;
        this.sessionPropertyModel.save();
    }

    @Override
    public String toString() {
        // Configuration and both epochs are left out.
        String property = "Token: "+token+" \nIdentifier: "+identifier+"\nSession Id: "+sessionId+" \nUser Id: "+userId+"\nPlatform: "+platform+" \nCountry: "+country+"\nOS System: "+osSystem+"\n";
        return property;
    }

    public String getToken() {
        return token;
    }

    public String getIdentifier() { return identifier; }

    public String getSessionId() {
        return sessionId;
    }

    public String getUserId() {
        return userId;
    }

    public String getPlatform() {
        return platform;
    }

    public String getCountry() {
        return country;
    }

    public  String getConfiguration(){return configuration;}

    public String getOsSystem() {
        return osSystem;
    }

    public long getSessionStartEPOCH() {
        return sessionStartEPOCH;
    }

    /**
     * Only the epoch changes; the session id obtained from the original start time is left as it
     * was.
     */
    public void saveSessionStartEPOCH(long ts) {
        this.sessionStartEPOCH = ts;
        this.sessionPropertyModel.sessionStartEPOCH = this.sessionStartEPOCH;
        this.sessionPropertyModel.save();
    }

    public void saveSessionEndEPOCH() {
        this.sessionEndEPOCH = System.currentTimeMillis();
        this.sessionPropertyModel.sessionEndEPOCH = this.sessionEndEPOCH;
        this.sessionPropertyModel.save();
    }
}
