/*
 * Sends GET, raw POST and multipart POST requests through one shared OkHttpClient. Each request is
 * built from the given URL and headers and queued at once. The caller's Callback receives the
 * response or the failure later on OkHttp's dispatcher thread, not on the caller's.
 */
package norroren.com.task;

import norroren.com.request_body.ProgressRequestBody;

import java.io.File;

import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Process-wide singleton around one OkHttpClient; every call is asynchronous and answers through
 * the given callback on the client's thread.
 */
public final class HTTPTask {

    private static HTTPTask instance;
    /**
     * One client for the process, so every request shares its connection pool and dispatcher.
     */
    private final OkHttpClient client = new OkHttpClient();

    private HTTPTask() {
    }

    public static HTTPTask getInstance() {
        if (instance == null) {
            instance = new HTTPTask();
        }
        return instance;
    }

    public void get(String url, Headers headers, Callback callback) {
        // enqueue returns at once, and the callback may run after the caller has moved on.
        client.newCall(new Request.Builder().url(url).headers(headers).get().build())
                .enqueue(callback);
    }

    public void rawPost(String url, RequestBody body, Headers headers, Callback callback) {
        client.newCall(new Request.Builder().url(url).headers(headers).post(body).build())
                .enqueue(callback);
    }

    /**
     * Posts a multipart form whose "file" part streams the file and reports its progress.
     */
    public void multipartPost(String url, Headers headers, File file, MediaType mediaType,
                              Callback callback, ProgressRequestBody.Listener listener) {
        // The part is named "file" and carries the file's own name. Its body is a
        // ProgressRequestBody, so the listener hears progress while OkHttp writes the request.
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(),
                        new ProgressRequestBody(file, mediaType, listener))
                .build();
        client.newCall(new Request.Builder().url(url).headers(headers).post(body).build())
                .enqueue(callback);
    }
}
