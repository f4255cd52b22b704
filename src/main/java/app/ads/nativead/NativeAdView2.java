/*
 * Renders a Facebook Audience Network NativeAd into this frame and ties the frame's lifetime to
 * that ad. setNativeAd rebuilds the whole subtree from the fan_native_ad_view layout on each call,
 * fills the text fields from the ad's metadata and registers the views for interaction. destroy
 * and isEmpty forward to the stored ad, so a cache can evict a frame whose ad is invalidated.
 */
package app.ads.nativead;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;

import app.core.util.ErrorLogger;

import resources.AdLayouts;
import resources.ResourceIds;

import ui.ad.base.NativeAdFrame;

import java.util.ArrayList;
import java.util.List;

public class NativeAdView2 extends NativeAdFrame<NativeAd> {
    public NativeAdView2(Context context) {
        super(context);
    }

    @Override
    public void destroy() {
        try {
            NativeAdBase ad = getNativeAd();
            if (ad != null) {
                ad.destroy();
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public boolean isEmpty() {
        NativeAdBase ad = getNativeAd();
        try {
            // A null ad throws here. The exception is caught and logged, and the frame is reported
            // as not empty.
            return ad.isAdInvalidated();
        } catch (Exception e) {
            ErrorLogger.log(e);
            return false;
        }
    }

    @Override
    public void setNativeAd(NativeAd ad) {
        super.setNativeAd(ad);

        // Clears views from a previous ad so that repeated calls do not stack layouts.
        removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated without attaching so the parent's LayoutParams are generated for it, then added
        // explicitly on the next step.
        NativeAdLayout rootLayout = (NativeAdLayout) inflater.inflate(AdLayouts.fan_native_ad_view, this, false);

        this.addView(rootLayout);

        // Drops any earlier interaction registration of this ad before it is registered again at
        // the end.
        ad.unregisterView();

        // Add the AdOptionsView
        LinearLayout adChoicesContainer = findViewById(ResourceIds.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(getContext(), ad, rootLayout);
        adChoicesContainer.removeAllViews();
        // Inserted at index 0 after clearing, so the container holds exactly one options view.
        adChoicesContainer.addView(adOptionsView, 0);

        // Create native UI using the ad metadata.
        MediaView nativeAdIcon = rootLayout.findViewById(ResourceIds.native_ad_icon);
        TextView nativeAdTitle = rootLayout.findViewById(ResourceIds.native_ad_title);
        MediaView nativeAdMedia = rootLayout.findViewById(ResourceIds.native_ad_media);
        TextView nativeAdSocialContext = rootLayout.findViewById(ResourceIds.native_ad_social_context);
        TextView nativeAdBody = rootLayout.findViewById(ResourceIds.native_ad_body);
        TextView sponsoredLabel = rootLayout.findViewById(ResourceIds.native_ad_sponsored_label);
        Button nativeAdCallToAction = rootLayout.findViewById(ResourceIds.native_ad_call_to_action);

        // Set the Text.
        nativeAdTitle.setText(ad.getAdvertiserName());
        nativeAdBody.setText(ad.getAdBodyText());
        nativeAdSocialContext.setText(ad.getAdSocialContext());
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdCallToAction.setVisibility(ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(ad.getAdCallToAction());
        sponsoredLabel.setText(ad.getSponsoredTranslation());

        // Create a list of clickable views
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        // Register the Title and CTA button to listen for clicks.
        ad.registerViewForInteraction(
                rootLayout,
                nativeAdMedia,
                nativeAdIcon,
                clickableViews);
    }
}
