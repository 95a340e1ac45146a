package com.parse;

/**
 * Robolectric builds a new application for every test in one class loader: Parse's static state
 * is cleared first, so ParseApplication can set it up again as it does on a device's start.
 */
public final class ParseTestReset {

    private ParseTestReset() {
    }

    public static void reset() {
        if (Parse.isInitialized()) {
            Parse.eventuallyQueue = null;
            Parse.destroy();
        }
        ParseFacebookUtils.isInitialized = false;
    }
}
