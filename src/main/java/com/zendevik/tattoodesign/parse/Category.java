/*
 * Keeps per-category counters on the Parse backend and a local lookup from category keys to
 * display names. Each increment method queries the Category class for rows whose cat_ref_name
 * matches, then bumps one counter on the first hit and saves it. All of this runs in the
 * background, so callers get no result or completion signal. The two static lists are filled
 * outside this class and read by getCatName.
 */
package com.zendevik.tattoodesign.parse;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

public class Category {

    private static String class_name = "Category";

    /**
     * Parallel lists: catText at index j holds the display name for the key at index j of catKey,
     * so both must share order and length.
     */
    public static ArrayList<String> catKey = new ArrayList<String>();
    public static ArrayList<String> catText = new ArrayList<String>();

    public static void incrementCategoryDownload(String cat_ref_name) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery(class_name);
        query.whereEqualTo("cat_ref_name", cat_ref_name);
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> catList, ParseException e) {
                try {
                    // Only the first matching row is incremented; a null or empty result is caught
                    // and nothing is saved.
                    catList.get(0).increment("cat_download");
                    catList.get(0).saveInBackground();
                } catch (NullPointerException | IndexOutOfBoundsException e1) {
                }
            }
        });
    }

    public static void incrementCategoryShare(String cat_ref_name) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery(class_name);
        query.whereEqualTo("cat_ref_name", cat_ref_name);
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> catList, ParseException e) {
                try {
                    catList.get(0).increment("cat_share");
                    catList.get(0).saveInBackground();
                } catch (NullPointerException | IndexOutOfBoundsException e1) {
                }
            }
        });
    }

    public static void incrementCategoryFavorit(String cat_ref_name) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery(class_name);
        query.whereEqualTo("cat_ref_name", cat_ref_name);
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> catList, ParseException e) {
                try {
                    catList.get(0).increment("cat_favorit");
                    catList.get(0).saveInBackground();
                } catch (NullPointerException | IndexOutOfBoundsException e1) {
                }

            }
        });
    }

    /**
     * Finds the key's index in catKey and returns catText at that index, so catKey ["a","b"] with
     * catText ["A","B"] maps "b" to "B"; an unknown key yields "" rather than null.
     */
    public static String getCatName(String cat_ref_name) {
        if (catKey != null && catText != null && catKey.contains(cat_ref_name)) {
            int size = catKey.size();
            for (int j = 0; j < size; ++j) {
                if (catKey.get(j).equals(cat_ref_name)) {
                    return catText.get(j);
                }
            }
        }
        return "";
    }
}
