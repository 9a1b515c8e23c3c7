/*
 * Web-service result callback: the function code names the request, and extra returns caller data.
 */
package be.mitator.magazine.webservice;

import org.json.JSONObject;

public interface OnWSRequestCompleted {
    void onRestTaskCompleted(int function, JSONObject success, int extra);
}
