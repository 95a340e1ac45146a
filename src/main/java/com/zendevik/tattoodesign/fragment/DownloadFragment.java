/*
 * setupRecyclerView lists the files in AppSetting's media directory, sorts them newest first by
 * lastModified, and stores their absolute paths in the static listPathStrings. That list, held by
 * a static SaveViewAdapter, feeds the grid. The adapter's handlers read and change the list
 * through the static field, not through itemList, so the two must be the same object; each refresh
 * replaces both. Sharing turns a path into a content Uri through FileDirHelper and sends an
 * ACTION_SEND intent. The screen is built only when NetworkState reports online, and an empty
 * directory leaves it for the app's launch activity.
 */
package com.zendevik.tattoodesign.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zendevik.tattoodesign.AppSetting;
import com.zendevik.tattoodesign.R;
import com.zendevik.tattoodesign.helper.FileDirHelper;
import com.zendevik.tattoodesign.helper.NetworkState;
import com.zendevik.tattoodesign.view.TypefaceTextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import me.zhanghai.android.materialprogressbar.IndeterminateProgressDrawable;

/**
 * Lists the files in the app's media directory, newest first. A tap or
 * the share button sends a file, and a long press deletes it.
 */
public class DownloadFragment extends Fragment {
    private File[] listFile;
    File file;
    /**
     * Static and shared with the adapter's click handlers. Each setupRecyclerView call swaps in a
     * new list.
     */
    public static ArrayList<String> listPathStrings;
    /**
     * Static so the long-press handler in the static adapter class can call notifyDataSetChanged
     * on the adapter that is showing.
     */
    public static SaveViewAdapter adapter;
    ProgressBar loading;
    RecyclerView rv;
    private AppSetting appSetting;
    private Context context;

    public static DownloadFragment newInstance() {
        return new DownloadFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is used for toasts, string lookups and the adapter. Starting an
        // activity from it needs FLAG_ACTIVITY_NEW_TASK, which the share intents set.
        context = getActivity().getApplicationContext();
        appSetting = new AppSetting();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (NetworkState.isOnline(getActivity())) {
            View v = inflater.inflate(R.layout.fragment_favorit, container, false);
            setupLoading(v);

            // The directory is resolved only when external storage is mounted. Otherwise file
            // stays null and setupRecyclerView shows an empty grid with no toast about downloads.
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Toast.makeText(getActivity(), "Error! No SDCARD Found!",
                        Toast.LENGTH_LONG).show();
            } else {
                //get path file root dir
                file = appSetting.getMediaStorageDir();
            }

            rv = (RecyclerView) v.findViewById(R.id.recyclerview);

            final SwipeRefreshLayout layout = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayout);

