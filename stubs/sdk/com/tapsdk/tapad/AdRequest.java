// Stand-in for the TapAd SDK (com.tapsdk.tapad); not the vendor's code.
package com.tapsdk.tapad;

public class AdRequest {

    private long spaceId;

    public long getSpaceId() {
        return spaceId;
    }

    public static class Builder {
        private final AdRequest request = new AdRequest();

        public Builder withSpaceId(long spaceId) {
            request.spaceId = spaceId;
            return this;
        }

        public AdRequest build() {
            return request;
        }
    }
}
