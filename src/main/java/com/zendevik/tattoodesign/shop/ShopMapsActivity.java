/*
 * Shows two editable fields for latitude and longitude, prefilled from the last fix the device
 * already holds. Select posts the values on the shared bus, then finishes with RESULT_OK. No fresh
 * location is requested, so without a cached fix the fields start empty. Receivers get the point
 * through their bus subscription; the activity result carries no data.
 */
package com.zendevik.tattoodesign.shop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.zendevik.tattoodesign.BusProvider;
import com.zendevik.tattoodesign.R;
import com.zendevik.tattoodesign.event.OnSetShopLocation;

/**
 * Picks the shop location without a map: the fields start at the device's last known location
 * and can be edited. The chosen point goes back as an OnSetShopLocation bus event.
 * ShopInfoFragment starts it only once the location permissions are granted.
 */
public class ShopMapsActivity extends AppCompatActivity {

    private EditText edittext_map_lat, edittext_map_lng;

    @SuppressLint("MissingPermission")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_maps);

        edittext_map_lat = findViewById(R.id.edittext_map_lat);
        edittext_map_lng = findViewById(R.id.edittext_map_lng);

        // GPS first, then the network provider.
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // This is a cached fix only. It may be old, and it is null when the provider has never
        // produced one.
        Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        // If neither provider has a fix, the fields are left empty for the user to type in.
        if (location != null) {
            edittext_map_lat.setText(String.valueOf(location.getLatitude()));
            edittext_map_lng.setText(String.valueOf(location.getLongitude()));
        }

        Button button_map_select = findViewById(R.id.button_map_select);
        button_map_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String lat = edittext_map_lat.getText().toString();
                String lng = edittext_map_lng.getText().toString();
                // Only empty fields are rejected, and in both cases the error shows on the
                // latitude field.
                if (lat.equals("") || lng.equals("")) {
                    edittext_map_lat.setError(getString(R.string.map_select_location));
                    return;
                }
                // Otto delivers during post to the subscribers registered at that moment, so the
                // point is handed over before finish. A subscriber that registers later never sees
                // it.
                BusProvider.getInstance().post(new OnSetShopLocation(Double.valueOf(lat), Double.valueOf(lng), ""));
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
