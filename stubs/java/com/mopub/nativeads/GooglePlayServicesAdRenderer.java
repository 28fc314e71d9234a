// Stands in for the MoPub AdMob adapter's GooglePlayServicesAdRenderer: draws AdMob native ads (none ever load here).
package com.mopub.nativeads;

/**
 * Draws nothing and has no rendering methods; it only holds the binder it is given.
 */
public class GooglePlayServicesAdRenderer implements MoPubAdRenderer {
    public final GooglePlayServicesViewBinder viewBinder;

    public GooglePlayServicesAdRenderer(GooglePlayServicesViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }
}
