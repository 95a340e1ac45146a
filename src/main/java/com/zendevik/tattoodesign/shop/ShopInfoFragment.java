/*
 * Lets the signed-in user create or edit a shop record under the Realtime Database "shop" node,
 * with its picture stored in the "shop_info" Storage folder. onCreateView binds the form and calls
 * getShopInfo. That method fills the fields from the user's record, or from the account profile if
 * there is none, and shows either the save or the update button. The location button passes
 * through ShopInfoFragmentPermissionsDispatcher to a provider check and a map activity; the chosen
 * place comes back as an OnSetShopLocation bus event. A successful crop sets update_shop_image,
 * which a save requires and which makes an update upload a new file and delete the old one.
 */
package com.zendevik.tattoodesign.shop;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.zendevik.tattoodesign.AppSetting;
import com.zendevik.tattoodesign.BusProvider;
import com.zendevik.tattoodesign.R;
import com.zendevik.tattoodesign.event.OnSetShopLocation;
import com.zendevik.tattoodesign.helper.Helper;
import com.zendevik.tattoodesign.shop.model.ShopModel;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.kyleduo.switchbutton.SwitchButton;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * The permissions library uses this annotation; ShopInfoFragmentPermissionsDispatcher calls back
 * into intentToShopMap and showRationaleForLocation below.
 */
