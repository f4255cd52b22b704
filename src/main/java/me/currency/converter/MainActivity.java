/*
 * Builds the main screen. It places a banner and a native ad into their containers and registers
 * both views, then asks the rates repository for rates. It lists the first day's rates, or shows
 * the error message in the date field.
 */
package me.currency.converter;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import app.currency.CurrencyRate;
import app.currency.CurrencyRepository;
import app.currency.DailyRates;
import app.monetization.activity.MonetizedActivity;

import java.util.List;
import java.util.Locale;

import me.ezycurrency.converter.R;

/**
 * The main screen: the latest day of exchange rates, one line per currency, between a banner and
 * a native ad.
 */
public class MainActivity extends MonetizedActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ViewGroup banner = findViewById(R.id.banner_container);
        ViewGroup nativeAd = findViewById(R.id.native_ad_container);
        // Both containers are registered as ad views after their ads are requested.
        getBinder().initialize(this)
                .insertBannerAdInto(this, banner)
                .loadNativeAdInto(this, nativeAd, null)
                .registerAdView(banner)
                .registerAdView(nativeAd);

        CurrencyRepository.getInstance().loadRates(this, new CurrencyRepository.RatesCallback() {
            @Override
            public void onSuccess(List<DailyRates> rates) {
                // Assumes a non-empty list and shows only element 0.
                showRates(rates.get(0));
            }

            @Override
            public void onFailure(Exception exception) {
                // View changes must run on the UI thread, so the error text is posted there; it
                // takes the place of the date.
                runOnUiThread(() -> ((TextView) findViewById(R.id.rates_date)).setText(exception.getMessage()));
            }
        });
    }

    public void showRates(DailyRates day) {
        ((TextView) findViewById(R.id.rates_date)).setText(day.getDate());
        ViewGroup list = findViewById(R.id.rates_list);
        // Old lines are removed first, so a second call replaces the list instead of appending to
        // it.
        list.removeAllViews();
        // DailyRates is a LinkedHashMap, so the lines follow the order in which the rates were
        // put.
        for (CurrencyRate rate : day.values()) {
            TextView line = new TextView(this);
            // The flag drawable sits left of the text, 16 px from it.
            line.setCompoundDrawablesWithIntrinsicBounds(rate.flagResId, 0, 0, 0);
            line.setCompoundDrawablePadding(16);
            // Locale.US fixes the decimal point, so a rate of 1.08 prints as 1.0800, after the
            // currency and its symbol with two spaces between each part.
            line.setText(String.format(Locale.US, "%s  %s  %.4f", rate.currency, rate.currency.getSymbol(), rate.getRate()));
            list.addView(line);
        }
    }
}
