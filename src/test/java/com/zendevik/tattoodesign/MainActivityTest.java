/*
 * Builds MainActivity through its whole Robolectric lifecycle and checks the first screen: the
 * action-bar title, a four-tab layout whose pager opens on index 2, and a drawer that offers the
 * favourites item. It then blocks until the remote configuration has loaded.
 */
package com.zendevik.tattoodesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.zendevik.tattoodesign.parse.MyParseConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsFourTabsOnDailyAndTheDrawer() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("Tattoo Design v3.7", activity.getSupportActionBar().getTitle().toString());
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals(4, tabs.getTabCount());
        assertEquals(activity.getString(R.string.tab_category), tabs.getTabAt(0).getText().toString());
        assertEquals(activity.getString(R.string.tab_top_download), tabs.getTabAt(3).getText().toString());
        // Index 2 is the third of the four tabs, so the pager starts on neither the first nor the
        // last tab asserted above.
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
        NavigationView navigation = activity.findViewById(R.id.navigation);
        assertNotNull(navigation.getMenu().findItem(R.id.navItemFavorit));

        // The configuration arrives after setup returns, so the test waits for
        // MyParseConfig.parseConfig to become non-null rather than asserting it at once.
        AppTestSupport.waitFor("remote config", () -> MyParseConfig.parseConfig != null);
    }
}