@RuntimePermissions
public class ShopInfoFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = ShopInfoFragment.class.getCanonicalName();

    /**
     * The two layouts hold the save and update buttons. setShop, setEmptyShop and a successful
     * save each make one of them visible and hide the other.
     */
    private RelativeLayout relativeLayoutButtonSaveShop, relativeLayoutButtonUpdateShop;
    private Button button_shop_save, button_shop_update, button_find_location;

    private MaterialEditText edittext_shop_name, edittext_shop_address, edittext_shop_lat, edittext_shop_lng,
            edittext_shop_phone, edittext_shop_email, edittext_shop_hours;
    /**
     * The switch's state is read at upload time and stored as is_publish.
     */
    private SwitchButton mCheckedSb;
    private ImageView imageview_shop;
    /**
     * The map activity is started through getActivity(), so its result goes to the host activity.
     * This fragment reads the location from the OnSetShopLocation event instead.
     */
    public static final int LOCATION_REQUEST_CODE = 101;
    private StorageReference mStorageRef;
    private Bitmap bitmap;
    private FirebaseAuth mAuth;
    /**
     * Read once in onCreateView. It is the value the shop query matches on and the prefix of every
     * uploaded file name.
     */
    private String uid;
    private DatabaseReference mRootRef;
    private View view;

    /**
     * shop_key stays null until getShopInfo finds a record or a save writes one, and it decides
     * between save and update. shop_image_url and ref_file are cached from that record so an
     * update without a new image keeps them.
     */
    private String shop_key, shop_image_url, ref_file;
    /**
     * shop_count is copied from the loaded record and written back unchanged on update, while new
     * shops start at 0. shop_create_timestamp is resent on every update so the replaced node keeps
     * its creation time.
     */
    private long shop_count, shop_create_timestamp;
    /**
     * True after a successful crop, meaning the image view holds a picture that still has to be
     * uploaded. Only a finished update upload resets it to false.
     */
    private boolean update_shop_image = false;

    /**
     * Folder prefix for reading the thumbnail and deleting old files. Uploads reach the same
     * folder through child("shop_info").
     */
    String firebase_directory_name = "shop_info/";

    public static ShopInfoFragment newInstance() {
        return new ShopInfoFragment();
    }

    public ShopInfoFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_shop_info, container, false);

        button_find_location = view.findViewById(R.id.button_find_location);
        button_find_location.setOnClickListener(this);

        button_shop_save = view.findViewById(R.id.button_shop_save);
        button_shop_save.setOnClickListener(this);

        button_shop_update = view.findViewById(R.id.button_shop_update);
        button_shop_update.setOnClickListener(this);

        mCheckedSb = view.findViewById(R.id.sb_use_checked);


        relativeLayoutButtonSaveShop = view.findViewById(R.id.relativeLayoutButtonSaveShop);
        // The form starts in save mode until getShopInfo finds a record.
        relativeLayoutButtonSaveShop.setVisibility(View.VISIBLE);

        relativeLayoutButtonUpdateShop = view.findViewById(R.id.relativeLayoutButtonUpdateShop);
        relativeLayoutButtonUpdateShop.setVisibility(View.GONE);

        edittext_shop_name = view.findViewById(R.id.edittext_shop_name);
        edittext_shop_address = view.findViewById(R.id.edittext_shop_address);
        edittext_shop_lat = view.findViewById(R.id.edittext_shop_lat);
        edittext_shop_lng = view.findViewById(R.id.edittext_shop_lng);
        edittext_shop_phone = view.findViewById(R.id.edittext_shop_phone);
        edittext_shop_email = view.findViewById(R.id.edittext_shop_email);
        edittext_shop_hours = view.findViewById(R.id.edittext_shop_hours);



        imageview_shop = view.findViewById(R.id.imageview_shop);
        imageview_shop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The crop is started with this fragment, so the result comes back to this
                // fragment's onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                CropImage.activity().start(getContext(), ShopInfoFragment.this);
            }
        });

        mStorageRef = FirebaseStorage.getInstance().getReference();
        mAuth = FirebaseAuth.getInstance();
        // getCurrentUser() is dereferenced directly, so a signed-in user is a precondition for
        // showing this fragment.
        uid = mAuth.getCurrentUser().getUid();
        mRootRef = FirebaseDatabase.getInstance().getReference();

        mCheckedSb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.e(TAG, "Check SwitchButton new check state: " + (isChecked ? "Checked" : "Unchecked"));
            }
        });

        // Called last because its callback writes to the views and uses the Firebase references
        // assigned above.
        getShopInfo();

        return view;
    }

    /**
     * Runs a one-time query for children of "shop" whose uid equals this user's uid. A progress
     * dialog stays up until onDataChange runs.
     */
    private void getShopInfo() {
        Helper.showDialog(getContext());
        Query initialQuery = mRootRef.child("shop").orderByChild("uid").equalTo(uid);
        initialQuery.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // only the first shop of this user is used
                boolean hasShop = false;
                // The loop breaks after the first child, so when several records match, only the
                // first in query order is loaded.
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    hasShop = true;
                    shop_key = snapshot.getKey();
                    ShopModel result = snapshot.getValue(ShopModel.class);
                    // ref_file is assigned before setShop runs because setShop builds the
                    // thumbnail path from it. These cached values also feed a later update that
                    // has no new image.
                    if (result != null) {
                        shop_image_url = result.shop_image_url;
                        ref_file = result.ref_file;
                        shop_create_timestamp = result.shop_create_timestamp;
                        setShop(result);
                    } else {
                        shop_image_url = null;
                        setEmptyShop();
                    }
                    break;
                }
                if (!hasShop) {
                    // no shop records for this user
                    setEmptyShop();
                }
                // The dialog is dismissed on both paths: when a record was found and when none
                // was.
                Helper.dismissDialog();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Log.e("onCancelled", databaseError.getMessage());
            }
        });
    }

    /**
     * Copies the record into the form, starts the thumbnail download and switches the form to
     * update mode.
     */
    private void setShop(ShopModel result) {
        edittext_shop_name.setText(result.shop_name);
        edittext_shop_address.setText(result.shop_address);
        // Coordinates are doubles shown as text, so 13.75 becomes "13.75". The upload methods
        // parse them back with Double.valueOf.
        edittext_shop_lat.setText(String.valueOf(result.shop_lat));
        edittext_shop_lng.setText(String.valueOf(result.shop_lng));
        edittext_shop_phone.setText(result.shop_phone);
        edittext_shop_email.setText(result.shop_email);
        edittext_shop_hours.setText(result.shop_hours);
        shop_count = result.shop_count;

        // Only a true value is applied. A false is_publish leaves the switch in its current state.
        if (result.is_publish) {
            mCheckedSb.setChecked(result.is_publish);
        }

        // With a uid "u1", ref_file "u1_1000.png" gives the thumbnail path
        // "shop_info/thumb_u1_1000.png".
        if (result.shop_image_url != null) {
            // Reference to the thumbnail to download
            StorageReference thumbImageRef = mStorageRef.child(firebase_directory_name + "thumb_" + ref_file);
            // The placeholder shows until the download succeeds. No failure listener is attached,
            // so on a failed download the placeholder stays.
            imageview_shop.setImageResource(R.mipmap.ic_placeholder);
            try {
                // The download is written to a temporary file in the default temp directory. It is
                // decoded into a bitmap only in the success callback.
                final File _tmpFile = File.createTempFile("img", "png");
                thumbImageRef.getFile(_tmpFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                        Bitmap bitmap = BitmapFactory.decodeFile(_tmpFile.getAbsolutePath());
                        imageview_shop.setImageBitmap(bitmap);
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // A loaded record puts the form in update mode, so the update button acts on shop_key.
        relativeLayoutButtonSaveShop.setVisibility(View.GONE);
        relativeLayoutButtonUpdateShop.setVisibility(View.VISIBLE);
    }

    private void setEmptyShop() {
        // The form is prefilled from the FirebaseAuth profile. Address, coordinates and hours stay
        // empty for the user to fill.
        edittext_shop_name.setText(mAuth.getCurrentUser().getDisplayName());
        edittext_shop_email.setText(mAuth.getCurrentUser().getEmail());
        edittext_shop_phone.setText(mAuth.getCurrentUser().getPhoneNumber());
        relativeLayoutButtonSaveShop.setVisibility(View.VISIBLE);
        relativeLayoutButtonUpdateShop.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.button_find_location:
                // The click goes through the dispatcher, so intentToShopMap runs only once both
                // location permissions are held.
                ShopInfoFragmentPermissionsDispatcher.intentToShopMapWithPermissionCheck(this);
                break;

            case R.id.button_shop_save:
                saveToFirebase();
                break;

            case R.id.button_shop_update:
                updateShopToFirebase();
                break;
        }
    }

    /**
     * Updates run only after a record has been loaded, and with the same field checks as a save.
     */
    private void updateShopToFirebase() {
        // shop_key is tested first, so validate() runs only when there is a record to update.
        if (shop_key != null && validate()) {
            uploadUpdateShop();
        }
    }

    private void saveToFirebase() {

        // validate() runs first, so empty fields are flagged even when a record already exists.
        // The save itself then runs only if no key is set.
        if (validate() && shop_key == null) {
            uploadAddNewShop();
        }
    }

    /**
     * Checks the fields in form order and stops at the first empty one. It sets that field's
     * error, so only one error shows at a time. Latitude and longitude are checked for presence
     * only, before the upload methods parse them with Double.valueOf.
     */
    private boolean validate() {
        if (edittext_shop_name.getText().toString().equals("")) {
            edittext_shop_name.setError("Please fill shop name");
            return false;
        }
        if (edittext_shop_address.getText().toString().equals("")) {
            edittext_shop_address.setError("Please fill shop address");
            return false;
        }
        if (edittext_shop_lat.getText().toString().equals("")) {
            edittext_shop_lat.setError("Please select latitude");
            return false;
        }
        if (edittext_shop_lng.getText().toString().equals("")) {
            edittext_shop_lng.setError("Please select longitude");
            return false;
        }
        if (edittext_shop_phone.getText().toString().equals("")) {
            edittext_shop_phone.setError("Please fill shop phone number");
            return false;
        }
        if (edittext_shop_email.getText().toString().equals("")) {
            edittext_shop_email.setError("Please fill email");
            return false;
        }
        if (edittext_shop_hours.getText().toString().equals("")) {
            edittext_shop_hours.setError("Please fill business hours");
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so the dispatcher can match its own request code and open the map once the
        // permissions are granted.
        ShopInfoFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Called by the dispatcher when the permissions are already held or have just been granted.
     */
    @NeedsPermission({Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})
    public void intentToShopMap() {
        checkGPSStatus();
    }

    /**
     * The dispatcher calls this when the system asks for a rationale. The request passed in can
     * proceed to the system prompt or cancel.
     */
    @OnShowRationale({Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})
    void showRationaleForLocation(PermissionRequest request) {
        showRationaleDialog(R.string.permission_location_rationale, request);
    }

    /**
     * Check if GPS or network location is on
     */
    private void checkGPSStatus() {
        // getActivity() is dereferenced, so this must run while the fragment is attached.
        final LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;

        // An exception from isProviderEnabled leaves that provider counted as disabled.
        try {
            gps_enabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }

        try {
            network_enabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
            Log.e("GPS", "checkGPSStatus:" + ex.getMessage());
        }

        // Only when both providers are off does the user get a dialog whose positive button opens
        // the location settings. Otherwise the map opens.
        if (!gps_enabled && !network_enabled) {
            // notify user
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            dialog.setMessage(R.string.gps_not_found_message);
            dialog.setNegativeButton(android.R.string.no, null);
            dialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
            });
            dialog.create().show();
        } else {
            Intent intent = new Intent(getActivity(), ShopMapsActivity.class);
            getActivity().startActivityForResult(intent, LOCATION_REQUEST_CODE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means location events reach this
        // fragment only while it is started.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Takes the place picked on the map. The coordinate fields are disabled so they can change
     * only through this event. The address is filled only when empty, so text the user typed is
     * kept.
     */
    @Subscribe
    public void onSetShopLocation(OnSetShopLocation event) {
        //set location
        edittext_shop_address.setVisibility(View.VISIBLE);
        edittext_shop_lat.setVisibility(View.VISIBLE);
        edittext_shop_lng.setVisibility(View.VISIBLE);

        edittext_shop_lat.setText(String.valueOf(event.lat));
        edittext_shop_lng.setText(String.valueOf(event.lng));
        edittext_shop_lat.setEnabled(false);
        edittext_shop_lng.setEnabled(false);

        if (edittext_shop_address.getText().toString().equals("")) {
            edittext_shop_address.setText(event.address);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only crop results are handled; any other request code is ignored.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            try {
                // If getActivityResult gives null, result.getUri() throws. The catch swallows that
                // and logs it only in debug builds.
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (result.getUri() != null) {
                    handleCropResult(result);
                }
            } catch (NullPointerException e) {
                if (AppSetting.DEBUG) {
                    Log.e("onActivityResult", e.getMessage());
                }
            }
        }
    }

    /**
     * On success, Picasso loads the cropped uri into the image view and the image is marked for
     * upload. The bytes uploaded later come from the view's drawing cache, not from the cropped
     * file.
     */
    private void handleCropResult(CropImageView.CropResult result) {

        if (result.getError() == null) {
            Picasso.get().load(result.getUri().toString()).into(imageview_shop);
            imageview_shop.setScaleType(ImageView.ScaleType.FIT_XY);
            update_shop_image = true;//update shop image
        } else {
            if (AppSetting.DEBUG) {
                Log.e("AIC", "Failed to crop image", result.getError());
            }

            Toast.makeText(getActivity(), "Image crop failed: " + result.getError().getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Requires a cropped image. It then uploads the picture, fetches its download url and pushes a
     * new shop record. The progress dialog stays up across both async steps.
     */
    private void uploadAddNewShop() {
        if (!update_shop_image) {
            Toast.makeText(getContext(), "Please upload shop image profile", Toast.LENGTH_LONG).show();
            return;
        }

        Helper.showDialog(getContext());
        // One time value serves as both the creation time and the file name. At 1000 ms with uid
        // "u1" the file is "u1_1000.png".
        Timestamp shop_new_timestamp = new Timestamp(System.currentTimeMillis());
        Long shop_new_create_timestamp = shop_new_timestamp.getTime();

        Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;

        final String shop_name = edittext_shop_name.getText().toString();
        final String shop_address = edittext_shop_address.getText().toString();
        final double shop_lat = Double.valueOf(edittext_shop_lat.getText().toString());
        final double shop_lng = Double.valueOf(edittext_shop_lng.getText().toString());
        final String shop_phone = edittext_shop_phone.getText().toString();
        final String shop_email = edittext_shop_email.getText().toString();
        final String shop_hours = edittext_shop_hours.getText().toString();
        final boolean is_publish = mCheckedSb.isChecked();

        //Get the storage reference
        StorageReference ref = mStorageRef.child("shop_info");

        // The uploaded bitmap is the image view's drawing cache, so it has the view's rendered
        // size. PNG is lossless, so the quality value 100 does not change the output.
        imageview_shop.setDrawingCacheEnabled(true);
        imageview_shop.buildDrawingCache();
        Bitmap bitmap = imageview_shop.getDrawingCache();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(compressFormat, 100, baos);
        byte[] data = baos.toByteArray();

        String timestamp = shop_new_timestamp.getTime() + "";
        final String ref_file_new = this.uid + "_" + timestamp + ".png";

        // The file goes to shop_info/<ref_file_new>.
        UploadTask mUploadTask = ref.child(ref_file_new).putBytes(data);
        mUploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                // On failure only the dialog is dismissed. No record is written and the form keeps
                // its values.
                Helper.dismissDialog();
                if (AppSetting.DEBUG) {
                    Log.e("mUploadTask", "onFailure");
                }
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                if (AppSetting.DEBUG) {
                    Log.e("mUploadTask", taskSnapshot.getMetadata().getReference().getDownloadUrl().toString());
                }
                // The drawing cache is turned off so the next upload builds a fresh bitmap from
                // the view.
                imageview_shop.setDrawingCacheEnabled(false);

                // getDownloadUrl() is a Task: the record is written once it gives the uri.
                taskSnapshot.getMetadata().getReference().getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                String shop_image_url_new = uri.toString();

                // A new shop starts with a count of 0L and uses the creation time computed before
                // the upload.
                final ShopModel shopModel = new ShopModel(
                        shop_name,
                        shop_address,
                        shop_lat,
                        shop_lng,
                        shop_phone,
                        shop_email,
                        shop_hours,
                        shop_image_url_new,
                        shop_new_create_timestamp,
                        uid,
                        is_publish,
                        ref_file_new,
                        0L
                );

                // push() creates a new unique key for the shop. It and the record's values are
                // kept, as getShopInfo keeps them, so the update button acts on this record.
                DatabaseReference shopRef = mRootRef.child("shop").push();
                // Storing the key switches later clicks from save to update, because
                // saveToFirebase needs shop_key to be null and updateShopToFirebase needs it set.
                shop_key = shopRef.getKey();
                shop_image_url = shop_image_url_new;
                ref_file = ref_file_new;
                shop_create_timestamp = shop_new_create_timestamp;
                shopRef.setValue(shopModel);

                // The form moves to update mode right after the write is issued; the write's
                // completion is not awaited.
                relativeLayoutButtonSaveShop.setVisibility(View.GONE);
                relativeLayoutButtonUpdateShop.setVisibility(View.VISIBLE);

                Helper.dismissDialog();
                    }
                });
            }
        });

    }


    /**
     * Rewrites the record at shop_key. Without a new image it writes at once with the cached url
     * and file name. With one, it first uploads a newly named file, then writes the record and
     * deletes the old files in the url callback.
     */
    private void uploadUpdateShop()
    {
        Timestamp shop_timestamp = new Timestamp(System.currentTimeMillis());
        Long shop_update_timestamp = shop_timestamp.getTime();


        Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;

        final String shop_name = edittext_shop_name.getText().toString();
        final String shop_address = edittext_shop_address.getText().toString();
        final double shop_lat = Double.valueOf(edittext_shop_lat.getText().toString());
        final double shop_lng = Double.valueOf(edittext_shop_lng.getText().toString());
        final String shop_phone = edittext_shop_phone.getText().toString();
        final String shop_email = edittext_shop_email.getText().toString();
        final String shop_hours = edittext_shop_hours.getText().toString();
        final boolean is_publish = mCheckedSb.isChecked();

        Helper.showDialog(getContext());

        // No crop since the last upload, so the cached shop_image_url and ref_file are reused
        // unchanged.
        if (!update_shop_image)
        {
            final ShopModel shopModel = new ShopModel(
                    shop_name,
                    shop_address,
                    shop_lat,
                    shop_lng,
                    shop_phone,
                    shop_email,
                    shop_hours,
                    shop_image_url,
                    shop_create_timestamp,
                    uid,
                    is_publish,
                    ref_file,
                    shop_count
            );

            DatabaseReference shopRef = mRootRef.child("shop").child(shop_key);
            shopRef.setValue(shopModel);
            // shop_update_timestamp is not one of ShopModel's constructor values, so it is set as
            // its own child after setValue has replaced the node.
            shopRef.child("shop_update_timestamp").setValue(shop_update_timestamp);
            Helper.dismissDialog();

            // The success dialog shows without waiting for the write to finish.
            showDialogUpdateSuccess();
        }
        else
        {
            //Get the storage reference
            StorageReference ref = mStorageRef.child("shop_info");



            imageview_shop.setDrawingCacheEnabled(true);
            imageview_shop.buildDrawingCache();
            Bitmap bitmap = imageview_shop.getDrawingCache();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(compressFormat, 100, baos);
            byte[] data = baos.toByteArray();

            // The update time gives the new file a fresh name, such as "u1_2000.png", so the old
            // file stays in place until it is deleted below.
            String timestamp = shop_timestamp.getTime() + "";
            final String ref_file_update = this.uid + "_" + timestamp + ".png";

            // A one-element array lets the anonymous callback assign the url, since captured
            // locals must be effectively final.
            final String[] shop_image_url_update = {""};

            UploadTask mUploadTask = ref.child(ref_file_update).putBytes(data);
            mUploadTask.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    Helper.dismissDialog();
                    // Only the dialog is dismissed. The flag stays true, so another update
                    // attempts the upload again.
                    Log.e("mUploadTask", "onFailure");
                }
            }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                    imageview_shop.setDrawingCacheEnabled(false);

                    // getDownloadUrl() is a Task: the record is written once it gives the uri.
                    taskSnapshot.getMetadata().getReference().getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                    //save shop_image to uri
                    shop_image_url_update[0] = uri.toString();

                    final ShopModel shopModel = new ShopModel(
                            shop_name,
                            shop_address,
                            shop_lat,
                            shop_lng,
                            shop_phone,
                            shop_email,
                            shop_hours,
                            shop_image_url_update[0],
                            shop_create_timestamp,
                            uid,
                            is_publish,
                            ref_file_update,
                            shop_count
                    );
                    // setValue replaces the node, so shop_update_timestamp is written afterwards
                    DatabaseReference shopRef = mRootRef.child("shop").child(shop_key);
                    shopRef.setValue(shopModel);
                    shopRef.child("shop_update_timestamp").setValue(shop_update_timestamp);
                    Helper.dismissDialog();

            // Reset so a following update without a new crop reuses this upload's url.
            update_shop_image = false;

            // The old files are deleted only once the new image and record are written.
            //DELETE OLD IMAGE FILE
            //Create a reference to the file to delete
            StorageReference oldImageRef = mStorageRef.child(firebase_directory_name + ref_file);
            // Delete the file
            oldImageRef.delete();

            //DELETE OLD THUMBNAIL FILE
            //Create a reference to the file to delete
            StorageReference oldThumbImageRef = mStorageRef.child(firebase_directory_name + "thumb_" + ref_file);
            // Delete the file
            oldThumbImageRef.delete();

            // ref_file is replaced only after the deletes above, which need the old name. The new
            // values then serve the next update, with or without an image.
            ref_file = ref_file_update;
            shop_image_url = shop_image_url_update[0];

            showDialogUpdateSuccess();
                        }
                    });
                }
            });
        }
    }

    /**
     * Plain confirmation dialog with a single OK button that dismisses it.
     */
    private void showDialogUpdateSuccess() {
        AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
        dialog.setTitle("Tattoo ShopModel/Studio");
        dialog.setMessage("Update shop/studio success");
        dialog.setButton(
                AlertDialog.BUTTON_NEUTRAL, "OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        dialog.show();
    }

    /**
     * Shows an alert dialog explaining why the permission is needed, allowing user to proceed with the request or
     * cancel it.
     *
     * @param messageResId the message id string of the message to display when the dialog is shown
     * @param request      the permission request, which has access to {@link PermissionRequest#proceed()} and
     *                     {@link PermissionRequest#cancel()} methods.
     */
    private void showRationaleDialog(@StringRes int messageResId, final PermissionRequest request) {
        // setCancelable(false) makes the user choose allow or deny, so the request always gets
        // proceed or cancel.
        new AlertDialog.Builder(getContext())
                .setPositiveButton(R.string.button_allow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialog, int which) {
                        request.proceed();
                    }
                })
                .setNegativeButton(R.string.button_deny, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialog, int which) {
                        request.cancel();
                    }
                })
                .setCancelable(false)
                .setMessage(messageResId)
                .show();
    }
}
