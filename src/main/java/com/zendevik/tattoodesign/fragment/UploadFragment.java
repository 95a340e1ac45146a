/*
 * Builds the upload form. Tapping the preview opens a content picker, and onActivityResult keeps
 * and shows the chosen URI. A Category query fills the spinner. Send reads the image bytes, saves
 * a ParseFile and then a PostImage row, and both background saves end in uploadDone. The image URI
 * and the two category lists are the state these steps share. When offline, only a placeholder
 * layout is returned, so none of the view fields are set and no query is sent.
 */
package com.zendevik.tattoodesign.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zendevik.tattoodesign.R;
import com.zendevik.tattoodesign.helper.NetworkState;
import com.zendevik.tattoodesign.parse.MyParseUser;
import com.bumptech.glide.Glide;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Uploads one picked image as a new "recent" PostImage in the chosen category, then adds the
 * user's upload points (MyParseUser checks limitUpload).
 */
public class UploadFragment extends Fragment {

    /**
     * onActivityResult matches this request code to tell the picker's answer apart from other
     * results.
     */
    private static final int PICK_IMAGE_REQUEST = 31;

    private ImageView imageview_upload;
    private Spinner spinner_upload_category;
    private EditText edittext_upload_credit;
    private Button button_upload_send;
    private ProgressBar progress_upload;
    /**
     * The application context, used for toasts and the content resolver, including from the save
     * callbacks.
     */
    private Context context;
    /**
     * Null until a pick succeeds and again after a successful upload; upload treats null as
     * nothing picked.
     */
    private Uri image_uri;
    /**
     * Parallel lists: index i of each belongs to the same spinner row.
     */
    private List<String> catRefNames = new ArrayList<>();
    private List<String> catNames = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Offline, every view field stays null and loadCategory is never called.
        if (!NetworkState.isOnline(getActivity())) {
            return inflater.inflate(R.layout.cloud_not_connect, container, false);
        }
        View view = inflater.inflate(R.layout.fragment_upload, container, false);
        context = getActivity().getApplicationContext();

        imageview_upload = view.findViewById(R.id.imageview_upload);
        spinner_upload_category = view.findViewById(R.id.spinner_upload_category);
        edittext_upload_credit = view.findViewById(R.id.edittext_upload_credit);
        button_upload_send = view.findViewById(R.id.button_upload_send);
        progress_upload = view.findViewById(R.id.progress_upload);

