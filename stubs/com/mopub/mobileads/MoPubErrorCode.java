// Stand-in for the MoPub ad SDK, which is not served here: the error codes that the app and the stand-ins use.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    UNSPECIFIED,
    NO_CONNECTION
}
