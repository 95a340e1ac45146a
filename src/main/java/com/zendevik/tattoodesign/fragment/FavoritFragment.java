/*
 * Shows the favorites stored in the local SQLite database as a two-column grid that can be
 * reloaded by pulling down. onCreate obtains the SQLiteManager. When online, onCreateView shows
 * the progress bar and calls setupRecyclerView. That method copies every row of postImage.getAll()
 * into the static favoritList, using fieldName ordinals as column indexes, then sets a
 * FavoritRecyclerViewAdapter. The adapter draws each image with Glide and the saved time as
 * relative text, and a tap opens FullFavoritActivity at that position. A null cursor restarts the
 * app's launch activity instead.
 */
package com.zendevik.tattoodesign.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zendevik.tattoodesign.FullFavoritActivity;
import com.zendevik.tattoodesign.R;
import com.zendevik.tattoodesign.helper.NetworkState;
import com.zendevik.tattoodesign.sqliteDb.SQLiteManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.github.curioustechizen.ago.RelativeTimeTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.zhanghai.android.materialprogressbar.IndeterminateProgressDrawable;

public class FavoritFragment extends Fragment {
    ProgressBar loading;
    int visibleItemCount;
    int totalItemCount;
    int firstVisibleItem;
    RecyclerView rv;
    private boolean more_loading = true;
    private int setSkip;
    private Context context;
    SQLiteManager sqLiteManager;

    public FavoritFragment() {
    }

