/*
 * Shows the Parse-backed favourites one per page. onCreate reads the start index from the
 * launching intent, wraps FavoritFragmentOnParse.favoritOnParseList in a FullFavoritOnParseAdapter
 * and moves the pager to that index. The toolbar's up arrow behaves like the back key.
 */
package com.zendevik.tattoodesign;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.zendevik.tattoodesign.adapter.FullFavoritOnParseAdapter;
import com.zendevik.tattoodesign.fragment.FavoritFragmentOnParse;
import com.parse.ParseObject;

import java.util.List;

/**
 * Pager over FavoritFragmentOnParse's static list of Favorit rows.
 */
public class FullFavoritOnParseActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private FullFavoritOnParseAdapter pagerAdater;
    /**
     * Page index to open at, read once in onCreate.
     */
    int select_posibion;
    /**
     * Holds a reference to the caller's static list, not a copy.
     */
    private List<ParseObject> dataList;

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_full_comment);

        viewPager = (ViewPager) findViewById(R.id.pager_view);

        Intent i = getIntent();
        // With no intent, the pager gets no adapter and the screen stays blank.
        if (i != null) {
            // Without select_pos, the pager opens at the first item.
            select_posibion = i.getIntExtra("select_pos", 0);
            dataList = FavoritFragmentOnParse.favoritOnParseList;
            pagerAdater = new FullFavoritOnParseAdapter(this, dataList);
            viewPager.setAdapter(pagerAdater);
            // This must come after setAdapter, because ViewPager ignores setCurrentItem without an
            // adapter. An index past either end is clamped, so select_pos 99 on a 5-item list
            // opens the last page.
            viewPager.setCurrentItem(select_posibion);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with no items inflated shows no entries, which leaves only the home arrow
        // to handle.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
