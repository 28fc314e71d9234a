// Stands in for the MoPub SDK's MoPub entry point: nothing initializes the SDK here, so it never reports itself ready.
package com.mopub.common;

public class MoPub {
    public static boolean isSdkInitialized() {
        return false;
    }
}
