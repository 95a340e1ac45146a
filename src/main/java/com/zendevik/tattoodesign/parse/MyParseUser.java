/*
 * Awards reward points to the logged-in Parse user for likes, shares, downloads and uploads,
 * capped by per-action limits from MyParseConfig. addCurrentUserPoint builds a date window with
 * DatetimeHelper and dispatches on the action type. Each helper counts that user's records of the
 * matching Parse class created inside the window, and if the count is within the limit it
 * increments the user's points field and saves it. Everything finishes in background callbacks, so
 * the caller returns before any point is added; success is reported by a toast plus
 * MainActivity.setShowPoint. currentUser and currentInstallation are static state set outside this
 * class and also read by PostImage.
 */
package com.zendevik.tattoodesign.parse;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zendevik.tattoodesign.MainActivity;
import com.zendevik.tattoodesign.R;
import com.zendevik.tattoodesign.helper.DatetimeHelper;
import com.parse.CountCallback;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

public class MyParseUser {
    /**
     * Must be non-null before addCurrentUserPoint runs, because every helper calls getObjectId on
     * it.
     */
    public static ParseUser currentUser;
    public static ParseInstallation currentInstallation;
    private static String class_name = "User";

    /**
     * type must not be null, since switching on a null enum throws a NullPointerException;
     * progressBar is passed on only for share, download and upload.
     */
    public static void addCurrentUserPoint(PointType type, Context context, ProgressBar progressBar) {
        DatetimeHelper datetimeHelper = new DatetimeHelper();
        // start and today bound the createdAt filter in every helper, with both ends excluded by
        // the greater-than and less-than tests.
        String start = datetimeHelper.getStartDayStringParse();
        String today = datetimeHelper.getTodayDateStringParse();

        switch (type) {
            case LIKE:
                addLikePoint(currentUser, start, today, context);
                break;
            case SHARE:
                addSharePoint(currentUser, start, today, context, progressBar);
                break;
            case DOWNLOAD:
                addDownloadPoint(currentUser, start, today, context, progressBar);
                break;
            case UPLOAD:
                addUploadPoint(currentUser, start, today, context, progressBar);
                break;
        }
    }

    /**
     * Counts the user's PostImage rows created inside the window, matched on userObjectId, as the
     * uploads already made.
     */
    private static void addUploadPoint(final ParseObject user, String start, String today, final Context context, final ProgressBar progressBar) {
        ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("PostImage");
        query.whereEqualTo("userObjectId", user.getObjectId());
        query.whereGreaterThan("createdAt", start);
        query.whereLessThan("createdAt", today);
        query.countInBackground(new CountCallback() {
            @Override
            public void done(int count, ParseException e) {
                // Worked case: with limitUpload 3, counts 0 to 3 earn the reward and a count of 4
                // shows the limit toast; a failed count, where e is non-null, also takes the limit
                // branch.
                final int point = MyParseConfig.getPointUpload();
                int limit = MyParseConfig.getLimitUpload();
                if (e == null && count <= limit) {

                    // increment records an increase of the stored points value applied on save,
                    // rather than writing back a locally computed total.
                    user.increment("points", point);
                    user.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (e == null) {
                                // Every point type reuses the toast_upload_point text, followed by
                                // the amount and MP.
                                Toast.makeText(context, context.getString(R.string.toast_upload_point) + " " + point + " MP", Toast.LENGTH_LONG).show();
                                // Refreshes the shown points only after the save succeeds.
                                MainActivity.setShowPoint();
                            }
                        }
                    });

                } else {
                    Toast.makeText(context, context.getString(R.string.toast_upload_limit), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Same flow as uploads, counting Download rows against limitDownload.
     */
    private static void addDownloadPoint(final ParseObject user, String start, String today, final Context context, final ProgressBar progressBar) {
        ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("Download");
        query.whereEqualTo("userObjectId", user.getObjectId());
        query.whereGreaterThan("createdAt", start);
        query.whereLessThan("createdAt", today);
        query.countInBackground(new CountCallback() {
            @Override
            public void done(int count, ParseException e) {
                final int point = MyParseConfig.getPointDownload();
                int limit = MyParseConfig.getLimitDownload();
                if (e == null && count <= limit) {

                    user.increment("points", point);
                    user.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (e == null) {
                                Toast.makeText(context, context.getString(R.string.toast_upload_point) + " " + point + " MP", Toast.LENGTH_LONG).show();
                                MainActivity.setShowPoint();
                            }
                            // Runs whether or not the save failed.
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    });

                } else {
                    Toast.makeText(context, context.getString(R.string.toast_download_limit), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Same flow again, counting ShareImage rows against limitShare.
     */
    private static void addSharePoint(final ParseObject user, String start, String today, final Context context, final ProgressBar progressBar) {
        ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("ShareImage");
        query.whereEqualTo("userObjectId", user.getObjectId());
        query.whereGreaterThan("createdAt", start);
        query.whereLessThan("createdAt", today);
        query.countInBackground(new CountCallback() {
            @Override
            public void done(int count, ParseException e) {
                final int point = MyParseConfig.getPointShare();
                int limit = MyParseConfig.getLimitShare();
                if (e == null && count <= limit) {

                    user.increment("points", point);
                    user.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (e == null) {
                                Toast.makeText(context, context.getString(R.string.toast_upload_point) + " " + point + " MP", Toast.LENGTH_LONG).show();
                                MainActivity.setShowPoint();
                            }
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    });

                } else {
                    Toast.makeText(context, context.getString(R.string.toast_share_limit), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Counts Favorit rows, which store the user under userId rather than userObjectId;
     * PostImage.incrementImageFavorit writes that field only when a user is logged in, so only
     * favorites made while logged in count toward the limit.
     */
    private static void addLikePoint(final ParseObject user, String start, String today, final Context context) {
        ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("Favorit");
        query.whereEqualTo("userId", user.getObjectId());
        query.whereGreaterThan("createdAt", start);
        query.whereLessThan("createdAt", today);
        query.countInBackground(new CountCallback() {
            @Override
            public void done(int count, ParseException e) {
                final int point = MyParseConfig.getPointLike();
                int limit = MyParseConfig.getLimitLike();
                if (e == null && count <= limit) {

                    user.increment("points", point);
                    user.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            // Logs the awarded amount at error level on every save callback,
                            // successful or not.
                            Log.e("addLikePoint:", " " + point);
                            if (e == null) {
                                Toast.makeText(context, context.getString(R.string.toast_upload_point) + " " + point + " MP", Toast.LENGTH_LONG).show();
                                MainActivity.setShowPoint();
                            }
                        }
                    });

                } else {
                    Toast.makeText(context, context.getString(R.string.toast_like_limit), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Selects which record class, reward and limit addCurrentUserPoint uses.
     */
    public enum PointType {
        LIKE, SHARE, DOWNLOAD, UPLOAD
    }
}
