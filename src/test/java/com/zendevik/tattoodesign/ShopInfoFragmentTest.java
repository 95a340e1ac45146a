/*
 * Drives ShopInfoFragment inside a bare AppCompatActivity under Robolectric and checks the shop
 * form. It covers saving and updating, field validation, picking a location and picking an image.
 * Each test starts from an emptied database and calls open(), which hosts a fresh fragment and
 * waits until loading has filled the email field. Results are read back from the "shop" nodes
 * through AppTestSupport.userNodes, and images are checked through Firebase Storage or through the
 * file path in the stored URL.
 */
package com.zendevik.tattoodesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.squareup.picasso.PicassoProvider;
import com.zendevik.tattoodesign.shop.ShopInfoFragment;
import com.zendevik.tattoodesign.shop.ShopMapsActivity;
import com.zendevik.tattoodesign.shop.model.ShopModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Map;


@RunWith(RobolectricTestRunner.class)
public class ShopInfoFragmentTest {

    /**
     * Replaced on every open(), so crop() and the shadowOf(host) intent checks always act on the
     * most recent fragment's activity and must run after open().
     */
    private AppCompatActivity host;

    @Before
    public void setUp() {
        // Clears the whole database so shop counts start at zero; a shop left over from another
        // test would open the form in update mode.
        FirebaseDatabase.getInstance().getReference().removeValue();
        // what the provider in Picasso's manifest does when the app starts
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** A new shop from the user's details, a location from ShopMapsActivity, a crop, saved. */
    @Test
    public void newShopWithLocationAndImageIsSaved() throws Exception {
        // With no stored shop, name and email come from the user's details and the Save button is
        // shown.
        View view = open();
        assertEquals("Local User", text(view, R.id.edittext_shop_name));
        assertEquals("local-user@localhost", text(view, R.id.edittext_shop_email));
        assertEquals(View.VISIBLE, view.findViewById(R.id.relativeLayoutButtonSaveShop).getVisibility());

        // Both location permissions are granted up front, so the find-location click starts the
        // map at once instead of asking for permission as in the permission test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) host.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(13.75);
        here.setLongitude(100.5);
        shadowOf(lm).simulateLocation(here);
        view.findViewById(R.id.button_find_location).performClick();
        // The click starts ShopMapsActivity for a result. The test builds that activity from the
        // same intent and presses select, which writes 13.75 and 100.5 into the form.
        Intent map = shadowOf(host).getNextStartedActivityForResult().intent;
        ShopMapsActivity maps = Robolectric.buildActivity(ShopMapsActivity.class, map).setup().get();
        maps.findViewById(R.id.button_map_select).performClick();
        assertEquals("13.75", text(view, R.id.edittext_shop_lat));
        assertEquals("100.5", text(view, R.id.edittext_shop_lng));
        // Choosing a location leaves the address empty, so it is typed in below.
        assertEquals("", text(view, R.id.edittext_shop_address));

        ((EditText) view.findViewById(R.id.edittext_shop_address)).setText("1 Road");
        ((EditText) view.findViewById(R.id.edittext_shop_phone)).setText("0123");
        ((EditText) view.findViewById(R.id.edittext_shop_hours)).setText("10-20");
        // The image click starts a picker for a result. Returning a generated PNG file as the
        // result data stands in for the cropped image.
        view.findViewById(R.id.imageview_shop).performClick();
        Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(AppTestSupport.png(4))));
        view.findViewById(R.id.button_shop_save).performClick();
        // Saving completes asynchronously, so the test waits until exactly one shop node exists
        // before reading it.
        AppTestSupport.waitFor("saved", () -> AppTestSupport.userNodes("shop").size() == 1);
        ShopModel shop = AppTestSupport.userNodes("shop").get(0).getValue(ShopModel.class);
        assertEquals("1 Road", shop.shop_address);
        assertEquals(13.75, shop.shop_lat, 0);
        // ref_file names the upload under shop_info/; a download URL that has already succeeded
        // shows the image upload finished.
        assertTrue(FirebaseStorage.getInstance().getReference().child("shop_info/" + shop.ref_file)
                .getDownloadUrl().isSuccessful());
        // After a successful save, the form switches to the Update button.
        assertEquals(View.VISIBLE, view.findViewById(R.id.relativeLayoutButtonUpdateShop).getVisibility());

