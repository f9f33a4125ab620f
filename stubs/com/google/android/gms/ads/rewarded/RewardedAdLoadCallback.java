// Stand-in for Google Mobile Ads' RewardedAdLoadCallback: the ad service is not rebuilt here.
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdLoadCallback {
    // Failed to load.
    public abstract void c(int errorCode);

    // Loaded.
    public abstract void e();
}
