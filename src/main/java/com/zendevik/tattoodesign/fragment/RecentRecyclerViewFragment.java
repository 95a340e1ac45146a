/*
 * Shows "PostImage" Parse objects whose "pi_status" is "recent" in a two-column grid, highest
 * "pi_id" first, and fetches more pages as the user scrolls to the end. When the device is online,
 * onCreateView shows the spinner and calls setupRecyclerView. That method runs the first-page
 * query, builds a new adapter over its result and swaps in the paging scroll listener; a pull to
 * refresh calls it again. The rows live in static recentList, which the adapter shares and each
 * page extends in place, while more_loading lets one page query run at a time.
 */
package com.zendevik.tattoodesign.fragment;

import android.app.Activity;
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

import com.zendevik.tattoodesign.FullCommentActivity;
import com.zendevik.tattoodesign.R;
import com.zendevik.tattoodesign.helper.NetworkState;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.text.DecimalFormat;
import java.util.List;

import me.zhanghai.android.materialprogressbar.IndeterminateProgressDrawable;

public class RecentRecyclerViewFragment extends Fragment {

    /**
     * Spinner shared by the first load and by paging; paging shows it as a page query starts, and
     * the query callbacks hide it on success and on failure alike.
     */
    ProgressBar loading;

    private boolean isLoadMore = false;
    /**
     * Paging gate. It is true while no next-page query is running. A new query starts only when it
     * is true, and it is cleared as that query starts. A finished page, successful or not, sets it
     * back to true.
     */
    private boolean more_loading = true;
    int visibleItemCount,
            totalItemCount,
            firstVisibleItem;
    /**
     * Static and public, so it outlives this fragment instance and is reachable without one. After
     * a successful first query it is the very list object the adapter holds, so a page appended
     * here becomes adapter rows; the next successful refresh replaces it.
     */
    public static List<ParseObject> recentList;

    /**
     * Replaced by every successful first query or refresh. Paging reads its item count as the skip
     * and notifies whichever adapter is current when a page lands.
     */
    RecentRecyclerViewAdapter adapter;
    View v;

    RecyclerView rv;

    public static RecentRecyclerViewFragment newInstance() {
        return new RecentRecyclerViewFragment();
    }

    public RecentRecyclerViewFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Connectivity is checked once per view creation; offline, only the cloud_not_connect
        // layout is shown, with no list and no pull to refresh, so nothing here tries again.
        boolean status = NetworkState.isOnline(getActivity());
        if (status) {

            v = inflater.inflate(R.layout.fragment_recent_recy, container, false);

            setupLoading(v);

            rv = (RecyclerView) v.findViewById(R.id.recyclerview);
            final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayout);

            if (rv != null) {
                // A null refresh layout marks the first load: its callback hides the spinner and
                // has no refresh indicator to stop.
                setupRecyclerView(rv, null);
            }

            // Setup refresh listener which triggers new data loading
            setupPullRefresh(swipeRefreshLayout);