            setupPullRefresh(layout);
            // A null layout means there is no refresh spinner to stop on first display.
            setupRecyclerView(rv, null);
            return v;
        } else {
            return inflater.inflate(R.layout.cloud_not_connect, container, false);
        }
    }

    private void setupLoading(View v) {
        IndeterminateProgressDrawable drawable = new IndeterminateProgressDrawable(getActivity());
        drawable.setColorFilter(getResources().getColor(R.color.colorPrimaryDark),
                PorterDuff.Mode.LIGHTEN);
        loading = (ProgressBar) v.findViewById(R.id.indeterminate_progress_large_library);
        loading.setIndeterminateDrawable(drawable);
        loading.setVisibility(View.VISIBLE);
    }

    private void setupPullRefresh(final SwipeRefreshLayout layout) {
        layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh rereads the directory and replaces both the path list and the adapter.
                if (rv != null) {
                    setupRecyclerView(rv, layout);
                }
            }
        });
        layout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    private void setupRecyclerView(RecyclerView recyclerView, SwipeRefreshLayout layout) {
        recyclerView.setHasFixedSize(true);
        // The column count comes from the grid_column integer resource.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.grid_column)));
        //Load data
        listPathStrings = new ArrayList<String>();

        //ดูไฟล์ใน sdcard
         if (file != null && file.isDirectory()) {
            //List of all files and directories
            listFile = file.listFiles();
            // listFiles keeps no order: oldest first here, so the reversal below lists the newest first.
            Arrays.sort(listFile, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
            // Reversal example: sorted oldest first as [A, B, C], index is 2, so j = 0, 1, 2 adds
            // C, B, A.
            int index = listFile.length - 1;

            listPathStrings.clear();
            for (int j = 0; j < listFile.length; j++){
                //วน ใส่ Arraty str
                listPathStrings.add(j, listFile[index-j].getAbsolutePath());
                Log.e("Path: ", listFile[index-j].getAbsolutePath());
            }
            loading.setVisibility(View.INVISIBLE);

            // An empty directory shows a toast and starts the app's launch intent with CLEAR_TOP,
            // which moves the user away from this screen.
            if (listPathStrings.size() == 0) {
                Toast.makeText(context, getString(R.string.toast_no_download), Toast.LENGTH_LONG).show();
                loading.setVisibility(View.INVISIBLE);
                //go home
                Intent intent = getActivity().getBaseContext().getPackageManager()
                        .getLaunchIntentForPackage( getActivity().getBaseContext().getPackageName() );
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            // The spinner is stopped only on this directory branch. When file is null, it is never
            // stopped here.
            if (layout != null) {
                layout.setRefreshing(false);
            }
        }

        // The adapter is built on every path, even when file is null, in which case the list stays
        // empty.
        adapter = new SaveViewAdapter(context, listPathStrings);
        recyclerView.setAdapter(adapter);
    }

    /**
     * A static nested class, so it cannot use the fragment's instance fields. It reaches the path
     * list and adapter through the outer class's static fields.
     */
    private static class SaveViewAdapter extends RecyclerView.Adapter<SaveViewAdapter.ViewHolder> {
        private final Context context;
        private final ArrayList<String> itemList;

        public static class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final ImageView mImageView;
            public final ImageButton imageButtonShare;
            public final TypefaceTextView mDailyCountTextView;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                mImageView = (ImageView) view.findViewById(R.id.img_post);//ใน cardview grid
                mDailyCountTextView = (TypefaceTextView) view.findViewById(R.id.textViewDateFavorite);
                imageButtonShare = (ImageButton) view.findViewById(R.id.image_download_share);
            }
        }

        public SaveViewAdapter(Context context, ArrayList<String> items) {
            this.context = context;
            this.itemList = items;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_download, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // Tapping the cell and tapping the share button send the same intent.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //set share
                    FileDirHelper fileDirHelper = new FileDirHelper();
                    // The path is read through the static listPathStrings, which is the same list
                    // as itemList until the next refresh.
                    Uri uri = fileDirHelper.getContentUri(context, fileDirHelper.getFile(listPathStrings.get(position)));
                    Intent shareActivity = new Intent(Intent.ACTION_SEND);
                    shareActivity.setType("image/*");
                    // NEW_TASK is required because context is the application context, not an
                    // activity.
                    shareActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    shareActivity.putExtra(Intent.EXTRA_STREAM, uri);
                    shareActivity.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name));
                    context.startActivity(shareActivity);
                }
            });

            holder.imageButtonShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //set share
                    FileDirHelper fileDirHelper = new FileDirHelper();
                    Uri uri = fileDirHelper.getContentUri(context, fileDirHelper.getFile(listPathStrings.get(position)));
                    Intent shareActivity = new Intent(Intent.ACTION_SEND);
                    shareActivity.setType("image/*");
                    shareActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    shareActivity.putExtra(Intent.EXTRA_STREAM, uri);
                    shareActivity.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name));
                    context.startActivity(shareActivity);
                }
            });

            holder.mView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // The cell turns grey before the delete is tried, whether or not it succeeds.
                    view.setBackgroundColor(Color.LTGRAY);

                    File file = new File(listPathStrings.get(position));
                    // When delete returns false, nothing changes in the list and no toast is
                    // shown.
                    boolean deleted = file.delete();

                    if (deleted) {
                        // The position was captured at bind time. The full notify rebinds every
                        // cell, so each listener gets its new position after the shift.
                        listPathStrings.remove(position);
                        adapter.notifyDataSetChanged();
                        Toast.makeText(context, "ลบรูปเรียบร้อยแล้ว !!", Toast.LENGTH_SHORT).show();
                        // Asks the media scanner to rescan the removed path, so media listings on
                        // the device drop the file.
                        MediaScannerConnection.scanFile(context, new String[]{ file.getAbsolutePath() },
                                null, null);
                    }
                    // True consumes the press, so no click fires when the finger lifts.
                    return true;
                }
            });

            // Every cell shows the same fixed hint text. It does not show a date or a count.
            holder.mDailyCountTextView.setText("กดค้างเพื่อลบรูป");
            // The list holds local absolute paths, and Glide loads them directly as file paths.
            String url = itemList.get(position);
            if (url != null) {//ถ้ามีค่า
                Glide.with(holder.mImageView.getContext())
                        .load(url)
                        .apply(new RequestOptions().placeholder(R.mipmap.ic_placeholder)
                                .error(R.mipmap.ic_placeholder)
                                .fitCenter())
                        .into(holder.mImageView);
            }
        }

        @Override
        public int getItemCount() {
            // Counts itemList, which the long-press handler shrinks through the shared static
            // field.
            return itemList.size();
        }
    }
}
