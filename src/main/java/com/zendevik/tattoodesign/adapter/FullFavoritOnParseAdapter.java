/*
 * Backs a ViewPager with one full-screen page per ParseObject in dataList, each showing the
 * record's image, category name, download count and credit, with buttons to favorite, save, share,
 * report and open social apps. instantiateItem inflates pager_detail, fills it from the record's
 * fields and wires click handlers that capture the page's Holder and position. Save, share and
 * most social buttons go through saveImageToSDCard, which downloads the image with Ion into
 * mediaStorageDir and, on success, scans it into the media store, runs the matching action and
 * bumps server-side counters through PostImage and Category, plus user points when someone is
 * signed in. The messenger button takes its own download path through onMessengerButtonClicked.
 * The busy flags, the last clicked save and share views and the social progress bar are adapter
 * fields shared by all pages, so a completion callback updates whichever page set them last.
 */
package com.zendevik.tattoodesign.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.zendevik.tattoodesign.FullFavoritOnParseActivity;
import com.zendevik.tattoodesign.R;
import com.zendevik.tattoodesign.WarningActivity;
import com.zendevik.tattoodesign.helper.FileDirHelper;
import com.zendevik.tattoodesign.helper.NetworkState;
import com.zendevik.tattoodesign.parse.Category;
import com.zendevik.tattoodesign.parse.MyParseUser;
import com.zendevik.tattoodesign.parse.PostImage;
import com.zendevik.tattoodesign.sqliteDb.SQLiteManager;
import com.zendevik.tattoodesign.view.TypefaceTextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.facebook.share.widget.LikeView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.litesuits.common.io.FilenameUtils;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import me.zhanghai.android.materialprogressbar.IndeterminateProgressDrawable;

/**
 * Pages are built on demand by the pager and dropped in destroyItem, and nothing per page is
 * cached beyond what the click handlers capture. Every rebuild therefore re-reads the record,
 * re-checks the local favorite state and re-inflates the layout.
 */
public class FullFavoritOnParseAdapter extends PagerAdapter {
    /**
     * Request code handed to MessengerUtils.shareToMessenger. The other launches in this class
     * pass their own literal codes to startActivityForResult.
     */
    private static final int REQUEST_CODE_SHARE_TO_MESSENGER = 1;
    /**
     * Serves as the context for inflation, Glide, Ion, toasts and intents. It is also the host
     * whose support action bar each page's toolbar takes over.
     */
    private FullFavoritOnParseActivity activity;
    private LayoutInflater inflater;
    /**
     * Records are read by position. Each page reads the keys cat_ref_name, pi_objectId,
     * pi_file_url, pi_file_name and pi_credit. getCount returns its size, so changes to the list
     * reach the pager only through notifyDataSetChanged.
     */
    List<ParseObject> dataList;

    /**
     * Set by the click handlers just before a download starts. They are read only by
     * saveImageToSDCard's completion callback, which uses them to put the buttons back to their
     * idle look.
     */
    private View shareView, saveView;
    /**
     * Image buttons inside saveView and shareView. They are looked up again on each click so the
     * completion callback can swap their icons back.
     */
    ImageButton ibShare, ibSave;
    /**
     * Busy flags that make the save and share buttons ignore clicks while a download is running.
     * Each is set by its click handler and cleared by the callback of its own download, or at once
     * when no download starts.
     */
    private boolean is_loading = false, is_sharing = false;

    /**
     * Overwritten with each page's category as that page is instantiated, so it holds the last
     * page built rather than the visible one. The handlers and saveImageToSDCard read their own
     * local copies instead.
     */
    String cat_ref_name;

    /**
     * Replaced with a new helper on every instantiateItem. It is used for the external storage
     * check before each download except the messenger one.
     */
    FileDirHelper fileDirHelper;
    //Download
    private File mediaStorageDir;
    /**
     * Shared instance from SQLiteManager.getInstance. Its postImage table sets the favorite
     * button's initial state, and it loses a row when that button is deselected.
     */
    SQLiteManager sqLiteManager;

    /**
     * Progress bar of the page whose social button was last clicked. It is set by social_loading
     * and passed on to the download.
     */
    ProgressBar socail_loading;

    /**
     * Keeps the list reference as given. Views and helpers are built later, in instantiateItem.
     */
    public FullFavoritOnParseAdapter(FullFavoritOnParseActivity activity, List<ParseObject> dataList) {
        this.activity = activity;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return this.dataList.size();
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated page view itself as the key, so a page matches its
        // key only by identity.
        return view == object;
    }

    /**
     * Groups one page's views. A new Holder is made for each page and lives only as long as the
     * click handlers that capture it; it is never stored as a view tag.
     */
    public class Holder {
        Toolbar toolbar;
        ImageView imagePost;
        LikeView likeView;
        CircleImageView image_credit;
        TypefaceTextView text_download;
        LinearLayout layout_save, layout_share;
        TypefaceTextView tv_cat_name;
        TextView text_warning;
        FloatingActionButton fab;

