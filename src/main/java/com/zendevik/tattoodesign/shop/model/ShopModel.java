/*
 * Holds one shop listing read from and written to the Firebase Realtime Database, with
 * coordinates, contact details and a publish flag as same-named children. Like Gallery, it carries
 * its node key beside the data without storing it.
 */
package com.zendevik.tattoodesign.shop.model;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

/**
 * Children in the stored node with no matching field are skipped on read instead of causing a
 * warning.
 */
@IgnoreExtraProperties
public class ShopModel {

    public String shop_name;
    public String shop_address;
    public double shop_lat;
    public double shop_lng;
    public String shop_phone;
    public String shop_email;
    public String shop_hours;
    public String shop_image_url;
    public long shop_create_timestamp;
    public String uid;
    public boolean is_publish;
    public String ref_file;
    public long shop_count;

    @Exclude
    private String key;

    /**
     * Firebase needs this no-argument constructor to build the object before filling its fields
     * from a snapshot.
     */
    public ShopModel() {}

    public ShopModel(String shop_name, String shop_address, double shop_lat, double shop_lng, String shop_phone, String shop_email,
                     String shop_hours, String shop_image_url, long shop_create_timestamp, String uid, boolean is_publish, String ref_file,
                     long shop_count) {
        this.shop_name = shop_name;
        this.shop_address = shop_address;
        this.shop_lat = shop_lat;
        this.shop_lng = shop_lng;
        this.shop_phone = shop_phone;
        this.shop_email = shop_email;
        this.shop_hours = shop_hours;
        this.shop_image_url = shop_image_url;
        this.shop_create_timestamp = shop_create_timestamp;
        this.uid = uid;
        this.is_publish = is_publish;
        this.ref_file = ref_file;
        this.shop_count = shop_count;
    }

    @Exclude
    public void setRefKey(String key) {
        this.key = key;
    }

    /**
     * Both accessors are excluded so the key never becomes a stored "refKey" child.
     */
    @Exclude
    public String getRefKey() {
        return key;
    }
}
