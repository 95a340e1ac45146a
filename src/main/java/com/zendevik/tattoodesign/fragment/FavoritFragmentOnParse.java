/*
 * Lists the current installation's favorites from the Parse "Favorit" class as a two-column grid,
 * with pull-to-refresh and paging on scroll. When the user is signed in, the query also matches
 * favorites stored under that user's id. setupRecyclerView starts an asynchronous first-page
 * query; its callback stores the result in the static favoritOnParseList and sets a
 * RecentRecyclerViewAdapter built on that same list. A scroll listener then fetches further pages
 * newest first, skipping the rows already shown. Each page is appended to the shared list and the
 * adapter is notified. The more_loading flag allows only one page request at a time.
 */
package com.zendevik.tattoodesign.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zendevik.tattoodesign.FullFavoritOnParseActivity;
import com.zendevik.tattoodesign.R;
import com.zendevik.tattoodesign.helper.NetworkState;
import com.zendevik.tattoodesign.parse.MyParseConfig;
import com.zendevik.tattoodesign.parse.MyParseUser;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

import me.zhanghai.android.materialprogressbar.IndeterminateProgressDrawable;

public class FavoritFragmentOnParse extends Fragment {
    ProgressBar loading;
    int visibleItemCount;
    int totalItemCount;
    int firstVisibleItem;
    RecyclerView rv;
    /**
     * Paging gate. It starts true, so the first scroll that reaches the end may request a page.
     */
    private boolean more_loading = true;

    public FavoritFragmentOnParse() {
    }

    /**
     * Returns a new fragment on every call; nothing is cached.
     */
    public static FavoritFragmentOnParse newInstance() {
        return new FavoritFragmentOnParse();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Check network Connect
        if (NetworkState.isOnline(getActivity())) {
            View view = inflater.inflate(R.layout.fragment_recent_recy, container, false);

            // SetupLoading
            setupLoading(view);

            // Call recyclerView
            rv = (RecyclerView) view.findViewById(R.id.recyclerview);
            // The first query starts here with no layout, since no pull is in progress.
            // setupLoading has already run, which matters because the query callbacks hide
            // loading.
            setupRecyclerView(rv, null);

            // call PullRefresh
            SwipeRefreshLayout layout = view.findViewById(R.id.swipeRefreshLayout);
            setupPullRefresh(layout);

            return view;
        } else {
            // Offline, only the placeholder layout is returned and no Parse query is made.
            return inflater.inflate(R.layout.cloud_not_connect, container, false);
        }
    }

    private void setupLoading(View view) {
        IndeterminateProgressDrawable progressDrawable = new IndeterminateProgressDrawable(getActivity());
        progressDrawable.setColorFilter(getResources()
                        .getColor(R.color.colorPrimaryDark),
                PorterDuff.Mode.LIGHTEN);
        loading = (ProgressBar) view.findViewById(R.id.indeterminate_progress_large_library);
        loading.setIndeterminateDrawable(progressDrawable);
        loading.setVisibility(View.VISIBLE);

    }

