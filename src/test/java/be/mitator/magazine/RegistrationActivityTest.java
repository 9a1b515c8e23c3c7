/*
 * Checks the registration form that MainActivity opens while the stored registered flag is false.
 * Local validation marks one field at a time before anything is sent, the server's reply decides
 * whether the flag is set and the form finishes, and a missing network or a double back press are
 * handled as on the main screen. Replies come from the stub server, except one that is handed to
 * onRestTaskCompleted directly.
 */
package be.mitator.magazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class RegistrationActivityTest extends AppTest {

    /** Starts the app as a new user; it opens the form. */
    private RegistrationActivity openForm() {
        // With the flag false, MainActivity starts the form instead of listing magazines; the form
        // is built from that recorded intent.
        setRegistered(false);
        Intent form = shadowOf(startMain()).getNextStartedActivity();
        assertEquals(RegistrationActivity.class.getName(), form.getComponent().getClassName());
        return Robolectric.buildActivity(RegistrationActivity.class, form).setup().get();
    }

    private static void send(RegistrationActivity form, String name, String email) {
        ((EditText) form.findViewById(R.id.txtName)).setText(name);
        ((EditText) form.findViewById(R.id.txtEmail)).setText(email);
        form.findViewById(R.id.btnSend).performClick();
    }

    private static CharSequence error(RegistrationActivity form, int id) {
        return ((EditText) form.findViewById(id)).getError();
    }

    private boolean registered() {
        return app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .getBoolean(app.getString(R.string.user_registered), false);
    }

    @Test
    public void sendMarksTheFirstFailingField() {
        RegistrationActivity form = openForm();
        // Both fields empty: only the name gets an error, so the checks stop at the first failing
        // field.
        send(form, "", "");
        assertEquals(app.getString(R.string.name_required), error(form, R.id.txtName));
        assertNull(error(form, R.id.txtEmail));

        send(form, "Ann", "");
        // Setting the name clears its earlier error.
        assertNull(error(form, R.id.txtName));
        assertEquals(app.getString(R.string.email_required), error(form, R.id.txtEmail));

        // An address ending in @ is rejected locally; the absence of a toast shows that no request
        // was sent.
        send(form, "Ann", "ann@");
        assertEquals(app.getString(R.string.email_not_valid), error(form, R.id.txtEmail));
        idle();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registersOnceAndThenNeverAsksAgain() {
        RegistrationActivity form = openForm();
        send(form, "Ann", "ann@example.com");
        // Registration is asynchronous, and the form finishes once the server accepts.
        waitFor(form::isFinishing);
        assertEquals(app.getString(R.string.you_are_registered), ShadowToast.getTextOfLatestToast());
        assertTrue(registered());
        // Once the flag is set, a new start opens no form.
        assertNull(shadowOf(startMain()).getNextStartedActivity());

        // The same e-mail address from another install: already registered.
        form = openForm();
        send(form, "Ann", "ann@example.com");
        waitFor(form::isFinishing);
        // The server reports the address as taken, yet the app finishes the form and sets the flag
        // again, since openForm had cleared it.
        assertEquals("This e-mail address is already registered", ShadowToast.getTextOfLatestToast());
        assertTrue(registered());
    }

    @Test
    public void serverErrorsKeepTheFormOpen() throws Exception {
        RegistrationActivity form = openForm();
        // A name of one space passes the local check, but the server rejects it and its message is
        // shown as a toast.
        send(form, " ", "ann@example.com");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("A name is required.", ShadowToast.getTextOfLatestToast());

        // A reply with status 500, handed in directly, gives the generic message, keeps the form
        // open and leaves the flag unset.
        form.onRestTaskCompleted(100, new JSONObject("{\"status\":500}"), -1);
        assertEquals("Undefined error.", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertFalse(registered());
    }

    @Test
    public void offlineShowsNoInternetDialog() {
        RegistrationActivity form = openForm();
        // The network goes away after the form opened, so the check happens on send.
        setNetwork(-1);
        send(form, "Ann", "ann@example.com");
        assertEquals(app.getString(R.string.internet_connection_required_register),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void backTwiceLeavesAndClosesTheApp() {
        setRegistered(false);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The form comes from the intent MainActivity recorded, and MainActivity stays behind it.
        RegistrationActivity form = Robolectric.buildActivity(RegistrationActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get();
        form.onBackPressed();
        assertEquals(app.getString(R.string.tap_back_again), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        form.onBackPressed();
        assertFalse(form.isFinishing());
        form.onBackPressed();
        assertTrue(form.isFinishing());

        // Resuming MainActivity after the form has left makes it finish too, which closes the app.
        main.pause().resume();
        assertTrue(main.get().isFinishing());
    }
}
