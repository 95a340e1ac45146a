package com.zendevik.tattoodesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.parse.ParseQuery;
import com.zendevik.tattoodesign.fragment.FavoritFragment;
import com.zendevik.tattoodesign.sqliteDb.SQLiteManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FavoritFragmentTest {

    /** Job 15: SQLite favourites newest first with their date; tap opens the pager there; unlike, like, share. */
    @Test
    public void localFavouritesListOpenPagerToggleAndShare() throws Exception {
        String url = ParseQuery.getQuery("PostImage").getFirst().getString("pi_file_url");
        SQLiteManager db = SQLiteManager.getInstance(ApplicationProvider.getApplicationContext());
        String id = "fav" + System.nanoTime();
        // objectId and category are on no server row: the download counters touch nothing shared
        db.postImage.insertFavorit(id + "old", id, url, id + "old.png", "Old");
        db.postImage.insertFavorit(id + "new", id, url, id + "new.png", "New");

        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new FavoritFragment()).commitNow();
        RecyclerView rv = host.findViewById(R.id.recyclerview);
        AppTestSupport.waitFor("rows", () -> rv.getChildCount() == 2);
        assertEquals(id + "new", FavoritFragment.favoritList.get(0).getObjectId());
        TextView date = rv.getChildAt(0).findViewById(R.id.textViewDateFavorite);
        System.out.println("DATE: " + date.getText());

        rv.getChildAt(0).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        FullFavoritActivity full = Robolectric.buildActivity(FullFavoritActivity.class, intent).setup().get();
        ViewPager pager = full.findViewById(R.id.pager_view);
        assertEquals(0, pager.getCurrentItem());
        View page = page(pager, "Credit: New");
        View fab = page.findViewById(R.id.fabBtn);
        assertTrue(fab.isSelected());
        fab.performClick();
        assertFalse(db.postImage.isItemExist(id + "new"));
        fab.performClick();
        assertTrue(db.postImage.isItemExist(id + "new"));

        page.findViewById(R.id.layout_share).performClick();
        AppTestSupport.waitFor("share", () -> shadowOf(full).peekNextStartedActivity() != null);
        Intent share = shadowOf(full).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        File file = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(id + "new.png", file.getName());
        assertTrue(file.length() > 0);
    }

    private static View page(ViewPager pager, String credit) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (credit.equals(((TextView) page.findViewById(R.id.text_credit)).getText().toString())) {
                return page;
            }
        }
        throw new AssertionError("no page " + credit);
    }
}
