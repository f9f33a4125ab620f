// Stand-in for Google Mobile Ads' RewardedAdCallback: the ad service is not rebuilt here.
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdCallback {
    public abstract void onRewardedAdClosed();

    public abstract void onRewardedAdFailedToShow(int errorCode);

    public abstract void onRewardedAdOpened();

    public abstract void onUserEarnedReward(RewardItem rewardItem);
}
