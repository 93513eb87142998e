// Stand-in for the TapAd SDK (com.tapsdk.tapad); not the vendor's code.
package com.tapsdk.tapad;

public class TapAdConfig {

    public static class Builder {

        public Builder withMediaId(long mediaId) {
            return this;
        }

        public Builder withMediaName(String mediaName) {
            return this;
        }

        public Builder withMediaKey(String mediaKey) {
            return this;
        }

        public Builder withMediaVersion(String mediaVersion) {
            return this;
        }

        public Builder withTapClientId(String tapClientId) {
            return this;
        }

        public Builder enableDebug(boolean debug) {
            return this;
        }

        public Builder withGameChannel(String gameChannel) {
            return this;
        }

        public Builder withCustomController(TapAdCustomController controller) {
            return this;
        }

        /**
         * Returns an empty config; the real builder keeps the media settings and controller set
         * above.
         */
        public TapAdConfig build() {
            return new TapAdConfig();
        }
    }
}