    /**
     * Static, so it is shared beyond this instance. setupRecyclerView replaces it on every load
     * and sets it to null when the cursor is null. The adapter reads both its items and its count
     * from it.
     */
    public static List<FavoritData> favoritList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored context and the database manager both come from the application context, so
        // neither holds the hosting activity.
        context = getActivity().getApplicationContext();
        sqLiteManager = SQLiteManager.getInstance(getActivity().getApplicationContext());

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Check network Connect
        if (NetworkState.isOnline(getActivity())) {
            // Online path. setupLoading must run before setupRecyclerView, because
            // setupRecyclerView dereferences loading to hide it. rv is kept in a field so the
            // refresh listener can reload into it.
            View view = inflater.inflate(R.layout.fragment_favorit, container, false);

            // Call setupLoading
            setupLoading(view);

            rv = (RecyclerView) view.findViewById(R.id.recyclerview);

            // call PullRefresh
            SwipeRefreshLayout layout = view.findViewById(R.id.swipeRefreshLayout);
            setupPullRefresh(layout);

            // Call recyclerView
            setupRecyclerView(rv, null);

            return view;
        } else {
            // Offline, only the placeholder layout is returned; no list is built and the database
            // is not read.
            return inflater.inflate(R.layout.cloud_not_connect, container, false);
        }
    }

    private void setupLoading(View view) {
        // Tints the indeterminate drawable with colorPrimaryDark using LIGHTEN blending, then
        // shows it until setupRecyclerView hides it.
        IndeterminateProgressDrawable progressDrawable = new IndeterminateProgressDrawable(getActivity());
        progressDrawable.setColorFilter(getResources()
                        .getColor(R.color.colorPrimaryDark),
                PorterDuff.Mode.LIGHTEN);
        loading = (ProgressBar) view.findViewById(R.id.indeterminate_progress_large_library);
        loading.setIndeterminateDrawable(progressDrawable);
        loading.setVisibility(View.VISIBLE);
    }

    private void setupPullRefresh(final SwipeRefreshLayout layout) {
        // A pull reloads the whole list from the database. It passes the layout so the spinner
        // stops once the new adapter is set; the rv null check covers a refresh before rv is
        // assigned.
        layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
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


    FavoritRecyclerViewAdapter adapter;



    /**
     * Runs on first display with a null layout and on each pull with the layout. It rebuilds
     * favoritList from scratch and sets a new adapter. Nothing is appended, so a refresh shows
     * exactly what the table holds at that moment.
     */
    private void setupRecyclerView(@NonNull RecyclerView rv, SwipeRefreshLayout layout) {
        rv.setHasFixedSize(true);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        rv.setLayoutManager(gridLayoutManager);

        // favorit List
        Cursor cursor = sqLiteManager.postImage.getAll();

        // Only a null cursor counts as "no favorites". A cursor with zero rows gives an empty list
        // and an empty grid, because the loop never runs.
        if (cursor != null) {

            favoritList = new ArrayList<>();
            int size = cursor.getCount();
            Log.e("Favorit size: ", "" + size);

            // Rows are read by position: the loop runs getCount() times, starting at the first row
            // and moving one row per pass. For example, three rows are added at list indexes 0, 1
            // and 2.
            cursor.moveToFirst();

            for (int i = 0; i < size; i++) {
                // Column indexes are fieldName ordinals, so objectId is read from column 1 and
                // favorit_date from column 6. This holds only while getAll returns its columns in
                // the enum's order.
                String objectId = cursor.getString(fieldName.objectId.ordinal());
                String cat_ref_name = cursor.getString(fieldName.cat_ref_name.ordinal());
                String pi_file_url = cursor.getString(fieldName.pi_file_url.ordinal());
                String pi_file_name = cursor.getString(fieldName.pi_file_name.ordinal());
                String pi_credit = cursor.getString(fieldName.pi_credit.ordinal());
                String favorit_date = cursor.getString(fieldName.favorit_date.ordinal());

                Log.e("objectId: ", ""+objectId);
                Log.e("cat_ref_name: ", ""+cat_ref_name);
                Log.e("pi_file_name: ", ""+pi_file_name);

                FavoritData f = new FavoritData(objectId, cat_ref_name, pi_file_url,
                                                pi_file_name,pi_credit, favorit_date);

                favoritList.add(i, f);

                cursor.moveToNext();

            }
            // The cursor can be closed once every row is copied, because the list keeps only plain
            // strings.
            cursor.close();

            loading.setVisibility(View.INVISIBLE);

            adapter = new FavoritRecyclerViewAdapter(getActivity(), favoritList);
            rv.setAdapter(adapter);


            if (layout!=null ) {
                layout.setRefreshing(false);
            }


        }
        else {
            // Without a cursor, a toast is shown and the list is cleared. The app's launch intent
            // is then started with FLAG_ACTIVITY_CLEAR_TOP, which removes activities above that
            // activity if it is already in the task.
            Toast.makeText(context, getString(R.string.toast_no_favorit), Toast.LENGTH_LONG).show();
            loading.setVisibility(View.INVISIBLE);
            favoritList = null;

            Intent i = getActivity().getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage(getActivity().getBaseContext().getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }

    }

    /**
     * Immutable copy of one favorite row holding six strings; postimage_id is not kept.
     */
    public class FavoritData {
        private final String objectId;
        private final String cat_ref_name;
        private final String pi_file_url;
        private final String pi_file_name;
        private final String pi_credit;
        private final String favorit_date;


        public FavoritData(String objectId, String cat_ref_name, String pi_file_url,
                           String pi_file_name, String pi_credit, String favorit_date) {
            this.objectId = objectId;
            this.cat_ref_name = cat_ref_name;
            this.pi_file_url = pi_file_url;
            this.pi_file_name = pi_file_name;
            this.pi_credit = pi_credit;
            this.favorit_date = favorit_date;
        }

        public String getObjectId() {
            return objectId;
        }

        public String getCat_ref_name() {
            return cat_ref_name;
        }

        public String getPi_file_url() {
            return pi_file_url;
        }

        public String getPi_file_name() {
            return pi_file_name;
        }

        public String getPi_credit() {
            return pi_credit;
        }

        public String getFavorit_date() {
            return favorit_date;
        }


    }



    /**
     * The order matters because ordinals serve as cursor column indexes. postimage_id holds
     * position 0 even though it is never read, so moving or inserting a constant shifts every
     * column read.
     */
    public enum fieldName {
        postimage_id,
        objectId,
        cat_ref_name,
        pi_file_url,
        pi_file_name,
        pi_credit,
        favorit_date,
    }


    /**
     * Binds entries to grid_item_favorit cells. Binding and getItemCount read the static
     * favoritList, which setupRecyclerView also passes in as appList.
     */
    private static class FavoritRecyclerViewAdapter
            extends RecyclerView.Adapter<FavoritRecyclerViewAdapter.ViewHolder> {

        private final Context context;
        private final List<FavoritData> itemList;

        public FavoritRecyclerViewAdapter(Context context, List<FavoritData> appList) {
            this.context       = context;
            this.itemList = appList;
        }


        @Override
        public FavoritRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.grid_item_favorit, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final FavoritRecyclerViewAdapter.ViewHolder holder, final int position) {

            // The position captured at bind time is sent as select_pos, with call set to favorit,
            // to FullFavoritActivity.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = v.getContext();
                    Intent intent = new Intent(context, FullFavoritActivity.class);
                    intent.putExtra("select_pos", position);
                    intent.putExtra("call", "favorit");
                    context.startActivity(intent);
                }
            });


            // Get date
            String strDate = favoritList.get(position).getFavorit_date();
            // The stored date must match this pattern exactly. The parsed milliseconds become the
            // reference time for the relative-time text. On a ParseException the stack trace is
            // printed and this bind sets no reference time.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = null;
            try {
                date = simpleDateFormat.parse(strDate);
                holder.mDailyCountTextView.setReferenceTime(date.getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Get PostImage
            String sImgUrl = favoritList.get(position).getPi_file_url();

            // Glide shows ic_placeholder while loading and if the load fails, and scales the image
            // with fitCenter. A null URL skips the load entirely.
            if (sImgUrl != null) {
                Glide
                        .with(holder.mImageView.getContext())
                        .load(sImgUrl)
                        .apply(new RequestOptions()
                                .placeholder(R.mipmap.ic_placeholder)
                                .error(R.mipmap.ic_placeholder)
                                .fitCenter()
                        )
                        .into(holder.mImageView);

            }

        }

        @Override
        public int getItemCount() {
            return favoritList.size();
        }

        /**
         * Looks up the image and date views once per inflated cell, so later binds reuse them.
         */
        public static class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final ImageView mImageView;
            public final RelativeTimeTextView mDailyCountTextView;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                mImageView = (ImageView) view.findViewById(R.id.img_post);
                mDailyCountTextView = (RelativeTimeTextView) view.findViewById(R.id.textViewDateFavorite);
            }

        }

    }


}
