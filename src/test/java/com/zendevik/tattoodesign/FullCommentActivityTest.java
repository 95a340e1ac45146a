/*
 * Exercises FullCommentActivity, the image pager, against a Parse Server. Each test makes a fresh
 * PostImage row with newRow, opens it the way a user would through MainActivity's recent tab with
 * open, and then acts on the shown page. Downloads are finished by hand through Robolectric's
 * DownloadManager shadow with completeDownload, and counters are checked by re-reading PostImage
 * and Category rows from the server. Every object a test creates goes into made, and Favorit rows
 * are found through rowIds, so cleanUp deletes them after each test whether it passed or failed.
 */
package com.zendevik.tattoodesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseTestReset;
import com.parse.ParseUser;
import com.zendevik.tattoodesign.fragment.RecentRecyclerViewFragment;
import com.zendevik.tattoodesign.parse.Category;
import com.zendevik.tattoodesign.parse.MyParseConfig;
import com.zendevik.tattoodesign.parse.MyParseUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * The image pager: opened from the recent tab on a PostImage row of the test's own, against
 * the local Parse Server.
 */
@RunWith(RobolectricTestRunner.class)
public class FullCommentActivityTest {

    /**
     * Both storage permissions, in the order the activity is expected to request them.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private final List<ParseObject> made = new ArrayList<>();
    private final List<String> rowIds = new ArrayList<>();
    /**
     * The intent of the last row tap, kept so a test can build a second FullCommentActivity from
     * the same extras.
     */
    private Intent tap;

    @Before
    public void mountStorage() {
        // Storage is marked mounted before every test, so saves have somewhere to write.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void cleanUp() throws ParseException {
        // Favorit rows written by the activity are not in made, so they are looked up by the
        // pi_objectId of this test's rows and added before the deletes.
        made.addAll(ParseQuery.getQuery("Favorit").whereContainedIn("pi_objectId", rowIds).find());
        for (ParseObject object : made) {
            object.delete();
        }
    }

