// Local stand-in for EasyImage: not the real library; gallery picks only (no camera): opens the
// system gallery, copies each picked image into a folder of the app's cache dir and hands the
// files to the callbacks.
package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

public final class EasyImage {

    /**
     * The low 8 bits of the request code carry the caller's type.
     */
    private static final int REQ_PICK_GALLERY = 0x3400;
    private static Configuration configuration = new Configuration();

    public enum ImageSource {
        GALLERY, CAMERA
    }

    public interface Callbacks {

        void onImagePickerError(Exception e, ImageSource source, int type);

        void onImagesPicked(List<File> imageFiles, ImageSource source, int type);

        void onCanceled(ImageSource source, int type);
    }

    /**
     * The folder name names the cache folder; the copy-to-public-gallery settings are kept but
     * not acted on.
     */
    public static final class Configuration {

        private String folderName = "EasyImage";
        private boolean allowMultiple;

        public Configuration setImagesFolderName(String folderName) {
            this.folderName = folderName;
            return this;
        }

        public Configuration setCopyTakenPhotosToPublicGalleryAppFolder(boolean copy) {
            return this;
        }

        public Configuration setCopyPickedImagesToPublicGalleryAppFolder(boolean copy) {
            return this;
        }

        public Configuration setAllowMultiplePickInGallery(boolean allowMultiple) {
            this.allowMultiple = allowMultiple;
            return this;
        }
    }

    private EasyImage() {
    }

    public static Configuration configuration(Context context) {
        // The context is ignored: one static configuration is shared and lasts only as long as the
        // process, whereas EasyImage keeps these settings in the app's shared preferences.
        return configuration;
    }

    public static void clearConfiguration(Context context) {
        configuration = new Configuration();
    }

    private static Intent galleryIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if (configuration.allowMultiple) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        return intent;
    }

    public static boolean canDeviceHandleGallery(Context context) {
        return galleryIntent().resolveActivity(context.getPackageManager()) != null;
    }

    public static void openGallery(Fragment fragment, int type) {
        fragment.startActivityForResult(galleryIntent(), REQ_PICK_GALLERY | (type & 0xFF));
    }

    /**
     * No photo is ever taken here.
     */
    public static File lastlyTakenButCanceledPhoto(Context context) {
        return null;
    }

    public static void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity, Callbacks callbacks) {
        if ((requestCode & ~0xFF) != REQ_PICK_GALLERY) {
            return;
        }
        int type = requestCode & 0xFF;
        if (resultCode != Activity.RESULT_OK || data == null) {
            callbacks.onCanceled(ImageSource.GALLERY, type);
            return;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        try {
            File folder = new File(activity.getCacheDir(), configuration.folderName);
            folder.mkdirs();
            List<File> files = new ArrayList<>();
            for (Uri uri : uris) {
                File file = File.createTempFile("image", "", folder);
                try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                    Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                files.add(file);
            }
            callbacks.onImagesPicked(files, ImageSource.GALLERY, type);
        } catch (IOException e) {
            callbacks.onImagePickerError(e, ImageSource.GALLERY, type);
        }
    }
}
