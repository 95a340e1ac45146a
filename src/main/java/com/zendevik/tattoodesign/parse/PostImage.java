/*
 * Updates PostImage rows on the Parse backend in response to user actions and reads one counter
 * back for display. Each method first fetches the row by objectId in the background, then in the
 * callback bumps or sets a field and saves it. Favorites and shares also create a separate Favorit
 * or ShareImage record, and MyParseUser counts those records when awarding points. Callers get no
 * return value, and a failed fetch is ignored because every callback acts only when e is null.
 */
package com.zendevik.tattoodesign.parse;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.zendevik.tattoodesign.R;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.text.DecimalFormat;

public class PostImage {
    private static String class_name = "PostImage";

    /**
     * Adds one to pi_download of the fetched row; a NullPointerException inside the callback is
     * logged rather than thrown.
     */
    public static void incrementImageDownload(String objectId, String cat_ref_name, String pi_file_url, String pi_file_name, String pi_credit) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery(class_name);
        query.getInBackground(
                objectId,
                new GetCallback<ParseObject>() {
                    public void done(ParseObject postImage, ParseException e) {
                        if (e == null) try {
                            postImage.increment("pi_download");
                            postImage.saveInBackground();

                        } catch (NullPointerException e1) {
                            Log.e("incrementImageDownload", e1.getMessage());
                        }
                    }
                }
        );
    }

    public static void incrementImageFavorit(final String objectId, final String cat_ref_name, final String pi_file_url, final String pi_file_name, final String pi_credit) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery(class_name);
        query.getInBackground(objectId,
                new GetCallback<ParseObject>() {
                    public void done(ParseObject postImage, ParseException e) {
                        if (e == null) try {
                            // The Favorit record and the pi_favorit counter are saved by separate
                            // calls, so one save can succeed while the other fails.
                            ParseObject favorit = new ParseObject("Favorit");
                            favorit.put("pi_objectId", objectId);
                            favorit.put("cat_ref_name", cat_ref_name);
                            favorit.put("pi_file_url", pi_file_url);
                            favorit.put("pi_file_name", pi_file_name);
                            favorit.put("pi_credit", pi_credit);
                            // currentInstallation must be set; if it is null, the
                            // NullPointerException is caught below before either save runs.
                            favorit.put("installId", MyParseUser.currentInstallation.getInstallationId());

                            //nếu có user -> lưu id user -- mục đích cộng user point
                            if (MyParseUser.currentUser != null) {
                                favorit.put("userId", MyParseUser.currentUser.getObjectId());
                            }
                            favorit.saveInBackground();
                            // The counter and the Favorit record are written only after the fetch
                            // succeeded, so an unknown objectId leaves both untouched.
                            postImage.increment("pi_favorit");
                            postImage.saveInBackground();

                        } catch (NullPointerException e1) {
                            Log.e("incrementImageDownload", e1.getMessage());
                        }
                    }
                }
        );
    }

    /**
     * shareType is stored as share_type so ShareImage records of different types can be told
     * apart.
     */
    public static void incrementImageShare(final String objectId, final String cat_ref_name, final String pi_file_url, final String pi_file_name, final String pi_credit, final String shareType) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery(class_name);
        query.getInBackground(objectId,
                new GetCallback<ParseObject>() {
                    public void done(ParseObject postImage, ParseException e) {
                        if (e == null) try {
                            ParseObject shareImage = new ParseObject("ShareImage");
                            shareImage.put("pi_objectId", objectId);
                            shareImage.put("cat_ref_name", cat_ref_name);
                            shareImage.put("pi_file_url", pi_file_url);
                            shareImage.put("pi_file_name", pi_file_name);
                            shareImage.put("pi_credit", pi_credit);
                            shareImage.put("share_type", shareType);

                            // installId is written only when non-null; a null currentInstallation
                            // itself still throws and is caught below, before anything is saved.
                            if (MyParseUser.currentInstallation.getInstallationId() != null) {
                                shareImage.put("installId", MyParseUser.currentInstallation.getInstallationId());
                            }

                            shareImage.saveInBackground();

                            postImage.increment("pi_share");
                            postImage.saveInBackground();

                        } catch (NullPointerException e1) {
                            Log.e("incrementImageShare", e1.getMessage());
                        }
                    }
                }
        );
    }

    /**
     * Resets pi_download to zero on the fetched row and saves it; nothing happens when the fetch
     * fails.
     */
    public static void setImageDownloadZero(String objectId) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery(class_name);
        query.getInBackground(
                objectId,
                new GetCallback<ParseObject>() {
                    public void done(ParseObject postImage, ParseException e) {
                        if (e == null) {
                            try {
                                postImage.put("pi_download", 0);

                            } catch (NullPointerException e1) {
                                postImage.put("pi_download", 0);

                            }
                            postImage.saveInBackground();
                        }
                    }
                }
        );
    }

    /**
     * Sets pi_status to warning, stores a Warning record with the message and email, shows a toast
     * and relaunches the app's launch activity.
     */
    public static void setStatusWarning(final String objectId, final Activity activity, final String warning_message, final String email) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery(class_name);
        query.getInBackground(
                objectId, new GetCallback<ParseObject>() {
                    public void done(final ParseObject postImage, ParseException e) {
                        if (e == null) {
                            postImage.put("pi_status", "warning");
                            postImage.saveInBackground();

                            ParseObject warning = new ParseObject("Warning");
                            warning.put("pi_objectId", objectId);
                            warning.put("warning_message", warning_message);
                            warning.put("warning_email", email);
                            warning.saveInBackground();

                            Toast.makeText(activity, activity.getString(R.string.warning_toast), Toast.LENGTH_SHORT).show();
                            // Uses the package's launch intent; FLAG_ACTIVITY_CLEAR_TOP closes any
                            // activities above an existing instance of that activity instead of
                            // stacking a new one on top.
                            Intent mStartActivity = activity.getBaseContext().getPackageManager().getLaunchIntentForPackage(activity.getBaseContext().getPackageName());
                            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activity.startActivity(mStartActivity);
                        }
                    }
                }
        );
    }

    /**
     * Writes the row's pi_download value into tv_download once the fetch completes, so the view
     * keeps its previous text until then, or for good if the fetch fails.
     */
    public static void getPostImageDownload(String objectId, final TextView tv_download) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery(class_name);
        query.getInBackground(
                objectId,
                new GetCallback<ParseObject>() {
                    public void done(ParseObject postImage, ParseException e) {
                        if (e == null) {
                            int count = postImage.getInt("pi_download");
                            // Groups digits in threes, so 1234567 becomes 1,234,567, using the
                            // default locale's grouping separator; the pattern has no fraction
                            // part, so counts show as whole numbers.
                            DecimalFormat decimalFormat = new DecimalFormat("#,###,###");
                            String download = decimalFormat.format(count);
                            tv_download.setText(download);
                        }
                    }
                }
        );
    }
}
