// Stands in for the MoPub SDK's MoPubAdRenderer: what MoPubRecyclerAdapter takes to draw one network's native ads (none ever load here).
package com.mopub.nativeads;

/**
 * Declares no methods, unlike the MoPub renderer interface it imitates.
 */
public interface MoPubAdRenderer {
}
