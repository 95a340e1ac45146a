/*
 * Shows the privacy policy page in a WebView when the network check passes, and a not-connected
 * layout otherwise. newInstance hands out one cached instance.
 */
package com.zendevik.tattoodesign.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.zendevik.tattoodesign.R;
import com.zendevik.tattoodesign.helper.NetworkState;

public class PrivatePolicyFragment extends Fragment {

    private static PrivatePolicyFragment fragment = null;

    public PrivatePolicyFragment() {
    }

    /**
     * The first call creates the fragment and stores it in the static field; every later call
     * returns that same object.
     */
    public static PrivatePolicyFragment newInstance() {
        if (fragment == null) {
            return fragment = new PrivatePolicyFragment();
        }
        return fragment;
    }

    private WebView wv;
    String url = "https://policy.example/privacy.php";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Check network Connect
        if (NetworkState.isOnline(getActivity())) {

            View view = inflater.inflate(R.layout.fragment_private_policy, container, false);

            WebView myWebView = (WebView) view.findViewById(R.id.webPrivatePolicy);

            // JavaScript is enabled for the loaded page. A plain WebViewClient keeps link
            // navigation inside this WebView instead of handing it to another app.
            myWebView.getSettings().setJavaScriptEnabled(true);
            myWebView.setWebViewClient(new WebViewClient());
            myWebView.loadUrl(url);

            return view;
        }

        else {
            return inflater.inflate(R.layout.cloud_not_connect, container, false);
        }

    }
}
