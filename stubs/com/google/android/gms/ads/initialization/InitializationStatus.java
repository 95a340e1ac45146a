// Local stand-in for Google Mobile Ads: not the real library. The (empty) state after initialize.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
