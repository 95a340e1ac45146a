/*
 * Sets up the process-wide services before any activity runs: the Parse client from string
 * resources, its Facebook bridge, OneSignal push and the Facebook SDK. It then starts two
 * background jobs whose results other code reads through static fields. The remote config lands in
 * MyParseConfig.parseConfig, with the cached config used on error, and the device installation is
 * saved, with its object kept in MyParseUser.currentInstallation.
 */
package com.zendevik.tattoodesign;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.zendevik.tattoodesign.parse.MyParseConfig;
import com.zendevik.tattoodesign.parse.MyParseUser;
import com.zendevik.tattoodesign.parse.PushData;
import com.facebook.FacebookSdk;
import com.onesignal.OneSignal;
import com.parse.ConfigCallback;
import com.parse.Parse;
import com.parse.ParseConfig;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseInstallation;
import com.parse.SaveCallback;

public class ParseApplication extends Application {

    // Fill in with your ONESIGNAL app id created on OneSignal
    private static final String ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID";

    private PushData push_data;

    @Override
    public void onCreate() {
        super.onCreate();

        String appId = this.getResources().getString(R.string.parse_app_id);
        String clientKey = this.getResources().getString(R.string.parse_client_key);

        // Parse.initialize must come first, because the Facebook bridge, the config fetch and the
        // installation calls below all use the initialized client.
        Parse.initialize(new Parse.Configuration.Builder(getApplicationContext())
                .applicationId(appId)
                .clientKey(clientKey)
                .server(this.getResources().getString(R.string.parse_server_url))
                .build()
        );

        ParseFacebookUtils.initialize(this);

        // Enable verbose OneSignal logging to debug issues if needed.
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);
        // OneSignal Initialization
        OneSignal.initWithContext(this);
        OneSignal.setAppId(ONESIGNAL_APP_ID);

        // initialization facebook sdk
        FacebookSdk.sdkInitialize(getApplicationContext());


        ParseConfig.getInBackground(new ConfigCallback() {
            @Override
            public void done(ParseConfig config, ParseException e) {
                // On a fetch error the last config cached on the device is used, so parseConfig is
                // set either way, but only once this callback has run.
                if (e == null) {
                    MyParseConfig.parseConfig = config;
                }else{
                    MyParseConfig.parseConfig = ParseConfig.getCurrentConfig();
                }
            }
        });



        ParseInstallation.getCurrentInstallation().saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                String deviceToken = (String) ParseInstallation.getCurrentInstallation().get("deviceToken");
            }
        });

        // Set at once rather than in the save callback, so the reference is available before the
        // save finishes.
        MyParseUser.currentInstallation = ParseInstallation.getCurrentInstallation();



    }


    @Override
    protected void attachBaseContext(Context base){
        super.attachBaseContext(base);
        // Runs before onCreate, so the extra dex files are loaded before onCreate touches any
        // library code.
        MultiDex.install(this);
    }

}