    private void setupPullRefresh(final SwipeRefreshLayout layout) {
        // A pull re-runs the full setup: a fresh first page, a new adapter, and a new scroll
        // listener. The layout is passed so the callbacks can stop the spinner.
        layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                if (rv!=null) {
                    setupRecyclerView(rv, layout);
                }
            }
        });
        layout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }


    RecentRecyclerViewAdapter adapter;

    /**
     * Static, so it is visible outside this class. It is the same list object the adapter holds as
     * mValues, so appending to it in the page callbacks also grows the adapter's data.
     */
    public static List<ParseObject> favoritOnParseList;


    /**
     * Called on first display and on every pull. It starts the first-page query and returns before
     * results arrive, then replaces the scroll listener. The query callbacks replace
     * favoritOnParseList and set a new adapter.
     */
    private void setupRecyclerView(@NonNull RecyclerView recyclerView, SwipeRefreshLayout layout) {

        recyclerView.setHasFixedSize(true);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);

        // favoritOnParse
        if (MyParseUser.currentUser != null) {
            // Signed in: a Favorit matches if its installId is this installation's or its userId
            // is the current user's, combined with ParseQuery.or.
            ParseQuery<ParseObject> query1 = ParseQuery.getQuery("Favorit");
            query1.whereEqualTo("installId", MyParseUser.currentInstallation.getInstallationId());

            ParseQuery<ParseObject> query2 = ParseQuery.getQuery("Favorit");
            query2.whereEqualTo("userId", MyParseUser.currentUser.getObjectId());

            List<ParseQuery<ParseObject>> queries = new ArrayList<ParseQuery<ParseObject>>();
            queries.add(query1);
            queries.add(query2);

            // Newest first by createdAt, like the signed-out query below, so that the page queries'
            // setSkip lines up with what is already shown.
            ParseQuery<ParseObject> mainQuery = ParseQuery.or(queries);
            mainQuery.addDescendingOrder("createdAt");
            // The page size comes from MyParseConfig.getLoadMoreFavorit(); the page queries use
            // the same limit.
            mainQuery.setLimit(MyParseConfig.getLoadMoreFavorit());
            mainQuery.findInBackground(new FindCallback<ParseObject>() {

                @Override
                public void done(List<ParseObject> objects, ParseException e) {
                    // The response can arrive after the fragment is detached. getActivity() is
                    // then null and the result is dropped.
                    if (getActivity() == null) { return; }
                    if (e == null) {
                        // The list returned by Parse becomes both the static list and the
                        // adapter's data.
                        favoritOnParseList = objects;

                        adapter = new RecentRecyclerViewAdapter(getActivity(), objects);
                        recyclerView.setAdapter(adapter);

                        loading.setVisibility(View.INVISIBLE);

                        if (layout != null) {
                            layout.setRefreshing(false);
                        }

                    } else {
                        // On failure, any adapter already set stays in place; only the spinners
                        // stop and a toast is shown.
                        loading.setVisibility(View.INVISIBLE);
                        if (layout != null) {
                            layout.setRefreshing(false);
                        }
                        Toast.makeText(getActivity(), R.string.cloud_not_connect, Toast.LENGTH_SHORT).show();
                    }
                }
            });

        }
        else {
            // Signed out: only favorites saved from this installation, with the same order and
            // limit as the signed-in query.
            ParseQuery<ParseObject> query = ParseQuery.getQuery("Favorit");
            query.whereEqualTo("installId", MyParseUser.currentInstallation.getInstallationId());
            query.addDescendingOrder("createdAt");
            query.setLimit(MyParseConfig.getLoadMoreFavorit());
            query.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> objects, ParseException e) {
                    if (getActivity() == null) { return; }
                    if (e == null) {
                        favoritOnParseList = objects;

                        adapter = new RecentRecyclerViewAdapter(getActivity(), objects);
                        recyclerView.setAdapter(adapter);

                        loading.setVisibility(View.INVISIBLE);

                        if (layout != null) {
                            layout.setRefreshing(false);
                        }

                    } else {
                        loading.setVisibility(View.INVISIBLE);
                        if (layout != null) {
                            layout.setRefreshing(false);
                        }
                        Toast.makeText(getActivity(), R.string.cloud_not_connect, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        // Scroll more load
        recyclerView.clearOnScrollListeners();
        // clearOnScrollListeners keeps one listener per RecyclerView. Without it, each refresh
        // would add another listener, and a single scroll could fire several page requests.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Read from the grid manager: the number of children on screen, the number of
                // items in the adapter, and the first visible position.
                visibleItemCount = gridLayoutManager.getChildCount();
                totalItemCount = gridLayoutManager.getItemCount();
                firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition();


                // more_loading blocks further requests while a page is in flight. It is set back
                // to true when a page request succeeds or fails.
                if (more_loading) {
                    // Fires when the visible range reaches the last item. Example: with 20 items
                    // loaded, a first visible position of 14 and 6 children on screen, 14 + 6 = 20
                    // >= 20, so the next page is requested.
                    if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                        //It is time to add new data. We call the listener
                        more_loading = false;

                        loading.setVisibility(View.VISIBLE);

                        // The number of items already shown becomes the skip. With 20 shown and a
                        // limit of 20, the request returns rows 20 to 39 in the same createdAt
                        // order.
                        final int currentSize = adapter.getItemCount();

                        if (MyParseUser.currentUser != null) {

                            ParseQuery<ParseObject> query1 = ParseQuery.getQuery("Favorit");
                            query1.whereEqualTo("installId", MyParseUser.currentInstallation.getInstallationId());

                            ParseQuery<ParseObject> query2 = ParseQuery.getQuery("Favorit");
                            query2.whereEqualTo("userId", MyParseUser.currentUser.getObjectId());

                            List<ParseQuery<ParseObject>> queries = new ArrayList<ParseQuery<ParseObject>>();
                            queries.add(query1);
                            queries.add(query2);

                            ParseQuery<ParseObject> mainQuery = ParseQuery.or(queries);
                            mainQuery.addDescendingOrder("createdAt");
                            mainQuery.setSkip(currentSize);
                            mainQuery.setLimit(MyParseConfig.getLoadMoreFavorit());
                            mainQuery.findInBackground(new FindCallback<ParseObject>() {

                                @Override
                                public void done(List<ParseObject> objects, ParseException e) {
                                    if (e == null) {
                                        for (int i = 0; i < objects.size(); i++) {
                                            // Appending to the static list changes the adapter's
                                            // own list, and notifyDataSetChanged redraws it. An
                                            // empty page adds nothing but still reopens the gate,
                                            // so reaching the end again sends another request.
                                            FavoritFragmentOnParse.favoritOnParseList.add(objects.get(i));
                                        }

                                        loading.setVisibility(View.INVISIBLE);
                                        more_loading = true;
                                        adapter.notifyDataSetChanged();

                                    } else {
                                        loading.setVisibility(View.INVISIBLE);
                                        more_loading = true;
                                        // A failed page is only logged; the gate reopens, so the
                                        // next scroll to the end retries with the same skip.
                                        Log.e("favoritList", "Error: " + e.getMessage());
                                    }

                                }
                            });

                        }
                        else {
                            ParseQuery<ParseObject> query = ParseQuery.getQuery("Favorit");
                            query.whereEqualTo("installId", MyParseUser.currentInstallation.getInstallationId());
                            query.addDescendingOrder("createdAt");
                            query.setSkip(currentSize);
                            query.setLimit(MyParseConfig.getLoadMoreFavorit());
                            query.findInBackground(new FindCallback<ParseObject>() {
                                @Override
                                public void done(List<ParseObject> objects, ParseException e) {
                                    if (e == null) {
                                        for (int i = 0; i < objects.size(); i++) {
                                            // Same append as the signed-in branch; both rely on
                                            // the static list and the adapter's list being one
                                            // object.
                                            FavoritFragmentOnParse.favoritOnParseList.add(objects.get(i));
                                        }

                                        loading.setVisibility(View.INVISIBLE);
                                        more_loading = true;
                                        adapter.notifyDataSetChanged();

                                    } else {
                                        loading.setVisibility(View.INVISIBLE);
                                        more_loading = true;
                                        Log.e("favoritList", "Error: " + e.getMessage());
                                    }
                                }
                            });
                        }
                    }
                }
            }

        });

    }



    /**
     * Shows ParseObjects in grid_item_daily_popular cells, reading from mValues, the list passed
     * to the constructor.
     */
    private static class RecentRecyclerViewAdapter
            extends RecyclerView.Adapter<RecentRecyclerViewAdapter.ViewHolder> {

        private Context context;
        private List<ParseObject> mValues;

        public RecentRecyclerViewAdapter(Context context, List<ParseObject> objects) {
            this.context       = context;
            this.mValues = objects;
        }


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.grid_item_daily_popular, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {

            // A tap sends the position captured at bind time as select_pos, with call set to
            // favorit, to FullFavoritOnParseActivity.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = v.getContext();
                    Intent intent = new Intent(context, FullFavoritOnParseActivity.class);
                    intent.putExtra("select_pos", position);
                    intent.putExtra("call", "favorit");
                    context.startActivity(intent);
                }
            });

            // Hide tv_download_top
            holder.tv_top_download.setVisibility(View.INVISIBLE);

            //Get photo
            Object imgUrl = mValues.get(position).get("pi_file_url");
            // ParseObject.get returns null when pi_file_url is absent, which skips the Glide load.
            // toString accepts whatever type is stored under that key.
            String sImgUrl = imgUrl != null ? imgUrl.toString() : null;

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
            return mValues.size();
        }

        /**
         * textViewDailyCount is held as tv_top_download and set INVISIBLE on every bind, so it
         * keeps its space in the cell but shows nothing.
         */
        public static class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final ImageView mImageView;
            public final TextView tv_top_download;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                mImageView = (ImageView) view.findViewById(R.id.img_post);
                tv_top_download = (TextView) view.findViewById(R.id.textViewDailyCount);
            }

        }

    }
}
