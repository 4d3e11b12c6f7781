package norroren.com.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import norroren.com.exception.SDKUrlGenerationException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Lazy singleton that holds the first context passed in; answers network, version and URL
 * questions for the SDK.
 */
public final class GeneralHelper {

    /**
     * This is reported as the SDK's own version, separate from the embedding app's versionName.
     */
    private static final String SDK_VERSION = "1.0.0";

    private Context context;
    private static GeneralHelper instance;

    private GeneralHelper(Context context) {
        this.context = context;
    }

    public static GeneralHelper getInstance(Context context) {
        if (instance == null) {
            instance = new GeneralHelper(context);
        }
        return instance;
    }

    private NetworkInfo getActiveNetwork() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is null when there is no connectivity service or no active network.
        return connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
    }

    public boolean isOnline() {
        NetworkInfo networkInfo = getActiveNetwork();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * "wifi" on a Wi-Fi network, "cellular" on any other, "none" when offline.
     */
    public String getNetworkType() {
        NetworkInfo networkInfo = getActiveNetwork();
        if (networkInfo == null) {
            return "none";
        }
        // Any non-Wi-Fi type, Ethernet included, reports "cellular".
        return networkInfo.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "cellular";
    }

    /**
     * The platform's name of the active network type, such as WIFI or MOBILE.
     */
    public String getNetworkConnectionType() {
        NetworkInfo networkInfo = getActiveNetwork();
        // This is upper-case "NONE", unlike the lower-case "none" from getNetworkType.
        return networkInfo == null ? "NONE" : networkInfo.getTypeName();
    }

    /**
     * The embedding app's versionName, or an empty string when it cannot be read.
     */
    public String getAppVersion() {
        try {
            String versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public String getSDKVersion() {
        return SDK_VERSION;
    }

    /**
     * Fills each # of the format in order with the URL-encoded value of the same position.
     */
    public String generateURL(String format, String[] values) throws SDKUrlGenerationException {
        // The limit -1 keeps trailing empty parts, so a trailing # still counts: "a/#/b/#" splits
        // into "a/", "/b/" and "", which is two placeholders.
        String[] parts = format.split("#", -1);
        if (parts.length - 1 != values.length) {
            throw new SDKUrlGenerationException("URL has " + (parts.length - 1)
                    + " placeholders but " + values.length + " values were given");
        }
        StringBuilder url = new StringBuilder(parts[0]);
        try {
            for (int i = 0; i < values.length; i++) {
                // Values are form-encoded in UTF-8, so "a b" becomes "a+b" and "x/y" becomes
                // "x%2Fy"; "/s/#/e/#" with these gives "/s/a+b/e/x%2Fy".
                url.append(URLEncoder.encode(values[i], "UTF-8")).append(parts[i + 1]);
            }
        } catch (UnsupportedEncodingException e) {
            // Java platforms always support UTF-8; this only turns the checked exception into the
            // SDK's own.
            throw new SDKUrlGenerationException(e.getMessage());
        }
        return url.toString();
    }
}
