/*
 * Shows the license layout when the network check passes and a not-connected layout otherwise.
 * newInstance hands out one cached instance.
 */
package com.zendevik.tattoodesign.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.zendevik.tattoodesign.R;
import com.zendevik.tattoodesign.helper.NetworkState;

public class LicenseFragment extends Fragment {

    private static LicenseFragment fragment = null;

    public LicenseFragment() {
    }

    /**
     * The first call creates the fragment and stores it in the static field; every later call
     * returns that same object.
     */
    public static LicenseFragment newInstance() {
        if (fragment == null) {
            return fragment = new LicenseFragment();
        }
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Check network Connect
        if (NetworkState.isOnline(getActivity())) {
            return inflater.inflate(R.layout.fragment_license, container, false);
        } else {
            return inflater.inflate(R.layout.cloud_not_connect, container, false);
        }
    }
}
