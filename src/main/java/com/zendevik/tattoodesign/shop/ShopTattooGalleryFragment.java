/*
 * Shows the signed-in user's tattoo gallery from the realtime database in a two-column grid, lets
 * the user pick images to upload to storage, and deletes an entry after a confirm dialog when one
 * is clicked. onCreate reads the current uid and starts the storage permission check; onCreateView
 * wires the two buttons and attaches the gallery's child listener. Picked images come back through
 * onActivityResult, are previewed by an ImagesAdapter over the shared photos list, and are each
 * uploaded; once an upload and its download URL succeed, a new gallery entry is pushed, which the
 * child listener, while attached, can add to result. The listener must be removed from an equal
 * query before a new one is attached and again in onDestroy.
 */
package com.zendevik.tattoodesign.shop;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zendevik.tattoodesign.R;
import com.zendevik.tattoodesign.helper.Helper;
import com.zendevik.tattoodesign.listener.CustomItemClickListener;
import com.zendevik.tattoodesign.shop.model.Gallery;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

@RuntimePermissions
public class ShopTattooGalleryFragment extends Fragment implements View.OnClickListener, CustomItemClickListener {
    /**
     * Storage folder prefix shared with the adapter and the delete code; it matches the
     * "shop_info" child used by imageRef, so an upload named "tattoo_x.png" lands at
     * "shop_info/tattoo_x.png" and its thumbnail is looked up at "shop_info/thumb_tattoo_x.png".
     */
    public static String firebase_directory_name = "shop_info/";
    /**
     * Bundle key under which photos is written in onSaveInstanceState and read back in
     * onCreateView.
     */
    private static final String PHOTOS_KEY = "easy_image_photos_list";
    private static final String TAG = ShopTattooGalleryFragment.class.getName();
    private Button buttonUloadTattoo;
    private Button buttonTattooGallery;
    private RecyclerView recyclerView;
    /**
     * Entries shown in the gallery, filled only by the child listener; the adapter holds this same
     * list, so showTattooGallery replaces both together.
     */
    private List<Gallery> result;
    private TattooGalleryAdapter adapter;
    /**
     * Last picked files; the ImagesAdapter reads this same list, so onPhotosReturned changes it in
     * place rather than assigning a new one.
     */
    private ArrayList<File> photos = new ArrayList<>();
    private ImagesAdapter imagesAdapter;
    private TextView tattoo_gallery_note;
    /**
     * True from a pick until the view-gallery button; while true, onChildAdded keeps the upload
     * count note instead of writing the gallery note.
     */
    private boolean upload_new = false;
    private DatabaseReference mRootRef;
    private FirebaseAuth mAuth;
    private StorageReference mStorageRef;
    private StorageReference imageRef;
    private String uid;
    /**
     * Built in onCreate, so it posts to the main thread's looper; uploads posted to it run there.
     */
    private Handler mHandler;
    /**
     * Captured in onCreate and used for the progress dialog of the last upload in a batch.
     */
    private Context context;
    /**
     * The child listener of the shown gallery, removed before another is attached and at destroy.
     */
    private ChildEventListener galleryListener;

    public static ShopTattooGalleryFragment newInstance() {
        return new ShopTattooGalleryFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAuth = FirebaseAuth.getInstance();
        // getCurrentUser() returns null when nobody is signed in, so a user must be signed in
        // before this fragment is created.
        uid = mAuth.getCurrentUser().getUid();
        mRootRef = FirebaseDatabase.getInstance().getReference();

        mStorageRef = FirebaseStorage.getInstance().getReference();
        imageRef = mStorageRef.child("shop_info");

        mHandler = new Handler();
        context = getContext();
        // Starts the permission flow at creation; a plain denial closes the screen through
        // onWriteReadExternalDenied.
        ShopTattooGalleryFragmentPermissionsDispatcher.showWriteReadExternalWithPermissionCheck(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tattoo_gallery, container, false);
        buttonUloadTattoo = (Button) view.findViewById(R.id.button_upload_tattoo_gallery);
        buttonUloadTattoo.setOnClickListener(this);
        buttonTattooGallery = (Button) view.findViewById(R.id.button_view_tattoo_gallery);
        buttonTattooGallery.setOnClickListener(this);
        tattoo_gallery_note = (TextView) view.findViewById(R.id.tattoo_gallery_note);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_tattoo_gallery);
        if (savedInstanceState != null) {
            // Restores the picked files after recreation so the preview can be rebuilt in
            // onPhotosReturned.
            photos = (ArrayList<File>) savedInstanceState.getSerializable(PHOTOS_KEY);
        }

