// Stand-in for Appodeal's NativeAd (ad service, not served here): an ad that can be destroyed.
package com.appodeal.ads;

public interface NativeAd {
    void destroy();
}
