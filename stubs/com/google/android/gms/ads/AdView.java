// Local stand-in for Google Mobile Ads: not the real library; a banner view that never loads an
// ad, so it stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A plain View, where the library's AdView is a ViewGroup holding the ad.
 */
public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * No ad service here: nothing is loaded or shown.
     */
    public void loadAd(AdRequest adRequest) {
    }

    /**
     * No ad is loaded, so like a banner without an ad the view takes no room.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec));
    }
}
