/*
 * Shows an Appodeal native ad inside a frame layout, building a new NativeAdViewContentStream each
 * time an ad is set. Attaching to a window binds the stored ad to that view again, and detaching
 * unregisters it for interaction, so the binding follows the view's window lifecycle. destroy
 * releases the ad itself and logs any exception instead of throwing it.
 */
package ui.ad.appodeal;

import android.content.Context;

import com.appodeal.ads.NativeAd;
import com.appodeal.ads.native_ad.views.NativeAdViewContentStream;

import ui.ad.base.NativeAdFrame;
import app.core.util.ErrorLogger;

public class AppodealNativeAdFrame extends NativeAdFrame<NativeAd> {

    public NativeAdViewContentStream contentStream;

    public AppodealNativeAdFrame(Context context) {
        super(context);
    }

    @Override
    public void destroy() {
        try {
            var nativeAd = getNativeAd();
            if (nativeAd != null) {
                nativeAd.destroy();
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        var nativeAd = getNativeAd();
        if (contentStream != null && nativeAd != null) {
            contentStream.setNativeAd(nativeAd);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (contentStream != null) {
            contentStream.unregisterViewForInteraction();
        }
    }

    @Override
    public void setNativeAd(NativeAd nativeAd) {
        super.setNativeAd(nativeAd);
        // Clearing the children first keeps only one content view in the frame when an ad is
        // replaced.
        removeAllViews();
        contentStream = new NativeAdViewContentStream(getContext());
        contentStream.setNativeAd(nativeAd);
        addView(contentStream);
    }
}
