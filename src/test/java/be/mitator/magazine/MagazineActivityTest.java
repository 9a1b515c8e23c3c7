/*
 * Checks that a tap on a stored magazine starts MagazineActivity with the issue folder as its
 * "URL" extra, and that the reader shows the book.json contents as file URIs, one page each; also
 * that No to a newer version still opens the stored copy.
 */
package be.mitator.magazine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import be.mitator.magazine.fragments.MagazineListContent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MagazineActivityTest extends AppTest {

    /** The reader that the tap started, on the stored folder of issue-01. */
    private static Intent openedIssue01(MainActivity main) {
        // Robolectric records the started activity instead of running it, so the test builds the
        // reader itself from this intent.
        Intent read = shadowOf(main).getNextStartedActivity();
        assertEquals(MagazineActivity.class.getName(), read.getComponent().getClassName());
        assertEquals("magazines/mitator/issue-01", read.getStringExtra("URL"));
        return read;
    }

    private static String page(ViewPager pager, int index) {
        // The adapter's children are WebViews, and the shadow records the URL each one loaded.
        return shadowOf((WebView) pager.getChildAt(index)).getLastLoadedUrl();
    }

    @Test
    public void tapOnStoredMagazineShowsItsPages() throws Exception {
        storeOnPhone("issue-01");
        MainActivity main = startMainAndList(2);
        tap(main, 1);
        MagazineActivity magazine = Robolectric.buildActivity(MagazineActivity.class, openedIssue01(main)).setup().get();
        ViewPager pager = (ViewPager) magazine.findViewById(R.id.pager);
        // idle lets the pager lay out its pages before they are read.
        idle();
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        String folder = "file://" + app.getExternalFilesDir(null) + "/magazines/mitator/issue-01/";
        assertEquals(folder + "page1.html", page(pager, 0));
        assertEquals(folder + "page2.html", page(pager, 1));
    }

    @Test
    public void newerVersionOpensTheStoredCopyOnNo() throws Exception {
        storeOnPhone("issue-01");
        setServerVersion("issue-01", 2);
        MainActivity main = startMainAndList(2);
        waitFor(() -> MagazineListContent.ITEMS.get(1).status == MagazineListContent.UPDATE);

        tap(main, 1);
        answer(AlertDialog.BUTTON_NEGATIVE);
        openedIssue01(main);
    }
}
