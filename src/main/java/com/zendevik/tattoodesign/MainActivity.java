/*
 * Hosts the main screen, which has a drawer whose header shows the signed-in user, a four-tab
 * pager of image lists, and a frame that replaces the pager when a drawer item opens another
 * screen. Login goes through Parse's Facebook bridge, and the signed-in user is kept in the static
 * MyParseUser.currentUser; onStart reloads it, and the header, points label and logout path all
 * read it. Drawer items open fragments in the frame on the back stack, and onBackPressed brings
 * the pager back once the frame is empty. On each start, if the remote Parse config has loaded,
 * the published version is compared with 3.7 and a throttled update dialog may be shown.
 */
package com.zendevik.tattoodesign;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.zendevik.tattoodesign.fragment.CategoryFragment;
import com.zendevik.tattoodesign.fragment.DailyPopularFragment;
import com.zendevik.tattoodesign.fragment.DownloadFragment;
import com.zendevik.tattoodesign.fragment.FavoritFragmentOnParse;
import com.zendevik.tattoodesign.fragment.LicenseFragment;
import com.zendevik.tattoodesign.fragment.PrivatePolicyFragment;
import com.zendevik.tattoodesign.fragment.RecentRecyclerViewFragment;
import com.zendevik.tattoodesign.fragment.TopDownloadFragment;
import com.zendevik.tattoodesign.fragment.UploadFragment;
import com.zendevik.tattoodesign.helper.Shared;
import com.zendevik.tattoodesign.parse.MyParseConfig;
import com.zendevik.tattoodesign.parse.MyParseUser;
import com.bumptech.glide.Glide;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.parse.LogInCallback;
import com.parse.ParseFacebookUtils;
import com.parse.ParseUser;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import me.zhanghai.android.materialprogressbar.IndeterminateProgressDrawable;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * Filled in onCreate with the primary and dark primary theme colours, in that order.
     */
    public static int[] colors_loading;
    /**
     * Static so that loadingMian can reach it without an instance. It is set in onCreate, so it
     * stays null until the first activity has been created.
     */
    public static ProgressBar loading_main;
    /**
     * Holds the last picture URL built by getFacebookProfileImage.
     */
    public static String url_profile_image;
    /**
     * Static for setShowPoint. It is set in initInstances and hidden by showProfileLoggedOut.
     */
    public static TextView tv_show_point;
    ImageView user_profile;
    TextView user_name;
    // The Facebook SDK starts its login screen with this request code (0xface, its default offset).
    private static final int LOGIN_REQUEST = 64206;
    DrawerLayout drawerLayout;
    private NavigationView navigation;
    ViewPager viewPager;
    TabLayout tabLayout;
    String fullName;
    /**
     * Base context, used only for the logout toast.
     */
    Context context;
    ActionBarDrawerToggle drawerToggle;
    private FrameLayout frame;
    /**
     * Graph id of the user, read from the me request and copied onto the Parse user.
     */
    private long facebookId;
    ConstraintLayout rootLayout;

    private FirebaseAuth mAuth;
    /**
     * Transaction begun on the latest drawer tap. onBackPressed reads it to decide whether the
     * pager must come back.
     */
    FragmentTransaction fragmentTransaction;
    Toolbar toolbar;

   @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        context = getBaseContext();
        mAuth = FirebaseAuth.getInstance();

        colors_loading = new int[]{
                getResources().getColor(R.color.colorPrimary),
                getResources().getColor(R.color.colorPrimaryDark),
        };

        // Looked up before initInstances so that loadingMian works as soon as onCreate finishes.
        // Nothing in this class hides it again.
        loading_main = (ProgressBar)findViewById(R.id.loading_progress_main_activity);

        // initToolbar must run before initInstances, because initInstances calls
        // getSupportActionBar, which returns null until the toolbar is installed as the action
        // bar.
        initToolbar();
        initInstances();
    }


    /**
     * Shows the main spinner with a drawable tinted from the given activity's resources, and does
     * nothing if no MainActivity has created its views yet. LIGHTEN keeps, channel by channel, the
     * lighter of the spinner colour and colorPrimaryDark.
     */
    public static void loadingMian(Activity activity){

        if(loading_main != null) {

            IndeterminateProgressDrawable drawable = new IndeterminateProgressDrawable(activity);
            int color = activity.getResources().getColor(R.color.colorPrimaryDark);

            drawable.setColorFilter(color, PorterDuff.Mode.LIGHTEN);

            loading_main.setIndeterminateDrawable(drawable);

            loading_main.setVisibility(View.VISIBLE);

        }

    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title is the app name plus a fixed suffix, which has to stay in step with the 3.7
        // compared in checkUpdateVersion.
        String title = this.getString(R.string.app_name)+" v3.7";
        getSupportActionBar().setTitle(title);
    }




    private void initInstances() {

        drawerLayout = findViewById(R.id.drawerLayout);
        // The two string arguments are the accessibility descriptions for opening and closing the
        // drawer, and both use the app name.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.app_name, R.string.app_name);
        drawerLayout.setDrawerListener(drawerToggle);
        // With the home button enabled, taps on it reach onOptionsItemSelected, where the toggle
        // opens or closes the drawer.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        rootLayout = findViewById(R.id.rootLayout);
        user_profile = findViewById(R.id.user_profile_image);
        user_name = findViewById(R.id.user_name);
        navigation = findViewById(R.id.navigation);
        tv_show_point = findViewById(R.id.tv_show_point);

        frame = findViewById(R.id.frame);


        /**
         * setup view pager
         */
        viewPager = findViewById(R.id.viewpager);
        // The pager holds four fixed pages in setupViewPager order: category 0, recent 1, daily 2,
        // top download 3.
        if (viewPager != null) {
            setupViewPager(viewPager);
        }



        /**
         * setup tab layout
         */
        tabLayout = findViewById(R.id.tabLayout);


        tabLayout.setupWithViewPager(viewPager);

        // A push type picks the opening tab: category opens page 0 and recent opens page 1. Any
        // other non-null value leaves the pager on its default first page, and with no push type
        // the pager opens on the daily page, 2.
        if(AppSetting.PUSH_TYPE != null){
            if(AppSetting.PUSH_TYPE.equals("category")){
                viewPager.setCurrentItem(0);
            }else if(AppSetting.PUSH_TYPE.equals("recent")){
                viewPager.setCurrentItem(1);
            }
        }else{
            viewPager.setCurrentItem(2);
        }


        /**
         * Side Menu
         */
        navigation = findViewById(R.id.navigation);
        // Hides the upload entry. The score entry is hidden whatever the flag is.
        setSideMenuForUser(false);
        navigation.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                int id = menuItem.getItemId();
                // Unchecks every top-level item first so that only the tapped one stays checked.
                clearMenuItemSelected(navigation);
                menuItem.setChecked(true);
                drawerLayout.closeDrawers();
                // A new transaction is begun on each tap because a committed transaction cannot be
                // reused. Home and Login add nothing to it, so it stays empty.
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                switch (id) {
                    case R.id.navItemHome:
                        // Home only switches visibility back to the pager and tabs. Fragments
                        // already on the back stack remain there.
                        findViewById(R.id.frame).setVisibility(View.GONE);
                        viewPager.setVisibility(View.VISIBLE);
                        tabLayout.setVisibility(View.VISIBLE);
                        break;
                    case R.id.navItemUpload:
                        findViewById(R.id.frame).setVisibility(View.VISIBLE);
                        showUpload(fragmentTransaction);
                        break;
                    case R.id.navItemFavorit:
                        findViewById(R.id.frame).setVisibility(View.VISIBLE);
                        showFavorite(fragmentTransaction);
                        break;
                    case R.id.navItemDownload:
                        findViewById(R.id.frame).setVisibility(View.VISIBLE);
                        showDownload(fragmentTransaction);
                        break;
                    case R.id.navItemPrivatePolicy:
                        findViewById(R.id.frame).setVisibility(View.VISIBLE);
                        showPrivatePolicy(fragmentTransaction);
                        break;
                    case R.id.navItemLicense:
                        findViewById(R.id.frame).setVisibility(View.VISIBLE);
                        showLicense(fragmentTransaction);
                        break;

                    // Login works as a toggle: it logs out a current user and otherwise starts the
                    // Facebook login.
                    case R.id.navItemLogin:
                        findViewById(R.id.frame).setVisibility(View.VISIBLE);
                        showLogin();
                        break;

                }

                // Returning true marks the item as handled, so the drawer shows it as selected.
                return true;
            }
        });
    }








     /*
     * Get Facebook Picture
     */
    private void getFacebookProfileImage(long id) {
        try {
            url_profile_image = "http://graph.facebook.com/" + id + "/picture?type=large";
            URL img_url_profile_image = new URL(url_profile_image);

            ImageView imageView = (ImageView) findViewById(R.id.user_profile_image);
            // Glide loads the picture off the main thread and then sets it into the drawer header
            // image.
            Glide.with(MainActivity.this).load(img_url_profile_image).into(imageView);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /*
     * Make a Graph API Call to get information about the current logged in user.
     */
    private void makeMeRequest() {
        // Runs when the Graph me reply arrives. jsonObject is null when the request failed, and in
        // that case response carries the error.
        GraphRequest.GraphJSONObjectCallback graphCallback = new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject jsonObject, GraphResponse response) {
                if (jsonObject != null) {
                    JSONObject userProfile = new JSONObject();
                    try {
                        // getLong and getString throw JSONException for a missing key, so the id
                        // and name are required. Gender and email below are read the same way, and
                        // a missing one ends the block in the catch after the earlier fields have
                        // been saved.
                        facebookId = jsonObject.getLong("id");

                        // get profile image
                        getFacebookProfileImage(facebookId);

                        userProfile.put("facebookId", facebookId);
                        userProfile.put("name", jsonObject.getString("name"));
                        jsonObject.toString();

                        // Each group of puts is followed by saveInBackground, so the user object
                        // can be saved up to three times as fields arrive.
                        MyParseUser.currentUser.put("facebookId", facebookId);
                        MyParseUser.currentUser.put("name", jsonObject.getString("name"));
                        MyParseUser.currentUser.saveInBackground();

                        if (jsonObject.getString("gender") != null) {
                            userProfile.put("gender", jsonObject.getString("gender"));

                            MyParseUser.currentUser.put("gender", jsonObject.getString("gender"));
                            MyParseUser.currentUser.saveInBackground();

                        }

                        if (jsonObject.getString("email") != null) {
                            userProfile.put("email", jsonObject.getString("email"));

                            MyParseUser.currentUser.put("email", jsonObject.getString("email"));
                            MyParseUser.currentUser.saveInBackground();

                        }


                    } catch (JSONException e) {
                        Log.d("IntegratingFacebook", "Error parsing returned user data. " + e);
                    }

                } else if (response.getError() != null) {

                    switch (response.getError().getCategory()) {
                        case LOGIN_RECOVERABLE:
                            break;

                        case TRANSIENT:
                            break;

                        case OTHER:
                            break;

                    }
                }
            }
        };

        // newMeRequest asks for the user behind the current access token, which the Facebook login
        // has just set. executeAsync returns at once, and the callback above runs later.
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(), graphCallback);

        request.executeAsync();
    }

    /*
     * Logout from parse
     */
    private void logOut() {
        // Clears the Parse session and then the shared reference, so the next onStart and
        // showLogin both see no user.
        ParseUser.logOut();
        MyParseUser.currentUser = null;

        Toast.makeText(
                context,
                "Logout Success",
                Toast.LENGTH_SHORT).show();
    }


    private void checkAuthen(){
    }



    private void showLogin() {
        // The same drawer item logs out a logged-in user.
        if (MyParseUser.currentUser != null) {
            logOut();
            showProfileLoggedOut();
            return;
        }
        // Requests only the public profile and email read permissions. Facebook returns its result
        // through onActivityResult, which must forward it to ParseFacebookUtils.
        List<String> permissions = Arrays.asList("public_profile", "email");
        ParseFacebookUtils.logInWithReadPermissionsInBackground(this, permissions, new LogInCallback() {
            @Override
            public void done(ParseUser user, com.parse.ParseException err) {
                // A null user means the login failed or was cancelled. err is not shown, and the
                // header is left as it was.
                if (user != null) {
                    MyParseUser.currentUser = user;
                    // The Graph profile is fetched only for a first-time user; returning users
                    // rely on the name and facebookId saved by that earlier fetch. For a new user
                    // the header below is filled before the reply arrives, so the name can be
                    // missing until a later onStart, while the reply loads the picture itself.
                    if (user.isNew()) {
                        makeMeRequest();
                    }
                    showProfileLoggedIn();
                }
            }
        });
    }



    /**
     * Hides the pager and tabs, replaces whatever is in the frame with a new instance, and puts
     * the step on the back stack so that Back can undo it. The tag lets the fragment be found by
     * name. The four show methods below follow the same pattern.
     */
    private void showPrivatePolicy(FragmentTransaction transaction) {
        viewPager.setVisibility(View.GONE);
        tabLayout.setVisibility(View.GONE);
        PrivatePolicyFragment fragment = PrivatePolicyFragment.newInstance();
        transaction
                .replace(R.id.frame, fragment, "PrivatePolicyFragment")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(null)
                .commit();
    }

    private void showLicense(FragmentTransaction transaction) {
        viewPager.setVisibility(View.GONE);
        tabLayout.setVisibility(View.GONE);
        LicenseFragment fragment = LicenseFragment.newInstance();
        transaction
                .replace(R.id.frame, fragment, "LicenseFragment")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(null)
                .commit();
    }


    private void showDownload(FragmentTransaction transaction) {
        viewPager.setVisibility(View.GONE);
        tabLayout.setVisibility(View.GONE);
        DownloadFragment fragment = DownloadFragment.newInstance();
        transaction
                .replace(R.id.frame, fragment, "DownloadFragment")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(null)
                .commit();
    }

    private void showUpload(FragmentTransaction transaction) {
        viewPager.setVisibility(View.GONE);
        tabLayout.setVisibility(View.GONE);
        UploadFragment fragment = new UploadFragment();
        transaction
                .replace(R.id.frame, fragment, "UploadFragment")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(null)
                .commit();
    }


    private void showFavorite(FragmentTransaction transaction) {
        viewPager.setVisibility(View.GONE);
        tabLayout.setVisibility(View.GONE);
        FavoritFragmentOnParse fragment = new FavoritFragmentOnParse();
        transaction
                .replace(R.id.frame, fragment, "FavoritFragmentOnParse")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(null)
                .commit();
    }


    /**
     * Menu.size and getItem cover top-level items only, so entries nested in a submenu keep their
     * checked state.
     */
    private void clearMenuItemSelected(NavigationView navigationView) {
        int size = navigationView.getMenu().size();
        for (int i = 0; i < size; i++) {
            navigationView.getMenu().getItem(i).setChecked(false);
        }
    }


    /**
     * The order of pages here fixes the tab indices used in initInstances. All four fragments are
     * created now, before any page is shown.
     */
    private void setupViewPager(ViewPager viewPager) {
        Adapter adapter = new Adapter(getSupportFragmentManager());

        adapter.addFragment(CategoryFragment.newInstance(), getString(R.string.tab_category));
        adapter.addFragment(RecentRecyclerViewFragment.newInstance(), getString(R.string.tab_recent));
        adapter.addFragment(DailyPopularFragment.newInstance(),getString(R.string.tab_daily));
        adapter.addFragment(TopDownloadFragment.newInstance(), getString(R.string.tab_top_download));
        viewPager.setAdapter(adapter);

    }


    /**
     * Holds the pages in two parallel lists that addFragment keeps in step, so index i in each
     * refers to the same page. FragmentPagerAdapter calls getItem only when it has no fragment for
     * a position, and it keeps created fragments in memory.
     */
    static class Adapter extends FragmentPagerAdapter {

        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mFragmentTitles = new ArrayList<>();

        public Adapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * All pages must be added before setAdapter, because the count is read from the list size.
         */
        public void addFragment(Fragment fragment, String title) {
            mFragments.add(fragment);
            mFragmentTitles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            // Throws IndexOutOfBoundsException for a position outside 0 to getCount minus 1.
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitles.get(position);
        }
    }



    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwards the change so that the toggle can reload its drawable for the new
        // configuration.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Activate the navigation drawer toggle
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onStart() {
        super.onStart();

        // Reloads the shared user from Parse's cached session each time the activity becomes
        // visible, so a login or logout since the last start shows in the header.
        MyParseUser.currentUser = ParseUser.getCurrentUser();
        if (MyParseUser.currentUser != null) {
            showProfileLoggedIn();
        } else {
            showProfileLoggedOut();
        }


        // ParseApplication fetches the config in the background, so on the first start it can
        // still be null. In that case the check waits for a later onStart.
        if(MyParseConfig.parseConfig != null){
            this.checkUpdateVersion();
        }


    }

    private void setSideMenuForUser(boolean b){

        // The indices come from integer resources and must match the order of items in the drawer
        // menu.
        MenuItem menuUpload = navigation.getMenu().getItem(getResources().getInteger(R.integer.menu_upload_index));
        MenuItem menuScore = navigation.getMenu().getItem(getResources().getInteger(R.integer.menu_score_index));


        menuUpload.setVisible(b);
        menuScore.setVisible(false);
    }


    /**
     * Menu Score
     */
    public static void setShowPoint(){
        // A missing user or a missing points value makes the unboxing cast throw
        // NullPointerException, and the catch turns that into a score of zero. For 1234567 points
        // the label reads 1,234,567 MP, and with no points it reads 0 MP.
        try {
            int user_points = (int) MyParseUser.currentUser.get("points");
            DecimalFormat df = new DecimalFormat("#,###,###");
            String number = df.format(user_points);
            tv_show_point.setText(number+" MP");
            tv_show_point.setVisibility(View.VISIBLE);
        }catch (NullPointerException e){
            //is null
            int user_points = 0;
            DecimalFormat df = new DecimalFormat("#,###,###");
            String number = df.format(user_points);
            tv_show_point.setText(number+" MP");
            tv_show_point.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onActivityResult(
            int requestCode,
            int resultCode,
            Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Forwards only a successful result carrying the Facebook login code. Any other result,
        // including a cancelled login, stops here.
        if(requestCode == LOGIN_REQUEST && resultCode == RESULT_OK){
            ParseFacebookUtils.onActivityResult(requestCode, resultCode, data);
        }
    }


    private void showProfileLoggedOut() {
        // Resets the header to the not-logged-in text and the launcher icon, and hides the points
        // label.
        user_name.setText(R.string.not_logged_in);
        user_profile.setImageResource(R.mipmap.ic_launcher);
        tv_show_point.setVisibility(View.GONE);
    }

    private void showProfileLoggedIn() {
        // Needs a non-null current user. getString returns null for a user saved without a name,
        // and the label then shows empty text. The picture is loaded only when a facebookId has
        // been saved.
        user_name.setText(MyParseUser.currentUser.getString("name"));
        if (MyParseUser.currentUser.has("facebookId")) getFacebookProfileImage(MyParseUser.currentUser.getLong("facebookId"));
        setShowPoint();
    }


    @Override
    public void onBackPressed() {
        // A non-null transaction means a drawer screen was opened. If the frame is already empty,
        // the pager and tabs are restored before popping. Otherwise the stack is popped first, and
        // the pager returns only when that leaves the frame empty. Clearing the field, or an
        // empty transaction left by Home or Login, hands Back to the default path.
        if (fragmentTransaction != null) {
            if (!fragmentTransaction.isEmpty()) {
                if (frame.getChildCount() == 0) {
                    viewPager.setVisibility(View.VISIBLE);
                    tabLayout.setVisibility(View.VISIBLE);
                    super.onBackPressed();
                    fragmentTransaction = null;
                } else {
                    super.onBackPressed();
                    if (frame.getChildCount() == 0) {
                        viewPager.setVisibility(View.VISIBLE);
                        tabLayout.setVisibility(View.VISIBLE);
                        fragmentTransaction = null;
                    }
                }
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Reads the published version from the config and decides whether to prompt only when it is
     * greater than 3.7. The prompt repeats at most once per getCheckUpdateMin minutes, counted
     * from the UpdateTimestamp stored through Shared each time the dialog is shown.
     */
    public void checkUpdateVersion(){
        Shared shared = new Shared(MainActivity.this, "tattooData");
        String packageName = getPackageName();

        // Checked again here because the method is public and may be called without the guard in
        // onStart.
        if(MyParseConfig.parseConfig == null)
            return;

        String appVersionPlayStoreStr = MyParseConfig.getAppVersionName();

        // Both versions are compared as decimal numbers: a published 3.8 exceeds 3.7 and prompts,
        // while 3.7 does not. A published value that is not a number makes parseDouble throw
        // NumberFormatException, which is not caught here.
        double appVersion = Double.parseDouble("3.7");
        double appVersionPlayStore = Double.parseDouble(appVersionPlayStoreStr);



        if(appVersionPlayStore > appVersion){

            String pattern = "yyyy-MM-dd HH:mm:ss.SSS";

            // With no stamp yet, the first sighting of a newer version prompts at once and records
            // the time.
            if(shared.getString("UpdateTimestamp","").equals("")){

                Date date = new Date();
                DateFormat df = new SimpleDateFormat(pattern);

                String now_time = df.format(date);

                shared.save("UpdateTimestamp", now_time);
                showUpdateAppDialog(packageName);

            }else{

                Date date = new Date();
                DateFormat df = new SimpleDateFormat(pattern);

                String now_time = df.format(date);
                String last_time = shared.getString("UpdateTimestamp","");

                SimpleDateFormat format = new SimpleDateFormat(pattern);

                try {

                    // The current time is formatted and parsed back so that both sides have the
                    // same millisecond precision as the stored string.
                    Date d1 = format.parse(now_time);
                    Date d2 = format.parse(last_time);

                    long diff = d1.getTime() - d2.getTime();
                    // Math.abs makes a stamp lying in the future, after a clock change, count by
                    // its distance too. For example, a stamp 90 minutes old against a threshold of
                    // 60 shows the dialog and restamps, while one 30 minutes old does nothing.
                    long diffMinutes = Math.abs(diff) / (60 * 1000);

                    if(diffMinutes >= MyParseConfig.getCheckUpdateMin()){

                        showUpdateAppDialog(packageName);

                        shared.save("UpdateTimestamp", now_time);

                    }


                } catch (ParseException exception) {
                    // A stored stamp that does not match the pattern lands here. No dialog is
                    // shown, and the stamp is left as it was.
                    exception.printStackTrace();
                }
            }





        }

    }

    /**
     * Builds a cancelable dialog. Update tries the store app's market link and, if no activity can
     * handle it, opens the web store page. Either button dismisses the dialog, and because the
     * stamp was already saved, a declined prompt returns after the interval.
     */
    public void showUpdateAppDialog(final String appPackageName){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getResources().getString(R.string.app_name));
        builder.setMessage("Update to the latest version of Tattoo Design.");
        // The launcher icon is scaled to 80 by 80 pixels for the dialog title.
        builder.setIcon(getIconCustom(R.mipmap.ic_launcher, 80, 80));
        builder.setCancelable(true);
        builder.setPositiveButton(
                "Update...",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (Exception anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                        }

                        dialog.cancel();

                    }
                });

        builder.setNegativeButton(
                "No...",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * The resource must be a bitmap drawable, otherwise the cast throws ClassCastException. Width
     * and height are in pixels, and the scaled copy is filtered for smoother edges.
     */
    public Drawable getIconCustom(int iconResId, int width, int height){
        Bitmap bitmapImage = ((BitmapDrawable)getResources().getDrawable(iconResId)).getBitmap();
        Bitmap bitmapImageResize = Bitmap.createScaledBitmap(bitmapImage, width, height, true);
        return new BitmapDrawable(getResources(), bitmapImageResize);
    }

}
