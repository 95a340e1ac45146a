/*
 * Builds the full-screen ViewPager pages, one per daily-popular image in dataList. Each page shows
 * the image, category name, formatted download count and credit, plus a favorite button and save,
 * share, social and warning actions. Save, share and the four social buttons download the image
 * into the media storage directory through saveImageToSDCard. Its Ion callback finishes the action
 * by a mode string and raises the post's and category's download counters. Busy flags, the last
 * tapped save/share views and the social progress bar are adapter fields shared by every page, so
 * at most one save and one share run at a time across the pager.
 */
package com.zendevik.tattoodesign.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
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
import com.zendevik.tattoodesign.FullDailyPopularActivity;
import com.zendevik.tattoodesign.R;
import com.zendevik.tattoodesign.WarningActivity;
import com.zendevik.tattoodesign.fragment.DailyPopularFragment;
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
import java.text.DecimalFormat;
import java.util.List;

import me.zhanghai.android.materialprogressbar.IndeterminateProgressDrawable;

public class FullDailyPopularAdapter extends PagerAdapter {
    private static final int REQUEST_CODE_SHARE_TO_MESSENGER = 1;
    FileDirHelper fileDirHelper;
    SQLiteManager sqLiteManager;
    private FullDailyPopularActivity activity;
    /**
     * Icon buttons inside the save and share layouts tapped last; they are switched back to the
     * idle icons when that action ends or is abandoned.
     */
    ImageButton ibSave, ibShare;
    /**
     * Set true when a save or share download starts and cleared by the download callback or by an
     * early exit. While set, taps on the matching button of any page are ignored.
     */
    private boolean is_loading = false, is_sharing = false;
    /**
     * The save and share layouts tapped last. Taps are ignored while the matching busy flag is
     * set, so these still point at the tapped layout when the download callback restores its look.
     */
    private View saveView, shareView;
    /**
     * Download target directory from AppSetting, reassigned every time a page is built.
     */
    private File mediaStorageDir;
    private LayoutInflater inflater;
    /**
     * Holds the category of the page built last; the click handlers read the category from
     * dataList by position instead.
     */
    String cat_ref_name;
    List<DailyPopularFragment.DailyDownloadData> dataList;
    /**
     * Progress bar of the page whose social button was tapped last. social_loading assigns it, and
     * must run before this field is passed to saveImageToSDCard.
     */
    ProgressBar socail_loading;

