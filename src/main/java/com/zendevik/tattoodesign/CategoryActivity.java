/*
 * Shows the images of one category in a two-column grid, loaded from Parse PostImage rows whose
 * pi_status is recent or show and whose cat_ref_name contains the ref name from the launching
 * intent, newest first. onCreate reads the intent extras, sets up the toolbar and progress bar,
 * then loads the first page; pull to refresh reloads it from scratch. Scrolling to the end fetches
 * the next page by skipping as many rows as the adapter holds and appending them. The loaded list
 * lives in static categoryList, which FullCommentActivity reads when a cell is tapped.
 */
package com.zendevik.tattoodesign;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zendevik.tattoodesign.helper.NetworkState;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

import me.zhanghai.android.materialprogressbar.IndeterminateProgressDrawable;

public class CategoryActivity extends AppCompatActivity {

    public String cat_image_url;

    public String cat_ref_name;

    public String cat_name = "";

    private CollapsingToolbarLayout collapsingToolbarLayout;
    private Toolbar toolbar;
    private ProgressBar loading;

    private RecyclerView rv;
    private CategoryAdapter adapter;
    /**
     * Static so FullCommentActivity can page through the same list; after each first-page load the
     * adapter holds this very object, so a tapped position indexes both alike.
     */
    public static List<ParseObject> categoryList;
    /**
     * Guards paging so only one next-page request runs at a time. It is cleared when a request
     * starts and set again once that request ends, whether or not a page was appended.
     */
    private boolean more_loading = true;
    /**
     * Scroll metrics, refreshed on every onScrolled call and compared to decide when the end of
     * the list is reached.
     */
    int visibleItemCount;
    int totalItemCount;
    int firstVisibleItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        Intent i = getIntent();
        // Setup runs only with an intent; setupLoading must come before setupRecyclerView because
        // the query callbacks hide the loading bar, and cat_ref_name must be read before the query
        // is built.
        if (i != null) {

            // get value from intent
            cat_image_url = i.getStringExtra("cat_image_url");
            cat_ref_name = i.getStringExtra("cat_ref_name");
            cat_name = i.getStringExtra("cat_name");

            /** init toolbar */
            initToolbar();

            /** init progressbar */
            setupLoading();

            /** init recycleview */
            rv = (RecyclerView) findViewById(R.id.recyclerviewCategory);

            /** pull referesh */
            SwipeRefreshLayout swiper = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
            // Registered before the first load, so a pull at any time reruns setupRecyclerView
            // with this swiper.
            setupPullRefresh(swiper);

            /** recycle view */
            setupRecyclerView(rv, null);
        }
    }

    private void initAds() {
        // If there is no network, don't setup the ads.
        if (NetworkState.isOnline(CategoryActivity.this)) {

            AdView adView = (AdView) findViewById(R.id.adViewCategory);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            adView.loadAd(adRequest);
        }
    }

    private void setupPullRefresh(final SwipeRefreshLayout swipeRefreshLayout) {
        // A refresh rebuilds the layout manager, adapter and scroll listener, and passes the
        // swiper so its spinner stops when the query ends.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (rv != null) {
                    setupRecyclerView(rv, swipeRefreshLayout);
                }
            }
        });
        // colors of the refresh indicator
        swipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
    }

    /**
     * Installs a new two-column grid manager and loads the first page into a fresh adapter. With a
     * swiper given, it also ends the refresh animation when the query ends.
     */
    private void setupRecyclerView(final RecyclerView rv, final SwipeRefreshLayout swipeRefreshLayout) {
        rv.setHasFixedSize(true);

        // Two spans per row; the scroll listener below reads this same manager for its counts.
        final GridLayoutManager layoutManager = new GridLayoutManager(CategoryActivity.this, 2);

        rv.setLayoutManager(layoutManager);

        ParseQuery query = ParseQuery.getQuery("PostImage");
        // Only rows with status recent or show are listed; the next-page query repeats this filter
        // and order so its skip count lines up with what is shown.
        query.whereContainedIn("pi_status", Arrays.asList("recent", "show"));
        // whereContains is a substring match, so a ref name of dragon also matches a row whose
        // cat_ref_name is reddragon.
        query.whereContains("cat_ref_name", cat_ref_name);
        query.addDescendingOrder("createdAt");
        // Page size comes from the limit_recent integer resource and is reused for every next
        // page.
        query.setLimit(getResources().getInteger(R.integer.limit_recent));
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> list, ParseException e) {
                if (e == null) {

                    // Replaces the shared list and the adapter; later pages are appended to this
                    // same list object and shown through notifyDataSetChanged.
                    categoryList = list;
                    adapter = new CategoryAdapter(getApplicationContext(), list);
                    rv.setAdapter(adapter);

                    // The loading bar is hidden on success and failure alike, so it does not stay
                    // up after the query ends.
                    loading.setVisibility(View.INVISIBLE);
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                } else {
                    Log.e("categoryList", "Error: " + e.getMessage());
                    loading.setVisibility(View.INVISIBLE);
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    Toast.makeText(CategoryActivity.this, R.string.cloud_not_connect, Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Each refresh calls this method again; without clearing, the old listener would stay and
        // every end-of-list scroll would fire one page query per listener.
        rv.clearOnScrollListeners();
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                visibleItemCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                if (more_loading) {
                    // Worked example: with 6 children on screen, first visible position 14 and 20
                    // items, 6 + 14 = 20 >= 20, so the next page is requested.
                    if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                        more_loading = false;

                        loading.setVisibility(View.VISIBLE);
                        // Rows already shown become the skip; if limit_recent were 20, the second
                        // request skips 20 and returns rows 21 to 40 in the same order.
                        int count = adapter.getItemCount();
                        // A pull to refresh meanwhile replaces the shown list; this page then goes
                        // to the list it was asked for, not onto the fresh one.
                        final List<ParseObject> pageList = categoryList;
                        ParseQuery query = ParseQuery.getQuery("PostImage");
                        query.whereContainedIn("pi_status", Arrays.asList("recent", "show"));
                        query.whereContains("cat_ref_name", cat_ref_name);
                        query.addDescendingOrder("createdAt");
                        query.setSkip(count);
                        query.setLimit(getResources().getInteger(R.integer.limit_recent));
                        query.findInBackground(new FindCallback<ParseObject>() {
                            @Override
                            public void done(List<ParseObject> list, ParseException e) {
                                if (e == null) {
                                    // Rows are appended in query order; an empty page appends
                                    // nothing but still reopens paging.
                                    for (int i = 0; i < list.size(); i++) {
                                        pageList.add(list.get(i));
                                    }
                                    loading.setVisibility(View.INVISIBLE);
                                    more_loading = true;
                                    // A full rebind, since the appended range is not reported on
                                    // its own.
                                    adapter.notifyDataSetChanged();
                                } else {
                                    Log.e("recentList", "Error: " + e.getMessage());
                                    loading.setVisibility(View.INVISIBLE);
                                    // Reopening the guard lets a later scroll to the end ask for
                                    // the same page again.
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

    // SETUP PROGRESS BAR
    private void setupLoading() {
        // Indeterminate drawable tinted with colorPrimaryDark; the bar shows from the start until
        // the first query finishes.
        IndeterminateProgressDrawable indeterminateProgressDrawable = new IndeterminateProgressDrawable(this);
        int color = getResources().getColor(R.color.colorPrimaryDark);
        indeterminateProgressDrawable.setColorFilter(color, PorterDuff.Mode.LIGHTEN);
        loading = (ProgressBar) findViewById(R.id.indeterminate_progress_large_library);
        loading.setIndeterminateDrawable(indeterminateProgressDrawable);
        loading.setVisibility(View.VISIBLE);
    }

    /**
     * The title is the cat_name extra; the up arrow enabled here is handled as back in
     * onOptionsItemSelected.
     */
    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(cat_name);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Shows the options menu without inflating any items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        // action_settings is consumed with no further action.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Binds ParseObjects to grid cells; it keeps the given list by reference, so rows the activity
     * appends show after notifyDataSetChanged.
     */
    private static class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {

        private final List<ParseObject> itemList;
        private final Context context;

        public CategoryAdapter(Context context, List<ParseObject> itemList) {
            this.context = context;
            this.itemList = itemList;
        }

        @Override
        public CategoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.grid_item_daily_popular, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(CategoryAdapter.ViewHolder holder, final int position) {
            // The position captured at bind time is sent with call set to category, so
            // FullCommentActivity opens categoryList at that row.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = v.getContext();
                    Intent intent = new Intent(context, FullCommentActivity.class);
                    intent.putExtra("select_pos", position);
                    intent.putExtra("call", "category");
                    context.startActivity(intent);
                }
            });

            try {
                // A missing pi_download yields null, whose unboxing throws NullPointerException
                // and shows 0; a count of 1234567 shows as 1,234,567.
                int pi_download = (int) itemList.get(position).get("pi_download");
                DecimalFormat df = new DecimalFormat("#,###,###");
                holder.tv_download.setText(df.format(pi_download));
            } catch (NullPointerException e) {
                holder.tv_download.setText("0");
            }

            // Load image
            Object file_url_value = itemList.get(position).get("pi_file_url");
            // The URL is the field's string form; with no pi_file_url set, no image request is
            // made.
            String file_url = file_url_value != null ? file_url_value.toString() : null;
            if (file_url != null) {
                // Glide shows the placeholder while loading and on error, and fits the image
                // inside the view.
                Glide.with(context)
                        .load(file_url)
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
            return itemList.size();
        }

        /**
         * Caches the cell's root, image and download-count views, looked up once when the holder
         * is created.
         */
        public static class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final ImageView mImageView;
            public final TextView tv_download;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                mImageView = (ImageView) view.findViewById(R.id.img_post);
                tv_download = (TextView) view.findViewById(R.id.textViewDailyCount);
            }
        }
    }
}
