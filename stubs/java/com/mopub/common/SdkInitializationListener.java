// Stands in for the MoPub SDK's SdkInitializationListener: told when the SDK has started.
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
