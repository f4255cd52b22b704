// Stand-in for Facebook Audience Network's NativeAd (ad service, not served here): binds its views for clicks.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeAd extends NativeAdBase {
    public NativeAd(Context context, String placementId) {
    }

    /** The title and call-to-action views passed in report clicks to the ad's listener. */
    public void registerViewForInteraction(View adView, MediaView mediaView, MediaView iconView, List<View> clickableViews) {
        registerClickableViews(clickableViews);
    }
}
