/*
 * Tests MainActivity's start screen against a local rates server. The open helper points
 * CurrencyRepository at a URL, builds the activity and waits until the rates-date TextView has
 * text. That text is the newest day's date, or the no-rates message when loading fails.
 */
package me.currency.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ads.nativead.NativeAdView2;
import app.currency.CurrencyRepository;

import com.facebook.ads.AdView;

import me.ezycurrency.converter.R;

import net.melvovia.sdk.MelvoviaSDK;

import org.junit.Test;
import org.robolectric.Robolectric;

import testsupport.AppTestBase;

public class MainActivityTest extends AppTestBase {

    public TextView open(String ratesUrl) throws Exception {
        CurrencyRepository.getInstance().ratesUrl = ratesUrl;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView date = activity.findViewById(R.id.rates_date);
        waitFor(() -> date.getText().length() > 0);
        return date;
    }

    @Test
    public void startShowsTheLatestRatesBetweenBannerAndNativeAd() throws Exception {
        // The SDK should already have six trackers and a purchase manager before any activity is
        // opened.
        assertEquals(6, MelvoviaSDK.get().getAnalytics().trackers.size());
        assertNotNull(MelvoviaSDK.get().monetizationManager.getPurchaseManager());

        // The server's root context answers every path with the same file, so any file name after
        // the base URL works.
        TextView date = open(startServer("eurofxref-hist-90d.xml") + "eurofxref-hist-90d.xml");

        assertEquals("2026-12-15", date.getText().toString());
        View screen = date.getRootView();
        ViewGroup list = screen.findViewById(R.id.rates_list);
        // ISK is not a known currency; EUR comes first at 1.
        assertEquals(5, list.getChildCount());
        // Each row reads code, symbol and rate to four decimals, with two spaces between the
        // fields.
        assertEquals("EUR  €  1.0000", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("USD  $  1.0512", ((TextView) list.getChildAt(1)).getText().toString());
        ViewGroup banner = screen.findViewById(R.id.banner_container);
        assertTrue(banner.getChildAt(0) instanceof AdView);
        ViewGroup nativeAd = screen.findViewById(R.id.native_ad_container);
        assertTrue(nativeAd.getChildAt(0) instanceof NativeAdView2);
        // The banner's first child is an AdView, and the native ad container holds a visible
        // NativeAdView2.
        assertEquals(View.VISIBLE, nativeAd.getVisibility());
    }

    @Test
    public void startShowsTheFailureWhenNoRatesCanBeRead() throws Exception {
        // A 404 with nothing cached in this test puts the failure string in the date view.
        TextView date = open(startServer(null) + "missing.xml");

        assertEquals(date.getContext().getString(R.string.no_exchange_rates), date.getText().toString());
    }
}
