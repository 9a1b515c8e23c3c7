/*
 * Shared constants: the log tag used by FrequentActions, the web-service base address, and
 * function codes passed to OnWSRequestCompleted listeners.
 */
package be.mitator.magazine.tools;

public class Constants {
    public static final String TAG = "magazine";

    //Webservice
    public static final String BASE_URL_WEBSERVICE = "http://apps.publisher.example/preview/magazines/";

    //Webservice Functions
    public static final int FUNCTION_REGISTER = 100;
    public static final int FUNCTION_REGISTER_USER = 200;
}
