/*
 * Drives ad mediation. configure reads a remote JSON config, builds an AdapterConfig for each
 * network type that has a block and a loadable adapter class, sorts them by priority and starts
 * one chosen network. Completion of initialization arrives through onInitialized, which sets ready
 * and drains actions queued by runWhenReady. Interstitial requests pass a time gate and may be
 * replaced by a rating or remove-ads dialog, while native ads are delegated to adManager.
 * Subclasses supply the purchase, price, dialog and ad-state handling.
 */
package app.ads.mediation;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import app.ads.cache.AdLoadListener;
import rating.RatingConfig;
import app.ads.mediation.network.AdNetwork;
import app.ads.mediation.network.RewardCallback;
import app.ui.dialog.RemoveAdsDialog;
import app.core.util.ErrorLogger;
import app.update.ReviewLauncher;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.RandomUtils;
import org.json.JSONObject;

public abstract class AdsProvider implements AdNetwork.InitializationCallback, AdNetwork.AdStateCallback {

    /**
     * Epoch millis of the last interstitial, dialog or rewarded video; -1 means none yet, which
     * lets the first interstitial request pass the delay gate.
     */
    public long lastInterstitialTime = -1;
    /**
     * Sorted in configure by descending priority, so index 0 is the highest-priority adapter.
     */
    public final List<AdapterConfig> adapters = new ArrayList<>();
    /**
     * Keyed by network type for direct lookup; insertion order follows enum declaration order.
     */
    public final Map<AdNetwork.AdNetworkType, AdapterConfig> adaptersByType = new LinkedHashMap<>();
    public final NativeAdManager adManager = new NativeAdManager() {
        @Override
        public void loadNativeAds(Activity activity) {
            // Native ads also draw on the FAN-type adapter when one is configured; otherwise
            // initNetwork gives null and addNetwork ignores it.
            addNetwork(initNetwork(activity, AdNetwork.AdNetworkType.FAN));
        }
    };
    public AdNetwork selectedNetwork;
    /**
     * Minimum gap between interstitials in seconds, overwritten from delayBetweenAds in configure.
     */
    public double interstitialDelay = 20;
    public RatingConfig dialogConfig;
    public final ReviewLauncher reviewLauncher = new ReviewLauncher();
    public boolean ratingShown = false;
    public boolean removeAdsShown = false;
    public boolean ready = false;
    /**
     * push and pop both work on the head, so queued actions run newest first once ready.
     */
    public Deque<Runnable> pendingActions = new ArrayDeque<>();
    public List<String> testDeviceIds;

    public AdsProvider(List<String> testDeviceIds) {
        this.testDeviceIds = testDeviceIds;
    }

