// Stands in for the MoPub SDK's MoPubErrorCode: the error every ad load here ends with.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    /**
     * The real enum has many more codes; this stub has only NO_FILL.
     */
    NO_FILL
}
