/*
 * Base for the app's Robolectric tests. Before each test it empties the static magazine lists,
 * serves a temporary copy of stubs/data with WebServiceStub and marks the user registered; after
 * each test it stops the server. Subclasses set the server's files, the phone's store and the
 * network before they start MainActivity, then drive it through grid taps and dialog answers.
 * Replies from the real HTTP server come back on the main looper, so the waits poll in real time
 * while they step the looper.
 */
package be.mitator.magazine;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import be.mitator.magazine.fragments.MagazineListContent;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import publisher.WebServiceStub;

/**
 * Starts the web service's replacement on a copy of its sample data, at the port that
 * R.string.url names, with a registered user and an empty phone store.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    protected Context app;
    protected File serverData;
    protected WebServiceStub server;

    @Before
    public void startServer() throws IOException {
        // ITEMS and ITEM_MAP are static; without clearing, one test's magazines would still be
        // listed in the next.
        MagazineListContent.ITEMS.clear();
        MagazineListContent.ITEM_MAP.clear();
        app = RuntimeEnvironment.getApplication();
        serverData = temp.newFolder("server");
        // Tests rewrite or move server files, so the server works on a copy and stubs/data stays
        // unchanged.
        copy(new File("stubs/data"), serverData);
        // The port is read from R.string.url so that the app's requests reach this server.
        server = new WebServiceStub(serverData, Uri.parse(app.getString(R.string.url)).getPort());
        server.start();
        // A registered user skips the registration form; RegistrationActivityTest turns this off
        // again.
        setRegistered(true);
    }

    @After
    public void stopServer() {
        // Stopping frees the port for the next test's server.
        server.stop();
    }

    protected void setRegistered(boolean registered) {
        // commit() writes synchronously, so an activity started right after sees the value.
        app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit()
                .putBoolean(app.getString(R.string.user_registered), registered).commit();
    }

    /** Stores a sample issue on the phone, as a finished download leaves it. */
    protected void storeOnPhone(String issue) throws IOException {
        // Copied from the server copy, so the phone's folder, book.json included, matches what the
        // server serves for that issue.
        copy(new File(serverData, "magazines/mitator/" + issue), new File(app.getExternalFilesDir(null), "magazines/mitator/" + issue));
    }

    protected void setServerVersion(String issue, int version) throws IOException {
        Path book = new File(serverData, "magazines/mitator/" + issue + "/book.json").toPath();
        String json = new String(Files.readAllBytes(book), StandardCharsets.UTF_8);
        // Replaces only the first "version": N; with version 2, "version": 1 becomes "version": 2.
        // The pattern needs exactly one space after the colon, so a book.json formatted otherwise
        // stays unchanged.
        Files.write(book, json.replaceFirst("\"version\": \\d+", "\"version\": " + version).getBytes(StandardCharsets.UTF_8));
    }

    /** type: ConnectivityManager.TYPE_WIFI or TYPE_MOBILE, or -1 for no network. */
    protected void setNetwork(int type) {
        // A null active network is what the app reads as offline; any other type becomes a
        // connected network of that type.
        NetworkInfo network = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
    }

    protected MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Starts MainActivity and waits until the web service's list is in the grid. */
    protected MainActivity startMainAndList(int magazines) {
        MainActivity main = startMain();
        // Both conditions are needed: the static list can reach its size before the grid has laid
        // out its rows.
        waitFor(() -> MagazineListContent.ITEMS.size() == magazines && grid(main).getChildCount() == magazines);
        return main;
    }

    /** How many magazine lists the web service has sent, as WSBook logs them. */
    protected static long magazineLists() {
        // Counts log lines rather than reading ITEMS, so every reply counts even when it leaves
        // the list unchanged; tests use this to tell that a later request, such as the one on
        // resume, has been answered.
        return ShadowLog.getLogsForTag("magazine").stream().filter(log -> log.msg.startsWith("WSBook getMagazines: ")).count();
    }

    protected static GridView grid(MainActivity main) {
        return (GridView) main.findViewById(R.id.grid);
    }

    protected static String rowText(MainActivity main, int position, int id) {
        // position is a child index among the laid-out rows, which equals the list position only
        // while the grid is scrolled to the top.
        return ((TextView) grid(main).getChildAt(position).findViewById(id)).getText().toString();
    }

    /** Presses a button of the dialog on screen. */
    protected static void answer(int button) {
        // Needs a dialog to have been shown since the last ShadowAlertDialog.reset(), since
        // getLatestAlertDialog returns null otherwise.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    protected static void tap(MainActivity main, int position) {
        // The same number is used as child index and list position, so this hits the right row
        // only when the grid is at the top.
        grid(main).performItemClick(grid(main).getChildAt(position), position, position);
        idle();
    }

    /** Lets the main looper run, with its clock, as on a phone. */
    protected static void idle() {
        // 50 ms of looper time runs the tasks that are due and any short delays the app has
        // posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Waits for replies of the web service, which arrive on the main looper. */
    protected static void waitFor(BooleanSupplier done) {
        // Real time rather than looper time, because the server answers on other threads: each
        // pass sleeps 10 ms, then idles the looper to deliver what has arrived, for up to 10
        // seconds.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    protected static void copy(File from, File to) throws IOException {
        try (Stream<Path> files = Files.walk(from.toPath())) {
            // Files.walk yields the root first and each directory before its contents, so every
            // directory exists before files are copied into it.
            for (Path file : (Iterable<Path>) files::iterator) {
                // Each path keeps its place relative to from, so from/a/b.json becomes
                // to/a/b.json.
                Path target = to.toPath().resolve(from.toPath().relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    // Files.copy throws FileAlreadyExistsException when the target exists, so
                    // copying onto files already present fails.
                    Files.copy(file, target);
                }
            }
        }
    }
}