    /**
     * Keeps the list itself; getCount and every handler index into it by the page position they
     * captured, so entries must stay at those positions while pages are alive.
     */
    public FullDailyPopularAdapter(FullDailyPopularActivity activity, List<DailyPopularFragment.DailyDownloadData> dataList) {
        this.activity = activity;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return (view == object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final View viewLayout;
        // FileDirHelper, the SQLiteManager instance and the storage directory are fetched again
        // for each page and stored in adapter fields shared by all pages.
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        viewLayout = inflater.inflate(R.layout.pager_detail, container, false);

        final Holder holder = new Holder();
        fileDirHelper = new FileDirHelper();
        AppSetting appSetting = new AppSetting();
        sqLiteManager = SQLiteManager.getInstance(activity.getApplicationContext());
        mediaStorageDir = appSetting.getMediaStorageDir();

        holder.toolbar = viewLayout.findViewById(R.id.toolbar);
        // Every built page binds its own toolbar as the activity's action bar, so the bar ends up
        // on whichever page was instantiated last, including off-screen neighbours.
        activity.setSupportActionBar(holder.toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        holder.tv_cat_name = viewLayout.findViewById(R.id.cat_name);
        cat_ref_name = dataList.get(position).getCat_ref_name();
        // The stored reference name is mapped to a display name through Category.getCatName.
        String cat_name = Category.getCatName(cat_ref_name);
        holder.tv_cat_name.setText(cat_name);

        holder.imagePost = viewLayout.findViewById(R.id.backdrop);

        final String url_image = dataList.get(position).getPi_file_url();
        final String image_name = dataList.get(position).getPi_file_name();

        // With a null URL nothing is loaded and the ImageView keeps its layout content. Otherwise
        // the placeholder shows while loading and again if loading fails, and the image is scaled
        // with fitCenter.
        if (url_image != null) {
            Glide.with(activity)
                    .load(url_image)
                    .apply(new RequestOptions().placeholder(R.mipmap.header_placeholder).error(R.mipmap.header_placeholder)
                            .fitCenter())
                    .into(holder.imagePost);
        }

        // The post id is only needed if reading the count fails below.
        String id = dataList.get(position).getId();
        //Format to comma string
        try {
            holder.text_download = viewLayout.findViewById(R.id.text_download);
            int numLoad = dataList.get(position).getCountLoad();
            // Groups digits in threes, e.g. 1234567 becomes "1,234,567" and 950 stays "950".
            DecimalFormat df = new DecimalFormat("#,###,###");
            String countLoadFormate = df.format(numLoad);

            holder.text_download.setText(countLoadFormate);
        } catch (NullPointerException e) {
            PostImage.setImageDownloadZero(id);
            holder.text_download.setText("0");
        }

        holder.image_credit = viewLayout.findViewById(R.id.image_credit);
        String pi_credit = dataList.get(position).getPi_credit();
        // The credit label is filled only when a credit exists; otherwise it keeps its layout
        // text.
        if (pi_credit != null) {
            TextView tv_credit = viewLayout.findViewById(R.id.text_credit);
            tv_credit.setText("Credit: " + pi_credit);
        }

        holder.fab = viewLayout.findViewById(R.id.fabBtn);
        holder.fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Selection is flipped first, so the branch below acts on the new state: selected
                // means favorite, unselected means not.
                view.setSelected(!view.isSelected());

                String pi_objectId = dataList.get(position).getId();
                String pi_catId = dataList.get(position).getCat_ref_name();
                String pi_url = dataList.get(position).getPi_file_url();
                String pi_name = dataList.get(position).getPi_file_name();
                String pi_credit = dataList.get(position).getPi_credit();

                if (view.isSelected()) {
                    // An existing row is deleted before the insert, so one favorite row per post
                    // id remains with the current URL, name and credit.
                    if (sqLiteManager.postImage.isItemExist(pi_objectId)) {
                        sqLiteManager.postImage.deleteFavorit(pi_objectId);
                        sqLiteManager.postImage.insertFavorit(pi_objectId, pi_catId, pi_url, pi_name, pi_credit);
                    } else {
                        sqLiteManager.postImage.insertFavorit(pi_objectId, pi_catId, pi_url, pi_name, pi_credit);
                    }
                } else {
                    if (sqLiteManager.postImage.isItemExist(pi_objectId)) {
                        sqLiteManager.postImage.deleteFavorit(pi_objectId);
                    }
                }
            }
        });
        // The button's starting state comes from the database, so revisited pages show the stored
        // favorite.
        setFavoritIcon(position, holder.fab, sqLiteManager);

