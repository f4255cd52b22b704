/*
 * Sets up the currency converter application. On create it stores itself as the static instance,
 * creates the rates repository and configures the SDK in one chain with analytics trackers, the
 * remove-ads product and monetization.
 */
package me.currency.converter;

import app.currency.CurrencyRepository;
import app.monetization.activity.MonetizedApplication;

import me.ezycurrency.converter.R;

import net.melvovia.sdk.MelvoviaSDK;

public class CurrencyConverterApplication extends MonetizedApplication {
    /**
     * Serves both as the in-app product that removes ads and as the SKU the ads provider offers
     * for that.
     */
    public static final String REMOVE_ADS_SKU = "remove_ads";
    public static CurrencyConverterApplication instance;
    public CurrencyRepository repository;

    public static CurrencyConverterApplication getInstance() {
        return instance;
    }

    public CurrencyRepository getRepository() {
        return repository;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is set only after super.onCreate returns, so getInstance returns null while
        // the superclass sets up.
        instance = this;
        repository = new CurrencyRepository();

        // Tracker keys come from string resources. The remove-ads SKU is registered before
        // monetization is set up, and retention events are logged last.
        MelvoviaSDK.get()
                .withFirebaseAnalytics(this)
                .withFirebaseCrashlytics()
                .withAppsflyerAnalytics(this, getString(R.string.appsflyer_key))
                .withFlurryAnalytics(this, getString(R.string.flurry_key))
                .withSentryAnalytics(this, getString(R.string.sentry_dsn))
                .withPostbackAnalytics(this)
                .withInappPurchasesRemovingAds(new String[]{REMOVE_ADS_SKU})
                .withRemoveAdsSkuId(REMOVE_ADS_SKU)
                .withMonetization(this)
                .logRetentionEvents(this);
    }
}
