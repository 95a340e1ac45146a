/*
 * Shows "PostImage" rows from a Parse query in a two-column grid, newest updatedAt first. More
 * pages load as the user scrolls to the end, and a pull-to-refresh reloads from the start.
 * onCreateView builds the list views only when NetworkState reports online; otherwise it returns
 * an offline layout, and no query, refresh or scroll handling is set up. The first page is stored
 * in the static dailyList and handed to PopularRecyclerViewAdapter as the same list object, so
 * later pages appended to dailyList show up after notifyDataSetChanged. A tap may first show an
 * interstitial ad, then opens FullCommentActivity with the tapped position and the tag "daily".
 */
package com.zendevik.tattoodesign.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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
import java.util.Arrays;
import java.util.List;

import me.zhanghai.android.materialprogressbar.IndeterminateProgressDrawable;

public class DailyPopularFragment extends Fragment {
    View v;
    RecyclerView rv;
    ProgressBar loading;
    PopularRecyclerViewAdapter adapter;
    /**
     * Static, so it outlives any single fragment instance. After a successful first load it is the
     * same list object the adapter holds as mValues, and the scroll callback appends new pages
     * through this field.
     */
    public static List<ParseObject> dailyList;
    /**
     * Overwritten on every onScrolled call from the grid's layout manager. Only the end-of-list
     * test below reads them.
     */
    int visibleItemCount, totalItemCount, firstVisibleItem;
    /**
     * Gate for the scroll listener. It is false while a page request is in flight, so the many
     * onScrolled calls at the bottom send only one request. It is set back to true when that
     * request ends.
     */
    private boolean more_loading = true;
    private int setSkip;