            return v;
        } else {
           return inflater.inflate(R.layout.cloud_not_connect, container, false);
        }
    }

    /**
     * The spinner is visible from the start. The first query hides it when it returns.
     */
    private void setupLoading(View view) {
        IndeterminateProgressDrawable mIndeterminateDrawable = new IndeterminateProgressDrawable(getActivity());
        mIndeterminateDrawable.setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.LIGHTEN);

        loading = (ProgressBar)view.findViewById(R.id.indeterminate_progress_large_library);
        loading.setIndeterminateDrawable(mIndeterminateDrawable);
        loading.setVisibility(View.VISIBLE);
    }

    private void setupPullRefresh(final SwipeRefreshLayout swipeRefreshLayout) {
        // A refresh reruns the whole setup: new layout manager, fresh first-page query and new
        // scroll listener. It leaves more_loading alone, so a page still in flight keeps the gate
        // closed until it returns.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (rv != null) {
                    setupRecyclerView(rv, swipeRefreshLayout);
                }
            }
        });

        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    /**
     * Starts the first-page query and, without waiting for its result, installs the paging
     * listener. The listener captures the layout manager made in this call, which is why an
     * earlier call's listener has to be cleared whenever a new manager is set.
     */
    private void setupRecyclerView(final RecyclerView recyclerView, final SwipeRefreshLayout swipeRefreshLayout) {
        recyclerView.setHasFixedSize(true);
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);

        ParseQuery<ParseObject> query = ParseQuery.getQuery("PostImage");
        query.whereEqualTo("pi_status", "recent");
        query.addDescendingOrder("pi_id");
        // The paging query repeats this filter, order and limit and adds a skip equal to the rows
        // shown, so pages follow on: with a limit of 20 the first query brings rows 1 to 20 and
        // the first page asks for skip 20, rows 21 to 40.
        query.setLimit(getResources().getInteger(R.integer.limit_recent));
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                // The result may arrive after the fragment has left its activity; getActivity() is
                // then null and the result is dropped, since the adapter and the toast both need
                // that context.
                if (getActivity() == null) { return; }
                if (e == null) {
                    recentList = objects;
                    // Each successful first query or refresh builds a new adapter, which also
                    // starts a new interstitial ad load.
                    adapter = new RecentRecyclerViewAdapter(getActivity(), objects);
                    recyclerView.setAdapter(adapter);

                    // On a failed query, the else branch below stops the spinner and any refresh
                    // indicator too.
                    loading.setVisibility(View.INVISIBLE);
                    if (swipeRefreshLayout != null) {
                        // Stop the refreshing indicator
                        swipeRefreshLayout.setRefreshing(false);
                    }

                } else {
                    loading.setVisibility(View.INVISIBLE);
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    Toast.makeText(getActivity(), R.string.cloud_not_connect, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Drops the listener of any earlier call, so only the one bound to the current layout
        // manager reacts to scrolling.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                             @Override
                                             public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                                 super.onScrolled(recyclerView, dx, dy);

                                                 visibleItemCount = gridLayoutManager.getChildCount();
                                                 totalItemCount = gridLayoutManager.getItemCount();
                                                 firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition();

                                                 if (more_loading){
                                                     // Fires when the last visible position reaches the
                                                     // end of the loaded rows. Example: 20 rows, 6
                                                     // children on screen from position 14 give 6 + 14 =
                                                     // 20 >= 20, so a page is requested; from position 10
                                                     // the sum is 16 and nothing happens.
                                                     if ( (visibleItemCount + firstVisibleItem) >= totalItemCount){
                                                         // Closed before the query starts, so the many scroll
                                                         // events during the request skip the outer check.
                                                         more_loading = false;

                                                         loading.setVisibility(View.VISIBLE);

                                                         // The rows already loaded become the skip, so the
                                                         // page starts right after them.
                                                         int dataCount = adapter.getItemCount();
                                                         // A pull to refresh meanwhile replaces the shown
                                                         // list; this page then goes to the list it was
                                                         // asked for, not onto the fresh one.
                                                         final List<ParseObject> pageList = recentList;

                                                         ParseQuery<ParseObject> query = ParseQuery.getQuery("PostImage");
                                                         query.whereEqualTo("pi_status", "recent");
                                                         query.addDescendingOrder("pi_id");
                                                         query.setSkip(dataCount);
                                                         query.setLimit(getResources().getInteger(R.integer.limit_recent));
                                                         query.findInBackground(new FindCallback<ParseObject>() {
                                                             @Override
                                                             public void done(List<ParseObject> objects, ParseException e) {
                                                                 if (e == null) {
                                                                     // Appends in place; unless a refresh replaced the
                                                                     // list, pageList is the adapter's own list, so these
                                                                     // posts become its trailing rows. An empty page adds
                                                                     // nothing but still re-arms the gate, so the next
                                                                     // scroll to the end asks again.
                                                                     for (int i = 0; i < objects.size(); i++) {
                                                                         pageList.add(objects.get(i));
                                                                     }

                                                                     loading.setVisibility(View.INVISIBLE);
                                                                     // Paging is re-armed here and after a failed page,
                                                                     // so the next scroll asks again.
                                                                     more_loading = true;

                                                                     adapter.notifyDataSetChanged();

                                                                 } else {
                                                                     Log.e("recentList", "Error: " + e.getMessage());
                                                                     loading.setVisibility(View.INVISIBLE);
                                                                     more_loading = true;
                                                                 }
                                                             }
                                                         });
                                                     }
                                                 }
                                             }

                                             @Override
                                             public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {

                                             }
                                         });
    }

    /**
     * Binds each post to a grid cell with its download count and image, and owns one interstitial
     * ad loaded when the adapter is built. While that load has not succeeded, mInterstitialAd is
     * null and a tap opens the detail screen at once.
     */
    private static class RecentRecyclerViewAdapter extends RecyclerView.Adapter<RecentRecyclerViewAdapter.ViewHolder> {
        InterstitialAd mInterstitialAd;

        private List<ParseObject> mValues;
        private Context context;

        public RecentRecyclerViewAdapter(final Context context, List<ParseObject> mValues){
            this.context = context;
            this.mValues = mValues;

            AdRequest adRequest = new AdRequest.Builder().build();
            // The ad unit id comes from the interstitial_recent string; the callback fills
            // mInterstitialAd on success and sets it to null on failure.
            InterstitialAd.load(context, context.getString(R.string.interstitial_recent), adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                            mInterstitialAd = interstitialAd;
                            Log.e("ads", "recent RecyclerViewAdapter onAdLoaded");
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            Log.e("ads", "recent RecyclerViewAdapter create Error=" + loadAdError.getMessage());
                            mInterstitialAd = null;
                        }
                    });

        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.grid_item, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // Set on every bind, so the listener captures the position of that bind, which is what
            // "select_pos" carries; the holder's earlier listener is replaced.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    if (mInterstitialAd != null) {
                        mInterstitialAd.show((Activity) view.getContext());
                        // Dismissing the ad and failing to show it both open the same detail
                        // screen, so a tap reaches it either way.
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent();

                                Context context = view.getContext();

                                // "select_pos" is the tapped row's position and "call" tags the
                                // request as "recent".
                                Intent in = new Intent(context, FullCommentActivity.class);
                                in.putExtra("select_pos", position);
                                in.putExtra("call", "recent");
                                context.startActivity(in);

                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                super.onAdFailedToShowFullScreenContent(adError);

                                Context context = view.getContext();

                                Intent in = new Intent(context, FullCommentActivity.class);
                                in.putExtra("select_pos", position);
                                in.putExtra("call", "recent");
                                context.startActivity(in);

                            }

                        });
                    } else {
                        Context context = view.getContext();
                        Intent in = new Intent(context, FullCommentActivity.class);
                        in.putExtra("select_pos", position);
                        in.putExtra("call", "recent");
                        context.startActivity(in);
                    }
                }
            });

            // A post with no "pi_download" gives null, and unboxing it throws
            // NullPointerException; the catch then shows "0".
            try {
                int downloadInt = (int) mValues.get(position).get("pi_download");
                // The pattern groups digits by thousands: 1234567 becomes "1,234,567" and 950
                // stays "950".
                DecimalFormat formatter = new DecimalFormat("#,###,###");
                String downloadString = formatter.format(downloadInt);
                holder.textViewPopular.setText(downloadString);
            } catch (NullPointerException e) {
                holder.textViewPopular.setText("0");
            }

            //Load image from the post's file URL
            Object fileUrl = mValues.get(position).get("pi_file_url");
            String url = fileUrl != null ? fileUrl.toString() : null;
            if (url != null) {
                // Glide shows ic_placeholder while loading and on error, and scales the image into
                // the cell with fitCenter.
                Glide.with(holder.mImageView.getContext())
                        .load(url)
                        .apply(new RequestOptions()
                                .placeholder(R.mipmap.ic_placeholder)
                                .error(R.mipmap.ic_placeholder)
                                .fitCenter())
                        .into(holder.mImageView);
            }

        }

        @Override
        public int getItemCount() {
            return mValues.size();
        }

        public static class ViewHolder extends RecyclerView.ViewHolder{
            public final TextView textViewPopular;
            public final ImageView mImageView;
            public final View mView;

            public ViewHolder(View itemView) {
                super(itemView);

                mView = itemView;
                mImageView = (ImageView) mView.findViewById(R.id.img_post);
                textViewPopular = (TextView) itemView.findViewById(R.id.textViewPopular);
            }
        }

    }

}