        holder.layout_save = viewLayout.findViewById(R.id.layout_save);
        holder.layout_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a save download runs, taps on any page's save layout do nothing.
                if (!is_loading) {
                    saveView = v;
                    v.setSelected(!v.isSelected());
                    ibSave = v.findViewById(R.id.ib_save);
                    final ProgressBar progress_download = v.findViewById(R.id.progress_download);
                    // A fresh progress drawable tinted with the dark primary colour is installed
                    // on each tap.
                    IndeterminateProgressDrawable indeterminateProgressDrawable = new IndeterminateProgressDrawable(activity);
                    indeterminateProgressDrawable.setColorFilter(activity.getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.LIGHTEN);
                    progress_download.setIndeterminateDrawable(indeterminateProgressDrawable);

                    // A tap that turns the layout selected starts a save. A tap that unselects it
                    // only restores the idle look; that happens after a failed download, which
                    // clears is_loading but leaves the layout selected.
                    if (v.isSelected()) {
                        is_loading = true;
                        v.setBackgroundResource(R.drawable.border_outline_press);
                        ibSave.setBackgroundResource(R.mipmap.ic_save_press);
                        progress_download.setVisibility(View.VISIBLE);

                        if (NetworkState.isOnline(activity)) {
                            if (fileDirHelper.isExternalStorageAvaiable()) {
                                // The file is named after the post's file name inside the media
                                // directory. An existing copy is deleted so the download writes a
                                // fresh file.
                                final String path = mediaStorageDir + File.separator + image_name;
                                File fileDownload = new File(path);
                                if (fileDownload.exists()) {
                                    fileDownload.delete();
                                }
                                // Runs asynchronously; the callback clears is_loading and resets
                                // this layout, so nothing after this call touches them.
                                saveImageToSDCard(url_image, path, "save", progress_download, position);
                            } else {
                                Toast.makeText(activity, "Environment.DIRECTORY_DCIM:ไม่ work", Toast.LENGTH_SHORT).show();
                                // no download starts: the button is idle again
                                is_loading = false;
                                v.setSelected(false);
                                v.setBackgroundResource(R.drawable.border_outline);
                                ibSave.setBackgroundResource(R.mipmap.ic_save);
                                progress_download.setVisibility(View.GONE);
                            }
                        } else {
                            Toast.makeText(activity, "Please connect internet !", Toast.LENGTH_LONG).show();
                            is_loading = false;
                            v.setSelected(false);
                            v.setBackgroundResource(R.drawable.border_outline);
                            ibSave.setBackgroundResource(R.mipmap.ic_save);
                            progress_download.setVisibility(View.GONE);
                        }
                    } else {
                        v.setBackgroundResource(R.drawable.border_outline);
                        ibSave.setBackgroundResource(R.mipmap.ic_save);
                    }
                }
            }
        });

        holder.layout_share = viewLayout.findViewById(R.id.layout_share);
        holder.layout_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same scheme as save, guarded by is_sharing; a successful download ends in a
                // system share chooser instead of a toast.
                if (!is_sharing) {
                    shareView = v;
                    v.setSelected(!v.isSelected());
                    ibShare = v.findViewById(R.id.ib_share);
                    final ProgressBar progress_share = v.findViewById(R.id.progress_share);
                    IndeterminateProgressDrawable indeterminateProgressDrawable = new IndeterminateProgressDrawable(activity);
                    indeterminateProgressDrawable.setColorFilter(activity.getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.LIGHTEN);
                    progress_share.setIndeterminateDrawable(indeterminateProgressDrawable);

                    if (v.isSelected()) {

                        is_sharing = true;
                        v.setBackgroundResource(R.drawable.border_outline_press);
                        ibShare.setBackgroundResource(R.mipmap.ic_share_press);
                        progress_share.setVisibility(View.VISIBLE);

                        if (NetworkState.isOnline(activity)) {
                            if (fileDirHelper.isExternalStorageAvaiable()) {
                                final String path = mediaStorageDir + File.separator + image_name;
                                File fileShare = new File(path);
                                if (fileShare.exists()) {
                                    fileShare.delete();
                                }
                                // The "share" mode makes the callback send the downloaded file
                                // with ACTION_SEND.
                                saveImageToSDCard(url_image, path, "share", progress_share, position);
                            } else {
                                Toast.makeText(activity, "Environment.DIRECTORY_DCIM:ไม่ work", Toast.LENGTH_SHORT).show();
                                // no download starts: the button is idle again
                                is_sharing = false;
                                v.setSelected(false);
                                v.setBackgroundResource(R.drawable.border_outline);
                                ibShare.setBackgroundResource(R.mipmap.ic_share);
                                progress_share.setVisibility(View.GONE);
                            }
                        } else {
                            Toast.makeText(activity, "Please connect internet !", Toast.LENGTH_LONG).show();
                            is_sharing = false;
                            v.setSelected(false);
                            v.setBackgroundResource(R.drawable.border_outline);
                            ibShare.setBackgroundResource(R.mipmap.ic_share);
                            progress_share.setVisibility(View.GONE);
                        }
                    } else {
                        v.setBackgroundResource(R.drawable.border_outline);
                        ibShare.setBackgroundResource(R.mipmap.ic_share);
                    }
                }
            }
        });

        //................Share.................................
        holder.fb = viewLayout.findViewById(R.id.image_fb);
        // The social buttons set no busy flag, so repeated taps start repeated downloads to the
        // same path.
        holder.fb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean online = NetworkState.isOnline(activity);
                if (online) {
                    // Must run before the download so socail_loading points at this page's
                    // progress bar.
                    social_loading(viewLayout);
                    if (fileDirHelper.isExternalStorageAvaiable()) {
                        final String path = mediaStorageDir + File.separator + image_name;
                        File fileFB = new File(path);
                        if (fileFB.exists()) {
                            fileFB.delete();
                        }
                        try {
                            // The download starts asynchronously, then the Facebook app is opened
                            // at once. If no activity handles that URI, the
                            // ActivityNotFoundException from the launch opens the website under
                            // request code 623 instead.
                            saveImageToSDCard(url_image, path, "fb", socail_loading, position);
                            Intent fb = new Intent(Intent.ACTION_VIEW, Uri.parse("facebook://facebook.com/newsfeed"));
                            activity.startActivityForResult(fb, 622);
                        } catch (ActivityNotFoundException anf) {
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://www.facebook.com/"));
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

        holder.line = viewLayout.findViewById(R.id.image_line);
        holder.line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean online = NetworkState.isOnline(activity);
                // Stays true unless launching the app fails; it decides whether the download is
                // started.
                boolean isOpenLine = true;
                if (online) {
                    social_loading(viewLayout);
                    if (fileDirHelper.isExternalStorageAvaiable()) {
                        final String path = mediaStorageDir + File.separator + image_name;
                        File fileLine = new File(path);
                        if (fileLine.exists()) {
                            fileLine.delete();
                        }
                        try {
                            // getLaunchIntentForPackage returns null when the package is absent. A
                            // NullPointerException from the launch is treated as the app missing.
                            // Unlike the other social buttons, this one opens the app before
                            // downloading and skips the download when the launch fails.
                            Intent lineApp = activity.getPackageManager().getLaunchIntentForPackage("jp.naver.line.android");
                            activity.startActivityForResult(lineApp, 11);
                        } catch (NullPointerException e) {
                            Toast.makeText(activity, "Not Found Line app!!", Toast.LENGTH_LONG).show();
                            isOpenLine = false;
                        }

                        if (isOpenLine) {
                            saveImageToSDCard(url_image, path, "line", socail_loading, position);
                        }
                    } else {
                        Toast.makeText(activity, "Environment.DIRECTORY_DCIM:ไม่ work", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, "Please connect internet !", Toast.LENGTH_LONG).show();
                }
            }
        });

        holder.twitter = viewLayout.findViewById(R.id.image_twitter);
        holder.twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean online = NetworkState.isOnline(activity);
                if (online) {
                    social_loading(viewLayout);
                    if (fileDirHelper.isExternalStorageAvaiable()) {
                        final String path = mediaStorageDir + File.separator + image_name;
                        final File fileTwitter = new File(path);
                        if (fileTwitter.exists()) {
                            fileTwitter.delete();
                        }
                        // The download starts before the app launch, so it runs even when the
                        // website fallback is used.
                        saveImageToSDCard(url_image, path, "twitter", socail_loading, position);
                        try {
                            Intent twApp = activity.getPackageManager().getLaunchIntentForPackage("com.twitter.android");
                            activity.startActivityForResult(twApp, 44);
                        }
                        catch (NullPointerException e) {
                            // The fallback opens the website with startActivity, so no result
                            // comes back for it.
                            Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com"));
                            activity.startActivity(web);
                        }
                    } else {
                        Toast.makeText(activity, "Environment.DIRECTORY_DCIM:ไม่ work", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, "Please connect internet !", Toast.LENGTH_LONG).show();
                }
            }

        });

        holder.instagram = viewLayout.findViewById(R.id.image_instagram);
        holder.instagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean online = NetworkState.isOnline(activity);
                if (online) {
                    social_loading(viewLayout);
                    if (fileDirHelper.isExternalStorageAvaiable()) {
                        final String path = mediaStorageDir + File.separator + image_name;
                        final File fileInstagram = new File(path);
                        if (fileInstagram.exists()) {
                            fileInstagram.delete();
                        }
                        // As with Twitter, the download runs first; a failed app launch falls back
                        // to the website without a request code.
                        saveImageToSDCard(url_image, path, "instagram", socail_loading, position);

                        try {
                            Intent instaApp = activity.getPackageManager().getLaunchIntentForPackage("com.instagram.android");
                            activity.startActivityForResult(instaApp, 55);
                        } catch (NullPointerException e) {
                            Intent webInsta = new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/"));
                            activity.startActivity(webInsta);
                        }
                    } else {
                        Toast.makeText(activity, "Environment.DIRECTORY_DCIM:ไม่ work", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, "Please connect internet !", Toast.LENGTH_LONG).show();
                }
            }
        });

        //Warning show
        holder.text_warning = viewLayout.findViewById(R.id.text_warning);
        holder.text_warning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The post id is passed to WarningActivity under the key "pi_objectId".
                String pi_objectId = dataList.get(position).getId();
                Intent intent = new Intent(activity, WarningActivity.class);
                intent.putExtra("pi_objectId", pi_objectId);
                activity.startActivity(intent);
            }
        });

        ((ViewPager) container).addView(viewLayout);
        // Returning the root view makes it the page key that isViewFromObject compares and
        // destroyItem removes.
        return viewLayout;
    }

    /**
     * Marks the button selected exactly when a favorite row exists for the post id at this
     * position.
     */
    private void setFavoritIcon(int position, FloatingActionButton fab, SQLiteManager sqLiteManager) {
        String pi_objectId = dataList.get(position).getId();
        if (sqLiteManager.postImage.isItemExist(pi_objectId)) {
            fab.setSelected(true);
        } else {
            fab.setSelected(false);
        }
    }

    /**
     * Points socail_loading at this page's social progress bar and gives it the tinted
     * indeterminate drawable. Callers invoke it before any social download that uses the field.
     */
    private void social_loading(View viewLayout) {
        socail_loading = viewLayout.findViewById(R.id.progress_social_loading);
        IndeterminateProgressDrawable indeterminateProgressDrawable = new IndeterminateProgressDrawable(activity);
        indeterminateProgressDrawable.setColorFilter(activity.getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.LIGHTEN);
        socail_loading.setIndeterminateDrawable(indeterminateProgressDrawable);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((CoordinatorLayout) object);
    }

    /**
     * View references for one page, filled in instantiateItem and captured by that page's
     * listeners; a new one is made per page and is not attached to the view.
     */
    public class Holder {
        Toolbar toolbar;
        TextView text_warning;
        FloatingActionButton fab;
        ImageView  fb, line, twitter, instagram, fb_msg;
        ImageView imagePost;
        CircleImageView image_credit;
        TypefaceTextView tv_cat_name, text_download;
        LinearLayout layout_save, layout_share;
    }

    /**
     * Downloads url_image to filePath with Ion and finishes the action named by save_share:
     * "save", "share", "fb", "line", "instagram" or "twitter". The given progress bar is shown now
     * and hidden when the download ends, whether it succeeded or not.
     */
    private void saveImageToSDCard(String url_image, final String filePath, final String save_share, final ProgressBar progress_download, int position) {
        progress_download.setVisibility(View.VISIBLE);
        // The post's fields are read now, at call time, and the callback later uses them to raise
        // the download counters.
        final String ObjectId = dataList.get(position).getId();
        final String image_catId = dataList.get(position).getCat_ref_name();
        final String pi_url = dataList.get(position).getPi_file_url();
        final String pi_name = dataList.get(position).getPi_file_name();
        final String pi_credit = dataList.get(position).getPi_credit();

        final File fileDownload = new File(filePath);

        // Ion ties progress to the bar, writes the response body to the file and calls back once
        // with either an exception or the written file.
        Ion.with(activity)
                .load(url_image)
                .progressBar(progress_download)
                .progressHandler(new ProgressCallback() {
                    @Override
                    public void onProgress(long downloaded, long total) {
                    }
                })
                .write(fileDownload)
                .setCallback(new FutureCallback<File>() {
                    @Override
                    public void onCompleted(Exception e, File file) {
                        // A finished save or share download, failed or not, clears its own busy
                        // flag; the social actions never set one.
                        if (save_share.equals("save")) {
                            is_loading = false;
                        } else if (save_share.equals("share")) {
                            is_sharing = false;
                        }
                        // Runs before the success check, so the bar is hidden on failure too.
                        progress_download.setVisibility(View.GONE);

                        // Everything below runs only for a successful download; on failure the
                        // save or share layout keeps its pressed look.
                        if (e == null) {
                            String[] paths = new String[]{file.getAbsolutePath()};
                            // Registers the new file with the media scanner so gallery apps can
                            // list it.
                            MediaScannerConnection.scanFile(activity, paths, null, null);

                            if (save_share.equals("save")) {
                                saveView.setSelected(false);
                                saveView.setBackgroundResource(R.drawable.border_outline);
                                ibSave.setBackgroundResource(R.mipmap.ic_save);
                                Toast.makeText(activity, "Save รูปเรียบร้อยแล้ว นำไปเม้นได้เลย!!", Toast.LENGTH_LONG).show();
                            } else if (save_share.equals("share")) {
                                // The file is shared as a content URI from FileDirHelper, with the
                                // app name as accompanying text, and the share layout is then
                                // reset to idle.
                                Intent intentShare = new Intent(Intent.ACTION_SEND);
                                intentShare.setType("image/*");
                                intentShare.putExtra(Intent.EXTRA_STREAM, new FileDirHelper().getContentUri(activity, file));
                                intentShare.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_name));
                                activity.startActivity(intentShare);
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
                            // Every successful mode, save, share or social, counts as one download
                            // of the post and of its category.
                            PostImage.incrementImageDownload(ObjectId, image_catId, pi_url, pi_name, pi_credit);
                            Category.incrementCategoryDownload(image_catId);
                        } else {
                            // Exceptions without a message fall back to their toString, so the
                            // toast never shows an empty or null text.
                            Toast.makeText(activity, e.getMessage() == null ? e.toString() : e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

}
