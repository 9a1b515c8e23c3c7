/*
 * Issues GET requests for a magazine's book files, its magazine list and a version check. Each
 * endpoint is the base_url resource plus a path plus the apikey resource, and each request carries
 * the magazine resource as a parameter. Replies arrive asynchronously through
 * JsonHttpResponseHandler callbacks. getFiles reports with function 1 and the caller's position as
 * extra, getMagazines reports with function 2 and -1, and getVersion only logs its reply. Every
 * failure goes to the inherited handleError, which reports function 0.
 */
package be.mitator.magazine.webservice;

import android.content.Context;

import be.mitator.magazine.R;
import be.mitator.magazine.tools.FrequentActions;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WSBook extends WSBase {
    public WSBook(OnWSRequestCompleted listener, Context context) {
        super(listener, context);
    }

    /**
     * position is never sent to the server; it is captured, which is why it is final, and handed
     * back as extra so a caller can match the reply to, say, list item 3.
     */
    public void getFiles(final String name, final int position) throws JSONException {
        RequestParams params = new RequestParams();
        params.put("name", name);
        params.put("magazine", context.getString(R.string.magazine));

        FrequentActions.LOG_DEBUG("WSBook getFiles Params: " + params);

        // No separator is added between base_url and the path, so any slash must come from the
        // resource value.
        RestClient.getClean(context.getString(R.string.base_url) + "get-book/apikey/" + context.getString(R.string.apikey), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                FrequentActions.LOG_DEBUG("WSBook getBook: " + jsonObject);

                listener.onRestTaskCompleted(1, jsonObject, position);
            }

            @Override
            public void onFailure(Throwable throwable, JSONArray errorResponse) {
                handleError(throwable, errorResponse, null);
            }

            @Override
            public void onFailure(Throwable throwable, JSONObject errorResponse) {
                handleError(throwable, null, errorResponse);
            }
        });
    }
    /**
     * The magazine resource alone selects the list, and the reply reaches the listener with extra
     * -1, since no position applies.
     */
    public void getMagazines() throws JSONException {
        RequestParams params = new RequestParams();
        params.put("magazine", context.getString(R.string.magazine));

        FrequentActions.LOG_DEBUG("WSBook getMagazines Params: " + params);

        RestClient.getClean(context.getString(R.string.base_url) + "get-magazines/apikey/" + context.getString(R.string.apikey), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                FrequentActions.LOG_DEBUG("WSBook getMagazines: " + jsonObject);

                listener.onRestTaskCompleted(2, jsonObject, -1);
            }

            @Override
            public void onFailure(Throwable throwable, JSONArray errorResponse) {
                handleError(throwable, errorResponse, null);
            }

            @Override
            public void onFailure(Throwable throwable, JSONObject errorResponse) {
                handleError(throwable, null, errorResponse);
            }
        });
    }
    /**
     * Sends name and the magazine resource. A successful reply is only logged, so the listener
     * hears from this call only on failure.
     */
    public void getVersion(String name, final int position) throws JSONException {
        RequestParams params = new RequestParams();
        params.put("name", name);
        params.put("magazine", context.getString(R.string.magazine));

        FrequentActions.LOG_DEBUG("WSBook getVersion Params: " + params);

        RestClient.getClean(context.getString(R.string.base_url) + "get-magazine-version/apikey/" + context.getString(R.string.apikey), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                FrequentActions.LOG_DEBUG("WSBook getBook: " + jsonObject);
            }

            @Override
            public void onFailure(Throwable throwable, JSONArray errorResponse) {
                handleError(throwable, errorResponse, null);
            }

            @Override
            public void onFailure(Throwable throwable, JSONObject errorResponse) {
                handleError(throwable, null, errorResponse);
            }
        });
    }
}
