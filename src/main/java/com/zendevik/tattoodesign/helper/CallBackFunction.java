/*
 * NetworkState.checkInternetConnection2 calls this on the main thread with "true" or "false".
 */
package com.zendevik.tattoodesign.helper;

/**
 * Receives the outcome of an asynchronous check as a string, for example "true" or "false".
 */
public interface CallBackFunction {
    void FunctionToCall(String result);
}
