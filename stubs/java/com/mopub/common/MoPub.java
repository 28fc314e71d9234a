// Stands in for the MoPub SDK's MoPub entry point: initializeSdk completes at once and reports to its listener; its ads still never fill.
package com.mopub.common;

import android.content.Context;
import android.util.Log;

public class MoPub {
    private static boolean sdkInitialized;

    public static void initializeSdk(Context context, SdkConfiguration sdkConfiguration,
                                     SdkInitializationListener initializationListener) {
        Log.i("Ads", "MoPub initialized");
        sdkInitialized = true;
        if (initializationListener != null) {
            // Called at once, inside initializeSdk; the real SDK reports later, once it has
            // started.
            initializationListener.onInitializationFinished();
        }
    }

    public static boolean isSdkInitialized() {
        return sdkInitialized;
    }
}
