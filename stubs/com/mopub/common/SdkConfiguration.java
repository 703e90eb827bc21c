// Stand-in for the MoPub ad SDK, which is not served here: the settings handed to the SDK start.
package com.mopub.common;

public class SdkConfiguration {

    public static class Builder {

        /**
         * The id is dropped here; MoPub's configuration keeps it.
         */
        public Builder(String adUnitId) {
        }

        public Builder withLegitimateInterestAllowed(boolean allowed) {
            return this;
        }

        public SdkConfiguration build() {
            return new SdkConfiguration();
        }
    }
}
