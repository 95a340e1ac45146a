/*
 * Answers whether the app can go online in two ways. One is a quick look at the device's active
 * network. The other is a real connection attempt to the Parse server, made on a new thread, whose
 * answer is posted back to the main looper and handed to a CallBackFunction.
 */
package com.zendevik.tattoodesign.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.zendevik.tattoodesign.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkState {

    /**
     * True when the active network is connected. No network at all counts as offline.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Connects to the configured Parse server on a background thread. Any HTTP answer counts as
     * reachable. The callback runs on the main thread with "true" or "false".
     */
    public static void checkInternetConnection2(Context context, final CallBackFunction callBackFunction) {
        // The URL and the handler are made on the calling thread, so the context is not used after
        // the thread starts.
        final String server_url = context.getString(R.string.parse_server_url);
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = "false";
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(server_url).openConnection();
                    // Each timeout is 3000 ms. An unreachable host answers "false" after about 3 s
                    // of connecting, or after up to 6 s when the connection opens and no reply
                    // follows.
                    connection.setConnectTimeout(3000);
                    connection.setReadTimeout(3000);
                    // This call actually sends the request, and only an IOException makes the
                    // answer false. A malformed parse_server_url throws MalformedURLException,
                    // which is also an IOException, so it too yields "false".
                    connection.getResponseCode();
                    connection.disconnect();
                    result = "true";
                } catch (IOException e) {
                    result = "false";
                }
                // A final copy is needed because the inner Runnable can capture only effectively
                // final locals.
                final String answer = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBackFunction.FunctionToCall(answer);
                    }
                });
            }
        }).start();
    }
}
