// Stands in for the MoPub SDK's MoPubStaticNativeAdRenderer: draws MoPub static native ads (none ever load here).
package com.mopub.nativeads;

/**
 * Draws nothing and has no rendering methods; it only holds the binder it is given.
 */
public class MoPubStaticNativeAdRenderer implements MoPubAdRenderer {
    public final ViewBinder viewBinder;

    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }
}
