/*
 * Supplies JSON configuration for the SDK. getConfiguration parses the configuration file in
 * internal storage when it exists, otherwise the default bundled in the app's assets, and returns
 * an empty object on any failure. getSessionConfiguration parses the per-session copy kept in a
 * SessionProperty row and falls back to that global configuration. The key-based overloads walk a
 * dotted path through such an object. One instance is kept statically and holds the context of the
 * first getInstance call.
 */
package norroren.com.helper;

import android.content.Context;

import norroren.com.Constant;
import norroren.com.model.SessionProperty;
import norroren.com.task.InternalStorageTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;

import timber.log.Timber;

public final class ConfigureHelper {

    private Context context;
    private static ConfigureHelper instance;

    private ConfigureHelper(Context context){
        this.context=context;
    }

    /**
     * Later calls ignore their context argument and return the first instance.
     */
    public static ConfigureHelper getInstance(Context context){
        if(instance==null){
            instance = new ConfigureHelper(context);
        }
        return instance;
    }

    public boolean isConfigured(){
        InternalStorageTask internalStorageTask =
                InternalStorageTask.getInstance(context);
       return  internalStorageTask.isFileExist(Constant.DEFAULT_VALUE.CONFIG_STORAGE);
    }

    public JSONObject getConfiguration(){
        try{
            String configurationData = null;
            if(!isConfigured()) {
                InputStream inputStream = context.getAssets().open(Constant.DEFAULT_VALUE
                        .DEFAULT_CONFIG_STORAGE);
                InternalStorageTask internalStorageTask = InternalStorageTask.getInstance
                        (context);
                configurationData =   internalStorageTask.read(inputStream);
            }
            else {
                InternalStorageTask internalStorageTask = InternalStorageTask.getInstance(context);
                configurationData = internalStorageTask.read
                        (Constant.DEFAULT_VALUE.CONFIG_STORAGE);
            }
           // Malformed text throws here and lands in the catch below, which gives an empty
           // configuration.
           return new JSONObject(configurationData);

        }catch (Exception e){

            // In case of exception, an empty configuration is returned
            if (Constant.Build.TYPE.DEV.name().contentEquals(Constant
                    .Build.TYPE.DEV.name())) {
                e.printStackTrace();
            }
            return new JSONObject();
        }
    }

    public JSONObject getSessionConfiguration(String sessionId){
        try{
            //get session configuration
            SessionProperty sessionProperty =
                    SessionProperty.find(SessionProperty.class,
                            "session_id = ?",sessionId).get(0);
            // Uses the first SessionProperty row for the id. Only a JSONException from parsing
            // falls back to the global configuration; an exception from an empty query result
            // reaches the caller.
            return  new JSONObject(sessionProperty.sessionConfig);
        }
        catch(JSONException jsonException){

            // In case of exception, we will load Default Configuration
            if (Constant.Build.TYPE.DEV.name().contentEquals(Constant
                    .Build.TYPE.DEV.name())) {
                jsonException.printStackTrace();
            }
            return getConfiguration();

        }
    }



    public Object getConfiguration(String key){
        Object configurationObject=null;
        try {

            configurationObject = getConfiguration();
            if (configurationObject != null) {
                // The regex escape splits on literal dots: "upload.video" calls get("upload"),
                // then get("video") on that result.
                String[] keys = key.split("\\.");
                for (String keyName : keys) {
                    // If a segment is missing, or a value on the way is not a JSONObject, the
                    // exception is caught and the object reached so far is returned, such as the
                    // whole "upload" object when "video" is absent. An empty key returns the whole
                    // configuration.
                    configurationObject = ((JSONObject) configurationObject).get(keyName);
                }
            }
        }catch (Exception e){
            Timber.d("Error In Getting Configuration Parameter.Reason: "+e.getMessage());
            if (Constant.Build.TYPE.DEV.name().contentEquals(Constant
                    .Build.TYPE.DEV.name())) {
                e.printStackTrace();
            }
        }
        finally {
            // Returning from finally also discards any throwable not caught above.
            return configurationObject;
        }
    }

    public Object getConfiguration(Object source,
                                                             String key){

            Object configurationObject=null;
        try {
             // Same dotted walk as above, but over a caller-supplied object; a null source returns
             // null.
             configurationObject=source;
            if (configurationObject != null) {
                String[] keys = key.split("\\.");
                for (String keyName : keys) {
                    configurationObject = ((JSONObject) configurationObject).get(keyName);
                }
            }
        }catch (Exception e){
            Timber.d("Error In Getting Configuration Parameter.Reason: "+e.getMessage());
            if (Constant.Build.TYPE.DEV.name().contentEquals(Constant
                    .Build.TYPE.DEV.name())) {
                e.printStackTrace();
            }
        }

        finally {
            return configurationObject;
        }
    }

    /**
     * Dotted-path lookup in the session configuration.
     */
    public Object getSessionConfiguration(String sessionId, String key){

        Object configurationObject=null;

        try {
            // Same dotted walk over the session configuration, which may itself be the global
            // fallback.
            configurationObject = getSessionConfiguration(sessionId);

            if (configurationObject != null) {
                String[] keys = key.split("\\.");
                for (String keyName : keys) {
                    configurationObject = ((JSONObject) configurationObject).get(keyName);
                }
            }
        }catch (Exception e){
            Timber.e("Error In Getting Configuration Parameter.Reason: "+e.getMessage());
            if (Constant.Build.TYPE.DEV.name().contentEquals(Constant
                    .Build.TYPE.DEV.name())) {
                e.printStackTrace();
            }
        }
        finally {
            return configurationObject;
        }
    }


}
