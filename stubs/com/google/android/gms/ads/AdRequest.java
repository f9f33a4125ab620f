// Stand-in for Google Mobile Ads' AdRequest: the ad service is not rebuilt here.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        // Adds a test device.
        public Builder c(String deviceId) {
            return this;
        }

        // Builds the request.
        public AdRequest d() {
            return new AdRequest();
        }
    }
}
