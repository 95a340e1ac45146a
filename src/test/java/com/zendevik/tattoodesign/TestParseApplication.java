/*
 * Calls ParseTestReset.reset and nulls MyParseConfig.parseConfig and MyParseUser.currentUser
 * before super.onCreate, since static fields can outlive one test's application object.
 */
package com.zendevik.tattoodesign;

import com.parse.ParseTestReset;
import com.zendevik.tattoodesign.parse.MyParseConfig;
import com.zendevik.tattoodesign.parse.MyParseUser;

/** Robolectric's test application: the app's own ParseApplication on a cleared process state. */
public class TestParseApplication extends ParseApplication {

    @Override
    public void onCreate() {
        ParseTestReset.reset();
        MyParseConfig.parseConfig = null;
        MyParseUser.currentUser = null;
        super.onCreate();
    }
}