        //Social
        ImageView fb;
        ImageView fb_msg;
        ImageView line;
        ImageView twitter;
        ImageView instagram;

    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View itemView = inflater.inflate(R.layout.pager_detail, container, false);
        final Holder holder = new Holder();
        // The helpers are re-created for every page. mediaStorageDir comes from AppSetting and is
        // the folder that every save, share and social download writes into.
        fileDirHelper = new FileDirHelper();
        AppSetting appSetting = new AppSetting();
        sqLiteManager = SQLiteManager.getInstance(activity.getApplicationContext());
        mediaStorageDir = appSetting.getMediaStorageDir();

        holder.toolbar = itemView.findViewById(R.id.toolbar);
        // Each page hands its own toolbar to the activity, so the action bar ends up bound to
        // whichever page was instantiated most recently. With a ViewPager, that can be a neighbour
        // built before it is shown.
        activity.setSupportActionBar(holder.toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        holder.tv_cat_name = (TypefaceTextView) itemView.findViewById(R.id.cat_name);
        // The record must have cat_ref_name, because toString on a missing value throws here.
        // Unlike the download count, this read is not inside a try.
        cat_ref_name = dataList.get(position).get("cat_ref_name").toString();
        String catName = Category.getCatName(cat_ref_name);
        holder.tv_cat_name.setText(catName);

        // text_download is found before pi_objectId is read, so when the id is missing and
        // toString throws, the catch still has a view to show "0" in.
        try {
            holder.text_download = itemView.findViewById(R.id.text_download);
            String pi_objectId = dataList.get(position).get("pi_objectId").toString();
            // PostImage fills the view with the count itself. The save handler later parses this
            // text and bumps it.
            PostImage.getPostImageDownload(pi_objectId, holder.text_download);
        } catch (NullPointerException e) {
            holder.text_download.setText("0");
        }

        holder.image_credit = itemView.findViewById(R.id.image_credit);
        String pi_credit = dataList.get(position).getString("pi_credit");
        // Without a credit, text_credit keeps whatever text the layout gives it.
        if (pi_credit != null) {
            TypefaceTextView text_credit = (TypefaceTextView) itemView.findViewById(R.id.text_credit);
            text_credit.setText("Credit: " + pi_credit);
        }

        holder.imagePost = (ImageView) itemView.findViewById(R.id.backdrop);
        final String url_image = dataList.get(position).get("pi_file_url").toString();
        // Both fields must be present, since toString is called on them. image_name names the file
        // that save, share and the social buttons write. The favorite and messenger paths derive a
        // name from the URL through getFileName instead.
        final String image_name = dataList.get(position).get("pi_file_name").toString();
        if (url_image != null) {
            // Glide loads the image into the backdrop, fitted inside the view. header_placeholder
            // is shown while loading and again if the load fails.
            Glide.with(activity).load(url_image).apply(new RequestOptions()
                    .placeholder(R.mipmap.header_placeholder)
                    .error(R.mipmap.header_placeholder)
                    .fitCenter()).into(holder.imagePost);

        }

        holder.fab = (FloatingActionButton) itemView.findViewById(R.id.fabBtn);
        // The selection is flipped first, and the new state picks the branch. When selected, the
        // server is asked about this image's Favorit rows. When deselected, only the local SQLite
        // row is cleared.
        holder.fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setSelected(!view.isSelected());
                // Values are read fresh on each click with getString, so a missing field gives
                // null here instead of an exception. The file name comes from the URL through
                // getFileName.
                final String objectId =  dataList.get(position).getString("pi_objectId");
                final String cat_ref_name =  dataList.get(position).getString("cat_ref_name");
                final String pi_file_url =  dataList.get(position).getString("pi_file_url");
                final String pi_file_name =  getFileName(pi_file_url);
                // A missing credit becomes "N/A", as in the image pager.
                final String pi_credit =  dataList.get(position).getString("pi_credit") == null ? "N/A" : dataList.get(position).getString("pi_credit");

                if (view.isSelected()) {
                    // With a signed-in user, rows are matched either by installation id or by user
                    // id. The two queries are combined with ParseQuery.or, so a row stored under
                    // either id is found.
                    if (MyParseUser.currentUser != null) {
                        //Find Parse with Install or User
                        ParseQuery<ParseObject> queryInstall = ParseQuery.getQuery("Favorit");
                        queryInstall.whereEqualTo("pi_objectId", objectId);
                        queryInstall.whereEqualTo("installId", MyParseUser.currentInstallation.getInstallationId());

                        ParseQuery<ParseObject> queryUser = ParseQuery.getQuery("Favorit");
                        queryUser.whereEqualTo("pi_objectId", objectId);
                        queryUser.whereEqualTo("userId", MyParseUser.currentUser.getObjectId());
                        List<ParseQuery<ParseObject>> queries = new ArrayList<ParseQuery<ParseObject>>();
                        queries.add(queryInstall);
                        queries.add(queryUser);
                        ParseQuery<ParseObject> mainQuery = ParseQuery.or(queries);
                        mainQuery.findInBackground(new FindCallback<ParseObject>() {
                            @Override
                            public void done(List<ParseObject> objects, ParseException e) {
                                // If the query fails, nothing more happens and the button keeps
                                // its new selected state.
                                if (e == null) {
                                    if (objects.size() > 0) {
                                        // When matching rows exist, only the first is deleted. The
                                        // counters are bumped once the delete finishes, whatever
                                        // its outcome, because the DeleteCallback never looks at
                                        // its exception.
                                        objects.get(0).deleteInBackground(new DeleteCallback() {
                                            @Override
                                            public void done(ParseException e) {
                                                PostImage.incrementImageFavorit(objectId, cat_ref_name, pi_file_url, pi_file_name, pi_credit);
                                                Category.incrementCategoryFavorit(cat_ref_name);
                                            }
                                        });
                                    } else {
                                        // When no row is found, the counters are bumped at once
                                        // and the signed-in user also gets a LIKE point. The
                                        // deleting branch does not award that point.
                                        PostImage.incrementImageFavorit(objectId, cat_ref_name, pi_file_url, pi_file_name, pi_credit);
                                        Category.incrementCategoryFavorit(cat_ref_name);
                                        MyParseUser.addCurrentUserPoint(MyParseUser.PointType.LIKE, activity.getApplicationContext(), null);
                                    }
                                }
                            }
                        });
                    } else {
                        //Find Parse with Install
                        ParseQuery<ParseObject> query = ParseQuery.getQuery("Favorit");
                        // Without a signed-in user, only the installation id is matched. No points
                        // are given on this path, whether a row is found or not.
                        query.whereEqualTo("pi_objectId", objectId);
                        query.whereEqualTo("installId", MyParseUser.currentInstallation.getInstallationId());
                        query.findInBackground(new FindCallback<ParseObject>() {
                            @Override
                            public void done(List<ParseObject> objects, ParseException e) {
                                if (e == null) {
                                    if (objects.size() > 0) {
                                        objects.get(0).deleteInBackground(new DeleteCallback() {
                                            @Override
                                            public void done(ParseException e) {
                                                PostImage.incrementImageFavorit(objectId, cat_ref_name, pi_file_url, pi_file_name, pi_credit);
                                                Category.incrementCategoryFavorit(cat_ref_name);
                                            }
                                        });
                                    } else {
                                        PostImage.incrementImageFavorit(objectId, cat_ref_name, pi_file_url, pi_file_name, pi_credit);
                                        Category.incrementCategoryFavorit(cat_ref_name);
                                    }
                                }
                            }
                        });
                    }
                } else {
                    //ไม่ Click = ลบ
                    if (sqLiteManager.postImage.isItemExist(objectId)){
                        // The row is removed only if present, and deselecting makes no server
                        // call.
                        sqLiteManager.postImage.deleteFavorit(objectId);
                    }
                }
            }
        });
        // The initial selected state comes from the local table. A page shows as favorited only
        // when its pi_objectId has a SQLite row.
        setFavoritIcon(position, holder.fab, sqLiteManager);

        holder.layout_save = (LinearLayout) itemView.findViewById(R.id.layout_save);
        // The view's selection toggles on each accepted click. Turning it on sets the busy flag
        // and starts a download; turning it off only restores the idle look.
        holder.layout_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks are ignored while a save download is still running.
                if (!is_loading) {

                    // Remembered for the completion callback, which restores this view once the
                    // file is written.
                    saveView = view;

                    view.setSelected(!view.isSelected());

                    ibSave = (ImageButton) view.findViewById(R.id.ib_save);
                    // The progress drawable is rebuilt and tinted with colorPrimaryDark on every
                    // click, before the branch. Both the download and the deselect path run this
                    // step.
                    final ProgressBar progress_download = (ProgressBar) view.findViewById(R.id.progress_download);
                    IndeterminateProgressDrawable indeterminateProgressDrawable =
                            new IndeterminateProgressDrawable(activity);
                    indeterminateProgressDrawable.setColorFilter(
                            activity.getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.LIGHTEN);
                    progress_download.setIndeterminateDrawable(indeterminateProgressDrawable);
                    if (view.isSelected()) {
                        // The flag is set before the network and storage checks, so repeat clicks
                        // are dropped. Each early exit below clears it again.
                        is_loading = true;
                        view.setBackgroundResource(R.drawable.border_outline_press);
                        ibSave.setBackgroundResource(R.mipmap.ic_save_press);

                        progress_download.setVisibility(View.VISIBLE);

                        if (NetworkState.isOnline(activity)) {
                            if (fileDirHelper.isExternalStorageAvaiable()) {
                                // The target is mediaStorageDir/image_name. Any existing file of
                                // that name is deleted first, so the download always writes a
                                // fresh copy.
                                String fullpath = mediaStorageDir + File.separator + image_name;
                                File file = new File(fullpath);
                                if (file.exists()) {
                                    file.delete();
                                }

                                // This call returns at once because the download runs in the
                                // background. The busy flag, the button look and the server
                                // counters are settled in its callback.
                                saveImageToSDCard(url_image, fullpath, "save", progress_download, position);

                                //เพิ่มยอด Download Text
                                Integer count = Integer.valueOf(holder.text_download.getText().toString().replace(",", ""));
                                count = count + 1;
                                // This pattern groups by three, so 1234567 is shown as
                                // "1,234,567".
                                NumberFormat numberFormat = new DecimalFormat("#,###,###");
                                String strCount = numberFormat.format(count);
                                holder.text_download.setText(strCount);
                            } else {
                                Toast.makeText(activity, "Environment.DIRECTORY_DCIM:ไม่ work", Toast.LENGTH_SHORT).show();
                                // no download starts: the button is idle again
                                is_loading = false;
                                view.setSelected(false);
                                view.setBackgroundResource(R.drawable.border_outline);
                                ibSave.setBackgroundResource(R.mipmap.ic_save);
                                progress_download.setVisibility(View.INVISIBLE);
                            }

                        } else {
                            // When offline, the same reset as the storage failure runs, so the
                            // button can be clicked again.
                            Toast.makeText(activity, "Please connect internet !", Toast.LENGTH_LONG).show();
                            is_loading = false;
                            view.setSelected(false);
                            view.setBackgroundResource(R.drawable.border_outline);
                            ibSave.setBackgroundResource(R.mipmap.ic_save);
                            progress_download.setVisibility(View.INVISIBLE);
                        }

                    } else {
                        // Deselecting only restores the idle look. A file that was already
                        // downloaded stays where it is.
                        view.setBackgroundResource(R.drawable.border_outline);
                        ibSave.setBackgroundResource(R.mipmap.ic_save);
                    }

                }
            }
        });

        holder.layout_share = (LinearLayout) itemView.findViewById(R.id.layout_share);
        // Mirrors the save button, using is_sharing and shareView. It differs in passing "share"
        // to saveImageToSDCard and in leaving the download count alone.
        holder.layout_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks are ignored while a share download is still running.
                if (!is_sharing) {
                    shareView = view;

                    view.setSelected(!view.isSelected());

                    ibShare = (ImageButton) view.findViewById(R.id.ib_share);
                    final ProgressBar progress_share = (ProgressBar) view.findViewById(R.id.progress_share);
                    IndeterminateProgressDrawable indeterminateProgressDrawable =
                            new IndeterminateProgressDrawable(activity);
                    indeterminateProgressDrawable.setColorFilter(
                            activity.getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.LIGHTEN);
                    progress_share.setIndeterminateDrawable(indeterminateProgressDrawable);
                    if (view.isSelected()) {
                        is_sharing = true;

                        view.setBackgroundResource(R.drawable.border_outline_press);
                        ibShare.setBackgroundResource(R.mipmap.ic_share_press);

                        progress_share.setVisibility(View.VISIBLE);

                        if (NetworkState.isOnline(activity)) {
                            if (fileDirHelper.isExternalStorageAvaiable()) {
                                String fullpath = mediaStorageDir + File.separator + image_name;
                                File file = new File(fullpath);
                                if (file.exists()) {
                                    file.delete();
                                }

                                // The share intent starts only in the callback, so the share
                                // target opens only after the download has completed without
                                // error.
                                saveImageToSDCard(url_image, fullpath, "share", progress_share, position);

                            } else {
                                Toast.makeText(activity, "Environment.DIRECTORY_DCIM:ไม่ work", Toast.LENGTH_SHORT).show();
                                // no download starts: the button is idle again
                                is_sharing = false;
                                view.setSelected(false);
                                view.setBackgroundResource(R.drawable.border_outline);
                                ibShare.setBackgroundResource(R.mipmap.ic_share);
                                progress_share.setVisibility(View.INVISIBLE);
                            }


                        } else {
                            Toast.makeText(activity, "Please connect internet !", Toast.LENGTH_LONG).show();
                            is_sharing = false;
                            view.setSelected(false);
                            view.setBackgroundResource(R.drawable.border_outline);
                            ibShare.setBackgroundResource(R.mipmap.ic_share);
                            progress_share.setVisibility(View.INVISIBLE);
                        }

                    } else {
                        view.setBackgroundResource(R.drawable.border_outline);
                        ibShare.setBackgroundResource(R.mipmap.ic_share);
                    }
                }
            }
        });


        //FACBOOK
        holder.fb = (ImageView) itemView.findViewById(R.id.image_fb);
        // Unlike save and share, the social buttons have no busy flag, so each click starts
        // another download.
        holder.fb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (NetworkState.isOnline(activity)) {
                    // social_loading points socail_loading at this page's progress bar before the
                    // download uses it.
                    social_loading(itemView);
                    if (fileDirHelper.isExternalStorageAvaiable()) {
                        String fullpath = mediaStorageDir + File.separator + image_name;
                        File file = new File(fullpath);
                        if (file.exists()) {
                            file.delete();
                        }

                        try {
                            saveImageToSDCard(url_image, fullpath, "fb", socail_loading, position);
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("facebook://facebook.com/newsfeed"));
                            activity.startActivityForResult(intent,622);
                        } catch (ActivityNotFoundException anfe) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/"));
                            activity.startActivityForResult(intent, 623);
                        }

                    } else {
                        Toast.makeText(activity, "Environment.DIRECTORY_DCIM:ไม่ work", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, "Please connect internet !", Toast.LENGTH_LONG).show();
                }
            }
        });

        //LINE
        holder.line = (ImageView) itemView.findViewById(R.id.image_line);
        holder.line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This button launches the app first and starts the download only if the launch
                // did not throw.
                boolean isOpenApp = true;

                if (NetworkState.isOnline(activity)) {
                    social_loading(itemView);
                    if (fileDirHelper.isExternalStorageAvaiable()) {
                        String fullpath = mediaStorageDir + File.separator + image_name;
                        File file = new File(fullpath);
                        if (file.exists()) {
                            file.delete();
                        }
                        try {
                            // getLaunchIntentForPackage returns null for a package that is not
                            // installed. The catch treats a NullPointerException from starting
                            // that intent as the not-installed case, so the download is skipped.
                            Intent intent = activity.getPackageManager().getLaunchIntentForPackage("jp.naver.line.android");
                            activity.startActivityForResult(intent, 11);
                        } catch (NullPointerException npe) {
                            Toast.makeText(activity, "Not Found Line app!!", Toast.LENGTH_LONG).show();
                            isOpenApp = false;
                        }

                        if (isOpenApp) {
                            saveImageToSDCard(url_image, fullpath, "line", socail_loading, position);
                        }

                    } else {
                        Toast.makeText(activity, "Environment.DIRECTORY_DCIM:ไม่ work", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, "Please connect internet !", Toast.LENGTH_LONG).show();
                }
            }
        });

        holder.fb_msg = (ImageView) itemView.findViewById(R.id.image_fb_msg);
        // Messenger sharing skips the storage check and the delete-before-write used by the other
        // buttons. It downloads through onMessengerButtonClicked instead.
        holder.fb_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (NetworkState.isOnline(activity)) {
                    social_loading(itemView);

                    onMessengerButtonClicked(socail_loading, position);

                } else {
                    Toast.makeText(activity, "Please connect internet !", Toast.LENGTH_LONG).show();
                }
            }
        });

        holder.twitter = (ImageView) itemView.findViewById(R.id.image_twitter);
        // Runs in the same order as the "fb" button: download first, then the app by package name.
        // When the app is missing, it falls back to the website through a plain startActivity.
        holder.twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (NetworkState.isOnline(activity)) {
                    social_loading(itemView);

                    if (fileDirHelper.isExternalStorageAvaiable()) {
                        String fullpath = mediaStorageDir + File.separator + image_name;
                        File file = new File(fullpath);
                        if (file.exists()) {
                            file.delete();
                        }

                        saveImageToSDCard(url_image, fullpath, "twitter", socail_loading, position);

                        try {
                            Intent intent = activity.getPackageManager().getLaunchIntentForPackage("com.twitter.android");
                            activity.startActivityForResult(intent, 44);
                        } catch (NullPointerException npe) {
                            activity.startActivity(
                                    new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("https://twitter.com")));
                        }

                    } else {
                        Toast.makeText(activity, "Environment.DIRECTORY_DCIM:ไม่ work", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, "Please connect internet !", Toast.LENGTH_LONG).show();
                }


            }
        });

        holder.instagram = (ImageView) itemView.findViewById(R.id.image_instagram);
        // Works like the "twitter" button, except for the package, the fallback address and the
        // "instagram" key passed to the download.
        holder.instagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkState.isOnline(activity)) {
                    social_loading(itemView);
                    if (fileDirHelper.isExternalStorageAvaiable()) {
                        String fullpath = mediaStorageDir + File.separator + image_name;
                        File file = new File(fullpath);
                        if (file.exists()) {
                            file.delete();
                        }

                        saveImageToSDCard(url_image, fullpath, "instagram", socail_loading, position);

                        try {
                            Intent intent = activity.getPackageManager().getLaunchIntentForPackage("com.instagram.android");
                            activity.startActivityForResult(intent, 55);
                        } catch (NullPointerException npe) {
                            activity.startActivity(
                                    new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("http://instagram.com/")));
                        }

                    } else {
                        Toast.makeText(activity, "Environment.DIRECTORY_DCIM:ไม่ work", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, "Please connect internet !", Toast.LENGTH_LONG).show();
                }


            }
        });

        holder.text_warning = (TextView) itemView.findViewById(R.id.text_warning);
        // Opens WarningActivity for this page's image, passing pi_objectId as the only extra.
        holder.text_warning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String pi_objectId = dataList.get(position).getString("pi_objectId");
                Intent intent = new Intent(activity, WarningActivity.class);
                intent.putExtra("pi_objectId", pi_objectId);
                activity.startActivity(intent);
            }
        });

        ((ViewPager) container).addView(itemView);
        // The page view is both added to the pager and returned as its key, which isViewFromObject
        // relies on.
        return itemView;
    }

    //flat value in sqLite
    private void setFavoritIcon(int position, FloatingActionButton fab, SQLiteManager sqLiteManager) {
        String pi_objectId =  dataList.get(position).getString("pi_objectId");
        // Mirrors the local table: the button is selected exactly when isItemExist finds this
        // page's pi_objectId.
        if (sqLiteManager.postImage.isItemExist(pi_objectId) == true){
            fab.setSelected(true);
        }else {
            fab.setSelected(false);
        }
    }

    /**
     * Finds the page's social progress bar, stores it in socail_loading and gives it the same
     * tinted indeterminate drawable as the save and share bars. It does not make the bar visible;
     * saveImageToSDCard and onMessengerButtonClicked do that.
     */
    private void social_loading(View viewLayout) {
        socail_loading = (ProgressBar) viewLayout.findViewById(R.id.progress_social_loading);
        IndeterminateProgressDrawable indeterminateProgressDrawable =
                new IndeterminateProgressDrawable(activity);
        indeterminateProgressDrawable.setColorFilter(
                activity.getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.LIGHTEN);
        socail_loading.setIndeterminateDrawable(indeterminateProgressDrawable);
    }

    /**
     * Removes the view created by instantiateItem. The cast requires the root of pager_detail to
     * be a CoordinatorLayout.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((CoordinatorLayout) object);
    }


    /**
     * Downloads imageUrl to fullpath, and on success runs the action named by save_share: "save",
     * "share", "fb", "line", "instagram" or "twitter". Any other value only scans the file.
     * Completion restyles saveView/ibSave or shareView/ibShare, which hold
     * the views of the last page clicked, not necessarily this one.
     */
    private void saveImageToSDCard(String imageUrl, String fullpath, final String save_share,
                                   final ProgressBar progress, final int position) {
        // The bar is shown here as well, so the social buttons, which pass socail_loading, also
        // get a visible bar.
        progress.setVisibility(View.VISIBLE);

        // toString throws NullPointerException if any of these fields is missing on the post; a
        // missing credit becomes "N/A", as in the image pager.
        final String ObjectId =  dataList.get(position).getString("pi_objectId");
        final String cat_ref_name =  dataList.get(position).get("cat_ref_name").toString();
        final String pi_file_url =  dataList.get(position).get("pi_file_url").toString();
        // pi_file_name is derived from the URL and is only passed to the counters. The file on
        // disk is named by the caller's fullpath.
        final String pi_file_name =  getFileName(pi_file_url);
        final String pi_credit =  dataList.get(position).getString("pi_credit") == null ? "N/A" : dataList.get(position).getString("pi_credit");


        // Ion writes the response body to the file at fullpath and calls back once on completion.
        // By default it delivers that callback on the main thread, which the view updates below
        // depend on.
        Ion.with(activity)
                .load(imageUrl)
                // have a ProgressBar get updated automatically with the percent
                .progressBar(progress)
                .progressHandler(new ProgressCallback() {
                    @Override
                    public void onProgress(long downloaded, long total) {
                    }
                })
                .write(new File(fullpath))
                .setCallback(new FutureCallback<File>() {
                    @Override
                    public void onCompleted(Exception e, File result) {
                        // A save or share clears its own flag, also when it fails; the social
                        // actions never set one.
                        if (save_share.equals("save")) {
                            is_loading = false;
                        } else if (save_share.equals("share")) {
                            is_sharing = false;
                        }
                        if (e == null) {
                            // Scanning the written file adds it to the media store, so galleries
                            // and share targets can find it.
                            String[] allFiles = new String[]{result.getAbsolutePath()};
                            MediaScannerConnection.scanFile(activity, allFiles, null, null);
                            // Only "save" and "share" put a button back to its idle look. The
                            // social keys show a toast and record the share under their own
                            // channel name.
                            if (save_share.equals("save")) {
                                saveView.setSelected(false);
                                saveView.setBackgroundResource(R.drawable.border_outline);
                                ibSave.setBackgroundResource(R.mipmap.ic_save);
                                Toast.makeText(activity, "Save รูปเรียบร้อยแล้ว นำไปเม้นได้เลย!!", Toast.LENGTH_LONG).show();

                                // When signed in, the counters go up and a DOWNLOAD point is
                                // added, with progress handed to addCurrentUserPoint rather than
                                // hidden here. As a guest, the bar is hidden at once.
                                if (MyParseUser.currentUser != null) {
                                    PostImage.incrementImageDownload(ObjectId, cat_ref_name, pi_file_url, pi_file_name, pi_credit);
                                    Category.incrementCategoryDownload(cat_ref_name);
                                    MyParseUser.addCurrentUserPoint(MyParseUser.PointType.DOWNLOAD, activity.getApplicationContext(), progress);
                                }else {
                                    PostImage.incrementImageDownload(ObjectId, cat_ref_name, pi_file_url, pi_file_name, pi_credit);
                                    Category.incrementCategoryDownload(cat_ref_name);
                                    progress.setVisibility(View.INVISIBLE);
                                }

                            } else if (save_share.equals("share")) {
                                // ACTION_SEND is started without a chooser. The image goes as a
                                // content URI from FileDirHelper, and the app name goes as the
                                // text.
                                Intent share = new Intent(Intent.ACTION_SEND);
                                share.setType("image/*");
                                share.putExtra(Intent.EXTRA_STREAM, new FileDirHelper().getContentUri(activity, result));
                                share.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_name));
                                activity.startActivity(share);

                                shareView.setSelected(false);
                                shareView.setBackgroundResource(R.drawable.border_outline);
                                ibShare.setBackgroundResource(R.mipmap.ic_share);

                                if (MyParseUser.currentUser != null) {
                                    // The last argument names the channel: "share" here, while
                                    // each social branch passes its own name.
                                    PostImage.incrementImageShare(ObjectId, cat_ref_name, pi_file_url, pi_file_name, pi_credit, "share");
                                    Category.incrementCategoryShare(cat_ref_name);
                                    MyParseUser.addCurrentUserPoint(MyParseUser.PointType.SHARE, activity.getApplicationContext(), progress);
                                }else {
                                    PostImage.incrementImageShare(ObjectId, cat_ref_name, pi_file_url, pi_file_name, pi_credit, "share");
                                    Category.incrementCategoryShare(cat_ref_name);
                                    progress.setVisibility(View.INVISIBLE);
                                }

                            } else if (save_share.equals("fb")) {
                                // For "fb", the app was already launched by the click handler, so
                                // this branch only shows a toast and counts the share.
                                Toast.makeText(activity, "กำลังเปิด Facebook...^_^...", Toast.LENGTH_LONG).show();
                                if (MyParseUser.currentUser != null) {
                                    PostImage.incrementImageShare(ObjectId, cat_ref_name, pi_file_url, pi_file_name, pi_credit, "facebook");
                                    Category.incrementCategoryShare(cat_ref_name);
                                    MyParseUser.addCurrentUserPoint(MyParseUser.PointType.SHARE, activity.getApplicationContext(), progress);
                                }else {
                                    PostImage.incrementImageShare(ObjectId, cat_ref_name, pi_file_url, pi_file_name, pi_credit, "facebook");
                                    Category.incrementCategoryShare(cat_ref_name);
                                    progress.setVisibility(View.INVISIBLE);
                                }

                            } else if (save_share.equals("line")) {
                                // Each social key follows the same pattern. It shows a toast,
                                // calls incrementImageShare with its channel name and
                                // incrementCategoryShare, and adds a SHARE point only when someone
                                // is signed in.
                                Toast.makeText(activity, "กำลังเปิด Line...^_^...", Toast.LENGTH_LONG).show();
                                if (MyParseUser.currentUser != null) {
                                    PostImage.incrementImageShare(ObjectId, cat_ref_name, pi_file_url, pi_file_name, pi_credit, "line");
                                    Category.incrementCategoryShare(cat_ref_name);
                                    MyParseUser.addCurrentUserPoint(MyParseUser.PointType.SHARE, activity.getApplicationContext(), progress);
                                }else {
                                    PostImage.incrementImageShare(ObjectId, cat_ref_name, pi_file_url, pi_file_name, pi_credit, "line");
                                    Category.incrementCategoryShare(cat_ref_name);
                                    progress.setVisibility(View.INVISIBLE);
                                }
                            } else if (save_share.equals("instagram")) {
                                Toast.makeText(activity, "กำลังเปิด Instagram...^_^...", Toast.LENGTH_LONG).show();
                                if (MyParseUser.currentUser != null) {
                                    PostImage.incrementImageShare(ObjectId, cat_ref_name, pi_file_url, pi_file_name, pi_credit, "instagram");
                                    Category.incrementCategoryShare(cat_ref_name);
                                    MyParseUser.addCurrentUserPoint(MyParseUser.PointType.SHARE, activity.getApplicationContext(), progress);
                                }else {
                                    PostImage.incrementImageShare(ObjectId, cat_ref_name, pi_file_url, pi_file_name, pi_credit, "instagram");
                                    Category.incrementCategoryShare(cat_ref_name);
                                    progress.setVisibility(View.INVISIBLE);
                                }
                            } else if (save_share.equals("twitter")) {
                                Toast.makeText(activity, "กำลังเปิด Twitter...^_^...", Toast.LENGTH_LONG).show();
                                if (MyParseUser.currentUser != null) {
                                    PostImage.incrementImageShare(ObjectId, cat_ref_name, pi_file_url, pi_file_name, pi_credit, "twitter");
                                    Category.incrementCategoryShare(cat_ref_name);
                                    MyParseUser.addCurrentUserPoint(MyParseUser.PointType.SHARE, activity.getApplicationContext(), progress);
                                }else {
                                    PostImage.incrementImageShare(ObjectId, cat_ref_name, pi_file_url, pi_file_name, pi_credit, "twitter");
                                    Category.incrementCategoryShare(cat_ref_name);
                                    progress.setVisibility(View.INVISIBLE);
                                }
                            }

                        } else {
                            // The error message is shown, or the exception's own text when it has
                            // no message. The busy flag was already cleared above. After a failed
                            // save or share, the button stays selected, so the next click
                            // deselects it and restores the idle look without downloading.
                            Toast.makeText(activity, e.getMessage() == null ? e.toString() : e.getMessage(), Toast.LENGTH_SHORT).show();
                        }


                    }
                });
    }

    /**
     * Downloads the page's image into mediaStorageDir under the URL-derived name, then hands it to
     * the Messenger SDK. Unlike saveImageToSDCard, it counts a download rather than a share and
     * adds no user points.
     */
    private void onMessengerButtonClicked(ProgressBar progress, final int position) {
        final String ObjectId =  dataList.get(position).getString("pi_objectId");
        final String cat_ref_name =  dataList.get(position).get("cat_ref_name").toString();
        final String pi_file_url =  dataList.get(position).get("pi_file_url").toString();
        final String pi_file_name =  getFileName(pi_file_url);
        final String pi_credit =  dataList.get(position).getString("pi_credit") == null ? "N/A" : dataList.get(position).getString("pi_credit");

        // The file is named by getFileName rather than pi_file_name, so it can differ from the
        // file the other buttons write.
        final String fullpath = mediaStorageDir + File.separator + pi_file_name;

        progress.setVisibility(View.VISIBLE);

        Ion.with(activity).load(pi_file_url).progressBar(progress).progressHandler(new ProgressCallback() {
            @Override
            public void onProgress(long downloaded, long total) {
            }
        }).write(new File(fullpath)).setCallback(new FutureCallback<File>() {
            @Override
            public void onCompleted(Exception e, File result) {
                if (e == null) {

                    String[] allFiles = new String[]{result.getAbsolutePath()};
                    MediaScannerConnection.scanFile(activity, allFiles, null, null);
                    Log.e("saveImageToSDCard:", fullpath);

                    PostImage.incrementImageDownload(ObjectId, cat_ref_name, pi_file_url, pi_file_name, pi_credit);
                    Category.incrementCategoryDownload(cat_ref_name);

                    // As in the image pager, the image goes out as a content URI of a new gallery
                    // entry, stored as a JPEG, hence image/jpeg.
                    Uri contentUri = new FileDirHelper().getContentUri(activity, result);
                    ShareToMessengerParams shareToMessengerParams =
                            ShareToMessengerParams.newBuilder(contentUri, "image/jpeg")
                                    .build();

                    // The share is started with REQUEST_CODE_SHARE_TO_MESSENGER as its request
                    // code.
                    MessengerUtils.shareToMessenger(
                            activity,
                            REQUEST_CODE_SHARE_TO_MESSENGER,
                            shareToMessengerParams);

                    // The bar is hidden only on success. On failure it stays visible after the
                    // toast.
                    progress.setVisibility(View.INVISIBLE);

                } else {
                    Toast.makeText(activity, e.getMessage() == null ? e.toString() : e.getMessage(), Toast.LENGTH_SHORT).show();
                }

            }

        });

    }

    /**
     * Returns the last path segment of a URL; for example, a path of /files/a1.jpg gives "a1.jpg",
     * and a query string is dropped because getPath excludes it. If the text is not a valid URL, a
     * name is built from the current time in seconds and the text after the first dot. At 1234567
     * seconds, "a1.jpg" gives "tattoo_1234567.jpg" and "a.b.jpg" gives "tattoo_1234567.b".
     */
    public String getFileName(String fullname) {
        URL url = null;
        try {
            url = new URL(fullname);
            String pathFile = url.getPath();
            return FilenameUtils.getName(pathFile);
        } catch (MalformedURLException e) {
            Long tsLong = System.currentTimeMillis() / 1000;
            String[] parts = fullname.split("\\.");
            return "tattoo_" + tsLong.toString() + "." + parts[1];
        }
    }
}
