/*
 * Keeps a pool of ready native ad frames and hands them to callers through AdLoadListener
 * callbacks. obtainAd first drops expired frames and serves one from the pool if it can. Otherwise
 * it queues the listener and triggers the subclass's loadAd, and returnAds later gives a loaded
 * batch to queued listeners before pooling the rest. showAd wraps obtainAd: it collapses a
 * container and expands it once a frame arrives, while recycleAd puts a displayed frame back into
 * the pool. The enabled flag, set by start, gates showAd and recycleAd but not obtainAd.
 */
package app.ads.cache;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import app.core.util.ErrorLogger;

import ui.ad.base.NativeAdFrame;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

public abstract class AdCache {
    /**
     * Pool used as a stack: push and pop both work on the head, so the most recently pooled frame
     * is served first.
     */
    public final Deque<NativeAdFrame> ads = new ArrayDeque<>();
    /**
     * Listeners waiting for a load, also pushed and popped at the head, so the latest waiter is
     * served first.
     */
    public final Deque<AdLoadListener> adListeners = new ArrayDeque<>();
    public boolean enabled;

    public void start(Activity activity) {
        enabled = true;
        loadAd(activity);
    }

    public abstract void loadAd(Activity activity);

    /**
     * The listener is called synchronously here when a cached frame exists, or later from
     * returnAds when it has to wait.
     */
    public final void obtainAd(Activity activity, AdLoadListener listener) {
        removeExpiredAds();
        if (ads.size() > 0) {
            NativeAdFrame adView = ads.pop();
            if (adView != null) {
                if (listener != null) {
                    listener.onAdLoaded(adView);
                }
                return;
            }
        }
        // No cached ad: wait for the next load.
        adListeners.push(listener);
        loadAd(activity);
    }

    public void showAd(Activity activity, ViewGroup adLayout, AdLoadListener listener) {
        if (activity == null || adLayout == null) {
            return;
        }
        // The container is collapsed before any lookup, so it stays hidden when the cache is
        // disabled or no frame arrives.
        adLayout.setVisibility(View.GONE);
        ViewGroup.LayoutParams params = adLayout.getLayoutParams();
        if (params != null) {
            params.height = 0;
            adLayout.setLayoutParams(params);
        }
        if (!enabled) {
            return;
        }
        // The lambda runs either immediately or when returnAds pops it, and only then attaches the
        // frame and restores a wrap-content height.
        obtainAd(activity, frame -> {
            adLayout.removeAllViews();
            adLayout.addView(frame);
            ViewGroup.LayoutParams params2 = adLayout.getLayoutParams();
            if (params2 != null) {
                params2.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                adLayout.setLayoutParams(params2);
            }
            adLayout.setVisibility(View.VISIBLE);
            if (listener != null) {
                listener.onAdLoaded(frame);
            }
        });
    }

    public void returnAds(List<NativeAdFrame> frames) {
        // Example: frames A, B, C with one waiting listener. A goes to that listener, then B and C
        // are pushed, leaving C at the head of the pool.
        Deque<NativeAdFrame> loadedAds = new ArrayDeque<>(frames);
        // Serve waiting listeners first, then cache what is left.
        if (adListeners.size() > 0) {
            while (loadedAds.size() > 0 && adListeners.size() > 0) {
                NativeAdFrame adView = loadedAds.pop();
                if (adView != null) {
                    AdLoadListener listener = adListeners.pop();
                    if (listener != null) {
                        listener.onAdLoaded(adView);
                    }
                }
            }
        }
        for (NativeAdFrame nativeAdView : loadedAds) {
            ads.push(nativeAdView);
        }
    }

    public void recycleAd(View view) {
        if (!enabled) {
            return;
        }
        // When disabled the view is left attached and nothing is pooled.
        View adView = detachAdView(view);
        if (!(adView instanceof NativeAdFrame)) {
            return;
        }
        ads.push((NativeAdFrame) adView);
    }

    public final void removeExpiredAds() {
        try {
            Iterator<NativeAdFrame> iterator = ads.iterator();
            while (iterator.hasNext()) {
                NativeAdFrame view = iterator.next();
                // A frame is dropped and destroyed when getAge() exceeds 3600 or isEmpty() is
                // true. Removal goes through the iterator so the deque is not modified
                // mid-iteration.
                if (view != null && (view.getAge() > 3600 || view.isEmpty())) {
                    iterator.remove();
                    view.destroy();
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    public final View detachAdView(View adLayout) {
        if (adLayout == null) {
            return null;
        }
        // A frame passed in directly is returned as is, without being detached from its own
        // parent.
        if (adLayout instanceof NativeAdFrame) {
            return adLayout;
        }
        if (!(adLayout instanceof ViewGroup)) {
            return null;
        }
        ViewGroup viewGroup = (ViewGroup) adLayout;
        View adView = null;
        // Only the first child is taken and removed from the container; any other children stay.
        if (viewGroup.getChildCount() > 0) {
            adView = viewGroup.getChildAt(0);
            viewGroup.removeView(adView);
        }
        return adView;
    }
}
