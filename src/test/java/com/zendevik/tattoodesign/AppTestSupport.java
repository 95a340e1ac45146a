/*
 * Helpers the tests share to drive the app under Robolectric. waitFor and pause run the main
 * looper so results that background work posts reach the views. The other helpers act for the user
 * or set up data: a pull-to-refresh, taps with no network, a fresh signed-up user, an image file
 * and the local user's children of a database node.
 */
package com.zendevik.tattoodesign;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.parse.ParseException;
import com.parse.ParseUser;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.robolectric.RuntimeEnvironment;

/** Waits for the app's background work (Parse calls to the local server) under Robolectric. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Runs the main looper until the condition holds; fails after the timeout. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // Every wait shares the same 20 s limit; a condition that already holds returns after one
        // idle, without sleeping.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is tested before the deadline, so it gets one last check after the
            // time has passed before the error is thrown.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for that long, e.g. while a query fails against an unreachable server. */
    public static void pause(long millis) {
        long end = System.currentTimeMillis() + millis;
        // The condition ignores app state, so this only idles in 50 ms steps until the time is up,
        // always idling at least once.
        waitFor("pause", () -> System.currentTimeMillis() > end);
    }

    /** As the user's pull: runs the swipe layout's refresh listener. */
    public static void pullToRefresh(SwipeRefreshLayout swipe) throws Exception {
        // Reads the private listener by reflection and calls onRefresh directly. This leaves the
        // refreshing flag untouched, so callers that wait for it to clear set it first.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** Taps the views while the device is offline, then brings the network back. */
    public static void tapOffline(View... views) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept for restoring. Clicks run synchronously and see no network,
        // but work they post runs later, after the network is back.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        for (View view : views) {
            view.performClick();
        }
        shadowOf(cm).setActiveNetworkInfo(network);
    }

    /** A new user on the server, signed up (and so logged in) with the password "pw". */
    public static ParseUser signUp(String prefix) throws ParseException {
        ParseUser user = new ParseUser();
        // The nanoTime suffix makes each username distinct, so repeated sign-ups do not collide
        // with users left on the server.
        user.setUsername(prefix + System.nanoTime());
        user.setPassword("pw");
        user.signUp();
        return user;
    }

    /** A small image file, as a picker would hand back. */
    public static File png(int size) throws Exception {
        File file = File.createTempFile("pick", ".png");
        // A blank RGB square of size by size pixels, encoded as PNG into a new temp file.
        ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** The signed-in local user's children of a node in the Firebase replacement's tree. */
    public static List<DataSnapshot> userNodes(String node) {
        List<DataSnapshot> nodes = new ArrayList<>();
        // Filters the node's children to those whose uid equals "local-user"; the listener appends
        // them as the answer arrives.
        FirebaseDatabase.getInstance().getReference().child(node).orderByChild("uid").equalTo("local-user")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        for (DataSnapshot child : snapshot.getChildren()) {
                            nodes.add(child);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        // The list is returned after a single idle, so it holds children only if the listener ran
        // by then; onCancelled leaves it empty.
        shadowOf(Looper.getMainLooper()).idle();
        return nodes;
    }
}
