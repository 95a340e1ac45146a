/*
 * Shows a paged, scrollable list of the "Category" rows in Parse whose cat_status is "show",
 * newest cat_id first, with pull-to-refresh and a banner ad. When the device is online,
 * onCreateView wires the spinner, the list and the refresh gesture, then loads the banner.
 * Otherwise it inflates an offline layout and wires nothing. The first-page query builds a new
 * adapter over the list it returns and stores that same list in the static categoryList. Later
 * pages fetched on scrolling are appended to that list. Tapping a row may show an interstitial ad
 * and then opens CategoryActivity with that row's fields as extras.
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zendevik.tattoodesign.CategoryActivity;
import com.zendevik.tattoodesign.R;
import com.zendevik.tattoodesign.helper.NetworkState;
import com.zendevik.tattoodesign.parse.Category;
import com.zendevik.tattoodesign.parse.MyParseConfig;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.parse.ConfigCallback;
import com.parse.FindCallback;
import com.parse.ParseConfig;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.text.DecimalFormat;
import java.util.List;

import me.zhanghai.android.materialprogressbar.IndeterminateProgressDrawable;

/**
 * Holds list state in instance fields that the asynchronous query callbacks and the scroll
 * listener read and write on later events.
 */
public class CategoryFragment extends Fragment {

    /**
     * The same List object the current adapter holds as mValues, so pages appended here appear in
     * the adapter after notifyDataSetChanged. It is static, so it is shared by every instance, and
     * each first-page load replaces it.
     */
    public static List<ParseObject> categoryList;
    /**
     * True when a new page request may start, and false while one is in flight.
     */
    private boolean more_loading = true;
    CategoryRecyclerViewAdapter adapter;
    /**
     * Recomputed on every scroll event. They are fields only so the anonymous listener can assign
     * them.
     */
    int firstVisibleItem, visibleItemCount, totalItemCount;
    ProgressBar loading;
    RecyclerView rv;
    /**
     * The inflated root, either the list layout or the offline layout. initAds looks up the banner
     * view in it, so it must be assigned before initAds runs.
     */
    View v;


    public static CategoryFragment newInstance() {
        return new CategoryFragment();
    }

