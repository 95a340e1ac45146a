/*
 * Tests the local SQLite favourites screen, FavoritFragment, hosted in a bare AppCompatActivity,
 * and the FullFavoritActivity pager that a row opens. Rows go through SQLiteManager's postImage
 * table with ids made unique by System.nanoTime, so each test finds its own rows among any left by
 * earlier tests. One test swaps postImage for a subclass that records the cursors getAll returns,
 * and restores the original afterwards.
 */
package com.zendevik.tattoodesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.zendevik.tattoodesign.fragment.FavoritFragment;
import com.zendevik.tattoodesign.sqliteDb.PostImageSqlite;
import com.zendevik.tattoodesign.sqliteDb.SQLiteManager;
import com.zendevik.tattoodesign.sqliteDb.Table;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavoritFragmentTest {

    /** SQLite favourites newest first with their date; a tap opens the pager there: unlike, like, share, swipe. */
    @Test
    public void localFavouritesOpenInPagerWithFavouriteAndShare() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A real category and image URL are borrowed from the first seeded PostImage, so the share
        // has a file to download.
        ParseObject seed = ParseQuery.getQuery("PostImage").getFirst();
        String url = seed.getString("pi_file_url"), cat = seed.getString("cat_ref_name");
        SQLiteManager db = SQLiteManager.getInstance(RuntimeEnvironment.getApplication());
        String id = "fav" + System.nanoTime();
        // objectIds of no server row: a download counts only in the category (an atomic increment)
        db.postImage.insertFavorit(id + "first", cat, url, id + "first.png", "First");
        db.postImage.insertFavorit(id + "old", cat, url, id + "old.png", "Old");
        // Inserted first, old, new in that order. The list shows newest first, so "new" is at
        // position 0 and "old" at position 1.
        db.postImage.insertFavorit(id + "new", cat, url, id + "new.png", "New");

        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new FavoritFragment()).commitNow();
        RecyclerView rv = host.findViewById(R.id.recyclerview);
        AppTestSupport.waitFor("rows", () -> rv.getChildCount() == 3);
        assertEquals(id + "new", FavoritFragment.favoritList.get(0).getObjectId());
        View row = rv.findViewHolderForAdapterPosition(1).itemView;
        // "Just Now" is the relative date for a row inserted moments ago.
        assertEquals("Just Now", ((TextView) row.findViewById(R.id.textViewDateFavorite)).getText().toString());

        row.performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        FullFavoritActivity full = Robolectric.buildActivity(FullFavoritActivity.class, intent).setup().get();
        ViewPager pager = full.findViewById(R.id.pager_view);
        // The pager opens at the tapped row's position, 1.
        assertEquals(1, pager.getCurrentItem());
        // Pages are found by their credit text, because a ViewPager's child order need not follow
        // adapter positions.
        View page = page(pager, "Credit: Old");
        View fab = page.findViewById(R.id.fabBtn);
        assertTrue(fab.isSelected());
        // Unlike deletes the SQLite row and a second click inserts it again.
        fab.performClick();
        assertFalse(db.postImage.isItemExist(id + "old"));
        fab.performClick();
        assertTrue(db.postImage.isItemExist(id + "old"));

        page.findViewById(R.id.layout_share).performClick();
        AppTestSupport.waitFor("share", () -> shadowOf(full).peekNextStartedActivity() != null);
        Intent share = shadowOf(full).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("content", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        // Sharing also writes the image under the media storage directory with the row's file
        // name.
        assertTrue(new File(new AppSetting().getMediaStorageDir(), id + "old.png").length() > 0);

        // the first page is taken down as the pager moves on
        pager.setCurrentItem(2, false);
        page(pager, "Credit: First");
    }

    /**
     * Searches only the pages the pager keeps attached for the text "Credit: " plus credit; a page
     * out of that range fails with an AssertionError.
     */
    private static View page(ViewPager pager, String credit) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (credit.equals(((TextView) page.findViewById(R.id.text_credit)).getText().toString())) {
                return page;
            }
        }
        throw new AssertionError("no page " + credit);
    }

    /** The first load and each pull to refresh close the cursor they read the favourites from. */
    @Test
    public void localFavouritesCloseTheirCursorOnLoadAndRefresh() throws Exception {
        SQLiteManager db = SQLiteManager.getInstance(RuntimeEnvironment.getApplication());
        // One row, so the list is not empty and a cursor is read on each load.
        db.postImage.insertFavorit("cursor" + System.nanoTime(), "tribal", "u", "c.png", "C");
        PostImageSqlite table = db.postImage;
        List<Cursor> cursors = new ArrayList<>();
        // The subclass records every cursor that getAll returns. It needs the original table's
        // private db field, read from Table by reflection, before it can query.
        PostImageSqlite counting = new PostImageSqlite() {
            @Override
            public Cursor getAll() {
                cursors.add(super.getAll());
                return cursors.get(cursors.size() - 1);
            }
        };
        Field field = Table.class.getDeclaredField("db");
        field.setAccessible(true);
        counting.initdata((SQLiteDatabase) field.get(table));
        // Swapped in on the shared singleton and restored in finally, so later tests get the
        // original table.
        db.postImage = counting;
        try {
            AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
            host.getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new FavoritFragment()).commitNow();
            SwipeRefreshLayout swipe = host.findViewById(R.id.swipeRefreshLayout);
            AppTestSupport.pullToRefresh(swipe);
            // Two cursors, one from the first load and one from the refresh, and both must be
            // closed.
            assertEquals(2, cursors.size());
            for (Cursor cursor : cursors) {
                assertTrue(cursor.isClosed());
            }
        } finally {
            db.postImage = table;
        }
    }

    /** Save and share tapped offline start nothing, and work once online. */
    @Test
    public void saveAndShareWorkAfterAnOfflineTap() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ParseObject seed = ParseQuery.getQuery("PostImage").getFirst();
        SQLiteManager db = SQLiteManager.getInstance(RuntimeEnvironment.getApplication());
        String id = "offline" + System.nanoTime();
        db.postImage.insertFavorit(id, seed.getString("cat_ref_name"), seed.getString("pi_file_url"), id + ".png", "Offline");
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new FavoritFragment()).commitNow();
        RecyclerView rv = host.findViewById(R.id.recyclerview);
        // Waits for this row to be first, since other favourites may already be stored.
        AppTestSupport.waitFor("the row first", () -> rv.findViewHolderForAdapterPosition(0) != null
                && id.equals(FavoritFragment.favoritList.get(0).getObjectId()));
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        FullFavoritActivity full = Robolectric.buildActivity(FullFavoritActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        View page = page(full.findViewById(R.id.pager_view), "Credit: Offline");

        AppTestSupport.tapOffline(page.findViewById(R.id.layout_save), page.findViewById(R.id.layout_share));

        page.findViewById(R.id.layout_save).performClick();
        File saved = new File(new AppSetting().getMediaStorageDir(), id + ".png");
        // Waits until the file has bytes and the save button is no longer selected, so the save
        // has finished before the share.
        AppTestSupport.waitFor("saved", () -> saved.length() > 0 && !page.findViewById(R.id.layout_save).isSelected());
        page.findViewById(R.id.layout_share).performClick();
        AppTestSupport.waitFor("share", () -> shadowOf(full).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_SEND, shadowOf(full).getNextStartedActivity().getAction());
    }
}
