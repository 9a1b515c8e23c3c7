/*
 * Posts registration forms. register sends a full postal-address form to a path under the url
 * resource, while register_user sends a shorter professional profile to the register_url resource.
 * Both tag the request with the register_magazine resource, report success with
 * Constants.FUNCTION_REGISTER and extra -1, and hand failures to the inherited handleError.
 */
package be.mitator.magazine.webservice;

import android.content.Context;

import be.mitator.magazine.R;
import be.mitator.magazine.tools.Constants;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WSUser extends WSBase {
    public WSUser(OnWSRequestCompleted listener, Context context) {
        super(listener, context);
    }

    /**
     * The language argument is sent as given rather than through setLanguageParam, so the caller
     * chooses it.
     */
    public void register(String language, String first_name, String last_name, String email, String sex, String company, String street, String number, String box_number, String postal_code, String place, String country) throws JSONException {
        RequestParams params = new RequestParams();
        // register_magazine, not the magazine resource that WSBook sends, identifies the magazine
        // here.
        params.put("magazine", context.getString(R.string.register_magazine));
        params.put("language", language);
        params.put("first_name", first_name);
        params.put("last_name", last_name);
        params.put("email", email);
        params.put("sex", sex);
        params.put("company", company);
        params.put("street", street);
        params.put("number", number);
        params.put("box_number", box_number);
        params.put("postal_code", postal_code);
        params.put("place", place);
        params.put("country", country);

        // This is a POST; the url resource, the registration path and the apikey resource are
        // concatenated with no separators added.
        RestClient.post(context.getString(R.string.url) + "webservice/registration/register/apikey/" + context.getString(R.string.apikey), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // Same code as register_user, so a listener cannot tell the two replies apart.
                listener.onRestTaskCompleted(Constants.FUNCTION_REGISTER, jsonObject, -1);
            }

            // As in WSBook, each failure overload forwards only the error body it received.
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
     * Sends the name, company, designation, business activity and email. Unlike register, it posts
     * to the whole register_url resource, with no API key appended.
     */
    public void register_user(String language, String name, String company,String designation,String business_activity,String email) throws JSONException {
        RequestParams params = new RequestParams();

        params.put("magazine", context.getString(R.string.register_magazine));
        params.put("language", language);
        params.put("name", name);
        params.put("company", company);
        params.put("designation", designation);
        params.put("business_activity", business_activity);
        params.put("email", email);


        RestClient.post(context.getString(R.string.register_url), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // The reply object is forwarded unparsed, so reading its fields is left to the
                // listener.
                listener.onRestTaskCompleted(Constants.FUNCTION_REGISTER, jsonObject, -1);
            }

            // The failure paths match register, so an error reaches the listener as function 0
            // with extra -1.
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
