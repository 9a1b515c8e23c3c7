/*
 * Sends GET and POST requests through one shared static AsyncHttpClient, so every call uses the
 * same client. Replies reach the given handler asynchronously, and neither method blocks.
 */
package be.mitator.magazine.webservice;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * One AsyncHttpClient for every web service call; the callers build the whole URL.
 */
public class RestClient {
    private static AsyncHttpClient client = new AsyncHttpClient();

    public static void getClean(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.get(url, params, responseHandler);
    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.post(url, params, responseHandler);
    }
}
