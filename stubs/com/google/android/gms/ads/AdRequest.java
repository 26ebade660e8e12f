// Stand-in for Google Mobile Ads' request (see MobileAds); no ad is served, so it carries nothing.
package com.google.android.gms.ads;

public class AdRequest {
    AdRequest() {
    }

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
