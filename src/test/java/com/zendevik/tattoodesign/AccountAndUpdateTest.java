/*
 * Robolectric tests that drive MainActivity against a live Parse server. Each test signs up a
 * throwaway user, works the screens through the DrawerScreensTest and AppTestSupport helpers, then
 * checks both the views and the rows on the server. Users and rows the tests create are deleted
 * with master-key REST calls so repeated runs do not pile up data. The update test changes the
 * server config and puts it back in a finally block. Waits poll with AppTestSupport.waitFor
 * because Parse answers arrive asynchronously.
 */
package com.zendevik.tattoodesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.google.android.material.navigation.NavigationView;
import com.parse.ParseConfig;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.zendevik.tattoodesign.helper.NetworkState;
import com.zendevik.tattoodesign.helper.Shared;
import com.zendevik.tattoodesign.parse.MyParseConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Login and profile, upload, the update check and the connectivity receiver. */
@RunWith(RobolectricTestRunner.class)
public class AccountAndUpdateTest {

    /**
     * The Robolectric application of the current test. It also supplies the server URL and app id
     * resources.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** A REST call with the master key to the server the app is configured for. */
    private void rest(String method, String path, String body) throws Exception {
        // The path is joined straight onto parse_server_url, so "users/abc" becomes the server URL
        // followed directly by users/abc. The resource therefore has to end in a slash.
        HttpURLConnection connection = (HttpURLConnection) new URL(app.getString(R.string.parse_server_url) + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("X-Parse-Application-Id", app.getString(R.string.parse_app_id));
        // The master key allows deleting any user and writing config, which a client session
        // cannot do.
        connection.setRequestProperty("X-Parse-Master-Key", "tattoodesignMasterKey");
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
        }
        // Any status other than 200 fails the calling test at once, so a cleanup that fails is
        // reported instead of passing silently.
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }

    private static ParseUser signUp(String name) throws Exception {
        ParseUser user = new ParseUser();
        // nanoTime makes every username unique, so reruns do not collide with a name that is left
        // over.
        user.setUsername("h5user" + System.nanoTime());
        user.setPassword("pw");
        user.put("name", name);
        // The signUp call blocks, and afterwards this user is the current user, which MainActivity
        // reads when it starts.
        user.signUp();
        return user;
    }

