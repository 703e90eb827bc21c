// Stand-in for the MoPub ad SDK, which is not served here: the listener of the SDK start.
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
