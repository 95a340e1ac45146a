/*
 * Builds one full-screen detail page per Parse post object for a ViewPager, and connects each
 * page's buttons to Parse, Glide, DownloadManager, Ion and the Messenger SDK. instantiateItem
 * inflates the page, fills in the category, download count, credit and image, and then attaches
 * listeners. The favourite button queries and edits the "Favorit" class. Save, share and the other
 * social buttons go through saveImageToSDCard, while the Messenger button goes through
 * onMessengerButtonClicked. The is_loading and is_sharing flags and the saveView, shareView,
 * ibSave, ibShare and socail_loading fields belong to the adapter, not to a page, so the save
 * button and the share button each run one job at a time across all pages. The context must be a
 * FullCommentActivity, because many steps cast it to one.
 */
package com.zendevik.tattoodesign.adapter;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zendevik.tattoodesign.AppSetting;
import com.zendevik.tattoodesign.FullCommentActivity;
import com.zendevik.tattoodesign.R;
import com.zendevik.tattoodesign.WarningActivity;
import com.zendevik.tattoodesign.helper.FileDirHelper;
import com.zendevik.tattoodesign.helper.NetworkState;
import com.zendevik.tattoodesign.parse.Category;
import com.zendevik.tattoodesign.parse.MyParseConfig;
import com.zendevik.tattoodesign.parse.MyParseUser;
import com.zendevik.tattoodesign.parse.PostImage;
import com.zendevik.tattoodesign.sqliteDb.SQLiteManager;
import com.zendevik.tattoodesign.view.TypefaceTextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.facebook.share.widget.LikeView;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import me.zhanghai.android.materialprogressbar.IndeterminateProgressDrawable;

/**
 * Pager adapter whose page keys are the inflated page views themselves. Position n always shows
 * dataList.get(n), and every listener reads its post fields from that list again at click time.
 */
public class FullCommentAdapter extends PagerAdapter {

    /**
     * Holds the activity passed to the constructor, typed as Context. It is cast to Activity or
     * FullCommentActivity for toolbars, progress drawables, interstitials, activity results and
     * Messenger sharing.
     */
    private Context context;
    private LayoutInflater inflater;
    /**
     * Progress bar of the page whose social button was tapped last. social_loading sets it before
     * each social action, so it always points at the page that started the most recent social job.
     */
    private ProgressBar socail_loading;

    /**
     * Guards the save button on every page. While it is true, save taps are ignored. The
     * completion receiver clears it for a "save" download, and so do the early exits when there is
     * no network or no external storage.
     */
    private boolean is_loading = false;
    /**
     * Guards the share button on every page in the same way. The shareEnded runnable clears it
     * after the Glide bitmap load succeeds or fails, and the no-network and no-storage exits clear
     * it too.
     */
    private boolean is_sharing = false;
    /**
     * Save and share layouts tapped last. The receiver and shareEnded reset their selected state
     * and backgrounds, which is why a single shared field per button is enough while the flags
     * block a second job.
     */
    private View saveView;
    private View shareView;
    /**
     * Icons inside the tapped save and share layouts. Each click handler looks them up again, so
     * they always match saveView and shareView.
     */
    ImageButton ibSave;
    ImageButton ibShare;
    /**
     * The helper, the media directory and the database manager are all reassigned on every
     * instantiateItem call. Listeners therefore use whatever the most recently built page
     * assigned.
     */
    private FileDirHelper fileDirHelper;
    private File mediaStorageDir;
    private SQLiteManager sqLiteManager;

    /**
     * Request code handed to MessengerUtils.shareToMessenger, so the activity can tell the
     * Messenger share result apart from the social-app codes 11, 44, 55, 622 and 623.
     */
    private static final int REQUEST_CODE_SHARE_TO_MESSENGER = 1;

    /**
     * Overwritten by each instantiateItem with that page's category. The favourite and download
     * code reads its own local copies instead, so this field does not decide which page a click
     * affects.
     */
    String cat_ref_name;

    /**
     * Interstitial shown by showFullAds. The full-screen callback sets this field to null once the
     * ad appears, so any one ad object is shown at most once.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * List of post objects, stored as given. Its size is the page count, and every page and
     * listener indexes it by position.
     */
    List<ParseObject> dataList;

    /**
     * Calls setSupportActionBar and other activity methods through casts, so only a
     * FullCommentActivity is accepted. MobileAds initialisation starts here with an empty
     * completion callback, so the adapter never waits for it.
     */
    public FullCommentAdapter(FullCommentActivity context, List<ParseObject> dataList) {
        this.context = context;
        this.dataList = dataList;

        // init ads

        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
    }

    /**
     * One page per post object. An empty list gives a pager with no pages.
     */
    @Override
    public int getCount() {
        return dataList.size();
    }

    /**
     * instantiateItem returns the page view as its key object, so identity comparison is enough
     * here.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Inflates pager_detail without attaching it, fills it from dataList.get(position), attaches
     * every listener, and then adds the view to the container itself. The final position is
     * captured by all the listeners on this page.
     */
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View itemView;

        // The inflater is fetched again for each page and stored in the field. Nothing else in the
        // adapter reads the field.
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        itemView = inflater.inflate(R.layout.pager_detail, container,
                false);

        // The holder exists only inside this call. Its views stay reachable through the listener
        // closures and are not stored as a view tag.
        final Holder holder = new Holder();