    @Override
    public void onInitialized(AdNetwork network) {
        // Runs once per network initialization. Only networks already created are counted, so
        // adapters never instantiated don't block readiness. An exception while counting is logged
        // and still lets the provider become ready.
        try {
            int count = 0;
            int initialized = 0;
            for (AdapterConfig adapter : adapters) {
                AdNetwork fromAdapter = adapter.getNetwork();
                if (fromAdapter != null) {
                    count++;
                    if (fromAdapter.isInitialized()) {
                        initialized++;
                    }
                }
            }
            // Wait until every created network has finished initializing
            if (initialized < count) {
                return;
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        // Set before draining so that actions which call runWhenReady themselves run at once
        // instead of being queued again.
        ready = true;
        while (!pendingActions.isEmpty()) {
            try {
                // A failing action is logged and the loop moves on to the next one.
                Runnable action = pendingActions.pop();
                if (action != null) {
                    action.run();
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    }

    public void runWhenReady(Runnable action) {
        // After readiness the action runs at once on the caller's thread, with exceptions logged;
        // before it, the action is held in pendingActions.
        if (ready) {
            try {
                action.run();
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        } else {
            pendingActions.push(action);
        }
    }

    public final int getLaunchCount(Context context) {
        if (context == null) {
            return 0;
        }
        SharedPreferences sf = PreferenceManager.getDefaultSharedPreferences(context);
        // Stored under appLaunchCounter in the default shared preferences; 0 if never written.
        return sf.getInt("appLaunchCounter", 0);
    }

    public final AdNetwork initNetwork(Activity context, AdapterConfig config) {
        AdNetwork network = null;
        try {
            // Reuses the adapter's cached instance, so calling this twice for the same adapter
            // doesn't build a second network.
            network = config.getOrCreateNetwork();
            // Already-initialized networks are returned as they are, without re-registering
            // callbacks.
            if (network != null && !network.isInitialized()) {
                if (testDeviceIds != null && testDeviceIds.size() > 0) {
                    network.setTestMode(context, testDeviceIds);
                }
                network.setAdStateCallback(this);
                // The provider passes itself as both ad-state and initialization callback, so
                // completion ends in onInitialized.
                network.initialize(context, config.getConfig(), this);
            }
        } catch (Exception e) {
            // Failures are logged and the network obtained so far, possibly null, is returned.
            Log.e("AdsProvider", "Unable to initialize Ads SDK", e);
        }
        return network;
    }

    public final AdNetwork initNetwork(Activity context, AdNetwork.AdNetworkType networkType) {
        // Types with no config block or no loadable adapter class have no entry here, giving null.
        AdapterConfig adapter = adaptersByType.get(networkType);
        if (adapter != null) {
            return initNetwork(context, adapter);
        }
        return null;
    }

    public final void incrementLaunchCount(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            SharedPreferences sf = PreferenceManager.getDefaultSharedPreferences(activity);
            // Reads the current value and writes it plus one, e.g. 4 becomes 5; apply writes
            // asynchronously.
            sf.edit()
                    .putInt("appLaunchCounter", getLaunchCount(activity) + 1)
                    .apply();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    public void configure(Activity context, JSONObject remoteConfig) {
        if (context == null) {
            throw new IllegalStateException("Null context.");
        }
        if (remoteConfig == null) {
            throw new IllegalStateException("Null config.");
        }
        // Each configure call counts as one app launch for the dialog rules.
        incrementLaunchCount(context);
        interstitialDelay = remoteConfig.optDouble("delayBetweenAds", 20);
        dialogConfig = new RatingConfig(remoteConfig.optJSONObject("dialogs"));
        for (AdNetwork.AdNetworkType type : AdNetwork.AdNetworkType.values()) {
            String name = type.getValue();
            // Each network's block is looked up under its adapter class name as the key.
            JSONObject config = remoteConfig.optJSONObject(name);
            if (config == null) {
                Log.i("AdsProvider", "No config found for " + name);
                continue;
            }
            try {
                AdapterConfig adapterConfig = new AdapterConfig(type, config);
                adapters.add(adapterConfig);
                adaptersByType.put(type, adapterConfig);
            } catch (ClassNotFoundException e) {
                Log.i("AdsProvider", "Unable to retrieve Ad Adapter class: " + name, e);
            }
        }
        // With no adapters, no network is started, selectedNetwork stays null and ready stays
        // false, so deferred actions stay queued.
        if (adapters.size() < 1) {
            Log.e("AdsProvider", "No mediations found. Initialization not required.");
            return;
        }
        // Descending priority; adapters with equal priority keep their relative order because the
        // sort is stable.
        Collections.sort(adapters, (e1, e2) ->
                Float.compare(e2.getPriority(), e1.getPriority()));
        // Take the first adapter (highest priority first) that wins its random draw,
        // otherwise fall back to the highest-priority one
        AdapterConfig selectedAdapter = null;
        for (AdapterConfig adapter : adapters) {
            // The draw is 0..99. Priority 0.3 gives 30, so draws 0..29 win, a 30% chance. Priority
            // 1 always wins and the default -1 never does.
            if (RandomUtils.nextInt(0, 100) < adapter.getPriority() * 100) {
                selectedAdapter = adapter;
                break;
            }
        }
        if (selectedAdapter == null) {
            selectedAdapter = adapters.get(0);
        }
        if (selectedAdapter != null) {
            startNetwork(context, selectedAdapter);
        }
    }

    public final void startNetwork(Activity context, AdapterConfig adapter) {
        AdNetwork network = initNetwork(context, adapter);
        if (network != null) {
            // Registering adds the network to the native pool, starts the cache and triggers
            // loadNativeAds before the network becomes the selected one.
            adManager.registerNetwork(context, network);
            selectedNetwork = network;
        }
    }

    public void showBanner(Activity context, ViewGroup bannerContainer) {
        if (bannerContainer == null) {
            return;
        }
        // Deferred until ready; the container's contents are replaced only when the network
        // returns a view.
        runWhenReady(() -> {
            View adView;
            try {
                adView = selectedNetwork.createBanner(context);
                if (adView != null) {
                    bannerContainer.removeAllViews();
                    bannerContainer.addView(adView);
                }
            } catch (Exception e) {
                Log.e("AdsProvider", "Unable to create banner ad", e);
            }
        });
    }

    public void showNativeAd(Activity context, ViewGroup view, AdLoadListener callback) {
        adManager.renderNativeAd(context, view, callback);
    }

    public void trackNativeView(View view) {
        adManager.trackView(view);
    }

    public abstract void onRemoveAdsPurchase(Activity context);

    public abstract String getRemoveAdsPrice(Activity context);

    public abstract void showDialog(Activity context, String dialogName);

    public void showInterstitial(Activity context) {
        if (selectedNetwork == null) {
            return;
        }
        // The gate works in milliseconds: with the default delay of 20, a new attempt passes only
        // more than 20000 ms after the last one.
        if (lastInterstitialTime < 0 || System.currentTimeMillis() - lastInterstitialTime > (interstitialDelay * 1000)) {
            // The rating dialog has first claim, then remove-ads, then a real interstitial. The
            // timestamp moves only if one of them was shown, so a failed attempt can be retried on
            // the next call.
            boolean dialogShown = showRatingDialog(context);
            if (!dialogShown) {
                dialogShown = showRemoveAdsDialog(context);
            }
            if (!dialogShown) {
                try {
                    dialogShown = selectedNetwork.showInterstitial(context);
                } catch (Exception e) {
                    Log.e("AdsProvider", "Unable to show interstitial ad", e);
                }
            }
            if (dialogShown) {
                lastInterstitialTime = System.currentTimeMillis();
            }
        }
    }

    public final boolean showRatingDialog(Activity context) {
        try {
            if (context == null || dialogConfig == null) {
                return false;
            }
            // Example: with 3 required launches and a rating every 2 launches, a launch count of 4
            // passes both checks and 5 fails the modulo. The draw runs over 0..100, so a rating
            // priority of 1 passes 100 times out of 101.
            int count = getLaunchCount(context);
            if (count >= dialogConfig.getRequiredAppLaunchCount()) {
                if (dialogConfig.getRatingDialogEveryNLaunch() > 0 && count % dialogConfig.getRatingDialogEveryNLaunch() == 0
                        && RandomUtils.nextInt(0, 101) < (dialogConfig.getRatingPriority() * 100)) {
                    // Shown at most once per provider instance; later qualifying calls return
                    // false so the caller tries the next option.
                    if (!ratingShown) {
                        ratingShown = true;
                        reviewLauncher.requestReview(context);
                        showDialog(context, "rating_dialog");
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("AdsProvider", "Unable to show rating dialog", e);
        }
        return false;
    }

    public final boolean showRemoveAdsDialog(Activity context) {
        try {
            if (context == null || dialogConfig == null) {
                return false;
            }
            int count = getLaunchCount(context);
            // Uses the same launch threshold as the rating dialog but no every-N rule; the draw is
            // again over 0..100.
            if (count >= dialogConfig.getRequiredAppLaunchCount()
                    && RandomUtils.nextInt(0, 101) < (dialogConfig.getRemoveAdsPriority() * 100)) {
                if (!removeAdsShown) {
                    removeAdsShown = true;
                    // Purchase and price are delegated to the subclass's abstract methods, bound
                    // to this context.
                    RemoveAdsDialog.showRemoveAdsDialog(context, new RemoveAdsDialog.RemoveAdsCallback() {
                        @Override
                        public void onPurchaseClicked() {
                            onRemoveAdsPurchase(context);
                        }

                        @Override
                        public String getPrice() {
                            return getRemoveAdsPrice(context);
                        }
                    });
                    showDialog(context, "remove_ads");
                    return true;
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            Log.e("AdsProvider", "Unable to show remove ads dialog", e);
        }
        return false;
    }

    public void showRewardedVideo(Activity context, RewardCallback callback) {
        if (selectedNetwork == null) {
            return;
        }
        try {
            // Set before showing, so a rewarded video restarts the interstitial delay even if
            // showing it fails.
            lastInterstitialTime = System.currentTimeMillis();
            selectedNetwork.showRewardedVideo(context, callback);
        } catch (Exception e) {
            Log.e("AdsProvider", "Unable to show rewarded video ad", e);
        }
    }
}
