/*
 * Builds one full-screen page per favorite image for a ViewPager, driven by the list of
 * FavoritFragment.FavoritData it is given. Each page shows the image, its category name and its
 * credit, and wires up several controls: a favorite toggle backed by the SQLiteManager favorites
 * table, save and share buttons, four social-app buttons and a link to report the image. Every
 * download goes through saveImageToSDCard, which writes the image URL to mediaStorageDir plus the
 * file name and then, per mode, resets the tapped button, opens a share sheet or shows a toast. On
 * success it also bumps the download counters. The helper fields and the last-tapped save and
 * share views are adapter-wide, so the most recent page or tap overwrites them and the download
 * callback reads them back.
 */
package com.zendevik.tattoodesign.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.media.MediaScannerConnection;
import android.net.Uri;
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
import com.zendevik.tattoodesign.FullFavoritActivity;
import com.zendevik.tattoodesign.R;
import com.zendevik.tattoodesign.WarningActivity;
import com.zendevik.tattoodesign.fragment.FavoritFragment;
import com.zendevik.tattoodesign.helper.FileDirHelper;
import com.zendevik.tattoodesign.helper.NetworkState;
import com.zendevik.tattoodesign.parse.Category;
import com.zendevik.tattoodesign.parse.PostImage;
import com.zendevik.tattoodesign.sqliteDb.SQLiteManager;
import com.zendevik.tattoodesign.view.TypefaceTextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.List;

import me.zhanghai.android.materialprogressbar.IndeterminateProgressDrawable;

/**
 * Pages are not recycled. instantiateItem inflates and wires a new layout for each position,
 * returns that view as the page key, and destroyItem removes it from the pager again.
 */
public class FullFavoritAdapter extends PagerAdapter {
    private FullFavoritActivity activity;
    /**
     * Kept as the caller's list itself, not a copy. getCount reads its size, and every listener
     * re-reads its own position from it when clicked.
     */
    private final List<FavoritFragment.FavoritData> dataList;
    private LayoutInflater inflater;
    private static final int REQUEST_CODE_SHARE_TO_MESSENGER = 1;
    /**
     * is_loading and is_sharing are shared by all pages, so only one save and one share can be in
     * flight at a time. A finished save or share download clears its own flag, whether it succeeded
     * or failed, and so does a tap that starts no download.
     */
    private boolean is_loading = false;
    private boolean is_sharing = false;
    /**
     * ibSave and saveView are set by the latest save tap and read back in the download callback to
     * reset that button. Because is_loading blocks a second save until the callback clears it,
     * they still point at the button that started the download.
     */
    ImageButton ibSave;
    ImageButton ibShare;
    /**
     * saveView and shareView are written on each save or share tap and read only in the success
     * branch of saveImageToSDCard.
     */
    private View saveView;
    private View shareView;
    /**
     * Reassigned from AppSetting on every instantiateItem call. It is the base of every download
     * path, written as directory + File.separator + image name.
     */
    private File mediaStorageDir;
    /**
     * Filled by social_loading() with the progress bar of the page whose social button was tapped
     * last, then handed to saveImageToSDCard for the social modes.
     */
    ProgressBar socail_loading;
    SQLiteManager sqLiteManager;
    /**
     * Overwritten with each newly instantiated page's category. The click handlers and
     * saveImageToSDCard read their own local copies from dataList instead.
     */
    String cat_ref_name;
    FileDirHelper fileDirHelper;

