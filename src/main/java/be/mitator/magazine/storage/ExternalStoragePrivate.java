/*
 * Downloads a URL into a file with HttpURLConnection, copying in 8 KB chunks. The outcome comes
 * back as an Activity result code, never as an exception.
 */
package be.mitator.magazine.storage;

import android.app.Activity;

import be.mitator.magazine.tools.FrequentActions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Files in the app's private external files directory.
 */
public class ExternalStoragePrivate {

    /**
     * Fetches url into output. Returns Activity.RESULT_OK once the whole file is written,
     * otherwise Activity.RESULT_CANCELED.
     */
    public static int createExternalStoragePrivateFile(String url, File output) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                // Any status other than 200, such as a 404 for a file the server lacks, gives
                // RESULT_CANCELED before output is opened.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return Activity.RESULT_CANCELED;
                }
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(output);
                try {
                    byte[] buffer = new byte[8192];
                    // read returns -1 at the end of the stream; only the bytes read in each pass
                    // are written.
                    for (int read; (read = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    // Both streams close even when a write throws, and the outer finally still
                    // disconnects.
                    out.close();
                    in.close();
                }
                return Activity.RESULT_OK;
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            // Connection, read and write failures are logged and reported as RESULT_CANCELED.
            FrequentActions.LOG_ERROR(e);
            return Activity.RESULT_CANCELED;
        }
    }
}
