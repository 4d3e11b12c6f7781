package norroren.com.callback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import norroren.com.service.VideoUploader;

/**
 * Starts the video uploader service whenever this receiver is triggered.
 */

public class NetworkChangeReceiver  extends BroadcastReceiver {

    /**
     * Every broadcast routed here starts the uploader; the intent's action and extras are never
     * read.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, VideoUploader.class));
    }
}
