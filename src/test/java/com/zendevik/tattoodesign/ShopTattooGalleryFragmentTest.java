/*
 * Drives ShopTattooGalleryFragment in a bare AppCompatActivity under Robolectric through several
 * flows: uploading picked images, listing with a thumbnail fallback, confirmed deletion, removal
 * from outside, listing again, and a pick answered after recreation. setUp empties the shared stub
 * database and registers a gallery activity so that a pick intent can resolve. Each test then
 * hosts the fragment through open() or through its own controller. Database events, uploads and
 * Picasso decodes land on later looper turns, so results are polled with AppTestSupport.waitFor.
 */
package com.zendevik.tattoodesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.squareup.picasso.PicassoProvider;
import com.zendevik.tattoodesign.shop.ImagesAdapter;
import com.zendevik.tattoodesign.shop.ShopImageFragment;
import com.zendevik.tattoodesign.shop.ShopTattooGalleryFragment;
import com.zendevik.tattoodesign.shop.TattooGalleryAdapter;
import com.zendevik.tattoodesign.shop.model.Gallery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class ShopTattooGalleryFragmentTest {

    /**
     * Shared by every test: push, the thumbnail setup and the adapter test put files here by name,
     * and a thumbnail is looked for as thumb_ followed by that name.
     */
    private static final StorageReference STORAGE = FirebaseStorage.getInstance().getReference().child("shop_info");
    private AppCompatActivity host;
    private View view;
    private RecyclerView grid;

    @Before
    public void setUp() {
        // The stub database is one static instance, so without this its tree would carry entries
        // from an earlier test into the empty-gallery checks.
        FirebaseDatabase.getInstance().getReference().removeValue();
        // Lets Picasso build its default instance from the provider's context, which the image
        // loads in the grid depend on.
        Robolectric.setupContentProvider(PicassoProvider.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // a gallery app on the device
        ComponentName gallery = new ComponentName("org.example.gallery", "org.example.gallery.Pick");
        // Matches ACTION_PICK on a content: URI in the default category, so a pick intent of that
        // shape finds an activity to resolve to.
        IntentFilter filter = new IntentFilter(Intent.ACTION_PICK);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("content");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(gallery);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(gallery, filter);
    }

    /** Picked images are previewed, uploaded and listed; a confirmed tap deletes entry and file. */
    @Test
    public void uploadPickedImagesListThemAndDeleteOnTap() throws Exception {
        open();
        assertEquals("Not found your tattoo image gallery.", note());
        view.findViewById(R.id.button_upload_tattoo_gallery).performClick();
        // The click must have started an activity for result; keeping its intent lets the result
        // be routed back as the answer to this request.
        Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
        // Two ClipData items is how a multi-select pick returns several images; png(4) images
        // later read back as 4 pixels wide.
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(AppTestSupport.png(4)));
        clip.addItem(new ClipData.Item(Uri.fromFile(AppTestSupport.png(4))));
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, picked);
        assertTrue(grid.getAdapter() instanceof ImagesAdapter);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals("2 new tattoo image gallery in your shop/studio.", note());
        // Uploads finish later, so poll until both gallery nodes exist before checking the success
        // dialog.
        AppTestSupport.waitFor("uploads", () -> AppTestSupport.userNodes("gallery").size() == 2);
        assertEquals("Update shop/studio success", message());

        view.findViewById(R.id.button_view_tattoo_gallery).performClick();
        // getChildCount counts laid-out rows rather than adapter items, so this also waits until
        // both rows are on screen.
        AppTestSupport.waitFor("gallery", () -> grid.getChildCount() == 2);
        assertTrue(grid.getAdapter() instanceof TattooGalleryAdapter);
        assertEquals("Show all your tattoo image gallery.\nClick  for delete image.", note());
        Gallery first = AppTestSupport.userNodes("gallery").get(0).getValue(Gallery.class);
        // tattoo_url is a file: URI here, so its path is the stored file, and the thumbnail lies
        // beside it.
        File stored = new File(Uri.parse(first.tattoo_url).getPath());
        File thumb = new File(stored.getParentFile(), "thumb_" + first.tattoo_ref_file);
        assertTrue(stored.isFile());
        // the entry is shown through the thumb_ copy the backend makes of each upload
        assertTrue(thumb.isFile());
        // Waits until the row's bitmap is 4 wide, the width of the picked images, which means
        // Picasso has set it.
        AppTestSupport.waitFor("image", () -> width(grid.getChildAt(0)) == 4);

        grid.getChildAt(0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitFor("deleted", () -> grid.getAdapter().getItemCount() == 1);
        assertEquals(1, AppTestSupport.userNodes("gallery").size());
        // Deletion removes the file and its thumb_ copy as well as the database node.
        assertFalse(stored.exists());
        assertFalse(thumb.exists());
        assertEquals("Delete Success", ShadowToast.getTextOfLatestToast());

        ShopImageFragment image = ShopImageFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, image).commitNow();
        assertTrue(image.getView() instanceof ImageView);
    }

    /** Entries show their thumbnail, else the full image; another client's removal drops just that entry. */
    @Test
    public void thumbnailElseFullImageAndRemovalsKeepTapsOnTheirEntries() throws Exception {
        // Push keys sort by creation time, so the rows come a, b, c; a gets a 2-wide thumbnail
        // over its 6-wide image.
        DatabaseReference a = push("a.png", 6);
        STORAGE.child("thumb_a.png").putBytes(Files.readAllBytes(AppTestSupport.png(2).toPath()));
        push("b.png", 6);
        // Deleting any thumb_ copy of b leaves only its full image, so its row must fall back to
        // width 6.
        STORAGE.child("thumb_b.png").delete();
        push("c.png", 6);
        open();
        // Row 0 at width 2 proves the thumbnail is preferred; row 1 at width 6 proves the
        // fallback.
        AppTestSupport.waitFor("gallery", () -> grid.getChildCount() == 3
                && width(grid.getChildAt(0)) == 2 && width(grid.getChildAt(1)) == 6);

        // Removing a's node behind the fragment's back stands for another client's delete and
        // leaves rows b and c.
        a.removeValue();
        AppTestSupport.waitFor("removed", () -> grid.getAdapter().getItemCount() == 2);
        // Row 0 now shows b, so deleting it must leave only c; a tap tied to a stale position
        // would hit the wrong entry.
        grid.getChildAt(0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitFor("deleted", () -> grid.getAdapter().getItemCount() == 1);
        List<DataSnapshot> left = AppTestSupport.userNodes("gallery");
        assertEquals(1, left.size());
        assertEquals("c.png", left.get(0).getValue(Gallery.class).tattoo_ref_file);
    }

    private void open() {
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, ShopTattooGalleryFragment.newInstance()).commitNow();
        view = host.findViewById(android.R.id.content);
        grid = view.findViewById(R.id.recycler_view_tattoo_gallery);
    }

    private String note() {
        return ((TextView) view.findViewById(R.id.tattoo_gallery_note)).getText().toString();
    }

    private static String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Picasso hands decoded images over in timed batches: the clock moves on while waiting. */
    private static int width(View item) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        Drawable drawable = ((ImageView) item.findViewById(R.id.image_view)).getDrawable();
        // No drawable, or one that is not a bitmap, gives -1, so a wait on a width keeps polling
        // until the image arrives.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getWidth() : -1;
    }

    private static DatabaseReference push(String name, int size) throws Exception {
        // getResult() is called at once, which relies on the storage Tasks being complete already.
        STORAGE.child(name).putBytes(Files.readAllBytes(AppTestSupport.png(size).toPath()));
        String url = STORAGE.child(name).getDownloadUrl().getResult().toString();
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child("gallery").push();
        ref.setValue(new Gallery(url, name, 0L, "local-user", System.currentTimeMillis()));
        return ref;
    }

    /** Showing the gallery again lists a new entry once; a late image download leaves a rebound row alone. */
    @Test
    public void galleryShownAgainListsEachEntryOnceAndRowsKeepTheirImage() throws Exception {
        push("one.png", 2);
        open();
        AppTestSupport.waitFor("gallery", () -> grid.getAdapter().getItemCount() == 1);
        // Showing the gallery a second time must not add the existing entry again, so the count
        // stays 1.
        view.findViewById(R.id.button_view_tattoo_gallery).performClick();
        AppTestSupport.waitFor("gallery again", () -> grid.getAdapter().getItemCount() == 1);
        push("two.png", 2);
        // Waiting for at least 2 keeps a duplicate from stalling the wait; the next line then
        // fails on a third row.
        AppTestSupport.waitFor("new entry", () -> grid.getAdapter().getItemCount() >= 2);
        assertEquals(2, grid.getAdapter().getItemCount());

        // entries outside the gallery, so no image of theirs is cached yet
        List<Gallery> list = new ArrayList<>();
        for (String name : new String[]{"late.png", "rebound.png"}) {
            STORAGE.child(name).putBytes(Files.readAllBytes(AppTestSupport.png(6).toPath()));
            list.add(new Gallery(STORAGE.child(name).getDownloadUrl().getResult().toString(), name, 0L, "local-user", 0L));
        }
        // late.png has no thumbnail and must show its 6-wide full image; rebound.png has a 2-wide
        // thumbnail.
        STORAGE.child("thumb_late.png").delete();
        STORAGE.child("thumb_rebound.png").putBytes(Files.readAllBytes(AppTestSupport.png(2).toPath()));
        RecyclerView.Adapter adapter = new TattooGalleryAdapter(list, host, FirebaseStorage.getInstance().getReference(), (v, p) -> { });
        // row is bound to late and then rebound to rebound, while other stays on late, so both
        // start loads for late's image.
        RecyclerView.ViewHolder row = adapter.createViewHolder(grid, 0);
        RecyclerView.ViewHolder other = adapter.createViewHolder(grid, 0);
        adapter.bindViewHolder(row, 0);
        adapter.bindViewHolder(row, 1);
        adapter.bindViewHolder(other, 0);
        // the full image comes for both rows bound to the first entry at once
        AppTestSupport.waitFor("full image", () -> width(other.itemView) == 6);
        // A 6 here would mean that late's full image, arriving after the rebind, overwrote
        // rebound's thumbnail in row.
        assertEquals(2, width(row.itemView));
    }

    /** Images picked while the screen was recreated are previewed and uploaded. */
    @Test
    public void imagesPickedAcrossRecreationAreUploaded() throws Exception {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, ShopTattooGalleryFragment.newInstance()).commitNow();
        controller.get().findViewById(R.id.button_upload_tattoo_gallery).performClick();
        // The request code is kept because recreate() replaces the activity and fragment; the
        // result is then sent to the new activity under the same code.
        int requestCode = shadowOf(controller.get()).getNextStartedActivityForResult().requestCode;
        controller.recreate();
        // callOnActivityResult calls the new activity's onActivityResult, which hands it to the
        // restored fragment; a single image comes as data, not as ClipData.
        shadowOf(controller.get()).callOnActivityResult(requestCode, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(AppTestSupport.png(4))));
        RecyclerView grid = controller.get().findViewById(R.id.recycler_view_tattoo_gallery);
        assertTrue(grid.getAdapter() instanceof ImagesAdapter);
        assertEquals(1, grid.getAdapter().getItemCount());
        AppTestSupport.waitFor("upload", () -> AppTestSupport.userNodes("gallery").size() == 1);
    }
}
