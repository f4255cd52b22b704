/*
 * Keeps a pool of ad networks and a native ad cache. When asked to load, the cache requests up to
 * 6 native ad views from each pooled network and receives the results through returnAds.
 * registerNetwork adds a network, starts the cache and then calls the subclass's loadNativeAds
 * hook. Rendering and recycling views go straight to the cache.
 */
package app.ads.mediation;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import app.ads.cache.AdCache;
import app.ads.cache.AdLoadListener;
import app.ads.mediation.network.AdNetwork;

import java.util.HashSet;
import java.util.Set;

public abstract class NativeAdManager {
    /**
     * A HashSet, so adding the same instance twice keeps one entry, and iteration order is
     * unspecified.
     */
    public final Set<AdNetwork> networks = new HashSet<>();

    public final AdCache adCache = new AdCache() {
        @Override
        public void loadAd(Activity activity) {
            for (AdNetwork network : networks) {
                if (network != null) {
                    network.getNativeAdViews(activity, this::returnAds, 6);
                }
            }
        }
    };

    public NativeAdManager() {
    }

    public abstract void loadNativeAds(Activity activity);

    public void registerNetwork(Activity activity, AdNetwork network) {
        addNetwork(network);
        adCache.start(activity);
        loadNativeAds(activity);
    }

    public void renderNativeAd(Activity context, ViewGroup viewGroup, AdLoadListener callback) {
        adCache.showAd(context, viewGroup, callback);
    }

    public void trackView(View view) {
        adCache.recycleAd(view);
    }

    public void addNetwork(AdNetwork network) {
        if (network == null) {
            return;
        }
        networks.add(network);
    }

}
