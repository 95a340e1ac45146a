/*
 * Fragment with no arguments or state that only inflates a fixed shop image layout; newInstance
 * just wraps the constructor.
 */
package com.zendevik.tattoodesign.shop;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zendevik.tattoodesign.R;

public class ShopImageFragment extends Fragment {
    public static ShopImageFragment newInstance() {
        return new ShopImageFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shop_image, container, false);
    }
}
