package app.ads.cache;

import ui.ad.base.NativeAdFrame;

/**
 * Receives a frame from AdCache. A waiting listener is taken off the queue before it is called.
 */
public interface AdLoadListener {
    /**
     * Called when an ad has been loaded.
     *
     * @param frame the view holding the native ad.
     */
    void onAdLoaded(NativeAdFrame frame);
}
