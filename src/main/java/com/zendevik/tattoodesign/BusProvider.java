/*
 * Every getInstance call returns the same static Bus, created when the class loads, so posters and
 * subscribers always meet on one instance.
 */
package com.zendevik.tattoodesign;

import com.squareup.otto.Bus;

/**
 * The one Otto bus of the app. Events are posted and delivered on the main thread.
 */
public class BusProvider {
    private static final Bus BUS = new Bus();

    public static Bus getInstance() {
        return BUS;
    }

    private BusProvider() {
    }
}
