/*
 * Static helpers that write debug and error entries to the Android log under Constants.TAG and
 * show short or long toasts; the web-service classes log their requests, replies and failures
 * through them.
 */
package be.mitator.magazine.tools;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class FrequentActions {
    public static void LOG_DEBUG(String message) {
        Log.d(Constants.TAG, message);
    }

    public static void LOG_ERROR(Exception error) {
        Log.e(Constants.TAG, error.toString(), error);
    }

    public static void LOG_ERROR(Throwable error) {
        Log.e(Constants.TAG, error.toString(), error);
    }

    /**
     * Toast needs a thread with a Looper, normally the main thread.
     */
    public static void TOAST_SHORT(Context context, String messageToShow){
        Toast.makeText(context, messageToShow, Toast.LENGTH_SHORT).show();
    }

    public static void TOAST_LONG(Context context, String messageToShow){
        Toast.makeText(context, messageToShow, Toast.LENGTH_LONG).show();
    }
}
