// Stand-in for Facebook Audience Network's AdOptionsView (ad service, not served here): a small "i" badge.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdOptionsView extends TextView {
    public AdOptionsView(Context context, NativeAdBase ad, NativeAdLayout layout) {
        super(context);
        setText("i");
        setGravity(Gravity.CENTER);
        setTextColor(Color.GRAY);
    }
}
