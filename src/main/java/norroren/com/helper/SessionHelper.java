package norroren.com.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.util.Locale;
import java.util.UUID;

/**
 * Lazy singleton that holds the first context passed in; gives the embedding app's credentials
 * from its manifest meta-data, the kept user id and per-session identity values.
 */
public final class SessionHelper {

    private static final String META_IDENTIFIER = "norroren.identifier";
    private static final String META_TOKEN = "norroren.token";
    private static final String PREFERENCES = "norroren";
    private static final String KEY_USER_ID = "user_id";

    private Context context;
    private static SessionHelper instance;

    private SessionHelper(Context context) {
        this.context = context;
    }

    public static SessionHelper getInstance(Context context) {
        if (instance == null) {
            instance = new SessionHelper(context);
        }
        return instance;
    }

    private String getMetaData(String name) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // Null means the meta-data, the key or the package is missing; callers must treat it
            // as missing credentials.
            return metaData == null ? null : metaData.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public String getIdentifier() {
        return getMetaData(META_IDENTIFIER);
    }

    public String getToken() {
        return getMetaData(META_TOKEN);
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Made once on first use and kept, so every session of this install shares it.
     */
    public String getUserId() {
        String userId = getPreferences().getString(KEY_USER_ID, null);
        if (userId == null) {
            // The UUID is made only when none is stored; setUserId later replaces it for every
            // following call.
            userId = UUID.randomUUID().toString();
            setUserId(userId);
        }
        return userId;
    }

    public void setUserId(String userId) {
        // commit writes synchronously, so the id is on disk before getUserId returns.
        getPreferences().edit().putString(KEY_USER_ID, userId).commit();
    }

    /**
     * The start time followed by a random part, safe as a folder and file name.
     */
    public String getSessionId(long startEpoch) {
        // The first eight characters of a UUID are hex digits with no hyphen, so a start of 1000
        // gives something like "1000-1a2b3c4d".
        return startEpoch + "-" + UUID.randomUUID().toString().substring(0, 8);
    }

    public String getPlatform() {
        return "Android";
    }

    public String getCountry() {
        // This is empty when the default locale has no country.
        return Locale.getDefault().getCountry();
    }

    public String getOSSystem() {
        return "Android " + Build.VERSION.RELEASE;
    }
}
