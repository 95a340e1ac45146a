/*
 * Starts the main activity under Robolectric, prints its title, tabs, drawer items and the rows of
 * two tabs, and saves a PNG of the whole window. launch drives the run. printRows polls the main
 * looper until the wanted tab's list has children. It uses collect to gather every RecyclerView
 * under the pager, visibleList to pick the one inside that tab's fragment view, and texts to
 * flatten each row's visible TextViews into one line. Tab 2's rows print before the screenshot and
 * tab 0's after switching to it.
 */
package com.zendevik.tattoodesign;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's start command: launches the app under Robolectric (ParseApplication, then
 * MainActivity against the local Parse Server) and prints what the main screen shows. Not part of
 * the test run (its name is no test's name); run with -Dtest=AppLauncher.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        // setup() takes the activity through create, start, resume and visible, so the views
        // looked up below already exist.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        ViewPager pager = activity.findViewById(R.id.viewpager);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // The tab whose index equals the pager's current item is flagged, showing which tab
            // the activity opens on.
            System.out.println("Tab " + i + ": " + tabs.getTabAt(i).getText()
                    + (i == pager.getCurrentItem() ? "  (selected)" : ""));
        }
        Menu menu = ((NavigationView) activity.findViewById(R.id.navigation)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            // Hidden drawer items are still printed, with a flag rather than being skipped.
            System.out.println("Drawer: " + menu.getItem(i).getTitle()
                    + (menu.getItem(i).isVisible() ? "" : "  (hidden)"));
        }
        printRows(activity, pager, 2);
        // Thirty rounds of idling plus a 100 ms sleep give background work about three seconds to
        // post its results to the main looper.
        for (int i = 0; i < 30; i++) {
            // lets the image loads finish before the screenshot
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so drawing into it captures the whole
        // window including the action bar.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The system property "screenshot" overrides the output path; mkdirs creates the parent
        // folder when it is missing.
        File file = new File(System.getProperty("screenshot", "target/screenshot.png"));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
        // Selecting tab 0 lets the pager lay out that page so printRows can find its list.
        pager.setCurrentItem(0);
        printRows(activity, pager, 0);

    }

    /** Waits for the tab's list to fill from the server, then prints each row's texts. */
    private static void printRows(MainActivity activity, ViewPager pager, int tab) throws Exception {
        List<RecyclerView> lists = new ArrayList<>();
        // Polls for up to 20 s, clearing and re-collecting the lists each pass because the pager
        // adds and removes pages as it idles.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            lists.clear();
            collect(pager, lists);
            RecyclerView list = visibleList(lists, pager, tab);
            // A list with no children has not yet bound its first page; one child is enough to
            // start printing.
            if (list != null && list.getChildCount() > 0) {
                // getItemCount counts loaded rows, which can exceed the printed children, since
                // only laid-out rows are children.
                System.out.println("Rows of tab " + tab + " (" + list.getAdapter().getItemCount() + " loaded):");
                for (int i = 0; i < list.getChildCount(); i++) {
                    List<String> texts = new ArrayList<>();
                    texts(list.getChildAt(i), texts);
                    System.out.println("  " + String.join(" | ", texts));
                }
                return;
            }
            Thread.sleep(100);
        }
        System.out.println("Rows of tab " + tab + ": none shown");
    }

    /**
     * Walks up from each list through its parents and returns the first list whose ancestors
     * include the tab's fragment view, so lists on neighbouring pages are ignored. If that
     * fragment has no view yet, nothing matches and null is returned.
     */
    private static RecyclerView visibleList(List<RecyclerView> lists, ViewPager pager, int tab) {
        MainActivity.Adapter adapter = (MainActivity.Adapter) pager.getAdapter();
        View page = adapter.getItem(tab).getView();
        for (RecyclerView list : lists) {
            for (View v = list; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v == page) {
                    return list;
                }
            }
        }
        return null;
    }

    private static void collect(View view, List<RecyclerView> out) {
        // The descent stops at a RecyclerView, so lists nested inside a list's rows are not
        // collected.
        if (view instanceof RecyclerView) {
            out.add((RecyclerView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static void texts(View view, List<String> out) {
        // Only visible TextViews are taken, in depth-first layout order; an invisible or gone one
        // adds nothing.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
