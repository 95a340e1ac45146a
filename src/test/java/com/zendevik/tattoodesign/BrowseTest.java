/*
 * Robolectric tests of browsing against a running server and its seeded data. They cover the
 * category tab, the category screen and the recent, daily and top-download tabs. Each is checked
 * for which rows it shows, their order, paging, refresh, the count in a cell and the intent a tap
 * starts. Other tests cut the network or make the server unreachable through ParseTestReset and
 * check that spinners stop, the not-connected message appears and paging retries. Tests that add
 * rows or change config undo it in finally blocks, since all tests share the server's data.
 */
package com.zendevik.tattoodesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.parse.ParseConfig;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseTestReset;
import com.zendevik.tattoodesign.fragment.CategoryFragment;
import com.zendevik.tattoodesign.fragment.DailyPopularFragment;
import com.zendevik.tattoodesign.fragment.RecentRecyclerViewFragment;
import com.zendevik.tattoodesign.fragment.TopDownloadFragment;
import com.zendevik.tattoodesign.parse.Category;
import com.zendevik.tattoodesign.parse.MyParseConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** On the seeded data: installation, category tab, CategoryActivity, the three post tabs, offline. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    /** Installation on the server; shown categories newest first, paged, refreshed, tapped. */
    @Test
    public void startSavesInstallationAndCategoryTabPagesRefreshesAndOpensCategory() throws Exception {
        // Building the activity registers the installation in the background; an object id appears
        // only once the save reached the server.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.waitFor("installation", () -> ParseInstallation.getCurrentInstallation().getObjectId() != null);
        // Reads the installation back over REST with the master key; a 200 shows it exists on the
        // server, not only locally.
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:1337/parse/installations/"
                + ParseInstallation.getCurrentInstallation().getObjectId()).openConnection();
        c.setRequestProperty("X-Parse-Application-Id", "tattoodesign");
        c.setRequestProperty("X-Parse-Master-Key", "tattoodesignMasterKey");
        assertEquals(200, c.getResponseCode());

        ViewPager pager = activity.findViewById(R.id.viewpager);
        pager.setCurrentItem(0);
        // list waits until the fragment has a view and its list shows more than one row.
        RecyclerView rv = list(tab(pager, 0), R.id.recyclerview);
        RecyclerView.Adapter<?> first = rv.getAdapter();
        // The first page holds exactly limit_category rows, and the top one is the newest shown
        // category.
        assertEquals(activity.getResources().getInteger(R.integer.limit_category), first.getItemCount());
        assertEquals("Tribal", text(rv.getChildAt(0), R.id.text_title));
        assertEquals("14", text(rv.getChildAt(0), R.id.text_qty));
        assertEquals("Tribal", Category.getCatName("tribal"));

        // Scrolling to the last loaded row asks for the next page. With 11 shown categories, the
        // total stops at 11.
        rv.scrollToPosition(first.getItemCount() - 1);
        AppTestSupport.waitFor("next page", () -> first.getItemCount() == 11);
        // Index i must hold cat_id 11 − i, e.g. index 0 holds 11 and index 10 holds 1, which rules
        // out gaps, repeats and cat_id 12.
        for (int i = 0; i < 11; i++) {
            // only cat_status "show" (cat_id 12 is hidden), newest cat_id first, no duplicates
            assertEquals(11 - i, CategoryFragment.categoryList.get(i).getInt("cat_id"));
        }

        SwipeRefreshLayout swipe = tab(pager, 0).getView().findViewById(R.id.swipeRefreshLayout);
        // The flag is set first because pullToRefresh only calls the listener; the wait ends when
        // the fragment clears it after reloading.
        swipe.setRefreshing(true);
        AppTestSupport.pullToRefresh(swipe);
        AppTestSupport.waitFor("refresh", () -> !swipe.isRefreshing());
        // Refresh installs a new adapter rather than reusing the old one, holding only a first
        // page of 10 rows.
        assertNotSame(first, rv.getAdapter());
        assertEquals(10, rv.getAdapter().getItemCount());

        // The new adapter's rows must be laid out again before one can be clicked.
        AppTestSupport.waitFor("rows", () -> rv.getChildCount() > 0);
        rv.getChildAt(0).performClick();
        // Robolectric records started intents instead of launching them; this takes the oldest
        // recorded one.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("tribal", intent.getStringExtra("cat_ref_name"));
        assertEquals("Tribal", intent.getStringExtra("cat_name"));
        // The image URL comes from the static list the refresh filled again, so it belongs to the
        // tapped first row.
        assertEquals(CategoryFragment.categoryList.get(0).getString("cat_image_url"), intent.getStringExtra("cat_image_url"));
    }

    /** The category's recent/show posts with counts, next page on scroll, tap opens the pager. */
    @Test
    public void categoryActivityListsItsPostsPagesAndOpensPager() {
        // The extras stand for a tap on the category tab; the title must come from cat_name.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), CategoryActivity.class)
                .putExtra("cat_ref_name", "tribal").putExtra("cat_name", "Tribal").putExtra("cat_image_url", "");
        CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class, start).setup().get();
        assertEquals("Tribal", activity.getSupportActionBar().getTitle().toString());
        RecyclerView rv = list(activity.getWindow().getDecorView(), R.id.recyclerviewCategory);
        RecyclerView.Adapter<?> adapter = rv.getAdapter();
        // The first page holds exactly limit_recent rows.
        assertEquals(activity.getResources().getInteger(R.integer.limit_recent), adapter.getItemCount());
        // Row 1 is used in both the data and the view, matching the select_pos of 1 that
        // assertOpensPager expects.
        assertEquals(count(CategoryActivity.categoryList.get(1)), text(rv.getChildAt(1), R.id.textViewDailyCount));
        rv.getChildAt(1).performClick();
        assertOpensPager(activity, "category");

        rv.scrollToPosition(adapter.getItemCount() - 1);
        // More than 12 rows means a second page was appended to a first page of 12.
        AppTestSupport.waitFor("next page", () -> adapter.getItemCount() > 12);
        List<ParseObject> rows = CategoryActivity.categoryList;
        // As many distinct object ids as rows shows the second page repeated nothing from the
        // first.
        assertEquals(rows.size(), ids(rows).size());
        for (ParseObject row : rows) {
            // contains, not equals, so any cat_ref_name holding "tribal" passes.
            assertTrue(row.getString("cat_ref_name").contains("tribal"));
            assertTrue(Arrays.asList("recent", "show").contains(row.getString("pi_status")));
        }
    }

    /** Recent, daily and top download tabs: their rules, counts, recent paging, tap opens the pager. */
    @Test
    public void recentDailyAndTopTabsListTheirPostsAndOpenPager() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewpager);

        RecyclerView recent = list(tab(pager, 1), R.id.recyclerview);
        // The recent tab's first page holds exactly 12 rows.
        assertEquals(12, recent.getAdapter().getItemCount());
        checkCellAndTap(activity, recent, R.id.textViewPopular, RecentRecyclerViewFragment.recentList, "recent");
        recent.scrollToPosition(11);
        AppTestSupport.waitFor("next page", () -> recent.getAdapter().getItemCount() > 12);
        List<ParseObject> rows = RecentRecyclerViewFragment.recentList;
        assertEquals(rows.size(), ids(rows).size());
        for (int i = 0; i < rows.size(); i++) {
            assertEquals("recent", rows.get(i).getString("pi_status"));
            // pi_id must fall strictly from row to row, so equal ids also fail.
            assertTrue(i == 0 || rows.get(i - 1).getLong("pi_id") > rows.get(i).getLong("pi_id"));
        }

        RecyclerView daily = list(tab(pager, 2), R.id.recyclerview);
        rows = DailyPopularFragment.dailyList;
        for (int i = 0; i < rows.size(); i++) {
            assertTrue(Arrays.asList("recent", "show").contains(rows.get(i).getString("pi_status")));
            // Integer.valueOf(0).equals rejects only a stored zero; a row with no pi_download
            // passes this check.
            assertFalse(Integer.valueOf(0).equals(rows.get(i).get("pi_download")));
            // updatedAt may not rise from one row to the next, so newest updates come first and
            // ties are allowed.
            assertTrue(i == 0 || !rows.get(i - 1).getUpdatedAt().before(rows.get(i).getUpdatedAt()));
        }
        checkCellAndTap(activity, daily, R.id.textViewDailyCount, rows, "daily");

        RecyclerView top = list(tab(pager, 3), R.id.recyclerview);
        rows = TopDownloadFragment.topDownloadList;
        long last = Long.MAX_VALUE;
        for (ParseObject row : rows) {
            // Rows with these two statuses must not appear; other statuses are not checked here.
            assertFalse(Arrays.asList("warning", "cancle").contains(row.getString("pi_status")));
            // Rows without pi_download are left out of the order check, and last keeps the
            // previous count; counts may repeat but never rise.
            if (row.get("pi_download") != null) {
                assertTrue(row.getLong("pi_download") <= last);
                last = row.getLong("pi_download");
            }
        }
        // Each list sends its own "call" value, such as "topload" here and "daily" or "recent"
        // above, so the pager screen knows its source.
        checkCellAndTap(activity, top, R.id.textViewDailyCount, rows, "topload");
    }

    /** Offline, each tab shows cloud_not_connect instead of its list. */
    @Test
    public void offlineTabsShowCloudNotConnect() {
        Context context = RuntimeEnvironment.getApplication();
        // The network is dropped before the activity is built, so every fragment starts offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        pager.setCurrentItem(0);
        // Only the category tab is waited for; the loop then expects all four fragments to have
        // views too.
        AppTestSupport.waitFor("category tab", () -> tab(pager, 0).getView() != null);
        for (int i = 0; i < 4; i++) {
            View view = tab(pager, i).getView();
            // Offline, the fragment's whole view is a single TextView instead of the list layout.
            assertTrue(view instanceof TextView);
            assertEquals(context.getString(R.string.cloud_not_connect), ((TextView) view).getText().toString());
        }
    }

    private static void checkCellAndTap(MainActivity activity, RecyclerView rv, int countId, List<ParseObject> rows, String call) {
        // The view's row 1 and the list's item 1 are compared, so both must hold the same object.
        assertEquals(count(rows.get(1)), text(rv.getChildAt(1), countId));
        rv.getChildAt(1).performClick();
        assertOpensPager(activity, call);
    }

    private static void assertOpensPager(android.app.Activity activity, String call) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullCommentActivity.class.getName(), intent.getComponent().getClassName());
        // The default of -1 makes a missing extra fail; 1 is the index of the tapped row.
        assertEquals(1, intent.getIntExtra("select_pos", -1));
        assertEquals(call, intent.getStringExtra("call"));
    }

    private static Fragment tab(ViewPager pager, int position) {
        // getView is called on the returned fragment, so these tests rely on getItem giving the
        // instance the pager shows.
        return ((MainActivity.Adapter) pager.getAdapter()).getItem(position);
    }

    /** The list once its first page is shown. */
    private static RecyclerView list(Fragment fragment, int id) {
        AppTestSupport.waitFor("view", () -> fragment.getView() != null);
        return list(fragment.getView(), id);
    }

    private static RecyclerView list(View root, int id) {
        RecyclerView rv = root.findViewById(id);
        // More than one child is required, so the row at index 1 used by checkCellAndTap exists.
        AppTestSupport.waitFor("rows", () -> rv.getAdapter() != null && rv.getChildCount() > 1);
        return rv;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String count(ParseObject row) {
        // "%,d" groups digits for the default locale, e.g. 12345 becomes "12,345" in English; a
        // missing pi_download shows "0".
        return row.get("pi_download") == null ? "0" : String.format("%,d", row.getInt("pi_download"));
    }

    private static HashSet<String> ids(List<ParseObject> rows) {
        HashSet<String> ids = new HashSet<>();
        for (ParseObject row : rows) {
            ids.add(row.getObjectId());
        }
        return ids;
    }

    /** Failed queries stop the spinners and say so; after a failed next page, paging tries again. */
    @Test
    public void failedQueriesStopTheSpinnersAndAFailedPageIsTriedAgain() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The server is made unreachable before anything is built, so every first query fails.
        // finally restores it for the other tests.
        ParseTestReset.serverReachable(false);
        try {
            CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class,
                    new Intent(app, CategoryActivity.class).putExtra("cat_ref_name", "tribal")).setup().get();
            // A bare AppCompatActivity hosts the two tab fragments, so they run outside the main
            // activity's pager.
            AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
            Fragment[] tabs = {CategoryFragment.newInstance(), DailyPopularFragment.newInstance()};
            for (Fragment tab : tabs) {
                // commitNow attaches the fragment synchronously, so getView returns its view right
                // after.
                host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
            }
            View[] roots = {category.getWindow().getDecorView(), tabs[0].getView(), tabs[1].getView()};
            for (View root : roots) {
                View spinner = root.findViewById(R.id.indeterminate_progress_large_library);
                // The spinner turning INVISIBLE marks each failed first query as handled.
                AppTestSupport.waitFor("first page failed", () -> spinner.getVisibility() == View.INVISIBLE);
            }
            // Only the latest toast is read, so this proves at least the last failure showed the
            // not-connected message.
            assertEquals(app.getString(R.string.cloud_not_connect), ShadowToast.getTextOfLatestToast());
            // page is the first page's size and all is the full count: the category screen 12 then
            // 13, the category tab 10 then 11, the daily tab 12 then 23.
            failThenPage(roots[0], R.id.recyclerviewCategory, 12, 13);
            failThenPage(roots[1], R.id.recyclerview, 10, 11);
            failThenPage(roots[2], R.id.recyclerview, 12, 23);
        } finally {
            ParseTestReset.serverReachable(true);
        }
    }

    /** A refresh and a next page that fail, then the same list refreshed and paged to its end. */
    private static void failThenPage(View root, int listId, int page, int all) throws Exception {
        View spinner = root.findViewById(R.id.indeterminate_progress_large_library);
        SwipeRefreshLayout swipe = root.findViewById(R.id.swipeRefreshLayout);
        RecyclerView rv = root.findViewById(listId);
        // The flag is set before the failing refresh; the wait ends only when the failure path
        // clears it.
        ParseTestReset.serverReachable(false);
        swipe.setRefreshing(true);
        AppTestSupport.pullToRefresh(swipe);
        AppTestSupport.waitFor("refresh failed", () -> !swipe.isRefreshing());
        ParseTestReset.serverReachable(true);
        // This pull leaves the flag unset and waits on the list's rows instead.
        AppTestSupport.pullToRefresh(swipe);
        AppTestSupport.waitFor("first page", () -> rv.getAdapter() != null && rv.getChildCount() > 1);
        ParseTestReset.serverReachable(false);
        rv.scrollToPosition(page - 1);
        // The extra 1.5 s keeps an idle spinner from passing before the failing page query has
        // started and ended.
        long end = System.currentTimeMillis() + 1500;
        AppTestSupport.waitFor("next page failed", () -> System.currentTimeMillis() > end && spinner.getVisibility() == View.INVISIBLE);
        ParseTestReset.serverReachable(true);
        // Scrolling back to the top first makes the next scroll to the end a fresh scroll that
        // asks for the page again.
        rv.scrollToPosition(0);
        AppTestSupport.waitFor("top", () -> rv.getChildAdapterPosition(rv.getChildAt(0)) == 0);
        rv.scrollToPosition(page - 1);
        // Exactly all rows must arrive, so the retried page adds the rest with neither loss nor
        // duplicates.
        AppTestSupport.waitFor("next page", () -> rv.getAdapter().getItemCount() == all);
    }

    /**
     * Sends a JSON body with the master key. getResponseCode sends the request after the body is
     * written, and any status but 200 fails.
     */
    private static void rest(String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:1337/parse/" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("X-Parse-Application-Id", "tattoodesign");
        c.setRequestProperty("X-Parse-Master-Key", "tattoodesignMasterKey");
        c.setRequestProperty("Content-Type", "application/json");
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes("UTF-8"));
        assertEquals(200, c.getResponseCode());
    }

    /** A category without a name, a config without banner_home, and a count for a category that isn't there. */
    @Test
    public void categoryTabAndCountsTakeMissingValues() throws Exception {
        // Waits for the config the app fetches at start, so the field is not replaced later by
        // that fetch.
        AppTestSupport.waitFor("remote config", () -> MyParseConfig.parseConfig != null);
        ParseObject unnamed = new ParseObject("Category");
        // cat_id 13 is above every seeded id, and no cat_name is set.
        unnamed.put("cat_id", 13);
        unnamed.put("cat_ref_name", "unnamed");
        unnamed.put("cat_status", "show");
        unnamed.save();
        // The Delete operation removes banner_home from the server's config.
        rest("PUT", "config", "{\"params\":{\"banner_home\":{\"__op\":\"Delete\"}}}");
        try {
            Category.incrementCategoryShare("no-such-category");
            // The config is fetched again so the static field reflects the deletion.
            MyParseConfig.parseConfig = ParseConfig.get();
            assertEquals(null, MyParseConfig.getBannerHome());
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            ViewPager pager = activity.findViewById(R.id.viewpager);
            pager.setCurrentItem(0);
            RecyclerView rv = list(tab(pager, 0), R.id.recyclerview);
            // The first page still holds 10 rows with the nameless category included.
            assertEquals(10, rv.getAdapter().getItemCount());
            assertEquals("Tribal", Category.getCatName("tribal"));
            // A category without a name gives an empty string, not null.
            assertEquals("", Category.getCatName("unnamed"));
        } finally {
            unnamed.delete();
            // Deletes the added category and restores banner_home to "hide" for the other tests.
            rest("PUT", "config", "{\"params\":{\"banner_home\":\"hide\"}}");
        }
    }

    /** The daily tab's next page keeps the first page's statuses, so no row shows twice. */
    @Test
    public void dailyNextPageKeepsTheFirstPageStatuses() throws Exception {
        // A "hide" row with downloads must stay out of the daily list on both pages.
        ParseObject hidden = new ParseObject("PostImage");
        hidden.put("cat_ref_name", "dragon");
        hidden.put("pi_status", "hide");
        hidden.put("pi_download", 5);
        hidden.save();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            RecyclerView daily = list(tab(activity.findViewById(R.id.viewpager), 2), R.id.recyclerview);
            daily.scrollToPosition(11);
            AppTestSupport.waitFor("next page", () -> daily.getAdapter().getItemCount() > 12);
            List<ParseObject> rows = DailyPopularFragment.dailyList;
            assertEquals(rows.size(), ids(rows).size());
            for (ParseObject row : rows) {
                assertTrue(Arrays.asList("recent", "show").contains(row.getString("pi_status")));
            }
        } finally {
            hidden.delete();
        }
    }

    /** A tab left before its first page arrives takes the answer without its activity. */
    @Test
    public void tabsLeftBeforeTheirFirstPageArrivesTakeTheAnswer() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Each fragment is added and removed at once, before its first query can answer.
        for (Fragment tab : new Fragment[]{CategoryFragment.newInstance(), DailyPopularFragment.newInstance()}) {
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
            host.getSupportFragmentManager().beginTransaction().remove(tab).commitNow();
        }
        // The answers arrive while the looper runs; the test passes if handling them throws
        // nothing.
        AppTestSupport.pause(3000);
    }

    /** Recent and top tabs show a row without file URL, survive being left before their first page, recover from failed queries. */
    @Test
    public void recentAndTopTabsSurviveLeavingAndFailedQueriesAndShowRowsWithoutUrl() throws Exception {
        // The row has no file field, and its high pi_download places it among the top rows.
        ParseObject row = new ParseObject("PostImage");
        row.put("pi_id", 1000);
        row.put("cat_ref_name", "tribal");
        row.put("pi_status", "recent");
        row.put("pi_download", 100000);
        row.save();
        try {
            for (Fragment tab : new Fragment[]{new RecentRecyclerViewFragment(), new TopDownloadFragment()}) {
                AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
                // A fresh instance of the same class is built by reflection to be left early; tab
                // itself is added later and checked.
                Fragment left = tab.getClass().newInstance();
                host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, left).commitNow();
                host.getSupportFragmentManager().beginTransaction().remove(left).commitNow();
                AppTestSupport.pause(3000);

                host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
                RecyclerView rv = list(tab, R.id.recyclerview);
                int shown = rv.getAdapter().getItemCount();
                View loading = tab.getView().findViewById(R.id.indeterminate_progress_large_library);
                // With the server unreachable, scrolling to the last row asks for a page that
                // fails, and 2 s later the spinner must be hidden.
                ParseTestReset.serverReachable(false);
                rv.scrollToPosition(shown - 1);
                AppTestSupport.pause(2000);
                assertEquals(View.INVISIBLE, loading.getVisibility());

                SwipeRefreshLayout swipe = tab.getView().findViewById(R.id.swipeRefreshLayout);
                swipe.setRefreshing(true);
                AppTestSupport.pullToRefresh(swipe);
                // The failing refresh must clear the flag, hide the spinner and show the
                // not-connected toast.
                AppTestSupport.waitFor("failed refresh", () -> !swipe.isRefreshing());
                assertEquals(View.INVISIBLE, loading.getVisibility());
                assertEquals(host.getString(R.string.cloud_not_connect), ShadowToast.getTextOfLatestToast());

                ParseTestReset.serverReachable(true);
                // Scrolling to the same row again must load more, so a failed page does not block
                // further paging.
                rv.scrollToPosition(shown - 1);
                AppTestSupport.waitFor("next page after a failed one", () -> rv.getAdapter().getItemCount() > shown);
            }
        } finally {
            ParseTestReset.serverReachable(true);
            row.delete();
        }
    }
}
