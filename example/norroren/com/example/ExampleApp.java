package norroren.com.example;

import android.app.Application;

import norroren.com.FileLoggingTree;
import norroren.com.Norroren;

import timber.log.Timber;

/**
 * The example app: starts the SDK and writes the SDK's log to files.
 */
public class ExampleApp extends Application {

    // What the app's manifest gives as norroren.identifier and norroren.token.
    public static final String SITE_ID = "example-site";
    public static final String TOKEN = "example-token";

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity is created, so the SDK starts before the
        // first screen opens.
        Norroren.initialize(this);
        // Planted after initialize, so log lines written during initialize do not reach the files.
        Timber.plant(new FileLoggingTree(this));
    }
}
