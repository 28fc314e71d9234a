// Stands in for the MoPub SDK's RequestParameters: location, keywords and wanted assets of a native ad request.
package com.mopub.nativeads;

import android.location.Location;

import java.util.EnumSet;

public class RequestParameters {
    public enum NativeAdAsset {
        TITLE, TEXT, ICON_IMAGE, MAIN_IMAGE, CALL_TO_ACTION_TEXT
    }

    /**
     * With no getters, the values set through the builder are kept but can't be read back, unlike
     * the MoPub class.
     */
    private Location location;
    private String keywords;
    private EnumSet<NativeAdAsset> desiredAssets;

    public static class Builder {
        private final RequestParameters parameters = new RequestParameters();

        public Builder location(Location location) {
            parameters.location = location;
            return this;
        }

        public Builder keywords(String keywords) {
            parameters.keywords = keywords;
            return this;
        }

        public Builder desiredAssets(EnumSet<NativeAdAsset> desiredAssets) {
            parameters.desiredAssets = desiredAssets;
            return this;
        }

        public RequestParameters build() {
            return parameters;
        }
    }
}
