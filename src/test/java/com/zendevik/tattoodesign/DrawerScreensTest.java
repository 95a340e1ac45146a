/*
 * Drives MainActivity's navigation drawer under Robolectric against a Parse back end and checks
 * each screen it puts into the frame: server favourites with paging and a detail pager, downloaded
 * files, the policy web page, the licence text, and the offline fallback. Each test seeds its own
 * Parse rows (Favorit rows pointing at a PostImage made by ownPost) and deletes them at the end,
 * so lists filtered by installation or user see only what the test wrote. Screens are always read
 * through the frame's first child, so every lookup relies on the screen being added as that child.
 * startMain, tapDrawer and frameContent are package-visible static helpers.
 */
package com.zendevik.tattoodesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import org.robolectric.RuntimeEnvironment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseTestReset;
import com.parse.ParseUser;
import com.zendevik.tattoodesign.fragment.DownloadFragment;
import com.zendevik.tattoodesign.fragment.FavoritFragmentOnParse;
import com.zendevik.tattoodesign.parse.MyParseConfig;
import com.zendevik.tattoodesign.parse.MyParseUser;
import com.zendevik.tattoodesign.sqliteDb.SQLiteManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The drawer's favourites, downloads, privacy policy and licence screens. */
@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest {

    /**
     * Robolectric's application context, used for the SQLite singleton, the connectivity service
     * and string lookups.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Runs MainActivity through create, start and resume, then blocks until
     * MyParseConfig.parseConfig is set, so no test touches a screen before the remote config has
     * been fetched. The controller is returned so a test can drive later lifecycle steps such as
     * stop and restart.
     */
    static ActivityController<MainActivity> startMain() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        AppTestSupport.waitFor("remote config", () -> MyParseConfig.parseConfig != null);
        return controller;
    }

    /**
     * Fires the menu item's action directly, without opening the drawer. The waitFor whose
     * condition is always true adds no requirement of its own; it only gives pending work a point
     * to run before the caller reads the frame.
     */
    static void tapDrawer(MainActivity main, int itemId) {
        NavigationView navigation = main.findViewById(R.id.navigation);
        navigation.getMenu().performIdentifierAction(itemId, 0);
        AppTestSupport.waitFor("drawer screen", () -> true);
    }

    /**
     * getChildAt returns null for an empty frame, so a caller reading a screen that was never
     * added fails with a NullPointerException rather than an assertion.
     */
    static View frameContent(MainActivity main) {
        return ((ViewGroup) main.findViewById(R.id.frame)).getChildAt(0);
    }

    private static RecyclerView frameList(MainActivity main) {
        // Requires frameContent to be non-null, so it must only be called after a drawer screen is
        // shown.
        return frameContent(main).findViewById(R.id.recyclerview);
    }

    private static int itemCount(RecyclerView list) {
        // Returns -1 while no adapter is attached, so a poll such as itemCount(...) == 10 stays
        // false until the screen binds its adapter, instead of throwing.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /**
     * Builds an unsaved Favorit row for post under installId. The file name and credit are fixed,
     * and pi_file_url is copied from the post. A null userId leaves the key out entirely, so
     * favorit(post, id, null) is a guest favourite.
     */
    private static ParseObject favorit(ParseObject post, String installId, String userId) {
        ParseObject favorit = new ParseObject("Favorit");
        favorit.put("pi_objectId", post.getObjectId());
        favorit.put("cat_ref_name", "dragon");
        favorit.put("pi_file_url", post.getString("pi_file_url"));
        favorit.put("pi_file_name", "h5.png");
        favorit.put("pi_credit", "h5");
        favorit.put("installId", installId);
        if (userId != null) {
            favorit.put("userId", userId);
        }
        return favorit;
    }

    /** A PostImage of this test only, kept out of every list by its status. */
    private static ParseObject ownPost() throws Exception {
        // Takes the file URL from the seeded row whose pi_id is 15, so the new post points at a
        // real image file; getFirst throws if no such seed row exists.
        ParseObject seeded = ParseQuery.getQuery("PostImage").whereEqualTo("pi_id", 15).getFirst();
        ParseObject post = new ParseObject("PostImage");
        post.put("cat_ref_name", "dragon");
        post.put("pi_status", "cancle");
        // Starting the count at 5 makes the detail page's first value and the later increments to
        // 6 and 7 predictable.
        post.put("pi_download", 5);
        post.put("pi_file_url", seeded.getString("pi_file_url"));
        // save is synchronous, so the post has its objectId when the method returns.
        post.save();
        return post;
    }

    @Test
    public void favouritesPageByConfigAndOpenThePagerWhoseUnlikeSaveAndShareWork() throws Exception {
        // Storage is marked mounted before the activity starts, because the save step below writes
        // into AppSetting's media storage directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ParseObject post = ownPost();
        String installId = MyParseUser.currentInstallation.getInstallationId();
        List<ParseObject> rows = new ArrayList<>();
        // Eleven rows, one more than the first page of ten, so reaching 11 proves that a second
        // page was loaded.
        for (int i = 0; i < 11; i++) {
            rows.add(favorit(post, installId, null));
            rows.get(i).save();
        }
        SQLiteManager sqlite = SQLiteManager.getInstance(app);
        // A local SQLite favourite for the same post is what makes the detail page's heart start
        // selected, and it is what the unlike below removes.
        sqlite.postImage.insertFavorit(post.getObjectId(), "dragon", "u", "h5.png", "h5");

        MainActivity main = startMain().get();
        tapDrawer(main, R.id.navItemFavorit);
        AppTestSupport.waitFor("first page", () -> itemCount(frameList(main)) == 10);
        // Scrolling to position 9, the last row of the first page, is what asks for the next page.
        frameList(main).scrollToPosition(9);
        AppTestSupport.waitFor("second page", () -> itemCount(frameList(main)) == 11);

        frameList(main).getChildAt(0).performClick();
        // Robolectric records the started intent but does not launch the activity, so
        // FullFavoritOnParseActivity is built from that intent by hand.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(FullFavoritOnParseActivity.class.getName(), intent.getComponent().getClassName());
        FullFavoritOnParseActivity full = Robolectric.buildActivity(FullFavoritOnParseActivity.class, intent).setup().get();
        View page = ((ViewPager) full.findViewById(R.id.pager_view)).getChildAt(0);
        TextView downloads = page.findViewById(R.id.text_download);
        // The "5" comes from the pi_download that ownPost gave the post.
        AppTestSupport.waitFor("download count", () -> downloads.getText().toString().equals("5"));

        // Unlike: the image's local favourite mark is removed.
        View fab = page.findViewById(R.id.fabBtn);
        assertTrue(fab.isSelected());
        fab.performClick();
        assertFalse(sqlite.postImage.isItemExist(post.getObjectId()));

        page.findViewById(R.id.layout_save).performClick();
        // The file is expected under the Favorit's pi_file_name; waiting for length > 0 waits for
        // written bytes, not just an empty file.
        File saved = new File(new AppSetting().getMediaStorageDir(), "h5.png");
        AppTestSupport.waitFor("saved file", () -> saved.length() > 0);
        // Saving also raises the post's pi_download on the server from 5 to 6; fetch re-reads it
        // on every poll.
        AppTestSupport.waitFor("image download counted", () -> fetch(post).getInt("pi_download") == 6);

        page.findViewById(R.id.layout_share).performClick();
        AppTestSupport.waitFor("share", () -> {
            // peek leaves the intent queued, so getNextStartedActivity below takes the same share
            // intent.
            Intent share = shadowOf(full).peekNextStartedActivity();
            return share != null && Intent.ACTION_SEND.equals(share.getAction());
        });
        assertEquals("content", ((Uri) shadowOf(full).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        for (ParseObject row : rows) {
            row.delete();
        }
        post.delete();
    }

    /**
     * Queries the server again on each call, so polling conditions see fresh counters. Any
     * exception is wrapped in an AssertionError so the call can be used inside waitFor lambdas.
     */
    private static ParseObject fetch(ParseObject post) {
        try {
            return ParseQuery.getQuery("PostImage").get(post.getObjectId());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void favouritesOfTheUserJoinThoseOfTheInstallationOnceLoggedIn() throws Exception {
        ParseObject post = ownPost();
        ParseUser user = AppTestSupport.signUp("h5fav");
        // mine belongs to this installation as a guest. users belongs to another installation but
        // carries the user's id, so it can only be listed once that user is logged in.
        ParseObject mine = favorit(post, MyParseUser.currentInstallation.getInstallationId(), null);
        ParseObject users = favorit(post, "another-installation", user.getObjectId());
        mine.save();
        users.save();
        // Logging out after the sign-up makes the first load run as a guest, which sees only mine.
        ParseUser.logOut();

        ActivityController<MainActivity> controller = startMain();
        MainActivity main = controller.get();
        tapDrawer(main, R.id.navItemFavorit);
        AppTestSupport.waitFor("installation's favourites", () -> itemCount(frameList(main)) == 1);
        assertEquals(Collections.singleton(mine.getObjectId()), shown());

        ParseUser.logIn(user.getUsername(), "pw");
        // The lifecycle cycle and the pull to refresh make the screen query again, now with the
        // logged-in user.
        controller.pause().stop().restart().start().resume();
        SwipeRefreshLayout refresh = frameContent(main).findViewById(R.id.swipeRefreshLayout);
        AppTestSupport.pullToRefresh(refresh);
        // The user's row must appear while mine stays, so the two sources are joined rather than
        // one replacing the other.
        AppTestSupport.waitFor("user's favourites too", () -> shown().contains(users.getObjectId()));
        assertTrue(shown().contains(mine.getObjectId()));
        mine.delete();
        users.delete();
        post.delete();
        user.delete();
    }

    /**
     * Collects the objectIds held in FavoritFragmentOnParse's static list; a set, so order is
     * ignored and only membership is compared.
     */
    private static Set<String> shown() {
        Set<String> ids = new HashSet<>();
        for (ParseObject row : FavoritFragmentOnParse.favoritOnParseList) {
            ids.add(row.getObjectId());
        }
        return ids;
    }

    @Test
    public void downloadsListNewestFirstAndATapSharesTheFile() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new AppSetting().getMediaStorageDir();
        File older = new File(dir, "older.png");
        File newer = new File(dir, "newer.png");
        // Both files get one byte. newer is written first, and older's timestamp is then moved a
        // minute back, so the expected order comes from lastModified and not from write order.
        for (File f : new File[]{newer, older}) {
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(1);
            }
        }
        older.setLastModified(System.currentTimeMillis() - 60000);

        MainActivity main = startMain().get();
        tapDrawer(main, R.id.navItemDownload);
        AppTestSupport.waitFor("files", () -> frameList(main).getChildCount() == 2);
        frameList(main).getChildAt(0).performClick();
        // The share is started from the application context, so its intent is read from the
        // application's shadow rather than the activity's.
        Intent share = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // listPathStrings holding newer at index 0 is what shows the newest-first order.
        assertEquals(newer.getAbsolutePath(), DownloadFragment.listPathStrings.get(0));
        assertEquals("content", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    @Test
    public void policyAndLicenceShowTheirPagesAndHomeOrBackBringTheTabsBack() {
        ActivityController<MainActivity> controller = startMain();
        MainActivity main = controller.get();
        View tabs = main.findViewById(R.id.tabLayout);

        tapDrawer(main, R.id.navItemPrivatePolicy);
        // Opening a drawer screen hides the tab layout.
        assertEquals(View.GONE, tabs.getVisibility());
        WebView web = (WebView) frameContent(main);
        assertEquals("https://policy.example/privacy.php", shadowOf(web).getLastLoadedUrl());
        // Back from a drawer screen empties the frame and shows the tabs again rather than leaving
        // the activity.
        main.onBackPressed();
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.frame)).getChildCount());

        tapDrawer(main, R.id.navItemLicense);
        // The licence screen is a container whose first child is the TextView holding
        // license_text.
        TextView licence = (TextView) ((ViewGroup) frameContent(main)).getChildAt(0);
        assertEquals(main.getString(R.string.license_text), licence.getText().toString());
        // Home brings back the tabs and view pager and hides the frame.
        tapDrawer(main, R.id.navItemHome);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.viewpager).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.frame).getVisibility());
        controller.pause().stop().destroy();
    }

    @Test
    public void drawerScreensShowCloudNotConnectOffline() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as offline. It is set before the activity is built, so every
        // drawer screen opens in its offline form: a lone TextView with cloud_not_connect.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Built directly rather than through startMain, which would wait for the remote config.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        for (int item : new int[]{R.id.navItemFavorit, R.id.navItemDownload, R.id.navItemLicense, R.id.navItemPrivatePolicy}) {
            tapDrawer(main, item);
            assertEquals(main.getString(R.string.cloud_not_connect), ((TextView) frameContent(main)).getText().toString());
        }
        controller.pause().stop().destroy();
    }

    @Test
    public void backAfterHomeLeavesTheApp() {
        MainActivity main = startMain().get();
        tapDrawer(main, R.id.navItemHome);
        // After Home no drawer screen takes back, so back finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /** Without storage the downloads screen opens empty; a long press deletes a file and shares none. */
    @Test
    public void downloadsOpenWithoutStorageAndALongPressDeletesWithoutSharing() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        MainActivity main = startMain().get();
        tapDrawer(main, R.id.navItemDownload);
        // With storage unmounted the list has an adapter with zero items, not a missing adapter,
        // which itemCount would report as -1.
        assertEquals(0, itemCount(frameList(main)));
        // Back closes the screen, so the next tap builds it again and lists the directory afresh.
        main.onBackPressed();

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new AppSetting().getMediaStorageDir();
        for (String name : new String[]{"one.png", "two.png"}) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                out.write(1);
            }
        }
        // The expected count is read from the directory, since it may hold files besides these
        // two.
        int files = dir.listFiles().length;
        tapDrawer(main, R.id.navItemDownload);
        AppTestSupport.waitFor("files", () -> frameList(main).getChildCount() == files);
        View row = frameList(main).getChildAt(0);
        // A long press done by hand: DOWN, then the main looper clock moves one second, past the
        // long-press timeout, then UP with the same down time.
        long down = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // One file fewer and no started activity, so the long press deleted the file without the
        // tap's share.
        assertEquals(files - 1, dir.listFiles().length);
        assertNull(shadowOf(main.getApplication()).getNextStartedActivity());
    }

    /** A signed-in user's favourites page newest first; a failed first or next page stops the spinner and paging goes on. */
    @Test
    public void signedInFavouritesPageNewestFirstAndRecoverFromFailedQueries() throws Exception {
        ParseObject post = ownPost();
        ParseUser user = AppTestSupport.signUp("h5page");
        List<ParseObject> rows = new ArrayList<>();
        List<String> newestFirst = new ArrayList<>();
        for (int i = 0; i < 11; i++) {
            // Even rows belong to this installation and odd rows to the user on another one. Each
            // id is inserted at the front of newestFirst, so it lists the 11 ids in reverse save
            // order.
            rows.add(i % 2 == 0 ? favorit(post, MyParseUser.currentInstallation.getInstallationId(), null)
                    : favorit(post, "another-installation", user.getObjectId()));
            rows.get(i).save();
            newestFirst.add(0, rows.get(i).getObjectId());
        }
        MainActivity main = startMain().get();
        try {
            // With the server unreachable the first query fails; the spinner turning INVISIBLE and
            // the toast show that the failure was handled.
            ParseTestReset.serverReachable(false);
            tapDrawer(main, R.id.navItemFavorit);
            AppTestSupport.waitFor("failed first page", () -> frameContent(main)
                    .findViewById(R.id.indeterminate_progress_large_library).getVisibility() == View.INVISIBLE);
            assertEquals(app.getString(R.string.cloud_not_connect), ShadowToast.getTextOfLatestToast());

            ParseTestReset.serverReachable(true);
            SwipeRefreshLayout refresh = frameContent(main).findViewById(R.id.swipeRefreshLayout);
            AppTestSupport.pullToRefresh(refresh);
            AppTestSupport.waitFor("first page", () -> itemCount(frameList(main)) == 10);
            // The next-page query started by scrolling to 9 fails while the server is down; the
            // pause gives it time to fail.
            ParseTestReset.serverReachable(false);
            frameList(main).scrollToPosition(9);
            AppTestSupport.pause(2000);

            ParseTestReset.serverReachable(true);
            // Scrolling up and down again asks for the next page once more, now online, which
            // shows that a failed page does not stop paging.
            frameList(main).scrollToPosition(0);
            AppTestSupport.waitFor("top", () -> true);
            frameList(main).scrollToPosition(9);
            AppTestSupport.waitFor("next page", () -> itemCount(frameList(main)) == 11);
            List<String> shown = new ArrayList<>();
            for (ParseObject row : FavoritFragmentOnParse.favoritOnParseList) {
                shown.add(row.getObjectId());
            }
            // All 11 rows, both the installation's and the user's, in newest-first order.
            assertEquals(newestFirst, shown);
        } finally {
            // Reachability is restored first, so the deletes below can reach the server even after
            // a failed assertion.
            ParseTestReset.serverReachable(true);
            for (ParseObject row : rows) {
                row.delete();
            }
            post.delete();
            user.delete();
        }
    }

    /** A favourite without credit opens; save and share tapped offline work once online. */
    @Test
    public void aFavouriteWithoutCreditOpensAndSavesAndSharesAfterAnOfflineTap() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ParseObject post = ownPost();
        ParseObject row = favorit(post, MyParseUser.currentInstallation.getInstallationId(), null);
        // The key is removed before the first save, so the row has no credit at all.
        row.remove("pi_credit");
        row.save();
        MainActivity main = startMain().get();
        tapDrawer(main, R.id.navItemFavorit);
        // Waits for this favourite to be first, the newest, since the installation may hold other
        // favourites.
        AppTestSupport.waitFor("the favourite first", () -> itemCount(frameList(main)) > 0
                && FavoritFragmentOnParse.favoritOnParseList.get(0).getObjectId().equals(row.getObjectId()));
        frameList(main).getChildAt(0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        FullFavoritOnParseActivity full = Robolectric.buildActivity(FullFavoritOnParseActivity.class, intent).setup().get();
        View page = ((ViewPager) full.findViewById(R.id.pager_view)).getChildAt(0);

        AppTestSupport.tapOffline(page.findViewById(R.id.layout_save), page.findViewById(R.id.layout_share));

        page.findViewById(R.id.layout_save).performClick();
        // The count goes from 5 to 6 with the save, then to 7 with the last button's hand-off.
        AppTestSupport.waitFor("image download counted", () -> fetch(post).getInt("pi_download") == 6);
        page.findViewById(R.id.layout_share).performClick();
        AppTestSupport.waitFor("share", () -> {
            Intent share = shadowOf(full).peekNextStartedActivity();
            return share != null && Intent.ACTION_SEND.equals(share.getAction());
        });
        // Discards the share intent, so the next peek sees only the hand-off.
        shadowOf(full).getNextStartedActivity();
        page.findViewById(R.id.image_fb_msg).performClick();
        AppTestSupport.waitFor("the Messenger hand-off", () -> shadowOf(full).peekNextStartedActivity() != null
                && fetch(post).getInt("pi_download") == 7);
        row.delete();
        post.delete();
    }
}