    @Test
    public void profileShownOnStartLoginItemLogsOutThenOpensFacebookLoginWhoseResultReachesTheSdk() throws Exception {
        ParseUser user = signUp("Tattoo Fan");
        // The points are saved before MainActivity starts so the header shows them from the first
        // frame.
        user.put("points", 1234);
        user.save();
        MainActivity main = DrawerScreensTest.startMain().get();
        TextView name = main.findViewById(R.id.user_name);
        TextView points = main.findViewById(R.id.tv_show_point);
        assertEquals("Tattoo Fan", name.getText().toString());
        // The header groups thousands and adds " MP", so 1234 shows as "1,234 MP".
        assertEquals("1,234 MP", points.getText().toString());
        assertEquals(View.VISIBLE, points.getVisibility());
        NavigationView navigation = main.findViewById(R.id.navigation);
        assertFalse(navigation.getMenu().findItem(R.id.navItemUpload).isVisible());

        // While a user is logged in, the Login item logs out instead of opening login: the current
        // user becomes null and the header resets.
        DrawerScreensTest.tapDrawer(main, R.id.navItemLogin);
        assertNull(ParseUser.getCurrentUser());
        assertEquals(main.getString(R.string.not_logged_in), name.getText().toString());
        assertEquals(View.GONE, points.getVisibility());
        // After logout the user is deleted through the master-key REST call, before the Facebook
        // part of the test.
        rest("DELETE", "users/" + user.getObjectId(), null);

        // Now that no one is logged in, the same item starts the SDK's FacebookActivity for a
        // result.
        DrawerScreensTest.tapDrawer(main, R.id.navItemLogin);
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), login.intent.getComponent().getClassName());
        // The SDK's answer, as its login screen would send it, is handed on through onActivityResult.
        Object request = login.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        AccessToken token = new AccessToken("h5-token", app.getString(R.string.facebook_app_id), "42",
                null, null, null, null, null, null);
        // createTokenResult is reached by reflection, with setAccessible, to build the same Result
        // object the SDK's login screen returns.
        Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        tokenResult.setAccessible(true);
        Intent answer = new Intent().putExtra("com.facebook.LoginFragment:Result",
                (android.os.Parcelable) tokenResult.invoke(null, request, token));
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, answer);
        // A current token equal to the built one shows that the activity passed the result on to
        // the SDK.
        assertEquals("h5-token", AccessToken.getCurrentAccessToken().getToken());
        // The token is cleared so it does not carry over into later tests in the same process.
        AccessToken.setCurrentAccessToken(null);
    }

    @Test
    public void uploadSendsTheImageAsARecentPostImageAndAddsUploadPoints() throws Exception {
        // A logged-in uploader gives the row a userObjectId and lets the upload earn points.
        ParseUser user = signUp("Uploader");
        MainActivity main = DrawerScreensTest.startMain().get();
        DrawerScreensTest.tapDrawer(main, R.id.navItemUpload);
        View form = DrawerScreensTest.frameContent(main);
        Spinner category = form.findViewById(R.id.spinner_upload_category);
        // The spinner gets its adapter only when the Category query answers.
        AppTestSupport.waitFor("categories", () -> category.getAdapter() != null);
        // The test selects the row labelled "Dragon". Without such a category the spinner stays on
        // its default row, and the cat_ref_name check below fails.
        for (int i = 0; i < category.getAdapter().getCount(); i++) {
            if (category.getAdapter().getItem(i).equals("Dragon")) {
                category.setSelection(i);
            }
        }
        // A real 4×4 PNG in the cache directory gives the fragment a file URI it can open and read
        // in full.
        File png = new File(app.getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        form.findViewById(R.id.imageview_upload).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // The picker's answer is delivered through the activity and reaches
        // UploadFragment.onActivityResult, since the fragment started the request.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // A unique credit lets the query below find exactly this PostImage.
        String credit = "h5 credit " + System.nanoTime();
        ((EditText) form.findViewById(R.id.edittext_upload_credit)).setText(credit);
        form.findViewById(R.id.button_upload_send).performClick();

        TextView points = main.findViewById(R.id.tv_show_point);
        // The point total is the last thing the upload chain changes (file save, row save,
        // points), so the test waits on it before querying the server.
        AppTestSupport.waitFor("upload points", () -> points.getText().toString().equals("10 MP"));
        ParseObject post = ParseQuery.getQuery("PostImage").whereEqualTo("pi_credit", credit).getFirst();
        // The row is deleted before the assertions, so a failing check still leaves no test row
        // behind.
        post.delete();
        rest("DELETE", "users/" + user.getObjectId(), null);
        // The label "Dragon" maps to the stored reference "dragon" through the fragment's paired
        // category lists.
        assertEquals("dragon", post.getString("cat_ref_name"));
        assertEquals("recent", post.getString("pi_status"));
        assertEquals(user.getObjectId(), post.getString("userObjectId"));
        assertEquals(post.getParseFile("pi_file").getUrl(), post.getString("pi_file_url"));
        // pi_id is the upload time in milliseconds, so the test checks only that it is positive.
        assertTrue(post.getLong("pi_id") > 0);
        assertEquals(0, post.getInt("pi_download"));
    }

    /**
     * The reset makes getLatestAlertDialog return null unless this stop-and-restart cycle showed a
     * dialog.
     */
    private static AlertDialog restartAndGetDialog(ActivityController<MainActivity> controller) {
        ShadowAlertDialog.reset();
        controller.pause().stop().restart().start().resume();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void setUpdateShownMinutesAgo(int minutes) {
        // The moment is written in this local-time pattern, the given number of minutes back. For
        // example, 59 subtracts 3,540,000 ms.
        String when = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(System.currentTimeMillis() - minutes * 60000L));
        new Shared(app, "tattooData").save("UpdateTimestamp", when);
    }

    @Test
    public void updateDialogForANewerVersionRepeatsOnlyAfterCheckUpdateMin() throws Exception {
        // The test waits for the app's own config fetch to finish so that fetch cannot overwrite
        // the value set below.
        AppTestSupport.waitFor("remote config", () -> MyParseConfig.parseConfig != null);
        try {
            // The server version goes to 3.8 only long enough to fetch it. The finally block
            // restores 3.7 even if the fetch throws, while the fetched copy stays in
            // MyParseConfig.
            rest("PUT", "config", "{\"params\":{\"app_version_name\":\"3.8\"}}");
            MyParseConfig.parseConfig = ParseConfig.get();
        } finally {
            rest("PUT", "config", "{\"params\":{\"app_version_name\":\"3.7\"}}");
        }
        ShadowAlertDialog.reset();
        // The dialog is read straight after setup, so it must appear while the activity is created
        // and resumed.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        Bitmap icon = ((BitmapDrawable) ((ImageView) dialog.findViewById(android.R.id.icon)).getDrawable()).getBitmap();
        assertEquals(80, icon.getWidth());
        assertEquals(80, icon.getHeight());
        // The store intent is waited on because it is not required to start within performClick.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitFor("store page", () -> shadowOf(controller.get()).peekNextStartedActivity() != null);
        Intent store = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), store.getData());

        // With CheckUpdateMin at 60, a prompt recorded 59 minutes ago suppresses the dialog and
        // one recorded 60 minutes ago lets it show again, so the limit includes 60.
        assertEquals(60, MyParseConfig.getCheckUpdateMin());
        setUpdateShownMinutesAgo(59);
        assertNull(restartAndGetDialog(controller));
        setUpdateShownMinutesAgo(60);
        assertNotNull(restartAndGetDialog(controller));

        // 3.7, this version: nothing, even with no prompt recorded.
        MyParseConfig.parseConfig = ParseConfig.get();
        new Shared(app, "tattooData").save("UpdateTimestamp", "");
        assertNull(restartAndGetDialog(controller));
    }

    @Test
    public void connectivityBroadcastReachesTheReceiverAndTheCheckAnswersTrue() {
        // Robolectric lists the receivers registered for this action without delivering anything.
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        boolean registered = false;
        for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(change)) {
            // |= keeps the flag true once any matching receiver is a CustomParseReceiver.
            registered |= receiver instanceof CustomParseReceiver;
        }
        assertTrue(registered);
        // The broadcast exercises the receiver; nothing about its effect is asserted.
        app.sendBroadcast(change);
        // A one-element array lets the lambda store the answer, which stays null until the
        // main-thread callback runs.
        final String[] answer = new String[1];
        NetworkState.checkInternetConnection2(app, result -> answer[0] = result);
        // The answer comes from a background thread by way of a post to the main looper, so it has
        // to be polled for.
        AppTestSupport.waitFor("check", () -> answer[0] != null);
        // "true" requires the configured server to give an HTTP answer within the 3-second
        // timeouts.
        assertEquals("true", answer[0]);
    }
}
