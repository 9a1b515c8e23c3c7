/*
 * Collects a user's name, company, designation, business activity and e-mail, and registers them
 * through the web service. Tapping Send runs validate() and then register(). register() shows a
 * dialog when there is no internet connection; otherwise it hands the fields to WSUser. The reply
 * arrives in onRestTaskCompleted. Statuses 200 and 300 store a "registered" flag in shared
 * preferences and close the screen, 400 shows the server's message, and anything else shows a
 * fallback text. The back button only leaves the screen when it is pressed twice within two
 * seconds.
 */
package be.mitator.magazine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import be.mitator.magazine.tools.Constants;
import be.mitator.magazine.tools.FrequentActions;
import be.mitator.magazine.webservice.OnWSRequestCompleted;
import be.mitator.magazine.webservice.WSUser;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationActivity extends ActionBarActivity implements View.OnClickListener, OnWSRequestCompleted {


    Context context;
    /**
     * Opened in onCreate with the file named by preference_file_key; setRegistered() writes the
     * registered flag here.
     */
    SharedPreferences sharedPref;

    EditText txtName,txtCompany,txtDesignation,txtBusinessActivity,txtEmail;
    Button btnSend;




    /**
     * Built in onCreate with this activity, which implements OnWSRequestCompleted, so replies come
     * back through onRestTaskCompleted.
     */
    private WSUser wsUser;
    private String countryCode;
    private String countryName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);


        // Show the app logo in the action bar.
        getSupportActionBar().setLogo(R.drawable.ic_launcher);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);

        context = this;
        // MODE_PRIVATE keeps the preference file readable only by this app.
        sharedPref = context.getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);



        txtName = (EditText) findViewById(R.id.txtName);
        txtCompany = (EditText) findViewById(R.id.txtCompany);
        txtDesignation = (EditText) findViewById(R.id.txtDesignation);
        txtBusinessActivity = (EditText) findViewById(R.id.txtBusinessActivity);
        txtEmail = (EditText) findViewById(R.id.txtEmail);




        btnSend = (Button) findViewById(R.id.btnSend);

        // The activity is its own click listener; onClick tells the source apart by view id.
        btnSend.setOnClickListener(this);

        wsUser = new WSUser(this, this);


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

        getMenuInflater().inflate(R.menu.registration, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {

            case R.id.btnSend:
                // validate() marks the first failing field with an error and focuses it, so
                // nothing is sent until every check passes.
                if (validate() == true)
                {
                    register();


                }
                break;

            default:
                break;
        }
    }




    /**
     * Registers the user through the web service, or shows a dialog
     * when there is no internet connection.
     */

     public void register()
    {


        ConnectionDetector connectionDetector = new ConnectionDetector(this);

        // When offline, the fields are never read and no request is made.
        Boolean connected = connectionDetector.isConnectedToInternet();

        if (!connected)
        {
            // register() is reached from onClick on the UI thread, so runOnUiThread runs the
            // dialog code at once rather than queuing it.
            this.runOnUiThread(new Runnable() {
                public void run() {


                    AlertDialog.Builder builder = new AlertDialog.Builder(RegistrationActivity.this);
                    builder.setMessage(getString(R.string.internet_connection_required_register));
                    builder.setTitle(getString(R.string.no_internet_connection));
                    builder.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            onPause();
                            dialog.cancel();
                        }
                    });

                    final AlertDialog dialog = builder.create();
                    dialog.show();

                }
            });


        }
        else  // Internet is available, lets register
        {


            // The language_code string resource is passed in the country code slot of
            // register_user.
            String countrycode = getString(R.string.language_code);

            String name = txtName.getText().toString();
            String designation = txtDesignation.getText().toString();
            String businessActivity = txtBusinessActivity.getText().toString();
            String email = txtEmail.getText().toString();
            String company = txtCompany.getText().toString();




            // Register using the web service
            try {

                // The reply is handled asynchronously in onRestTaskCompleted rather than returned
                // here.
                wsUser.register_user(countrycode,name,company,designation,businessActivity,email);

            } catch (JSONException e) {

                // A JSON failure while building the request is only logged; the user gets no
                // message and stays on the form.
                FrequentActions.LOG_ERROR(e);
            }


        }



    }



    /**
     * Checks run in order: name not empty, then e-mail not empty, then e-mail matching
     * Patterns.EMAIL_ADDRESS. Only the first failure is reported. Length is checked without
     * trimming, so a name of " " passes. Example: name "Ann" with e-mail "ann@" clears the name
     * error, passes the empty check, fails the pattern, shows email_not_valid and returns false.
     */
    private boolean validate()
    {

        boolean status = false;


        if (txtName.getText().toString().length() == 0)
        {
            txtName.setError(getString(R.string.name_required));
            txtName.requestFocus();
        }
        else
        {
            txtName.setError(null);

            if (txtEmail.getText().toString().length() == 0)
            {
                txtEmail.setError(getString(R.string.email_required));
                txtEmail.requestFocus();
            }
            else
            {
                txtEmail.setError(null);

                if (Patterns.EMAIL_ADDRESS.matcher(txtEmail.getText().toString()).matches() == false)
                {
                    txtEmail.setError(getString(R.string.email_not_valid));
                    txtEmail.requestFocus();
                }
                else
                {
                    txtEmail.setError(null);
                    status = true;
                }


            }
        }


        return status;

    }



    /**
     * commit() writes synchronously, so the flag is on disk before finish() in onRestTaskCompleted
     * closes the screen.
     */
    private void setRegistered()
    {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(getString(R.string.user_registered), true);
        editor.commit();
    }



    @Override
    public void onRestTaskCompleted(int function, JSONObject result, int pos) {


        // A null result is ignored, so the form stays open with no feedback.
        if (result != null) {

            switch (function) {

                // FUNCTION_REGISTER and FUNCTION_REGISTER_USER are handled the same way.
                case Constants.FUNCTION_REGISTER:


                    try {
                        // If "status" is missing or not numeric, getInt throws. The exception is
                        // logged and the fallback text is shown.
                        int status = result.getInt("status");
                        String message = null;

                        // Both 200 and 300 count as success. A 300 means the address already
                        // exists, so the user is still marked registered and the screen closes.
                        if (status == 200)
                        {

                            FrequentActions.TOAST_SHORT(this, getString(R.string.you_are_registered));
                            setRegistered();
                            finish();
                            // This break leaves the switch from inside the try, skipping the
                            // fallback toast below.
                            break;

                        }
                        else if (status == 300)
                        {
                            FrequentActions.TOAST_SHORT(this, "This e-mail address is already registered");
                            setRegistered();
                            finish();
                            break;
                        }
                        else if (status == 400)
                        {
                            // If "message" is absent, getString throws and the catch shows
                            // "Undefined error." instead.
                            message = result.getString("message");
                        }


                        // Reached for any status other than 200, 300 or 400, whose message is left
                        // null.
                        if (message == null) {
                            message = "Undefined error.";
                        }

                        FrequentActions.TOAST_SHORT(this, message);

                    } catch (JSONException ex) {
                        FrequentActions.LOG_ERROR(ex);
                        FrequentActions.TOAST_SHORT(this, "Undefined error.");

                    }

                    break;


                case Constants.FUNCTION_REGISTER_USER:
                    try {
                        int status = result.getInt("status");

                        String message = null;

                        if (status == 200)
                        {
                            FrequentActions.TOAST_SHORT(this, getString(R.string.you_are_registered));
                            setRegistered();
                            finish();
                            break;

                        }
                        else if (status == 300)
                        {

                            FrequentActions.TOAST_SHORT(this, "This e-mail address is already registered");
                            setRegistered();
                            finish();
                            break;
                        }
                        else if (status == 400)
                        {
                            message = result.getString("message");

                        }

                        if (message == null) {
                            message = "Undefined error.";
                        }

                        FrequentActions.TOAST_SHORT(this, message);

                    } catch (JSONException ex) {


                        FrequentActions.LOG_ERROR(ex);
                        FrequentActions.TOAST_SHORT(this, "Undefined error.");

                    }


                    break;

                default:
                    break;
            }


        } // result != null

    }



    /**
     * Set by the first back press and cleared by the delayed runnable 2000 ms later; a second
     * press while it is true leaves the screen.
     */
    private boolean doubleBackToExitPressedOnce = false;

    @Override
    public void onBackPressed()
    {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();

        }else {
            Toast.makeText(this.getBaseContext(), getString(R.string.tap_back_again) , Toast.LENGTH_SHORT).show();
            doubleBackToExitPressedOnce = true;

            // The Handler is created on the UI thread that runs onBackPressed, so the reset runs
            // on that thread too.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {

                    doubleBackToExitPressedOnce = false;

                }
            }, 2000);
        }

    }



}
