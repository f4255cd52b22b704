/*
 * Declares the SDK's setup calls. Each returns the interface so calls can be chained, as the
 * application's onCreate does; withTestDeviceList takes a raw List.
 */
package net.melvovia.sdk;

import android.content.Context;

import java.util.List;

/**
 * Setup of the SDK: trackers, remove-ads products and monetization, chained.
 */
public interface IMelvoviaSDK {
    IMelvoviaSDK logRetentionEvents(Context context);

    IMelvoviaSDK withAppsflyerAnalytics(Context context, String appsFlyerDevKey);

    IMelvoviaSDK withFirebaseAnalytics(Context context);

    IMelvoviaSDK withFirebaseCrashlytics();

    IMelvoviaSDK withFlurryAnalytics(Context context, String flurryApiKey);

    IMelvoviaSDK withPostbackAnalytics(Context context);

    IMelvoviaSDK withInappPurchasesRemovingAds(String[] removeAdIds);

    IMelvoviaSDK withMonetization(Context context);

    IMelvoviaSDK withRemoveAdsSkuId(String removeAdsSkuId);

    IMelvoviaSDK withSentryAnalytics(Context context, String dsn);

    IMelvoviaSDK withTestDeviceList(List ids);
}
