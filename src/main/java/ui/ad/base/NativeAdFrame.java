/*
 * Base frame that holds one native ad of any type and the time it was set, with empty destroy and
 * isEmpty hooks for subclasses to override.
 */
package ui.ad.base;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeAdFrame<T> extends FrameLayout {
    public T nativeAd;
    public long createdTime;

    public NativeAdFrame(Context context) {
        super(context);
    }

    public void destroy() {
    }

    public boolean isEmpty() {
        return false;
    }

    // Age of the current ad in seconds
    public long getAge() {
        // Integer division truncates, so 1999 ms gives 1. With no ad set, createdTime is 0 and the
        // age counts from the epoch.
        return (System.currentTimeMillis() - createdTime) / 1000;
    }

    public long getCreated() {
        return createdTime;
    }

    public T getNativeAd() {
        return nativeAd;
    }

    public void setNativeAd(T nativeAd) {
        this.nativeAd = nativeAd;
        this.createdTime = System.currentTimeMillis();
    }

}
