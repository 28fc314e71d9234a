// Stands in for the MoPub SDK's MoPubNativeAdPositioning: where native ads go in a list (here: server positioning, which places none).
package com.mopub.nativeads;

/**
 * Has no serverPositioning() or clientPositioning() factory; the inner class is made directly.
 */
public class MoPubNativeAdPositioning {
    /** Ad slots as the MoPub server configures them for the ad unit. */
    public static class MoPubServerPositioning {
    }
}
