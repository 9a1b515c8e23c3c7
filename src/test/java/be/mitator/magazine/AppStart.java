/*
 * Sets the registered flag in the shared preferences before the activity starts, so MainActivity
 * builds its grid rather than opening the registration form. It then waits until the first
 * magazine list has been logged and lets the looper settle before it reads each laid-out row's
 * title and status.
 */
package be.mitator.magazine;

import android.content.Context;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start on this machine, where Robolectric is the host: MainActivity for a registered
 * reader, against the web service's replacement that is already running; prints the grid's rows.
 * Not part of the tests: mvn -q test -Dtest=AppStart (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit()
                .putBoolean(app.getString(R.string.user_registered), true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // magazineLists counts the logged replies; after the first one, idle lets the pending UI
        // posts draw the grid.
        AppTest.waitFor(() -> AppTest.magazineLists() > 0);
        AppTest.idle();
        GridView grid = AppTest.grid(main);
        // getChildCount counts only the rows that are laid out, so a long list prints just the
        // visible ones.
        for (int i = 0; i < grid.getChildCount(); i++) {
            System.out.println(AppTest.rowText(main, i, R.id.title) + " | " + AppTest.rowText(main, i, R.id.status));
        }
    }
}