    /**
     * Takes no arguments; all state is built in onCreateView.
     */
    public static DailyPopularFragment newInstance () {
        return new DailyPopularFragment();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // Checked once, when the view is created. Coming back online later does not rebuild this
        // view.
        if (NetworkState.isOnline(getActivity())) {
            v = inflater.inflate(R.layout.fragment_popular_recy, container, false);
            // Must run before setupRecyclerView, because the query callbacks hide this progress
            // bar.
            setupLoading(v);

            rv = (RecyclerView) v.findViewById(R.id.recyclerview);

            final SwipeRefreshLayout layout = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayout);

            setupPullRefresh(layout);
            // A null layout means the first load has no swipe spinner to stop.
            setupRecyclerView(rv, null);
            return v;
        } else {
            return inflater.inflate(R.layout.cloud_not_connect, container, false);
        }
    }

    private void setupLoading(View v) {
        // The spinner drawable is tinted with colorPrimaryDark using LIGHTEN blending before it is
        // attached to the progress bar.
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
                if (rv != null) {
                    // Runs the whole first-page load again and passes the layout so the callback
                    // can stop the refresh spinner. The adapter is replaced, and the old scroll
                    // listener is cleared before a new one is added.
                    setupRecyclerView(rv, layout);
                }
            }
        });
        layout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    /**
     * Sets a 2-column grid and fetches the first page: posts with status "recent" or "show" and a
     * nonzero pi_download, newest updatedAt first. On success the list and adapter are replaced;
     * either way the swipe spinner, if any, is stopped. It then adds a scroll listener that
     * fetches further pages with the same filter.
     */
    private void setupRecyclerView(final RecyclerView recyclerView, final SwipeRefreshLayout layout) {
        recyclerView.setHasFixedSize(true);
        // A new manager is made on every call. The scroll listener below captures this instance,
        // which is the one attached to the grid.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        //โหลดข้อมูล Top download จาก parseSever
        ParseQuery<ParseObject> query = ParseQuery.getQuery("PostImage");
        String[] statuses = new String[]{"recent", "show"};
        List<String> statusQuerys = Arrays.asList(statuses);
        query.whereContainedIn("pi_status", statusQuerys);
        query.whereNotEqualTo("pi_download", 0);
        query.addDescendingOrder("updatedAt");
        //แสดง ช่วงแรก
        query.setLimit(getResources().getInteger(R.integer.limit_recent));
        // The query runs off the main thread, and the callback runs later, possibly after the
        // fragment is gone. The page size comes from the limit_recent integer resource.
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> dlist, ParseException e) {
                // A detached fragment has no activity, and the adapter constructor calls getString
                // on the context it is given. Returning here avoids building an adapter or a toast
                // with a null context.
                if (getActivity() == null) {
                    return;
                }
                if (e == null) {
                    // dailyList and the new adapter share dlist, so appends made later through
                    // dailyList reach the adapter.
                    dailyList = dlist;
                    adapter = new PopularRecyclerViewAdapter(getActivity(), dlist);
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
        //เมื่อเลื่อนถึง ตำแหน่งท้ายสุดของ Recycleview loading more
        recyclerView.clearOnScrollListeners();
        // The clearOnScrollListeners call just above means a refresh leaves only this one listener
        // on the grid, so one end-of-list scroll cannot start two page requests.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //ตรวจสอบ อยู่ด้านล่าลงสุดของ หน้าจอกี รายการ
                visibleItemCount = gridLayoutManager.getChildCount();
                totalItemCount =   gridLayoutManager.getItemCount();//จำนวน Item ใน Grid
                firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition();

                // Both page callbacks set this back to true, so at most one page request is
                // running at a time.
                if (more_loading) {
                    //ถ้าจำนวน รายกาลที่มองเห็นได้มา กว่าที่มีอยู่เดิม จะดึงข้อมูลมาเพิ่ม
                    if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                        // End-of-list test example: with 20 items and 6 on screen starting at
                        // position 14, 6 + 14 = 20 >= 20, so a request starts and the gate closes.
                        more_loading = false;
                        loading.setVisibility(View.VISIBLE);

                        // Skipping the rows already shown makes the next page continue the list.
                        // With 20 rows loaded, skip is 20 and the server returns the rows after
                        // them in the same order.
                        int skipCount = adapter.getItemCount();
                        // This uses the same filter and order as the first query; with any other
                        // order the skip offset would not line up with the rows already listed.
                        ParseQuery<ParseObject> query = ParseQuery.getQuery("PostImage");
                        String[] statuses = new String[]{"recent", "show"};
                        List<String> statusQuerys = Arrays.asList(statuses);
                        query.whereContainedIn("pi_status", statusQuerys);
                        query.whereNotEqualTo("pi_download", 0);
                        query.addDescendingOrder("updatedAt");
                        query.setSkip(skipCount);
                        query.setLimit(getResources().getInteger(R.integer.limit_recent));
                        query.findInBackground(new FindCallback<ParseObject>() {
                            @Override
                            public void done(List<ParseObject> list, ParseException e) {
                                if (e == null) {
                                    // Each new row goes into dailyList, which is the list the
                                    // adapter reads from.
                                    for (int i = 0; i < list.size(); i++) {
                                        dailyList.add(list.get(i));
                                    }
                                    loading.setVisibility(View.INVISIBLE);
                                    more_loading = true;
                                    // A full data-set refresh redraws every cell, not just the
                                    // appended range.
                                    adapter.notifyDataSetChanged();
                                } else {
                                    // On failure the gate is re-armed too, so the next scroll at
                                    // the end tries again.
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
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }
        });
    }
    //Set data Views
    private static class PopularRecyclerViewAdapter extends RecyclerView.Adapter<PopularRecyclerViewAdapter.ViewHolder> {
        /**
         * The same list object as dailyList, not a copy, so rows the fragment appends change what
         * this adapter returns.
         */
        private List<ParseObject> mValues;
        private final TypedValue mTypedValue = new TypedValue();
        private int mBackground;
        private Context context;
        /**
         * Null until the load started in the constructor succeeds. Each adapter, and so each
         * refresh, starts its own load.
         */
        private InterstitialAd mInterstitialAd;

        public static class ViewHolder extends RecyclerView.ViewHolder {
            public String mBoundString;
            public final View mView;
            public final ImageView mImageView;
            public final TextView mDailyCountTextView;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                mImageView = (ImageView) view.findViewById(R.id.img_post);//ใน cardview grid
                mDailyCountTextView = (TextView) view.findViewById(R.id.textViewDailyCount);
            }
        }
        /**
         * The context is used at once for getString and the ad load, so it must not be null.
         */
        public PopularRecyclerViewAdapter(Context context, List<ParseObject> items) {
            this.context = context;
            this.mValues = items;

            AdRequest adRequest = new AdRequest.Builder().build();
            //Interstitial
            InterstitialAd.load(context, context.getString(R.string.interstitial_poppular), adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    // The mInterstitialAd reference will be null until
                    // an ad is loaded.
                    mInterstitialAd = interstitialAd;
                    Log.e("ads", "Top RecyclerViewAdapter onAdLoaded");
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    // Handle the error
                    Log.e("ads", "Top RecyclerViewAdapter create Error=" + loadAdError.getMessage());
                    // Clearing it makes clicks skip the ad and open the detail screen directly.
                    mInterstitialAd = null;
                }
            });
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.grid_item_daily_popular, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // The listener is made again on every bind and captures the position at bind time.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // With an ad loaded, the detail screen opens only from the ad callbacks, after
                    // the ad is closed or fails to show. Without one, it opens at once.
                    if (mInterstitialAd != null) {
                        mInterstitialAd.show((Activity) v.getContext());
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                super.onAdDismissedFullScreenContent();
                                Context context = v.getContext();
                                Intent intent = new Intent(context, FullCommentActivity.class);
                                // Both extras are the same in all three paths: the adapter
                                // position and the tag "daily".
                                intent.putExtra("select_pos", position);
                                intent.putExtra("call", "daily");
                                context.startActivity(intent);
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                super.onAdFailedToShowFullScreenContent(adError);
                                Context context = v.getContext();
                                Intent intent = new Intent(context, FullCommentActivity.class);
                                intent.putExtra("select_pos", position);
                                intent.putExtra("call", "daily");
                                context.startActivity(intent);
                            }
                        });
                    } else {
                        Context context = v.getContext();
                        Intent intent = new Intent(context, FullCommentActivity.class);
                        intent.putExtra("select_pos", position);
                        intent.putExtra("call", "daily");
                        context.startActivity(intent);
                    }
                }
            });
            try {
                // ParseObject.get returns null for an absent key. Unboxing that null throws
                // NullPointerException, which the catch turns into the text "0".
                int count = (Integer) mValues.get(position).get("pi_download");
                //Decimal ตัดทศนิยม
                DecimalFormat myFormatter = new DecimalFormat("#,###,###");
                String formattedString = myFormatter.format(count);
                holder.mDailyCountTextView.setText(formattedString);
            } catch (NullPointerException exp) {//หา null
                holder.mDailyCountTextView.setText("0");
            }
            // The URL is read as a plain object. When it is null, no Glide request is made for
            // this cell.
            Object fileUrl = mValues.get(position).get("pi_file_url");
            String url = fileUrl != null ? fileUrl.toString() : null;
            if (url != null) {//ถ้ามีค่า
                // The placeholder shows while the image loads and again if the load fails.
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
            // Counts the shared list, so it grows as pages are appended.
            return mValues.size();
        }
    }
    //ส่ง data ของ Download
    public class DailyDownloadData {
        /**
         * A non-static inner class, so each instance needs an enclosing DailyPopularFragment.
         */
        String pi_objectId, cat_ref_name, pi_file_url, pi_file_name, pi_credit;
        int countLoad;
        /**
         * Stores the six values exactly as given, with no checks. The getters below return them
         * unchanged.
         */
        DailyDownloadData (String id, int countLoad, String ref_name, String url, String name, String credit) {
            this.pi_objectId = id;
            this.countLoad = countLoad;
            this.cat_ref_name = ref_name;
            this.pi_file_url = url;
            this.pi_file_name = name;
            this.pi_credit = credit;
        }
        public String getId() {return pi_objectId;}
        public int getCountLoad() {return countLoad;}
        public String getCat_ref_name() {return cat_ref_name;}
        public String getPi_file_url() {return pi_file_url;}
        public String getPi_file_name() {return pi_file_name;}

        public String getPi_credit() {return pi_credit;}
    }

    /**
     * The same grid cell and click target as PopularRecyclerViewAdapter, but with no interstitial
     * ad and no guard around the download count.
     */
    private static class DailyRecyclerViewAdapter extends RecyclerView.Adapter<DailyRecyclerViewAdapter.ViewHolder> {
        private List<ParseObject> mValues;
        private final TypedValue mTypedValue = new TypedValue();
        private int mBackground;
        private Context context;

        public static class ViewHolder extends RecyclerView.ViewHolder {
            public String mBoundString;
            public final View mView;
            public final ImageView mImageView;
            public final TextView mDailyCountTextView;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                mImageView = (ImageView) view.findViewById(R.id.img_post);//ใน cardview grid
                mDailyCountTextView = (TextView) view.findViewById(R.id.textViewDailyCount);
            }
        }
        /**
         * Keeps the given list itself, so changes to it show on the next notify.
         */
        public DailyRecyclerViewAdapter(Context context, List<ParseObject> items) {
            this.context = context;
            this.mValues = items;
        }
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.grid_item_daily_popular, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // Opens FullCommentActivity directly, with the bind-time position and the tag "daily".
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = v.getContext();
                    Intent intent = new Intent(context, FullCommentActivity.class);
                    intent.putExtra("select_pos", position);
                    intent.putExtra("call","daily");
                    context.startActivity(intent);

                }
            });
            // Every row must carry an Integer pi_download; a missing value throws here during
            // binding.
            int count = (Integer) mValues.get(position).get("pi_download");
            //Decimal ตัดทศนิยม
            DecimalFormat myFormatter = new DecimalFormat("#,###,###");
            String formattedString = myFormatter.format(count);
            holder.mDailyCountTextView.setText(formattedString);
            // Loads the image the same way as the popular adapter, and skips the load when
            // pi_file_url is absent.
            Object fileUrl = mValues.get(position).get("pi_file_url");
            String url = fileUrl != null ? fileUrl.toString() : null;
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
            return mValues.size();
        }

    }
}
