/*
 * Timber tree that appends each log call as a JSON record to a per-session file instead of
 * printing to logcat, since log() is overridden without calling DebugTree's version. Each log()
 * call starts a FileAsyncTask on a SerialExecutor, so records are written one at a time, in call
 * order, on AsyncTask pool threads. The task finds the newest stored Session, opens
 * <sessionId>.json inside the helper's base log directory in append mode, and writes one JSON
 * object followed by a comma. Exceptions inside the task are caught and reported through
 * android.util.Log.
 */
package norroren.com;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import norroren.com.helper.ScreenRecordingHelper;
import norroren.com.model.Session;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executor;

import org.json.JSONObject;

import timber.log.Timber;

public final class FileLoggingTree extends Timber.DebugTree {

    private final static String TAG = FileLoggingTree.class.getSimpleName();
    /**
     * Used only to reach ScreenRecordingHelper, which supplies the log directory.
     */
    private Context context;

    public FileLoggingTree(Context context) {
        this.context = context;
    }

    /*
     * Executor Service will be used for serial execution of Log to File
     */
    private SerialExecutor serialExecutor = new SerialExecutor();


    /*
     * Runs queued tasks one after another on the AsyncTask thread pool
     */
    private static class SerialExecutor implements Executor {

        /**
         * Wrapped tasks waiting to run, in submission order; mActive is the task currently
         * running, or null when idle. Both are changed only inside the synchronized methods.
         */
        final ArrayDeque<Runnable> mTasks = new ArrayDeque<Runnable>();
        Runnable mActive;

        public synchronized void execute(final Runnable r) {
            // The wrapper calls scheduleNext in finally, so the next task starts only after this
            // one ends, even if it throws; at most one task runs at a time.
            mTasks.offer(new Runnable() {
                public void run() {
                    try {
                        r.run();
                    } finally {
                        scheduleNext();
                    }
                }
            });
            // Starts the chain only when idle; otherwise the running task's finally picks this one
            // up later.
            if (mActive == null) {
                scheduleNext();
            }
        }

        protected synchronized void scheduleNext() {
            // An empty queue leaves mActive null, which lets the next execute() restart the chain.
            if ((mActive = mTasks.poll()) != null) {
                AsyncTask.THREAD_POOL_EXECUTOR.execute(mActive);
            }
        }
    }

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        // Priority becomes a string because the task takes String parameters; the throwable is not
        // passed on and is never written.
        new FileAsyncTask().executeOnExecutor(serialExecutor, priority + "", tag, message);
    }

    private class FileAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            try {

                File logFolder = ScreenRecordingHelper.getInstance(context).getBaseLogStorageDirectory();

                if (!logFolder.exists()) {
                    logFolder.mkdir();
                    logFolder.mkdirs();
                }

                // Taken when the task runs, not when log() was called: weekday, month, day, year,
                // 12-hour time with milliseconds, and the AM/PM marker in the default locale.
                String logTimeStamp = new SimpleDateFormat("E MMM dd yyyy 'at' hh:mm:ss:SSS aaa", Locale.getDefault()).format(new Date());

                // Newest row by descending id. With no rows, get(0) throws, the catch below logs
                // it, and nothing is written.
                Session latestSession = Session.find(Session.class, "1", new String[]{}, null, "id DESC", null).get(0);
                if (latestSession == null)
                    return null;

                // Named after the session id, so every record from one session lands in the same
                // file.
                String fileName = latestSession.sessionId + ".json";
                File file = new File(ScreenRecordingHelper.getInstance(context).getBaseLogStorageDirectory() + "/" + fileName);

                Log.d("file logger", file.getAbsolutePath());
                if (!file.exists()) {
                    file.createNewFile();
                }

                if (file.exists()) {

                    // Append mode keeps earlier records; the stream is opened and closed again for
                    // every record.
                    OutputStream fileOutputStream = new FileOutputStream(file, true);
                    // Any priority other than Log.DEBUG, such as INFO or WARN, is labelled error.
                    String logType = "error";
                    if (Integer.parseInt(params[0]) == Log.DEBUG) {
                        logType = "debug";
                    }

                    JSONObject log = new JSONObject();

                    log.put("timestamp", logTimeStamp);
                    log.put("class", params[1]);
                    log.put("message", params[2]);
                    log.put("log_type", logType);

                    // Each record ends with a comma, so the file is a run of comma-separated
                    // objects with no enclosing brackets. To parse it as a JSON array, wrap it and
                    // drop the final comma.
                    fileOutputStream.write((log.toString() + ",").getBytes());

                    fileOutputStream.close();
                }
            } catch (Exception e) {
                Log.e(TAG, "Error while logging into file : " + e);
            }
            return null;
        }
    }


}