        imageview_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any app that serves image content can answer; its URI comes back through
                // onActivityResult with PICK_IMAGE_REQUEST.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_IMAGE_REQUEST);
            }
        });

        button_upload_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upload();
            }
        });

        // The spinner has no adapter until this query answers. Until then getSelectedItemPosition
        // returns -1, which upload rejects.
        loadCategory();
        return view;
    }

    private void loadCategory() {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Category");
        // Only categories whose cat_status is "show" are listed, in ascending cat_name order, so
        // the spinner is alphabetical.
        query.whereEqualTo("cat_status", "show");
        query.addAscendingOrder("cat_name");
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> list, ParseException e) {
                // A failed query leaves the lists and the spinner unchanged. A null activity means
                // the fragment was detached before the answer came, so no adapter can be built.
                if (e == null && getActivity() != null) {
                    // Both lists are cleared together, so a repeated query cannot leave them out
                    // of step.
                    catRefNames.clear();
                    catNames.clear();
                    for (ParseObject category : list) {
                        // One pass adds to both lists, so the row a user picks at index i has its
                        // stored reference at catRefNames index i.
                        catRefNames.add(category.getString("cat_ref_name"));
                        catNames.add(category.getString("cat_name"));
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                            android.R.layout.simple_spinner_item, catNames);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner_upload_category.setAdapter(adapter);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result without a data URI, keeps any earlier pick.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            image_uri = data.getData();
            // Glide loads only the preview; the bytes are read again from the same URI when Send
            // is tapped.
            Glide.with(this).load(image_uri).into(imageview_upload);
        }
    }

    /**
     * Saves the file first, then the PostImage row that points at it.
     */
    private void upload() {
        // This is -1 when no categories are loaded or none are shown. The same toast covers that
        // case and a missing image.
        int position = spinner_upload_category.getSelectedItemPosition();
        if (image_uri == null || position < 0) {
            Toast.makeText(context, context.getString(R.string.upload_pick_image), Toast.LENGTH_LONG).show();
            return;
        }
        // The category and credit are captured now, before any background work, so later edits
        // cannot change this upload.
        final String cat_ref_name = catRefNames.get(position);
        final String pi_credit = edittext_upload_credit.getText().toString();

        byte[] data;
        try {
            // A URI that cannot be opened throws FileNotFoundException, which is an IOException. A
            // null stream fails inside IOUtils with a NullPointerException. Both end in the
            // pick-image toast, before the button is disabled.
            InputStream inputStream = context.getContentResolver().openInputStream(image_uri);
            data = IOUtils.toByteArray(inputStream);
            inputStream.close();
        } catch (IOException | NullPointerException e) {
            Toast.makeText(context, context.getString(R.string.upload_pick_image), Toast.LENGTH_LONG).show();
            return;
        }

        // The button stays off until uploadDone, so it starts one upload at a time.
        button_upload_send.setEnabled(false);
        progress_upload.setVisibility(View.VISIBLE);

        // The time serves as the file name and as pi_id, so the newest upload has the highest pi_id.
        final long pi_id = System.currentTimeMillis();
        // For example, pi_id 1234 gives the file name "tattoo_1234.jpg". The name ends in .jpg
        // whatever format the picked bytes are in.
        final ParseFile parseFile = new ParseFile("tattoo_" + pi_id + ".jpg", data);
        parseFile.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                // A failed file save stops here, so no PostImage row is written for a file that
                // was not stored.
                if (e != null) {
                    uploadDone(e);
                    return;
                }
                ParseObject postImage = new ParseObject("PostImage");
                postImage.put("pi_id", pi_id);
                postImage.put("pi_file", parseFile);
                // getUrl is known only after the file has saved, which is why the row is built
                // inside this callback.
                postImage.put("pi_file_url", parseFile.getUrl());
                postImage.put("cat_ref_name", cat_ref_name);
                // An empty credit leaves pi_credit unset instead of storing an empty string.
                if (!pi_credit.equals("")) {
                    postImage.put("pi_credit", pi_credit);
                }
                // Every new upload starts as "recent" with a download count of 0.
                postImage.put("pi_status", "recent");
                postImage.put("pi_download", 0);
                // currentInstallation is read without a null check, so MyParseUser must have set
                // it before Send is tapped.
                postImage.put("installId", MyParseUser.currentInstallation.getInstallationId());
                // MyParseUser counts today's uploads by userObjectId.
                if (MyParseUser.currentUser != null) {
                    postImage.put("userObjectId", MyParseUser.currentUser.getObjectId());
                }
                postImage.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        uploadDone(e);
                        // Points are added only after the row has saved and only for a logged-in
                        // user. An anonymous upload still succeeds but earns nothing.
                        if (e == null && MyParseUser.currentUser != null) {
                            MyParseUser.addCurrentUserPoint(MyParseUser.PointType.UPLOAD, context, progress_upload);
                        }
                    }
                });
            }
        });
    }

    /**
     * Every end of both saves lands here. It always re-enables Send and hides the progress bar,
     * but clears the form only when e is null.
     */
    private void uploadDone(ParseException e) {
        button_upload_send.setEnabled(true);
        progress_upload.setVisibility(View.INVISIBLE);
        if (e == null) {
            // Clearing the URI forces a new pick before the next Send. The category selection is
            // kept.
            image_uri = null;
            imageview_upload.setImageResource(R.mipmap.ic_placeholder);
            edittext_upload_credit.setText("");
            Toast.makeText(context, context.getString(R.string.upload_success), Toast.LENGTH_LONG).show();
        } else {
            // On failure the image and credit stay in place, so Send can simply be tapped again.
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