        // opened again, the shop shows its saved image, not the placeholder
        ImageView image = open().findViewById(R.id.imageview_shop);
        // Picasso loads off the main thread, so the test polls until the drawable is a bitmap that
        // was not created from the placeholder resource.
        AppTestSupport.waitFor("shop image", () -> image.getDrawable() instanceof BitmapDrawable
                && shadowOf(image.getDrawable()).getCreatedFromResId() != R.mipmap.ic_placeholder);
    }

    /** Fields are checked in form order and only the first empty one is marked; a new shop needs an image. */
    @Test
    public void saveMarksFirstEmptyFieldAndNeedsCroppedImage() {
        // Name and email are prefilled, so the first empty field in form order is the address.
        View view = open();
        view.findViewById(R.id.button_shop_save).performClick();
        assertEquals("Please fill shop address", error(view, R.id.edittext_shop_address));
        // Lat and hours are empty too, yet carry no error, which shows validation stops at the
        // first failure.
        assertNull(error(view, R.id.edittext_shop_lat));
        assertNull(error(view, R.id.edittext_shop_hours));

        for (int id : new int[]{R.id.edittext_shop_address, R.id.edittext_shop_lat, R.id.edittext_shop_lng,
                R.id.edittext_shop_phone, R.id.edittext_shop_hours}) {
            ((EditText) view.findViewById(id)).setText("1");
        }
        // Every field now holds "1", which also parses as a coordinate, so the only remaining
        // failure is the missing image: a toast, and nothing written.
        view.findViewById(R.id.button_shop_save).performClick();
        assertEquals("Please upload shop image profile", ShadowToast.getTextOfLatestToast());
        assertEquals(0, AppTestSupport.userNodes("shop").size());
    }

    /** A user with a shop gets it loaded with Update, which rewrites the same node and stamps it. */
    @Test
    public void existingShopIsLoadedAndUpdatedInPlace() {
        // A pushed node gets a unique key; the test later checks that Update rewrites this key and
        // does not push a new one.
        DatabaseReference node = FirebaseDatabase.getInstance().getReference().child("shop").push();
        node.setValue(new ShopModel("Ink", "2 Road", 1.5, 2.5, "555", "a@b", "9-5",
                "url", 1000L, "local-user", true, "old.png", 7L));
        View view = open();
        assertEquals("Ink", text(view, R.id.edittext_shop_name));
        assertEquals("1.5", text(view, R.id.edittext_shop_lat));
        // A user who already has a shop sees Update and not Save.
        assertEquals(View.GONE, view.findViewById(R.id.relativeLayoutButtonSaveShop).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.relativeLayoutButtonUpdateShop).getVisibility());

        ((EditText) view.findViewById(R.id.edittext_shop_hours)).setText("8-8");
        // The results are asserted straight after the click, with no wait.
        view.findViewById(R.id.button_shop_update).performClick();
        List<DataSnapshot> shops = AppTestSupport.userNodes("shop");
        assertEquals(1, shops.size());
        assertEquals(node.getKey(), shops.get(0).getKey());
        Map<?, ?> shop = shops.get(0).getValue(Map.class);
        assertEquals("8-8", shop.get("shop_hours"));
        // The create timestamp (1000) and count (7) survive the update, while an update timestamp
        // is added.
        assertEquals(1000L, shop.get("shop_create_timestamp"));
        assertEquals(7L, shop.get("shop_count"));
        assertTrue(shop.containsKey("shop_update_timestamp"));
        assertEquals("Update shop/studio success", message(ShadowDialog.getLatestDialog()));
    }

    /** Find location asks for the location permissions, then offers the settings when GPS and network are off. */
    @Test
    public void findLocationAsksPermissionThenOffersSettingsWhenLocationIsOff() {
        View view = open();
        // No permissions have been granted here, so the click requests them, with coarse location
        // first.
        view.findViewById(R.id.button_find_location).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(host).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, request.requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        LocationManager lm = (LocationManager) host.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // The test grants the permissions, disables both GPS and network, and delivers the
        // permission result itself. With no provider on, the fragment shows the settings dialog.
        host.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(host.getString(R.string.gps_not_found_message), message(ShadowDialog.getLatestDialog()));
    }

    /**
     * commitNow attaches the fragment synchronously so its views exist before the lookups. The
     * non-empty email serves as the signal that loading has finished.
     */
    private View open() {
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, ShopInfoFragment.newInstance()).commitNow();
        View view = host.findViewById(R.id.edittext_shop_name).getRootView();
        AppTestSupport.waitFor("shop loaded", () -> !text(view, R.id.edittext_shop_email).isEmpty());
        return view;
    }

    private static String message(Dialog dialog) {
        // Reads the message text of the most recent dialog; the dialog must have a view with
        // android.R.id.message.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static CharSequence error(View view, int id) {
        // Returns null when the field carries no error, which the validation asserts rely on.
        return ((EditText) view.findViewById(id)).getError();
    }

    private static String text(View view, int id) {
        return ((EditText) view.findViewById(id)).getText().toString();
    }

    /** A saved shop links its image and updates at once; a new image replaces the files; update checks fields. */
    @Test
    public void savedShopKeepsImageLinkThroughUpdates() throws Exception {
        View view = open();
        for (int id : new int[]{R.id.edittext_shop_address, R.id.edittext_shop_lat, R.id.edittext_shop_lng,
                R.id.edittext_shop_phone, R.id.edittext_shop_hours}) {
            ((EditText) view.findViewById(id)).setText("1");
        }
        // A new shop needs a cropped image, so one is supplied before saving.
        crop(view);
        view.findViewById(R.id.button_shop_save).performClick();
        AppTestSupport.waitFor("saved", () -> AppTestSupport.userNodes("shop").size() == 1);
        // The stored image URL points at a local file, which image() turns into a File.
        assertTrue(image(shop().shop_image_url).isFile());

        // Moves the clock forward so this update happens at a later time than the save.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        ((EditText) view.findViewById(R.id.edittext_shop_hours)).setText("8-8");
        view.findViewById(R.id.button_shop_update).performClick();
        // Updating with only the hours changed keeps the same node; the wait confirms the new
        // hours were written.
        AppTestSupport.waitFor("updated", () -> "8-8".equals(shop().shop_hours));

        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // Keeps the current image file so the test can show it is removed once a new crop is
        // saved.
        File before = image(shop().shop_image_url);
        crop(view);
        view.findViewById(R.id.button_shop_update).performClick();
        // The test waits for the old file to disappear, which shows a new image replaces the
        // previous files rather than adding to them.
        AppTestSupport.waitFor("new image", () -> !before.exists());
        String url = shop().shop_image_url;
        assertTrue(image(url).isFile());
        // Updating again without a new crop must leave the image URL unchanged.
        view.findViewById(R.id.button_shop_update).performClick();
        assertEquals(url, shop().shop_image_url);

        ((EditText) view.findViewById(R.id.edittext_shop_lat)).setText("");
        // Update runs the same field checks as save: an empty latitude is marked and nothing else
        // is asserted.
        view.findViewById(R.id.button_shop_update).performClick();
        assertEquals("Please select latitude", error(view, R.id.edittext_shop_lat));
    }

    private void crop(View view) throws Exception {
        view.findViewById(R.id.imageview_shop).performClick();
        // Same pick-and-return steps as the first test; it needs host, so it must run after
        // open().
        Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(AppTestSupport.png(4))));
    }

    private static ShopModel shop() {
        // The tests keep exactly one shop node, so the first snapshot is the shop.
        return AppTestSupport.userNodes("shop").get(0).getValue(ShopModel.class);
    }

    private static File image(String url) {
        // Takes the path of a file URI; the stored image URLs in these tests point at local files.
        return new File(Uri.parse(url).getPath());
    }
}
