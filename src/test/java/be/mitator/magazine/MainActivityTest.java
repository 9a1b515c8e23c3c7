/*
 * Covers MainActivity's magazine list: how stored and server magazines merge and in what order,
 * how a newer server version marks a stored issue UPDATE, how a resume treats a stored folder the
 * list lacks, behaviour offline, and leaving by back. Each test arranges files and the network
 * through AppTest before it starts the activity, so what the activity reads at start is fixed.
 */
package be.mitator.magazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import be.mitator.magazine.fragments.MagazineListContent;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {

    @Test
    public void listsStoredAndServerMagazinesNewestFirst() throws Exception {
        storeOnPhone("issue-01");
        MainActivity main = startMainAndList(2);

        assertTrue(main.getSupportActionBar().isShowing());
        // issue-02 comes first although only issue-01 is stored, so the order is newest first, not
        // stored first.
        assertEquals("Mitator June 2026", rowText(main, 0, R.id.title));
        assertEquals("download", rowText(main, 0, R.id.status));
        // An unstored issue's cover is a server URL, R.string.url plus its path, while a stored
        // one's is a file URI in the app's files.
        assertEquals(app.getString(R.string.url) + "magazines/mitator/issue-02/cover.png", MagazineListContent.ITEMS.get(0).cover);
        assertEquals("Mitator March 2026", rowText(main, 1, R.id.title));
        assertEquals("read", rowText(main, 1, R.id.status));
        assertTrue(MagazineListContent.ITEMS.get(1).cover.startsWith("file:///" + app.getExternalFilesDir(null)));
        // Started and resumed, it asks twice; both answers list each magazine once.
        waitFor(() -> magazineLists() == 2);
        assertEquals(2, MagazineListContent.ITEMS.size());
    }

    @Test
    public void updateMarksStoredMagazineWithNewerServerVersion() throws Exception {
        // The server lists issue-01, which the phone lacks, before the stored issue-02.
        storeOnPhone("issue-02");
        MainActivity main = startMainAndList(2);
        // The stored issue-02 starts SAVED while the server still has the same version.
        assertEquals(MagazineListContent.SAVED, MagazineListContent.ITEMS.get(0).status);

        setServerVersion("issue-02", 2);
        // The update menu item asks the server again without a restart.
        shadowOf(main).clickMenuItem(R.id.action_update);
        waitFor(() -> MagazineListContent.ITEMS.get(0).status == MagazineListContent.UPDATE);
        // Only a stored issue can become UPDATE; the unstored one stays NOT_SAVED.
        assertEquals(MagazineListContent.NOT_SAVED, MagazineListContent.ITEMS.get(1).status);
    }

    @Test
    public void resumeMarksNoOtherMagazineForAStoredOneNotInTheList() throws Exception {
        storeOnPhone("issue-02");
        // Offline at start, so the list holds only issue-02 and no list reply arrives.
        setNetwork(-1);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // Stored while the app runs, so the list doesn't hold it yet.
        storeOnPhone("issue-01");
        setServerVersion("issue-01", 2);
        setNetwork(ConnectivityManager.TYPE_WIFI);
        // Back online, the resume sends the first list request; issue-01 is stored but not listed
        // and has a newer server version.
        controller.pause().resume();
        waitFor(() -> magazineLists() == 1);
        // That newer version must not mark issue-02, item 0.
        assertEquals(MagazineListContent.SAVED, MagazineListContent.ITEMS.get(0).status);
    }

    @Test
    public void offlineShowsDialogAndStoredMagazinesStillOpen() throws Exception {
        storeOnPhone("issue-01");
        setNetwork(-1);
        MainActivity main = startMain();
        idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.no_internet_connection), shadowOf(dialog).getTitle());
        // After dismissing, the grid still shows the stored magazine as readable.
        dialog.dismiss();
        assertEquals(1, grid(main).getChildCount());
        assertEquals("read", rowText(main, 0, R.id.status));

        // Offline, the update menu item shows the no-connection dialog again.
        shadowOf(main).clickMenuItem(R.id.action_update);
        idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // The stored magazine opens without a network.
        tap(main, 0);
        Intent read = shadowOf(main).getNextStartedActivity();
        assertEquals(MagazineActivity.class.getName(), read.getComponent().getClassName());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        MainActivity main = startMain();
        main.onBackPressed();
        assertEquals(app.getString(R.string.tap_back_again), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // 2.1 s of looper time lets the first press expire, so the next press counts as a first
        // press again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        main.onBackPressed();
        assertFalse(main.isFinishing());
        // Two presses within the window finish the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
