// Stands in for the Google Mobile Ads SDK's (AdMob) AdRequest: an ad request with no targeting.
package com.google.android.gms.ads;

public class AdRequest {
    /** The error code of a load that the server had no ad for. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
