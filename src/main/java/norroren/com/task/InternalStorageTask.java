package norroren.com.task;

import android.content.Context;

import norroren.com.Constant;
import norroren.com.norroren_interface.File;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * This class manages internal storage system interaction. It implements {@link File}.
 *
 */
public class InternalStorageTask implements File {
    private Context context;
    private static InternalStorageTask instance = null;

    /**
     * Constructor
     *
     * @param context application context
     */
    private InternalStorageTask(Context context) {
        this.context = context;
    }

    /**
     * Lazy singleton with no synchronization; the context given on the first call is kept for
     * every later caller.
     */
    public static InternalStorageTask getInstance(Context context) {
        if (instance == null) {
            instance = new InternalStorageTask(context);
        }
        return instance;
    }

    /**
     * Read a string from internal storage {@link FileInputStream}
     * @param filename
     * @throws IOException
     */
    @Override
    public String read(String filename) throws IOException {
        int readingCount = 0;
        // Throws FileNotFoundException if the file is absent from app-private storage; isFileExist
        // can be checked first.
        FileInputStream fileInputStream = context.openFileInput(filename);
        // Uses the platform default charset, which must match the getBytes encoding used by write.
        InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
        char[] inputBuffer = new char[Constant.DEFAULT_VALUE.READ_BLOCK_SIZE];
        String readString = "";
        // Loops until read returns -1 at end of stream; an empty file yields an empty string.
        while ((readingCount = inputStreamReader.read(inputBuffer)) > 0) {
            readString += String.copyValueOf(inputBuffer, 0, readingCount);
        }
        // Closing the reader also closes the wrapped stream. It is skipped if a read throws.
        inputStreamReader.close();

        return readString;
    }

    /**
     * Reads string from {@link InputStream}
     * @param inputStream input stream
     * @throws IOException
     */
    @Override
    public String read(InputStream inputStream) throws IOException {
        int readingCount = 0;
        // The caller's stream is closed at the end, so it cannot be reused afterwards.
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        char[] inputBuffer = new char[Constant.DEFAULT_VALUE.READ_BLOCK_SIZE];
        String readString = "";
        while ((readingCount = inputStreamReader.read(inputBuffer)) > 0) {
            readString += String.copyValueOf(inputBuffer, 0, readingCount);
        }
        inputStreamReader.close();

        return readString;
    }

    /**
     * Writes a string {@link FileOutputStream}
     * @param filename
     * @param content file content
     * @throws IOException
     */
    @Override
    public void write(String filename, String content) throws IOException {
        // MODE_PRIVATE replaces any existing file with the same name instead of appending.
        FileOutputStream fileOutputStream = context.openFileOutput(filename, Context.MODE_PRIVATE);
        fileOutputStream.write(content.getBytes());
        fileOutputStream.close();
    }


    /**
     * Writes String to {@link OutputStream}
     * @param outputStream output stream
     * @param content content to write
     * @throws IOException
     */
    @Override
    public void write(OutputStream outputStream, String content) throws IOException {
        outputStream.write(content.getBytes());
        // The caller's stream is always closed after writing, unless the write throws.
        outputStream.close();
    }

    public boolean isFileExist(String fileName) {
        // Resolves the name inside the app's private files directory, the same place openFileInput
        // and openFileOutput use.
        java.io.File file = context.getFileStreamPath(fileName);
        return file.exists();
    }
}
