/*
 * Test hooks placed inside the com.parse package so they can reach Parse members from within it.
 * reset tears down the SDK between tests. serverReachable moves the REST endpoint to simulate an
 * unreachable server.
 */
package com.parse;

import java.net.URL;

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
        // This runs even when Parse was not initialized, so the Facebook utils always set up again
        // with the new application.
        ParseFacebookUtils.isInitialized = false;
    }

    /** Points Parse at a port where no server listens (false), without its retry waits, or back at its server (true). */
    public static void serverReachable(boolean reachable) throws Exception {
        // A retry delay of 1 keeps a failing call from waiting between retries while the server is
        // unreachable.
        ParseRequest.setDefaultInitialRetryDelay(reachable ? ParseRequest.DEFAULT_INITIAL_RETRY_DELAY : 1);
        ParseRESTCommand.server = new URL(reachable ? ParsePlugins.get().configuration().server : "http://localhost:9/parse/");
    }
}
