// Stand-in for Facebook Audience Network's MediaView (ad service, not served here): a solid coloured rounded shape.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

public class MediaView extends View {
    public MediaView(Context context) {
        super(context);
        showPlaceholder();
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        showPlaceholder();
    }

    private void showPlaceholder() {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.rgb(0x90, 0xA4, 0xAE));
        shape.setCornerRadius(8 * getResources().getDisplayMetrics().density);
        setBackground(shape);
    }
}