    /**
     * Only stores the activity and the list. The inflater, helpers, database manager and storage
     * directory are filled in by the first instantiateItem call.
     */
    public FullFavoritAdapter(FullFavoritActivity activity, List<FavoritFragment.FavoritData> dataList) {
        this.activity = activity;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot false, because the view is added to the pager explicitly just
        // before it is returned.
        final View viewLayout = inflater.inflate(R.layout.pager_detail, container, false);
        final Holder holder = new Holder();
        fileDirHelper = new FileDirHelper();
        AppSetting appSetting = new AppSetting();
        // The same shared manager instance is taken from the application context for every page
        // and read by the favorite toggle and setFavoritIcon.
        sqLiteManager = SQLiteManager.getInstance(activity.getApplicationContext());
        mediaStorageDir = appSetting.getMediaStorageDir();


        // Initializing Toolbar
        holder.toolbar = (Toolbar) viewLayout.findViewById(R.id.toolbar);
        // Each page installs its own toolbar as the activity's action bar, so the action bar ends
        // up being the toolbar of whichever page was instantiated last.
        activity.setSupportActionBar(holder.toolbar);
        // getSupportActionBar() is called right after setSupportActionBar, which is what lets the
        // up-arrow call be chained without a null check here.
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        /**
         * Image Title
         */
        holder.tv_cat_name = (TypefaceTextView) viewLayout.findViewById(R.id.cat_name);
        // The stored category reference is mapped to its display name through Category.getCatName.
        cat_ref_name = dataList.get(position).getCat_ref_name();
        String cat_name_detail = Category.getCatName(cat_ref_name);
        holder.tv_cat_name.setText(cat_name_detail);

        /**
         * Image Picture
         */
        holder.imagePost = (ImageView) viewLayout.findViewById(R.id.backdrop);
        // The URL and file name are captured as finals so every click listener below builds the
        // same path and download for this page.
        final String url_image = dataList.get(position).getPi_file_url();       // Image URL
        final String image_name = dataList.get(position).getPi_file_name();      // Image name

        // With a null URL no load is started and the ImageView keeps whatever the layout gives it.
        // Otherwise the placeholder shows while loading and again on error, and fitCenter fits the
        // whole image inside the view.
        if (url_image != null) {
            Glide.with(activity).load(url_image)
                    .apply(new RequestOptions()
                            .placeholder(R.mipmap.header_placeholder)
                            .error(R.mipmap.header_placeholder)
                            .fitCenter()
                    )
                    .into(holder.imagePost);
        }

        dataList.get(position).getObjectId();
        /**
         *  Counter Download
         */
        holder.text_download = (TypefaceTextView) viewLayout.findViewById(R.id.text_download);
        // The download counter text and its icon are hidden on this screen.
        holder.text_download.setVisibility(View.INVISIBLE);


        holder.image_download = (ImageView) viewLayout.findViewById(R.id.image_download);
        holder.image_download.setVisibility(View.INVISIBLE);

        /**
         * Image Credit
         */
        holder.image_credit = (CircleImageView) viewLayout.findViewById(R.id.image_credit);
        final String pi_credit = dataList.get(position).getPi_credit();
        // The credit line is filled only when a credit exists. For example, a credit "Ann" becomes
        // "Credit: Ann", and with null the layout's own text stays.
        if (pi_credit != null) {
            TypefaceTextView text_credit = (TypefaceTextView) viewLayout.findViewById(R.id.text_credit);
            String credit = "Credit: " + pi_credit;
            text_credit.setText(credit);
        }

        /**
         *  Setup Favorit
         */
        holder.fab = (FloatingActionButton) viewLayout.findViewById(R.id.fabBtn);
        // The button's selected state is the favorite flag. The click toggles it first, so
        // isSelected() below already holds the new state.
        holder.fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setSelected(!view.isSelected());

                // Row values are re-read from dataList at click time, so what is written is the
                // list's current data for this position.
                String bi_objectId = dataList.get(position).getObjectId();
                String cat_ref_name = dataList.get(position).getCat_ref_name();
                String bi_url_image = dataList.get(position).getPi_file_url();
                String bi_image_name = dataList.get(position).getPi_file_name();
                String bi_credit = dataList.get(position).getPi_credit();


                if (view.isSelected()) {
//                  SET FAVORIT
                    if (sqLiteManager.postImage.isItemExist(bi_objectId)) {
                        sqLiteManager.postImage.deleteFavorit(bi_objectId);
                        sqLiteManager.postImage.insertFavorit(bi_objectId, cat_ref_name, bi_url_image, bi_image_name, bi_credit);
                    } else {
                        sqLiteManager.postImage.insertFavorit(bi_objectId, cat_ref_name, bi_url_image, bi_image_name, bi_credit);
                    }
                } else {
//                  DELETE FAVORIT
                    if (sqLiteManager.postImage.isItemExist(bi_objectId)) {
                        sqLiteManager.postImage.deleteFavorit(bi_objectId);
                    }
                }
            }
        });
        // The initial state is set from the database after the listener is attached. Calling
        // setSelected does not fire the click, so nothing is written here.
        setFavoritIcon(position, holder.fab, sqLiteManager);

        /**
         *   Layout Save function
         */
        holder.layout_save = (LinearLayout) viewLayout.findViewById(R.id.layout_save);
        // A tap toggles the button. Turning it on starts a download in "save" mode, and every path
        // that cannot start one puts the button back to idle. A tap that toggles it off starts
        // nothing; this happens when a failed download left it selected, and the tap only restores
        // the idle look.
        holder.layout_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (is_loading) return;
                // Stored so the completion callback can reset this button after the download
                // finishes.
                saveView = view;
                view.setSelected(!view.isSelected());
                ibSave = (ImageButton) view.findViewById(R.id.ib_save);
                final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_download);
                // Each tap builds a new indeterminate drawable tinted with colorPrimaryDark in
                // LIGHTEN mode for this button's progress bar.
                IndeterminateProgressDrawable loadingDrawable = new IndeterminateProgressDrawable(activity);
                loadingDrawable.setColorFilter(activity.getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.LIGHTEN);
                progressBar.setIndeterminateDrawable(loadingDrawable);

                if (view.isSelected()) {
                    is_loading = true;
                    view.setBackgroundResource(R.drawable.border_outline_press);
                    ibSave.setBackgroundResource(R.mipmap.ic_save_press);
                    progressBar.setVisibility(View.VISIBLE);

                    if (NetworkState.isOnline(activity)) {
                        if (fileDirHelper.isExternalStorageAvaiable()) {
                            // For example, a storage directory "/sdcard/Pictures/App" and the name
                            // "a.jpg" give "/sdcard/Pictures/App/a.jpg". The save, share and
                            // social paths all use this same file, so a later download replaces an
                            // earlier one.
                            final String filePath = mediaStorageDir + File.separator + image_name;

                            final File file = new File(filePath);
                            // Any old copy is deleted first so the download writes a fresh file
                            // under the same name.
                            if (file.exists()) {
                                file.delete();
                            }
                            // is_loading stays true from here until onCompleted clears it, success
                            // or failure.
                            saveImageToSDCard(url_image, filePath, "save", progressBar, position);

                        } else {
                            Toast.makeText(activity, "Environment.DIRECTORY_DCIM:ไม่ work", Toast.LENGTH_SHORT).show();
                            // no download starts: the button is idle again
                            is_loading = false;
                            view.setSelected(false);
                            view.setBackgroundResource(R.drawable.border_outline);
                            ibSave.setBackgroundResource(R.mipmap.ic_save);
                            progressBar.setVisibility(View.GONE);
                        }
                    } else {
                        // When offline, the flag and the pressed look are reset straight away,
                        // since no download was started.
                        Toast.makeText(activity, "Please connect internet !", Toast.LENGTH_LONG).show();
                        is_loading = false;
                        view.setSelected(false);
                        view.setBackgroundResource(R.drawable.border_outline);
                        ibSave.setBackgroundResource(R.mipmap.ic_save);
                        progressBar.setVisibility(View.GONE);
                    }
                } else {
                    view.setBackgroundResource(R.drawable.border_outline);
                    ibSave.setBackgroundResource(R.mipmap.ic_save);
                }
            }
        });

        /**
         *  Layout Share function
         */
        holder.layout_share = (LinearLayout) viewLayout.findViewById(R.id.layout_share);
        // Mirrors the save flow with is_sharing and "share" mode. On success the callback also
        // opens the system share sheet for the downloaded file.
        holder.layout_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (is_sharing) return;
                // Read back in the completion callback to reset this share button.
                shareView = view;
                view.setSelected(!view.isSelected());
                ibShare = (ImageButton) view.findViewById(R.id.ib_share);
                final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_share);
                IndeterminateProgressDrawable loadingDrawable = new IndeterminateProgressDrawable(activity);
                loadingDrawable.setColorFilter(activity.getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.LIGHTEN);
                progressBar.setIndeterminateDrawable(loadingDrawable);

                if (view.isSelected()) {
                    is_sharing = true;
                    view.setBackgroundResource(R.drawable.border_outline_press);
                    ibShare.setBackgroundResource(R.mipmap.ic_share_press);
                    progressBar.setVisibility(View.VISIBLE);

                    if (NetworkState.isOnline(activity)) {
                        if (fileDirHelper.isExternalStorageAvaiable()) {
                            final String filePath = mediaStorageDir + File.separator + image_name;

                            final File file = new File(filePath);
                            if (file.exists()) {
                                file.delete();
                            }
                            saveImageToSDCard(url_image, filePath, "share", progressBar, position);

                        } else {
                            Toast.makeText(activity, "Environment.DIRECTORY_DCIM:ไม่ work", Toast.LENGTH_SHORT).show();
                            // no download starts: the button is idle again
                            is_sharing = false;
                            view.setSelected(false);
                            view.setBackgroundResource(R.drawable.border_outline);
                            ibShare.setBackgroundResource(R.mipmap.ic_share);
                            progressBar.setVisibility(View.GONE);
                        }
                    } else {
                        Toast.makeText(activity, "Please connect internet !", Toast.LENGTH_LONG).show();
                        is_sharing = false;
                        view.setSelected(false);
                        view.setBackgroundResource(R.drawable.border_outline);
                        ibShare.setBackgroundResource(R.mipmap.ic_share);
                        progressBar.setVisibility(View.GONE);
                    }
                } else {
                    view.setBackgroundResource(R.drawable.border_outline);
                    ibShare.setBackgroundResource(R.mipmap.ic_share);
                }
            }
        });

        /**
         *  Image View FB function
         */
        holder.fb = (ImageView) viewLayout.findViewById(R.id.image_fb);
        // No busy flag guards the social buttons, so each tap starts its own download into the
        // same file path.
        holder.fb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkState.isOnline(activity)) {
                    // Must run before saveImageToSDCard, because it fills the socail_loading field
                    // that the call passes in as its progress bar.
                    social_loading(viewLayout);
                    if (fileDirHelper.isExternalStorageAvaiable()) {
                        final String filePath = mediaStorageDir + File.separator + image_name;

                        final File file = new File(filePath);
                        if (file.exists()) {
                            file.delete();
                        }
                        // The download is started before the app is opened and finishes in the
                        // background. Only an ActivityNotFoundException from opening the app link
                        // is caught, and it falls back to opening the website in a browser.
                        try {
                            saveImageToSDCard(url_image, filePath, "fb", socail_loading, position);

                            Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
                            String facebookUrl = "facebook://facebook.com/newsfeed";

                            facebookIntent.setData(Uri.parse(facebookUrl));
                            activity.startActivityForResult(facebookIntent, 622);

                        } catch (ActivityNotFoundException e) {
                            Intent facebookBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/"));
                            activity.startActivityForResult(facebookBrowser, 623);
                        }

                    } else {
                        Toast.makeText(activity, "Environment.DIRECTORY_DCIM:ไม่ work", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, "Please connect internet !", Toast.LENGTH_LONG).show();
                }
            }
        });

        /**
         *  Image View Line function
         */
        holder.line = (ImageView) viewLayout.findViewById(R.id.image_line);
        holder.line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkState.isOnline(activity)) {
                    social_loading(viewLayout);
                    if (fileDirHelper.isExternalStorageAvaiable()) {
                        final String filePath = mediaStorageDir + File.separator + image_name;

                        final File file = new File(filePath);
                        if (file.exists()) {
                            file.delete();
                        }
                        // Here the app is launched first, and the download starts only when
                        // launching did not throw. getLaunchIntentForPackage returns null when the
                        // app has no launch entry; the catch then shows a toast and skips the
                        // download.
                        boolean is_saved = true;
                        try {
                            PackageManager pm = activity.getPackageManager();
                            Intent intent = pm.getLaunchIntentForPackage("jp.naver.line.android");
                            activity.startActivityForResult(intent, 11);
                        } catch (NullPointerException e) {
                            Toast.makeText(activity, "Not Found Line app!!", Toast.LENGTH_LONG).show();
                            is_saved = false;
                        }

                        if (is_saved == true) {
                            saveImageToSDCard(url_image, filePath, "line", socail_loading, position);
                        }

                    } else {
                        Toast.makeText(activity, "Environment.DIRECTORY_DCIM:ไม่ work", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, "Please connect internet !", Toast.LENGTH_LONG).show();
                }
            }
        });

        /**
         *  Image View Twitter function
         */
        holder.twitter = (ImageView) viewLayout.findViewById(R.id.image_twitter);
        holder.twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkState.isOnline(activity)) {
                    social_loading(viewLayout);
                    if (fileDirHelper.isExternalStorageAvaiable()) {
                        final String filePath = mediaStorageDir + File.separator + image_name;

                        final File file = new File(filePath);
                        if (file.exists()) {
                            file.delete();
                        }
                        // The download starts whether or not the app is installed. If launching
                        // throws a NullPointerException because there is no launch intent, the
                        // website is opened in a browser instead.
                        saveImageToSDCard(url_image, filePath, "twitter", socail_loading, position);

                        try {
                            PackageManager pm = activity.getPackageManager();
                            Intent intent = pm.getLaunchIntentForPackage("com.twitter.android");
                            activity.startActivityForResult(intent, 44);
                        } catch (NullPointerException e) {
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://twitter.com"));
                            activity.startActivity(intent);
                        }
                    } else {
                        Toast.makeText(activity, "Environment.DIRECTORY_DCIM:ไม่ work", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, "Please connect internet !", Toast.LENGTH_LONG).show();
                }
            }
        });

        /**
         *  Image View Instagram function
         */
        holder.instagram = (ImageView) viewLayout.findViewById(R.id.image_instagram);
        holder.instagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkState.isOnline(activity)) {
                    social_loading(viewLayout);
                    if (fileDirHelper.isExternalStorageAvaiable()) {
                        final String filePath = mediaStorageDir + File.separator + image_name;

                        final File file = new File(filePath);
                        if (file.exists()) {
                            file.delete();
                        }
                        // The same order as the previous button: download first, then open the
                        // app, or fall back to the website if launching throws.
                        saveImageToSDCard(url_image, filePath, "instagram", socail_loading, position);

                        try {
                            PackageManager pm = activity.getPackageManager();
                            Intent intent = pm.getLaunchIntentForPackage("com.instagram.android");
                            activity.startActivityForResult(intent, 55);
                        } catch (NullPointerException e) {
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://instagram.com/"));
                            activity.startActivity(intent);
                        }
                    } else {
                        Toast.makeText(activity, "Environment.DIRECTORY_DCIM:ไม่ work", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, "Please connect internet !", Toast.LENGTH_LONG).show();
                }
            }
        });

        /**
         *  TextView Warning Action
         */
        holder.text_warning = (TextView) viewLayout.findViewById(R.id.text_warning);
        holder.text_warning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes only the object id, under the key "pi_objectId", to WarningActivity.
                final String pi_objectId = dataList.get(position).getObjectId();
                Intent i = new Intent(activity, WarningActivity.class);
                i.putExtra("pi_objectId", pi_objectId);
                activity.startActivity(i);
            }
        });

        ((ViewPager) container).addView(viewLayout);
        return viewLayout;
    }

    /**
     * Sets the button's selected state from whether the favorites table has a row for this
     * position's object id. Setting the state this way does not trigger the click listener.
     */
    private void setFavoritIcon(int position, FloatingActionButton fabBtn, SQLiteManager sqLiteManager) {
        String bi_objectId = dataList.get(position).getObjectId();
        if (sqLiteManager.postImage.isItemExist(bi_objectId)) {
            fabBtn.setSelected(true);
        } else {
            fabBtn.setSelected(false);
        }
    }

    /**
     * Looks up the social progress bar inside the given page and stores it in socail_loading,
     * giving it a fresh tinted indeterminate drawable.
     */
    private void social_loading(View viewLayout) {
        socail_loading = (ProgressBar) viewLayout.findViewById(R.id.progress_social_loading);
        IndeterminateProgressDrawable loadingDrawable = new IndeterminateProgressDrawable(activity);
        loadingDrawable.setColorFilter(activity.getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.LIGHTEN);
        socail_loading.setIndeterminateDrawable(loadingDrawable);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Identity comparison is enough, because instantiateItem returns the page view itself as
        // the key object.
        return view == o;
    }

    /**
     * Casts the key to CoordinatorLayout, so the root of pager_detail has to be a
     * CoordinatorLayout or this cast fails.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((CoordinatorLayout) object);
    }

    /**
     * Downloads image_url into filePath with Ion, which drives the given progress bar. save_share
     * chooses what happens when the download completes: "save", "share", "fb", "line", "instagram"
     * or "twitter". The row's fields are copied out before the request starts, so the counters use
     * the values for this position as they were when the download began.
     */
    private void saveImageToSDCard(String image_url, String filePath, final String save_share, final ProgressBar progressBar, final int position) {
        progressBar.setVisibility(View.VISIBLE);
        String ObjectId = dataList.get(position).getObjectId();
        String cat_ref_name = dataList.get(position).getCat_ref_name();
        String pi_file_url = dataList.get(position).getPi_file_url();
        String pi_file_name = dataList.get(position).getPi_file_name();
        String pi_credit = dataList.get(position).getPi_credit();

        // The request chain runs in this order: load the URL, attach the progress bar, write to
        // the target file, then deliver the file or the error to the callback.
        Ion.with(activity)
                .load(image_url)
                .progressBar(progressBar)
                .progressHandler(new ProgressCallback() {
                    @Override
                    public void onProgress(long downloaded, long total) {

                    }
                })
                .write(new File(filePath))
                .setCallback(new FutureCallback<File>() {
                    @Override
                    public void onCompleted(Exception e, File file) {
                        // A save or share clears its own flag; the social modes never set one.
                        if (save_share.equals("save")) {
                            is_loading = false;
                        } else if (save_share.equals("share")) {
                            is_sharing = false;
                        }
                        progressBar.setVisibility(View.GONE);
                        if (e == null) {
                            // Make sure the Pictures directory is visible
                            String[] paths = {file.getAbsolutePath()};
                            MediaScannerConnection.scanFile(activity, paths, null, null);

                            // Only "save" and "share" reset a button. The social modes just show a
                            // toast, because their click handlers already opened the app or site.
                            if (save_share.equals("save")) {
                                saveView.setSelected(false);
                                saveView.setBackgroundResource(R.drawable.border_outline);
                                ibSave.setBackgroundResource(R.mipmap.ic_save);
                                Toast.makeText(activity, "Save รูปเรียบร้อยแล้ว นำไปเม้นได้เลย!!", Toast.LENGTH_LONG).show();
                            } else if (save_share.equals("share")) {
                                Intent sharePictureIntent = new Intent(Intent.ACTION_SEND);
                                sharePictureIntent.setType("image/*");
                                // The stream extra gets the URI that FileDirHelper.getContentUri
                                // builds for the downloaded file, and the app name is attached as
                                // the text.
                                sharePictureIntent.putExtra(Intent.EXTRA_STREAM, new FileDirHelper().getContentUri(activity, file));
                                sharePictureIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_name));
                                activity.startActivity(sharePictureIntent);
                                shareView.setSelected(false);
                                shareView.setBackgroundResource(R.drawable.border_outline);
                                ibShare.setBackgroundResource(R.mipmap.ic_share);
                            } else if (save_share.equals("fb")) {
                                Toast.makeText(activity, "กำลังเปิด Facebook...^_^...", Toast.LENGTH_LONG).show();
                            } else if (save_share.equals("line")) {
                                Toast.makeText(activity, "กำลังเปิด Line...^_^...", Toast.LENGTH_LONG).show();
                            } else if (save_share.equals("instagram")) {
                                Toast.makeText(activity, "กำลังเปิด Instagram...^_^...", Toast.LENGTH_LONG).show();
                            } else if (save_share.equals("twitter")) {
                                Toast.makeText(activity, "กำลังเปิด Twitter...^_^...", Toast.LENGTH_LONG).show();
                            }
                            // Both counters go up after every successful download in any mode,
                            // including the social ones. Failed downloads are not counted.
                            PostImage.incrementImageDownload(ObjectId, cat_ref_name, pi_file_url, pi_file_name, pi_credit);
                            Category.incrementCategoryDownload(cat_ref_name);
                        } else {
                            // Shows the exception's message, or its toString() when the message is
                            // null.
                            Toast.makeText(activity, e.getMessage() == null ? e.toString() : e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }



    /**
     * Holds one page's views. A new Holder is made in each instantiateItem call and is reached
     * afterwards only through that page's listeners.
     */
    public class Holder {

        TypefaceTextView tv_cat_name;
        ImageView imagePost;
        FloatingActionButton fab;

        TypefaceTextView text_download;
        ImageView image_download;
        CircleImageView image_credit;

        LinearLayout layout_save;
        LinearLayout layout_share;
        ImageView fb;
        ImageView line;
        ImageView twitter;
        ImageView instagram;

        TextView text_warning;
        Toolbar toolbar;

    }
}
