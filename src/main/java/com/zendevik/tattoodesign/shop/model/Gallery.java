/*
 * Holds one gallery entry for the Firebase Realtime Database, which maps each public field to a
 * child of the same name; the node's key is kept in memory only.
 */
package com.zendevik.tattoodesign.shop.model;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class Gallery {

    public String tattoo_url;
    public String tattoo_ref_file;
    public long tattoo_count;
    public String uid;
    public long created_timestamp;

    @Exclude
    private String key;

    public Gallery() {}

    public Gallery(String tattoo_url, String tattoo_ref_file, long tattoo_count, String uid, long created_timestamp) {
        this.tattoo_url = tattoo_url;
        this.tattoo_ref_file = tattoo_ref_file;
        this.tattoo_count = tattoo_count;
        this.uid = uid;
        this.created_timestamp = created_timestamp;
    }

    @Exclude
    public void setRefKey(String key) {
        this.key = key;
    }

    /**
     * Without this, Firebase would treat getRefKey as a getter and write a "refKey" child.
     */
    @Exclude
    public String getRefKey() {
        return key;
    }

}
