/*
 * Drives magazine downloads end to end. A tap on a row, after a mobile-data or new-version dialog
 * when one applies, makes the app ask the server for the issue's file list, and each file is then
 * fetched by one DownloadService start. The test runs those services itself, one at a time, so it
 * can check progress between files and then the row status, the stored files and the saved state.
 * The cases cover rejected list entries, a failed file and its retry, a scrolled grid, and a newer
 * server version.
 */
package be.mitator.magazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ProgressBar;

import be.mitator.magazine.fragments.MagazineListContent;
import be.mitator.magazine.services.DownloadService;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class DownloadTest extends AppTest {
    /**
     * The sample issue's four files: count_files reaching 4 shows the list reply was handled, and
     * each file adds 100 / 4 = 25 percent.
     */
    private static final String[] ISSUE_FILES = {"book.json", "cover.png", "page1.html", "page2.html"};

    /** Runs the next service the app started, as the phone would; false when there is none. */
    private boolean runNextDownload() {
        // Started services queue up in the shadow application instead of running, and come out in
        // start order.
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (download == null) {
            return false;
        }
        // handleIntent runs the service synchronously on this thread, so the file is on disk when
        // it returns; idle then delivers what the service posted back.
        Robolectric.buildIntentService(DownloadService.class, download).create().handleIntent();
        idle();
        return true;
    }

    private static ProgressBar progressBar(MainActivity main, int position) {
        return (ProgressBar) grid(main).getChildAt(position).findViewById(R.id.progressBar);
    }

    private File stored(String issue, String file) {
        return new File(app.getExternalFilesDir(null), "magazines/mitator/" + issue + "/" + file);
    }

    @Test
    public void downloadsEveryFileOnMobileDataAfterConfirming() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Two list replies, because setup both starts and resumes the activity and each asks the
        // server.
        waitFor(() -> MagazineListContent.ITEMS.size() == 2 && magazineLists() == 2);
        // Turned once, as a rotation does: only the new screen takes the progress.
        MainActivity main = controller.recreate().get();
        // The recreated activity asks twice more, which makes four.
        waitFor(() -> magazineLists() == 4);
        tap(main, 1);
        // No network was set, so the connection counts as mobile data and the tap asks first.
        assertEquals(app.getString(R.string.mobile_data), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        answer(AlertDialog.BUTTON_POSITIVE);
        MagazineListContent.MagazineListItem issue = MagazineListContent.ITEMS.get(1);
        // count_files is set once the file-list reply is handled; only then are the downloads
        // queued.
        waitFor(() -> issue.count_files == ISSUE_FILES.length);

        assertTrue(runNextDownload());
        // After one file of four: 1 * 100 / 4 = 25.
        assertEquals("downloading files 25%", rowText(main, 1, R.id.status));
        assertEquals(25, progressBar(main, 1).getProgress());
        assertTrue(runNextDownload());
        assertTrue(runNextDownload());
        // Taken before the last file, so the 100 below must reach this same row view.
        ProgressBar progress = progressBar(main, 1);
        assertTrue(runNextDownload());
        assertEquals(100, progress.getProgress());
        // No fifth service: exactly one per file.
        assertFalse(runNextDownload());
        assertEquals(MagazineListContent.SAVED, issue.status);
        assertEquals("read", rowText(main, 1, R.id.status));
        for (String file : ISSUE_FILES) {
            assertTrue(file, stored("issue-01", file).isFile());
        }

        // A new start finds it on the phone.
        MagazineListContent.ITEMS.clear();
        main = startMainAndList(2);
        assertEquals("read", rowText(main, 1, R.id.status));
    }

    @Test
    public void asksOnlyOnMobileDataAndNeedsAConnection() {
        MainActivity main = startMainAndList(2);
        tap(main, 0);
        // The default mobile connection asks first, and No leaves the magazine untouched.
        answer(AlertDialog.BUTTON_NEGATIVE);

        setNetwork(-1);
        tap(main, 0);
        // Offline, the tap shows the no-connection dialog, starts no service and leaves the
        // magazine NOT_SAVED.
        assertEquals(app.getString(R.string.no_internet_connection), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertEquals(MagazineListContent.NOT_SAVED, MagazineListContent.ITEMS.get(0).status);

        setNetwork(ConnectivityManager.TYPE_WIFI);
        // After reset, a null latest dialog proves that no question was asked on Wi-Fi.
        ShadowAlertDialog.reset();
        tap(main, 0);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        waitFor(() -> MagazineListContent.ITEMS.get(0).count_files == ISSUE_FILES.length);
        assertTrue(runNextDownload());
    }

    @Test
    public void skipsOddEntriesAndAFailedFileKeepsTheMagazineUnsaved() throws Exception {
        MainActivity main = startMainAndList(2);
        String folder = "magazines/mitator/issue-02/";
        // Hands a file-list reply for item 0, issue-02, straight to the handler: of the six
        // entries only page1.html and missing.html count, so the name without an extension, the
        // one with a fragment, the one climbing out with ../ and the one with a leading slash are
        // all skipped.
        main.onRestTaskCompleted(1, new JSONObject().put("files", new org.json.JSONArray()
                .put(folder + "page1.html").put(folder + "index").put(folder + "page2.html#top")
                .put(folder + "../../../outside.html").put("/" + folder + "page2.html").put(folder + "missing.html")), 0);
        MagazineListContent.MagazineListItem issue = MagazineListContent.ITEMS.get(0);
        assertEquals(2, issue.count_files);

        // Runs every queued file; missing.html is not on the server, so that download fails.
        while (runNextDownload()) {
        }
        assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
        // page1.html stays on disk, yet one failed file is enough to keep the magazine unsaved.
        assertTrue(stored("issue-02", "page1.html").isFile());
        assertFalse(stored("issue-02", "missing.html").exists());
        assertFalse(issue.isSaved);
        assertEquals(MagazineListContent.NOT_SAVED, issue.status);
    }

    @Test
    public void aFailedFileLetsATapDownloadAgain() throws Exception {
        // issue-02 is stored and issue-01 is not, so the tap on row 1 downloads issue-01.
        storeOnPhone("issue-02");
        setNetwork(ConnectivityManager.TYPE_WIFI);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Taken before any server reply, when the list holds only the stored issue-02; the later
        // wait on its status needs this same object to stay in the list.
        MagazineListContent.MagazineListItem issue = MagazineListContent.ITEMS.get(0);
        waitFor(() -> MagazineListContent.ITEMS.size() == 2 && magazineLists() == 2);
        tap(main, 1);
        waitFor(() -> MagazineListContent.ITEMS.get(1).count_files == ISSUE_FILES.length);

        // book.json is away from the server while the files come in.
        File book = new File(serverData, "magazines/mitator/issue-01/book.json");
        File away = new File(serverData, "book.json");
        // Moved aside so that its download fails, and put back afterwards for the retry.
        assertTrue(book.renameTo(away));
        while (runNextDownload()) {
        }
        assertTrue(away.renameTo(book));
        assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
        assertEquals(MagazineListContent.NOT_SAVED, MagazineListContent.ITEMS.get(1).status);

        // Its folder, without book.json, doesn't stop the next update on resume.
        setServerVersion("issue-02", 2);
        // pause and resume make the app ask the server again, which now reports version 2 for
        // issue-02.
        controller.pause().resume();
        waitFor(() -> issue.status == MagazineListContent.UPDATE);

        // The retry queues all four files again, and with book.json back every one of them
        // succeeds.
        tap(main, 1);
        waitFor(() -> MagazineListContent.ITEMS.get(1).count_files == ISSUE_FILES.length);
        while (runNextDownload()) {
        }
        assertEquals("read", rowText(main, 1, R.id.status));
    }

    @Test
    public void progressReachesTheRowOfAScrolledGrid() throws Exception {
        // Three copies of issue-01 make five magazines, enough that selecting the last one scrolls
        // the grid.
        for (String copy : new String[]{"issue-03", "issue-04", "issue-05"}) {
            copy(new File(serverData, "magazines/mitator/issue-01"), new File(serverData, "magazines/mitator/" + copy));
        }
        setNetwork(ConnectivityManager.TYPE_WIFI);
        MainActivity main = startMain();
        waitFor(() -> MagazineListContent.ITEMS.size() == 5 && magazineLists() == 2);
        grid(main).setSelection(4);
        idle();
        // The child index of list position 4 among the laid-out rows; with first visible position
        // 2 it is child 2.
        int row = 4 - grid(main).getFirstVisiblePosition();
        // Clicked here directly, since tap() assumes that child index and list position are equal.
        grid(main).performItemClick(grid(main).getChildAt(row), 4, 4);
        idle();
        waitFor(() -> MagazineListContent.ITEMS.get(4).count_files == ISSUE_FILES.length);

        assertTrue(runNextDownload());
        // The progress must reach the visible row of position 4, not the child at index 4.
        assertEquals("downloading files 25%", rowText(main, row, R.id.status));
    }

    @Test
    public void newerVersionDownloadsAgainOnYes() throws Exception {
        storeOnPhone("issue-01");
        // The server reports version 2 while the phone keeps the sample's version.
        setServerVersion("issue-01", 2);
        MainActivity main = startMainAndList(2);
        MagazineListContent.MagazineListItem issue = MagazineListContent.ITEMS.get(1);
        waitFor(() -> issue.status == MagazineListContent.UPDATE);

        tap(main, 1);
        assertEquals(app.getString(R.string.new_version), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        answer(AlertDialog.BUTTON_POSITIVE);
        // The first Yes accepts the new version, the second answers the mobile-data question, as
        // no network was set.
        answer(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> issue.count_files == ISSUE_FILES.length);
        while (runNextDownload()) {
        }
        assertEquals(MagazineListContent.SAVED, issue.status);
        // The stored book.json has been replaced by the server's edited copy.
        assertTrue(new String(Files.readAllBytes(stored("issue-01", "book.json").toPath()), "UTF-8").contains("\"version\": 2"));
    }
}
