// Stand-in for Google Mobile Ads' RewardedAdLoadCallback: the ad service is not rebuilt here.
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdLoadCallback {
    public abstract void onRewardedAdFailedToLoad(int errorCode);

    public abstract void onRewardedAdLoaded();
}
