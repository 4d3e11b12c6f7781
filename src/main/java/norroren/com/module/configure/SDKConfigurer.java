/*
 * Loads the SDK configuration in two steps: init copies a bundled default from the assets into
 * internal storage when no stored copy exists, then fetch requests the remote configuration and,
 * on success, overwrites the stored copy. configure calls init before fetch, so a stored
 * configuration exists even when the device is offline or the request fails. Results reach the
 * caller only through the ConfigurationListener kept by configure, which FETCH_CALLBACK and save
 * read later when the response arrives.
 */
package norroren.com.module.configure;

import android.content.Context;
import android.util.Log;

import norroren.com.Constant;
import norroren.com.norroren_interface.ConfigurationListener;
import norroren.com.helper.ConfigureHelper;
import norroren.com.helper.GeneralHelper;
import norroren.com.helper.SessionHelper;
import norroren.com.task.HTTPTask;
import norroren.com.task.InternalStorageTask;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Response;

import org.json.JSONObject;

import timber.log.Timber;

public class SDKConfigurer {
    public static final String TAG = "SDK_CONFIGURER";

    /**
     * Created on the first getInstance call; the Context passed then is kept for the instance's
     * lifetime.
     */
    private static SDKConfigurer instance;
    private Context context;
    private ConfigureHelper configureHelper;
    private SessionHelper sessionHelper;
    private GeneralHelper generalHelper;
    private InternalStorageTask internalStorageFileService;
    private ConfigurationListener configurationListener;

    private SDKConfigurer(Context context) {
        this.context = context;
        this.configureHelper = ConfigureHelper.getInstance(context);
        this.generalHelper = GeneralHelper.getInstance(context);
        this.internalStorageFileService = InternalStorageTask.getInstance(context);
        this.sessionHelper = SessionHelper.getInstance(context);
    }

    public static SDKConfigurer getInstance(Context context){
        if(instance == null){
            instance = new SDKConfigurer(context);
        }
        return instance;
    }

    /**
     * A null listener leaves any listener from an earlier call in place, so its callbacks still
     * fire.
     */
    public void configure(ConfigurationListener configurationListener){
        if(configurationListener != null){
            this.configurationListener = configurationListener;
            this.configurationListener.beforeConfigure();
        }
        init();
        fetch();
    }

    public void init() {
        try {
            // Writes only when nothing is stored, so init never replaces a configuration saved by
            // an earlier fetch with the bundled one.
            if (!internalStorageFileService.isFileExist(Constant.DEFAULT_VALUE.CONFIG_STORAGE)) {
                String defaultConfiguration = internalStorageFileService.read(context.getAssets().open(Constant.DEFAULT_VALUE.DEFAULT_CONFIG_STORAGE));
                InternalStorageTask.getInstance(context).write(Constant.DEFAULT_VALUE.CONFIG_STORAGE, defaultConfiguration);
            }
        }catch(Exception exl){
            if (Constant.Build.TYPE.DEV.name().contentEquals(Constant.Build.TYPE.DEV.name())) {
                exl.printStackTrace();
            }
            // Errors while reading the asset or writing the file are logged and swallowed;
            // configure still goes on to fetch.
            Timber.e("Configuration Initialisation Error! Reason:" + exl.getMessage());
        }
    }

    public void fetch() {
        // Offline, no request is made and the listener hears noRemoteConfigureFound; the stored
        // configuration stays as it is.
        if (generalHelper.isOnline()) {
            Map<String, String> headers = new HashMap<>();
            headers.put(Constant.DEFAULT_VALUE.HEADER_IDENTIFIER, sessionHelper.getIdentifier());
            headers.put(Constant.DEFAULT_VALUE.HEADER_TOKEN, sessionHelper.getToken());
            String configUrl = Constant.URL.CONFIG_URL;
            HTTPTask.getInstance().get(configUrl, Headers.of(headers), FETCH_CALLBACK);
        } else {
            if (configurationListener != null) {
                configurationListener.noRemoteConfigureFound();
            }
        }
    }

    /**
     * Outcomes: non-200 gives failedToConfigure; 200 with a JSON object holding a token key is
     * saved and then gives afterConfigure; 200 without that key gives failedToConfigure; a network
     * failure or unparsable JSON is only logged and the listener gets no call.
     */
    private Callback FETCH_CALLBACK = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            Timber.e("Error While Fetching Configuration. Reason: " + e.getMessage());
        }

        @Override
        public void onResponse(Call call, Response okHttpResponse) throws IOException {
            if (okHttpResponse.code() != 200) {
                Log.e("NORROREN", "Invalid Token Or Site Id");
                Timber.e("Invalid Token Or Site Id");

                // Closed here because the body is not read on this path.
                okHttpResponse.close();
                if (configurationListener != null) {
                    configurationListener.failedToConfigure();
                }
                return;
            }

            // OkHttp's string() reads the whole body and closes it, so the body can be read only
            // once.
            String response = okHttpResponse.body().string();
            // The response carries a token, so its body is not logged
            Timber.d("Configuration Response Received.");
            try {
                JSONObject responseJsonObject = new JSONObject(response);
                // A body counts as configuration only if it has a token key; for example
                // {"token":"x"} is stored while {} is rejected.
                if (responseJsonObject.has("token")) {
                    save(response);
                } else if (configurationListener != null) {
                    configurationListener.failedToConfigure();
                }
            } catch (Exception e) {
                if (Constant.Build.TYPE.DEV.name().contentEquals(Constant.Build.TYPE.DEV.name())) {
                    e.printStackTrace();
                }
                Timber.e("JSON Parsing Of Configuration Response Error. Reason: " + e.getMessage());
            }
        }
    };

    /**
     * Replaces the stored configuration with the raw response body; afterConfigure fires only if
     * the write succeeds.
     */
    private void save(String response){
        try {
            InternalStorageTask.getInstance(context).write(Constant.DEFAULT_VALUE.CONFIG_STORAGE, response);
            Timber.d("Configuration File Updated.");
            if (configurationListener != null) {
                configurationListener.afterConfigure();
            }
        } catch (IOException writeException) {
            Timber.d("Configuration File Failed to Update. Reason:" + writeException.getMessage());
            if (Constant.Build.TYPE.DEV.name().contentEquals(Constant.Build.TYPE.DEV.name())) {
                writeException.printStackTrace();
            }
        }
    }
}
