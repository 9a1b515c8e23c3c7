/*
 * Opens a stored magazine's folder, parses its book.json with Jackson into a Book, and shows each
 * entry of the book's contents as a WebView page in a ViewPager. The anonymous PagerAdapter
 * captures the folder and the book as finals, builds a page per position only when the pager asks
 * for it, and removes that page when the pager drops it. A read failure is logged and the activity
 * finishes before any adapter is set.
 */
package be.mitator.magazine;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import be.mitator.magazine.models.Book;
import be.mitator.magazine.tools.FrequentActions;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;

/**
 * Reads a stored magazine: the extra "URL" is its folder under the app's external files
 * directory, and its book.json's contents are its pages, one a swipe.
 */
public class MagazineActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magazine);

        // getExternalFilesDir(null) is the app's private external root, and the extra is a path
        // relative to it, such as the issue folder the tests pass.
        final File folder = new File(getExternalFilesDir(null), getIntent().getStringExtra("URL"));
        final Book book;
        try {
            // Any IOException, a missing book.json as much as a malformed one, ends the activity;
            // the return keeps the code below from using an unset book.
            book = new ObjectMapper().readValue(new File(folder, "book.json"), Book.class);
        } catch (IOException e) {
            FrequentActions.LOG_ERROR(e);
            finish();
            return;
        }
        setTitle(book.getTitle());

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // One page per contents entry, so a book listing page1.html and page2.html gives a
                // count of 2.
                return book.getContents().length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the WebView itself as the key, so an identity check is
                // enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                WebView page = new WebView(MagazineActivity.this);
                page.loadUrl(Uri.fromFile(new File(folder, book.getContents()[position])).toString());
                // The pager only tracks the returned key, so the page must be added to the
                // container here to be shown.
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // object is the WebView that instantiateItem returned, so this undoes its addView.
                container.removeView((View) object);
            }
        });
    }
}
