/*
 * Base for the web-service clients, holding the context that string resources are read from, the
 * listener that receives results, and a Jackson mapper. Subclasses build RequestParams, send them
 * through RestClient, and route both failure callbacks to handleError.
 */
package be.mitator.magazine.webservice;

import android.content.Context;

import be.mitator.magazine.tools.FrequentActions;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.RequestParams;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class WSBase {

    public Context context;
    public OnWSRequestCompleted listener;
    public ObjectMapper mapper;

    public WSBase(OnWSRequestCompleted listener, Context context) {
        this.listener = listener;
        this.context = context;
        mapper = new ObjectMapper();
    }

    /**
     * Tells the listener first, with function 0, no data and extra -1, so a failure is reported
     * even if logging fails; each subclass call passes at most one non-null response.
     */
    public void handleError(Throwable throwable, JSONArray errorJSONArrayResponse, JSONObject errorJSONObjectResponse) {
        listener.onRestTaskCompleted(0, null, -1);

        // Anything thrown while logging is caught below, so it does not escape into the HTTP
        // callback.
        try {
            if (throwable != null) {
                FrequentActions.LOG_DEBUG("Error 2: " + throwable.toString());
                FrequentActions.LOG_ERROR(throwable);
            }

            if (errorJSONArrayResponse != null) {
                FrequentActions.LOG_DEBUG("Error 1: errorJSONArrayResponse: " + errorJSONArrayResponse.toString());
            }

            if (errorJSONObjectResponse != null) {
                FrequentActions.LOG_DEBUG("Error 1: errorJSONObjectResponse: " + errorJSONObjectResponse.toString());
            }
        }
        catch (Throwable t) {
            FrequentActions.LOG_DEBUG("Error 3 : " + t.toString());
            FrequentActions.LOG_ERROR(t);
        }
    }

    /**
     * Adds the device's default language code, such as "en", as the language parameter.
     */
    public void setLanguageParam(RequestParams params) {
        params.put("language", Locale.getDefault().getLanguage());
    }
}