    public CategoryFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Connectivity is checked once, at view creation. In the offline branch loading, rv and
        // adapter stay null, and none of the setup methods run.
        if (NetworkState.isOnline(getActivity())) {
            v = inflater.inflate(R.layout.fragment_category, container, false);
            // Must run before setupRecyclerView, because that method's query callbacks call
            // loading.setVisibility and would throw on a null field.
            setupLoading(v);
            rv = (RecyclerView) v.findViewById(R.id.recyclerview);
            // Passing null means no refresh spinner has to be stopped when the first page arrives.
            setupRecyclerView(rv, null);
            SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayout);
            setupPullRefresh(swipeRefreshLayout);
            initAds();
        } else {
            v = inflater.inflate(R.layout.cloud_not_connect, container, false);
        }

        return v;
    }

    /**
     * Loads the banner only when the config value returned by getBannerHome equals "show". The
     * first call fetches the Parse config in the background and caches it in
     * MyParseConfig.parseConfig, so later calls test the cached config synchronously. A failed
     * fetch falls back to the locally cached config from getCurrentConfig.
     */
    private void initAds() {
        if (NetworkState.isOnline(getActivity())) {
            // Banner  Load
            if (MyParseConfig.parseConfig==null) {
                ParseConfig.getInBackground(new ConfigCallback() {
                    @Override
                    public void done(ParseConfig config, ParseException e) {
                        if (e == null) {
                            MyParseConfig.parseConfig = config;
                        } else {
                            MyParseConfig.parseConfig = ParseConfig.getCurrentConfig();
                        }
                        // Runs inside the fetch callback, so the ad request starts only after the
                        // config is known, whichever way it was obtained.
                        String bannerHome = MyParseConfig.getBannerHome();
                        if (bannerHome!=null) {
                            if (bannerHome.equals("show")) {
                                AdView mAdView = v.findViewById(R.id.adViewHome);
                                AdRequest adRequest = new AdRequest.Builder().build();
                                mAdView.loadAd(adRequest);
                            }
                        }

                    }
                });
            } else {
                // Same test as the callback path, made straight away because the config is already
                // cached.
                if (MyParseConfig.getBannerHome() != null && MyParseConfig.getBannerHome().equals("show")) {
                    AdView mAdView = v.findViewById(R.id.adViewHome);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mAdView.loadAd(adRequest);
                }
            }
        }
    }

    private void setupPullRefresh(SwipeRefreshLayout swipeRefreshLayout) {

        final SwipeRefreshLayout finalSwipeRefreshLayout = swipeRefreshLayout;
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        if (rv !=null) {
                            // A refresh reruns the first-page query and replaces the adapter. The
                            // spinner stops when that query ends.
                            setupRecyclerView(rv, finalSwipeRefreshLayout);
                        }
                    }
                }
        );
        // The refresh indicator cycles through these four colours while it spins.
        swipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    /**
     * Each call installs a new LinearLayoutManager, starts the first-page query, and replaces the
     * scroll listener. The query is asynchronous, so the listener is usually registered before any
     * results arrive. A non-null swipeRefreshLayout marks the call as a pull-to-refresh whose
     * spinner must be stopped.
     */
    private void setupRecyclerView(RecyclerView recyclerView, final SwipeRefreshLayout swipeRefreshLayout) {
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(recyclerView.getContext());
        recyclerView.setLayoutManager(linearLayoutManager);

        //query category
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Category");
        query.whereEqualTo("cat_status","show");
        query.addDescendingOrder("cat_id");
        // The page size comes from a resource. With a limit of 20, this query returns rows 0 to 19
        // of the sorted result.
        query.setLimit(getResources().getInteger(R.integer.limit_category));
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> parseObjects, ParseException e) {
                // If the fragment was detached before the reply arrived, getActivity is null.
                // Returning here avoids building an adapter or a toast with a null context.
                if (getActivity() == null) {
                    return;
                }
                if (e==null) {
                    // Only this first-page result feeds the Category key and text lists. Pages
                    // appended on scroll never reach them.
                    mapListToArray(parseObjects);
                    loading.setVisibility(View.INVISIBLE);
                    // categoryList and the new adapter share one list object, which is what lets
                    // the scroll callback append to categoryList and have the adapter see the
                    // rows.
                    categoryList = parseObjects;
                    adapter = new CategoryRecyclerViewAdapter(getActivity(), parseObjects);
                    recyclerView.setAdapter(adapter);
                    if (swipeRefreshLayout!=null) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                } else {
                    loading.setVisibility(View.INVISIBLE);
                    if (swipeRefreshLayout!=null) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    Toast.makeText(getActivity(), R.string.cloud_not_connect, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // scroll more
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // check if the user scrolled to the end of the list
                visibleItemCount = linearLayoutManager.getChildCount();
                totalItemCount = linearLayoutManager.getItemCount();
                firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                if (more_loading) {
                    // End-of-list test. With 5 rows on screen, the first visible at position 15
                    // and 20 items in all, 5 + 15 >= 20 holds and a page is requested. With no
                    // items, findFirstVisibleItemPosition gives -1 and 0 + -1 >= 0 fails.
                    if (visibleItemCount + firstVisibleItem >= totalItemCount) {
                        // Cleared before the request so further scroll events do not start
                        // overlapping page requests. It is set back to true when the request ends.
                        more_loading = false;

                        loading.setVisibility(View.VISIBLE);
                        //add load more
                        int start = adapter.getItemCount();

                        ParseQuery<ParseObject> query = ParseQuery.getQuery("Category");
                        query.whereEqualTo("cat_status","show");
                        query.addDescendingOrder("cat_id");
                        query.setSkip(start);
                        query.setLimit(getResources().getInteger(R.integer.limit_category));
                        query.findInBackground(new FindCallback<ParseObject>() {
                            public void done(List<ParseObject> parseObjects, ParseException e) {
                                if (e == null) {
                                    // An empty page adds nothing but still re-enables loading, so
                                    // reaching the end again reissues the same query.
                                    for(int i=0; i<parseObjects.size(); i++){
                                        categoryList.add(parseObjects.get(i));
                                    }
                                    loading.setVisibility(View.INVISIBLE);
                                    more_loading = true;
                                    // Rebinds every row, not just the appended range.
                                    adapter.notifyDataSetChanged();

                                } else {
                                    // The flag is restored on failure as well, so a later scroll
                                    // to the end retries with the same skip.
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

    /**
     * Installs an indeterminate drawable tinted with colorPrimaryDark in LIGHTEN mode and makes it
     * visible. It stays visible until the first-page callback hides it, whether that query
     * succeeds or fails.
     */
    private void setupLoading(View v) {
        IndeterminateProgressDrawable progressDrawable = new IndeterminateProgressDrawable(getActivity());
        progressDrawable.setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.LIGHTEN);
        loading = (ProgressBar) v.findViewById(R.id.indeterminate_progress_large_library);
        loading.setIndeterminateDrawable(progressDrawable);
        loading.setVisibility(View.VISIBLE);
    }

    //add to array with key
    public void mapListToArray(List<ParseObject> categoryList){

        Category.catKey.clear();
        Category.catText.clear();

        for (int i = 0, c = categoryList.size(); i < c; i = i + 1) {
            // Key and text are inserted at the same index, keeping catKey and catText parallel.
            // A row lacking either value gets an empty string, so the lists stay parallel.
            Object ref = categoryList.get(i).get("cat_ref_name"), name = categoryList.get(i).get("cat_name");
            Category.catKey.add(i, (ref != null ? ref.toString() : ""));
            Category.catText.add(i, (name != null ? name.toString() : ""));
        }



    }

    /**
     * Binds Parse rows to list_item views. Each instance starts loading its own interstitial in
     * its constructor, so every refresh, which builds a new adapter, also issues a new ad request.
     */
    public static class CategoryRecyclerViewAdapter
            extends RecyclerView.Adapter<CategoryRecyclerViewAdapter.ViewHolder> {

        /**
         * Null until the load callback delivers an ad, and set back to null if loading fails.
         * onClick reads it to choose whether to show the ad first.
         */
        InterstitialAd mInterstitialAd;
        private List<ParseObject> mValues;
        private Context context;

        public CategoryRecyclerViewAdapter(Context context, List<ParseObject> parseObjects) {
            this.context = context;
            mValues = parseObjects;

            AdRequest adRequest = new AdRequest.Builder().build();
            // The ad unit id comes from a string resource. The callback runs later, so rows tapped
            // before it arrives open the category directly.
            InterstitialAd.load(context,context.getString(R.string.interstitial_category), adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {
                            // The mInterstitialAd reference will be null until
                            // an ad is loaded.
                            mInterstitialAd = interstitialAd;
                            Log.e("ads", "category RecyclerViewAdapter onAdLoaded");

                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // Handle the error
                            Log.e("ads", "category RecyclerViewAdapter create Error="+ loadAdError.getMessage());
                            mInterstitialAd = null;
                        }
                    });

        }

        @Override
        public CategoryRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);
            return new CategoryRecyclerViewAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final CategoryRecyclerViewAdapter.ViewHolder holder, final int position) {


            // Any absent field makes toString throw NullPointerException. The row then shows the
            // placeholder image, and fields set before the failure keep their values. A recycled
            // row is cleared first, so nothing of the row it showed before remains.
            holder.mTextView.setText("");
            holder.mTextQty.setText("");
            holder.mView.setOnClickListener(null);
            try {
                // These values are copied into the holder so the click listener can pass the row's
                // fields as extras at tap time.
                holder.cat_ref_name = mValues.get(position).get("cat_ref_name").toString();
                holder.mTextView.setText(mValues.get(position).get("cat_name").toString());
                holder.cat_image_url = mValues.get(position).get("cat_image_url").toString();
                holder.cat_name = mValues.get(position).get("cat_name").toString();
                // The cast unboxes the stored value. A missing cat_qty_file therefore throws
                // NullPointerException and falls into the catch below, leaving the count blank.
                int upNumber = (int) mValues.get(position).get("cat_qty_file");
                // Groups thousands using the default locale's separator, for example 1234567
                // becomes "1,234,567" with a comma.
                String cat_qty_file = new DecimalFormat("#,###,###").format(upNumber);
                holder.mTextQty.setText(cat_qty_file);

                //For onClick
                holder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When an ad is loaded, the category opens only after the ad is dismissed
                        // or fails to show. Otherwise it opens immediately. All three paths send
                        // the same three extras.
                        if (mInterstitialAd != null) {
                            mInterstitialAd.show((Activity) v.getContext());
                            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){

                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    super.onAdDismissedFullScreenContent();
                                    // The context is taken from the clicked view, and the holder
                                    // supplies the row's values.
                                    Context context = v.getContext();
                                    Intent intent = new Intent(context, CategoryActivity.class);
                                    intent.putExtra("cat_ref_name", holder.cat_ref_name);
                                    intent.putExtra("cat_image_url", holder.cat_image_url);
                                    intent.putExtra("cat_name", holder.cat_name);
                                    context.startActivity(intent);
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    super.onAdFailedToShowFullScreenContent(adError);
                                    Context context = v.getContext();
                                    Intent intent = new Intent(context, CategoryActivity.class);
                                    intent.putExtra("cat_ref_name", holder.cat_ref_name);
                                    intent.putExtra("cat_image_url", holder.cat_image_url);
                                    intent.putExtra("cat_name", holder.cat_name);
                                    context.startActivity(intent);
                                }

                            });

                        } else {
                            Context context = v.getContext();
                            Intent intent = new Intent(context, CategoryActivity.class);
                            intent.putExtra("cat_ref_name", holder.cat_ref_name);
                            intent.putExtra("cat_image_url", holder.cat_image_url);
                            intent.putExtra("cat_name", holder.cat_name);
                            context.startActivity(intent);
                        }

                    }
                });

                String get_url = mValues.get(position).get("cat_image_url").toString();
                if (get_url != null) {
                    Glide.with(holder.mImageView.getContext())
                            .load(get_url)
                            .apply(
                                    new RequestOptions()
                                            .placeholder(R.mipmap.ic_placeholder)
                                            .error(R.mipmap.ic_placeholder)
                                            .fitCenter())
                            .into(holder.mImageView);

                }

            } catch (NullPointerException e) {
                // Replaces any image left from the previous row this holder showed with the
                // placeholder.
                Glide.with(holder.mImageView.getContext())
                        .load(R.mipmap.ic_placeholder)
                        .apply(
                                new RequestOptions()
                                        .placeholder(R.mipmap.ic_placeholder)
                                        .error(R.mipmap.ic_placeholder)
                                        .fitCenter())
                        .into(holder.mImageView);
            }


        }




        @Override
        public int getItemCount() {
            // Counts the shared list, so it includes every page appended through categoryList.
            return mValues.size();
        }

        /**
         * Caches the row's views once per inflation. The three strings hold the values of the row
         * currently bound, for use by the click listener.
         */
        public static class ViewHolder extends RecyclerView.ViewHolder {

            public final View mView;
            public final ImageView mImageView;
            public final TextView mTextView;
            public final TextView mTextQty;
            public String cat_ref_name;
            public String cat_image_url;
            public String cat_name;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                mImageView = (ImageView) view.findViewById(R.id.list_item_image);
                mTextView = (TextView) view.findViewById(R.id.text_title);
                mTextQty = (TextView) view.findViewById(R.id.text_qty);
            }

            @Override
            public String toString() {
                // Appends the current title to the default description, which helps when logging
                // holders.
                return super.toString() + " '" + mTextView.getText();
            }

        }



    }
}
