// Stand-in for Facebook Audience Network's AdError (ad service, not served here): the stand-in never fails, so none is made.
package com.facebook.ads;

public final class AdError {
    private AdError() {
    }
}