        // Picks go into the "TattooGallery" folder and may select several images; this
        // configuration is cleared in onDestroy.
        EasyImage.configuration(getContext())
                .setImagesFolderName("TattooGallery")
                .setCopyTakenPhotosToPublicGalleryAppFolder(true)
                .setCopyPickedImagesToPublicGalleryAppFolder(true)
                .setAllowMultiplePickInGallery(true);

        // Hides the upload button when no app can handle the gallery intent, so openGallery is
        // never reached.
        checkGalleryAppAvailability();
        // The gallery is rebuilt, with a fresh listener, each time the view is created.
        showTattooGallery();
        return view;
    }

    private void checkGalleryAppAvailability() {
        if (!EasyImage.canDeviceHandleGallery(getContext())) {
            buttonUloadTattoo.setVisibility(View.GONE);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to the dispatcher, which routes it to the granted, denied or
        // never-ask-again method.
        ShopTattooGalleryFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }


    /**
     * Runs on grant; the body is empty, so a grant only lets the screen stay open.
     */
    @NeedsPermission({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    void showWriteReadExternal() {
    }


    @OnShowRationale({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    void showRationaleForWriteReadExternal(final PermissionRequest request) {
        showRationaleDialog(R.string.permission_write_rationale, request);
    }


    @OnPermissionDenied({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    void onWriteReadExternalDenied() {
        Toast.makeText(getContext(), R.string.permission_write_denied, Toast.LENGTH_SHORT).show();
        // A denial leaves the screen by performing a back press on the host activity.
        getActivity().onBackPressed();
    }


    @OnNeverAskAgain({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    void onWriteReadExternalNeverAskAgain() {
        // Unlike a plain denial, this only shows a toast and keeps the screen open.
        Toast.makeText(getContext(), R.string.permission_write_never_askagain, Toast.LENGTH_SHORT).show();
    }


    /**
     * The dialog cannot be dismissed, so the user must choose allow, which requests again, or
     * deny, which runs onWriteReadExternalDenied.
     */
    private void showRationaleDialog(@StringRes int messageResId, final PermissionRequest request) {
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

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_upload_tattoo_gallery:
                // Swaps the gallery adapter for a preview adapter over photos before the picker
                // opens; result is kept but not shown until the view-gallery button.
                imagesAdapter = new ImagesAdapter(getContext(), photos);
                GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
                recyclerView.setLayoutManager(gridLayoutManager);
                recyclerView.setHasFixedSize(true);
                recyclerView.setAdapter(imagesAdapter);
                // The type 0 passed here comes back unchanged in the EasyImage callbacks.
                EasyImage.openGallery(this, 0);
                break;
            case R.id.button_view_tattoo_gallery:
                // Clearing the flag lets onChildAdded write the gallery note again as entries
                // arrive.
                upload_new = false;
                showTattooGallery();
                break;
        }
    }

    /**
     * Each call rebuilds the list and adapter from scratch and attaches a new child listener in
     * place of the previous one.
     */
    private void showTattooGallery() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);

        result = new ArrayList<>();
        adapter = new TattooGalleryAdapter(result, getContext(), mStorageRef, this);
        recyclerView.setAdapter(adapter);

        // Child callbacks arrive later, so result is normally still empty when the check below
        // runs.
        updateShopList();

        // Shows the not-found note until onChildAdded overwrites it when entries arrive.
        if (result.size() == 0) {
            tattoo_gallery_note.setText("Not found your tattoo image gallery.");
            tattoo_gallery_note.setTextColor(getResources().getColor(R.color.holo_red_dark));
        }
    }

    private void updateShopList() {
        if (galleryListener != null) {
            // The removal is made on a query built the same way as the one the listener was added
            // to, so the same listener is found and detached.
            mRootRef.child("gallery").orderByChild("uid").equalTo(uid).removeEventListener(galleryListener);
        }
        // Matches gallery entries whose uid child equals the current uid; onChildAdded fires once
        // for each existing match and then for each new one.
        galleryListener = mRootRef.child("gallery").orderByChild("uid").equalTo(uid).addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                Gallery mGallery = dataSnapshot.getValue(Gallery.class);
                // The database key becomes refKey, which getItemIndex matches on and the delete
                // uses as the child to remove.
                mGallery.setRefKey(dataSnapshot.getKey());
                result.add(mGallery);
                adapter.notifyDataSetChanged();

                // Callbacks can arrive after the fragment is detached, when getResources would
                // throw, so the note is only touched while added.
                if (isAdded()) {
                    if (result.size() == 0) {
                        tattoo_gallery_note.setText("Not found your tattoo image gallery.");
                        tattoo_gallery_note.setTextColor(getResources().getColor(R.color.holo_red_dark));
                    } else {
                        // After a pick, arriving entries leave the upload count note in place.
                        if (!upload_new) {
                            tattoo_gallery_note.setText("Show all your tattoo image gallery.\nClick  for delete image.");
                            tattoo_gallery_note.setTextColor(getResources().getColor(R.color.holo_green_dark));
                        }
                    }
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
                Gallery mGallery = dataSnapshot.getValue(Gallery.class);
                mGallery.setRefKey(dataSnapshot.getKey());
                // The changed entry is found by its key and replaced at the same position.
                int itemIndex = getItemIndex(mGallery);
                result.set(itemIndex, mGallery);
                adapter.notifyItemChanged(itemIndex);
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                // Any exception here, such as from an index of -1 when the key is not in result,
                // is dropped and the list is left as it was.
                try {
                    Gallery mGallery = dataSnapshot.getValue(Gallery.class);
                    mGallery.setRefKey(dataSnapshot.getKey());
                    int itemIndex = getItemIndex(mGallery);
                    result.remove(itemIndex);
                    adapter.notifyItemRemoved(itemIndex);
                } catch (Exception ex) {
                }
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Linear search by refKey; with keys [a, b, c] and key b it returns 1, and it returns -1 when
     * no entry has the key.
     */
    private int getItemIndex(Gallery gallery) {
        int index = -1;
        for (int i = 0; i < result.size(); ++i) {
            if (result.get(i).getRefKey().equals(gallery.getRefKey())) {
                index = i;
                break;
            }
        }
        return index;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // EasyImage reads the picker result and calls exactly one of the callbacks below.
        EasyImage.handleActivityResult(requestCode, resultCode, data, getActivity(), new DefaultCallback() {
            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
                e.printStackTrace();
            }

            @Override
            public void onImagesPicked(@NonNull List<File> imageFiles, EasyImage.ImageSource source, int type) {
                // Set before onPhotosReturned so entries pushed by these uploads do not overwrite
                // the upload note.
                upload_new = true;
                onPhotosReturned(imageFiles);
            }

            @Override
            public void onCanceled(EasyImage.ImageSource source, int type) {
                // Only a cancelled camera capture leaves a file behind, so only that case deletes
                // one.
                if (source == EasyImage.ImageSource.CAMERA) {
                    File photoFile = EasyImage.lastlyTakenButCanceledPhoto(getContext());
                    if (photoFile != null) photoFile.delete();
                }
            }
        });
    }

    private void onPhotosReturned(List<File> returnedPhotos) {
        // Updated in place because imagesAdapter holds this same list.
        photos.clear();
        photos.addAll(returnedPhotos);
        // The null check also covers a recreated fragment, where the button that builds the
        // adapter was not pressed.
        if (imagesAdapter == null) {
            // The fragment was recreated while the gallery was open: the preview is built here.
            imagesAdapter = new ImagesAdapter(getContext(), photos);
            recyclerView.setAdapter(imagesAdapter);
        }
        imagesAdapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(photos.size() - 1);
        for (int i = 0; i < returnedPhotos.size(); i++) {
            // Only the last file is flagged: for three files the flags are false, false, true, so
            // one progress dialog and one success dialog show.
            uploadImage(returnedPhotos.get(i), i == returnedPhotos.size() - 1);
        }
        // Two files give "2 new tattoo image gallery in your shop/studio."; an empty list gives an
        // empty count.
        String count = !returnedPhotos.isEmpty() ? String.valueOf(returnedPhotos.size()) : "";
        tattoo_gallery_note.setText(count + " new tattoo image gallery in your shop/studio.");
        tattoo_gallery_note.setTextColor(getResources().getColor(R.color.holo_yellow_dark));
    }

    private void uploadImage(File file, final boolean checkLastUpload) {
        // Milliseconds since the epoch; used in the file name and stored in the entry.
        final Long tsLong = new java.sql.Timestamp(System.currentTimeMillis()).getTime();
        String timestamp = tsLong.toString();
        int min = 1, max = 100000;
        // Math.random() is in [0, 1), so this gives 1 to 100000; 0.5 gives 50001.
        int rand_num = (int) (Math.random() * max + min);
        // The random part keeps apart files picked in the same millisecond by the same user.
        final String tattoo_ref_file = "tattoo_" + uid + "_" + timestamp + "_" + rand_num + ".png";
        final Uri uri = Uri.fromFile(file);

        // The thread only posts to mHandler, so uploadToStorage itself runs on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        uploadToStorage(tattoo_ref_file, uri, tsLong, checkLastUpload);
                    }
                });
            }
        }).start();
    }

    private void showDialogUpdateSuccess() {
        AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
        alertDialog.setTitle("Tattoo ShopModel/Studio");
        alertDialog.setMessage("Update shop/studio success");
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Pairs with the Helper.showDialog call made for the last upload.
                        Helper.dismissDialog();
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    /**
     * Uploads one file to shop_info; on success it asks for the download URL and pushes a new
     * gallery entry holding the URL, file name, 0, uid and time.
     */
    private void uploadToStorage(final String tattoo_ref_file, final Uri uri, final long tsLong, final boolean checkLastUpload) {
        StorageReference storagePath = imageRef.child(tattoo_ref_file);
        UploadTask uploadTask = storagePath.putFile(uri);
        if (checkLastUpload) {
            // The progress dialog shows only for the last file, but a failure of any upload
            // dismisses it.
            Helper.showDialog(context);
        }
        uploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                // Handle unsuccessful uploads
                Helper.dismissDialog();
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                // getDownloadUrl() is a Task: the entry is written once it gives the uri.
                taskSnapshot.getMetadata().getReference().getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                String downloadUrl = uri.toString();
                Gallery mGallery = new Gallery(downloadUrl, tattoo_ref_file, 0L, uid, tsLong);
                // push() creates a new unique key, which the child listener later reads as refKey.
                mRootRef.child("gallery").push().setValue(mGallery); //update data
                    }
                });

                // The success dialog shows once the last file is stored, without waiting for its
                // URL fetch and database write or for earlier uploads.
                if (checkLastUpload)
                    showDialogUpdateSuccess();
            }
        });
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the picked files so the preview can be rebuilt after recreation.
        outState.putSerializable(PHOTOS_KEY, photos);
    }

    @Override
    public void onDestroy() {
        // Drops the EasyImage settings made in onCreateView, and the gallery's child listener.
        EasyImage.clearConfiguration(getContext());
        // Detaches the listener from an equal query so callbacks stop after the fragment is gone.
        if (galleryListener != null) {
            mRootRef.child("gallery").orderByChild("uid").equalTo(uid).removeEventListener(galleryListener);
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(View view, int position) {
        // Both values are read before the dialog opens, so the confirm uses this entry even if
        // result changes meanwhile.
        final String ref_file = result.get(position).tattoo_ref_file;
        final String key = result.get(position).getRefKey();
        new AlertDialog.Builder(getContext())
                .setTitle("Tattoo Image Delete")
                .setMessage("Do you really want to delete image ?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("confirm", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        tattooGalleryDelete(ref_file, key);
                    }
                })
                .setNegativeButton("cancel", null).show();
    }

    /**
     * Removes the database entry first and only on success deletes the stored file and its thumb_
     * copy, without waiting for those deletes; removing the entry fires onChildRemoved, which
     * drops the cell.
     */
    private void tattooGalleryDelete(final String ref_file, final String key) {
        try {
            Helper.showDialog(getContext());
            mRootRef.child("gallery").child(key).removeValue().addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    StorageReference fileRef = mStorageRef.child(firebase_directory_name + ref_file);
                    fileRef.delete();
                    fileRef = mStorageRef.child(firebase_directory_name + "thumb_" + ref_file);
                    fileRef.delete();
                    Toast.makeText(getContext(), "Delete Success", Toast.LENGTH_SHORT).show();
                    Helper.dismissDialog();
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Helper.dismissDialog();
                    Toast.makeText(getContext(), R.string.cloud_not_connect, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception ex) {
            Log.e("tattooGalleryDelete", ex.getMessage());
        }
    }
}
