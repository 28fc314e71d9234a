// Stands in for the MoPub Facebook adapter's FacebookAdRenderer and its FacebookViewBinder: draws Facebook native ads (none ever load here).
package com.mopub.nativeads;

/**
 * The real renderer inflates layoutId and fills the bound views with the ad; this one only holds
 * the binder and draws nothing.
 */
public class FacebookAdRenderer implements MoPubAdRenderer {
    public final FacebookViewBinder viewBinder;

    public FacebookAdRenderer(FacebookViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }

    /** The layout and view ids a Facebook native ad is drawn into. */
    public static class FacebookViewBinder {
        public int layoutId;
        public int textId;
        public int mediaViewId;
        public int adIconViewId;
        public int adChoicesRelativeLayoutId;
        public int advertiserNameId;
        public int callToActionId;

        public static class Builder {
            private final FacebookViewBinder binder = new FacebookViewBinder();

            public Builder(int layoutId) {
                binder.layoutId = layoutId;
            }

            public Builder textId(int id) {
                binder.textId = id;
                return this;
            }

            public Builder mediaViewId(int id) {
                binder.mediaViewId = id;
                return this;
            }

            public Builder adIconViewId(int id) {
                binder.adIconViewId = id;
                return this;
            }

            public Builder adChoicesRelativeLayoutId(int id) {
                binder.adChoicesRelativeLayoutId = id;
                return this;
            }

            public Builder advertiserNameId(int id) {
                binder.advertiserNameId = id;
                return this;
            }

            public Builder callToActionId(int id) {
                binder.callToActionId = id;
                return this;
            }

            public FacebookViewBinder build() {
                return binder;
            }
        }
    }
}