    @Test
    public void pagerShowsTheRowAndLikesSavesSharesAndUnlikes() throws Exception {
        ParseObject row = newRow();
        // The category counters are read first and later compared with >, since other tests also
        // change the shared tribal category.
        int catFavorit = tribal().getInt("cat_favorit");
        int catDownload = tribal().getInt("cat_download");
        FullCommentActivity activity = open(row, true);
        View page = page(activity);

        assertEquals("Tribal", text(page, R.id.cat_name));
        assertEquals("0", text(page, R.id.text_download));
        assertEquals("Credit: Test credit", text(page, R.id.text_credit));
        // newRow leaves pi_download unset. Opening the page sets it to 0, and this waits for that,
        // so later increments start from 0.
        AppTestSupport.waitFor("pi_download set to 0", () -> fetch(row).has("pi_download"));

        View fab = page.findViewById(R.id.fabBtn);
        fab.performClick();
        // One like raises pi_favorit to 1, writes one Favorit row and raises the category's
        // cat_favorit.
        AppTestSupport.waitFor("the like counted", () -> fetch(row).getInt("pi_favorit") == 1
                && favorits(row).size() == 1 && tribal().getInt("cat_favorit") > catFavorit);
        ParseObject favorit = favorits(row).get(0);
        assertEquals(MyParseUser.currentInstallation.getInstallationId(), favorit.getString("installId"));
        // As a guest, the Favorit carries the installation id and no userId.
        assertNull(favorit.getString("userId"));

        page.findViewById(R.id.layout_save).performClick();
        DownloadManager.Request request = completeDownload(activity, DownloadManager.STATUS_SUCCESSFUL);
        // The request's destination ends in the public downloads directory followed by the name of
        // the row's pi_file.
        assertTrue(shadowOf(request).getDestination().getPath().endsWith(
                "/" + Environment.DIRECTORY_DOWNLOADS + "/" + row.getParseFile("pi_file").getName()));
        assertEquals("success save tattoo image to gallery.", ShadowToast.getTextOfLatestToast());
        AppTestSupport.waitFor("the download counted", () -> fetch(row).getInt("pi_download") == 1
                && tribal().getInt("cat_download") > catDownload);
        assertEquals("1", text(page, R.id.text_download));

        page.findViewById(R.id.layout_share).performClick();
        AppTestSupport.waitFor("the share chooser", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The share goes through a chooser that wraps the SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

        // A second click unlikes and deletes the Favorit row.
        fab.performClick();
        AppTestSupport.waitFor("the Favorit row deleted", () -> favorits(row).isEmpty());
    }

    @Test
    public void likeWhereARowIsLeftReplacesItWithoutAPoint() throws Exception {
        ParseUser user = login();
        ParseObject row = newRow();
        // Two leftover Favorit rows of the user for this image make the button start selected.
        List<ParseObject> old = Arrays.asList(favorit(row.getObjectId(), user), favorit(row.getObjectId(), user));
        old.get(0).save();
        old.get(1).save();
        List<String> oldIds = Arrays.asList(old.get(0).getObjectId(), old.get(1).getObjectId());
        View fab = page(open(row, true)).findViewById(R.id.fabBtn);
        AppTestSupport.waitFor("the button showing the like", fab::isSelected);

        fab.performClick();
        AppTestSupport.waitFor("one row deleted", () -> favorits(row).size() == 1);
        fab.performClick();
        // The second click must leave exactly one row, with an id that is neither old one, while
        // pi_favorit becomes 1, no points are given and no like-limit toast appears.
        AppTestSupport.waitFor("the row replaced", () -> fetch(row).getInt("pi_favorit") == 1
                && favorits(row).size() == 1 && !oldIds.contains(favorits(row).get(0).getObjectId()));
        assertEquals(user.getObjectId(), favorits(row).get(0).getString("userId"));
        assertEquals(0, ParseQuery.getQuery("_User").get(user.getObjectId()).getInt("points"));
        assertFalse(ShadowToast.showedToast(activityString(R.string.toast_like_limit)));
    }

    @Test
    public void pointsAreGivenAtTheDailyLimitAndRefusedOverIt() throws Exception {
        ParseUser user = login();
        ParseObject row = newRow();
        FullCommentActivity activity = open(row, true);
        List<ParseObject> today = new ArrayList<>();
        // The <= makes getLimitLike() + 1 likes today, one over the like limit, while the
        // downloads equal the download limit exactly.
        for (int i = 0; i <= MyParseConfig.getLimitLike(); i++) {
            today.add(favorit("other-" + UUID.randomUUID(), user));
        }
        for (int i = 0; i < MyParseConfig.getLimitDownload(); i++) {
            ParseObject download = new ParseObject("Download");
            download.put("userObjectId", user.getObjectId());
            today.add(download);
        }
        for (ParseObject object : today) {
            object.save();
            made.add(object);
        }
        View page = page(activity);

        page.findViewById(R.id.fabBtn).performClick();
        // The like is refused with the limit toast.
        AppTestSupport.waitFor("the like limit toast",
                () -> ShadowToast.showedToast(activityString(R.string.toast_like_limit)));

        page.findViewById(R.id.layout_save).performClick();
        completeDownload(activity, DownloadManager.STATUS_SUCCESSFUL);
        int point = MyParseConfig.getPointDownload();
        // A download at the limit still pays getPointDownload() points, and the toast ends with
        // that number and " MP".
        AppTestSupport.waitFor("the download point", () -> ShadowToast.showedToast(
                activityString(R.string.toast_upload_point) + " " + point + " MP"));
        assertEquals(point, ParseQuery.getQuery("_User").get(user.getObjectId()).getInt("points"));
        // The user's points on the server and MainActivity's static point label both show the
        // download point.
        assertEquals(point + " MP", MainActivity.tv_show_point.getText().toString());
    }

    @Test
    public void aFailedDownloadIsNotCounted() throws Exception {
        ParseObject row = newRow();
        FullCommentActivity activity = open(row, true);
        AppTestSupport.waitFor("pi_download set to 0", () -> fetch(row).has("pi_download"));

        page(activity).findViewById(R.id.layout_save).performClick();
        // A failed status gives no success toast, and pi_download stays at 0.
        completeDownload(activity, DownloadManager.STATUS_FAILED);

        assertFalse(ShadowToast.showedToast("success save tattoo image to gallery."));
        assertEquals(0, fetch(row).getInt("pi_download"));
    }

    @Test
    public void socialButtonsOpenTheAppWhereInstalledElseTheWebPage() throws Exception {
        ParseObject row = newRow();
        FullCommentActivity activity = open(row, true);
        AppTestSupport.waitFor("pi_download set to 0", () -> fetch(row).has("pi_download"));
        View page = page(activity);
        ShadowActivity shadow = shadowOf(activity);
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // With checkActivities(true), starting an intent that no installed activity resolves
        // fails, so at first only the fake browser is available.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        IntentFilter web = filter(Intent.ACTION_VIEW, Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        web.addDataScheme("https");
        install("browser", web);

        page.findViewById(R.id.image_fb).performClick();
        // Without the app, image_fb opens the web page for a result with request code 623.
        ShadowActivity.IntentForResult fb = shadow.getNextStartedActivityForResult();
        assertEquals(623, fb.requestCode);
        assertEquals("https://www.facebook.com/", fb.intent.getDataString());
        page.findViewById(R.id.image_twitter).performClick();
        assertEquals("https://twitter.com", shadow.getNextStartedActivity().getDataString());
        int enqueued = shadowOf(downloads).getRequestCount();
        page.findViewById(R.id.image_line).performClick();
        // Without the package, image_line only toasts, and no download is enqueued.
        assertEquals("Not Found Line app!!", ShadowToast.getTextOfLatestToast());
        assertEquals(enqueued, shadowOf(downloads).getRequestCount());

        // Installing the packages switches each button to its app: image_fb uses code 622,
        // image_line starts an explicit intent into its package with code 11, and image_instagram
        // uses code 55.
        IntentFilter facebook = filter(Intent.ACTION_VIEW, Intent.CATEGORY_DEFAULT);
        facebook.addDataScheme("facebook");
        install("com.facebook.katana", facebook);
        install("jp.naver.line.android", filter(Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER));
        install("com.instagram.android", filter(Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER));
        page.findViewById(R.id.image_fb).performClick();
        assertEquals(622, shadow.getNextStartedActivityForResult().requestCode);
        page.findViewById(R.id.image_line).performClick();
        ShadowActivity.IntentForResult line = shadow.getNextStartedActivityForResult();
        assertEquals(11, line.requestCode);
        assertEquals("jp.naver.line.android", line.intent.getComponent().getPackageName());
        // Two more download requests have been enqueued by the time image_line's intent is
        // checked.
        assertEquals(enqueued + 2, shadowOf(downloads).getRequestCount());
        page.findViewById(R.id.image_instagram).performClick();
        assertEquals(55, shadow.getNextStartedActivityForResult().requestCode);

        // Drains the started-activity queue, so the next peek sees only the image_fb_msg hand-off.
        while (shadow.getNextStartedActivity() != null) {
            // the intents seen above
        }
        page.findViewById(R.id.image_fb_msg).performClick();
        AppTestSupport.waitFor("the Messenger hand-off", () -> shadow.peekNextStartedActivity() != null);
        // That hand-off writes the image into media storage and counts one download.
        assertTrue(new File(new AppSetting().getMediaStorageDir(), row.getParseFile("pi_file").getName()).length() > 0);
        AppTestSupport.waitFor("the Messenger download counted", () -> fetch(row).getInt("pi_download") == 1);
    }

    @Test
    public void storagePermissionPaths() throws Exception {
        ParseObject row = newRow();
        // Opened without the grant, so the activity asks for both storage permissions at start.
        FullCommentActivity activity = open(row, false);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(STORAGE), Arrays.asList(asked.requestedPermissions));
        ViewPager pager = activity.findViewById(R.id.pager_view);
        PagerAdapter first = pager.getAdapter();
        int position = pager.getCurrentItem();

        // Granting, with results of 0 (PERMISSION_GRANTED), makes the activity set a new pager
        // adapter while keeping the current item.
        activity.onRequestPermissionsResult(asked.requestCode, STORAGE, new int[]{0, 0});
        assertNotEquals(first, pager.getAdapter());
        assertEquals(position, pager.getCurrentItem());
        // Denial, with -1 and no rationale, shows the never-ask-again toast and keeps the activity
        // open.
        activity.onRequestPermissionsResult(asked.requestCode, STORAGE, new int[]{-1, -1});
        assertEquals(activityString(R.string.permission_write_never_askagain), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        // With a rationale required, a second activity built from the same tap shows a dialog. Its
        // positive button asks again with the same request code, and denial then shows the denied
        // toast and finishes.
        packages.setShouldShowRequestPermissionRationale(STORAGE[0], true);
        FullCommentActivity again = Robolectric.buildActivity(FullCommentActivity.class, tap).setup().get();
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activityString(R.string.permission_write_rationale),
                ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the posted work, so the request made from the button's click is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(asked.requestCode, shadowOf(again).getLastRequestedPermission().requestCode);
        again.onRequestPermissionsResult(asked.requestCode, STORAGE, new int[]{-1, -1});
        assertEquals(activityString(R.string.permission_write_denied), ShadowToast.getTextOfLatestToast());
        assertTrue(again.isFinishing());
    }

    /** The report link, then WarningActivity's form. */
    @Test
    public void reportMarksTheImageWritesAWarningAndRestartsTheApp() throws Exception {
        ParseObject row = newRow();
        FullCommentActivity activity = open(row, true);
        page(activity).findViewById(R.id.text_warning).performClick();
        Intent report = shadowOf(activity).getNextStartedActivity();
        // The report intent carries the row's objectId for WarningActivity.
        assertEquals(row.getObjectId(), report.getStringExtra("pi_objectId"));

        WarningActivity warning = Robolectric.buildActivity(WarningActivity.class, report).setup().get();
        ((EditText) warning.findViewById(R.id.edittext_warning_message)).setText("Not a tattoo");
        ((EditText) warning.findViewById(R.id.edittext_warning_email)).setText("user@example.com");
        warning.findViewById(R.id.button_warning_send).performClick();
        // Sending restarts MainActivity with CLEAR_TOP, shows warning_toast, writes one Warning
        // row and sets the row's pi_status to "warning".
        AppTestSupport.waitFor("the app restarted", () -> shadowOf(warning).peekNextStartedActivity() != null);
        Intent restart = shadowOf(warning).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(activityString(R.string.warning_toast), ShadowToast.getTextOfLatestToast());
        ParseQuery<ParseObject> warnings = ParseQuery.getQuery("Warning").whereEqualTo("pi_objectId", row.getObjectId());
        AppTestSupport.waitFor("the Warning row and status", () -> "warning".equals(fetch(row).getString("pi_status"))
                && count(warnings) == 1);
        ParseObject written = warnings.getFirst();
        // The Warning row cannot be found through rowIds, so it is added to made for cleanUp.
        made.add(written);
        assertEquals("Not a tattoo", written.getString("warning_message"));
        assertEquals("user@example.com", written.getString("warning_email"));
    }

    /** A recent PostImage row without pi_download, in the tribal category, at the top of the recent tab. */
    ParseObject newRow() throws ParseException {
        // pi_file and pi_file_url are copied from a seeded tribal row, so the image can really be
        // downloaded.
        ParseObject seed = ParseQuery.getQuery("PostImage").whereEqualTo("cat_ref_name", "tribal").getFirst();
        ParseObject row = new ParseObject("PostImage");
        // A random pi_id from 1000000 to 1999999.
        row.put("pi_id", 1000000 + (int) (Math.random() * 1000000));
        row.put("cat_ref_name", "tribal");
        row.put("pi_status", "recent");
        row.put("pi_credit", "Test credit");
        row.put("pi_file", seed.get("pi_file"));
        row.put("pi_file_url", seed.get("pi_file_url"));
        row.save();
        made.add(row);
        // rowIds lets cleanUp find the Favorit rows that the activity writes for this row.
        rowIds.add(row.getObjectId());
        return row;
    }

    /** As the user: the category tab loads the names, then the row is tapped in the recent tab. */
    FullCommentActivity open(ParseObject row, boolean granted) {
        // Granted on the application before MainActivity is built, so the pager already has
        // storage access when it starts.
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        }
        // catKey is static, so it is cleared to make the wait below depend on this run's category
        // load.
        Category.catKey.clear();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager tabs = main.findViewById(R.id.viewpager);
        // Tab 0 loads the category names and the config, and tab 1 is the recent list that holds
        // the row.
        tabs.setCurrentItem(0);
        AppTestSupport.waitFor("categories and config", () -> Category.catKey.contains("tribal")
                && MyParseConfig.parseConfig != null);
        tabs.setCurrentItem(1);
        AppTestSupport.waitFor("the row in the recent tab", () -> position(row) >= 0);
        int position = position(row);
        // The recent fragment's list is reached through MainActivity's adapter, item 1.
        RecyclerView list = ((MainActivity.Adapter) tabs.getAdapter()).getItem(1).getView().findViewById(R.id.recyclerview);
        list.scrollToPosition(position);
        AppTestSupport.waitFor("the row's view", () -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Stored in tap for tests that build a second activity from the same intent.
        tap = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(FullCommentActivity.class, tap).setup().get();
    }

    /**
     * Index of the row in the static recent list, or -1 while the list is null or does not hold
     * the row yet.
     */
    static int position(ParseObject row) {
        List<ParseObject> list = RecentRecyclerViewFragment.recentList;
        for (int i = 0; list != null && i < list.size(); i++) {
            if (row.getObjectId().equals(list.get(i).getObjectId())) {
                return i;
            }
        }
        return -1;
    }

    /** The page the pager shows. */
    static View page(FullCommentActivity activity) {
        ViewPager pager = activity.findViewById(R.id.pager_view);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The shown page is the child whose left edge equals the pager's scroll offset; the
            // pages beside it are attached too.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shown");
    }

    /** As the system does when the last enqueued download ends with the given status. */
    static DownloadManager.Request completeDownload(Context context, int status) {
        DownloadManager downloads = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The last enqueued request is taken as id count - 1, which assumes ids start at 0 and
        // rise by one.
        long id = shadowOf(downloads).getRequestCount() - 1;
        DownloadManager.Request request = shadowOf(downloads).getRequest(id);
        shadowOf(request).setStatus(status);
        // The activity reacts to this broadcast for the given id. idle runs its receiver on the
        // main looper before the request is returned.
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        return request;
    }

    /**
     * Records the signed-up user in made, so cleanUp deletes it.
     */
    ParseUser login() throws ParseException {
        ParseUser user = AppTestSupport.signUp("pager-");
        made.add(user);
        return user;
    }

    /**
     * A Favorit holding only pi_objectId and userId, with no installId.
     */
    static ParseObject favorit(String piObjectId, ParseUser user) {
        ParseObject favorit = new ParseObject("Favorit");
        favorit.put("pi_objectId", piObjectId);
        favorit.put("userId", user.getObjectId());
        return favorit;
    }

    static IntentFilter filter(String action, String category) {
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(category);
        return filter;
    }

    /**
     * Registers a fake activity named pkg + ".Main" under pkg with the filter, so intent
     * resolution finds the package.
     */
    static void install(String pkg, IntentFilter filter) throws Exception {
        ComponentName activity = new ComponentName(pkg, pkg + ".Main");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(activity);
        packages.addIntentFilterForActivity(activity, filter);
    }

    static String activityString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Fresh server queries, with ParseException wrapped in an AssertionError so these helpers can
     * be used inside waitFor lambdas.
     */
    static List<ParseObject> favorits(ParseObject row) {
        try {
            return ParseQuery.getQuery("Favorit").whereEqualTo("pi_objectId", row.getObjectId()).find();
        } catch (ParseException e) {
            throw new AssertionError(e);
        }
    }

    static int count(ParseQuery<ParseObject> query) {
        try {
            return query.count();
        } catch (ParseException e) {
            throw new AssertionError(e);
        }
    }

    static ParseObject fetch(ParseObject row) {
        try {
            return ParseQuery.getQuery("PostImage").get(row.getObjectId());
        } catch (ParseException e) {
            throw new AssertionError(e);
        }
    }

    static ParseObject tribal() {
        try {
            return ParseQuery.getQuery("Category").whereEqualTo("cat_ref_name", "tribal").getFirst();
        } catch (ParseException e) {
            throw new AssertionError(e);
        }
    }

    /** Save and share tapped offline, and saved or shared once, are ready again; each save counts once. */
    @Test
    public void saveAndShareWorkAgainAfterAnOfflineTapAndAfterTheyEnd() throws Exception {
        ParseObject row = newRow();
        FullCommentActivity activity = open(row, true);
        AppTestSupport.waitFor("pi_download set to 0", () -> fetch(row).has("pi_download"));
        View page = page(activity);
        View save = page.findViewById(R.id.layout_save);
        View share = page.findViewById(R.id.layout_share);
        AppTestSupport.tapOffline(save, share);
        // tapOffline leaves the offline toast as the latest one.
        assertEquals("Please connect internet !", ShadowToast.getTextOfLatestToast());

        // Counting starts here: two completed downloads must add exactly two toasts.
        int toasts = ShadowToast.shownToastCount();
        save.performClick();
        completeDownload(activity, DownloadManager.STATUS_SUCCESSFUL);
        save.performClick();
        completeDownload(activity, DownloadManager.STATUS_SUCCESSFUL);
        // The shown count reads 2 right after the second completion.
        assertEquals("2", text(page, R.id.text_download));
        // one success toast for each download, from its own receiver only
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        AppTestSupport.waitFor("both downloads counted", () -> fetch(row).getInt("pi_download") == 2);

        for (int i = 0; i < 2; i++) {
            // Shared twice; each share must start a chooser and leave the button unselected, so
            // the first share does not block the second.
            share.performClick();
            AppTestSupport.waitFor("the share chooser and the button idle",
                    () -> shadowOf(activity).peekNextStartedActivity() != null && !share.isSelected());
            assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        }
    }

    /** An image without credit, downloaded 1234 times, in a locale that groups digits with a period. */
    @Test
    public void saveAndMessengerOfAnImageWithoutCreditInAGermanLocale() throws Exception {
        // The default locale is JVM-wide, so it is saved here and restored in finally.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            ParseObject row = newRow();
            row.remove("pi_credit");
            row.put("pi_download", 1234);
            row.save();
            FullCommentActivity activity = open(row, true);
            View page = page(activity);
            // GERMANY groups thousands with a period, so 1234 is shown as 1.234.
            assertEquals("1.234", text(page, R.id.text_download));

            page.findViewById(R.id.layout_save).performClick();
            // The shown count rises at the click, before the download completes; the server value
            // reaches 1235 only after completion.
            assertEquals("1.235", text(page, R.id.text_download));
            completeDownload(activity, DownloadManager.STATUS_SUCCESSFUL);
            AppTestSupport.waitFor("the download counted", () -> fetch(row).getInt("pi_download") == 1235);

            page.findViewById(R.id.image_fb_msg).performClick();
            // The hand-off counts one more download, 1235 to 1236.
            AppTestSupport.waitFor("the Messenger hand-off", () -> shadowOf(activity).peekNextStartedActivity() != null
                    && fetch(row).getInt("pi_download") == 1236);
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** A guest's page, like and unlike while the Favorit query fails: nothing changes, nothing crashes. */
    @Test
    public void guestFavouriteQueriesThatFailChangeNothing() throws Exception {
        ParseObject row = newRow();
        open(row, true);
        // open runs online; only the second activity, built from the same tap, starts with the
        // server unreachable.
        ParseTestReset.serverReachable(false);
        try {
            View fab = page(Robolectric.buildActivity(FullCommentActivity.class, tap).setup().get()).findViewById(R.id.fabBtn);
            // Three pauses and two clicks: a like and an unlike while queries fail, then a last
            // pause for late callbacks, after which no Favorit row exists.
            for (int i = 0; i < 3; i++) {
                AppTestSupport.pause(1500);
                if (i < 2) {
                    fab.performClick();
                }
            }
        } finally {
            ParseTestReset.serverReachable(true);
        }
        assertTrue(favorits(row).isEmpty());
    }
}