        // init
        fileDirHelper = new FileDirHelper();
        // The media directory comes from AppSetting. Save, share and the social buttons join it
        // with the Parse file name to find an earlier local copy.
        AppSetting appSetting = new AppSetting();
        sqLiteManager = SQLiteManager.getInstance(context.getApplicationContext());
        mediaStorageDir = appSetting.getMediaStorageDir();
        // header

        holder.toolbar = (Toolbar) itemView
                .findViewById(R.id.toolbar);
        ((FullCommentActivity) context).setSupportActionBar(holder.toolbar);
        ((FullCommentActivity) context).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((FullCommentActivity) context).getSupportActionBar().setTitle("");

        // The category label is looked up from the stored reference name through
        // Category.getCatName. get(...).toString() throws if the post has no cat_ref_name.
        holder.tv_cat_name = itemView.findViewById(R.id.cat_name);
        cat_ref_name = dataList.get(position).get("cat_ref_name").toString();
        String cat_name = Category.getCatName(cat_ref_name);
        holder.tv_cat_name.setText(cat_name);

        // text_download is assigned before the cast so the catch block can still write to it. A
        // missing pi_download makes get return null, and the (int) unboxing throws
        // NullPointerException. In that case the server count is reset with setImageDownloadZero
        // and the page shows "0".
        try {
            holder.text_download = itemView.findViewById(R.id.text_download);
            int download = (int) dataList.get(position).get("pi_download");
            // The pattern groups every three digits. For example, 1234567 becomes "1,234,567". It
            // uses the default locale's grouping separator, which is why the save handler strips
            // every non-digit before parsing this text back.
            DecimalFormat decimalFormat = new DecimalFormat("#,###,###");
            String format_download = decimalFormat.format(download);

            holder.text_download.setText(format_download);
        } catch (NullPointerException e) {
            PostImage.setImageDownloadZero(dataList.get(position).getObjectId());
            holder.text_download.setText("0");
        }

        holder.image_credit = itemView.findViewById(R.id.image_credit);
        // A missing credit leaves text_credit as the layout defines it. A present one shows as
        // "Credit: " followed by the stored value.
        Object credit_value = dataList.get(position).get("pi_credit");
        String credit = credit_value == null ? null : credit_value.toString();
        if (!(credit == null)) {
            TypefaceTextView text_credit = itemView.findViewById(R.id.text_credit);
            String credit_text = "Credit: " + credit;
            text_credit.setText(credit_text);
        }

        // middle image

        holder.imagePost = itemView.findViewById(R.id.backdrop);
        // The URL comes from get(...).toString(), which throws on a missing field, and the file
        // name comes from the pi_file ParseFile. That name is used for local copies under
        // mediaStorageDir.
        final String url_image = dataList.get(position).get("pi_file_url").toString();
        final String image_name = ((ParseFile) dataList.get(position).get("pi_file")).getName();

        if (!(url_image == null)) {
            // Glide shows header_placeholder both while loading and on error, and fits the whole
            // image inside the view.
            Glide.with(context)
                    .load(url_image)
                    .apply(new RequestOptions()
                            .placeholder(R.mipmap.header_placeholder)
                            .error(R.mipmap.header_placeholder).fitCenter()).into(holder.imagePost);
        }

        // fab button
        holder.fab = (FloatingActionButton) itemView.findViewById(R.id.fabBtn);
        // The button's selected state means "liked". A tap flips it at once, before any Parse
        // query answers, and then adds or removes a Favorit record to match.
        holder.fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                v.setSelected(!v.isSelected());

                // Post fields are read at click time. A missing credit becomes "N/A", so the
                // increment calls always get a non-null credit.
                final String objectId = dataList.get(position).getObjectId();
                final String cat_ref_name = dataList.get(position).getString("cat_ref_name");
                final String pi_file_url = dataList.get(position).getString("pi_file_url");
                final String pi_file_name = dataList.get(position).getParseFile("pi_file").getName();
                final String pi_credit = dataList.get(position).getString("pi_credit") == null ? "N/A" : dataList.get(position).getString("pi_credit");


