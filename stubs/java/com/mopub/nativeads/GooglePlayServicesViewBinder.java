// Stands in for the MoPub AdMob adapter's GooglePlayServicesViewBinder: the layout and view ids an AdMob native ad is drawn into.
package com.mopub.nativeads;

public class GooglePlayServicesViewBinder {
    public int layoutId;
    public int mediaLayoutId;
    public int iconImageId;
    public int titleId;
    public int textId;
    public int callToActionId;
    public int privacyInformationIconImageId;

    public static class Builder {
        private final GooglePlayServicesViewBinder binder = new GooglePlayServicesViewBinder();

        public Builder(int layoutId) {
            binder.layoutId = layoutId;
        }

        public Builder mediaLayoutId(int id) {
            binder.mediaLayoutId = id;
            return this;
        }

        public Builder iconImageId(int id) {
            binder.iconImageId = id;
            return this;
        }

        public Builder titleId(int id) {
            binder.titleId = id;
            return this;
        }

        public Builder textId(int id) {
            binder.textId = id;
            return this;
        }

        public Builder callToActionId(int id) {
            binder.callToActionId = id;
            return this;
        }

        public Builder privacyInformationIconImageId(int id) {
            binder.privacyInformationIconImageId = id;
            return this;
        }

        public GooglePlayServicesViewBinder build() {
            // Every call returns the same object, so a setter used after build changes a binder
            // already handed out, where the adapter's builder makes a new binder on each build.
            return binder;
        }
    }
}
