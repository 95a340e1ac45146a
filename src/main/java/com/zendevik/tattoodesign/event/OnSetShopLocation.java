/*
 * A plain event with public mutable fields. ShopMapsActivity always fills address with an empty
 * string, since it does no address lookup.
 */
package com.zendevik.tattoodesign.event;

/**
 * A picked shop location, posted on the bus by ShopMapsActivity.
 */
public class OnSetShopLocation {
    public double lat;
    public double lng;
    public String address;

    public OnSetShopLocation(double lat, double lng, String address) {
        this.lat = lat;
        this.lng = lng;
        this.address = address;
    }
}
