// Stand-in for Appodeal's NativeAdViewContentStream (ad service, not served here): shows an "Ad" placeholder for the ad it holds.
package com.appodeal.ads.native_ad.views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.appodeal.ads.NativeAd;

public class NativeAdViewContentStream extends FrameLayout {
    private final TextView placeholder;

    public NativeAdViewContentStream(Context context) {
        super(context);
        placeholder = new TextView(context);
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setBackgroundColor(Color.LTGRAY);
        addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Shows the placeholder; the ad counts as registered for clicks until unregistered. */
    public void setNativeAd(NativeAd nativeAd) {
        placeholder.setText(nativeAd == null ? "" : "Ad");
        setClickable(nativeAd != null);
    }

    public void unregisterViewForInteraction() {
        setClickable(false);
    }
}
