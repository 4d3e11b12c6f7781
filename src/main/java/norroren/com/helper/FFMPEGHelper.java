package norroren.com.helper;

import android.content.Context;

import norroren.com.callback.FFMPEGBinaryLoaderCallback;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import timber.log.Timber;

/**
 * Lazy singleton that holds the first context passed in and loads the libffmpeg binary.
 */
public final class FFMPEGHelper {

    private Context context;
    private static FFMPEGHelper instance;

    private FFMPEGHelper(Context context) {
        this.context = context;
    }

    /**
     * The first caller's context is kept for the whole process; the contexts passed on later calls
     * are ignored.
     */
    public static FFMPEGHelper getInstance(Context context) {
        if (instance == null) {
            instance = new FFMPEGHelper(context);
        }
        return instance;
    }

    /**
     * The loaded ffmpeg, or null when the device is not supported.
     */
    public FFmpeg getFfmpeg() {
        // loadBinary runs on every call. Callers must handle null, which comes back when the
        // device is not supported.
        FFmpeg ffmpeg = FFmpeg.getInstance(context);
        try {
            ffmpeg.loadBinary(new FFMPEGBinaryLoaderCallback());
            return ffmpeg;
        } catch (FFmpegNotSupportedException e) {
            Timber.e("FFmpeg is not supported on this device");
            return null;
        }
    }
}
