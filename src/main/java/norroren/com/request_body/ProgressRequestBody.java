/*
 * Gives OkHttp a request body that copies the file to the sink in 8 KB reads. After each read it
 * reports the whole-percent share sent so far.
 */
package norroren.com.request_body;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * Streams a file as a request body and tells its listener the percentage sent.
 */
public final class ProgressRequestBody extends RequestBody {

    public interface Listener {
        void onProgress(int progress);
    }

    private static final int BUFFER_SIZE = 8192;

    private final File file;
    private final MediaType mediaType;
    private final Listener listener;

    public ProgressRequestBody(File file, MediaType mediaType, Listener listener) {
        this.file = file;
        this.mediaType = mediaType;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return mediaType;
    }

    @Override
    public long contentLength() {
        // Read from the file again here and in writeTo, so the file must not change between the
        // two.
        return file.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long total = file.length();
        long sent = 0;
        byte[] buffer = new byte[BUFFER_SIZE];
        try (InputStream in = new FileInputStream(file)) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                sink.write(buffer, 0, read);
                sent += read;
                // Multiplies before dividing to keep precision. For 20000 bytes, the first
                // 8192-byte read reports 40 and the last reports 100. An empty file never enters
                // the loop, so it reports nothing, and max(total, 1) keeps the divisor above zero.
                listener.onProgress((int) (100 * sent / Math.max(total, 1)));
            }
        }
    }
}