                // Like branch. Signed-in users match Favorit rows by either installation id or
                // user id. Anonymous users match by installation id only.
                if (v.isSelected()) {
                    //check before incre favorit
                    if (MyParseUser.currentUser != null) {
                        // The two queries are combined with ParseQuery.or. A favourite saved on
                        // this device before sign-in, or under the same user on another device, is
                        // therefore found.
                        ParseQuery<ParseObject> parseQuery1 = ParseQuery.getQuery("Favorit");
                        parseQuery1.whereEqualTo("pi_objectId", objectId);
                        parseQuery1.whereEqualTo("installId", MyParseUser.currentInstallation.getInstallationId());
                        ParseQuery<ParseObject> parseQuery2 = ParseQuery.getQuery("Favorit");
                        parseQuery2.whereEqualTo("pi_objectId", objectId);
                        parseQuery2.whereEqualTo("userId", MyParseUser.currentUser.getObjectId());
                        List<ParseQuery<ParseObject>> parseQueryList = new ArrayList<>();
                        parseQueryList.add(parseQuery1);
                        parseQueryList.add(parseQuery2);
                        ParseQuery.or(parseQueryList).findInBackground(new FindCallback<ParseObject>() {
                            @Override
                            public void done(List<ParseObject> list, ParseException e) {
                                if (e == null) {
                                    // The increment calls run inside the delete callback whatever
                                    // its ParseException is, so they always follow the delete
                                    // attempt. This branch adds no user points.
                                    if (list.size() > 0) {
                                        // delete the first existing favorit, then increment
                                        for (ParseObject po : list) {
                                            po.deleteInBackground(new DeleteCallback() {
                                                @Override
                                                public void done(ParseException e) {
                                                    PostImage.incrementImageFavorit(objectId,
                                                            cat_ref_name,
                                                            pi_file_url,
                                                            pi_file_name,
                                                            pi_credit);
                                                    Category.incrementCategoryFavorit(cat_ref_name);
                                                }
                                            });
                                            // The break limits the loop to the first matching row.
                                            // Any further duplicate rows are left as they are.
                                            break;
                                        }
                                    } else {
                                        // No earlier favourite exists, so the image and category
                                        // favourite counts go up. Only this path also awards LIKE
                                        // points, passing no progress bar.
                                        PostImage.incrementImageFavorit(objectId,
                                                cat_ref_name,
                                                pi_file_url,
                                                pi_file_name,
                                                pi_credit);
                                        Category.incrementCategoryFavorit(cat_ref_name);
                                        MyParseUser.addCurrentUserPoint(MyParseUser.PointType.LIKE, context.getApplicationContext(), null);
                                    }
                                }
                            }
                        });
                    } else {
                        // Anonymous like: the query uses only the installation id. Neither of its
                        // paths awards points, because points need a current user.
                        ParseQuery<ParseObject> parseQuery1 = ParseQuery.getQuery("Favorit");
                        parseQuery1.whereEqualTo("pi_objectId", objectId);
                        parseQuery1.whereEqualTo("installId", MyParseUser.currentInstallation.getInstallationId());
                        parseQuery1.findInBackground(new FindCallback<ParseObject>() {
                            @Override
                            public void done(List<ParseObject> list, ParseException e) {
                                // On a query error nothing changes, as in the signed-in branch.
                                if (e != null) return;
                                if (list.size() > 0) {
                                    // delete obj favorit in parse class
                                    for (ParseObject po : list) {
                                        po.deleteInBackground(new DeleteCallback() {
                                            @Override
                                            public void done(ParseException e) {
                                                PostImage.incrementImageFavorit(objectId,
                                                        cat_ref_name,
                                                        pi_file_url,
                                                        pi_file_name,
                                                        pi_credit);
                                                Category.incrementCategoryFavorit(cat_ref_name);
                                            }
                                        });
                                        break;
                                    }
                                } else {
                                    PostImage.incrementImageFavorit(objectId,
                                            cat_ref_name,
                                            pi_file_url,
                                            pi_file_name,
                                            pi_credit);
                                    Category.incrementCategoryFavorit(cat_ref_name);

                                }
                            }
                        });
                    }

                    // Runs on every like tap right after the queries are started, without waiting
                    // for them. Unlikes never show an ad.
                    showFullAds();
                } else {
                    // unlike
                    if (MyParseUser.currentUser != null) {
                        // Unlike branch. It uses the same query shape as the like branch but only
                        // deletes a record. No counter is lowered here.
                        ParseQuery<ParseObject> parseQuery1 = ParseQuery.getQuery("Favorit");
                        parseQuery1.whereEqualTo("pi_objectId", objectId);
                        parseQuery1.whereEqualTo("installId", MyParseUser.currentInstallation.getInstallationId());
                        ParseQuery<ParseObject> parseQuery2 = ParseQuery.getQuery("Favorit");
                        parseQuery2.whereEqualTo("pi_objectId", objectId);
                        parseQuery2.whereEqualTo("userId", MyParseUser.currentUser.getObjectId());
                        List<ParseQuery<ParseObject>> parseQueryList = new ArrayList<>();
                        parseQueryList.add(parseQuery1);
                        parseQueryList.add(parseQuery2);
                        ParseQuery.or(parseQueryList).findInBackground(new FindCallback<ParseObject>() {
                            @Override
                            public void done(List<ParseObject> list, ParseException e) {
                                if (e == null) {
                                    if (list.size() > 0) {
                                        // delete only the first favorit found
                                        for (ParseObject po : list) {
                                            // The delete runs without a callback, so its failure
                                            // goes unnoticed and the button stays unselected
                                            // anyway.
                                            po.deleteInBackground();
                                            break;
                                        }
                                    }
                                }
                            }
                        });
                    } else {
                        ParseQuery<ParseObject> parseQuery1 = ParseQuery.getQuery("Favorit");
                        parseQuery1.whereEqualTo("pi_objectId", objectId);
                        parseQuery1.whereEqualTo("installId", MyParseUser.currentInstallation.getInstallationId());
                        parseQuery1.findInBackground(new FindCallback<ParseObject>() {
                            @Override
                            public void done(List<ParseObject> list, ParseException e) {
                                // On a query error nothing changes, as in the signed-in branch.
                                if (e != null) return;
                                if (list.size() > 0) {
                                    // delete obj favorit in parse class
                                    for (ParseObject po : list) {
                                        // Deletes only the first record found for this
                                        // installation. An empty result changes nothing.
                                        po.deleteInBackground();
                                        break;
                                    }
                                }
                            }
                        });
                    }
                }
            }
        });

        // Sets the button's initial state from the server asynchronously. Until the query answers,
        // the button keeps the selected state that inflation gave it.
        setFavoritIcon(position, holder.fab);

        holder.layout_save = itemView.findViewById(R.id.layout_save);
        // Starts a download of the post image through saveImageToSDCard with the action "save".
        // The download completion receiver, not this handler, later resets the button.
        holder.layout_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Taps on the save button of any page are dropped while a save is running, because
                // is_loading belongs to the adapter.
                if (!is_loading) {
                    saveView = v;
                    // The selected state decides the branch below: selected starts a save,
                    // unselected only restores the idle look.
                    v.setSelected(!v.isSelected());

                    ibSave = v.findViewById(R.id.ib_save);
                    final ProgressBar progressBar = v.findViewById(R.id.progress_download);
                    // Each tap builds a new indeterminate drawable, tinted with colorPrimaryDark
                    // in LIGHTEN mode, for this page's download progress bar.
                    IndeterminateProgressDrawable indeterminateProgressDrawable = new IndeterminateProgressDrawable((Activity) context);
                    indeterminateProgressDrawable.setColorFilter(((Activity) context).getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.LIGHTEN);
                    progressBar.setIndeterminateDrawable(indeterminateProgressDrawable);

                    if (v.isSelected()) {
                        is_loading = true;
                        v.setBackgroundResource(R.drawable.border_outline_press);
                        ibSave.setBackgroundResource(R.mipmap.ic_save_press);
                        progressBar.setVisibility(View.VISIBLE);

                        // The order of checks is network first, then external storage. Each
                        // failure shows a toast and puts the button back to idle, so is_loading
                        // never stays true without a download.
                        if (NetworkState.isOnline(context)) {
                            if (fileDirHelper.isExternalStorageAvaiable()) {
                                // Any earlier copy at mediaStorageDir plus the Parse file name is
                                // deleted first. The download itself goes to the public Downloads
                                // directory chosen inside saveImageToSDCard.
                                String file_path = mediaStorageDir + File.separator + image_name;
                                File file_check = new File(file_path);
                                if (file_check.exists()) {
                                    file_check.delete();
                                }
                                saveImageToSDCard(url_image, file_path, "save", progressBar,
                                        position, holder.imagePost);
                                // increased download in android
                                // Any grouping separator of the locale is dropped with the other
                                // non-digits.
                                int old_download = Integer.parseInt(holder.text_download.getText()
                                        .toString().replaceAll("\\D", "")); // "20,123" > 20123
                                // The on-screen count goes up as soon as the download is enqueued,
                                // before success is known. The server count goes up only in the
                                // completion receiver, and only on success.
                                old_download++;
                                DecimalFormat decimalFormat = new DecimalFormat("#,###,###"); // add comma digit
                                String format_download = decimalFormat.format(old_download); // "5130" > "5,130"
                                holder.text_download.setText(format_download);
                            } else {
                                Toast.makeText(context, "Environment.DIRECTORY_DCIM:not ready work", Toast.LENGTH_SHORT).show();
                                // no download starts: the button is idle again
                                is_loading = false;
                                v.setSelected(false);
                                v.setBackgroundResource(R.drawable.border_outline);
                                ibSave.setBackgroundResource(R.mipmap.ic_save);
                                progressBar.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            // not internet
                            Toast.makeText(context, "Please connect internet !", Toast.LENGTH_LONG).show();
                            // Offline: the save is refused and the button is reset, just as when
                            // storage is unavailable.
                            is_loading = false;
                            v.setSelected(false);
                            v.setBackgroundResource(R.drawable.border_outline);
                            ibSave.setBackgroundResource(R.mipmap.ic_save);
                            progressBar.setVisibility(View.INVISIBLE);
                        }

                    } else {
                        // Reached only when a tap deselects the button while no save is running.
                        // It just restores the idle backgrounds.
                        v.setBackgroundResource(R.drawable.border_outline);
                        ibSave.setBackgroundResource(R.mipmap.ic_save);
                    }
                }
            }
        });

        // open share option
        holder.layout_share = itemView.findViewById(R.id.layout_share);
        // Shares the post image through a system chooser via saveImageToSDCard with the action
        // "share". It follows the same guard, toggle and reset pattern as the save handler, but
        // with is_sharing.
        holder.layout_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!is_sharing) {
                    shareView = v;
                    v.setSelected(!v.isSelected());

                    ibShare = v.findViewById(R.id.ib_share);
                    final ProgressBar progressBar = v.findViewById(R.id.progress_share);
                    IndeterminateProgressDrawable indeterminateProgressDrawable = new IndeterminateProgressDrawable((Activity) context);
                    indeterminateProgressDrawable.setColorFilter(((Activity) context).getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.LIGHTEN);
                    progressBar.setIndeterminateDrawable(indeterminateProgressDrawable);

                    if (v.isSelected()) {
                        is_sharing = true;
                        v.setBackgroundResource(R.drawable.border_outline_press);
                        ibShare.setBackgroundResource(R.mipmap.ic_share_press);
                        progressBar.setVisibility(View.VISIBLE);

                        if (NetworkState.isOnline(context)) {
                            if (fileDirHelper.isExternalStorageAvaiable()) {
                                String file_path = mediaStorageDir + File.separator + image_name;
                                File file_check = new File(file_path);
                                if (file_check.exists()) {
                                    file_check.delete();
                                }
                                // "share" takes the Glide bitmap path, not DownloadManager. Unlike
                                // a save, no download count changes, either on screen or on the
                                // server.
                                saveImageToSDCard(url_image, file_path, "share", progressBar,
                                        position, holder.imagePost);
                            } else {
                                Toast.makeText(context, "Environment.DIRECTORY_DCIM:ไม่ work", Toast.LENGTH_SHORT).show();
                                // no share starts: the button is idle again
                                is_sharing = false;
                                v.setSelected(false);
                                v.setBackgroundResource(R.drawable.border_outline);
                                ibShare.setBackgroundResource(R.mipmap.ic_share);
                                progressBar.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            // not internet
                            Toast.makeText(context, "Please connect internet !", Toast.LENGTH_LONG).show();
                            is_sharing = false;
                            v.setSelected(false);
                            v.setBackgroundResource(R.drawable.border_outline);
                            ibShare.setBackgroundResource(R.mipmap.ic_share);
                            progressBar.setVisibility(View.INVISIBLE);
                        }

                    } else {
                        v.setBackgroundResource(R.drawable.border_outline);
                        ibShare.setBackgroundResource(R.mipmap.ic_share);
                    }
                }
            }
        });

        // Enqueues a download with the action "fb" and then opens the newsfeed URI. Both run
        // inside the try, so the download is already enqueued when the web fallback with request
        // code 623 is used.
        holder.fb = (ImageView) itemView.findViewById(R.id.image_fb);
        holder.fb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkState.isOnline(context)) {
                    // Points socail_loading at this page's progress bar before the download uses
                    // it. The social handlers call it before checking storage.
                    social_loading(itemView);
                    if (fileDirHelper.isExternalStorageAvaiable()) {
                        String file_path = mediaStorageDir + File.separator + image_name;
                        File file_check = new File(file_path);
                        if (file_check.exists()) {
                            file_check.delete();
                        }
                        try {
                            saveImageToSDCard(url_image, file_path, "fb", socail_loading,
                                    position, holder.imagePost);
                            // Request code 622 is used for the app URI and 623 for the browser
                            // fallback.
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("facebook://facebook.com/newsfeed"));
                            ((FullCommentActivity) context).startActivityForResult(intent, 622);

                        } catch (ActivityNotFoundException ex) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                                    "https://www.facebook.com/"));
                            ((FullCommentActivity) context).startActivityForResult(intent,
                                    623);
                        }
                    } else {
                        Toast.makeText(context, "Environment.DIRECTORY_DCIM:ไม่ work", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // not internet
                    Toast.makeText(context, "Please connect internet !", Toast.LENGTH_LONG).show();
                }

            }
        });

        holder.line = (ImageView) itemView.findViewById(R.id.image_line);
        holder.line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other social buttons, the download here starts only after the launch
                // succeeds. app_open records whether the catch block ran.
                boolean app_open = true;
                if (NetworkState.isOnline(context)) {
                    social_loading(itemView);
                    if (fileDirHelper.isExternalStorageAvaiable()) {
                        String file_path = mediaStorageDir + File.separator + image_name;
                        File file_check = new File(file_path);
                        if (file_check.exists()) {
                            file_check.delete();
                        }

                        try {
                            // getLaunchIntentForPackage returns null when no launchable package of
                            // that name is installed. The catch treats a NullPointerException from
                            // this block as the app being absent and skips the download.
                            Intent linepackage = context.getPackageManager().getLaunchIntentForPackage("jp.naver.line.android");
                            ((FullCommentActivity) context).startActivityForResult(linepackage, 11);
                        } catch (NullPointerException e) {
                            app_open = false;
                            Toast.makeText(context, "Not Found Line app!!", Toast.LENGTH_LONG).show();
                        }
                        if (app_open) {
                            saveImageToSDCard(url_image, file_path, "line", socail_loading,
                                    position, holder.imagePost);
                        }
                    } else {
                        Toast.makeText(context, "Environment.DIRECTORY_DCIM:ไม่ work", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // not internet
                    Toast.makeText(context, "Please connect internet !", Toast.LENGTH_LONG).show();
                }


            }
        });

        // The Messenger button skips the storage check the other social buttons make, and
        // downloads through Ion in onMessengerButtonClicked instead of DownloadManager.
        holder.fb_msg = itemView.findViewById(R.id.image_fb_msg);
        holder.fb_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (NetworkState.isOnline(context)) {
                    social_loading(itemView);
                    onMessengerButtonClicked(socail_loading, position);
                } else {
                    // not internet
                    Toast.makeText(context, "Please connect internet !", Toast.LENGTH_LONG).show();
                }
            }
        });

        // The download is enqueued before the app launch. If the launch fails, the download still
        // runs and the browser opens with startActivity, which returns no result.
        holder.twitter = (ImageView) itemView.findViewById(R.id.image_twitter);
        holder.twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (NetworkState.isOnline(context)) {
                    social_loading(itemView);
                    if (fileDirHelper.isExternalStorageAvaiable()) {
                        String file_path = mediaStorageDir + File.separator + image_name;
                        File file_check = new File(file_path);
                        if (file_check.exists()) {
                            file_check.delete();
                        }
                        saveImageToSDCard(url_image, file_path, "twitter", socail_loading,
                                position, holder.imagePost);

                        try {
                            // Request code 44. A null intent for a missing package ends in the
                            // catch block, as in the line-button handler.
                            Intent twitterpackage = context.getPackageManager().getLaunchIntentForPackage("com.twitter.android");
                            ((FullCommentActivity) context).startActivityForResult(twitterpackage, 44);
                        } catch (NullPointerException e) {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com")));
                        }


                    } else {
                        Toast.makeText(context, "Environment.DIRECTORY_DCIM:ไม่ work", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // not internet
                    Toast.makeText(context, "Please connect internet !", Toast.LENGTH_LONG).show();
                }


            }
        });

        // Same flow as the twitter button, with the package com.instagram.android, request code 55
        // and a browser fallback.
        holder.instagram = (ImageView) itemView.findViewById(R.id.image_instagram);
        holder.instagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (NetworkState.isOnline(context)) {
                    social_loading(itemView);
                    if (fileDirHelper.isExternalStorageAvaiable()) {
                        String file_path = mediaStorageDir + File.separator + image_name;
                        File file_check = new File(file_path);
                        if (file_check.exists()) {
                            file_check.delete();
                        }
                        saveImageToSDCard(url_image, file_path, "instagram", socail_loading,
                                position, holder.imagePost);

                        try {
                            Intent instagrampackage = context.getPackageManager().getLaunchIntentForPackage("com.instagram.android");
                            ((FullCommentActivity) context).startActivityForResult(instagrampackage, 55);
                        } catch (NullPointerException e) {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/")));
                        }


                    } else {
                        Toast.makeText(context, "Environment.DIRECTORY_DCIM:ไม่ work", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // not internet
                    Toast.makeText(context, "Please connect internet !", Toast.LENGTH_LONG).show();
                }


            }
        });

        holder.text_warning = (TextView) itemView.findViewById(R.id.text_warning);
        holder.text_warning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the post's object id goes to WarningActivity, under the extra key
                // "pi_objectId".
                String objectId = dataList.get(position).getObjectId();

                Intent intent = new Intent(context, WarningActivity.class);
                intent.putExtra("pi_objectId", objectId);
                context.startActivity(intent);
            }
        });

        // Load Banners Ads
        if (MyParseConfig.getBannerSlide().equals("show")) {
            // The banner loads only when the Parse config value is exactly "show". Each page sends
            // its own ad request to its own AdView.
            AdView adView = (AdView) itemView.findViewById(R.id.adViewSlide);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }


        ((ViewPager) container).addView(itemView);
        // The view is the key that isViewFromObject compares. destroyItem casts this same object
        // to CoordinatorLayout, so pager_detail's root must be one.
        return itemView;
    }

    /**
     * Sets the button's selected state from whether a matching Favorit row exists. It uses the
     * same OR query as the like branch for signed-in users, and the installation-only query
     * otherwise.
     */
    private void setFavoritIcon(int position, FloatingActionButton float_btn){

        final String objectId = dataList.get(position).getObjectId();
        if (MyParseUser.currentUser != null) {
            ParseQuery<ParseObject> parseQuery1 = ParseQuery.getQuery("Favorit");
            parseQuery1.whereEqualTo("pi_objectId", objectId);
            parseQuery1.whereEqualTo("installId", MyParseUser.currentInstallation.getInstallationId());
            ParseQuery<ParseObject> parseQuery2 = ParseQuery.getQuery("Favorit");
            parseQuery2.whereEqualTo("pi_objectId", objectId);
            parseQuery2.whereEqualTo("userId", MyParseUser.currentUser.getObjectId());
            List<ParseQuery<ParseObject>> parseQueryList = new ArrayList<>();
            parseQueryList.add(parseQuery1);
            parseQueryList.add(parseQuery2);
            ParseQuery.or(parseQueryList).findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> list, ParseException e) {
                    // On a query error the button is left unchanged. Otherwise any match, even a
                    // duplicate, selects it, and no match clears it.
                    if (e == null) {
                        if (list.size() > 0) {
                            // set icon selected to be like icon
                            float_btn.setSelected(true);
                        }else{
                            float_btn.setSelected(false);
                        }
                    }
                }
            });
        } else {
            ParseQuery<ParseObject> parseQuery1 = ParseQuery.getQuery("Favorit");
            parseQuery1.whereEqualTo("pi_objectId", objectId);
            parseQuery1.whereEqualTo("installId", MyParseUser.currentInstallation.getInstallationId());
            parseQuery1.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> list, ParseException e) {
                    if (e != null) return;
                    if (list.size() > 0) {
                        float_btn.setSelected(true);
                    }else{
                        float_btn.setSelected(false);
                    }
                }
            });
        }

    }

    /**
     * Returns null after printing the stack trace when the string is not a valid URL, for example
     * "abc", which has no protocol.
     */
    private URL mStringToURL(String string) {
        try {
            return new URL(string);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Looks up progress_social_loading in the given page view and tints a new indeterminate
     * drawable for it. The result goes into the shared field, which the callers then pass to the
     * download code.
     */
    private void social_loading(View itemView) {
        socail_loading = (ProgressBar) itemView.findViewById(R.id.progress_social_loading);
        IndeterminateProgressDrawable indeterminateProgressDrawable = new IndeterminateProgressDrawable((Activity) context);
        indeterminateProgressDrawable.setColorFilter(((Activity) context).getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.LIGHTEN);
        socail_loading.setIndeterminateDrawable(indeterminateProgressDrawable);
    }

    // ads

    private void showFullAds(){
        // The callback is attached just before show. Its only effect is to drop the reference once
        // the ad is on screen, so a second call logs instead of showing again.
        if (mInterstitialAd != null) {
            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when fullscreen content failed to show.
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                    // Make sure to set your reference to null so you don't
                    // show it a second time.
                    mInterstitialAd = null;
                }
            });
        }
        // Without a loaded interstitial, nothing is shown and only an error log entry is written.
        // The tap that called this method goes on as normal.
        if (mInterstitialAd != null) {
            mInterstitialAd.show((Activity) context);
        } else {
            Log.e("ads","The interstitial ad wasn't ready yet.");
        }
    }


    /**
     * Removes the page view that instantiateItem added. The object must be that CoordinatorLayout
     * root.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((CoordinatorLayout) object);
    }

    /**
     * Two paths, chosen by action. "share" loads a bitmap with Glide and opens a share chooser.
     * Every other action ("save", "fb", "line", "twitter", "instagram") enqueues a DownloadManager
     * download and registers a receiver for its completion.
     */
    private void saveImageToSDCard(String fileAddress, String saveLocation, final String action,
                                   final ProgressBar progressBar, final int position, final ImageView zoomView) {
        // The caller has usually made the bar visible already. Doing it here as well keeps the
        // social paths, which only look the bar up, consistent.
        progressBar.setVisibility(View.VISIBLE);

        // Needs cat_ref_name, pi_file_url and pi_file on the object; toString on a missing field
        // throws before any work starts. A missing credit becomes "N/A", as in the favourite
        // listener.
        final String objectId = dataList.get(position).getObjectId();
        final String cat_ref_name = dataList.get(position).get("cat_ref_name").toString();
        final String pi_file_url = dataList.get(position).get("pi_file_url").toString();
        final String pi_file_name = ((ParseFile) dataList.get(position).get("pi_file")).getName();
        final String pi_credit = dataList.get(position).getString("pi_credit") == null ? "N/A" : dataList.get(position).getString("pi_credit");

        // Share path. The bitmap comes from the network through Glide, and no DownloadManager job
        // is created.
        if (action.equals("share")) {
            // Puts the share button back to idle once the share has ended or failed, on the main
            // thread: submit() calls the listener on Glide's own thread.
            final Runnable shareEnded = new Runnable() {
                @Override
                public void run() {
                    is_sharing = false;
                    shareView.setSelected(false);
                    shareView.setBackgroundResource(R.drawable.border_outline);
                    ibShare.setBackgroundResource(R.mipmap.ic_share);
                    progressBar.setVisibility(View.INVISIBLE);
                }
            };
            // DiskCacheStrategy.NONE makes Glide fetch the bitmap from fileAddress on every share
            // instead of reusing a cached copy.
            RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE);
            // submit() starts the load without a view target. All the work happens in the listener
            // below, and the returned future is not kept.
            Glide.with(context)
                    .asBitmap()
                    .load(fileAddress)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            ((Activity) context).runOnUiThread(shareEnded);
                            // Returning false leaves Glide's own failure handling in place. The
                            // button reset is posted to the main thread first.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            Intent shareStickerIntent = new Intent(Intent.ACTION_SEND);
                            shareStickerIntent.putExtra(Intent.EXTRA_TEXT, "TattooDesign");
                            // insertImage adds a new gallery entry, with an empty title, for every
                            // share and returns its content URI as a string. That URI is what goes
                            // out as EXTRA_STREAM.
                            shareStickerIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(MediaStore.Images.Media.insertImage(
                                    context.getContentResolver(), bitmap, "", null)));
                            shareStickerIntent.setType("image/*");
                            context.startActivity(Intent.createChooser(shareStickerIntent, "TattooDesign image"));
                            progressBar.setVisibility(View.INVISIBLE);
                            ((Activity) context).runOnUiThread(shareEnded);
                            return false;
                        }
                    }).submit();

        } else { // not share action
            // Download path for save and the social buttons. The file lands in the public
            // Downloads directory, under a name guessed from the URL.
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(fileAddress));

            String nameOfFile = URLUtil.guessFileName(fileAddress, null, null);
            request.setTitle(nameOfFile);
            request.setDescription("Downloading File please wait.....");
            // Sends any WebView cookies stored for this URL, so a download that needs them gets
            // the same session.
            String cookieString = CookieManager.getInstance().getCookie(fileAddress);
            request.addRequestHeader("cookie", cookieString);
            // The system notification shows while the file downloads and stays after it completes.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, nameOfFile);

            final DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            // The id returned by enqueue is what the receiver compares against, so each receiver
            // reacts only to its own download.
            final long enqueuedId = downloadManager.enqueue(request);

            IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            // One receiver is registered per download. It hears every ACTION_DOWNLOAD_COMPLETE
            // broadcast and handles only the one of its own download.
            BroadcastReceiver onComplete = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    // Completion broadcasts for other downloads, including other jobs of this
                    // adapter, fall through to the return below.
                    long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                    // -1, the default passed above for a broadcast without a download id, never
                    // matches an enqueued id.
                    if (downloadId != enqueuedId)
                        return;
                    // The save download has ended, whatever its status: the button is idle again.
                    if (action.equals("save")) {
                        is_loading = false;
                        saveView.setSelected(false);
                        saveView.setBackgroundResource(R.drawable.border_outline);
                        ibSave.setBackgroundResource(R.mipmap.ic_save);
                        progressBar.setVisibility(View.INVISIBLE);
                    }

                    // Reads the finished job's row by its id to find out whether the download
                    // succeeded.
                    DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);

                    Cursor c = downloadManager.query(query);
                    // An empty cursor or a non-successful status ends here silently. No counts
                    // change and no ad is shown.
                    if (c.moveToFirst()) {
                        int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {

                            Toast.makeText(context.getApplicationContext(), "success save tattoo image to gallery.", Toast.LENGTH_LONG).show();
                            // Both branches raise the image and category download counts. Only a
                            // signed-in user also gets DOWNLOAD points, and that call receives the
                            // progress bar.
                            if (MyParseUser.currentUser != null) {
                                PostImage.incrementImageDownload(objectId,
                                        cat_ref_name,
                                        pi_file_url,
                                        pi_file_name,
                                        pi_credit);
                                Category.incrementCategoryDownload(cat_ref_name);
                                // increase point
                                MyParseUser.addCurrentUserPoint(MyParseUser.PointType.DOWNLOAD, context.getApplicationContext(), progressBar);
                            } else {
                                PostImage.incrementImageDownload(objectId,
                                        cat_ref_name,
                                        pi_file_url,
                                        pi_file_name,
                                        pi_credit);
                                Category.incrementCategoryDownload(cat_ref_name);

                                progressBar.setVisibility(View.INVISIBLE);
                            }
                            // always hide progress whether user is or not
                            progressBar.setVisibility(View.INVISIBLE);
                            // A successful download of any kind, whether save or social, may show
                            // the interstitial if one is loaded.
                            showFullAds();
                        }
                    }

                }

            };
            // Registered on the adapter's context without a handler, so onReceive runs on the main
            // thread and can touch the views directly.
            context.registerReceiver(onComplete, intentFilter);
        }

    }

    /**
     * Returns the File for DCIM/TattooImage in shared external storage. Only the path is built:
     * the directory is not created here.
     */
    private File getdisc() {
        File file = Environment.getExternalStoragePublicDirectory("DCIM");
        return new File(file, "TattooImage");
    }

    /**
     * Draws the view onto a new ARGB_8888 bitmap of the given size, at four bytes per pixel. For
     * example, 1080 × 1920 takes 8,294,400 bytes. The view must already be measured and laid out
     * to draw anything.
     */
    private static Bitmap viewToBitmap(View view, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    private void mSaveMediaToStorage(Bitmap bitmap) {
    }

    /**
     * Downloads the image with Ion into mediaStorageDir under the Parse file name. On success it
     * scans the file, raises the download counts and hands a content URI to Messenger. No
     * DownloadManager job and no completion receiver are involved.
     */
    private void onMessengerButtonClicked(final ProgressBar social_loading, final int position) {

        final String objectId = dataList.get(position).getObjectId();
        final String cat_ref_name = dataList.get(position).get("cat_ref_name").toString();
        final String pi_file_url = dataList.get(position).get("pi_file_url").toString();
        final String pi_file_name = ((ParseFile) dataList.get(position).get("pi_file")).getName();
        // A missing credit becomes "N/A", as in the favourite listener.
        final String pi_credit = dataList.get(position).getString("pi_credit") == null ? "N/A" : dataList.get(position).getString("pi_credit");


        // Uses the same local path that the other social buttons delete before downloading, so
        // this write replaces the earlier copy.
        final String file_path = mediaStorageDir + File.separator + pi_file_name;
        // Ion's progressBar binding updates this bar as bytes arrive. The success path hides it
        // again, but an error leaves it visible next to the toast.
        social_loading.setVisibility(View.VISIBLE);
        // save image to sdcard
        Ion.with(context)
                .load(pi_file_url)
                .progressBar(social_loading)
                .progressHandler(new ProgressCallback() {
                    @Override
                    public void onProgress(long downloaded, long total) {
                    }
                })
                .write(new File(file_path))
                .setCallback(new FutureCallback<File>() {
                    @Override
                    public void onCompleted(Exception e, File file) {
                        // e is null only on success, and only then is file the written copy.
                        if (e == null) {
                            String[] allPaths = new String[1];
                            allPaths[0] = file.getAbsolutePath();

                            // Asks the media scanner to index the new file so gallery apps can see
                            // it. It passes no MIME types and no completion callback.
                            MediaScannerConnection.scanFile(context, allPaths,
                                    null,null);

                            // increase download count
                            PostImage.incrementImageDownload(objectId,
                                    cat_ref_name,
                                    pi_file_url,
                                    pi_file_name,
                                    pi_credit);
                            Category.incrementCategoryDownload(cat_ref_name);

                            // share to messenger here
                            // Like the share button, the image goes out as a content URI of a new
                            // gallery entry.
                            Uri uriToImage = new FileDirHelper().getContentUri(context, file);
                            ShareToMessengerParams shareToMessengerParams;
                            // insertImage stores the image as a JPEG, hence image/jpeg.
                            shareToMessengerParams = ShareToMessengerParams.newBuilder(uriToImage, "image/jpeg").build();
                            // Opens Messenger with request code 1 so the result comes back to the
                            // activity.
                            MessengerUtils.shareToMessenger((Activity) context, REQUEST_CODE_SHARE_TO_MESSENGER, shareToMessengerParams);
                            social_loading.setVisibility(View.INVISIBLE);
                        } else {
                            // Shows the exception's message, or its toString when the message is
                            // null, so the toast is never empty.
                            Toast.makeText(context, e.getMessage() == null ? e.toString() : e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * References to one page's views. Each page gets its own instance, kept alive only by that
     * page's listeners.
     */
    public class Holder {
        ImageView fb, line, fb_msg, twitter, instagram, imagePost;
        CircleImageView image_credit;
        TypefaceTextView tv_cat_name, text_download;
        TextView text_warning;
        LikeView likeView;
        Toolbar toolbar;
        FloatingActionButton fab;
        LinearLayout layout_save, layout_share;
    }

}
