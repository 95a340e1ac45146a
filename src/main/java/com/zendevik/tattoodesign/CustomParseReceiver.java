/*
 * Reacts to each broadcast it receives by running the NetworkState connectivity check, handing it
 * a callback that is given the result as a string.
 */
package com.zendevik.tattoodesign;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zendevik.tattoodesign.helper.CallBackFunction;
import com.zendevik.tattoodesign.helper.NetworkState;

public class CustomParseReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkState.checkInternetConnection2(context, new CallBackFunction() {
            @Override
            public void FunctionToCall(String result) {
                result.equals("true");
            }
        });
    }

}
