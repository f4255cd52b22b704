// Stand-in for Facebook Audience Network's banner AdView (ad service, not served here): a solid placeholder saying "Ad".
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    private final String placementId;

    public AdView(Context context, String placementId, AdSize size) {
        super(context);
        this.placementId = placementId;
        float density = context.getResources().getDisplayMetrics().density;
        setMinimumHeight(Math.round(size.heightDp * density));
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.DKGRAY);
        setText("Ad");
    }

    public void loadAd() {
        Log.i("AdView", "Banner loaded for placement " + placementId);
    }
}
